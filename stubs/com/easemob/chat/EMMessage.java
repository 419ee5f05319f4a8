// Stand-in for the Easemob chat SDK's EMMessage: one chat message (type, body, sender, receiver, time).
package com.easemob.chat;

public class EMMessage {
	public enum Type {
		TXT, FILE
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;
	private final Type mType;
	private final long mMsgTime;
	private MessageBody mBody;
	private String mFrom;
	private String mTo;

	private EMMessage(Type type, Direct direct) {
		mType = type;
		this.direct = direct;
		mMsgTime = System.currentTimeMillis();
	}

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, Direct.SEND);
	}

	public Type getType() {
		return mType;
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
