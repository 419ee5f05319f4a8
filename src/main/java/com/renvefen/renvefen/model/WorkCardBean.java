/*
 * Holds the settings of one dashboard card: the text, icon id and new-badge flag to show, and the
 * listener to call when the card is tapped.
 */
package com.renvefen.renvefen.model;

import com.renvefen.renvefen.interfaces.OnWorkCardClickListener;

/**
 * A card of the work dashboard grid: its title, icon, "new" badge and what a tap does.
 */
public class WorkCardBean {

	private String title;
	private int drawableId;
	private boolean isNew;
	/**
	 * Read back through getOnWorkCardClickListener; this class never calls the listener itself and
	 * keeps whatever is set, null included.
	 */
	private OnWorkCardClickListener onWorkCardClickListener;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getDrawableId() {
		return drawableId;
	}
	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}
	public boolean isNew() {
		return isNew;
	}
	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}
	public OnWorkCardClickListener getOnWorkCardClickListener() {
		return onWorkCardClickListener;
	}
	public void setOnWorkCardClickListener(OnWorkCardClickListener onWorkCardClickListener) {
		this.onWorkCardClickListener = onWorkCardClickListener;
	}
}
