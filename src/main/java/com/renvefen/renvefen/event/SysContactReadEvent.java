package com.renvefen.renvefen.event;

/**
 * Carries an action string fixed at construction, plus an int group id and a keyword array that
 * can be set afterwards. If those setters are never called, readers see -1 for the group id and
 * null for the keywords.
 */
public class SysContactReadEvent {
    private String mAction = null;
    private int mGroupId = -1;
    private String[] mKeywords = null;

    public SysContactReadEvent(String action) {
        mAction = action;
    }

    public String getAction() {
        return mAction;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public void setGroupId(int group_id) {
        mGroupId = group_id;
    }

    public String[] getKeywords() {
        return mKeywords;
    }

    public void setKeywords(String[] value) {
        mKeywords = value;
    }
}
