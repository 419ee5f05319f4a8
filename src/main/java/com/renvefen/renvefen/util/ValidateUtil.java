package com.renvefen.renvefen.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class ValidateUtil {

	// An http(s) address, or a bare host name with a dot and an optional path, e.g. "www.example.com/a".
	private static final Pattern WEBSITE = Pattern.compile(
			"^((https?)://)?([\\w-]+\\.)+[a-z]{2,}(:\\d+)?(/\\S*)?$", Pattern.CASE_INSENSITIVE);

	public static boolean isWebsite(String text) {
		return !TextUtils.isEmpty(text) && WEBSITE.matcher(text.trim()).matches();
	}
}
