/*
 * Carries one nickname string fixed at construction, since no setter exists, read through
 * getNickName.
 */
package com.renvefen.renvefen.event;

public class OnFriendNickNameChangedEvent {
    private String nickName;

    public OnFriendNickNameChangedEvent(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }
}
