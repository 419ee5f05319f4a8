/*
 * Single-method callback with no arguments and no return value.
 */
package com.renvefen.renvefen.interfaces;

public interface OnWorkCardClickListener {
    void click();
}
