package com.renvefen.renvefen.model;

/**
 * A recipient of a topic in one quan (message/get_quan_members_topic), parsed by fastjson;
 * is_receipt is true once the recipient has acknowledged the notice.
 */
public class SendRangeFriendsListItem {

	private String name;
	private String icon;
	private boolean is_receipt;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public boolean is_receipt() {
		return is_receipt;
	}
	public void setIs_receipt(boolean is_receipt) {
		this.is_receipt = is_receipt;
	}
}
