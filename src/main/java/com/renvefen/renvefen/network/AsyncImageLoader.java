package com.renvefen.renvefen.network;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.renvefen.renvefen.util.Utility;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from the web as Drawables, keeping them in a memory cache the system may clear.
 * The callback runs on the main thread: at once for a cached picture, after the download
 * otherwise, and not at all when the download fails.
 */
public class AsyncImageLoader {

	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	private final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		SoftReference<Drawable> ref = imageCache.get(imageUrl);
		Drawable cached = ref == null ? null : ref.get();
		if (cached != null) {
			imageCallback.imageLoaded(cached, imageUrl);
			return;
		}
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				if (drawable == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
						imageCallback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		});
	}

	private static Drawable loadImageFromUrl(String url) {
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			return Drawable.createFromStream(in, "src");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			Utility.closeQuietly(in);
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
