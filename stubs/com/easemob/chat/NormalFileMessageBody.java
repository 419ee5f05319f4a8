// Stand-in for the Easemob chat SDK's NormalFileMessageBody: the body of a file message.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class NormalFileMessageBody extends FileMessageBody {
	public static final Parcelable.Creator<NormalFileMessageBody> CREATOR = new Parcelable.Creator<NormalFileMessageBody>() {
		@Override
		public NormalFileMessageBody createFromParcel(Parcel in) {
			return new NormalFileMessageBody(in);
		}

		@Override
		public NormalFileMessageBody[] newArray(int size) {
			return new NormalFileMessageBody[size];
		}
	};

	NormalFileMessageBody(String fileName, String localUrl, String remoteUrl) {
		super(fileName, localUrl, remoteUrl);
	}

	private NormalFileMessageBody(Parcel in) {
		super(in);
	}
}
