// Replacement for the Qiniu 6.x SDK's Authorizer: carries the upload token sent with each file.
package com.qiniu.auth;

public class Authorizer {
	private String mUploadToken;

	public void setUploadToken(String uploadToken) {
		mUploadToken = uploadToken;
	}

	public String getUploadToken() {
		return mUploadToken;
	}
}
