/*
 * Holds a QuanInfo and an action string fixed by the constructor, plus a special flag that can be
 * set at any time.
 */
package com.renvefen.renvefen.event;

import com.renvefen.renvefen.obj.contact.QuanInfo;

//圈调整设置相关的更新
public class QuanUpdateEvent {
    private QuanInfo mQuanInfo = null;
    private String mAction = null;
    /**
     * Stays the empty string, not null, unless setSpecialFlag is called.
     */
    private String mSpecialFlag = "";

    public QuanUpdateEvent(QuanInfo quaninfo, String action) {
        mQuanInfo = quaninfo;
        mAction = action;
    }

    public QuanInfo getQuanInfo() {
        return mQuanInfo;
    }

    public String getAction() {
        return mAction;
    }

    public void setSpecialFlag(String value) {
        mSpecialFlag = value;
    }

    public String getSpecialFlag() {
        return mSpecialFlag;
    }
}
