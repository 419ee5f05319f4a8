package com.renvefen.renvefen.event;

import com.renvefen.renvefen.obj.contact.QuanInfo;

/**
 * Carries a removed-ids string and a QuanInfo, both set through setters. The ids start as an empty
 * string rather than null, while the QuanInfo starts null.
 */
public class QuanMemberRemoveEvent {
    private String m_ids_removed = "";
    private QuanInfo m_quaninfo;

    public void setIdsRemoved(String value) {
        m_ids_removed = value;
    }

    public String getIdsRemoved() {
        return m_ids_removed;
    }

    public void setQuanInfo(QuanInfo value) {
        m_quaninfo = value;
    }

    public QuanInfo getQuanInfo() {
        return m_quaninfo;
    }
}
