package com.renvefen.renvefen.util;

import android.util.Base64;

import java.nio.charset.Charset;

public class KwwBase64 {

	/**
	 * Base64 of the UTF-8 bytes with the URL-safe alphabet ('-' and '_' for '+' and '/'), padded,
	 * on one line.
	 */
	public static String urlsafeEncode(String s) {
		byte[] bytes = s.getBytes(Charset.forName("UTF-8"));
		return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
	}
}
