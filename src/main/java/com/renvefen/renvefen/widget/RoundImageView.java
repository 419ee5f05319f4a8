/*
 * Draws its image clipped to a rounded rectangle of radius 10. onDraw paints a rounded rectangle
 * into an offscreen layer, then sets SRC_IN on the bitmap drawable's internal paint by reflection,
 * so the image keeps only the pixels over that rectangle. Restoring the layer composites the
 * result onto the view. A drawable that is not a BitmapDrawable, or a failed reflection lookup,
 * leaves its paint unchanged, so the image is drawn unclipped over the rectangle.
 */
package com.renvefen.renvefen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.reflect.Field;

public class RoundImageView extends ImageView {

	private Paint paint;
	PorterDuffXfermode mPorterDuffXfermode;
	private RectF roundRect;
	int radius=0;

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Width and height are still 0 here; onDraw resets the rectangle to the current size on
		// every draw.
		roundRect = new RectF(0, 0, getWidth(), getHeight());
		radius = 10;
		mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The separate layer makes SRC_IN composite against the rectangle alone, not against what
		// is already on the canvas.
		int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
				Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
						| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
						| Canvas.CLIP_TO_LAYER_SAVE_FLAG
						| Canvas.ALL_SAVE_FLAG);
		roundRect.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(roundRect, radius, radius, paint);
		// 设置相关属性值（反射）
		reflectSetXfermod();

		super.onDraw(canvas);

		canvas.restoreToCount(sc);

	}

	private void reflectSetXfermod() {
		// 将ImageView中的图像转为Drawable对象
		Drawable drawable = getDrawable();
		if (drawable instanceof BitmapDrawable) {

			// 利用反射获取到 private Paint mPaint;
			Class bsClass = null;
			// 遍历所有内部类
			Class[] innerClasses = BitmapDrawable.class.getDeclaredClasses();
			for (Class innerClass : innerClasses) {
				if (innerClass.getName().equals(
						"android.graphics.drawable.BitmapDrawable$BitmapState")) {
					bsClass = innerClass;
				}
			}
			if (bsClass != null) {
				try {

					Field mPaintField = bsClass.getDeclaredField("mPaint");
					mPaintField.setAccessible(true);

					// mutate gives this drawable its own state, so the xfermode is set on its own
					// paint rather than one shared with other drawables.
					Drawable.ConstantState constantState = ((BitmapDrawable) drawable.mutate())
							.getConstantState();

					Paint paint = (Paint) mPaintField.get(constantState);
					paint.setXfermode(mPorterDuffXfermode);

				} catch (IllegalArgumentException e) {
					e.printStackTrace();

				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
