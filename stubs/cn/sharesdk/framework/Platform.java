// Stand-in for ShareSDK's Platform: no account is bound here, so every share ends in the listener's onCancel.
package cn.sharesdk.framework;

import android.util.Log;

public abstract class Platform {
	public static final int SHARE_TEXT = 1;
	public static final int ACTION_SHARE = 9;

	/**
	 * This stub keeps only the share type and text, whereas ShareSDK's ShareParams also has
	 * setters for title, image and URL.
	 */
	public static class ShareParams {
		private int mShareType = SHARE_TEXT;
		private String mText;

		public void setShareType(int shareType) {
			mShareType = shareType;
		}

		public void setText(String text) {
			mText = text;
		}
	}

	private final String mName;
	private PlatformActionListener mListener;

	protected Platform(String name) {
		mName = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public void share(ShareParams params) {
		Log.i("ShareSDK", mName + ": no account bound, share (type " + params.mShareType + ") cancelled: " + params.mText);
		if (mListener != null) {
			mListener.onCancel(this, ACTION_SHARE);
		}
	}
}
