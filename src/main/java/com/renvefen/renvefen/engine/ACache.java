/*
 * Keeps JSON objects on disk, one file per key, under a single lazily created instance. put writes
 * the object's text as UTF-8 and a null value deletes the entry; getAsJSONObject reads the whole
 * file and parses it back. Both are synchronized on the instance, so a read never sees a
 * half-written file from another put.
 */
package com.renvefen.renvefen.engine;

import android.content.Context;

import com.renvefen.renvefen.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A disk cache keyed by string: one file per key in the app's cache dir, folder "ACache".
 */
public class ACache {

	/**
	 * Created on the first get; later calls return it whatever context they pass.
	 */
	private static ACache mInstance = null;

	private final File mCacheDir;

	private ACache(File cacheDir) {
		mCacheDir = cacheDir;
		if (!mCacheDir.exists()) {
			mCacheDir.mkdirs();
		}
	}

	public static synchronized ACache get(Context context) {
		if (mInstance == null) {
			// Lives in the app's cache dir, so the system may remove entries when space runs low.
			mInstance = new ACache(new File(context.getCacheDir(), "ACache"));
		}
		return mInstance;
	}

	private File fileOf(String key) {
		// The file name is the key's hashCode in decimal: key "a" is stored as file "97".
		return new File(mCacheDir, String.valueOf(key.hashCode()));
	}

	public synchronized void put(String key, JSONObject value) {
		File file = fileOf(key);
		if (value == null) {
			file.delete();
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(value.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Utility.closeQuietly(out);
		}
	}

	// null when nothing is stored under the key or it cannot be read.
	public synchronized JSONObject getAsJSONObject(String key) {
		File file = fileOf(key);
		if (!file.exists()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// The buffer is sized from the file length; read may return fewer bytes, so the loop
			// repeats until it is full or the stream ends.
			byte[] data = new byte[(int) file.length()];
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0) break;
				n += r;
			}
			// Only the bytes actually read are parsed; a partial or corrupt file fails to parse
			// and yields null.
			return new JSONObject(new String(data, 0, n, StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			Utility.closeQuietly(in);
		}
		return null;
	}
}
