/*
 * Builds two 500 ms vertical slide animations for a view: one moves it from its place down by its
 * own height, the other moves it back up from one height below. Each call returns a new, unstarted
 * animation.
 */
package com.renvefen.renvefen.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {

    static final private String TAG = AnimationUtil.class.getSimpleName();

    public static TranslateAnimation moveToViewBottom() {
        // The y offset runs from 0 to 1 in RELATIVE_TO_SELF units, so a 200 px tall view ends 200
        // px lower; x stays fixed.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 1f);
        mHiddenAction.setDuration(500L);
        return mHiddenAction;
    }

    public static TranslateAnimation moveToViewLocation() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0.0F);
        mHiddenAction.setDuration(500L);
        return mHiddenAction;
    }
}
