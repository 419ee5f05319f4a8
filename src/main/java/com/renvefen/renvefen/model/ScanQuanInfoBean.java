/*
 * Mutable holder for ten values, seven strings and three ints, each with a plain getter and setter
 * that store and return it unchanged. Nothing is set at construction, so the strings start as null
 * and the ints as zero until a setter runs.
 */
package com.renvefen.renvefen.model;

public class ScanQuanInfoBean {

	private String quan_id;
	private int quan_type;
	private String quan_name;
	private String quan_uid;
	private String quan_uname;
	private String quan_uicon;
	private String quan_uicon_big;
	/**
	 * Kept as a raw int with no range check, so getRelations returns any value a caller passes,
	 * negatives included.
	 */
	private int relations;
	private int author_code;
	private String home_page;

	public String getQuan_id() {
		return quan_id;
	}
	/**
	 * Stores the argument with no trimming or null check, so passing null makes getQuan_id return
	 * null.
	 */
	public void setQuan_id(String quan_id) {
		this.quan_id = quan_id;
	}
	public int getQuan_type() {
		return quan_type;
	}
	public void setQuan_type(int quan_type) {
		this.quan_type = quan_type;
	}
	public String getQuan_name() {
		return quan_name;
	}
	public void setQuan_name(String quan_name) {
		this.quan_name = quan_name;
	}
	public String getQuan_uid() {
		return quan_uid;
	}
	public void setQuan_uid(String quan_uid) {
		this.quan_uid = quan_uid;
	}
	public String getQuan_uname() {
		return quan_uname;
	}
	public void setQuan_uname(String quan_uname) {
		this.quan_uname = quan_uname;
	}
	public String getQuan_uicon() {
		return quan_uicon;
	}
	public void setQuan_uicon(String quan_uicon) {
		this.quan_uicon = quan_uicon;
	}
	public String getQuan_uicon_big() {
		return quan_uicon_big;
	}
	public void setQuan_uicon_big(String quan_uicon_big) {
		this.quan_uicon_big = quan_uicon_big;
	}
	public int getRelations() {
		return relations;
	}
	public void setRelations(int relations) {
		this.relations = relations;
	}
	public int getAuthor_code() {
		return author_code;
	}
	public void setAuthor_code(int author_code) {
		this.author_code = author_code;
	}
	public String getHome_page() {
		return home_page;
	}
	public void setHome_page(String home_page) {
		this.home_page = home_page;
	}
	
	
}
