package com.renvefen.renvefen.model;

/**
 * What a share inside the app (re-post to quans) needs: the kind of content, its link or files, a
 * summary, the topic it comes from and shareFrom, the share_type the re-post gets.
 */
public class KwwShareBean {

	public enum ShareType {
		Image, Link, Video
	}

	private ShareType shareType;
	private String url;
	private String thumbUrl;
	private String originalUrl;
	private String summary;
	private String fromTopicId;
	private int shareFrom;

	public ShareType getShareType() {
		return shareType;
	}
	public void setShareType(ShareType shareType) {
		this.shareType = shareType;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getThumbUrl() {
		return thumbUrl;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	public String getOriginalUrl() {
		return originalUrl;
	}
	public void setOriginalUrl(String originalUrl) {
		this.originalUrl = originalUrl;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getFromTopicId() {
		return fromTopicId;
	}
	public void setFromTopicId(String fromTopicId) {
		this.fromTopicId = fromTopicId;
	}
	public int getShareFrom() {
		return shareFrom;
	}
	public void setShareFrom(int shareFrom) {
		this.shareFrom = shareFrom;
	}
}
