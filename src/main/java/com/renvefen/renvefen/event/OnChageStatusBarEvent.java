package com.renvefen.renvefen.event;

/**
 * Asks the tab host to paint the status bar with either a drawable or a colour resource; the
 * unused one is -1.
 */
public class OnChageStatusBarEvent {
	private int drawableId;
	private int colorId;

	public OnChageStatusBarEvent(int drawableId, int colorId) {
		this.drawableId = drawableId;
		this.colorId = colorId;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public int getColorId() {
		return colorId;
	}
}
