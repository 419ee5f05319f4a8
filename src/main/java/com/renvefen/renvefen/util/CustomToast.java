package com.renvefen.renvefen.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * One toast for the whole app, shown for about the given number of milliseconds (Android's own
 * lengths cap it at 3.5 s); a new text replaces the one on screen.
 */
public class CustomToast {

	private static Toast mToast = null;
	private static final Handler mHandler = new Handler(Looper.getMainLooper());
	private static final Runnable mHide = new Runnable() {
		@Override
		public void run() {
			if (mToast != null) {
				mToast.cancel();
			}
		}
	};

	public static void showToast(final Context context, final String text, final int duration) {
		// Callers on worker threads (upload callbacks) are moved to the main thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showToast(context, text, duration);
				}
			});
			return;
		}
		mHandler.removeCallbacks(mHide);
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(context.getApplicationContext(), text,
				duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		mToast.show();
		if (duration > 0) {
			mHandler.postDelayed(mHide, duration);
		}
	}

	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getResources().getString(resId), duration);
	}
}
