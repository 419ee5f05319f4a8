package com.renvefen.renvefen.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: sizes, EXIF rotation, saving and the media store.
 */
public class PicUtil {

	/**
	 * Scales width x height to fit in maxWidth x maxHeight, keeping the ratio. Smaller pictures
	 * are enlarged to fit only when enlarge is true. A 4000x3000 picture in 852x852 gives 852x639.
	 */
	public static int[] zoomImage(int maxWidth, int maxHeight, int width, int height, boolean enlarge) {
		if (width <= 0 || height <= 0) {
			return new int[] { width, height };
		}
		float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
		if (!enlarge && scale > 1) {
			scale = 1;
		}
		return new int[] { Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)) };
	}

	/**
	 * The size BitmapFactory gives when it decodes a width x height picture with the sample size
	 * sampleSize picks for wantWidth x wantHeight.
	 */
	public static int[] getBitmapFactoryRealOutWH(int width, int height, int wantWidth, int wantHeight, boolean noBiggerThan) {
		int sample = sampleSize(width, height, wantWidth, wantHeight, noBiggerThan);
		return new int[] { sampledSide(width, sample), sampledSide(height, sample) };
	}

	/**
	 * The power of two to decode with: with noBiggerThan the smallest one whose result fits in
	 * wantWidth x wantHeight, otherwise the largest one whose result is not smaller than it.
	 */
	static int sampleSize(int width, int height, int wantWidth, int wantHeight, boolean noBiggerThan) {
		int sample = 1;
		if (width <= 0 || height <= 0 || wantWidth <= 0 || wantHeight <= 0) {
			return sample;
		}
		if (noBiggerThan) {
			while (sampledSide(width, sample) > wantWidth || sampledSide(height, sample) > wantHeight) {
				sample *= 2;
			}
		} else {
			while (sampledSide(width, sample * 2) >= wantWidth && sampledSide(height, sample * 2) >= wantHeight) {
				sample *= 2;
			}
		}
		return sample;
	}

	// JPEG decoding with inSampleSize rounds each side up.
	private static int sampledSide(int side, int sample) {
		return (side + sample - 1) / sample;
	}

	/**
	 * The rotation (0, 90, 180 or 270) the EXIF orientation of a picture file asks for; 0 when
	 * the file has none or cannot be read.
	 */
	public static int getPicAngle(String path) {
		if (path == null || !new File(path).isFile()) {
			return 0;
		}
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * A copy of bitmap turned clockwise by angle degrees; null stays null.
	 */
	public static Bitmap rotateImage(int angle, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Writes bitmap to path in format at quality (0-100), creating the folder.
	 */
	public static void saveBitmapToFile(Bitmap.CompressFormat format, String path, Bitmap bitmap, int quality) {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(format, quality, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Utility.closeQuietly(out);
		}
	}

	/**
	 * Shows the picture at url in view, and the fallback picture while it loads, when it fails
	 * and when there is no url.
	 */
	public static void showPicture(ImageView view, String url, int fallbackResId) {
		if (TextUtils.isEmpty(url)) {
			view.setImageResource(fallbackResId);
		} else {
			Picasso.with(view.getContext()).load(url).placeholder(fallbackResId).error(fallbackResId).into(view);
		}
	}

	/**
	 * Lets the media store index a saved picture so it shows in the gallery.
	 */
	public static void addImageToGallery(String path, Context context) {
		MediaScannerConnection.scanFile(context, new String[] { path }, new String[] { "image/jpeg" }, null);
	}

	/**
	 * The file of the newest picture in the media store (the one the camera just took), or "".
	 */
	public static String getJustPhotoPath(Context context) {
		String path = "";
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " desc");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path == null ? "" : path;
	}
}
