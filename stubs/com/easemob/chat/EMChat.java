// Stand-in for the Easemob chat SDK's EMChat: tells whether a chat user is logged in on this device, and takes in the messages the chat service announces.
package com.easemob.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;

public class EMChat {
	private static final EMChat sInstance = new EMChat();

	public static EMChat getInstance() {
		return sInstance;
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	/**
	 * Called once at start. No chat server reaches this device: a new message arrives as the
	 * ordered broadcast of EMChatManager.getNewMessageBroadcastAction(). The SDK takes it first,
	 * keeps the message in its sender's conversation (a file to be saved under files/chat) and passes
	 * the broadcast on to the app; with no one logged in, the broadcast stops here.
	 */
	public void init(Context context) {
		final File fileDir = new File(context.getFilesDir(), "chat");
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
		context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (!EMChatManager.getInstance().receiveMessage(intent, fileDir)) {
					abortBroadcast();
				}
			}
		}, filter);
	}
}
