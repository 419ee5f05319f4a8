// Stand-in for the Easemob chat SDK's EMChatManager: no chat server here; login, conversations and messages live in memory on this device, and what the service would deliver arrives as the broadcasts named here.
package com.easemob.chat;

import android.content.Intent;
import android.text.TextUtils;

import com.easemob.EMCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Map;

public class EMChatManager {
	private static final int ERROR_INVALID_USER = 1;
	private static final int ERROR_NOT_LOGGED_IN = 2;
	private static final int ERROR_FILE = 3;

	private static final EMChatManager sInstance = new EMChatManager();

	private final Hashtable<String, EMConversation> mConversations = new Hashtable<String, EMConversation>();
	private String mCurrentUser;

	public static EMChatManager getInstance() {
		return sInstance;
	}

	/**
	 * Succeeds for any non-empty user name and password. Another user's login drops the
	 * conversations kept so far.
	 */
	public synchronized void login(String username, String password, EMCallBack callback) {
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			callback.onError(ERROR_INVALID_USER, "user name or password is empty");
			return;
		}
		if (!username.equals(mCurrentUser)) {
			mConversations.clear();
		}
		mCurrentUser = username;
		callback.onSuccess();
	}

	/**
	 * @return the logged-in user name, or null
	 */
	synchronized String getCurrentUser() {
		return mCurrentUser;
	}

	/**
	 * The conversation with a user (or group) id, created empty on first use.
	 */
	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = mConversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			mConversations.put(username, conversation);
		}
		return conversation;
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return mConversations;
	}

	/**
	 * Keeps the message in its conversation.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		String from = getCurrentUser();
		if (from == null) {
			callback.onError(ERROR_NOT_LOGGED_IN, "not logged in");
			return;
		}
		message.setFrom(from);
		getConversation(message.getTo()).addMessage(message);
		callback.onSuccess();
	}

	/**
	 * The ordered broadcast that announces a message to the logged-in user: extra "from" (the
	 * sender's id) and either "txt" (its text) or "filename" and "remote_url" (a file to download).
	 */
	public String getNewMessageBroadcastAction() {
		return "com.easemob.chat.NEW_MESSAGE";
	}

	/**
	 * The broadcast that announces that a contact (extra "username") deleted this user.
	 */
	public String getContactDeletedBroadcastAction() {
		return "com.easemob.chat.CONTACT_DELETED";
	}

	/**
	 * The broadcast that announces that this user was removed from a group (extra "groupid").
	 */
	public String getGroupRemovedBroadcastAction() {
		return "com.easemob.chat.GROUP_REMOVED";
	}

	/**
	 * Keeps an announced message in its sender's conversation; a file is to be saved in fileDir.
	 *
	 * @return false when no one is logged in to receive it
	 */
	synchronized boolean receiveMessage(Intent intent, File fileDir) {
		if (mCurrentUser == null) {
			return false;
		}
		String fileName = intent.getStringExtra("filename");
		EMMessage message = new EMMessage();
		if (fileName == null) {
			message.addBody(new TextMessageBody(intent.getStringExtra("txt")));
		} else {
			message.addBody(new NormalFileMessageBody(fileName, new File(fileDir, fileName).getPath(),
					intent.getStringExtra("remote_url")));
		}
		message.setFrom(intent.getStringExtra("from"));
		message.setReceipt(mCurrentUser);
		getConversation(message.getFrom()).addMessage(message);
		return true;
	}

	/**
	 * Copies remoteUrl (a file: URL or a plain path; other URLs are fetched with the headers) to
	 * localFilePath on its own thread, reporting the percentage done.
	 */
	public void downloadFile(final String remoteUrl, final String localFilePath, final Map<String, String> headers,
			final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File target = new File(localFilePath);
					File source = null;
					if (remoteUrl.startsWith("file:")) {
						source = new File(URI.create(remoteUrl));
					} else if (!remoteUrl.contains("://")) {
						source = new File(remoteUrl);
					}
					InputStream in;
					long length;
					if (source != null) {
						if (source.getCanonicalFile().equals(target.getCanonicalFile())) {
							// Already at the target: nothing to copy.
							callback.onProgress(100, null);
							callback.onSuccess();
							return;
						}
						in = new FileInputStream(source);
						length = source.length();
					} else {
						URLConnection connection = new URL(remoteUrl).openConnection();
						if (headers != null) {
							for (Map.Entry<String, String> header : headers.entrySet()) {
								connection.setRequestProperty(header.getKey(), header.getValue());
							}
						}
						in = connection.getInputStream();
						length = connection.getContentLengthLong();
					}
					copy(in, target, length, callback);
					callback.onSuccess();
				} catch (IOException | IllegalArgumentException e) {
					callback.onError(ERROR_FILE, e.getMessage());
				}
			}
		}, "easemob-download").start();
	}

	private static void copy(InputStream in, File target, long length, EMCallBack callback) throws IOException {
		try {
			File dir = target.getParentFile();
			if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
				throw new IOException("cannot create " + dir);
			}
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					if (length > 0) {
						callback.onProgress((int) (done * 100 / length), null);
					}
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
