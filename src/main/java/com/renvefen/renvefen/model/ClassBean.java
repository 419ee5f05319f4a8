package com.renvefen.renvefen.model;

/**
 * A child quan row of quan/quan_child_list, parsed by fastjson. type is the child's thetype as a
 * string ("0", "1", "2", "4"); screens add a synthetic "8" row for "all".
 */
public class ClassBean {

	private String quan_id;
	private String quan_name;
	private String type;
	private String uid;
	private String home_page;

	public String getQuan_id() {
		return quan_id;
	}
	public void setQuan_id(String quan_id) {
		this.quan_id = quan_id;
	}
	public String getQuan_name() {
		return quan_name;
	}
	public void setQuan_name(String quan_name) {
		this.quan_name = quan_name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getHome_page() {
		return home_page;
	}
	public void setHome_page(String home_page) {
		this.home_page = home_page;
	}
}
