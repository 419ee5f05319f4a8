/*
 * Carries a QuanInfo list given at construction. The only constructor always replaces the initial
 * empty list, so a null argument makes getQuans return null.
 */
package com.renvefen.renvefen.event;

import com.renvefen.renvefen.obj.contact.QuanInfo;

import java.util.ArrayList;

//圈/人最新内容事件
public class QuanNewContentEvent {
    private ArrayList<QuanInfo> mQuans = new ArrayList<QuanInfo>();

    public QuanNewContentEvent(ArrayList<QuanInfo> quans) {
        mQuans = quans;
    }

    public ArrayList<QuanInfo> getQuans() {
        return mQuans;
    }
}
