// Stand-in for the Easemob chat SDK's EMChat: tells whether a chat user is logged in on this device.
package com.easemob.chat;

public class EMChat {
	private static final EMChat sInstance = new EMChat();

	public static EMChat getInstance() {
		return sInstance;
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}
}
