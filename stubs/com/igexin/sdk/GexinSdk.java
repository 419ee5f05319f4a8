// Stand-in for the Getui push SDK's GexinSdk: no push server is reached; settings are kept in memory.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.aidl.Tag;

public class GexinSdk {
	private static final String VERSION = "stand-in";

	private static boolean sLogEnable;
	private static int sHeartbeatInterval;
	private static int sSilentBeginHour;
	private static int sSilentDuration;
	private static Tag[] sTags = new Tag[0];

	/**
	 * @return false: there is no push server to bind the phone number with
	 */
	public static boolean bindPhoneAddress() {
		return false;
	}

	/**
	 * @return null: no phone number is bound
	 */
	public static String getPhoneAddress() {
		return null;
	}

	public static String getVersion() {
		return VERSION;
	}

	/**
	 * @return false: there is no push connection to send on
	 */
	public static boolean sendMessage(String taskId, byte[] data) {
		return false;
	}

	public static boolean setHeartbeatInterval(int interval) {
		if (interval <= 0) {
			return false;
		}
		sHeartbeatInterval = interval;
		return true;
	}

	public static void setLogEnable(boolean enable) {
		sLogEnable = enable;
	}

	public static boolean isLogEnable() {
		return sLogEnable;
	}

	/**
	 * @param beginHour 0-23
	 * @param duration hours without notifications, 0-23
	 */
	public static boolean setSilentTime(int beginHour, int duration, String packageName) {
		if (beginHour < 0 || beginHour > 23 || duration < 0 || duration > 23) {
			return false;
		}
		sSilentBeginHour = beginHour;
		sSilentDuration = duration;
		return true;
	}

	/**
	 * @return 0 (tags set)
	 */
	public static int setTag(Tag[] tags) {
		sTags = tags == null ? new Tag[0] : tags.clone();
		return 0;
	}

	public static void stopService(Context context, String packageName) {
		context.stopService(new Intent().setClassName(packageName, SdkMainService.class.getName()));
	}
}
