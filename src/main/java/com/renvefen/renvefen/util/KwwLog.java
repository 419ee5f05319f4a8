/*
 * Wraps android.util.Log info, error and debug calls so they print only while
 * Constant.DEBUG_STATUS is true.
 */
package com.renvefen.renvefen.util;

import android.util.Log;

public class KwwLog {

	public static void i(String tag, String msg){
		if (Constant.DEBUG_STATUS) {
			Log.i(tag, msg);
		}
	}
	
	public static void e(String tag, String msg){
		if (Constant.DEBUG_STATUS) {
			Log.e(tag, msg);
		}
	}

	public static void d(String tag, String msg){
		if (Constant.DEBUG_STATUS) {
			Log.d(tag, msg);
		}
	}
}
