/*
 * Carries one quan id string, null until setM_quan_id is called.
 */
package com.renvefen.renvefen.event;

public class QuanDismissEvent {
    private String m_quan_id;

    public void setM_quan_id(String value) {
        m_quan_id = value;
    }

    public String getM_quan_id() {
        return m_quan_id;
    }
}
