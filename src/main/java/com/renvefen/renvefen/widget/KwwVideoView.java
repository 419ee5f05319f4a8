/*
 * Overrides start and pause to call the optional listener after VideoView's own handling. A
 * MediaController drives playback through these same methods, so its taps are reported too.
 */
package com.renvefen.renvefen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that tells its listener when playback starts or pauses, whether from code or from
 * its MediaController.
 */
public class KwwVideoView extends VideoView {

	private OnPlayPauseListener mListener;

	public KwwVideoView(Context context) {
		super(context);
	}

	public KwwVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KwwVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * One listener at a time; passing null stops the callbacks.
	 */
	public void setOnPlayPauseListener(OnPlayPauseListener listener) {
		mListener = listener;
	}

	@Override
	public void start() {
		super.start();
		if (mListener != null) {
			mListener.onPlay();
		}
	}

	@Override
	public void pause() {
		super.pause();
		if (mListener != null) {
			mListener.onPause();
		}
	}

	public interface OnPlayPauseListener {
		public void onPlay();

		public void onPause();
	}
}
