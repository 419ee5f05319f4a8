/*
 * Carries the friend id string given to the constructor, with no way to change it.
 */
package com.renvefen.renvefen.event;

public class OnRemovedByFriendEvent {
    private String friendId;

    public OnRemovedByFriendEvent(String friendId) {
        this.friendId = friendId;
    }

    public String getFriendId() {
        return friendId;
    }
}
