/*
 * Drives the chat screens and the message box under Robolectric. Each test sets up users,
 * friendships, quans and posts with the base-class helpers, then clicks through the app and
 * follows the intent each click started. Most checks wait for an adapter to reach a count before
 * reading row texts or intent extras. The private helpers share opening the Me tab, the chat
 * login, picking a row by type and a faked incoming-message broadcast.
 */
package com.renvefen.renvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.renvefen.renvefen.activity.chat.HistoryChat;
import com.renvefen.renvefen.activity.chat.ToChatActivity;
import com.renvefen.renvefen.activity.home.FeedDetailActivity;
import com.renvefen.renvefen.daoimpl.IHXDaoImpl;
import com.renvefen.renvefen.huanxin.activity.ChatActivity;
import com.renvefen.renvefen.huanxin.activity.ShowNormalFileActivity;
import com.renvefen.renvefen.model.ToChatViewType;
import com.renvefen.renvefen.obj.contact.QuanInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 41: Huanxin chat; and the message box, which the Me tab opens beside the chat list. */
public class ChatTest extends JobTestBase {

	/** The Me tab of the session's user, as the launcher shows it. */
	private static Activity meTab() {
		// Opens the launcher activity, switches to the tab under the "kww_tab_me_key" key, and
		// returns that tab's activity for clicking.
		return openTab(open(MainTabActivity.class), "kww_tab_me_key");
	}

	/** Logs the session's user in to the chat with the server's credentials, as the friend profile does. */
	private static void loginChat(Activity activity) {
		// A one-element array lets the lambda set the flag, since captured locals must be
		// effectively final.
		final boolean[] done = {false};
		// The callback ignores the answer and only marks that the login call came back, so later
		// steps run after it.
		new IHXDaoImpl().loginHx(activity, true, new Callback(data -> done[0] = true));
		waitUntil(() -> done[0]);
	}

	/**
	 * Scans positions in order and returns the first whose ToChatViewType has the given type; if
	 * none has it, the test fails with an AssertionError instead of clicking a bad position.
	 */
	private static int rowOf(ListAdapter adapter, int type) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((ToChatViewType) adapter.getItem(i)).getType() == type) return i;
		}
		throw new AssertionError("no row of type " + type);
	}

	/**
	 * Opens the contact picker from the given intent, clicks its first row of rowType and returns
	 * the intent that click started, without opening its target; the tests pass 0 for a friend's
	 * row and 1 for a quan's group row.
	 */
	private static Intent openFromToChat(Intent toChat, int rowType) {
		ToChatActivity picker = open(toChat, ToChatActivity.class);
		ListView list = picker.findViewById(R.id.listView);
		// The list fills after the picker starts, so its adapter can be null or empty at first.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		int row = rowOf(list.getAdapter(), rowType);
		// getChildAt counts from the first visible child, so it matches the adapter position only
		// while the list sits at its top, as it does just after opening.
		list.performItemClick(list.getChildAt(row), row, row);
		return nextStarted(picker);
	}

	@Test
	public void meOpensTheMsgboxWithTheRepliesToMyTopic() {
		Session lisi = user("李四", 0);
		Session zhang = user("张三", 0);
		addFriend("", lisi.mobile, "");
		String topic = publish("", 0, "周末去公园");
		lisi.resume();
		reply(topic, "好啊");
		reply(topic, "几点出发？");
		zhang.resume();

		Activity me = meTab();
		me.findViewById(R.id.kww_msgbox_layout).performClick();
		Intent boxIntent = nextStarted(me);
		// The num extra must equal the two replies posted to the one topic above.
		assertEquals(2, boxIntent.getIntExtra("num", 0));
		MsgboxActivity box = open(boxIntent, MsgboxActivity.class);
		ListView rows = box.findViewById(R.id.listview);
		waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		// Row 0 holds the later reply, so the box lists the newest reply first.
		assertTrue(texts(rows.getAdapter().getView(0, null, rows)).containsAll(List.of("李四", "几点出发？")));
		assertTrue(texts(rows.getAdapter().getView(1, null, rows)).containsAll(List.of("李四", "好啊")));
		// Position 1 is the earlier reply; a null view still reaches the item click listener, and
		// the reply leads to its topic's id.
		rows.performItemClick(null, 1, 1);
		Intent detail = shadowOf(box).getNextStartedActivity();
		assertEquals(FeedDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(topic, detail.getStringExtra("topic_id"));
	}

	@Test
	public void meToHistoryToContactsToChatSendsATextThatBothScreensList() {
		Session lisi = user("李四", 0);
		signUp("张三", 0);
		addFriend("", lisi.mobile, "");
		// The app just started: no one is logged in to the chat on this device.
		ReflectionHelpers.setField(EMChatManager.getInstance(), "mCurrentUser", null);
		EMChatManager.getInstance().getAllConversations().clear();

		Activity me = meTab();
		me.findViewById(R.id.kww_chat_layout).performClick();
		Intent historyIntent = nextStarted(me);
		assertEquals(HistoryChat.class.getName(), historyIntent.getComponent().getClassName());
		// Built through a controller so the test can stop it while the chat runs and later restart
		// it to reload its conversations.
		ActivityController<HistoryChat> hc = Robolectric.buildActivity(HistoryChat.class, historyIntent).setup();
		HistoryChat history = hc.get();
		assertEquals(View.VISIBLE, history.findViewById(R.id.empty_view).getVisibility());

		history.findViewById(R.id.btn_setting).performClick();
		Intent toChat = shadowOf(history).getNextStartedActivity();
		assertEquals(ToChatActivity.class.getName(), toChat.getComponent().getClassName());
		// Pausing and stopping matches the history screen going to the background under the picker
		// and chat.
		hc.pause().stop();

		Intent chatIntent = openFromToChat(toChat, 0);
		assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
		assertEquals(lisi.id, chatIntent.getStringExtra(ChatActivity.EXTRA_HX_ID));
		assertEquals(1, chatIntent.getIntExtra(ChatActivity.EXTRA_CHAT_TYPE, 0));

		ChatActivity chat = open(chatIntent, ChatActivity.class);
		ListView messages = chat.findViewById(R.id.chat_list);
		// A send with empty input must add no message.
		chat.findViewById(R.id.chat_send).performClick();
		assertEquals(0, messages.getAdapter().getCount());
		((EditText) chat.findViewById(R.id.chat_input)).setText("明天见");
		chat.findViewById(R.id.chat_send).performClick();
		waitUntil(() -> messages.getAdapter().getCount() == 1);
		// Own messages show the chat_me label instead of the user's name, then the text.
		assertEquals(List.of(app().getString(R.string.chat_me), "明天见"),
				texts(messages.getAdapter().getView(0, null, messages)));
		assertEquals("", ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());

		hc.start().resume();
		ListView conversations = history.findViewById(R.id.listView);
		waitUntil(() -> conversations.getAdapter().getCount() == 1);
		assertTrue(texts(conversations.getAdapter().getView(0, null, conversations))
				.containsAll(List.of("李四", "明天见")));
		conversations.performItemClick(null, 0, 0);
		Intent again = shadowOf(history).getNextStartedActivity();
		assertEquals(lisi.id, again.getStringExtra(ChatActivity.EXTRA_HX_ID));
		assertEquals("李四", again.getStringExtra(ChatActivity.EXTRA_NICK_NAME));
		hc.pause().stop().destroy();
	}

	@Test
	public void aQuanMasterOpensItsGroupChatWhichOthersCannotSwitch() {
		signUp("王五", 0);
		signUp("赵六", 0);
		QuanInfo quan = createQuan("周末爬山", 0);

		HistoryChat history = open(HistoryChat.class);
		loginChat(history);
		IHXDaoImpl hx = new IHXDaoImpl();
		final JSONObject[] answer = {null};
		// Switching group chat on ("1") answers with the group's id under svbody.groupid.
		hx.groupSwitch(history, quan.getId(), "1", new Callback(data -> answer[0] = (JSONObject) data));
		waitUntil(() -> answer[0] != null);
		// optString gives an empty string for a missing key, which this assertion rejects; a
		// missing svbody makes optJSONObject return null and throws a NullPointerException
		// instead.
		String groupId = answer[0].optJSONObject("svbody").optString("groupid");
		assertFalse(groupId.isEmpty());
		answer[0] = null;
		hx.getGroupInfoByHXId(history, groupId, new Callback(data -> answer[0] = (JSONObject) data));
		waitUntil(() -> answer[0] != null);
		assertEquals(quan.getId(), answer[0].optJSONObject("svbody").optString("quan_id"));

		history.findViewById(R.id.btn_setting).performClick();
		// Row type 1 is the quan's group, opened with its group id, the group chat type and the
		// quan's name.
		Intent group = openFromToChat(shadowOf(history).getNextStartedActivity(), 1);
		assertEquals(groupId, group.getStringExtra(ChatActivity.EXTRA_HX_ID));
		assertEquals(ChatActivity.CHATTYPE_GROUP, group.getIntExtra(ChatActivity.EXTRA_CHAT_TYPE, 0));
		assertEquals("周末爬山", group.getStringExtra(ChatActivity.EXTRA_NICK_NAME));

		signUp("钱七", 0);
		HistoryChat other = open(HistoryChat.class);
		// The callback throws, so any success fails the test; the refusal must arrive as a shown
		// dialog holding the master-or-admin message.
		hx.groupSwitch(other, quan.getId(), "0", new Callback(data -> {
			throw new AssertionError("switched by a stranger");
		}));
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("只有圈主或管理员可以设置群聊"));
	}

	/** What the chat SDK announces when a message from a friend arrives: a text, or a file's name and address. */
	private static void announce(String from, String... extras) {
		// Builds the SDK's new-message broadcast from the sender; extras are read as key, value
		// pairs, so ("txt", "你好") adds one extra and an odd count throws
		// ArrayIndexOutOfBoundsException.
		Intent intent = new Intent(EMChatManager.getInstance().getNewMessageBroadcastAction()).putExtra("from", from);
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		// Idling the main looper runs the queued receivers before announce returns, so the checks
		// after it see their effect.
		app().sendOrderedBroadcast(intent, null);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aFriendsTextAndFileArriveInTheOpenChatListAndChatAndTheFileOpensFromItsRow() throws Exception {
		Session lisi = user("李四", 0);
		signUp("张三", 0);
		addFriend("", lisi.mobile, "");
		syncContacts();
		HistoryChat history = open(HistoryChat.class);
		loginChat(history);
		ListView conversations = history.findViewById(R.id.listView);
		announce(lisi.id, "txt", "你好");
		waitUntil(() -> conversations.getAdapter().getCount() == 1);
		// One text from the friend yields one conversation row with the friend's name and the
		// text.
		assertTrue(texts(conversations.getAdapter().getView(0, null, conversations)).containsAll(List.of("李四", "你好")));

		conversations.performItemClick(null, 0, 0);
		ChatActivity chat = open(nextStarted(history), ChatActivity.class);
		ListView messages = chat.findViewById(R.id.chat_list);
		assertEquals(List.of("李四", "你好"), texts(messages.getAdapter().getView(0, null, messages)));
		File dir = app().getExternalFilesDir("chat");
		File remote = new File(dir, "remote-plan.txt");
		// The remote_url is a file URI to a file written here, so the file screen can read it
		// without a network.
		Files.write(remote.toPath(), "春游计划".getBytes(StandardCharsets.UTF_8));
		announce(lisi.id, "filename", "plan.txt", "remote_url", remote.toURI().toString());
		// The second file's address names a file that was never written, so its download fails.
		announce(lisi.id, "filename", "lost.txt", "remote_url", new File(dir, "gone.txt").toURI().toString());
		waitUntil(() -> messages.getAdapter().getCount() == 3);
		assertEquals(List.of("李四", "plan.txt"), texts(messages.getAdapter().getView(1, null, messages)));
		assertTrue(texts(conversations.getAdapter().getView(0, null, conversations)).contains("lost.txt"));

		messages.performItemClick(null, 1, 1);
		Intent file = nextStarted(chat);
		ShowNormalFileActivity shown = open(file, ShowNormalFileActivity.class);
		// The file screen finishes itself after its download, whether it succeeded or failed.
		waitUntil(shown::isFinishing);
		File local = new File(((FileMessageBody) file.getParcelableExtra("msgbody")).getLocalUrl());
		assertEquals("春游计划", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));

		messages.performItemClick(null, 2, 2);
		Intent lostFile = nextStarted(chat);
		ShowNormalFileActivity failed = open(lostFile, ShowNormalFileActivity.class);
		waitUntil(failed::isFinishing);
		// A failed download shows a toast starting with the failure string and leaves no file at
		// the local url.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app().getString(R.string.Failed_to_download_file)));
		assertFalse(new File(((FileMessageBody) lostFile.getParcelableExtra("msgbody")).getLocalUrl()).exists());
	}

	@Test
	public void aFriendWhoDeletesMeDropsFromTheOpenToChatList() {
		Session lisi = user("李四", 0);
		Session zhang = user("张三", 0);
		addFriend("", lisi.mobile, "");
		ToChatActivity picker = open(ToChatActivity.class);
		loginChat(picker);
		ListView list = picker.findViewById(R.id.listView);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertTrue(texts(list).contains("李四"));

		// The friend removes this user on the server, then the SDK's contact-deleted broadcast
		// names that friend; the open picker must drop the row without being reopened.
		postToServer(lisi.token, "delete_friend", "id", zhang.id);
		app().sendBroadcast(new Intent(EMChatManager.getInstance().getContactDeletedBroadcastAction()).putExtra("username", lisi.id));
		waitUntil(() -> !texts(list).contains("李四"));
	}
}
