/*
 * Downloads the picture of each MessageInfo on a thread pool and keeps it as a file in imageDir,
 * named after the last URL segment. It then stores a downsampled BitmapDrawable in the bean's
 * pic_drawable and calls the callback. load queues a bean unless it is already in flight or has no
 * picture URL; the in-flight list is guarded by the loader's monitor on both add and remove. abort
 * detaches the callback and stops the pool, after which load can no longer be used.
 */
package com.renvefen.renvefen.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.renvefen.renvefen.obj.MessageInfo;
import com.renvefen.renvefen.util.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 异步方式加载图片组件
 */
public class ImageLoader {
	private LinkedBlockingQueue<Runnable> queue;
	private ThreadPoolExecutor executor;
	private ArrayList<MessageInfo> downloads;
	private String imageDir;
	private Callback callback;

	public interface Callback {
		void onCallback();
	}

	public ImageLoader(String imageDir, Callback callback) {
		this.callback = callback;
		queue = new LinkedBlockingQueue<Runnable>();
		// With an unbounded queue a ThreadPoolExecutor never grows past its core size, so at most
		// two downloads run at once.
		executor = new ThreadPoolExecutor(2, 10, 30, TimeUnit.SECONDS, queue);
		downloads = new ArrayList<MessageInfo>();
		this.imageDir = imageDir;
	}

	// 工人是干活的
	private class MyRunnable implements Runnable {
		private MessageInfo bean;

		public MyRunnable(MessageInfo bean) {
			this.bean = bean;
		}

		@Override
		public void run() {
			// Example: a URL ending in "/a/b.jpg" is stored as imageDir/b.jpg, so two URLs with
			// the same last segment share one file.
			String imageNameString = bean.getPic().substring(bean.getPic().lastIndexOf("/") + 1);
			if(Constant.DEBUG_STATUS)Log.i("test", "imageNameString: " + imageNameString);
			File file = new File(imageDir, imageNameString);
			Bitmap bitmap = null;
			// An existing file is reused without any network request.
			if (!file.exists()) {
				// 下载
				try {
					byte[] data = readInputStream(getRequest(bean.getPic()));
					if(data != null){
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						FileOutputStream fos = new FileOutputStream(file);
						try {
							// The downloaded image is re-encoded as JPEG at quality 100 rather
							// than saved byte for byte.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							fos.flush();
						} finally {
							fos.close();
						}
					}
				} catch (Exception e) {
					System.out.println("下载文件失败:");
					e.printStackTrace();
					// Deleting the partial file keeps the exists check below from decoding it.
					file.delete();
				}
			}
			if (file.exists()) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first decode reads only the dimensions.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getAbsolutePath(), opts);

				int height = opts.outHeight;
				// Example: a 1000-pixel-high image gives 5, which the decoder rounds down to the
				// power of two 4; anything under 400 pixels is raised to 2, halving each side.
				int be = height / 200;
				if (be < 2) {
					be = 2;
				}
				opts.inSampleSize = be;
				opts.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
				bean.pic_drawable = new BitmapDrawable(bitmap);
			}
			// Uses the same monitor as the synchronized load, so adding and removing do not race.
			synchronized (ImageLoader.this) {
				downloads.remove(bean);
			}
			// The callback carries no argument and runs on a pool thread, so the result is
			// reachable only through the bean's pic_drawable.
			if (callback != null && bean.pic_drawable != null) {
				callback.onCallback();
			}
		}
	}

	public synchronized void load(MessageInfo bean) {
		// 接活儿
		if (downloads.contains(bean)) {

		} else if(bean.getPic() == null || bean.getPic().length() == 0) {
		} else {
			downloads.add(bean);
			executor.execute(new MyRunnable(bean));
		}
	}

	public InputStream getRequest(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(10 * 1000);
		// A non-200 response yields null, which readInputStream passes through and run treats as
		// no download.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			return conn.getInputStream();
		}
		return null;
	}

	public byte[] readInputStream(InputStream inStream) throws Exception {
		byte[] data = null;
		if(inStream != null){
			ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len = 0;
			// Copies in 4 KB chunks until end of stream, then closes both streams.
			while ((len = inStream.read(buffer)) != -1) {
				outSteam.write(buffer, 0, len);
			}
			outSteam.flush();
			data = outSteam.toByteArray();
			outSteam.close();
			inStream.close();
		}
		return data;
	}

	public void abort() {
		callback = null;
		if (executor != null && !executor.isShutdown()) {
			// shutdown lets running tasks finish; clearing the queue afterwards drops tasks that
			// had not started.
			executor.shutdown();
			executor = null;
		}
		if (queue != null) {
			queue.clear();
			queue = null;
		}
	}
}
