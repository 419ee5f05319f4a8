package com.renvefen.renvefen.obj;

/**
 * A quan a topic was sent to: its id, name and thetype as a numeric string (0 personal group,
 * 1 class, 2 kindergarten, 4 group of kindergartens).
 */
public class SendRangeItem {

	private String id;
	private String userName;
	private String theType;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getTheType() {
		return theType;
	}
	public void setTheType(String theType) {
		this.theType = theType;
	}
}
