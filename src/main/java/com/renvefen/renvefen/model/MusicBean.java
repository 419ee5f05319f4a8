package com.renvefen.renvefen.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * One music-photo story of wedfairy/get_user_list or get_quan_list. time_created starts with
 * "YYYY-MM-DD"; w_image carries the cover size as "-wh{W}x{H}." in its name.
 */
public class MusicBean {

	private int w_id;
	private String w_title;
	private String w_image;
	private String time_created;
	private String detail_url;
	private String edit_url_login;
	private String share_url;

	/**
	 * Parses the "items" array text of the response.
	 */
	public List<MusicBean> parseJson(String json) {
		return JSON.parseArray(json, MusicBean.class);
	}

	public int getW_id() {
		return w_id;
	}
	public void setW_id(int w_id) {
		this.w_id = w_id;
	}
	public String getW_title() {
		return w_title;
	}
	public void setW_title(String w_title) {
		this.w_title = w_title;
	}
	public String getW_image() {
		return w_image;
	}
	public void setW_image(String w_image) {
		this.w_image = w_image;
	}
	public String getTime_created() {
		return time_created;
	}
	public void setTime_created(String time_created) {
		this.time_created = time_created;
	}
	public String getDetail_url() {
		return detail_url;
	}
	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}
	public String getEdit_url_login() {
		return edit_url_login;
	}
	public void setEdit_url_login(String edit_url_login) {
		this.edit_url_login = edit_url_login;
	}
	public String getShare_url() {
		return share_url;
	}
	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
}
