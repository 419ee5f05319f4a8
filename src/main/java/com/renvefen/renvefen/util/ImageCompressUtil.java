package com.renvefen.renvefen.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageCompressUtil {

	/**
	 * Decodes a picture file scaled down by a power of two towards maxWidth x maxHeight (the same
	 * sample size PicUtil.getBitmapFactoryRealOutWH reports to the server); null when the file
	 * cannot be decoded.
	 */
	public static Bitmap compressBySize(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int[] wanted = PicUtil.zoomImage(maxWidth, maxHeight, options.outWidth, options.outHeight, false);
		options.inSampleSize = PicUtil.sampleSize(options.outWidth, options.outHeight, wanted[0], wanted[1],
				Constant.IMAGE_COMPRESS_NOBIGERTHAN);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
