package com.renvefen.renvefen.model;

import java.io.Serializable;

/**
 * One banner of the home carousel: pic is the image shown, url the page opened on tap.
 */
public class BannerBean implements Serializable {

	private String pic;
	private String url;

	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
