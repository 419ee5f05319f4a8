/*
 * builder() makes the view tree and the Dialog once. addSheetItem only queues items, and show()
 * rebuilds the item rows from that queue every time before showing. The setters and show() use the
 * dialog and items layout that builder() creates, so builder() must run before any of them.
 */
package com.renvefen.renvefen.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvefen.renvefen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An iOS-style action sheet at the bottom of the screen: the added items in one block and a cancel
 * button under it. Call builder() first; a tap on an item closes the sheet and reports the item's
 * index, counted from 0 in the order added.
 */
public class ActionSheetDialog {
	private Context context;
	/**
	 * Null until builder() runs; setCancelable, setCanceledOnTouchOutside and show() all
	 * dereference it.
	 */
	private Dialog dialog;
	private LinearLayout mItemsLayout;
	/**
	 * Items in the order added. An item's position here is the index its listener receives, so the
	 * third item added reports 2.
	 */
	private List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	/**
	 * Lays out a padded vertical root with the rounded items block on top and the cancel button 8
	 * dp below it, both full width. The items block stays empty until show() fills it.
	 */
	public ActionSheetDialog builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(dp(8), dp(8), dp(8), dp(8));

		mItemsLayout = new LinearLayout(context);
		mItemsLayout.setOrientation(LinearLayout.VERTICAL);
		mItemsLayout.setBackgroundDrawable(roundBackground());
		root.addView(mItemsLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Cancel only dismisses the dialog; no item listener is called.
		TextView cancel = itemView(context.getString(R.string.action_sheet_cancel), Color.DKGRAY);
		cancel.setBackgroundDrawable(roundBackground());
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = dp(8);
		root.addView(cancel, lp);

		dialog = new Dialog(context, R.style.dialog_commen);
		dialog.setContentView(root);
		Window dialogWindow = dialog.getWindow();
		// Bottom gravity together with the full-width layout set below makes the sheet span the
		// foot of the screen.
		dialogWindow.setGravity(Gravity.BOTTOM);
		// Only the rounded blocks show, over the dimmed screen.
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	public void show() {
		// Removes the rows from any earlier show(), so showing the same sheet twice does not
		// duplicate its items.
		mItemsLayout.removeAllViews();
		for (int i = 0; i < sheetItemList.size(); i++) {
			final int index = i;
			final SheetItem item = sheetItemList.get(i);
			// A 1-pixel divider goes before every row but the first, so n items get n - 1
			// dividers.
			if (i > 0) {
				View line = new View(context);
				line.setBackgroundColor(0xFFDDDDDD);
				mItemsLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			TextView tv = itemView(item.name, item.color.color);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sheet closes before the listener runs. An item added with a null
					// listener just closes it.
					dialog.dismiss();
					if (item.itemClickListener != null) {
						item.itemClickListener.onClick(index);
					}
				}
			});
			mItemsLayout.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		dialog.show();
	}

	private TextView itemView(String text, int color) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(color);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, dp(12), 0, dp(12));
		return tv;
	}

	private GradientDrawable roundBackground() {
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(8));
		return bg;
	}

	/**
	 * Converts dp to pixels for the screen's density and truncates the result, so 8 dp at density
	 * 1.5 gives 12 px.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}

	private static class SheetItem {
		String name;
		SheetItemColor color;
		OnSheetItemClickListener itemClickListener;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	public enum SheetItemColor {
		/**
		 * Text colour in ARGB; Green is the only choice.
		 */
		Green(0xFF1AAD19);

		private final int color;

		SheetItemColor(int color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		/**
		 * which is the item's 0-based position in the order added.
		 */
		void onClick(int which);
	}
}
