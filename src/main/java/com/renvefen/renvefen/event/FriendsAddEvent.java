/*
 * Bundles the results of adding friends: FriendInfo lists of added and invited people, a list of
 * id strings for existing friends, an SMS template and a QuanInfo. Each list starts empty, so its
 * getter returns non-null until a setter passes null. Setters keep the caller's list object
 * itself, so later changes to that list show through the getters.
 */
package com.renvefen.renvefen.event;

import com.renvefen.renvefen.obj.contact.FriendInfo;
import com.renvefen.renvefen.obj.contact.QuanInfo;

import java.util.ArrayList;

public class FriendsAddEvent {
    private ArrayList<FriendInfo> m_items_add = new ArrayList<FriendInfo>();    //本地存在，邀请成功的用户
    private ArrayList<FriendInfo> m_items_invite = new ArrayList<FriendInfo>();     //邀请后，用户未注册。通过短信方式邀请后，用该字段发送
    /**
     * Null until setInviteTplSms is called.
     */
    private String m_invite_tpl_sms;
    private ArrayList<String> m_items_already = new ArrayList<String>();     //已经是本人的朋友的用户
    /**
     * Null until setQuanInfo is called.
     */
    private QuanInfo m_quaninfo;

    public void setItemsAdd(ArrayList<FriendInfo> value) {
        m_items_add = value;
    }

    public ArrayList<FriendInfo> getItemsAdd() {
        return m_items_add;
    }

    public void setItemsInvite(ArrayList<FriendInfo> value) {
        m_items_invite = value;
    }

    public ArrayList<FriendInfo> getItemsInvite() {
        return m_items_invite;
    }

    public void setInviteTplSms(String value) {
        m_invite_tpl_sms = value;
    }

    public String getInviteTplSms() {
        return m_invite_tpl_sms;
    }

    public void setItemsAlready(ArrayList<String> value) {
        m_items_already = value;
    }

    public ArrayList<String> getItemsAlready() {
        return m_items_already;
    }

    public void setQuanInfo(QuanInfo value) {
        m_quaninfo = value;
    }

    public QuanInfo getQuanInfo() {
        return m_quaninfo;
    }
}
