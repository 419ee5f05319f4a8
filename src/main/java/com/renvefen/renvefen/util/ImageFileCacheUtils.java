package com.renvefen.renvefen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Reads and removes image files of the disk caches.
 */
public class ImageFileCacheUtils {

	public ImageFileCacheUtils(Context context) {
	}

	public Boolean isFileExists(String path) {
		return path != null && path.length() > 0 && new File(path).isFile();
	}

	public void deleteFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file.isFile()) {
			file.delete();
		}
	}

	/**
	 * The whole picture; null when it is missing, not an image or too big for memory.
	 */
	public Bitmap getBitmap(String path) {
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The picture decoded with the largest power-of-two sample size that keeps it at least
	 * width x height; null as above.
	 */
	public Bitmap getBitmap(String path, int width, int height) {
		try {
			return path == null ? null : Utility.getBitmapFromFile(new File(path), width, height);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}
}
