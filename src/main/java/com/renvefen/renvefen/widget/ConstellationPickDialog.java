/*
 * Fills a single wheel from the constellation_pick_items string array. On confirm, passes the
 * entry at the wheel's value to the listener.
 */
package com.renvefen.renvefen.widget;

import android.content.Context;
import android.widget.NumberPicker;

import com.renvefen.renvefen.R;

/**
 * Picks one of the twelve constellations and hands its name to the caller's listener.
 */
public class ConstellationPickDialog extends WheelPickDialog {

	private final onConstellationSetListener mListener;
	private final String[] mConstellations;
	private final NumberPicker mWheel;

	public ConstellationPickDialog(Context context, int theme, onConstellationSetListener listener) {
		super(context, theme);
		mListener = listener;
		mConstellations = context.getResources().getStringArray(R.array.constellation_pick_items);
		mWheel = addWheel(mConstellations);
	}

	@Override
	protected void onConfirm() {
		// Uses the wheel's value directly as an index into the same array the wheel was filled
		// from.
		mListener.onConstellationSet(mConstellations[mWheel.getValue()]);
	}

	public interface onConstellationSetListener {
		public void onConstellationSet(String constellation);
	}
}
