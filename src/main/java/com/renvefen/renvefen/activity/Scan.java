/*
 * Shows the back camera's preview and passes single frames, one at a time, to a background thread
 * for QR decoding. The camera opens in onResume or after the permission is granted, but the
 * preview starts only once both the camera and the surface exist, so startPreview is reached from
 * openCamera and from surfaceChanged. The first decoded text sets mResolving, closes the camera
 * and is sent to the server; the reply picks the result code the screen finishes with. mCamera and
 * mResolving are read and changed only on the UI thread; the decode thread sees only the frame
 * bytes and its size.
 */
package com.renvefen.renvefen.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.daoimpl.IBarCodeDaoImpl;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.ValidateUtil;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reads a QR code from the camera preview and answers the caller with what it names:
 * RESULT_TEXT / RESULT_URL with the code in "result", RESULT_USER / RESULT_QUAN with "id"
 * (resolved by scanqrcode/get_scan_info, as Sao1Sao does).
 */
public class Scan extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Result codes given to setResult, which the caller reads in onActivityResult; text and link
	 * results carry "result", user and quan results carry "id".
	 */
	public static final int RESULT_TEXT = 0x101;
	public static final int RESULT_URL = 0x102;
	public static final int RESULT_USER = 0x103;
	public static final int RESULT_QUAN = 0x104;
	private static final int REQUEST_CAMERA_PERMISSION = 1;

	private Camera mCamera;
	private SurfaceHolder mHolder;
	/**
	 * True between surfaceCreated and surfaceDestroyed; openCamera can run before the surface
	 * exists, and startPreview then waits for surfaceChanged.
	 */
	private boolean mSurfaceReady = false;
	/**
	 * One looper thread decodes frames in posting order, keeping the heavy ZXing work off the UI
	 * thread.
	 */
	private HandlerThread mDecodeThread;
	private Handler mDecodeHandler;
	/**
	 * Set once a code is decoded: onResume then leaves the camera closed and late decode results
	 * are dropped, so only one server lookup runs.
	 */
	private boolean mResolving = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preview is turned by the back camera's orientation, which fits portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_scan);
		mHolder = ((SurfaceView) findViewById(R.id.scan_preview)).getHolder();
		mHolder.addCallback(this);
		mDecodeThread = new HandlerThread("scan-decode");
		mDecodeThread.start();
		mDecodeHandler = new Handler(mDecodeThread.getLooper());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isFinishing covers a screen already closed by cameraFailed; mResolving covers a resume
		// while the lookup is still pending.
		if (isFinishing() || mResolving) {
			return;
		}
		// On API 23 and later the camera needs a runtime grant; openCamera returns early when a
		// camera is already held, so reaching it again from onRequestPermissionsResult opens it
		// only once.
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMISSION);
		} else {
			openCamera();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the camera permission is asked, so grantResults[0] is its answer; an empty array,
		// as when the request is cancelled, counts as a refusal.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			cameraFailed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeCamera();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the decode looper; frames still queued on it are not decoded.
		mDecodeThread.quit();
	}

	private void openCamera() {
		if (mCamera != null) {
			return;
		}
		try {
			// Camera.open() returns null when there is no back-facing camera and throws when the
			// camera cannot be opened; both end in cameraFailed.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			mCamera = null;
		}
		if (mCamera == null) {
			cameraFailed();
			return;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		// Turns the preview by camera 0's mounting angle: for a sensor at 90 degrees the preview
		// is rotated 90 degrees so it stands upright in portrait.
		mCamera.setDisplayOrientation(info.orientation);
		Camera.Parameters parameters = mCamera.getParameters();
		// setParameters throws on a focus mode the device does not list, so continuous focus is
		// set only when it is offered.
		if (parameters.getSupportedFocusModes() != null
				&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			mCamera.setParameters(parameters);
		}
		startPreview();
	}

	private void startPreview() {
		if (mCamera == null || !mSurfaceReady) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			cameraFailed();
			return;
		}
		mCamera.startPreview();
		// A one-shot callback delivers a single frame and is then cleared; onPreviewFrame asks for
		// the next one only after a failed decode.
		mCamera.setOneShotPreviewCallback(this);
	}

	private void closeCamera() {
		if (mCamera != null) {
			// Clears any preview callback before the camera is stopped and released, and nulls
			// mCamera so openCamera can open it again.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Shared end for a refused permission, no camera, or a preview that cannot be bound.
	 */
	private void cameraFailed() {
		CustomToast.showToast(this, R.string.scan_camera_failed, 1500);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Follows every surfaceCreated; the preview is (re)bound to the surface here.
		if (mCamera != null) {
			mCamera.stopPreview();
			startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
		// Without a surface the preview cannot run, so the camera is released here; a later
		// onResume reopens it.
		closeCamera();
	}

	/**
	 * One frame at a time: the next one is asked for only after this one failed to decode.
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// The frame size is read from the camera, since the decoder needs width and height to find
		// the luminance plane in the byte array.
		Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		mDecodeHandler.post(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A result posted before the lookup started can arrive after it; it is
						// ignored.
						if (mResolving) {
							return;
						}
						if (text != null) {
							onDecoded(text);
						} else if (mCamera != null) {
							mCamera.setOneShotPreviewCallback(Scan.this);
						}
					}
				});
			}
		});
	}

	/**
	 * Decodes a QR code from an NV21 (or any planar YUV) frame; only the luminance plane is read.
	 * Returns null when the frame holds no readable code.
	 */
	public static String decode(byte[] yuv, int width, int height) {
		// The crop covers the whole frame, unmirrored: a 640x480 frame reads its first 307200
		// bytes as luminance.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			return new QRCodeReader().decode(bitmap, hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	/**
	 * The server tells user and quan codes (the last path segment) from anything else, which comes
	 * back as a link or as plain text.
	 */
	private void onDecoded(final String text) {
		mResolving = true;
		closeCamera();
		// The code is the text after the last slash: "a/b/xyz" gives "xyz"; text without a slash
		// sends an empty code.
		String code = text.contains("/") ? text.substring(text.lastIndexOf("/") + 1) : "";
		new IBarCodeDaoImpl().handleResult(this, code, new IOperateCallBack() {
			@Override
			public void onSucc(Object data) {
				JSONObject body = (JSONObject) data;
				JSONObject target = body.optJSONObject("data");
				String id = target == null ? null : target.optString("id", null);
				// A missing type reads as -1 and falls back to text, as does any type other than 0
				// or 1; id is null when "data" is absent.
				switch (body.optInt("type", -1)) {
				case 0:
					finishWith(RESULT_USER, "id", id);
					break;
				case 1:
					finishWith(RESULT_QUAN, "id", id);
					break;
				default:
					finishWithText(text);
					break;
				}
			}

			@Override
			public void onFail(String reason) {
				// A failed or erroring lookup still ends the scan, returning the decoded text
				// itself.
				finishWithText(text);
			}

			@Override
			public void onError(String error) {
				finishWithText(text);
			}
		});
	}

	private void finishWithText(String text) {
		// Text that isWebsite accepts goes back as RESULT_URL, anything else as RESULT_TEXT.
		finishWith(ValidateUtil.isWebsite(text) ? RESULT_URL : RESULT_TEXT, "result", text);
	}

	private void finishWith(int resultCode, String key, String value) {
		setResult(resultCode, new Intent().putExtra(key, value));
		finish();
	}
}
