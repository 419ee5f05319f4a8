package com.renvefen.renvefen.widget;

import android.content.Context;
import android.widget.NumberPicker;

import com.renvefen.renvefen.R;

/**
 * Picks one of the twelve Chinese zodiac animals and hands its name to the caller's listener.
 */
public class ZodiacPickDialog extends WheelPickDialog {

	private final onZodiacSetListener mListener;
	private final String[] mZodiacs;
	private final NumberPicker mWheel;

	public ZodiacPickDialog(Context context, int theme, onZodiacSetListener listener) {
		super(context, theme);
		mListener = listener;
		mZodiacs = context.getResources().getStringArray(R.array.zodiac_pick_items);
		mWheel = addWheel(mZodiacs);
	}

	@Override
	protected void onConfirm() {
		mListener.onZodiacSet(mZodiacs[mWheel.getValue()]);
	}

	public interface onZodiacSetListener {
		public void onZodiacSet(String zodiac);
	}
}
