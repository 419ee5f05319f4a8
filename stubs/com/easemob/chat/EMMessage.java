// Stand-in for the Easemob chat SDK's EMMessage: one sent or received chat message (body, sender, receiver, time).
package com.easemob.chat;

public class EMMessage {
	public enum Type {
		TXT
	}

	public enum ChatType {
		Chat, GroupChat
	}

	private final long mMsgTime;
	private MessageBody mBody;
	private String mFrom;
	private String mTo;
	private ChatType mChatType = ChatType.Chat;

	EMMessage() {
		mMsgTime = System.currentTimeMillis();
	}

	/**
	 * A message to send; its body is added next. Only text messages are made here.
	 */
	public static EMMessage createSendMessage(Type type) {
		return new EMMessage();
	}

	public void addBody(MessageBody body) {
		mBody = body;
	}

	public MessageBody getBody() {
		return mBody;
	}

	/**
	 * Sets the receiving user (or group) id.
	 */
	public void setReceipt(String to) {
		mTo = to;
	}

	public String getTo() {
		return mTo;
	}

	/**
	 * Whether the receipt is one user or a group.
	 */
	public void setChatType(ChatType chatType) {
		mChatType = chatType;
	}

	void setFrom(String from) {
		mFrom = from;
	}

	public String getFrom() {
		return mFrom;
	}

	/**
	 * Creation time in milliseconds since the epoch.
	 */
	public long getMsgTime() {
		return mMsgTime;
	}
}
