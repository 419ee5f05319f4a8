/*
 * Fetches one user's profile from the server, by user id or by mobile number, and hands the parsed
 * UserInfo to a listener. Each start method builds a Request whose success hook calls the matching
 * after method, which parses svbody and calls whichever callback is in the field when the response
 * arrives, so set the callback before starting. Both send the current access token; with no
 * network nothing is sent and no callback runs. JSON errors show a toast instead of calling back.
 */
package com.renvefen.renvefen.util;

import android.content.Context;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.obj.contact.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息的工具类
 */
public class UserInfoUtility {
	/**
	 * Used for the network check, the Request, string resources and toasts.
	 */
	private Context mContext;

	public UserInfoUtility(Context context) {
		mContext = context;
	}

	private GetUserInfoCallBack mGetUserInfoCallBack;

	public static interface GetUserInfoCallBack {
		void onSuccess(UserInfo userinfo);
	}

	public void setGetUserInfoCallBack(GetUserInfoCallBack callback) {
		mGetUserInfoCallBack = callback;
	}

	public void startGetUserInfo(String uid, Boolean showdialog) {
		if (Utility.isNetworkAvaliable(mContext)) {
			Request request = new Request(mContext) {
				@Override
				public void onRequestSuccess(JSONObject resp) {
					afterGetUserInfoSuccess(resp);
				}
			};

			// showdialog is a Boolean, so passing null throws on unboxing here.
			if (showdialog) {
				request.showWaitingDialog(R.string.progress_waiting, false);
			}

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token", Constant
					.getAuth()));
			params.add(new BasicNameValuePair("friend_id", uid));
			request.request(params, "friend/friend_detail");
		}
	}

	private void afterGetUserInfoSuccess(JSONObject jsonObject) {
		try {
			JSONObject svbody = jsonObject.getJSONObject("svbody");
			// desc is discarded, but getString still throws when it is missing, so such a
			// response, like one without svbody, goes to the catch block and no callback runs.
			jsonObject.getString("desc");

			UserInfo userinfo = new UserInfo();
			userinfo.setDataByJSONObect(svbody);

			if (mGetUserInfoCallBack != null) {
				mGetUserInfoCallBack.onSuccess(userinfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			CustomToast.showToast(
					mContext,
					"afterGetUserInfoSuccess"
							+ mContext
									.getResources()
									.getString(R.string.exception_jsonobject),
					5000);
		}
	}

	public static interface GetUserInfoByMobileCallBack {
		void onSuccess(UserInfo userinfo);

		void onFailure(int result, String desc);
	}

	private GetUserInfoByMobileCallBack mGetUserInfoByMobileCallBack;

	public void setGetUserInfoByMobileCallBack(
			GetUserInfoByMobileCallBack callback) {
		mGetUserInfoByMobileCallBack = callback;
	}

	public void startGetUserInfoByMobile(String mobile, Boolean showdialog) {
		if (Utility.isNetworkAvaliable(mContext)) {
			Request request = new Request(mContext) {
				@Override
				public void onRequestSuccess(JSONObject resp) {
					afterGetUserInfoByMobileSuccess(resp);
				}
			};

			if (showdialog) {
				request.showWaitingDialog(R.string.progress_waiting, false);
			}

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token", Constant
					.getAuth()));
			params.add(new BasicNameValuePair("mobile", mobile));
			request.request(params, "friend/friend_detail_by_mobile");
		}
	}

	private void afterGetUserInfoByMobileSuccess(JSONObject jsonObject) {
		try {
			int result = jsonObject.getInt("result");
			String desc = jsonObject.getString("desc");
			JSONObject svbody = null;
			// A response without svbody is treated as result 404, so onFailure gets 404 with the
			// server's desc; only result 200 with svbody reaches onSuccess.
			if (jsonObject.has("svbody")) {
				svbody = jsonObject.getJSONObject("svbody");
			} else {
				// Overrides whatever result the server sent, including 200.
				result = 404;
			}
			if (result == 200) {
				UserInfo userinfo = new UserInfo();
				userinfo.setDataByJSONObect(svbody);
				if (mGetUserInfoByMobileCallBack != null) {
					mGetUserInfoByMobileCallBack.onSuccess(userinfo);
				}
			} else if (mGetUserInfoByMobileCallBack != null) {
				// With no callback set, a failure is silently dropped.
				mGetUserInfoByMobileCallBack.onFailure(result, desc);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			CustomToast
					.showToast(
							mContext,
							"afterGetUserInfoByMobileSuccess"
									+ mContext
											.getResources()
											.getString(
													R.string.exception_jsonobject),
							5000);
		}
	}

	public static void showUserInfoActivity(String uid, Context context) {
		AppFunc.showUserInfo(uid, true, context);
	}
}
