/*
 * Pairs a quan id with a list of id strings, both filled through setters after the default
 * constructor. The list starts empty, but setIdyAdd keeps the caller's list object itself.
 */
package com.renvefen.renvefen.event;

import java.util.ArrayList;

public class QuanAssistantSetEvent {
    private ArrayList<String> m_idy_add = new ArrayList<String>();    //需要增加的管理员
    private String m_quan_id;

    public void setIdyAdd(ArrayList<String> value) {
        m_idy_add = value;
    }

    public ArrayList<String> getIdyAdd() {
        return m_idy_add;
    }

    public void setM_quan_id(String value) {
        m_quan_id = value;
    }

    public String getM_quan_id() {
        return m_quan_id;
    }
}
