package com.renvefen.renvefen.imagecache.service.impl;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.renvefen.renvefen.util.AppFunc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps downloaded pictures as files in a cache folder, one file per address. get hands the file's
 * path to the callback listener on the main thread: at once when the file is there, after a
 * download otherwise, or null when the download fails.
 */
public class ImageSDCardCache {

	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mCacheFolder;
	private OnImageSDCallbackListener mListener;

	public void setCacheFolder(String cacheFolder) {
		mCacheFolder = cacheFolder;
	}

	public void setOnImageSDCallbackListener(OnImageSDCallbackListener listener) {
		mListener = listener;
	}

	/**
	 * @return true when the picture was already cached and the listener has been called
	 */
	public boolean get(final String imageUrl, final View view) {
		final File file = new File(mCacheFolder, AppFunc.url2filename(imageUrl, "image"));
		if (file.exists()) {
			onLoaded(imageUrl, file.getPath(), view, true);
			return true;
		}
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final String path = download(imageUrl, file) ? file.getPath() : null;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onLoaded(imageUrl, path, view, false);
					}
				});
			}
		});
		return false;
	}

	private void onLoaded(String imageUrl, String imagePath, View view, boolean isInCache) {
		if (mListener != null) {
			mListener.onImageLoaded(imageUrl, imagePath, view, isInCache);
		}
	}

	/**
	 * Writes to a temporary file first, so a broken download never passes for a cached picture.
	 */
	private static boolean download(String imageUrl, File file) {
		File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
		HttpURLConnection con = null;
		try {
			file.getParentFile().mkdirs();
			con = (HttpURLConnection) new URL(imageUrl).openConnection();
			con.setConnectTimeout(10 * 1000);
			con.setReadTimeout(10 * 1000);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = con.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			return tmp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			tmp.delete();
			return false;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	public interface OnImageSDCallbackListener extends Serializable {
		public void onImageLoaded(String imageUrl, String imagePath, View view, boolean isInCache);
	}
}
