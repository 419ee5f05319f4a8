package com.renvefen.renvefen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.appkefu.lib.interfaces.KFAPIs;
import com.easemob.chat.EMChatManager;
import com.renvefen.renvefen.event.KefuMsgChangeEvent;
import com.renvefen.renvefen.event.OnHxMsgEvent;
import com.renvefen.renvefen.event.OnRemovedByFriendEvent;
import com.renvefen.renvefen.event.OnRemovedByGroupEvent;

import de.greenrobot.event.EventBus;

/**
 * Hands the chat SDK's announcements (a new message, a friend who deleted this user, a group that
 * removed this user) and the customer-service SDK's new message on to the screens as events.
 */
public class ChatReceiver extends BroadcastReceiver {
	// The application registered for the chat announcements, so that each login does not add one more.
	private static Context sChatListener;

	/**
	 * Registers for the chat SDK's announcements; called once chat is logged in.
	 */
	public static synchronized void listenToChat(Context context) {
		Context app = context.getApplicationContext();
		if (sChatListener == app) {
			return;
		}
		EMChatManager manager = EMChatManager.getInstance();
		IntentFilter filter = new IntentFilter(manager.getNewMessageBroadcastAction());
		filter.addAction(manager.getContactDeletedBroadcastAction());
		filter.addAction(manager.getGroupRemovedBroadcastAction());
		app.registerReceiver(new ChatReceiver(), filter);
		sChatListener = app;
	}

	/**
	 * Registers for the customer-service SDK's new message; called at start.
	 */
	public static void listenToKefu(Context context) {
		context.getApplicationContext().registerReceiver(new ChatReceiver(), new IntentFilter(KFAPIs.ACTION_NEW_MESSAGE));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		EMChatManager manager = EMChatManager.getInstance();
		if (KFAPIs.ACTION_NEW_MESSAGE.equals(action)) {
			EventBus.getDefault().post(new KefuMsgChangeEvent());
		} else if (manager.getContactDeletedBroadcastAction().equals(action)) {
			EventBus.getDefault().post(new OnRemovedByFriendEvent(intent.getStringExtra("username")));
		} else if (manager.getGroupRemovedBroadcastAction().equals(action)) {
			EventBus.getDefault().post(new OnRemovedByGroupEvent(intent.getStringExtra("groupid")));
		} else {
			EventBus.getDefault().post(new OnHxMsgEvent());
		}
	}
}
