package com.renvefen.renvefen.event;

/**
 * Holds a nickname and a quan id, both strings that stay null until their setters run.
 */
public class QuanMyNicknameModifyEvent {
    private String m_nickname;
    private String m_quan_id;

    public void setM_nickname(String value) {
        m_nickname = value;
    }

    public String getM_nickname() {
        return m_nickname;
    }

    public void setM_quan_id(String value) {
        m_quan_id = value;
    }

    public String getM_quan_id() {
        return m_quan_id;
    }
}
