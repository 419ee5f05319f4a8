package com.renvefen.renvefen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid placed inside a list row or a scroll view: it measures to the height of all its rows, so
 * the surrounding list scrolls instead of the grid.
 */
public class GridViewSurroundByListView extends GridView {

	public GridViewSurroundByListView(Context context) {
		super(context);
	}

	public GridViewSurroundByListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewSurroundByListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
