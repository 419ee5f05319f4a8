// Stand-in for the umeng update SDK's UmengUpdateAgent: there is no update server here, so a check finds no update.
package com.umeng.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class UmengUpdateAgent {
	private static final int STATUS_NO_UPDATE = 1;
	private static final int STATUS_NO_WIFI = 2;

	private static boolean sUpdateOnlyWifi = true;
	private static boolean sUpdateAutoPopup = true;
	private static UmengUpdateListener sListener;

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
		sUpdateOnlyWifi = updateOnlyWifi;
	}

	/**
	 * Whether a found update shows its dialog by itself.
	 */
	public static void setUpdateAutoPopup(boolean updateAutoPopup) {
		sUpdateAutoPopup = updateAutoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	/**
	 * Checks for an update now and tells the listener: "no update", or "no Wi-Fi" when checks are
	 * limited to Wi-Fi and none is connected.
	 */
	public static void forceUpdate(Context context) {
		int status = sUpdateOnlyWifi && !isWifiConnected(context) ? STATUS_NO_WIFI : STATUS_NO_UPDATE;
		if (sListener != null) {
			sListener.onUpdateReturned(status, null);
		}
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		Log.i("UmengUpdateAgent", "no update to show (auto popup " + sUpdateAutoPopup + ")");
	}

	private static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
