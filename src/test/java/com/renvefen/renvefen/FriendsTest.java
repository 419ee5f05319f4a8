/*
 * Tests the friend and quan flows end to end against the server: inviting phone contacts,
 * searching a mobile on the server, accepting requests from the new-friends list or a profile, the
 * new-friend dot on the launcher, the sender's reinvite and delete, and applying to a quan found
 * by id. Each test signs users up through the base class, switches between their sessions with
 * resume(), drives the real activities, and polls with waitUntil until the server answers arrive.
 * PhoneBook serves the device contacts that FriendAddActivity reads: addFriends fills its static
 * rows before the activity opens, and clearPhoneBook empties them after each test.
 */
package com.renvefen.renvefen;

import static com.renvefen.renvefen.ContactsTest.contacts;
import static com.renvefen.renvefen.ContactsTest.contactsTab;
import static com.renvefen.renvefen.ContactsTest.names;
import static com.renvefen.renvefen.ContactsTest.profile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvefen.renvefen.activity.contact.FriendAddActivity;
import com.renvefen.renvefen.activity.contact.FriendsActivity;
import com.renvefen.renvefen.activity.contact.NewFriendActivity;
import com.renvefen.renvefen.activity.contact.QuanInfoActivity;
import com.renvefen.renvefen.activity.contact.QuanManageActivity;
import com.renvefen.renvefen.activity.contact.QuanSearchActivity;
import com.renvefen.renvefen.activity.contact.UserInfoActivity;
import com.renvefen.renvefen.adapter.contact.XinpyAdapter;
import com.renvefen.renvefen.event.OnGetNewEvent;
import com.renvefen.renvefen.obj.contact.XinpyInfo;
import com.renvefen.renvefen.util.KeyConstant;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FriendsTest extends JobTestBase {

	/** The phone's address book: rows of contact id, name, number. */
	public static class PhoneBook extends DeviceStore {
		/**
		 * Static, so it is shared by every PhoneBook instance and outlives a test. Each row must
		 * have as many values as the caller's projection has columns, or MatrixCursor.addRow
		 * throws IllegalArgumentException.
		 */
		static final List<String[]> ROWS = new ArrayList<String[]>();

		/**
		 * Ignores the uri, selection, arguments and sort order. Every query returns all rows in
		 * insertion order, with values matched to the projection's columns by position.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] row : ROWS) c.addRow(row);
			return c;
		}
	}

	/**
	 * Without this, rows from an earlier test would show up in the next contact list and break
	 * counts such as the 2 asserted below.
	 */
	@After
	public void clearPhoneBook() {
		PhoneBook.ROWS.clear();
	}

	/**
	 * The rows must be in place and the provider registered before the activity opens, because the
	 * activity queries the contacts while it loads. Called with no rows, it opens an empty phone
	 * book.
	 */
	private static FriendAddActivity addFriends(String[]... rows) {
		for (String[] row : rows) PhoneBook.ROWS.add(row);
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		FriendAddActivity add = open(FriendAddActivity.class);
		// The adapter is set only once loading ends, so reading the list before then would find a
		// null adapter.
		waitUntil(() -> list(add.findViewById(R.id.listview)) != null);
		return add;
	}

	/**
	 * Returns null until the ListView has an adapter, which is the condition the callers poll. Any
	 * adapter other than a HeaderViewListAdapter makes the cast throw ClassCastException.
	 */
	private static Adapter list(View listView) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) ((ListView) listView).getAdapter();
		return a == null ? null : a.getWrappedAdapter();
	}

	/**
	 * A missing dialog makes getLatestDialog return null and this throws NullPointerException. For
	 * that reason, the waits below check for a dialog before calling this.
	 */
	private static List<String> dialogTexts() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return texts(d.getWindow().getDecorView());
	}

	/**
	 * Waits for the list's adapter, then asserts it holds exactly rows items, headers not counted.
	 */
	private static NewFriendActivity newFriends(int rows) {
		NewFriendActivity nf = open(NewFriendActivity.class);
		waitUntil(() -> list(nf.findViewById(R.id.listview)) != null);
		assertEquals(rows, list(nf.findViewById(R.id.listview)).getCount());
		return nf;
	}

	/** The row of the invite with that mobile, as the list draws it. */
	private static View row(NewFriendActivity nf, String mobile) {
		ListView lv = (ListView) nf.findViewById(R.id.listview);
		XinpyAdapter a = (XinpyAdapter) list(lv);
		// Matches on the invite's mobile. Passing a null convertView has the adapter build a fresh
		// row, so the texts and click targets are the ones it draws.
		for (int i = 0; i < a.getCount(); i++) {
			if (mobile.equals(((XinpyInfo) a.getItem(i)).getI_mobile())) return a.getView(i, null, lv);
		}
		throw new AssertionError("no row for " + mobile);
	}

	@Test
	public void checkedPhoneContactsAreInvitedAndTheInviteeSeesTheRequest() {
		// The session is now 孙八's (a), the last user signed up, so a sends the invites. c is
		// registered, the stranger is not.
		Session c = user("钱七", 0), a = user("孙八", 0);
		String stranger = newMobile();
		FriendAddActivity add = addFriends(new String[] {"1", "钱七", c.mobile}, new String[] {"2", "周九", stranger});
		ListView lv = (ListView) add.findViewById(R.id.listview);
		assertEquals(2, list(lv).getCount());
		// These are list positions, which count the header views ahead of the adapter's rows. That
		// is why the two contacts are clicked at 1 and 2 rather than 0 and 1.
		lv.performItemClick(null, 1, 0);
		lv.performItemClick(null, 2, 0);
		TextView addButton = (TextView) add.findViewById(R.id.btn_setting);
		assertEquals("添加(2)", addButton.getText().toString());
		addButton.performClick();
		// The message names only the unregistered mobile. The registered contact gets a request
		// instead.
		String msg = app().getString(R.string.cnt_friendadd_noregmobiles_msg).replace("{NO_REG_MOBILES}", stranger);
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(msg));

		// Switches to the invitee. a's profile should then offer accept rather than add.
		c.resume();
		UserInfoActivity p = profile(a.id);
		assertEquals(app().getString(R.string.cnt_userinfo_btn_accept),
				((TextView) p.findViewById(R.id.btn_addfriendoraccept)).getText().toString());
	}

	@Test
	public void findOnServerOpensTheProfileRefusesBadNumbersAndOffersToInviteStrangers() {
		Session c = user("褚九", 0);
		// 卫十 signs up last, so the search runs in that user's session.
		user("卫十", 0);
		FriendAddActivity add = addFriends();
		EditText search = (EditText) add.findViewById(R.id.et_search);
		View find = add.findViewById(R.id.box_findinserver);
		TextView findText = (TextView) add.findViewById(R.id.tv_findinserver);

		// The find box shows after typing. "12345" is refused locally with a toast, and no
		// activity is started.
		search.setText("12345");
		waitUntil(() -> find.getVisibility() == View.VISIBLE);
		assertEquals(app().getString(R.string.cnt_friendadd_findinserver) + "12345", findText.getText().toString());
		find.performClick();
		assertTrue(ShadowToast.showedToast("该手机号码无效"));
		assertEquals(null, shadowOf(add).peekNextStartedActivity());

		search.setText(c.mobile);
		// Waits for the box text to catch up with the new mobile before clicking, so the click
		// searches the new number.
		waitUntil(() -> findText.getText().toString().endsWith(c.mobile));
		find.performClick();
		waitUntil(() -> shadowOf(add).peekNextStartedActivity() != null);
		Intent toProfile = shadowOf(add).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), toProfile.getComponent().getClassName());
		assertEquals(c.id, toProfile.getStringExtra("uid"));

		String stranger = newMobile();
		search.setText(stranger);
		waitUntil(() -> findText.getText().toString().endsWith(stranger));
		find.performClick();
		// No user has this mobile. Confirming the not-found dialog leads on to the invite message
		// for the stranger.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains(app().getString(R.string.cnt_friendadd_findinserver_notfound)));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		String msg = app().getString(R.string.cnt_friendadd_noregmobiles_msg).replace("{NO_REG_MOBILES}", stranger);
		waitUntil(() -> dialogTexts().contains(msg));
	}

	@Test
	public void acceptingARequestMakesBothSidesFriends() {
		Session a = user("蒋一", 0), b = user("沈二", 0);
		// invite leaves b's session on, so a is resumed before a's tabs are opened.
		invite(b, a.mobile);
		a.resume();
		FriendsActivity list = contactsTab();
		assertEquals(0, contacts(list).getCount());
		NewFriendActivity nf = newFriends(1);
		View row = row(nf, b.mobile);
		assertTrue(texts(row).containsAll(List.of("沈二(" + b.mobile + ")", app().getString(R.string.xinpy_status_t0_i1),
				app().getString(R.string.xinpy_action_accept))));
		// Accepting removes the request from the new-friends list. The open contacts list then
		// fills in without being reopened.
		row.findViewById(R.id.item_action).performClick();
		waitUntil(() -> ShadowToast.showedToast(app().getString(R.string.accept_success)));
		assertEquals(0, list(nf.findViewById(R.id.listview)).getCount());
		waitUntil(() -> contacts(list).getCount() == 1);
		assertEquals(List.of("沈二"), names(contacts(list)));

		// Acceptance holds for both sides: the sender's contacts list the acceptor too.
		b.resume();
		assertEquals(List.of("蒋一"), names(contacts(contactsTab())));
	}

	/** Counts the "new" counters the launcher hands on. */
	public static class News {
		int count;

		public void onEvent(OnGetNewEvent event) {
			count++;
		}
	}

	@Test
	public void aRequestFromAnotherUserLightsTheNewFriendDotOnATabChange() {
		Session a = user("吕一", 0), b = user("施二", 0);
		a.resume();
		News news = new News();
		// Registering before the launcher opens counts the events of its own start. resetAppState
		// clears the default bus before each test.
		EventBus.getDefault().register(news);
		MainTabActivity main = open(MainTabActivity.class);
		View dot = openTab(main, KeyConstant.KWW_TAB_FRIEND_KEY).findViewById(R.id.redDot);
		// The counters of the launcher's resume and of the switch to Contacts.
		waitUntil(() -> news.count == 2);
		assertFalse(dot.getVisibility() == View.VISIBLE);

		invite(b, a.mobile);
		a.resume();
		// The invite alone is not expected to light the dot. Moving to another tab is what should
		// bring the new request in.
		main.getTabHost().setCurrentTabByTag("kww_tab_work_key");
		waitUntil(() -> dot.getVisibility() == View.VISIBLE);
	}

	@Test
	public void acceptingOnTheProfileShowsTheFriendInTheOpenList() {
		Session a = user("孔三", 0), b = user("曹四", 0);
		invite(b, a.mobile);
		a.resume();
		FriendsActivity list = contactsTab();
		assertEquals(0, contacts(list).getCount());
		// Accepting from b's profile updates the contacts list that is already open.
		profile(b.id).findViewById(R.id.btn_addfriendoraccept).performClick();
		waitUntil(() -> contacts(list).getCount() == 1);
		assertEquals(List.of("曹四"), names(contacts(list)));
	}

	@Test
	public void senderReinvitesAndDeletesRequests() {
		Session a = user("韩三", 0), b = user("杨四", 0);
		String stranger = newMobile();
		// One call invites two mobiles, registered and not, so b's list holds two requests.
		invite(b, a.mobile + "," + stranger);
		NewFriendActivity nf = newFriends(2);

		View toA = row(nf, a.mobile);
		assertTrue(texts(toA).contains(app().getString(R.string.xinpy_status_t1_i0_r1)));
		toA.findViewById(R.id.item_action).performClick();
		waitUntil(() -> ShadowToast.showedToast(app().getString(R.string.reinvite_success)));

		View toStranger = row(nf, stranger);
		assertTrue(texts(toStranger).contains(app().getString(R.string.xinpy_status_t1_i0_r0)));
		// For an unregistered mobile the action shows a dialog naming the number instead of
		// sending at once.
		toStranger.findViewById(R.id.item_action).performClick();
		assertTrue(dialogTexts().stream().anyMatch(t -> t.contains(stranger)));

		ListView lv = (ListView) nf.findViewById(R.id.listview);
		XinpyAdapter adapter = (XinpyAdapter) list(lv);
		// The long-click listener takes list positions, so the adapter position of a's invite is
		// shifted by the header count. The id comes from the server's invite list.
		int position = adapter.getPositionById(invites(b).stream().filter(x -> a.mobile.equals(x.getI_mobile()))
				.findFirst().get().getId()) + lv.getHeaderViewsCount();
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, 0);
		assertTrue(dialogTexts().contains("确认删除"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		waitUntil(() -> ShadowToast.showedToast(app().getString(R.string.delete_success)));
		// Deleting removes the row locally and on the server, leaving only the stranger's invite.
		assertEquals(1, adapter.getCount());
		List<XinpyInfo> left = invites(b);
		assertEquals(1, left.size());
		assertEquals(stranger, left.get(0).getI_mobile());
	}

	@Test
	public void quanFoundByIdTakesAnApplicationTheOwnerAccepts() {
		Session owner = user("朱园长", 0);
		// The owner's session creates the quan. p then signs up and applies from p's own session.
		String quanId = createQuan("阳光小班", 0).getId();
		Session p = user("秦五", 0);
		QuanSearchActivity search = open(QuanSearchActivity.class);
		((EditText) search.findViewById(R.id.searchEditText)).setText(quanId);
		TextView go = (TextView) search.findViewById(R.id.textView_cancelOrSearch);
		go.performClick();
		View result = search.findViewById(R.id.linearLayout_result);
		waitUntil(() -> result.getVisibility() == View.VISIBLE);
		assertEquals("阳光小班", ((TextView) search.findViewById(R.id.to_chat_name)).getText().toString());
		// Once a result is shown, the search button turns into cancel.
		assertEquals("取消", go.getText().toString());
		result.performClick();
		QuanInfoActivity info = open(shadowOf(search).getNextStartedActivity(), QuanInfoActivity.class);
		waitUntil(() -> info.findViewById(R.id.btn_enter_quan).getVisibility() == View.VISIBLE);
		// A non-member is offered only the enter button, which applies to join.
		assertEquals(View.GONE, info.findViewById(R.id.btn_show_quan).getVisibility());
		info.findViewById(R.id.btn_enter_quan).performClick();
		waitUntil(info::isFinishing);
		assertTrue(ShadowToast.showedToast("申请已提交"));

		owner.resume();
		NewFriendActivity nf = newFriends(1);
		View row = row(nf, p.mobile);
		// The owner's row names the quan in its status, with the quan name put in for the
		// placeholder.
		assertTrue(texts(row).contains(app().getString(R.string.xinpy_status_t1_i1).replace("{QUAN_NAME}", "阳光小班")));
		row.findViewById(R.id.item_action).performClick();
		waitUntil(() -> ShadowToast.showedToast(app().getString(R.string.accept_success)));

		p.resume();
		// After acceptance, the member sees the show button instead, which opens quan management
		// with the quan id.
		QuanInfoActivity member = open(new Intent(app(), QuanInfoActivity.class).putExtra("quanId", quanId), QuanInfoActivity.class);
		waitUntil(() -> member.findViewById(R.id.btn_show_quan).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, member.findViewById(R.id.btn_enter_quan).getVisibility());
		member.findViewById(R.id.btn_show_quan).performClick();
		Intent manage = shadowOf(member).getNextStartedActivity();
		assertEquals(QuanManageActivity.class.getName(), manage.getComponent().getClassName());
		assertEquals(quanId, manage.getStringExtra("quan_id"));
	}

	@Test
	public void quanSearchShowsTheServerRefusal() {
		user("尤六", 0);
		QuanSearchActivity search = open(QuanSearchActivity.class);
		((EditText) search.findViewById(R.id.searchEditText)).setText("999999999");
		search.findViewById(R.id.textView_cancelOrSearch).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains("圈子不存在或已解散"));
		assertEquals(View.GONE, search.findViewById(R.id.linearLayout_result).getVisibility());
		search.findViewById(R.id.linearLayout_result).performClick();
		assertFalse(shadowOf(search).peekNextStartedActivity() != null);
	}
}
