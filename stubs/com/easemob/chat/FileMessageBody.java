// Stand-in for the Easemob chat SDK's FileMessageBody: a received message's file, its local path and its address to download from.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class FileMessageBody extends MessageBody implements Parcelable {
	private final String mFileName;
	private final String mLocalUrl;
	private final String mRemoteUrl;

	FileMessageBody(String fileName, String localUrl, String remoteUrl) {
		mFileName = fileName;
		mLocalUrl = localUrl;
		mRemoteUrl = remoteUrl;
	}

	FileMessageBody(Parcel in) {
		mFileName = in.readString();
		mLocalUrl = in.readString();
		mRemoteUrl = in.readString();
	}

	public String getFileName() {
		return mFileName;
	}

	public String getLocalUrl() {
		return mLocalUrl;
	}

	public String getRemoteUrl() {
		return mRemoteUrl;
	}

	/**
	 * The share secret a chat server would demand for the download; files here need none.
	 */
	public String getSecret() {
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mFileName);
		dest.writeString(mLocalUrl);
		dest.writeString(mRemoteUrl);
	}
}
