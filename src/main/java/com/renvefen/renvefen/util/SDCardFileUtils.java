package com.renvefen.renvefen.util;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SDCardFileUtils {

	/**
	 * The external storage root, ending with "/".
	 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	/**
	 * Deletes a file, or a folder with everything in it. Throws when it does not exist or
	 * something in it cannot be deleted.
	 */
	public static void forceDelete(File file) throws IOException {
		if (!file.exists()) {
			throw new FileNotFoundException("File does not exist: " + file);
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				forceDelete(child);
			}
		}
		if (!file.delete()) {
			throw new IOException("Unable to delete: " + file);
		}
	}
}
