/*
 * Reads the emoji JSON asset once into a static string and parses a fresh JSONObject on each call,
 * returning null for empty or invalid text.
 */
package com.renvefen.renvefen.util;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class KwwEmoji {

	private static String m_emoji_json = null;

	public static JSONObject getEmojiJson(Context context){
		JSONObject jso = null;
		
		// A null read is retried on the next call.
		if (m_emoji_json == null) {
			m_emoji_json = Utility.getTextFromAssets(context, "emoji_utf16to32.json");
		}
		
		if (!TextUtils.isEmpty(m_emoji_json)) {
			try {
				jso = new JSONObject(m_emoji_json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return jso;		
	}
}
