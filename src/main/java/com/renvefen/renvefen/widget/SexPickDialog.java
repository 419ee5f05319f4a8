/*
 * Shows the sex_pick_items strings on one wheel of the bottom pick sheet and, on confirm, gives
 * the chosen string to the listener passed in.
 */
package com.renvefen.renvefen.widget;

import android.content.Context;
import android.widget.NumberPicker;

import com.renvefen.renvefen.R;

/**
 * Picks 男 or 女 and hands the text to the caller's listener.
 */
public class SexPickDialog extends WheelPickDialog {

	private final onSexSetListener mListener;
	private final String[] mSexes;
	private final NumberPicker mWheel;

	public SexPickDialog(Context context, int theme, onSexSetListener listener) {
		super(context, theme);
		mListener = listener;
		mSexes = context.getResources().getStringArray(R.array.sex_pick_items);
		mWheel = addWheel(mSexes);
	}

	@Override
	protected void onConfirm() {
		// getValue indexes mSexes directly, because addWheel sets the wheel's range to 0 through
		// length - 1.
		mListener.onSexSet(mSexes[mWheel.getValue()]);
	}

	public interface onSexSetListener {
		public void onSexSet(String sex);
	}
}
