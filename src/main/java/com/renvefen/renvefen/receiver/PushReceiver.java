package com.renvefen.renvefen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.igexin.sdk.Consts;
import com.renvefen.renvefen.manager.PushEventManager;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.Request;

import org.json.JSONObject;

/**
 * Takes the Getui SDK's broadcasts: the client id is kept and reported to the server (which needs
 * a session), a payload goes to PushEventManager's listeners.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		switch (bundle.getInt(Consts.CMD_ACTION)) {
		case Consts.GET_MSG_DATA:
			PushEventManager.getInstance().onTrigger(new String(bundle.getByteArray("payload")));
			break;
		case Consts.GET_CLIENTID:
			String clientid = bundle.getString("clientid");
			Constant.setClientID(clientid);
			new Request(context) {
				@Override
				public void onRequestSuccess(JSONObject resp) {
					Constant.clientReported = true;
				}
			}.clientIdReport(clientid);
			break;
		}
	}
}
