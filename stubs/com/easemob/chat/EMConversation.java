// Stand-in for the Easemob chat SDK's EMConversation: the messages exchanged with one user or group, kept in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String mUserName;
	private final List<EMMessage> mMessages = new ArrayList<EMMessage>();

	EMConversation(String userName) {
		mUserName = userName;
	}

	public String getUserName() {
		return mUserName;
	}

	/**
	 * Oldest first.
	 */
	public synchronized List<EMMessage> getAllMessages() {
		return mMessages;
	}

	/**
	 * @return the newest message, or null when there is none
	 */
	public synchronized EMMessage getLastMessage() {
		return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
	}

	synchronized void addMessage(EMMessage message) {
		mMessages.add(message);
	}
}
