package com.renvefen.renvefen.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A RoundImageView whose corner radius is half its shorter side, so a square view shows a circle.
 */
public class CircleImageView extends RoundImageView {

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		radius = Math.min(w, h) / 2;
	}
}
