/*
 * Pair of no-argument callbacks, for the left and right buttons.
 */
package com.renvefen.renvefen.interfaces;

public interface TitleBarClickListener {
    public void onLeftBtnClick();
    public void onrightbtnclick();
}
