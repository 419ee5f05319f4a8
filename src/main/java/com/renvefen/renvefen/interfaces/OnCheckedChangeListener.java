/*
 * Callback receiving a new checked state along with a position.
 */
package com.renvefen.renvefen.interfaces;

public interface OnCheckedChangeListener {
    void onCheckedChangeListener(boolean isChecked, int position);
}
