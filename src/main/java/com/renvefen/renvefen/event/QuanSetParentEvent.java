package com.renvefen.renvefen.event;

import java.util.ArrayList;

/**
 * Holds a quan id and a list of strings; both stay null until their setters run, and the list is
 * stored as passed.
 */
public class QuanSetParentEvent {
    private String m_quan_id;
    private ArrayList<String> m_pidy;

    public void setM_quan_id(String value) {
        m_quan_id = value;
    }

    public String getM_quan_id() {
        return m_quan_id;
    }

    public void setM_pidy(ArrayList<String> value) {
        m_pidy = value;
    }

    public ArrayList<String> getM_pidy() {
        return m_pidy;
    }
}
