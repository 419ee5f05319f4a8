/*
 * Refreshes data each time the activity resumes: if user info is initialized and the network is
 * available, it creates a Request, asks it for new data without a waiting indicator, and on
 * success broadcasts the response. Failure, error and completion callbacks do nothing, so only
 * successes reach listeners. The activity keeps a reference to the latest request so onDestroy can
 * destroy it.
 */
package com.renvefen.renvefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.Request;
import com.renvefen.renvefen.util.Utility;

import org.json.JSONObject;

/**
 * Base activity that requests new data on every resume once user info is initialized. It
 * broadcasts the response under action com.renvefen.renvefen.NEW_GETED.
 */
public class BaseActivityGetNew extends BaseActivity{
	private Context mContext;
	private Request request_getnew;
	private Boolean mGetNewFiredByStart = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		if (Constant.DEBUG_STATUS)
			Log.i("mydev", "BaseActivityGetNew onResume fired");
		super.onResume();
		// getNew checks this flag again together with network availability, so this outer check
		// only skips the call early.
		if (Cache.USERINFO.initialized)
			getNew("BaseActivityGetNew onResume");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (request_getnew != null)
			request_getnew.destroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void getNew(String debugtag) {
		if (Utility.isNetworkAvaliable(BaseActivityGetNew.this) && Cache.USERINFO.initialized) {
			// Each resume replaces this field, so onDestroy destroys only the most recent request.
			request_getnew = new Request(mContext) {

				public void onRequestSuccess(JSONObject resp) {
					String str_resp = resp.toString();
					Bundle bundle = new Bundle();
					// Receivers read the JSON text from the "resp" extra.
					bundle.putString("resp", str_resp);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setAction("com.renvefen.renvefen.NEW_GETED");
					mContext.sendBroadcast(intent);
					
					if (Constant.DEBUG_STATUS){
						Log.i("mydev", "BROADCAST_NEW_GETED sended: resp is " + str_resp);
					}
						
				}

				public void onRequestFailure(JSONObject resp) {
				}

				@Override
				public void onRequestComplete(String result) {

				}

				@Override
				public void onRequestError(int error_code) {

				}
			};
			request_getnew.setWaitingShow(false);
			request_getnew.getNew();
		}
	}
}
