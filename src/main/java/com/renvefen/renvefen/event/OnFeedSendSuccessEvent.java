/*
 * Carries an int type in a public field that readers access directly.
 */
package com.renvefen.renvefen.event;

public class OnFeedSendSuccessEvent {

    public int mType;

    public OnFeedSendSuccessEvent(int type) {
        this.mType = type;
    }
}
