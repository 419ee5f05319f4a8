/*
 * Plain holder for one reply row as NewReplyAdapter reads it: the topic it answers, the reply text
 * and time, and the replier's avatar and name.
 */
package com.renvefen.renvefen.obj;

/**
 * 用于存放评论列表中的数据
 */
public class NewReplyObj {

	/**
	 * Fields are package-private and start as null. NewReplyAdapter treats null, "" and the string
	 * "null" in topic_pic and icon as absent.
	 */
	String topic_id;//话题
	String topic_pic;
	String topic_pic_big;
	String topic_text;
	String reply_txt;//评论
	/**
	 * Parsed by NewReplyAdapter.transDate as decimal seconds since the epoch.
	 */
	String reply_time;//时间
	String icon;//头像
	String display_name;//评论人
	
	public String getTopic_id() {
		return topic_id;
	}
	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}
	public String getTopic_pic() {
		return topic_pic;
	}
	public void setTopic_pic(String topic_pic) {
		this.topic_pic = topic_pic;
	}
	public String getTopic_pic_big() {
		return topic_pic_big;
	}
	public void setTopic_pic_big(String topic_pic_big) {
		this.topic_pic_big = topic_pic_big;
	}
	public String getTopic_text() {
		return topic_text;
	}
	public void setTopic_text(String topic_text) {
		this.topic_text = topic_text;
	}
	public String getReply_txt() {
		return reply_txt;
	}
	public void setReply_txt(String reply_txt) {
		this.reply_txt = reply_txt;
	}
	public String getReply_time() {
		return reply_time;
	}
	public void setReply_time(String reply_time) {
		this.reply_time = reply_time;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getDisplay_name() {
		return display_name;
	}
	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}
}
