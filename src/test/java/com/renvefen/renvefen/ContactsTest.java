/*
 * Runs the contacts tab, the user profile and the friend-invite flow under Robolectric, with data
 * set up by the base-class helpers. Tests open FriendsActivity or UserInfoActivity, wait for lists
 * or fields to load, then click rows, buttons and menu items and check started intents, toasts and
 * shown texts. The static helpers build friendships, open a loaded profile, reach the CntAdapter
 * behind the contacts list and read its row names; contactsTab and profile return only once data
 * is in.
 */
package com.renvefen.renvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.appkefu.lib.interfaces.KFAPIs;
import com.renvefen.renvefen.activity.Scan;
import com.renvefen.renvefen.activity.contact.FriendAddActivity;
import com.renvefen.renvefen.activity.contact.FriendsActivity;
import com.renvefen.renvefen.activity.contact.QuanManageActivity;
import com.renvefen.renvefen.activity.contact.QuanSearchActivity;
import com.renvefen.renvefen.activity.contact.UserInfoActivity;
import com.renvefen.renvefen.activity.home.FeedListActivity;
import com.renvefen.renvefen.activity.setting.BabyInfoModifyActivity;
import com.renvefen.renvefen.adapter.contact.CntAdapter;
import com.renvefen.renvefen.event.OnRefreshGetNewEvent;
import com.renvefen.renvefen.huanxin.activity.ChatActivity;
import com.renvefen.renvefen.ldb.LocalFriend;
import com.renvefen.renvefen.obj.CntInfo;
import com.renvefen.renvefen.obj.contact.FriendInfo;
import com.renvefen.renvefen.obj.contact.XinpyInfo;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.XinpyUtility;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test runs on a screen 1200dp high, so a list lays out more of its rows as child views at
 * once.
 */
@Config(qualifiers = "h1200dp")
public class ContactsTest extends JobTestBase {

	/** b invites a and a accepts, leaving a's session on. */
	static void befriend(Session a, Session b) {
		// The invite must exist before accept can find it, hence this order.
		invite(b, a.mobile);
		accept(a, b);
	}

	static UserInfoActivity profile(String uid) {
		// Returns only once the name field is non-empty, the sign that the profile's data has
		// arrived.
		UserInfoActivity p = open(new Intent(app(), UserInfoActivity.class).putExtra("uid", uid), UserInfoActivity.class);
		waitUntil(() -> ((TextView) p.findViewById(R.id.tv_name)).getText().length() > 0);
		return p;
	}

	static CntAdapter contacts(FriendsActivity f) {
		// The list wraps CntAdapter in a HeaderViewListAdapter; before the adapter is set this
		// yields null, which contactsTab waits past.
		HeaderViewListAdapter a = (HeaderViewListAdapter) ((ListView) f.findViewById(R.id.fl_listview)).getAdapter();
		return a == null ? null : (CntAdapter) a.getWrappedAdapter();
	}

	static FriendsActivity contactsTab() {
		FriendsActivity f = open(FriendsActivity.class);
		waitUntil(() -> contacts(f) != null);
		return f;
	}

	static List<String> names(CntAdapter a) {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) r.add(((CntInfo) a.getItem(i)).getName());
		return r;
	}

	@Test
	public void contactsListGroupsQuansAndFriendsFiltersAndOpensThem() {
		Session a = user("钱一", 0), b = user("李四", 0);
		befriend(a, b);
		String quanId = createQuan("周末爬山", 0).getId();
		FriendsActivity f = contactsTab();
		// Before a refresh only the quan shows; the friend appears after the pull-to-refresh
		// below, giving two rows.
		assertEquals(List.of("周末爬山"), names(contacts(f)));
		((BGARefreshLayout) f.findViewById(R.id.rl_listview_refresh)).beginRefreshing();
		waitUntil(() -> contacts(f).getCount() == 2);
		CntAdapter list = contacts(f);
		assertEquals(List.of("周末爬山", "李四"), names(list));
		assertTrue(texts(f).containsAll(List.of("个人圈", "周末爬山", "好友", "李四")));
		// Only the friend row gives an index letter, L, and it sits at adapter position 1 after
		// the quan.
		assertEquals(List.of("L"), List.of(list.getSections()));
		assertEquals(1, list.getPositionForSection('L'));

		EditText search = (EditText) f.findViewById(R.id.et_search);
		search.setText("李");
		// Typing filters the same adapter in place; while a filter is on, the side index is hidden
		// and the as_listitem_xpy row is gone, and clearing the text restores both rows and the
		// index.
		waitUntil(() -> list.getCount() == 1);
		assertEquals(View.INVISIBLE, f.findViewById(R.id.sideBar).getVisibility());
		assertEquals(View.GONE, f.findViewById(R.id.as_listitem_xpy).getVisibility());
		search.setText("");
		waitUntil(() -> list.getCount() == 2);
		assertEquals(View.VISIBLE, f.findViewById(R.id.sideBar).getVisibility());

		ListView lv = (ListView) f.findViewById(R.id.fl_listview);
		// List positions count the header at 0, so 2 is the friend and 1 the quan; clicking the
		// header starts nothing.
		lv.performItemClick(null, 2, 0);
		Intent toFriend = shadowOf(f).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), toFriend.getComponent().getClassName());
		assertEquals(b.id, toFriend.getStringExtra("uid"));
		lv.performItemClick(null, 1, 0);
		Intent toQuan = shadowOf(f).getNextStartedActivity();
		assertEquals(QuanManageActivity.class.getName(), toQuan.getComponent().getClassName());
		assertEquals(quanId, toQuan.getStringExtra("quan_id"));
		lv.performItemClick(null, 0, 0);
		assertNull(shadowOf(f).getNextStartedActivity());
	}

	@Test
	public void newsOfAnAcceptedRequestReloadsTheOpenList() {
		Session a = user("许一", 0), b = user("何二", 0);
		a.resume();
		open(MainTabActivity.class);
		FriendsActivity f = contactsTab();
		assertEquals(0, contacts(f).getCount());
		// The add button on the other user's profile sends an invite, and the contacts tab then
		// shows its red dot.
		profile(b.id).findViewById(R.id.btn_addfriendoraccept).performClick();
		waitUntil(() -> ShadowToast.showedToast("请求发送成功"));
		assertEquals(View.VISIBLE, f.findViewById(R.id.redDot).getVisibility());

		accept(b, a);
		a.resume();
		// After the other side accepts, posting OnRefreshGetNewEvent on the default bus makes the
		// open list reload to one friend.
		EventBus.getDefault().post(new OnRefreshGetNewEvent());
		waitUntil(() -> contacts(f).getCount() == 1);
		assertEquals(List.of("何二"), names(contacts(f)));
	}

	@Test
	public void titleMenuOpensAddFriendQuanSearchAndScan() {
		user("孙二", 0);
		FriendsActivity f = contactsTab();
		String[] items = app().getResources().getStringArray(R.array.cnt_icsmenu);
		// The screens array must follow the menu array's order and length; a longer menu would
		// index past it.
		Class<?>[] screens = {FriendAddActivity.class, QuanSearchActivity.class, Scan.class};
		for (int i = 0; i < items.length; i++) {
			f.findViewById(R.id.btn_ok).performClick();
			// Each pass opens the menu afresh, picks one item and expects the popup closed and the
			// matching screen started.
			PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(menu.isShowing());
			clickText(menu.getContentView(), items[i]);
			assertFalse(menu.isShowing());
			assertEquals(screens[i].getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void deletingTheLastFriendEmptiesTheListAndTheLocalTable() throws Exception {
		Session a = user("吴三", 0), b = user("郑五", 0);
		befriend(a, b);
		FriendsActivity f = contactsTab();
		assertEquals(List.of("郑五"), names(contacts(f)));
		FriendInfo stranger = new FriendInfo();
		stranger.setId("999999");
		stranger.setName("冒充");
		// A broadcast from another app claiming to add a friend must leave the list unchanged.
		sendFromAnotherApp(new Intent("com.renvefen.renvefen.BACKFROM_FRIEND_INFO").putExtra("friendinfo", stranger)
				.putExtra("is_save_do", true).putExtra("action", "add"));
		assertEquals(List.of("郑五"), names(contacts(f)));
		((ListView) f.findViewById(R.id.fl_listview)).performItemClick(null, 1, 0);
		UserInfoActivity p = open(shadowOf(f).getNextStartedActivity(), UserInfoActivity.class);
		waitUntil(() -> p.findViewById(R.id.btn_unfriend).getVisibility() == View.VISIBLE);
		p.findViewById(R.id.btn_unfriend).performClick();
		waitUntil(p::isFinishing);
		assertTrue(ShadowToast.showedToast("删除好友成功"));
		waitUntil(() -> contacts(f).getCount() == 0);
		// Unfriending also empties the local friend table, so a freshly opened tab shows no rows.
		assertTrue(new LocalFriend(app()).getList(0, 0, null, null, "").isEmpty());
		FriendsActivity again = contactsTab();
		assertEquals(0, contacts(again).getCount());
	}

	@Test
	public void helpRowHandsTheUserToCustomerService() {
		user("冯六", 0);
		FriendsActivity f = contactsTab();
		View dot = f.findViewById(R.id.kefuRedDot);
		// A new customer-service message broadcast lights the help row's red dot.
		app().sendBroadcast(new Intent(KFAPIs.ACTION_NEW_MESSAGE));
		waitUntil(() -> dot.getVisibility() == View.VISIBLE);
		// Clearing the log leaves only what the click writes; refused becomes true if any KFAPIs
		// entry mentions both the unavailable service and the agent name.
		ShadowLog.clear();
		f.findViewById(R.id.tip_help).performClick();
		assertEquals(View.GONE, dot.getVisibility());
		assertNull(shadowOf(f).getNextStartedActivity());
		boolean refused = false;
		for (ShadowLog.LogItem said : ShadowLog.getLogsForTag("KFAPIs")) {
			refused |= said.msg.contains("unavailable") && said.msg.contains("demo_service_agent");
		}
		assertTrue(refused);
	}

	@Test
	public void inviteFromProfileAndAcceptMakesBothSidesFriends() {
		Session a = user("陈七", 0), b = user("褚八", 0);
		String quan = createQuan("读书会", 0).getId();
		addMembers(quan, a.id);
		a.resume();
		// The post's two picture urls must come out as two ImageViews in the profile's picture
		// row.
		publish(quan, 0, "读书", Constant.SERVER + "files/p1.jpg", Constant.SERVER + "files/p2.jpg");
		b.resume();
		UserInfoActivity p = profile(a.id);
		Button action = (Button) p.findViewById(R.id.btn_addfriendoraccept);
		// A stranger's profile shows add-friend with chat and mobile hidden; after sending, the
		// button reads "再次添加".
		assertEquals(app().getString(R.string.cnt_userinfo_btn_addfriend), action.getText().toString());
		assertEquals(View.GONE, p.findViewById(R.id.btn_chat).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.box_mobile).getVisibility());
		action.performClick();
		waitUntil(() -> ShadowToast.showedToast("请求发送成功"));
		assertEquals("再次添加", action.getText().toString());
		assertEquals(2, views(p.findViewById(R.id.ll_pics)).stream().filter(v -> v instanceof ImageView).count());

		a.resume();
		UserInfoActivity q = profile(b.id);
		Button accept = (Button) q.findViewById(R.id.btn_addfriendoraccept);
		// On the invited side the same button reads accept, and accepting closes the profile.
		assertEquals(app().getString(R.string.cnt_userinfo_btn_accept), accept.getText().toString());
		accept.performClick();
		waitUntil(q::isFinishing);

		UserInfoActivity friendOfA = profile(b.id);
		// Once friends, each side sees the other's mobile, with chat shown and the add button gone
		// on one side and unfriend shown on the other.
		assertEquals(View.VISIBLE, friendOfA.findViewById(R.id.btn_chat).getVisibility());
		assertEquals(View.GONE, friendOfA.findViewById(R.id.btn_addfriendoraccept).getVisibility());
		assertEquals(b.mobile, ((TextView) friendOfA.findViewById(R.id.tv_mobile)).getText().toString());
		b.resume();
		UserInfoActivity friendOfB = profile(a.id);
		assertEquals(View.VISIBLE, friendOfB.findViewById(R.id.btn_unfriend).getVisibility());
		assertEquals(a.mobile, ((TextView) friendOfB.findViewById(R.id.tv_mobile)).getText().toString());
	}

	@Test
	public void acceptingAWithdrawnInviteShowsTheServerAnswer() {
		Session a = user("卫九", 0), b = user("蒋十", 0);
		invite(b, a.mobile);
		a.resume();
		UserInfoActivity p = profile(b.id);
		String id = null;
		// Finds the invite sent to the first user among the second's invites; id stays null if
		// none matches.
		for (XinpyInfo x : invites(b)) if (x.getI_id().equals(a.id)) id = x.getId();
		final boolean[] done = {false};
		XinpyUtility xu = new XinpyUtility(app());
		xu.setDeleteCallBack(desc -> done[0] = true);
		// Deleting the invite before it is accepted makes the later accept get the server's
		// refusal as a toast, and the profile stays open.
		xu.startDelete(id, false);
		waitUntil(() -> done[0]);

		a.resume();
		p.findViewById(R.id.btn_addfriendoraccept).performClick();
		waitUntil(() -> ShadowToast.showedToast("邀请不存在或已处理"));
		assertFalse(p.isFinishing());
	}

	@Test
	public void friendProfileRemarkFeedChatAndDelete() {
		Session a = user("沈一", 0), b = user("韩二", 0);
		befriend(a, b);
		UserInfoActivity p = profile(b.id);

		p.findViewById(R.id.tv_nickname).performClick();
		Intent remark = shadowOf(p).getNextStartedActivity();
		// The remark editor opens with title nickName; saving updates the open profile and a
		// reloaded one.
		assertEquals("nickName", remark.getStringExtra("title"));
		BabyInfoModifyActivity edit = open(remark, BabyInfoModifyActivity.class);
		((EditText) edit.findViewById(R.id.edittext_name)).setText("老韩");
		edit.findViewById(R.id.btn_setting).performClick();
		waitUntil(edit::isFinishing);
		assertEquals("老韩", ((TextView) p.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals("老韩", ((TextView) profile(b.id).findViewById(R.id.tv_nickname)).getText().toString());

		p.findViewById(R.id.tv_mobile).performClick();
		// Tapping the mobile copies it to the clipboard with a toast, and its icon starts a tel:
		// intent.
		assertTrue(ShadowToast.showedToast(app().getString(R.string.pcnt_userinfo_honenumber_copied)));
		ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(b.mobile, clip.getPrimaryClip().getItemAt(0).getText().toString());
		p.findViewById(R.id.iv_mobile).performClick();
		assertEquals("tel:" + b.mobile, shadowOf(p).getNextStartedActivity().getData().toString());

		p.findViewById(R.id.ll_pics).performClick();
		// The picture row opens the friend's feed list for their uid.
		Intent feed = shadowOf(p).getNextStartedActivity();
		assertEquals(FeedListActivity.class.getName(), feed.getComponent().getClassName());
		assertEquals(b.id, feed.getStringExtra("uid"));

		p.findViewById(R.id.btn_chat).performClick();
		// The chat screen starts after an asynchronous step, so the test peeks, which leaves the
		// intent in place, until it exists.
		waitUntil(() -> shadowOf(p).peekNextStartedActivity() != null);
		Intent chat = shadowOf(p).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(b.id, chat.getStringExtra(ChatActivity.EXTRA_HX_ID));

		// Unfriending closes the profile; reopened, it offers adding again and hides chat.
		p.findViewById(R.id.btn_unfriend).performClick();
		waitUntil(p::isFinishing);
		UserInfoActivity after = profile(b.id);
		assertEquals(View.VISIBLE, after.findViewById(R.id.btn_addfriendoraccept).getVisibility());
		assertEquals(View.GONE, after.findViewById(R.id.btn_chat).getVisibility());
	}
}
