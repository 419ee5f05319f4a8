// Stand-in for the Getui push SDK's SdkMainService: binds SdkBinder; with no push server, actions are not processed and results are only logged.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import sdk.b.a.a.e.b.d_2;

public class SdkMainService extends Service {
	static SdkMainService K;

	/**
	 * Processes push actions (the SDK's name for this field is kept).
	 */
	final ActionProcessor b_3 = new ActionProcessor();

	static class ActionProcessor {
		/**
		 * @return false: there is no push connection to process the action on
		 */
		boolean a(d_2 action, boolean first, boolean second) {
			return false;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		K = this;
	}

	@Override
	public void onDestroy() {
		K = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new SdkBinder(this);
	}

	/**
	 * Reports an action result.
	 */
	void a(int type, int code, String actionId, String taskName) {
		sdk.c.a.c.a.c("GexinMainService", "action " + actionId + " (" + taskName + "): type " + type + ", code " + code);
	}

	/**
	 * Hands on a received message.
	 */
	void a(sdk.b.a.a.b.k message) {
		sdk.c.a.c.a.c("GexinMainService", "message " + message.c());
	}
}
