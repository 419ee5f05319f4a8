package com.renvefen.renvefen.event;

/**
 * Holds three strings, a previous id, a current id and a quan id, filled through setters because
 * only the default constructor exists. Each stays null until its own setter runs, and each getter
 * returns the last value set.
 */
public class QuanMasterTransEvent {
    private String m_id_pre;
    private String m_id_cur;
    private String m_quan_id;

    public void setM_id_pre(String value) {
        m_id_pre = value;
    }

    public String getM_id_pre() {
        return m_id_pre;
    }

    public void setM_id_cur(String value) {
        m_id_cur = value;
    }

    public String getM_id_cur() {
        return m_id_cur;
    }

    public void setM_quan_id(String value) {
        m_quan_id = value;
    }

    public String getM_quan_id() {
        return m_quan_id;
    }
}
