/*
 * Uses the same caching scheme as the thread-pool loader, but each load runs as an AsyncTask.
 * doInBackground downloads or reads the file, decodes and rotates it and stores it in this class's
 * static LRU cache. onPostExecute then reads it back and calls the listener on the UI thread. A
 * per-instance list of url-and-size keys suppresses duplicate pending loads, and onCancelled drops
 * a cancelled load's key. Only the most recently started task is kept, so cancelTask cancels that
 * one alone.
 */
package com.renvefen.renvefen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoaderWithAsyncTask {
	
    private static final int corePoolSize = 5;
    private static final int maximumPoolSize = 10;
    private static final int keepAliveTime = 10;
    
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
    private static final Executor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);

    
	/**
	 * Set only by the two-argument constructor; this class has no setter for it.
	 */
	private String mNetCacheFolder = null;
	/**
	 * Shared by all instances of this class, created by the first ini call.
	 */
	private static LruCache<String, Bitmap> mMemoryCache;

	/**
	 * Keys of pending loads for this instance, guarded by the synchronized helpers.
	 */
	private ArrayList<String> mUrlInLoading = new ArrayList<String>();
	
	public ImageLoaderWithAsyncTask(Context context, String net_cache_folder){
		mNetCacheFolder = net_cache_folder;
		ini(context);
	}
	public ImageLoaderWithAsyncTask(Context context){
		ini(context);
	}
	
	public String getNetCacheFolder(){
		return mNetCacheFolder + File.separator;
	}

	public String url2filename(String url){
		return AppFunc.url2filename(url, "image");
	}

	public Boolean isRemoteUri(String uri){
		// Case-insensitive prefix test; a null uri throws NullPointerException.
		String str = uri.toLowerCase();
		return (str.indexOf("http://") == 0 || str.indexOf("https://") == 0);
	}
	
	public ImageFileCacheUtils fileUtils;
	private void ini(Context context) {
		if (mMemoryCache == null) {
			int maxMemory = (int) Runtime.getRuntime().maxMemory();
			// An eighth of the heap limit in bytes, matching the byte count returned by sizeOf.
			int mCacheSize = maxMemory / 8;
			mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) {
			    @Override
			    protected int sizeOf(String key, Bitmap value) {
			    	return value.getRowBytes() * value.getHeight();
			    }
			};
		}
		
		fileUtils = new ImageFileCacheUtils(context);
	}
	
	/**
	 * cache the bitmap
	 * @param key
	 * @param bitmap
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap, int max_width, int max_height) {
		// Null results from failed decodes are skipped, so lookups for them return null.
		if (bitmap != null)
			mMemoryCache.put(genKey(key, max_width, max_height), bitmap);
	}

	/**
	 * get cached bitmap
	 *
	 * @param key
	 * @return
	 */
	public Bitmap getBitmapFromMemCache(String key, int max_width, int max_height) {
		return mMemoryCache.get(genKey(key, max_width, max_height));
	}
	
	public static void removeBitmapFromMemCache(String key, int max_width, int max_height) {
		mMemoryCache.remove(genKey(key, max_width, max_height));
	}
	private static String genKey(String key, int max_width, int max_height) {
		// For example "a.jpg", 200, 100 gives "a.jpg_size200x100".
		String realkey = key + "_size" + String.valueOf(max_width) + "x" + String.valueOf(max_height);
		return realkey;
	}
	
	/**
	 * bitmap comes from internet
	 */
	public void loadImageUrl(final String url, final int width, final int height, final onImageLoaderListener listener) {
		// A pending identical load makes this call return without calling the listener.
		if (urlinnloadingNow(url, width, height)) {
			KwwLog.i("Util.ImageLoader", "same task exists, load cancelled for url: " + url + ", w" +String.valueOf(width)+", h"+String.valueOf(height));
			return;
		}
		else {
			urlinloadingAdd(url, width, height);
		}
		KwwLog.i("Util.ImageLoader", "load image from server will be done: " + url + ", w" +String.valueOf(width)+", h"+String.valueOf(height));

		// Declared locally so it can use the final parameters of this call.
		class asynctask extends AsyncTask<String, Integer, String> {

			@Override
			protected String doInBackground(String... param) {
				// The folder is read when the task runs, not when it is queued.
				String cachefile = getNetCacheFolder() + url2filename(url);
				// The result is ignored; whatever file exists afterward is decoded.
				downBitmapFromUrl(url, cachefile);

				Bitmap bitmap = Utility.getBitmapFromFile(new File(cachefile), width, height);
				int angle = PicUtil.getPicAngle(cachefile);
				if (angle != 0) {
					bitmap = PicUtil.rotateImage(angle, bitmap);
				}
				addBitmapToMemoryCache(url, bitmap, width, height);
				// Removed in the background, before onPostExecute, so a listener may restart the
				// same load.
				urlinloadingRemove(url, width, height);

				return url;
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
			}

			@Override
			protected void onPreExecute() {
				// Things to be done before execution of long running operation. For example showing ProgessDialog

			}

			@Override
			protected void onCancelled() {
				// Things to be done when cancel() method is called.
				urlinloadingRemove(url, width, height);
			}

			@Override
			protected void onPostExecute(String result) {
				// Null when decoding failed, because null bitmaps are not cached.
				Bitmap bmp = getBitmapFromMemCache(url, width, height);
				listener.onImageLoader(bmp, url);
			}

		} // 结束 asynctask  
		// Overwrites any earlier task; that task keeps running but cancelTask can no longer reach
		// it.
		m_task = new asynctask();

        // executeOnExecutor exists only from API 11 on, so older versions use plain execute.
        if (Build.VERSION.SDK_INT < 11) {  
        	m_task.execute("");
        } else { 
        	m_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");       // 并行
        }
	}
	
	/**
	 * Decodes an image already on disk; a remote url maps to its file in the cache folder.
	 */
	public void loadImageFile(final String imageUrl, final int width, final int height, final onImageLoaderListener listener) {
		if (urlinnloadingNow(imageUrl, width, height)) {
			KwwLog.i("Util.ImageLoader", "same task exists, load cancelled for url: " + imageUrl + ", w" +String.valueOf(width)+", h"+String.valueOf(height));
			return;
		}
		else {
			urlinloadingAdd(imageUrl, width, height);
		}
		KwwLog.i("Util.ImageLoader", "load image from localfile will be done: " + imageUrl + ", w" +String.valueOf(width)+", h"+String.valueOf(height));

		class asynctask extends AsyncTask<String, Integer, String> {

			@Override
			protected String doInBackground(String... param) {
				String localpath;
				if (isRemoteUri(imageUrl)) {
					localpath = getNetCacheFolder() + url2filename(imageUrl);
				} else {
					localpath = imageUrl;
				}

				Bitmap bitmap;
				// Scaling needs both limits nonzero; otherwise the full-size decode is used.
				if (width != 0 && height != 0) {
					bitmap = fileUtils.getBitmap(localpath, width, height);
				} else {
					bitmap = fileUtils.getBitmap(localpath);
				}

				int angle = PicUtil.getPicAngle(localpath);
				if (angle != 0) {
					bitmap = PicUtil.rotateImage(angle, bitmap);
				}
				addBitmapToMemoryCache(imageUrl, bitmap, width, height);
				urlinloadingRemove(imageUrl, width, height);

				return imageUrl;
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
			}

			@Override
			protected void onPreExecute() {
				// Things to be done before execution of long running operation. For example showing ProgessDialog

			}

			@Override
			protected void onCancelled() {
				// Things to be done when cancel() method is called.
				urlinloadingRemove(imageUrl, width, height);
			}

			@Override
			protected void onPostExecute(String result) {
				Bitmap bmp = getBitmapFromMemCache(imageUrl, width, height);
				listener.onImageLoader(bmp, imageUrl);
			}

		} // 结束 asynctask
		m_task = new asynctask();

        if (Build.VERSION.SDK_INT < 11) {  
        	m_task.execute("");
        } else { 
        	m_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");       // 并行
        }
	}
	
	// 下载图片
	private Boolean downBitmapFromUrl(String url, String cachefile) {
		// Returns true only after the whole body is written and the file closed.
		Boolean r = false;
		HttpURLConnection con= null;
		InputStream inputstream = null;
		FileOutputStream fos = null;
		try {
			URL mImageUrl = new URL(url);
			con = (HttpURLConnection) mImageUrl.openConnection();
			con.setConnectTimeout(10 * 1000);
			con.setReadTimeout(10 * 1000);
			con.setDoInput(true);
			con.setDoOutput(false);
			
			inputstream = con.getInputStream();
			//最大内存
			int i = (int) Runtime.getRuntime().maxMemory();
			fos = new FileOutputStream(cachefile);
			BufferedInputStream bis = new BufferedInputStream(inputstream ,23*1024);
			byte[] baf = new byte[23*1024];
			int actual = 0;
			// The first pass writes zero bytes because actual starts at 0; a read of -1 stops the
			// loop.
			while(actual!=-1){
				fos.write(baf,0,actual);
				actual = bis.read(baf,0,baf.length);
			}
			bis.close();
			inputstream.close();
			//强制马上写出
			fos.flush();
			fos.close();
			
			r = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Closes again after a failure; a partial file is deleted only when the output had
			// been opened.
			if (fos != null) {
				try { fos.close(); } catch (Exception e) { }
				if (!r) {
					new File(cachefile).delete();
				}
			}
			if (inputstream != null) {
				try { inputstream.close(); } catch (Exception e) { }
			}
			if (con != null) {
				con.disconnect();
			}
		}
		return r;
	};

	private AsyncTask<String, ?, ?> m_task = null; 
	/**
	 * Cancels only the last task started by this instance; cancel(true) may interrupt it, and
	 * onCancelled then runs instead of onPostExecute.
	 */
	public void cancelTask() {
		if (m_task != null) {
			m_task.cancel(true);
			m_task = null;
		}
	} 

	/**
	 * Called from onPostExecute on the UI thread; bitmap may be null.
	 */
	public interface onImageLoaderListener {
		// 回调函数
		public void onImageLoader(Bitmap bitmap, String url);
	}
	
	/**
	 * Unlike the thread-pool loader, this list is never reset by a cancel counter.
	 */
	private synchronized boolean urlinnloadingNow(String url, int width, int height) {
		boolean r;
		
		if (mUrlInLoading.size() == 0) {
			r = false;
		}
		else {
			String key = genKey(url, width, height);
			r = mUrlInLoading.contains(key);
		}
		
		return r;
	}

	private synchronized void urlinloadingRemove(String url, int width, int height) {
		if (urlinnloadingNow(url, width, height)) {
			String key = genKey(url, width, height);
			mUrlInLoading.remove(key);
		}
	}
	
	private synchronized void urlinloadingAdd(String url, int width, int height) {
		// The key is already present, so nothing is added.
		if (urlinnloadingNow(url, width, height)) {
			
		}
		else {
			String key = genKey(url, width, height);
			mUrlInLoading.add(key);
		}
	}
	
}
