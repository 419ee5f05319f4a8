/*
 * Reads the Bundle stored under RESULT_KEY in a result Intent, then the path string and thumbnail
 * string array from it. Both getters need that Bundle to be present.
 */
package com.renvefen.renvefen.model;

import android.content.Intent;
import android.os.Bundle;

public class RecordResult {

	public static final String RESULT_KEY = "qupai.edit.result";
	public static final String XTRA_PATH = "path";
	public static final String XTRA_THUMBNAIL = "thumbnail";

	private final Bundle _Bundle;

	public RecordResult(Intent data) {
		_Bundle = data.getBundleExtra(RESULT_KEY);
	}

	public String getPath() {
		return _Bundle.getString(XTRA_PATH);
	}

	public String[] getThumbnail() {
		return _Bundle.getStringArray(XTRA_THUMBNAIL);
	}
}
