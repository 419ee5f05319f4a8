/*
 * setContentText wraps each web address that Android's WEB_URL pattern finds in a ClickableSpan.
 * onTouchEvent maps a finger lift to the character under it and fires the span there itself.
 */
package com.renvefen.renvefen.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;

/**
 * Shows a topic's text with every web address in it made a link that opens in the app's
 * CommenWebView. Links are handled on touch by the view itself, since callers make the text
 * selectable, which replaces any link movement method.
 */
public class AutoLinkTextView extends TextView {

	public AutoLinkTextView(Context context) {
		super(context);
	}

	public AutoLinkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoLinkTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setContentText(String text) {
		SpannableString ss = new SpannableString(text);
		Matcher m = Patterns.WEB_URL.matcher(text);
		while (m.find()) {
			final String url = m.group().matches("(?i)^[a-z]+://.*") ? m.group() : "http://" + m.group();
			ss.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(getContext(), CommenWebView.class).putExtra("url", url);
					// Starting an activity from a context that is not an Activity requires
					// FLAG_ACTIVITY_NEW_TASK.
					if (!(getContext() instanceof android.app.Activity)) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					getContext().startActivity(intent);
				}
			}, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(ss);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Layout layout = getLayout();
		if (event.getAction() == MotionEvent.ACTION_UP && layout != null && getText() instanceof Spanned) {
			// Removes padding and adds scroll to move the touch into layout coordinates, then
			// finds the line and the character offset under it.
			int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
			int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
			int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			ClickableSpan[] links = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
			// Only the first span at that offset fires, and the event is consumed so the
			// superclass does not also handle this lift.
			if (links.length > 0) {
				links[0].onClick(this);
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
