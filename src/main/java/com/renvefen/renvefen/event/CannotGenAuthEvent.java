/*
 * Holds one mobile string fixed at construction; no setter exists.
 */
package com.renvefen.renvefen.event;

public class CannotGenAuthEvent {
    private String m_mobile;

    public CannotGenAuthEvent(String mobile) {
        m_mobile = mobile;
    }

    public String getMobile() {
        return m_mobile;
    }
}
