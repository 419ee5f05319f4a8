/*
 * A focusable PopupWindow whose content is a vertical list that addItems builds. mCount numbers
 * the rows across calls, so items added later carry on the indexes. Each row reads
 * mOnItemClickListener when tapped, so the listener can be set or replaced after items are added.
 */
package com.renvefen.renvefen.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The pop-up menu the title bars open below their buttons: one row per item, in the order added.
 * A tap closes the menu and reports the row's index, counted from 0.
 */
public class IcsMenu extends PopupWindow {

	private final Context mContext;
	private final LinearLayout mItems;
	private OnItemClickListener mOnItemClickListener;
	/**
	 * Rows added so far. It is also the next row's index and decides whether a divider goes first.
	 */
	private int mCount;

	/**
	 * @param width the menu's width in dp
	 */
	public IcsMenu(Context context, int width) {
		super(context);
		mContext = context;
		mItems = new LinearLayout(context);
		mItems.setOrientation(LinearLayout.VERTICAL);
		setContentView(mItems);
		setWidth(dp(width));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Together with the background drawable set below, these let a touch outside the menu
		// dismiss it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xF0333333));
	}

	public void addItems(String[] items) {
		for (String item : items) {
			// Checks mCount rather than the loop position, so a second addItems call also puts a
			// divider before its first row.
			if (mCount > 0) {
				View line = new View(mContext);
				line.setBackgroundColor(0x33FFFFFF);
				mItems.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			// Captures this row's index before incrementing, so rows are numbered 0, 1, 2 in the
			// order added.
			final int index = mCount++;
			TextView tv = new TextView(mContext);
			tv.setText(item);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setPadding(dp(16), dp(12), dp(16), dp(12));
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The menu closes before the listener runs, and a tap with no listener set
					// only closes it.
					dismiss();
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(index);
					}
				}
			});
			mItems.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	public int getItemsCount() {
		return mCount;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Converts dp to pixels for the screen's density, truncating the result.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				mContext.getResources().getDisplayMetrics());
	}

	public interface OnItemClickListener {
		public void onItemClick(int index);
	}
}
