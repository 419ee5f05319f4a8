package com.renvefen.renvefen.model;

import java.io.Serializable;

/**
 * The link card of a shared topic (share_data of a feed item). Serializable because DynamicBean,
 * which holds it, travels in Intents. is_video is "1" for a video link.
 */
public class ShareData implements Serializable {

	private String share_url;
	private String image_url;
	private String share_title;
	private String is_video;

	public String getShare_url() {
		return share_url;
	}
	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
	public String getImage_url() {
		return image_url;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	public String getShare_title() {
		return share_title;
	}
	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}
	public String getIs_video() {
		return is_video;
	}
	public void setIs_video(String is_video) {
		this.is_video = is_video;
	}
}
