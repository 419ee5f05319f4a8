/*
 * Plays the intent's video Uri in a VideoView centred on a black full-screen layout, with a
 * MediaController for playback controls. The position is taken on each pause, saved with the
 * instance state and restored through a seek on each resume, so playback continues after
 * backgrounding or re-creation. Any playback error shows a toast and closes the screen.
 */
package com.renvefen.renvefen.activity.player;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.util.CustomToast;

/**
 * Full-screen player for the video Uri in the intent data (ViewImagesActivity.playVideo). The
 * position is kept while the screen is paused.
 */
public class PlayerActivity extends Activity implements MediaPlayer.OnErrorListener {

	private VideoView mVideoView;
	private int mPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		mVideoView = new VideoView(this);
		// WRAP_CONTENT lets the VideoView size itself to the video's aspect ratio, the black root
		// filling the space around it.
		root.addView(mVideoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(root);

		MediaController controller = new MediaController(this);
		controller.setAnchorView(mVideoView);
		mVideoView.setMediaController(controller);
		mVideoView.setOnErrorListener(this);
		mVideoView.setVideoURI(getIntent().getData());
		if (savedInstanceState != null) {
			// After a re-creation the saved position is restored here; onResume performs the seek.
			mPosition = savedInstanceState.getInt("position");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, the first time seeking to 0, then to where onPause left off.
		mVideoView.seekTo(mPosition);
		mVideoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The position must be read before pause; it is what onSaveInstanceState stores.
		mPosition = mVideoView.getCurrentPosition();
		mVideoView.pause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", mPosition);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVideoView.stopPlayback();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		CustomToast.showToast(this, R.string.player_error, 1500);
		finish();
		// Returning true marks the error handled, so VideoView shows no error dialog of its own.
		return true;
	}
}
