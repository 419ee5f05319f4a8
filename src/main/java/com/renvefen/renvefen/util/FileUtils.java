package com.renvefen.renvefen.util;

import android.os.Environment;

import java.io.File;

public class FileUtils {

	/**
	 * A new file name for a recorded short video: renvefen/video/<current millis>.mp4 on external
	 * storage. The folder is created; the file is not.
	 */
	public static String newOutgoingFilePath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "renvefen/video");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, System.currentTimeMillis() + ".mp4").getAbsolutePath();
	}
}
