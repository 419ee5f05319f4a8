/*
 * Holds the state of one file upload and carries it between Android components as a Parcelable.
 * That state covers local file paths, progress counters, status, target topic and resulting URLs,
 * and every field starts at zero or an empty string. writeToParcel and CREATOR must list the
 * fields in the same order and with the same types, because the parcel is read back by position.
 */
package com.renvefen.renvefen.obj;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class UploadFileInfo implements Parcelable {
	
	private long _id = 0;
	private String file = "";
	private String file_video = "";
	private String extra = "";
	private int progress = 0;
	private long current = 0;
	private long total = 0;
	private int status = 0;
	private long topic_id = 0;
	private String url = "";
	private String url_video_thumb = "";
	private String persistent_id = "";
	
	public long get_Id() {
		return _id;
	}

	public void set_Id(long value) {
		this._id = value;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String value) {
		this.file = value;
	}

	public String getFileVideo() {
		return file_video;
	}

	public void setFileVideo(String value) {
		this.file_video = value;
	}
	
	public String getExtra() {
		return extra;
	}

	public void setExtra(String value) {
		this.extra = value;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int value) {
		this.progress = value;
	}
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int value) {
		this.status = value;
	}
	
	public long getTopicId() {
		return topic_id;
	}

	public void setTopicId(long value) {
		this.topic_id = value;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String value) {
		this.url = value;
	}
	
	public String getUrlVideoThumb() {
		return url_video_thumb;
	}

	public void setUrlVideoThumb(String value) {
		this.url_video_thumb = value;
	}

	public long getCurrent() {
		return current;
	}

	public void setCurrent(long value) {
		this.current = value;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long value) {
		this.total = value;
	}
	
	public String getPersistentId() {
		return persistent_id;
	}
	
	public void setPersistentId(String value) {
		this.persistent_id = value;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		// The order is _id, progress, extra, file, file_video, status, topic_id, url,
		// url_video_thumb, current, total, persistent_id. Adding or moving a field here without
		// the same change in createFromParcel shifts every later read.
		parcel.writeLong(_id);
		parcel.writeInt(progress);
		parcel.writeString(extra);
		parcel.writeString(file);
		parcel.writeString(file_video);
		parcel.writeInt(status);
		parcel.writeLong(topic_id);
		parcel.writeString(url);
		parcel.writeString(url_video_thumb);
		parcel.writeLong(current);
		parcel.writeLong(total);
		parcel.writeString(persistent_id);
	}
	
	public static final Parcelable.Creator<UploadFileInfo> CREATOR = new Creator<UploadFileInfo>() {
		
		@Override
		public UploadFileInfo[] newArray(int size) {
			return new UploadFileInfo[size];
		}
		
		@Override
		public UploadFileInfo createFromParcel(Parcel source) {
			// A string written as null reads back as null and replaces the empty-string default.
			UploadFileInfo bfo = new UploadFileInfo();
			bfo._id = source.readLong();
			bfo.progress = source.readInt();
			bfo.extra = source.readString();
			bfo.file = source.readString();
			bfo.file_video = source.readString();
			bfo.status = source.readInt();
			bfo.topic_id = source.readLong();
			bfo.url = source.readString();
			bfo.url_video_thumb = source.readString();
			bfo.current = source.readLong();
			bfo.total = source.readLong();
			bfo.persistent_id = source.readString();
			return bfo;
		}
		
	};
	
	// 获取要上传的文件
	public String getUploadFile() {
		// 如果有视频文件, 返回视频文件
		if (!TextUtils.isEmpty(file_video)) {
			return file_video;
		}
		
		// The video path wins whenever it is non-null and non-empty. Otherwise the plain file path
		// is returned, which is the empty string if it was never set.
		return file;
	}
	
	/**
	 * Resets only the transfer fields: current, extra, persistent id, progress and status. total,
	 * the file paths, the URLs, topic id and _id keep their values.
	 */
	public void initializeUploadStatus() {
		setCurrent(0);
		setExtra("");
		setPersistentId("");
		setProgress(0);
		setStatus(0);
	}
}
