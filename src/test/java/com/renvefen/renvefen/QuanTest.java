/*
 * Drives the quan screens end to end under Robolectric: creating quans from the contacts popup
 * menu and the type selector, the QuanManageActivity settings screen, and adding or removing
 * members. Each test signs up one or more users with a role number, builds activities, clicks
 * their views and follows the intents they start through getNextStartedActivity, which hands out
 * each started intent once. Clicks that post work are followed by idling the main looper, and
 * server answers are awaited with waitUntil. The grid helpers assume openManage has already waited
 * for the members fragment and its adapter.
 */
package com.renvefen.renvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.renvefen.renvefen.activity.contact.FriendsActivity;
import com.renvefen.renvefen.activity.contact.QuanCreateActivity;
import com.renvefen.renvefen.activity.contact.QuanCreateSuccessActivity;
import com.renvefen.renvefen.activity.contact.QuanCyxxActivity;
import com.renvefen.renvefen.activity.contact.QuanManageActivity;
import com.renvefen.renvefen.activity.contact.QuanMemberAddActivity;
import com.renvefen.renvefen.activity.contact.QuanMyNicknameModifyActivity;
import com.renvefen.renvefen.activity.contact.QuanNameModifyActivity;
import com.renvefen.renvefen.activity.setting.BarCodeActivity;
import com.renvefen.renvefen.fragment.contact.QuanMembersGridFragment;
import com.renvefen.renvefen.ldb.LocalQuan;
import com.renvefen.renvefen.ldb.LocalQuanMember;
import com.renvefen.renvefen.obj.KwwUserInfo;
import com.renvefen.renvefen.obj.contact.FriendInfo;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.obj.contact.QuanMemberInfo;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.widget.CommenWebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 23 (create quan), 24 (quan settings) and 25 (quan members). */
public class QuanTest extends JobTestBase {

	// ---- helpers shared with QuanAdminTest

	/** Loads the signed-up user's quan types (user/type_by_user), as the start of a session does. */
	static void loadTypes() {
		// The Answer is the callback KwwUserInfo reports to; await() holds the test until it
		// fires, so the types are stored before the next screen opens.
		Answer types = new Answer();
		new KwwUserInfo(app(), types).startTypeByUser();
		types.await();
	}

	/**
	 * Opens one quan's settings screen by its quan_id extra and returns only once the fragment
	 * tagged members has an adapter and tv_name is present, because memberIds, clickGridItem and
	 * text reads would otherwise meet a null. Calling it again for the same id builds a new
	 * activity that loads afresh, which the tests use to check that a change was kept.
	 */
	static QuanManageActivity openManage(String quanId) {
		Intent it = new Intent(app(), QuanManageActivity.class).putExtra("quan_id", quanId);
		QuanManageActivity a = Robolectric.buildActivity(QuanManageActivity.class, it).setup().get();
		waitUntil(() -> grid(a) != null && grid(a).getmAdapter() != null && a.findViewById(R.id.tv_name) != null);
		return a;
	}

	static QuanMembersGridFragment grid(FragmentActivity a) {
		// Returns null until the fragment is attached, which is why openManage waits on it.
		return (QuanMembersGridFragment) a.getSupportFragmentManager().findFragmentByTag("members");
	}

	static List<String> memberIds(FragmentActivity a) {
		// Ids in adapter order, so an index here is a grid position; the list also holds entries
		// whose ids are add and remove, the controls asserted in membersGridRemovesAndAddsFriends.
		List<String> r = new ArrayList<String>();
		for (QuanMemberInfo m : grid(a).getmAdapter().getData()) r.add(m.getId());
		return r;
	}

	static void clickGridItem(FragmentActivity a, String id) {
		AdapterView<?> g = (AdapterView<?>) a.findViewById(R.id.members_grid);
		// The position is valid only while the grid shows the fragment's adapter unchanged; for
		// example with ids [master, other, add, remove], clicking remove performs a click at
		// position 3.
		int pos = memberIds(a).indexOf(id);
		assertTrue(id + " not in grid", pos >= 0);
		// No row view is passed; idling the main looper afterwards runs whatever the click
		// listener posted, such as a dialog or an adapter refresh.
		g.performItemClick(null, pos, pos);
		ShadowLooper.idleMainLooper();
	}

	/** Clicks the row of a list with one header whose item has this id (QuanMemberInfo, QuanInfo, FriendInfo). */
	static void clickListItem(ListView lv, String id) {
		// Positions run over the whole adapter, headers included, so i is the ListView position
		// performItemClick expects; a header's item matches none of the three types and is
		// skipped.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			// Items of any other type give null, which never equals the wanted id.
			String oid = o instanceof QuanMemberInfo ? ((QuanMemberInfo) o).getId()
					: o instanceof QuanInfo ? ((QuanInfo) o).getId()
					: o instanceof FriendInfo ? ((FriendInfo) o).getId() : null;
			if (id.equals(oid)) {
				lv.performItemClick(null, i, i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// Reached only when no row carries the id, failing the test with that id in the message.
		throw new AssertionError(id + " not listed");
	}

	static ListView loadedList(Activity a) {
		// The count includes header rows, so more than two positions is taken as the sign that
		// rows have arrived; a list that can only hold two keeps this waiting.
		waitUntil(() -> {
			ListView lv = (ListView) a.findViewById(R.id.listview);
			return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() > 2;
		});
		return (ListView) a.findViewById(R.id.listview);
	}

	/** Clicks the positive button of the latest confirmation dialog. */
	static void confirm() {
		// Idling first lets a dialog opened by the preceding click be shown, so getLatestDialog
		// returns it and not an older one.
		ShadowLooper.idleMainLooper();
		Dialog d = ShadowDialog.getLatestDialog();
		// The positive button is named btn_ok in some dialog layouts and btn_confirm in others;
		// btn_ok is taken when both exist.
		View ok = d.findViewById(R.id.btn_ok) != null ? d.findViewById(R.id.btn_ok) : d.findViewById(R.id.btn_confirm);
		ok.performClick();
		ShadowLooper.idleMainLooper();
	}

	// ---- job 23: create quan

	@Test
	public void createWorkQuanFromContactsMenu() {
		// Role 1 is used here, and the quan made through the menu entry with the _1 suffix is
		// expected to be of type 1.
		signUp("李老师", 1);
		loadTypes();
		FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		// btn_ok on the contacts screen opens a popup window; the entry is clicked by its text,
		// and FriendsActivity then starts the create form.
		friends.findViewById(R.id.btn_ok).performClick();
		clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
				app().getString(R.string.cnt_icsmenu_quan_1));
		QuanCreateActivity create = open(shadowOf(friends).getNextStartedActivity(), QuanCreateActivity.class);
		// The form lists the label at index 1 of the type array, the same type the finished quan
		// carries below.
		assertTrue(texts(create).contains(app().getResources().getStringArray(R.array.cnt_create_quan_type)[1]));

		((EditText) create.findViewById(R.id.et_name)).setText("小一班");
		waitForParentList(create);
		create.findViewById(R.id.btn_setting).performClick();
		// The form finishes on success and starts a success screen whose quan_info extra holds the
		// new quan; the name is then checked there and in the local quan table.
		waitUntil(create::isFinishing);
		Intent done = shadowOf(create).getNextStartedActivity();
		QuanInfo made = done.getParcelableExtra("quan_info");
		assertEquals(1, made.getTheType());
		assertTrue(texts(open(done, QuanCreateSuccessActivity.class)).contains("小一班"));
		assertEquals("小一班", LocalQuan.newInstance(app()).getById(made.getId()).getName());
	}

	@Test
	public void typeSelectCreatesKindergartenThenClassUnderIt() {
		// Role 2 creates a kindergarten and then a class under it, the class form taking the
		// kindergarten from its parent list.
		signUp("王园长", 2);
		loadTypes();
		Activity select = Robolectric.buildActivity(QuanCreateTypeSelectActivity.class).setup().get();
		select.findViewById(R.id.box_createkg).performClick();
		QuanCreateActivity kgForm = open(shadowOf(select).getNextStartedActivity(), QuanCreateActivity.class);
		// The kindergarten form shows the type box, while the class form below hides the row
		// holding the group type option.
		assertEquals(View.VISIBLE, kgForm.findViewById(R.id.box_thetype).getVisibility());
		((EditText) kgForm.findViewById(R.id.et_name)).setText("阳光幼儿园");
		waitForParentList(kgForm);
		kgForm.findViewById(R.id.btn_setting).performClick();
		waitUntil(kgForm::isFinishing);
		// The started intent's quan_info carries the new kindergarten, type 2, whose id becomes
		// the class's parent.
		QuanInfo kg = shadowOf(kgForm).getNextStartedActivity().getParcelableExtra("quan_info");
		assertEquals(2, kg.getTheType());

		select = Robolectric.buildActivity(QuanCreateTypeSelectActivity.class).setup().get();
		select.findViewById(R.id.box_createclass).performClick();
		QuanCreateActivity classForm = open(shadowOf(select).getNextStartedActivity(), QuanCreateActivity.class);
		assertEquals(View.GONE, ((View) classForm.findViewById(R.id.iv_thetype_jituan).getParent()).getVisibility());
		// After the class type is picked, the parent row is found by the kindergarten's id; the
		// new class must come back with that id as pids and its name as pname.
		classForm.findViewById(R.id.iv_thetype_ban).performClick();
		clickListItem(loadedList(classForm), kg.getId());
		((EditText) classForm.findViewById(R.id.et_name)).setText("大一班");
		classForm.findViewById(R.id.btn_setting).performClick();
		waitUntil(classForm::isFinishing);
		QuanInfo made = shadowOf(classForm).getNextStartedActivity().getParcelableExtra("quan_info");
		assertEquals(1, made.getTheType());
		assertEquals(kg.getId(), made.getPids());
		assertEquals("阳光幼儿园", made.getPname());
	}

	@Test
	public void createRefusesWrongRoleEmptyNameAndDuplicate() {
		// Role 0 is refused a class: no activity starts and a dialog shows the role message. The
		// same user may still create a type 0 quan from the contacts menu, whose form hides the
		// type box.
		signUp("张妈妈", 0);
		loadTypes();
		Activity select = Robolectric.buildActivity(QuanCreateTypeSelectActivity.class).setup().get();
		select.findViewById(R.id.box_createclass).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(select).getNextStartedActivity());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(app().getString(R.string.AQCTS_createclass_rolewrong)));

		FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		friends.findViewById(R.id.btn_ok).performClick();
		clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
				app().getString(R.string.cnt_icsmenu_quan_0));
		Intent form = shadowOf(friends).getNextStartedActivity();
		// The default of -1 makes a missing extra fail the check rather than pass as 0.
		assertEquals(0, form.getIntExtra("_type", -1));
		QuanCreateActivity create = open(form, QuanCreateActivity.class);
		assertEquals(View.GONE, create.findViewById(R.id.box_thetype).getVisibility());
		((EditText) create.findViewById(R.id.et_name)).setText("");
		// An empty name must keep the form open; the looper is idled so any posted finish would
		// already have happened.
		create.findViewById(R.id.btn_setting).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(create.isFinishing());

		// The same name is created first through the helper, so the form's request meets an
		// existing quan; the duplicate toast is awaited while the form stays open.
		createQuan("宝贝家长群", 0);
		((EditText) create.findViewById(R.id.et_name)).setText("宝贝家长群");
		create.findViewById(R.id.btn_setting).performClick();
		waitUntil(() -> "该圈子已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(create.isFinishing());
	}

	// ---- job 24: quan settings

	@Test
	public void settingsShowInfoAndRenameAndSetMyNickname() {
		// Checks the settings screen against the created quan, renames it, sets the user's
		// nickname in it, and opens a second screen to show both changes were kept.
		signUp("赵老师", 1);
		QuanInfo q = createQuan("周末爬山群", 0);
		QuanManageActivity manage = openManage(q.getId());
		assertEquals("周末爬山群", text(manage, R.id.tv_name));
		assertEquals("赵老师", text(manage, R.id.tv_master));
		assertEquals(q.getId(), text(manage, R.id.tv_id));

		manage.findViewById(R.id.box_name).performClick();
		QuanNameModifyActivity rename = open(shadowOf(manage).getNextStartedActivity(), QuanNameModifyActivity.class);
		// With the name left as loaded, the save button leaves the screen open.
		rename.findViewById(R.id.btn_setting).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse("an unchanged name is not sent", rename.isFinishing());
		((EditText) rename.findViewById(R.id.tv_name)).setText("周末徒步群");
		rename.findViewById(R.id.btn_setting).performClick();
		waitUntil(rename::isFinishing);
		// The still open manage screen shows the new name, so the rename result reaches it, and
		// the local table holds it too.
		assertEquals("周末徒步群", text(manage, R.id.tv_name));
		assertEquals("周末徒步群", LocalQuan.newInstance(app()).getById(q.getId()).getName());

		manage.findViewById(R.id.box_mynickname).performClick();
		QuanMyNicknameModifyActivity nick = open(shadowOf(manage).getNextStartedActivity(), QuanMyNicknameModifyActivity.class);
		((EditText) nick.findViewById(R.id.tv_name)).setText("领队");
		nick.findViewById(R.id.btn_setting).performClick();
		waitUntil(nick::isFinishing);
		assertEquals("领队", text(manage, R.id.tv_mynickname));

		// A fresh screen for the same id must load the new name and nickname, not only keep them
		// in the first screen's views.
		QuanManageActivity again = openManage(q.getId());
		assertEquals("周末徒步群", text(again, R.id.tv_name));
		assertEquals("领队", text(again, R.id.tv_mynickname));
	}

	@Test
	public void classNoDisturbAndSpeakBanAreKept() {
		// A class quan starts with no-disturb off and speaking on; both toggles are changed and a
		// fresh screen must show them changed.
		signUp("钱老师", 1);
		QuanInfo q = createQuan("中二班", 1);
		QuanManageActivity manage = openManage(q.getId());
		ToggleButton noDisturb = (ToggleButton) manage.findViewById(R.id.tgb_no_disturb);
		ToggleButton speak = (ToggleButton) manage.findViewById(R.id.tgb_chatroom);
		assertFalse(noDisturb.isChecked());
		assertTrue(speak.isChecked());
		noDisturb.performClick();
		// String.valueOf lets the check pass whether the stored field is a number or a string; 1
		// means no-disturb is on.
		waitUntil(() -> "1".equals(String.valueOf(LocalQuan.newInstance(app()).getById(q.getId()).getMy_nodisturb())));
		speak.performClick();
		// The speak toggle shows a dialog; the test waits until it is no longer showing before
		// reopening the screen.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

		QuanManageActivity again = openManage(q.getId());
		waitUntil(() -> !((ToggleButton) again.findViewById(R.id.tgb_chatroom)).isChecked());
		assertTrue(((ToggleButton) again.findViewById(R.id.tgb_no_disturb)).isChecked());
	}

	@Test
	public void memberSeesNoAdminBoxesAndAFailedNoDisturbIsUndone() {
		// user() and newMember give Session objects; resumeFromServer makes that session the app's
		// own, so the screen opened next belongs to the member.
		Session master = user("孙老师", 1);
		QuanInfo q = createQuan("小三班", 1);
		Session member = newMember(master, q.getId(), "周爸爸", 0);
		member.resumeFromServer();
		QuanManageActivity manage = openManage(q.getId());
		// A member sees neither the rename arrow, the chatroom box nor the master transfer box,
		// and the bottom button reads as quit rather than delete.
		assertEquals(View.GONE, manage.findViewById(R.id.box_name_arrow).getVisibility());
		assertEquals(View.GONE, manage.findViewById(R.id.box_chatroom).getVisibility());
		assertEquals(View.GONE, manage.findViewById(R.id.box_master_trans).getVisibility());
		assertEquals(app().getString(R.string.cnt_quan_manage_btn_quit), text(manage, R.id.btn_quit_or_delete));

		// The master removes the member on the server while the member's screen stays open with
		// its toggle.
		master.resumeFromServer();
		removeMembers(q.getId(), member.id);

		member.resumeFromServer();
		ToggleButton noDisturb = (ToggleButton) manage.findViewById(R.id.tgb_no_disturb);
		noDisturb.performClick();
		// The refusal shows as a toast and the toggle is set back to unchecked.
		waitUntil(() -> "你不是该圈成员".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(noDisturb.isChecked());
		// Resuming once more gives any request queued by the undo time to answer; the toast count
		// must still be one.
		member.resumeFromServer();
		assertEquals("the undo sends nothing", 1, ShadowToast.shownToastCount());
		assertFalse(noDisturb.isChecked());
	}

	@Test
	public void qrCodeAndWebsitePages() {
		// Role 2 owns both a kindergarten and a class quan; only the kindergarten gets a website
		// page.
		signUp("吴园长", 2);
		QuanInfo kg = createQuan("星星幼儿园", 2);
		QuanInfo cls = createQuan("星星一班", 1);
		QuanManageActivity manage = openManage(kg.getId());
		manage.findViewById(R.id.box_qrcode).performClick();
		Intent qr = shadowOf(manage).getNextStartedActivity();
		assertEquals(BarCodeActivity.class.getName(), qr.getComponent().getClassName());
		// The QR screen receives the quan's qrcode string and its name as extras.
		assertEquals(kg.getQrcode(), qr.getStringExtra("barCode"));
		assertEquals("星星幼儿园", qr.getStringExtra("name"));
		manage.findViewById(R.id.box_qrcode_website).performClick();
		Intent site = shadowOf(manage).getNextStartedActivity();
		assertEquals(CommenWebView.class.getName(), site.getComponent().getClassName());
		// The website address puts the quan id in front of the .app.example host.
		assertEquals("http://" + kg.getId() + ".app.example/", site.getStringExtra("url"));
		manage.findViewById(R.id.box_xinxjl).performClick();
		// The mailbox page carries a [TOKEN] placeholder that the screen replaces with the current
		// auth token before opening it.
		assertTrue(kg.getMailbox_page().contains("[TOKEN]"));
		assertEquals(kg.getMailbox_page().replace("[TOKEN]", Constant.getAuth()),
				shadowOf(manage).getNextStartedActivity().getStringExtra("url"));

		QuanManageActivity classManage = openManage(cls.getId());
		classManage.findViewById(R.id.box_qrcode_website).performClick();
		// For the class quan the website box starts nothing and only toasts the bannoparent
		// message.
		assertNull(shadowOf(classManage).getNextStartedActivity());
		assertEquals(app().getString(R.string.title_quan_qrcode_website_bannoparent), ShadowToast.getTextOfLatestToast());
	}

	// ---- job 25: quan members

	@Test
	public void membersGridRemovesAndAddsFriends() {
		// friend becomes the master's contact through invite and accept, while otherId is added
		// straight to the quan by the master.
		Session friend = user("郑同学", 0);
		signUp("冯同学", 0);
		String otherId = Cache.USERINFO.getId();
		Session master = user("陈老师", 1);
		QuanInfo q = createQuan("小四班", 1);
		addMembers(q.getId(), otherId);
		invite(friend, master.mobile);
		accept(master, friend);
		syncContacts();

		QuanManageActivity manage = openManage(q.getId());
		assertTrue(memberIds(manage).containsAll(List.of(master.id, otherId, "add", "remove")));
		// Pressing remove turns on delete mode; clicking the master turns it off again, so the
		// master is not removed.
		clickGridItem(manage, "remove");
		clickGridItem(manage, master.id);
		assertFalse("the master cannot be removed", grid(manage).getmAdapter().getIsShowDelete());
		clickGridItem(manage, "remove");
		// In delete mode clicking a member asks for confirmation; after confirming, both the grid
		// and a freshly opened screen lack that member, and the test then goes on with the first
		// screen.
		clickGridItem(manage, otherId);
		confirm();
		waitUntil(() -> !memberIds(manage).contains(otherId));
		assertFalse(memberIds(openManage(q.getId())).contains(otherId));

		clickGridItem(manage, "add");
		QuanMemberAddActivity add = open(shadowOf(manage).getNextStartedActivity(), QuanMemberAddActivity.class);
		ListView friends = (ListView) add.findViewById(R.id.listview);
		waitUntil(() -> friends.getAdapter() != null && friends.getAdapter().getCount() > 2);
		clickListItem(friends, friend.id);
		// The button label counts the chosen friends, here one, as (1).
		assertEquals(app().getString(R.string.cnt_quanmbradd_btn_add) + "(1)", text(add, R.id.btn_setting));
		add.findViewById(R.id.btn_setting).performClick();
		waitUntil(add::isFinishing);
		// Finishing the add screen must refresh the first settings screen's grid with the friend.
		waitUntil(() -> memberIds(manage).contains(friend.id));
	}

	@Test
	public void memberListsAreCachedPerQuan() {
		// Two class quans each get one student besides their teacher; viewing both member lists
		// must leave each quan's rows in the local table.
		signUp("褚同学", 0);
		String a = Cache.USERINFO.getId();
		signUp("卫同学", 0);
		String b = Cache.USERINFO.getId();
		signUp("蒋老师", 1);
		QuanInfo one = createQuan("一班", 1);
		QuanInfo two = createQuan("二班", 1);
		addMembers(one.getId(), a);
		addMembers(two.getId(), b);
		for (QuanInfo q : List.of(one, two)) {
			// Each quan is opened in turn with quan_type 1; tv_role_0 and tv_role_1 count the
			// members of each role, one each.
			Intent it = new Intent(app(), QuanCyxxActivity.class).putExtra("quan_id", q.getId()).putExtra("quan_type", 1)
					.putExtra("page_title", q.getName());
			QuanCyxxActivity cyxx = Robolectric.buildActivity(QuanCyxxActivity.class, it).setup().get();
			waitUntil(() -> "1".equals(text(cyxx, R.id.tv_role_0)));
			assertEquals("1", text(cyxx, R.id.tv_role_1));
		}
		LocalQuanMember local = LocalQuanMember.newInstance(app());
		// Two rows per quan show that loading the second list kept the first quan's rows; the
		// selection is an SQL where clause on quan_id.
		assertEquals(2, local.getCount("quan_id='" + one.getId() + "'"));
		assertEquals(2, local.getCount("quan_id='" + two.getId() + "'"));
	}
}
