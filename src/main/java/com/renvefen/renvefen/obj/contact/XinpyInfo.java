package com.renvefen.renvefen.obj.contact;

import com.renvefen.renvefen.model.ScanQuanInfoBean;

/**
 * A pending invite of invite/get_list, parsed by fastjson. type 0 is a friend request, 1 an
 * application to a quan (quan_info names it); is_inviter is true when the user sent it. The i_*
 * fields describe the other party; i_is_reg is "1" when that party is registered.
 */
public class XinpyInfo {

	private String id;
	private int type;
	private boolean is_inviter;
	private String i_id;
	private String i_name;
	private String i_mobile;
	private String i_icon;
	private String i_icon_big;
	private String i_is_reg;
	private ScanQuanInfoBean quan_info;

	public XinpyInfo() {
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public boolean is_inviter() {
		return is_inviter;
	}
	public void setIs_inviter(boolean is_inviter) {
		this.is_inviter = is_inviter;
	}
	public String getI_id() {
		return i_id;
	}
	public void setI_id(String i_id) {
		this.i_id = i_id;
	}
	public String getI_name() {
		return i_name;
	}
	public void setI_name(String i_name) {
		this.i_name = i_name;
	}
	public String getI_mobile() {
		return i_mobile;
	}
	public void setI_mobile(String i_mobile) {
		this.i_mobile = i_mobile;
	}
	public String getI_icon() {
		return i_icon;
	}
	public void setI_icon(String i_icon) {
		this.i_icon = i_icon;
	}
	public String getI_icon_big() {
		return i_icon_big;
	}
	public void setI_icon_big(String i_icon_big) {
		this.i_icon_big = i_icon_big;
	}
	public String getI_is_reg() {
		return i_is_reg;
	}
	public void setI_is_reg(String i_is_reg) {
		this.i_is_reg = i_is_reg;
	}
	public ScanQuanInfoBean getQuanInfo() {
		return quan_info;
	}
	public void setQuan_info(ScanQuanInfoBean quan_info) {
		this.quan_info = quan_info;
	}
}
