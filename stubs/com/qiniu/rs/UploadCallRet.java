// Replacement for the Qiniu 6.x SDK's UploadCallRet: a successful upload; getResponse() is the server's JSON answer.
package com.qiniu.rs;

public class UploadCallRet extends CallRet {
	public UploadCallRet(int statusCode, String response) {
		super(statusCode, response, null);
	}
}
