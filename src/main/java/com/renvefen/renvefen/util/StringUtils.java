/*
 * Turns a Unix time in seconds, given as a decimal string, into a short age label or a date, and
 * tests strings for blankness. transDate measures the gap to the current clock and picks one of
 * six bands.
 */
package com.renvefen.renvefen.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {
	public static String transDate(String time) {
		String result = "";
		if (time == null) {
			result = "";
		} else {
			// Null is handled above, but any non-numeric text makes Long.parseLong throw
			// NumberFormatException.
			long lTime = Long.parseLong(time);

			long curTime = System.currentTimeMillis() / 1000;
			// Both values are seconds, so a future timestamp gives a negative gap and lands in the
			// first band. Example: a gap of 7500 fails the first two tests and becomes 7500 / 3600
			// = 2 hours.
			long dTime = (curTime - lTime);

			// for debug
			if (Constant.DEBUG_STATUS) {
				KwwLog.i("time", "lTime: " + lTime);
			}
			if (Constant.DEBUG_STATUS) {
				KwwLog.i("time", "curTime: " + curTime);
			}
			if (Constant.DEBUG_STATUS) {
				Log.e("time", "time: " + dTime);
			}
			if (dTime < 60) {
				result = "刚刚";
			} else if (60 <= dTime && dTime < 60 * 60) {
				int m = (int) (dTime / 60);
				result = m + "分钟前";
			} else if (dTime >= 60 * 60 && dTime < 60 * 60 * 24) {
				int h = (int) (dTime / 3600);
				result = h + "小时前";
			} else if (dTime >= 60 * 60d * 24 && dTime < 60 * 60d * 24 * 7) {
				int d = (int) (dTime / (3600 * 24));
				result = d + "天前";
			} else if (dTime >= 60 * 60 * 24d * 7
					&& dTime < 60 * 60d * 24 * 7 * 3) {
				// 在3个靠内的星期
				SimpleDateFormat tempDate = new SimpleDateFormat("MM-dd");
				Date commonDate = new Date(lTime * 1000);
				result = tempDate.format(commonDate);
			} else {
				SimpleDateFormat tempDate = new SimpleDateFormat("yy-MM-dd");
				Date commonDate = new Date(lTime * 1000);
				result = tempDate.format(commonDate);
			}
		}
		return result;
	}

	/**
	 * True for null, "" and text of whitespace only.
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
