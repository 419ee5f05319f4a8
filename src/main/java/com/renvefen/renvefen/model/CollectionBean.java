package com.renvefen.renvefen.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * One saved picture or video of collection/get_list. pic, pic_big and pic_ori are aligned comma
 * lists; is_video is "1" for a video; thetime is in unix seconds.
 */
public class CollectionBean {

	private int id;
	private String topic_id;
	private String txt;
	private String pic;
	private String pic_big;
	private String pic_ori;
	private String is_video;
	private String thetime;

	/**
	 * Parses the "list" array text of the response.
	 */
	public List<CollectionBean> parseJson(String json) {
		return JSON.parseArray(json, CollectionBean.class);
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTopic_id() {
		return topic_id;
	}
	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}
	public String getTxt() {
		return txt;
	}
	public void setTxt(String txt) {
		this.txt = txt;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getPic_big() {
		return pic_big;
	}
	public void setPic_big(String pic_big) {
		this.pic_big = pic_big;
	}
	public String getPic_ori() {
		return pic_ori;
	}
	public void setPic_ori(String pic_ori) {
		this.pic_ori = pic_ori;
	}
	public String getIs_video() {
		return is_video;
	}
	public void setIs_video(String is_video) {
		this.is_video = is_video;
	}
	public String getThetime() {
		return thetime;
	}
	public void setThetime(String thetime) {
		this.thetime = thetime;
	}
}
