/*
 * A compound view that inflates the view_bar_code layout and shows a head image, a name, a
 * description and a QR code image. The constructor inflates the children first, then fills them
 * from any BarCodeView XML attributes that are set. Setters update the same children later.
 * generateBarCode renders text as a QR bitmap and records whether that succeeded, and getBarCode
 * draws any laid-out view into a bitmap.
 */
package com.renvefen.renvefen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.renvefen.renvefen.KwwApp;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.util.KwwQrCode;
import com.renvefen.renvefen.util.Utility;

public class BarCodeView extends FrameLayout {
	private CircleImageView headView;
	private TextView title;
	private TextView desc;
	private ImageView barCode;
	
	/**
	 * -1 means no head resource was given.
	 */
	private int HEADRESID = -1;
	private String NAME = null;
	private String BARCODECONTENT = null;
	private String DESCRIPTION = null;
	
	/**
	 * Only generateBarCode sets this; a QR code drawn from XML attributes leaves it false.
	 */
	private boolean isLoadSucc = false;

	public BarCodeView(Context context) {
		this(context, null);
	}

	public BarCodeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BarCodeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// init must run before the attributes are read, because every case writes into the
		// inflated children.
		init(context, attrs);
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.BarCodeView, defStyle, 0);
		// Loops only over the attributes actually present; each numeric case is the attribute's
		// position within R.styleable.BarCodeView.
		final int size = typedArray.getIndexCount();
		for (int i = 0; i < size; i++) {
			int attr = typedArray.getIndex(i);
			switch (attr) {
			case 2: // 头像资源
				HEADRESID = typedArray.getResourceId(attr, -1);
				// getResourceId falls back to -1, which leaves the layout's own image in place.
				if (HEADRESID != -1) {
					headView.setImageResource(HEADRESID);
				}
				break;
			case 3: // 名称
				NAME = typedArray.getString(attr);
				title.setText(NAME);
				break;
			case 0: // 二维码内容
				BARCODECONTENT = typedArray.getString(attr);
				Bitmap bitmap = null;
				if (BARCODECONTENT != null)
					try {
						// The bitmap size comes from Utility.getPix(180); on a WriterException the
						// image view is left unchanged.
						bitmap = KwwQrCode.createQRCode(BARCODECONTENT, Utility.getPix(180));
						barCode.setImageBitmap(bitmap);
					} catch (WriterException e) {
						e.printStackTrace();
					}
				break;
			case 1: // 描述
				DESCRIPTION = typedArray.getString(attr);
				desc.setText(DESCRIPTION);
				break;
			}
		}
		// The TypedArray must be recycled after use, and it is not read again afterward.
		typedArray.recycle();
	}

	public void init(Context context, AttributeSet attrs) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot is true, so the children become part of this FrameLayout and the returned
		// view is this view itself.
		View view = inflater.inflate(R.layout.view_bar_code, this, true);

		/**
		 * 子控件
		 */
		headView = (CircleImageView) view.findViewById(R.id.imageView_head);
		title = (TextView) view.findViewById(R.id.textView_userName);
		barCode = (ImageView) view.findViewById(R.id.imageview_barcode);
		desc = (TextView) view.findViewById(R.id.textView_text);
	}

	/**
	 * A resource id other than -1 wins; otherwise the image is loaded from the path at getPix(40)
	 * size, and any exception falls back to a built-in drawable.
	 */
	public void setHead(int groupResId,String friendHeadPath){
		if (groupResId != -1) {
			headView.setImageResource(groupResId);
		}
		else {
			try {
				KwwApp.getImageLoader().loadImage("headicon", friendHeadPath,
						headView, null,
						Utility.getPix(40),
						Utility.getPix(40));
			} catch (Exception e) {
				headView.setImageResource(R.drawable.wwt);
			}
		}
	}
	
	public void setName(String value) {
		title.setText(value);
	}

	/**
	 * Null or empty content, or a WriterException, leaves the previous bitmap and isLoadSucc
	 * unchanged.
	 */
	public void generateBarCode(String content){
		if (!TextUtils.isEmpty(content)) {
			try {
				Bitmap bitmap = KwwQrCode.createQRCode(content,
						Utility.getPix(180));
				barCode.setImageBitmap(bitmap);
				isLoadSucc = true;
			} catch (WriterException e) {
				e.printStackTrace();

			}
		} 
	}

	public boolean isLoadSucc(){
		return isLoadSucc;
	}
	
	public void setdescText(String value) {
		desc.setText(value);
	}

	/**
	 * Draws the given view, not necessarily this one; the view must already be laid out, since
	 * Bitmap.createBitmap throws for a zero width or height.
	 */
	public Bitmap getBarCode(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * 测量控件高度,当高度未被设置为具体数值时，根据子控件high的宽相应的设置
	 * 
	 * @param measureSpec
	 * @param isWidth
	 *            是否是测量宽度
	 * @return
	 */
	private int measureHeight(int measureSpec, boolean isWidth) {
		// In UNSPECIFIED mode, the size comes from the barcode image plus padding, capped at
		// specSize; for example, a height of 300 with 20 padding gives 620 before the cap.
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int padding = isWidth ? getPaddingLeft() + getPaddingRight()
				: getPaddingTop() + getPaddingBottom();
		switch (specMode) {
		case MeasureSpec.EXACTLY: // match_parent,具体数值
			result = specSize;
			break;
		case MeasureSpec.AT_MOST: // wrap_content,
			result = specSize;
			break;
		case MeasureSpec.UNSPECIFIED: // 不确定模式
			if (isWidth) {
				result = barCode.getWidth() + padding;
			} else {
				result = barCode.getHeight() + barCode.getHeight() + padding;
			}
			result = Math.min(result, specSize);
			break;
		}

		return result;
	}
}
