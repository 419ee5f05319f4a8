package com.renvefen.renvefen.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.renvefen.renvefen.R;

/**
 * Base of the pick dialogs: a sheet at the bottom of the screen with a cancel / confirm bar over a
 * row of wheels. Confirm hands the choice to the subclass, which passes it to its caller's
 * listener, and closes the sheet.
 */
abstract class WheelPickDialog extends Dialog {

	private final LinearLayout mWheels;

	WheelPickDialog(Context context, int theme) {
		super(context, theme);
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(getContext());
		bar.setBackgroundColor(0xFFF2F2F2);
		TextView cancel = barButton(R.string.wheel_pick_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		TextView ok = barButton(R.string.wheel_pick_ok);
		ok.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onConfirm();
				dismiss();
			}
		});
		bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		bar.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(bar);

		mWheels = new LinearLayout(getContext());
		mWheels.setGravity(Gravity.CENTER);
		root.addView(mWheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Adds a wheel showing the given values, with the first one selected.
	 */
	protected NumberPicker addWheel(String[] values) {
		NumberPicker wheel = new NumberPicker(getContext());
		wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		wheel.setWrapSelectorWheel(false);
		setWheelValues(wheel, values);
		mWheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return wheel;
	}

	/**
	 * Replaces a wheel's values and selects the first.
	 */
	protected static void setWheelValues(NumberPicker wheel, String[] values) {
		// The old labels must go before the range shrinks, or the picker rejects the new maximum.
		wheel.setDisplayedValues(null);
		wheel.setMinValue(0);
		wheel.setMaxValue(values.length - 1);
		wheel.setDisplayedValues(values);
		wheel.setValue(0);
	}

	/**
	 * Called when the confirm button is tapped, just before the sheet closes.
	 */
	protected abstract void onConfirm();

	private TextView barButton(int textId) {
		TextView tv = new TextView(getContext());
		tv.setText(textId);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setTextColor(0xFF1AAD19);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
				getContext().getResources().getDisplayMetrics());
		tv.setPadding(pad, pad, pad, pad);
		return tv;
	}
}
