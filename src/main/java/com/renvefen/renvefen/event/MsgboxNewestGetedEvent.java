/*
 * Carries a list of MsgboxInfo items given at construction; getItems returns that same list, or
 * null if null was passed.
 */
package com.renvefen.renvefen.event;

import com.renvefen.renvefen.obj.MsgboxInfo;

import java.util.ArrayList;

//从服务器获取的最新消息列表传递给订阅这
public class MsgboxNewestGetedEvent {
    private ArrayList<MsgboxInfo> mItems = null;

    public MsgboxNewestGetedEvent(ArrayList<MsgboxInfo> items) {
        mItems = items;
    }

    public ArrayList<MsgboxInfo> getItems() {
        return mItems;
    }
}
