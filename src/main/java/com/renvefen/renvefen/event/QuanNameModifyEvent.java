package com.renvefen.renvefen.event;

/**
 * Holds a quan id and a name. The constructor takes the id first and the name second, the reverse
 * of the field order, and setters can replace either later.
 */
public class QuanNameModifyEvent {
    private String m_name;
    private String m_quan_id;

    public QuanNameModifyEvent(String quan_id, String name) {
        m_name = name;
        m_quan_id = quan_id;
    }

    public void setM_name(String value) {
        m_name = value;
    }

    public String getM_name() {
        return m_name;
    }

    public void setM_quan_id(String value) {
        m_quan_id = value;
    }

    public String getM_quan_id() {
        return m_quan_id;
    }
}
