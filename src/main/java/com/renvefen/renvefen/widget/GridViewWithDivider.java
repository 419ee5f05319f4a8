/*
 * dispatchDraw strokes light gray lines along the cell edges after the children are drawn, so the
 * lines sit on top of the cells.
 */
package com.renvefen.renvefen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A grid that draws one-pixel lines between its cells: below every cell and right of every cell
 * except the last in a row.
 */
public class GridViewWithDivider extends GridView {

	private final Paint mPaint = new Paint();

	public GridViewWithDivider(Context context) {
		this(context, null);
	}

	public GridViewWithDivider(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GridViewWithDivider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0xFFE0E0E0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int columns = getNumColumns();
		// A column count of zero or less, such as one not yet known, draws nothing. This also
		// keeps the modulo below from dividing by zero.
		if (columns <= 0) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View cell = getChildAt(i);
			canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), mPaint);
			// Child i is adapter position getFirstVisiblePosition() + i. With 3 columns, positions
			// 2, 5 and 8 end a row: (p + 1) % 3 is 0 for them, so no right line is drawn.
			if ((getFirstVisiblePosition() + i + 1) % columns != 0) {
				canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), mPaint);
			}
		}
	}
}
