package com.renvefen.renvefen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * The letter index beside a contact list. It draws the list's section letters from top to bottom;
 * touching or dragging over a letter shows it in the caller's floating text view and scrolls the
 * list to the first row of that section. The list's adapter (or the adapter wrapped by its header
 * and footer views) must be a SectionIndexer, and getPositionForSection is asked with the letter's
 * character code, -1 meaning no row has it.
 */
public class SideBar extends View {

	private Object[] mSections = new Object[0];
	private ListView mListView;
	private TextView mDialogText;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
				context.getResources().getDisplayMetrics()));
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	public void setSections(Object[] sections) {
		mSections = sections == null ? new Object[0] : sections;
		invalidate();
	}

	public void setTextView(TextView dialogText) {
		mDialogText = dialogText;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mSections.length == 0) {
			return;
		}
		float cell = (float) getHeight() / mSections.length;
		float x = getWidth() / 2f;
		for (int i = 0; i < mSections.length; i++) {
			// Centres each letter vertically in its cell.
			float y = cell * i + cell / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
			canvas.drawText(String.valueOf(mSections[i]), x, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mSections.length == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int index = (int) (event.getY() / getHeight() * mSections.length);
			index = Math.max(0, Math.min(index, mSections.length - 1));
			showSection(String.valueOf(mSections[index]));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDialogText != null) {
				mDialogText.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void showSection(String section) {
		if (mDialogText != null) {
			mDialogText.setVisibility(View.VISIBLE);
			mDialogText.setText(section);
		}
		if (mListView == null || section.length() == 0) {
			return;
		}
		ListAdapter adapter = mListView.getAdapter();
		int offset = 0;
		if (adapter instanceof HeaderViewListAdapter) {
			offset = ((HeaderViewListAdapter) adapter).getHeadersCount();
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof SectionIndexer) {
			int position = ((SectionIndexer) adapter).getPositionForSection(section.charAt(0));
			if (position != -1) {
				mListView.setSelection(position + offset);
			}
		}
	}
}
