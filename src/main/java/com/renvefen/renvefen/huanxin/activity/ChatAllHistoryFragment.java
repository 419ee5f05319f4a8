/*
 * Lists the chat conversations and opens one on tap. refresh, called on resume or from any thread,
 * hops to the main thread, rebuilds the id-to-contact map from the local friend and quan tables,
 * then refills the adapter with the SDK conversations. Only conversations with a last message are
 * kept, sorted by its time, newest first. Rows and taps look up the map by the conversation's user
 * name; an id missing from the map shows as the bare id and opens a single chat.
 */
package com.renvefen.renvefen.huanxin.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.adapter.CommonAdapter;
import com.renvefen.renvefen.huanxin.utils.HxUtil;
import com.renvefen.renvefen.ldb.LocalFriend;
import com.renvefen.renvefen.ldb.LocalQuan;
import com.renvefen.renvefen.obj.CntInfo;
import com.renvefen.renvefen.obj.contact.FriendInfo;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.PicUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat conversations (HistoryChat's list), newest message first. Each row names the friend or
 * quan whose chat id matches (the local contact tables) and shows the last message; a tap opens
 * that chat, single for a friend or an unknown id, group for a quan.
 */
public class ChatAllHistoryFragment extends Fragment implements AdapterView.OnItemClickListener {
	private ConversationAdapter mAdapter;
	// Friends and quans by chat id (a friend's is its user id, a quan's its group id).
	private Map<String, CntInfo> mContacts = new HashMap<String, CntInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat_history, container, false);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		listView.setEmptyView(view.findViewById(R.id.empty_view));
		// Starts empty; refresh fills it, and the empty view shows until then.
		mAdapter = new ConversationAdapter(getActivity(), new ArrayList<EMConversation>());
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on each return, so chats and contacts changed elsewhere show up.
		refresh();
	}

	/** Reloads the conversations; safe from any thread. */
	public void refresh() {
		final FragmentActivity activity = getActivity();
		// getActivity is null while the fragment is detached, and then there is no thread to post
		// to.
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The Runnable can run after the view is gone or the fragment is detached, so both
				// are checked again here.
				if (mAdapter != null && isAdded()) {
					// Contacts load before the list is refilled, so rows drawn after the refill
					// find their names in the map.
					loadContacts(activity);
					// The list is refilled whole, not merged, so a deleted conversation
					// disappears.
					mAdapter.clear();
					mAdapter.addMoreDatas(loadConversations());
				}
			}
		});
	}

	private void loadContacts(Context context) {
		mContacts.clear();
		for (FriendInfo friend : new LocalFriend(context).getList(0, 0, null, null)) {
			CntInfo cnt = CntInfo.getInstanceFromFriend(friend);
			// A friend is keyed by the chat id CntInfo gives it.
			mContacts.put(cnt.getHuanxinId(), cnt);
		}
		for (QuanInfo quan : new LocalQuan(context).getList(0, 0, "*", null, null)) {
			// A quan without a chat id has no conversation to match, so it is left out; a quan
			// whose id matches a friend's replaces that friend, since it is put later.
			if (!TextUtils.isEmpty(quan.getHuanxinId())) {
				mContacts.put(quan.getHuanxinId(), CntInfo.getInstanceFromQuan(quan));
			}
		}
	}

	private static List<EMConversation> loadConversations() {
		List<EMConversation> conversations = new ArrayList<EMConversation>();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// Chats with no message are left out; the comparator below reads the last message of
			// every entry and needs it non-null.
			if (conversation.getLastMessage() != null) {
				conversations.add(conversation);
			}
		}
		Collections.sort(conversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation lhs, EMConversation rhs) {
				long l = lhs.getLastMessage().getMsgTime();
				long r = rhs.getLastMessage().getMsgTime();
				// Descending: times 200 and 100 give -1, so the newer chat comes first; comparing
				// instead of subtracting avoids cutting a long difference down to an int.
				return l == r ? 0 : (l > r ? -1 : 1);
			}
		});
		return conversations;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String chatId = mAdapter.getDatas().get(position).getUserName();
		CntInfo contact = mContacts.get(chatId);
		if (contact == null) {
			// An unknown id opens a single chat with the id itself as the title and -1 as quan
			// type.
			HxUtil.toChatActivity(getActivity(), chatId, 1, -1, chatId, null, null);
		} else {
			// Every quan type maps to chat type 2; only a friend gets 1.
			int chatType = contact.getTheType() == CntInfo.THETYPE_FRIEND ? 1 : 2;
			HxUtil.toChatActivity(getActivity(), chatId, chatType, contact.getTheType(), contact.getName(),
					contact.getIcon(), null);
		}
	}

	private class ConversationAdapter extends CommonAdapter<EMConversation> {

		ConversationAdapter(Context context, List<EMConversation> datas) {
			super(context, datas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_chat_history, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				// A recycled row carries its holder in its tag, so findViewById runs only once per
				// row view.
				holder = (ViewHolder) convertView.getTag();
			}
			EMConversation conversation = mDatas.get(position);
			CntInfo contact = mContacts.get(conversation.getUserName());
			// Falls back to the raw chat id when no contact matches.
			holder.name.setText(contact == null ? conversation.getUserName() : contact.getName());
			setIcon(holder.icon, contact);

			EMMessage last = conversation.getLastMessage();
			holder.message.setText(HxUtil.getMessageDigest(last));
			// getMsgTime is read as milliseconds by DateFormat.format.
			holder.time.setText(DateFormat.format("MM-dd HH:mm", last.getMsgTime()));
			return convertView;
		}

		private void setIcon(ImageView icon, CntInfo contact) {
			// A missing contact counts as a friend, so it reaches the default branch below with a
			// null picture address and the avatar resource as fallback.
			int theType = contact == null ? CntInfo.THETYPE_FRIEND : contact.getTheType();
			switch (theType) {
				// The four quan types show fixed list icons; a friend and any other type take the
				// picture branch.
				case CntInfo.THETYPE_QUAN_PERSONAL:
					icon.setImageResource(R.drawable.cnt_listicon_0);
					break;
				case CntInfo.THETYPE_QUAN_BAN:
					icon.setImageResource(R.drawable.cnt_listicon_1);
					break;
				case CntInfo.THETYPE_QUAN_YUAN:
					icon.setImageResource(R.drawable.cnt_listicon_2);
					break;
				case CntInfo.THETYPE_QUAN_JITUAN:
					icon.setImageResource(R.drawable.cnt_listicon_4);
					break;
				default:
					PicUtil.showPicture(icon, contact == null ? null : contact.getIcon(), R.drawable.reg_avatar);
					break;
			}
		}
	}

	private static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView message;
		TextView time;

		ViewHolder(View view) {
			icon = (ImageView) view.findViewById(R.id.icon);
			name = (TextView) view.findViewById(R.id.name);
			message = (TextView) view.findViewById(R.id.message);
			time = (TextView) view.findViewById(R.id.time);
		}
	}
}
