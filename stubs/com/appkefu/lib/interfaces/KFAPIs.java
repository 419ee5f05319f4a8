// Stand-in for the appkefu customer-service SDK's KFAPIs: there is no customer-service server here, so the visitor login fails and the chat reports itself unavailable; an agent's new message would arrive as the broadcast ACTION_NEW_MESSAGE.
package com.appkefu.lib.interfaces;

import android.content.Context;
import android.util.Log;

public class KFAPIs {
	private static final String TAG = "KFAPIs";

	/** The broadcast that announces a new message from the customer service. */
	public static final String ACTION_NEW_MESSAGE = "com.appkefu.lib.NEW_MESSAGE";

	private static String sNickname;

	/**
	 * Logs in as a visitor; fails, as no customer-service server is reachable.
	 */
	public static void visitorLogin(Context context) {
		Log.w(TAG, "visitor login failed: no customer-service server");
	}

	public static void setTagNickname(String nickname, Context context) {
		sNickname = nickname;
	}

	/**
	 * Would open the chat with the agent; without a login the chat is unavailable and nothing opens.
	 */
	public static void startChat(Context context, String agent, String title, String extraInfo, boolean showGoodsInfo,
			int maxRecord, String goodsInfo, String userIcon, boolean showHistory, boolean hideInputBar, KFCallBack callBack) {
		Log.w(TAG, "customer service unavailable: chat of " + sNickname + " with " + agent + " not opened");
	}
}
