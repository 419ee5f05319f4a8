/*
 * Forwards tagged messages to android.util.Log at info, error, debug or warning level, but only
 * while Constant.DEBUG_STATUS is true; otherwise each call does nothing.
 */
package com.renvefen.renvefen.util;

import android.util.Log;

public class DebugLog {
	public static void i(String tag, String msg) {
		if (Constant.DEBUG_STATUS) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (Constant.DEBUG_STATUS) {
			Log.e(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (Constant.DEBUG_STATUS) {
			Log.d(tag, msg);
		}
	}

	public static void w(String tag, String msg, Throwable e) {
		if (Constant.DEBUG_STATUS) {
			Log.w(tag, msg, e);
		}
	}
}
