/*
 * Carries two QuanInfo references, current and previous, both fixed at construction with no
 * setters; either is null if the caller passed null.
 */
package com.renvefen.renvefen.event;

import com.renvefen.renvefen.obj.contact.QuanInfo;

public class QuanCurrentChangeEvent {
    private QuanInfo mQuanInfo = null;
    private QuanInfo mQuanInfoPre = null;

    public QuanCurrentChangeEvent(QuanInfo quaninfo, QuanInfo quaninfo_pre) {
        mQuanInfo = quaninfo;
        mQuanInfoPre = quaninfo_pre;
    }

    public QuanInfo getQuanInfo() {
        return mQuanInfo;
    }

    public QuanInfo getQuanInfoPre() {
        return mQuanInfoPre;
    }
}
