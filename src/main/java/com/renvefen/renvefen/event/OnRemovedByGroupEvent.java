/*
 * Carries one group id string set by the constructor, with no setter to change it.
 */
package com.renvefen.renvefen.event;

public class OnRemovedByGroupEvent {
    private String groupId;

    public OnRemovedByGroupEvent(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
