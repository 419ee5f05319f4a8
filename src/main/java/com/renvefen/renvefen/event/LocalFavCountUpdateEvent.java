/*
 * Immutable snapshot of favorite counts for one topic id: two separate counts, their total, and an
 * int flag telling the two kinds apart. The only constructor overwrites every default (null, 0,
 * -1), so those defaults are never seen by readers.
 */
package com.renvefen.renvefen.event;

//本地缓存的收藏更新时通过该消息通知发送者
public class LocalFavCountUpdateEvent {
    private String mTopicId = null;
    private int mCount = 0;
    private int mCountFavPics = 0;
    private int mCountFavQuanPics = 0;
    private int mFavOrFavQuan = -1;       //区分时收藏还是圈时刻收藏

    public LocalFavCountUpdateEvent(String topic_id, int count_o_favpics, int count_o_favquanpics, int fav_or_favquan) {
        mTopicId = topic_id;
        // Total is computed once here, so counts of 3 and 2 give getCount() 5.
        mCount = count_o_favpics + count_o_favquanpics;
        mCountFavPics = count_o_favpics;
        mCountFavQuanPics = count_o_favquanpics;
        mFavOrFavQuan = fav_or_favquan;
    }

    public String getTopicId() {
        return mTopicId;
    }

    public int getCountFavPics() {
        return mCountFavPics;
    }

    public int getCountFavQuanPics() {
        return mCountFavQuanPics;
    }

    public int getCount() {
        return mCount;
    }

    public int getFavOrFavQuan() {
        return mFavOrFavQuan;
    }
}
