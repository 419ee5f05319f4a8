/*
 * Holds two process-wide SD-card image caches, one for normal images and one for big images, set
 * up once in the static initializer. Each cache's listener puts the cached file into the ImageView
 * it was handed. The big-image listener also reads the static flag and progress bar that callers
 * set beforehand.
 */
package com.renvefen.renvefen.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.renvefen.renvefen.imagecache.service.impl.ImageSDCardCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageCacheInterface {
	/**
	 * Read by the big-image listener when each load finishes; when true, the loaded ImageView is
	 * stretched to fill its RelativeLayout parent.
	 */
	public static Boolean mBigImage=false;
	public static Boolean mMoreImage=false;


	/**
	 * Largest allowed dimension in pixels for loadPrescaledBitmap; callers must set it before
	 * decoding.
	 */
	public static int  mWidth;
	public static ImageSwitcher  imageswitcher;
	/**
	 * Hidden by the big-image listener on every finished load, so it must be assigned before any
	 * big-image load completes.
	 */
	public static ProgressBar pbHorizontal;


	public static final ImageSDCardCache IMAGE_SD_CACHE = new ImageSDCardCache();
	public static final ImageSDCardCache BIG_IMAGE_SD_CACHE = new ImageSDCardCache();
	static{
		ImageSDCardCache.OnImageSDCallbackListener imageCallBack =new ImageSDCardCache.OnImageSDCallbackListener(){
			private static final long serialVersionUID = 0L;

			public void onImageLoaded(String imageUrl, String imagePath, View view,boolean isInCache) {
				// Every view passed to this cache must be an ImageView, or the cast throws
				// ClassCastException.
				ImageView imageView=((ImageView)view);

				if(imagePath!=null && !imagePath.equals("")){
					imageView.setImageURI(Uri.parse(imagePath));
				}
			}
		};
		IMAGE_SD_CACHE.setOnImageSDCallbackListener(imageCallBack);

		File file = new File(Environment.getExternalStorageDirectory(), "renvefen/cache");
		// Any existing entry at this path is deleted first, and the path is then handed to the
		// cache as its folder.
		if (file.exists()) file.delete();

		IMAGE_SD_CACHE.setCacheFolder(file.toString());

		ImageSDCardCache.OnImageSDCallbackListener bigImageCallBack =new ImageSDCardCache.OnImageSDCallbackListener(){
			private static final long serialVersionUID = 0L;

			public void onImageLoaded(String imageUrl, String imagePath, View view,boolean isInCache) {
				ImageView imageView=((ImageView)view);
				if(imagePath!=null && !imagePath.equals("")){
					imageView.setImageURI(Uri.parse(imagePath));
					if(mBigImage.equals(true)){
						RelativeLayout.LayoutParams imgvwDimens = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT); 
						imageView.setLayoutParams(imgvwDimens);   	
					}
				}           
				// Runs even when no image path came back, so the progress bar is hidden on failure
				// too.
				pbHorizontal.setVisibility(View.GONE);
			}
		};
		BIG_IMAGE_SD_CACHE.setOnImageSDCallbackListener(bigImageCallBack);
		File file1 = new File(Environment.getExternalStorageDirectory(), "renvefen/cache_big");


		if (file1.exists()) file1.delete();
		BIG_IMAGE_SD_CACHE.setCacheFolder(file1.toString());
	}
	private static Bitmap loadPrescaledBitmap(String theFileName) throws IOException {          
		int IMAGE_MAX_SIZE=mWidth;  // max pixels allowed on an image's greatest dimension
		File file = new File(theFileName);

		// See how much we need to shrink the image          
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the width and height, allocating no pixels, so the sample size
		// can be picked before the real decode.
		opts.inJustDecodeBounds = true;
		FileInputStream fis = new FileInputStream(file);
		BitmapFactory.decodeStream(fis, null, opts);              
		fis.close();

		int resizeScale = 1;
		if (opts.outHeight > IMAGE_MAX_SIZE || opts.outWidth > IMAGE_MAX_SIZE) {
			// Picks the power of two nearest the shrink ratio: with mWidth 480 and a 2000×1500
			// image, log(0.24)/log(0.5) ≈ 2.06 rounds to 2, so the scale is 4 and the decode is
			// 500×375.
			resizeScale = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE
					/ (double) Math.max(opts.outHeight, opts.outWidth)) / Math.log(0.5)));
		}          

		// load pre-scaled image          
		opts = new BitmapFactory.Options();
		opts.inSampleSize = resizeScale;
		fis = new FileInputStream(file);
		Bitmap bmp = BitmapFactory.decodeStream(fis, null, opts);          
		fis.close();

		return bmp;
	} 

}
