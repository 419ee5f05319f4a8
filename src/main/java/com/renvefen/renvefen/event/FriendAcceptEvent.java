package com.renvefen.renvefen.event;

import com.renvefen.renvefen.obj.contact.UserInfo;

/**
 * Wraps one UserInfo given at construction and replaceable through setUserInfo; the reference is
 * stored as passed.
 */
public class FriendAcceptEvent {
    private UserInfo m_userinfo;

    public FriendAcceptEvent(UserInfo userinfo) {
        m_userinfo = userinfo;
    }

    public void setUserInfo(UserInfo value) {
        m_userinfo = value;
    }

    public UserInfo getUserInfo() {
        return m_userinfo;
    }
}
