package com.renvefen.renvefen.huanxin.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.renvefen.renvefen.huanxin.activity.ChatActivity;

/**
 * Entry points to the Huanxin (Easemob) chat: logging in and opening a conversation.
 */
public class HxUtil {

	/**
	 * Logs in to the chat server with the credentials from huanxin/get_huanxin_uinfo.
	 */
	public static void DoHXLogin(Context context, String hxUid, String hxPwd, EMCallBack callBack) {
		EMChatManager.getInstance().login(hxUid, hxPwd, callBack);
	}

	/**
	 * Opens the chat with a user (chatType 1, hxId = the user's id) or a quan's group (chatType 2,
	 * hxId = its group id). quanType and icon are not needed by the chat screen; extras, when
	 * given, are handed on to it.
	 */
	public static void toChatActivity(Context context, String hxId, int chatType, int quanType, String nickName, String icon, Bundle extras) {
		Intent intent = new Intent(context, ChatActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.putExtra(ChatActivity.EXTRA_HX_ID, hxId);
		intent.putExtra(ChatActivity.EXTRA_CHAT_TYPE, chatType);
		intent.putExtra(ChatActivity.EXTRA_NICK_NAME, nickName);
		context.startActivity(intent);
	}

	/**
	 * What a message's row shows: its text, or the name of the file it brings.
	 */
	public static String getMessageDigest(EMMessage message) {
		MessageBody body = message.getBody();
		if (body instanceof FileMessageBody) {
			return ((FileMessageBody) body).getFileName();
		}
		if (body instanceof TextMessageBody) {
			return ((TextMessageBody) body).getMessage();
		}
		return "";
	}
}
