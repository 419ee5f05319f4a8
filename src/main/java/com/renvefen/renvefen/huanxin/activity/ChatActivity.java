/*
 * Shows one chat and sends text into it. onCreate reads the chat id, type and name from the
 * Intent, builds the title bar and binds MessageAdapter to the SDK conversation's message list.
 * Received-message events and onResume only redraw that list; they do not re-read it. sendText
 * builds a text message for the same chat id and redraws once the SDK reports success. senderName
 * gives each row its first line and HxUtil.getMessageDigest its second.
 */
package com.renvefen.renvefen.huanxin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.adapter.CommonAdapter;
import com.renvefen.renvefen.event.OnHxMsgEvent;
import com.renvefen.renvefen.fragment.CommenTitleBarFragment;
import com.renvefen.renvefen.huanxin.utils.HxUtil;
import com.renvefen.renvefen.interfaces.TitleBarClickListener;
import com.renvefen.renvefen.ldb.LocalFriend;
import com.renvefen.renvefen.obj.contact.FriendInfo;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.CustomToast;

import de.greenrobot.event.EventBus;

/**
 * One Huanxin conversation (opened by HxUtil.toChatActivity): its messages and a text input.
 * The list is re-read on OnHxMsgEvent, which announces received messages.
 */
public class ChatActivity extends BaseActivity implements TitleBarClickListener {

	public static final String EXTRA_HX_ID = "hx_id";
	public static final String EXTRA_CHAT_TYPE = "chat_type";
	public static final String EXTRA_NICK_NAME = "nick_name";
	public static final int CHATTYPE_GROUP = 2;

	private String mHxId;
	private boolean mIsGroup;
	private String mNickName;
	private EMConversation mConversation;
	private MessageAdapter mAdapter;
	private EditText mInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		mHxId = getIntent().getStringExtra(EXTRA_HX_ID);
		// A missing chat_type gives 1, so only an explicit 2 opens a group chat.
		mIsGroup = getIntent().getIntExtra(EXTRA_CHAT_TYPE, 1) == CHATTYPE_GROUP;
		mNickName = getIntent().getStringExtra(EXTRA_NICK_NAME);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		CommenTitleBarFragment titleBar = CommenTitleBarFragment.newInstance(mNickName, null, -1);
		titleBar.setCallBack(this);
		transaction.replace(R.id.div_topbar, titleBar);
		transaction.commit();

		mConversation = EMChatManager.getInstance().getConversation(mHxId);
		// MessageAdapter's constructor reads mConversation, so the conversation must be fetched
		// first.
		mAdapter = new MessageAdapter();
		ListView list = (ListView) findViewById(R.id.chat_list);
		list.setAdapter(mAdapter);
		// A received file opens in ShowNormalFileActivity, which downloads it.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are drawn from getDatas, so the tapped position indexes the same list.
				MessageBody body = mAdapter.getDatas().get(position).getBody();
				if (body instanceof FileMessageBody) {
					startActivity(new Intent(ChatActivity.this, ShowNormalFileActivity.class)
							.putExtra("msgbody", (FileMessageBody) body));
				}
			}
		});
		mInput = (EditText) findViewById(R.id.chat_input);
		findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});
		// Paired with the unregister in onDestroy; onEventMainThread then runs on the main thread
		// while the screen exists.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws on return to the screen, so messages added while it was hidden show up.
		refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(OnHxMsgEvent event) {
		refresh();
	}

	private void refresh() {
		mAdapter.notifyDataSetChanged();
	}

	private void sendText() {
		// Trimmed first, so input of only spaces becomes "" and nothing is sent.
		String text = mInput.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (mIsGroup) {
			// In a group chat the receipt set below is the group id, not a user id.
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(text));
		message.setReceipt(mHxId);
		// The field is cleared before the send ends; onError shows only a toast and does not
		// refill it.
		mInput.setText("");
		// The SDK keeps the sent message in the conversation (mConversation).
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// runOnUiThread moves the redraw onto the main thread whatever thread the SDK
				// calls back on.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				});
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CustomToast.showToast(ChatActivity.this, R.string.chat_send_failed, 1500);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
				// Text goes in one piece; there is no progress to show.
			}
		});
	}

	/**
	 * Shown name of a sender: me, the person of a one-to-one chat, or in a group the friend's
	 * remark or name (its Huanxin id when not a friend).
	 */
	private String senderName(String from) {
		// TextUtils.equals also copes with a null sender or user id.
		if (TextUtils.equals(from, Cache.USERINFO.getId())) {
			return getString(R.string.chat_me);
		}
		if (!mIsGroup) {
			// A one-to-one chat has only two people, so every other sender is the name from the
			// Intent.
			return mNickName;
		}
		// Runs a local lookup for each group row that getView draws.
		FriendInfo friend = new LocalFriend(this).getById(from);
		if (friend == null) {
			return from;
		}
		// For example, remark "" and name "Li" gives "Li"; remark "Teacher" gives "Teacher".
		return TextUtils.isEmpty(friend.getNickname()) ? friend.getName() : friend.getNickname();
	}

	@Override
	public void onLeftBtnClick() {
		finish();
	}

	@Override
	public void onrightbtnclick() {
		// The title bar has no right button here.
	}

	/** Rows of the conversation's own message list, which the SDK keeps up to date. */
	private class MessageAdapter extends CommonAdapter<EMMessage> {

		MessageAdapter() {
			super(ChatActivity.this, mConversation.getAllMessages());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled rows keep their layout; only the two texts are set again below.
				convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			EMMessage message = mDatas.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(senderName(message.getFrom()));
			((TextView) convertView.findViewById(android.R.id.text2)).setText(HxUtil.getMessageDigest(message));
			return convertView;
		}
	}
}
