package com.renvefen.renvefen.model;

/**
 * What IShareDao.analyseWebPage reads from a web page for a link card: its address, title,
 * a picture and a short text.
 */
public class WebPageBean {

	private String url;
	private String title;
	private String image;
	private String brief;

	public void setUrl(String url) {
		this.url = url;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setBrief(String brief) {
		this.brief = brief;
	}
}
