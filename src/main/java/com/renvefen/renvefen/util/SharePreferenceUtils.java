package com.renvefen.renvefen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default preferences; AppFunc.clearSharedPreferences() leaves them in place.
 */
public class SharePreferenceUtils {

	private static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public static boolean getBooleanPref(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	public static void setBooleanPref(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static void setIntPref(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}

	public static String getStringPref(Context context, String key, String defValue) {
		return getPrefs(context).getString(key, defValue);
	}

	public static void setStringPref(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static void removePref(Context context, String key) {
		getPrefs(context).edit().remove(key).commit();
	}
}
