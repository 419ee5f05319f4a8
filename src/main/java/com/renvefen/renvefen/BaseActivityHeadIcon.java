/*
 * Gets a square head icon in two rounds of activity results: the camera or gallery supplies a
 * picture, a crop screen then writes a 300-pixel square JPEG to a fixed file in the inherited temp
 * photo folder. The first result starts the crop. The second goes through deliverCrop to the hook
 * matching its request code, and the hook decodes the file. Every crop reuses the same file, and
 * each new crop first deletes the old one.
 */
package com.renvefen.renvefen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.renvefen.renvefen.util.PicUtil;

import java.io.File;
import java.io.IOException;

/**
 * Base for screens that set a head icon. takePhotoAndCrop and choosePictureAndCrop get a picture
 * from the camera or the gallery and let the user cut a square from it; the square then reaches
 * onCropTakePhoto or onCropChoosePicture, which subclasses override (calling super for the
 * bitmap, null when nothing was cut).
 */
public class BaseActivityHeadIcon extends BaseActivityTakePhoto {
	/**
	 * Each code selects one branch in onActivityResult. The two crop codes also tell deliverCrop
	 * which hook to call.
	 */
	private static final int REQUEST_TAKE_PHOTO = 0x701;
	private static final int REQUEST_CHOOSE_PICTURE = 0x702;
	private static final int REQUEST_CROP_TAKE_PHOTO = 0x703;
	private static final int REQUEST_CROP_CHOOSE_PICTURE = 0x704;
	/**
	 * Side of the square icon in pixels, used both as the crop output size and for the fallback
	 * centre cut.
	 */
	private static final int HEAD_ICON_SIZE = 300;
	/**
	 * getCropFile resolves this name for both the writer and the reader, so the crop screen writes
	 * exactly where readCroppedBitmap reads.
	 */
	private static final String CROP_FILE_NAME = "_tempcrop.jpg";

	protected void takePhotoAndCrop() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera is asked to write the full photo to the file preparePhotoFile returns, so the
		// result carries no image data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(preparePhotoFile()));
		startActivityForResult(intent, REQUEST_TAKE_PHOTO);
	}

	protected void choosePictureAndCrop() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_CHOOSE_PICTURE);
	}

	protected Bitmap onCropTakePhoto(int requestCode, int resultCode, Intent data) {
		return readCroppedBitmap(resultCode);
	}

	protected Bitmap onCropChoosePicture(int requestCode, int resultCode, Intent data) {
		return readCroppedBitmap(resultCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Called first so the superclass still handles its own request codes.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_TAKE_PHOTO:
				if (resultCode == RESULT_OK) {
					File photo = new File(m_temp_photo_path + m_temp_photo_name);
					// A camera that ignores EXTRA_OUTPUT leaves the photo as the newest image.
					if (!photo.exists()) {
						photo = new File(getRealFilePath());
					}
					startCrop(Uri.fromFile(photo), REQUEST_CROP_TAKE_PHOTO);
				}
				break;
			case REQUEST_CHOOSE_PICTURE:
				// A gallery result with no Uri is treated as a cancel: no crop starts and no hook
				// is called.
				if (resultCode == RESULT_OK && data != null && data.getData() != null) {
					startCrop(data.getData(), REQUEST_CROP_CHOOSE_PICTURE);
				}
				break;
			case REQUEST_CROP_TAKE_PHOTO:
			case REQUEST_CROP_CHOOSE_PICTURE:
				// Both crop results end here, whether the crop screen answered or the fallback in
				// startCrop ran.
				deliverCrop(requestCode, resultCode, data);
				break;
			default:
				break;
		}
	}

	private void startCrop(Uri source, int requestCode) {
		File cropFile = getCropFile();
		// A leftover file from an earlier crop is removed, so a crop screen that writes nothing
		// cannot pass off the old square as this crop's result.
		if (cropFile.exists()) {
			cropFile.delete();
		}
		// The crop is fixed at a 1:1 aspect and 300x300 output. With return-data false the result
		// comes back only through the EXTRA_OUTPUT file, not as a bitmap extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", HEAD_ICON_SIZE);
		intent.putExtra("outputY", HEAD_ICON_SIZE);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
		try {
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			// No crop screen on this device: the centre square is taken here instead.
			try {
				Bitmap picture = MediaStore.Images.Media.getBitmap(getContentResolver(), source);
				Bitmap square = ThumbnailUtils.extractThumbnail(picture, HEAD_ICON_SIZE, HEAD_ICON_SIZE);
				PicUtil.saveBitmapToFile(Bitmap.CompressFormat.JPEG, cropFile.getPath(), square, 90);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			// The hook runs at once with RESULT_OK and no data. If loading or saving failed above,
			// no file exists and readCroppedBitmap returns null.
			deliverCrop(requestCode, RESULT_OK, null);
		}
	}

	private void deliverCrop(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CROP_TAKE_PHOTO) {
			onCropTakePhoto(requestCode, resultCode, data);
		} else {
			onCropChoosePicture(requestCode, resultCode, data);
		}
	}

	private Bitmap readCroppedBitmap(int resultCode) {
		File cropFile = getCropFile();
		// A cancelled crop, or one that wrote no file, yields null, which is what the hooks hand
		// to subclasses.
		if (resultCode != RESULT_OK || !cropFile.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(cropFile.getPath());
	}

	private File getCropFile() {
		return new File(m_temp_photo_path, CROP_FILE_NAME);
	}
}
