// Replacement for the Qiniu 6.x SDK's CallRet: the outcome of an upload (HTTP status, answer body, error).
package com.qiniu.rs;

public class CallRet {
	private final int mStatusCode;
	private final String mResponse;
	private final Exception mException;

	public CallRet(int statusCode, String response, Exception exception) {
		mStatusCode = statusCode;
		mResponse = response;
		mException = exception;
	}

	public String getResponse() {
		return mResponse;
	}

	public Exception getException() {
		return mException;
	}

	@Override
	public String toString() {
		return "{statusCode:" + mStatusCode + ", response:" + mResponse
				+ (mException == null ? "" : ", exception:" + mException) + "}";
	}
}
