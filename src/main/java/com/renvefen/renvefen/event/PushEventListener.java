package com.renvefen.renvefen.event;

/**
 * Single callback receiving the raw message string; any parsing is left to the implementer.
 */
public interface PushEventListener {

	/**
	 * 消息到来时触发
	 * @param message
	 */
	public void onPushEvent(String message);
	

}
