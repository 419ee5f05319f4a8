package com.renvefen.renvefen.model;

import com.renvefen.renvefen.obj.CntInfo;

/**
 * A row of the "start a chat" list: either a section header (type -1, title in belong, no
 * CntInfo) or a contact of the kind given by type (0 friend, 1 quan, 2 kindergarten/class).
 */
public class ToChatViewType {

	private int type;
	private String belong;
	private CntInfo cntInfo;

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getBelong() {
		return belong;
	}
	public void setBelong(String belong) {
		this.belong = belong;
	}
	public CntInfo getCntInfo() {
		return cntInfo;
	}
	public void setCntInfo(CntInfo cntInfo) {
		this.cntInfo = cntInfo;
	}
}
