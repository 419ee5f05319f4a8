/*
 * Loads bitmaps into image views from a memory cache, a disk cache or the network, on a shared
 * pool of five worker threads. loadImage is the entry point: on a memory miss it shows a
 * placeholder, then calls loadImageFile when a local file exists, or loadImageUrl for an http or
 * https address. Each of these decodes off the calling thread and posts the result back through a
 * Handler to its listener. A per-instance list of url-and-size keys blocks a second identical load
 * while one is pending. cancelTask shuts the shared pool down and bumps a static counter, so every
 * instance clears that list on its next check.
 */
package com.renvefen.renvefen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.renvefen.renvefen.KwwApp;
import com.renvefen.renvefen.R;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class ImageLoader {
	
	/**
	 * Directory for downloaded files. It is set by the two-argument constructor or by
	 * getNetCacheFolder(String), which loadImage calls for remote urls before any load starts.
	 */
	private String mNetCacheFolder = null;
	/**
	 * Shared by all instances and created lazily by getThreadPool. cancelTask nulls it, so the
	 * next getThreadPool call builds a fresh pool.
	 */
	private static ExecutorService mImageThreadPool = null;
	/**
	 * Process-wide cache shared by every instance, created by the first ini call; keys come from
	 * genKey.
	 */
	private static LruCache<String, Bitmap> mMemoryCache;
	private LinkedBlockingQueue<Runnable> queue;

	/**
	 * genKey strings of loads started by this instance and not yet finished; it is read and
	 * changed only inside the synchronized methods below.
	 */
	private ArrayList<String> mUrlInLoading = new ArrayList<String>();
	// cancelTask calls so far, and how many of them this instance's list of loads has seen.
	private static volatile int mCancelCount = 0;
	private int mSeenCancelCount = 0;
	
	public ImageLoader(Context context, String net_cache_folder){
		mNetCacheFolder = net_cache_folder;
		ini(context);
	}
	public ImageLoader(Context context){
		ini(context);
	}
	
	public String getNetCacheFolder(){
		// Appends the platform separator so callers can concatenate a file name directly.
		return mNetCacheFolder + File.separator;
	}
	/**
	 * Replaces this instance's folder; loads started afterward read the new value.
	 */
	public String getNetCacheFolder(String cacheFoleder) {
		mNetCacheFolder = cacheFoleder;
		return mNetCacheFolder + File.separator;
	}
	
	public String url2filename(String url){
		// The same url always maps to the same name, which is what lets a later call find the
		// earlier download on disk.
		return AppFunc.url2filename(url, "image");
	}

	public Boolean isRemoteUri(String uri){
		String str = uri.toLowerCase();
		return (str.indexOf("http://") == 0 || str.indexOf("https://") == 0);
	}
	
	public ImageFileCacheUtils fileUtils;
	private void ini(Context context) {
		if (mMemoryCache == null) {
			int maxMemory = (int) Runtime.getRuntime().maxMemory();
			// Capacity is in bytes, an eighth of the heap limit; for example a 256 MB limit gives
			// a 32 MB cache.
			int mCacheSize = maxMemory / 8;
			mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) {
			    @Override
			    protected int sizeOf(String key, Bitmap value) {
			    	// Measures each entry in bytes so it matches the byte capacity; a 100x100
			    	// ARGB_8888 bitmap counts 400 * 100 = 40,000.
			    	return value.getRowBytes() * value.getHeight();
			    }
			};
		}
		
		// Each instance gets its own file helper, while the memory cache above is shared.
		fileUtils = new ImageFileCacheUtils(context);
	}
	
	/**
	 * get a threadpool
	 * @return
	 */
	public ExecutorService getThreadPool() {
		// Double-checked so concurrent first callers end up sharing one pool.
		if (mImageThreadPool == null) {
			synchronized (ExecutorService.class) {
				if (mImageThreadPool == null) {
					mImageThreadPool = Executors.newFixedThreadPool(5);
				}
			}
		}
		return mImageThreadPool;
	}
	
	/**
	 * cache the bitmap
	 * @param key
	 * @param bitmap
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap, int max_width, int max_height) {
		// Failed decodes (null) are not stored, so a later lookup under this key returns null.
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
		// Width and height must match the values used when storing, or the lookup misses.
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
	public void loadImageUrl(final String url, final int width, final int height, onImageLoaderListener listener) {
		// A pending load with the same url and size makes this call return without ever calling
		// the listener.
		if (urlinnloadingNow(url, width, height)) {
			KwwLog.i("Util.ImageLoader", "same task exists, load cancelled for url: " + url + ", w" +String.valueOf(width)+", h"+String.valueOf(height));
			return;
		}
		else {
			urlinloadingAdd(url, width, height);
		}
		KwwLog.i("Util.ImageLoader", "load image from server will be done: " + url + ", w" +String.valueOf(width)+", h"+String.valueOf(height));
		//使用Handler在当前线程中，可以选择是否在此函数中进行 setImage的工作
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				//当加载的数据完毕之后，给主线程设置图片， 传回去的是一张图片，以及 对应的url地址
				listener.onImageLoader((Bitmap) msg.obj, url);
			}
		};
		//开启一个分线程去加载图片。
		final String cacheFolder = getNetCacheFolder();
		// The folder was read above, before queuing, so a later folder change does not affect this
		// task.
		getThreadPool().execute(new Runnable() {
			/**
			 * 主要是这里，保存到app cache folder去
			 */
			@Override
			public void run() {
				String cachefile = cacheFolder + url2filename(url);
				// The boolean result is ignored; whatever file sits at cachefile afterward is
				// decoded.
				downBitmapFromUrl(url, cachefile);
				
				Bitmap bitmap = Utility.getBitmapFromFile(new File(cachefile), width, height);
				//如果有角度了，就旋转一下它
				int angle = PicUtil.getPicAngle(cachefile);
				if (angle != 0) {
					bitmap = PicUtil.rotateImage(angle, bitmap);
				}
				//如果加载完成后，再次放到缓存中。就是干这个活
				addBitmapToMemoryCache(url, bitmap, width, height);
				// The key is removed before the result is posted, so a listener that starts the
				// same load again is not blocked.
				urlinloadingRemove(url, width, height);
				
				Message msg = handler.obtainMessage();
				// The bitmap is read back from the cache, so the listener gets null when decoding
				// failed and nothing was stored.
				msg.obj = getBitmapFromMemCache(url, width, height);
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Decodes an image that is already on disk; for a remote url this is its downloaded copy in
	 * the cache folder.
	 */
	public void loadImageFile(final String imageUrl, final int width, final int height, onImageLoaderListener listener) {
		if (urlinnloadingNow(imageUrl, width, height)) {
			KwwLog.i("Util.ImageLoader", "same task exists, load cancelled for url: " + imageUrl + ", w" +String.valueOf(width)+", h"+String.valueOf(height));
			return;
		}
		else {
			urlinloadingAdd(imageUrl, width, height);
		}
		KwwLog.i("Util.ImageLoader", "load image from localfile will be done: " + imageUrl + ", w" +String.valueOf(width)+", h"+String.valueOf(height));
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				listener.onImageLoader((Bitmap) msg.obj, imageUrl);
			}
		};
		final String cacheFolder = getNetCacheFolder();
		getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				//如果是外网图片，就取缓存路径
				String localpath;
				if (isRemoteUri(imageUrl)) {
					localpath = cacheFolder + url2filename(imageUrl);
				}
				else {
					localpath = imageUrl;
				}
				
				//localpath是本地的缓存路径
				Bitmap bitmap;
				// Scaling needs both limits; if either is 0, the full-size decode is used.
				if (width != 0 && height != 0) {
					bitmap = fileUtils.getBitmap(localpath, width, height);
				}
				else {
					bitmap = fileUtils.getBitmap(localpath);
				}
				//如果有角度了，就旋转一下它
				int angle = PicUtil.getPicAngle(localpath);
				if (angle != 0) {
					bitmap = PicUtil.rotateImage(angle, bitmap);
				}
				// A missing or undecodable file yields null, which is not cached; loadImage reacts
				// to that null by downloading again.
				addBitmapToMemoryCache(imageUrl, bitmap, width, height);
				urlinloadingRemove(imageUrl, width, height);
				
				//this bitmap comes from cache
				Message msg = handler.obtainMessage();
				msg.obj = getBitmapFromMemCache(imageUrl, width, height);
				handler.sendMessage(msg);
			}
		});
	}
	
	// 下载图片
	private Boolean downBitmapFromUrl(String url, String cachefile) {
		// Returns true only after the whole response body has been written and the file closed.
		Boolean r = false;
		HttpURLConnection con= null;
		InputStream inputstream = null;
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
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
			bis = new BufferedInputStream(inputstream ,23*1024);
			byte[] baf = new byte[23*1024];
			int actual = 0;
			// actual starts at 0, so the first pass writes nothing and then reads; a read of -1
			// ends the loop.
			while(actual!=-1){
				fos.write(baf,0,actual);
				actual = bis.read(baf,0,baf.length);
			}
			// These closes are repeated in finally through closeQuietly; closing an already closed
			// stream has no effect.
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
			closeQuietly(bis);
			closeQuietly(fos);
			if (con != null) {
				con.disconnect();
			}
			// The partial file is deleted only if it was opened, so a failure while connecting
			// leaves any existing file at that path.
			if (!r && fos != null) {
				new File(cachefile).delete();
			}
		}
		return r;
	};

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Synchronized on the class; shutdownNow interrupts running tasks and drops queued ones, so
	 * their handlers never fire and their keys stay in each instance's list.
	 */
	public static synchronized void  cancelTask() {
		if (mImageThreadPool != null) {
			/**
			 * 不是完成已经开始的任务，为停止所有正在执行中的任务，暂停 处理等待中的任务。
			 */
			mImageThreadPool.shutdownNow();
			mImageThreadPool = null;
			mCancelCount++;
		}
	} 

	/**
	 * Called on the thread whose Looper the Handler bound to; bitmap may be null.
	 */
	public interface onImageLoaderListener {
		// 回调函数
		public void onImageLoader(Bitmap bitmap, String url);
	}
	
	private synchronized boolean urlinnloadingNow(String url, int width, int height) {
		// Loads that a cancelTask dropped never remove their keys, so the list is cleared once after each.
		if (mSeenCancelCount != mCancelCount) {
			mUrlInLoading.clear();
			mSeenCancelCount = mCancelCount;
		}
		// An empty list means nothing is pending, so the key is not built.
		if (mUrlInLoading.size() == 0) {
			return false;
		}
		
		String key = genKey(url, width, height);
		boolean r = mUrlInLoading.contains(key);
		
		return r;
	}

	private synchronized void urlinloadingRemove(String url, int width, int height) {
		if (urlinnloadingNow(url, width, height)) {
			String key = genKey(url, width, height);
			mUrlInLoading.remove(key);
		}
	}
	
	private synchronized void urlinloadingAdd(String url, int width, int height) {
		// The key is already present, so nothing is added; each key appears at most once.
		if (urlinnloadingNow(url, width, height)) {
			
		}
		else {
			String key = genKey(url, width, height);
			mUrlInLoading.add(key);
		}
	}
	
	
	/**
	 * 获取bitmap
	 * @param cache_folder
	 */
	public void loadImage(final String cache_folder, final String imageUrl,
			final ImageView imageView, final View listorgridView,
			final int max_width, final int max_height) {
		//如果图片的url地址为空，直接返回
		if (TextUtils.isEmpty(imageUrl)){
			// The view is left untouched and no tag is set.
			return;
		}
		Context context = KwwApp.getContext();
		// The tag lets callbacks in a list or grid find the row still showing this url through
		// findViewWithTag.
		imageView.setTag(imageUrl);
		final Boolean isRemote = isRemoteUri(imageUrl);

		//第一次缓存
		Bitmap bitmap = getBitmapFromMemCache(imageUrl, max_width, max_height);
		// A memory hit is set at once, with no background work.
		if (bitmap != null){
			imageView.setImageBitmap(bitmap);
			return;
			
		}
		else {
			// load unload_photo, and save in bitmap
			Bitmap default_bmp = getBitmapFromMemCache("_unload_photo", max_width, max_height);
			if (default_bmp == null) {
				default_bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.unload_photo);
				addBitmapToMemoryCache("_unload_photo", default_bmp, max_width, max_height);
			}
			imageView.setImageBitmap(default_bmp);

			String localuri;//保存到本地的地址
			if (isRemote) {
				//记录图片在本地的唯一资料
				localuri = getNetCacheFolder(Constant.getKwwSubFolder(context, cache_folder)) + url2filename(imageUrl);
			}
			else {
				localuri = imageUrl;
			}
			final String s = localuri;
			// Captured now so the fallback download below restores this call's folder, even if
			// another loadImage call changed it in the meantime.
			final String netFolder = mNetCacheFolder;

			//如果在SD卡有图片，就从SD卡获取图片
			Boolean localfile_exists = fileUtils.isFileExists(s);
			// A local path that does not exist is not remote and gets no load, so the view keeps
			// the placeholder.
			if (localfile_exists)
				loadImageFile(imageUrl, max_width, max_height, new onImageLoaderListener() {
					@Override
					public void onImageLoader(Bitmap bitmap, String url) {
						ImageView iv = imageView;
						if (listorgridView != null) {
							// A null lookup means the row was recycled for another url, so the
							// result is dropped.
							iv = (ImageView) listorgridView.findViewWithTag(imageUrl);
							if (iv == null) {
								return;
							}
						}
						if (iv != null && bitmap != null) {
							iv.setImageBitmap(bitmap);
						}
						else if (isRemote) {
							//如果发现这个图片在磁盘中不存在，就在网络中加载图片
							fileUtils.deleteFile(s);
							getNetCacheFolder(netFolder);
							loadImageUrl(imageUrl, max_width, max_height, new onImageLoaderListener() {
								@Override
								public void onImageLoader(Bitmap bitmap, String url) {
									ImageView iv = imageView;
									if (listorgridView != null) {
										iv = (ImageView) listorgridView.findViewWithTag(url);
										if (iv == null) {
											return;
										}
									}
									if (iv != null && bitmap != null) {
										// 设置图片存储
										iv.setImageBitmap(bitmap);
									}
								}
							});
						}

					}
				});
			else if (isRemoteUri(imageUrl))
				loadImageUrl(imageUrl, max_width, max_height, new onImageLoaderListener() {
					@Override
					public void onImageLoader(Bitmap bitmap, String url) {
						ImageView iv = imageView;
						if (listorgridView != null) {
							iv = (ImageView) listorgridView.findViewWithTag(url);
							if (iv == null) {
								return;
							}
						}
						if (iv != null && bitmap != null) {
							// 设置图片存储
							iv.setImageBitmap(bitmap);
						}
					}
				});
		}
	}

}
