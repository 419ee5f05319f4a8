/*
 * Carries a QuanMemberInfo list and a quan id, both filled through setters. The list starts empty,
 * so getItemsAdd returns non-null unless null is passed to setItemsAdd, and the quan id is null
 * until set.
 */
package com.renvefen.renvefen.event;

import com.renvefen.renvefen.obj.contact.QuanMemberInfo;

import java.util.ArrayList;

public class QuanMemberAddEvent {
    private ArrayList<QuanMemberInfo> m_items_add = new ArrayList<QuanMemberInfo>();
    private String m_invite_tpl_sms;
    private String m_quan_id;

    public void setItemsAdd(ArrayList<QuanMemberInfo> value) {
        m_items_add = value;
    }

    public ArrayList<QuanMemberInfo> getItemsAdd() {
        return m_items_add;
    }

    public void setM_quan_id(String value) {
        m_quan_id = value;
    }

    public String getM_quan_id() {
        return m_quan_id;
    }
}
