// Stand-in for the Getui push SDK's MessageManager: no push server is reached, so the SDK makes this device's client id itself and never pushes a payload.
package com.igexin.slavesdk;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.Consts;

import java.util.UUID;

public class MessageManager {
	private static final MessageManager sInstance = new MessageManager();

	private String mClientId;

	public static MessageManager getInstance() {
		return sInstance;
	}

	/**
	 * Hands the client id (made once per process) to the app's receiver of
	 * "com.igexin.sdk.action.<app id>", as Getui does once connected; with no Getui app id, the
	 * package name stands for it.
	 */
	public void initialize(Context context) {
		if (mClientId == null) {
			mClientId = UUID.randomUUID().toString().replace("-", "");
		}
		String pkg = context.getPackageName();
		context.sendBroadcast(new Intent("com.igexin.sdk.action." + pkg).setPackage(pkg)
				.putExtra(Consts.CMD_ACTION, Consts.GET_CLIENTID).putExtra("clientid", mClientId));
	}
}
