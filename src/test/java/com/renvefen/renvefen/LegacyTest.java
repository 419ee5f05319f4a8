/*
 * Robolectric tests that drive the legacy quan, message, friend, phone-book and misc screens end
 * to end. Each test sets up server-side users, quans and friendships through base-class helpers
 * such as user, signUp, createQuan and addFriend. It then opens activities, clicks their views and
 * asserts on shown texts, toasts, dialogs, started intents and the local tables read through
 * LocalQuan and LocalFriend. Robolectric does not run an activity started by another, so each
 * started intent is opened by hand, and its result is handed back with receiveResult. Which
 * session was resumed last decides whose view a screen shows, so the order of resumeFromServer
 * calls matters. The nested PhoneBook provider serves SQLite tables under the ContactsContract
 * authority for the import tests.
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
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.renvefen.renvefen.activity.contact.FriendsActivity;
import com.renvefen.renvefen.activity.contact.QuanManageActivity;
import com.renvefen.renvefen.activity.work.QuanManageThroughWork;
import com.renvefen.renvefen.localservice.CacheManagerService;
import com.renvefen.renvefen.ldb.LocalFriend;
import com.renvefen.renvefen.ldb.LocalQuan;
import com.renvefen.renvefen.obj.RTPullListView;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Legacy (v1) screens: jobs 45 (quan centre), 46 (messages and friends), 47 (phone-book import)
 * and 48 (misc).
 */
public class LegacyTest extends JobTestBase {

	// ---- sessions, quans and dialogs

	/** The newest dialog on screen that shows the text. */
	private static Dialog dialogWith(String text) {
		// Walks the shown dialogs from newest to oldest and returns the first one still showing
		// whose decor view has a text containing the fragment. It returns null when none matches,
		// which is what the waits in confirm and the tests poll on.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			// The match is a substring test, so a prompt whose placeholders were filled in can be
			// found by its fixed part alone.
			if (d.isShowing() && texts(d.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text))) return d;
		}
		return null;
	}

	/**
	 * Waits for a dialog with the text and clicks its btn_ok. The dialog is looked up again after
	 * the wait because the lambda's result is not kept.
	 */
	private static void confirm(String text) {
		waitUntil(() -> dialogWith(text) != null);
		dialogWith(text).findViewById(R.id.btn_ok).performClick();
	}

	/**
	 * Several arrays are indexed by quan type; the tests use index 2 for quans created with type
	 * 2.
	 */
	private static String[] array(int id) {
		return app().getResources().getStringArray(id);
	}

	/** Opens the quan centre and waits for the privileges; a master's first visit is greeted until he confirms. */
	private static QuanEntranceActivity openEntrance(QuanInfo quan, boolean firstVisit) {
		// The quan travels as the "quaninfo" parcelable extra, the same key the class picker
		// intent is checked for later.
		QuanEntranceActivity entrance = open(new Intent(app(), QuanEntranceActivity.class).putExtra("quaninfo", quan),
				QuanEntranceActivity.class);
		if (firstVisit) {
			// The greeting is AQE_first_prompt at the quan's type index, with {NAME} replaced by
			// the name in Cache.USERINFO. It has to be confirmed before the privilege wait below
			// can succeed on a master's first visit.
			confirm(array(R.array.AQE_first_prompt)[quan.getTheType()].replace("{NAME}", Cache.USERINFO.getName()));
		}
		// box_website only turns visible once the privileges arrive; for a dissolved quan it stays
		// gone, as the last job-45 test checks.
		waitUntil(() -> entrance.findViewById(R.id.box_website).getVisibility() == View.VISIBLE);
		return entrance;
	}

	/** Picks the member with this name in the member picker the intent opens, and returns the picker's answer. */
	private static Intent pickMember(Intent picker, String name) {
		QuanMbrsListActivity list = open(picker, QuanMbrsListActivity.class);
		ListView lv = list.findViewById(R.id.fl_listview);
		// Waiting for more than two rows and then asserting exactly three means the list must end
		// up with one member row, at position 1, among three.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
		assertEquals(3, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(1, null, lv);
		assertTrue(texts(row).toString(), texts(row).contains(name));
		ImageView check = row.findViewById(R.id.item_checked);
		// The drawable's source resource shows the check state: checked_no before the click,
		// checked_yes after it.
		assertEquals(R.drawable.checked_no, shadowOf(check.getDrawable()).getCreatedFromResId());
		// Position 1 and id 1 select the member row found above.
		lv.performItemClick(row, 1, 1);
		assertEquals(R.drawable.checked_yes, shadowOf(check.getDrawable()).getCreatedFromResId());
		list.findViewById(R.id.btn_ok).performClick();
		// The picker's RESULT_OK and result intent are what the caller forwards with
		// receiveResult.
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		return shadowOf(list).getResultIntent();
	}

	// ---- job 45: legacy quan centre

	@Test
	public void quanCentreShowsTheMastersMenuSetsCurrentRenamesAndCountsPrivileges() {
		// The first quan is created only so that the later set-as-current step has another quan
		// whose flag must drop to 0.
		signUp("郑园长", 2);
		QuanInfo first = createQuan("阳光幼儿园", 2);
		QuanInfo k = createQuan("阳光分园", 2);
		syncContacts();
		// firstVisit is true, so the master greeting is confirmed before anything on the screen is
		// checked.
		QuanEntranceActivity entrance = openEntrance(k, true);
		assertEquals("阳光分园", text(entrance, R.id.page_title));
		assertEquals("阳光分园", text(entrance, R.id.tv_quanname_value));
		assertEquals("郑园长", text(entrance, R.id.tv_quan_master_value));
		assertEquals(k.getId(), text(entrance, R.id.tv_quan_key_value));
		// For the master, both the send button and the transfer button show, and the
		// quit-or-transfer button reads as an admin transfer instead of a quit.
		assertEquals(View.VISIBLE, entrance.findViewById(R.id.btn_sendqyxx).getVisibility());
		assertEquals(View.VISIBLE, entrance.findViewById(R.id.btn_master_transfer).getVisibility());
		assertEquals(app().getString(R.string.AQE_quan_admin_transfer), text(entrance, R.id.btn_quit_or_tran));

		assertEquals(array(R.array.AQE_quan_setascurrent)[2], text(entrance, R.id.tv_setascurrent));
		// Clicking the icon sets the quan as current. The label then switches to the done text,
		// the icon hides, and Cache.USERINFO and LocalQuan record k as current while the first
		// quan is cleared.
		entrance.findViewById(R.id.iv_iscurrent).performClick();
		waitUntil(() -> array(R.array.AQE_quan_setascurrent_done)[2].equals(text(entrance, R.id.tv_setascurrent)));
		assertEquals(View.GONE, entrance.findViewById(R.id.iv_iscurrent).getVisibility());
		assertEquals(k.getId(), Cache.USERINFO.getQuanId());
		assertEquals("阳光分园", Cache.USERINFO.getKindergarten());
		assertEquals(1, new LocalQuan(entrance).getById(k.getId()).getIsCurrent());
		assertEquals(0, new LocalQuan(entrance).getById(first.getId()).getIsCurrent());

		entrance.findViewById(R.id.box_quanname).performClick();
		// The rename intent is taken from the entrance and opened by hand. Its result is passed
		// back at the receiveResult line so the entrance updates its title and name from it.
		Intent rename = shadowOf(entrance).getNextStartedActivity();
		QuanNameActivity name = open(rename, QuanNameActivity.class);
		assertEquals(array(R.array.AQNAME_pagetitle)[2], text(name, R.id.page_title));
		((EditText) name.findViewById(R.id.et_name)).setText("阳光双语幼儿园");
		name.findViewById(R.id.btn_ok).performClick();
		waitUntil(name::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(name).getResultCode());
		// Without this forwarded result the entrance would still show the old name, while
		// LocalQuan already holds the new one.
		shadowOf(entrance).receiveResult(rename, Activity.RESULT_OK, shadowOf(name).getResultIntent());
		assertEquals("阳光双语幼儿园", text(entrance, R.id.tv_quanname_value));
		assertEquals("阳光双语幼儿园", text(entrance, R.id.page_title));
		assertEquals("阳光双语幼儿园", new LocalQuan(entrance).getById(k.getId()).getName());

		entrance.findViewById(R.id.box_shouquan).performClick();
		QuanShouquanActivity grants = open(shadowOf(entrance).getNextStartedActivity(), QuanShouquanActivity.class);
		String unit = app().getString(R.string.unit_ren);
		// Both counters read "1" plus the person unit because the master is the quan's only member
		// here; box_c_quanzxx stays gone for this quan.
		waitUntil(() -> ("1" + unit).equals(text(grants, R.id.tv_k_quanzxx_value)));
		assertEquals("1" + unit, text(grants, R.id.tv_k_bbczda_value));
		assertEquals(View.GONE, grants.findViewById(R.id.box_c_quanzxx).getVisibility());
	}

	@Test
	public void mastersHandAClassAndTheKindergartenToATeacherThroughTheMemberPicker() {
		// The teacher session is made first and the principal signs up last, so the screens act as
		// the principal until teacher.resumeFromServer is called.
		Session teacher = user("冯老师", 1);
		signUp("陈园长", 2);
		QuanInfo k = createQuan("星星幼儿园", 2);
		QuanInfo c = createQuan("星星大一班", 1, k.getId());
		// The teacher joins both the kindergarten and its class, so he appears in each quan's
		// member picker.
		addFriend(k.getId(), teacher.mobile, "冯老师");
		addFriend(c.getId(), teacher.mobile, "冯老师");
		syncContacts();

		QuanEntranceActivity entrance = openEntrance(k, true);
		entrance.findViewById(R.id.btn_master_transfer).performClick();
		// The transfer menu lists the kindergarten's child quans, here only the class c, so item 0
		// picks it.
		assertEquals(List.of("星星大一班"), List.of(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent classPicker = shadowOf(entrance).getNextStartedActivity();
		// The picker is opened for the chosen class, so its member list is the class's members.
		assertEquals(c.getId(), ((QuanInfo) classPicker.getParcelableExtra("quaninfo")).getId());
		shadowOf(entrance).receiveResult(classPicker, Activity.RESULT_OK, pickMember(classPicker, "冯老师"));
		confirm(app().getString(R.string.AQE_quan_master_transfer_des));
		waitUntil(() -> "转移成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the confirm and the success toast, the entrance closes. The class's owner uid in
		// LocalQuan is now the teacher's id.
		assertTrue(entrance.isFinishing());
		assertEquals(teacher.id, new LocalQuan(entrance).getById(c.getId()).getUid());

		// firstVisit is false because the master greeting was already confirmed on the first
		// visit.
		QuanEntranceActivity again = openEntrance(k, false);
		// On the master's own kindergarten, this button starts the admin transfer through the same
		// member picker. The confirm text fills {QUANNAME} and {TONAME}.
		again.findViewById(R.id.btn_quit_or_tran).performClick();
		Intent picker = shadowOf(again).getNextStartedActivity();
		shadowOf(again).receiveResult(picker, Activity.RESULT_OK, pickMember(picker, "冯老师"));
		confirm(app().getString(R.string.AQE_quan_admin_transfer_confirm).replace("{QUANNAME}", "星星幼儿园")
				.replace("{TONAME}", "冯老师"));
		waitUntil(again::isFinishing);
		assertEquals(teacher.id, new LocalQuan(again).getById(k.getId()).getUid());

		// As the teacher, the transfer button turning visible shows that he is now the
		// kindergarten's master.
		teacher.resumeFromServer();
		QuanEntranceActivity asTeacher = open(new Intent(app(), QuanEntranceActivity.class).putExtra("quaninfo", k),
				QuanEntranceActivity.class);
		waitUntil(() -> asTeacher.findViewById(R.id.btn_master_transfer).getVisibility() == View.VISIBLE);
	}

	@Test
	public void classMasterPicksTheKindergartenAndOpensMemberAndAdminScreens() {
		signUp("蒋园长", 2);
		QuanInfo k = createQuan("红花幼儿园", 2);
		// The class is created without a parent quan, which makes its master's first visit ask for
		// a kindergarten.
		QuanInfo c = createQuan("红花小班", 1);
		syncContacts();
		QuanEntranceActivity entrance = openEntrance(c, true);
		confirm(app().getString(R.string.please_set_kgt));
		// Item 0 of the kindergarten list is k, the only kindergarten. Picking it stores k's id as
		// the class's pid and shows its name.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil(() -> "红花幼儿园".equals(text(entrance, R.id.tv_parentquan_value)));
		assertEquals(k.getId(), new LocalQuan(entrance).getById(c.getId()).getPid());

		entrance.findViewById(R.id.box_chengygl).performClick();
		QuanManageActivity members = open(shadowOf(entrance).getNextStartedActivity(), QuanManageActivity.class);
		// The member screen adds its list as a fragment tagged "members", and the wait is for that
		// fragment.
		waitUntil(() -> members.getSupportFragmentManager().findFragmentByTag("members") != null);
		assertTrue(texts(members).contains("红花小班"));
		// btn_set_master opens the admin screen, which is recognised by its "设置辅助管理员" text.
		entrance.findViewById(R.id.btn_set_master).performClick();
		QuanManageThroughWork admin = open(shadowOf(entrance).getNextStartedActivity(), QuanManageThroughWork.class);
		waitUntil(() -> texts(admin).contains("设置辅助管理员"));
	}

	@Test
	public void aMemberQuitsTheMasterDissolvesAndTheGoneQuanIsRefused() {
		Session teacher = user("褚老师", 1);
		// The principal is created last, so createQuan runs as the principal and makes him the
		// master of k.
		Session principal = user("卫园长", 2);
		QuanInfo k = createQuan("月亮幼儿园", 2);
		addFriend(k.getId(), teacher.mobile, "褚老师");

		teacher.resumeFromServer();
		syncContacts();
		QuanEntranceActivity member = openEntrance(k, false);
		// A plain member sees a quit button and no delete box.
		assertEquals(app().getString(R.string.AQE_quan_quit), text(member, R.id.btn_quit_or_tran));
		assertEquals(View.GONE, member.findViewById(R.id.box_delete).getVisibility());
		// For a non-admin the name box only toasts the index-2 refusal and starts no activity.
		member.findViewById(R.id.box_quanname).performClick();
		assertEquals(array(R.array.AQE_quannameclick_notadmin)[2], ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(member).getNextStartedActivity());
		member.findViewById(R.id.btn_quit_or_tran).performClick();
		confirm(app().getString(R.string.confirm_quitquan));
		waitUntil(member::isFinishing);
		assertEquals(app().getString(R.string.AQE_quan_quited).replace("{QUAN_NAME}", "月亮幼儿园"),
				ShadowToast.getTextOfLatestToast());
		// After quitting, the quan's local row is gone, so getById returns null.
		assertNull(new LocalQuan(member).getById(k.getId()));

		principal.resumeFromServer();
		// firstVisit is true: the principal has not opened this quan's centre before in this test.
		QuanEntranceActivity master = openEntrance(k, true);
		master.findViewById(R.id.btn_delete).performClick();
		confirm(app().getString(R.string.quan_delete_confirm));
		waitUntil(master::isFinishing);
		assertEquals(app().getString(R.string.AQE_quan_admin_delete_success).replace("{QUAN_NAME}", "月亮幼儿园"),
				ShadowToast.getTextOfLatestToast());

		teacher.resumeFromServer();
		// This uses open directly rather than openEntrance, because box_website never shows for a
		// dissolved quan and openEntrance would wait for it.
		QuanEntranceActivity gone = open(new Intent(app(), QuanEntranceActivity.class).putExtra("quaninfo", k),
				QuanEntranceActivity.class);
		waitUntil(() -> "圈子不存在或已解散".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, gone.findViewById(R.id.box_website).getVisibility());
	}

	// ---- job 46: legacy messages and friends

	private static TopicActivity openTopic(Intent intent) {
		TopicActivity topic = open(intent, TopicActivity.class);
		// The detail layout shows once the topic has loaded, so callers can read its fields right
		// away.
		waitUntil(() -> topic.findViewById(R.id.all_detail_rela).getVisibility() == View.VISIBLE);
		return topic;
	}

	@Test
	public void repliesToMyTopicAreListedAndOpenTheTopicWithItsReplies() {
		Session parent = user("蒋妈妈", 0);
		Session teacher = user("沈老师", 1);
		QuanInfo c = createQuan("彩虹班", 1);
		addFriend(c.getId(), parent.mobile, "蒋妈妈");
		// The topic is published while the teacher is the active session, so the teacher is its
		// poster.
		String topicId = publish(c.getId(), 0, "周五带水彩笔");

		parent.resumeFromServer();
		TopicActivity topic = openTopic(new Intent(app(), TopicActivity.class).putExtra("id", topicId));
		assertEquals("周五带水彩笔", text(topic, R.id.detail_msg_text));
		assertEquals("沈老师", text(topic, R.id.detail_user_id));
		((EditText) topic.findViewById(R.id.et_reply)).setText("收到，谢谢老师");
		topic.findViewById(R.id.btn_complete).performClick();
		ListView replies = topic.findViewById(R.id.detail_reply_list);
		waitUntil(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 1);
		assertTrue(texts(replies.getAdapter().getView(0, null, replies)).contains("收到，谢谢老师"));
		// A successful reply adds one row to the reply list, shows detail_add_contents and empties
		// the input.
		assertEquals(View.VISIBLE, topic.findViewById(R.id.detail_add_contents).getVisibility());
		assertEquals("", ((EditText) topic.findViewById(R.id.et_reply)).getText().toString());

		teacher.resumeFromServer();
		// In the teacher's new-message list, row 1 carries the replier, the reply text and the
		// topic text. Clicking the row starts a TopicActivity with the topic id.
		NewMsgActivity news = open(new Intent(app(), NewMsgActivity.class).putExtra("ROLE", "0"),
				NewMsgActivity.class);
		ListView list = news.findViewById(R.id.send_range_list);
		// The adapter counts two rows beyond the replies: one reply gives 3 here, and none gives 2
		// at the end of the next test. Row 0 is the pull header.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(1, null, list);
		assertTrue(texts(row).containsAll(List.of("蒋妈妈", "收到，谢谢老师", "周五带水彩笔")));
		list.performItemClick(row, 1, 1);
		Intent opened = shadowOf(news).getNextStartedActivity();
		assertEquals(topicId, opened.getStringExtra("id"));
		TopicActivity mine = openTopic(opened);
		ListView mineReplies = mine.findViewById(R.id.detail_reply_list);
		assertEquals(1, mineReplies.getAdapter().getCount());
		assertTrue(texts(mineReplies.getAdapter().getView(0, null, mineReplies)).contains("蒋妈妈"));
	}

	@Test
	public void newRepliesPageBackToOlderOnesAndAreNotListedOnceSeen() {
		Session parent = user("朱妈妈", 0);
		Session teacher = user("秦老师", 1);
		QuanInfo c = createQuan("小星星班", 1);
		addFriend(c.getId(), parent.mobile, "朱妈妈");
		String topicId = publish(c.getId(), 0, "请假请留言");
		parent.resumeFromServer();
		// Posts four replies as the parent, one at a time.
		for (String text : new String[] {"一", "二", "三", "四"}) {
			// The one-element array lets the anonymous Request set a flag that the wait lambda can
			// read.
			final boolean[] done = {false};
			JSONObject svbody = new JSONObject();
			try {
				// reply_to_msgid ties each message to the topic, so it lists as a reply to it.
				svbody.put("text", "请假" + text).put("reply_to_msgid", topicId);
			} catch (org.json.JSONException e) {
				throw new AssertionError(e);
			}
			new Request(app()) {
				@Override
				public void onRequestSuccess(JSONObject resp) {
					done[0] = true;
				}
			}.request("send_message", svbody);
			// Waiting for each success before the next send keeps the four replies in sending
			// order on the server.
			waitUntil(() -> done[0]);
		}

		teacher.resumeFromServer();
		NewMsgActivity news = open(new Intent(app(), NewMsgActivity.class).putExtra("ROLE", "3"),
				NewMsgActivity.class);
		ListView list = news.findViewById(R.id.send_range_list);
		// Five rows means three replies plus the two extra rows, so the first page holds three of
		// the four. Row 3 holds "请假四", the last one sent.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		assertTrue(texts(list.getAdapter().getView(3, null, list)).contains("请假四"));
		// The footer loads the older reply: the count goes from 5 to 6 and "请假一" lands at row 4.
		news.findViewById(R.id.list_footview).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 6);
		assertTrue(texts(list.getAdapter().getView(4, null, list)).contains("请假一"));
		parent.resume();
		reply(topicId, "请假五");
		teacher.resume();
		// A pull released far enough: the header shows it refreshes and the listener runs.
		ReflectionHelpers.callInstanceMethod(list, "setState", ReflectionHelpers.ClassParameter.from(int.class, 3));
		// The private refresh listener is fetched by reflection and run directly, as a completed
		// pull would run it.
		ReflectionHelpers.<RTPullListView.OnRefreshListener>getField(list, "mRefreshListener").onRefresh();
		// Seven rows means five replies: the new "请假五" goes to row 1 ahead of the loaded ones, and
		// "请假一" moves from row 4 to row 5.
		waitUntil(() -> list.getAdapter().getCount() == 7);
		assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("请假五"));
		assertTrue(texts(list.getAdapter().getView(2, null, list)).contains("请假二"));
		assertTrue(texts(list.getAdapter().getView(5, null, list)).contains("请假一"));
		// Once the main looper has run, the header resets and row 0 shows only the pull-prompt
		// text.
		ShadowLooper.idleMainLooper();
		assertEquals(List.of(app().getString(R.string.rt_pull_list_pull)), texts(list.getAdapter().getView(0, null, list)));

		NewMsgActivity again = open(new Intent(app(), NewMsgActivity.class).putExtra("ROLE", "3"),
				NewMsgActivity.class);
		ListView none = again.findViewById(R.id.send_range_list);
		waitUntil(() -> none.getAdapter() != null);
		// A fresh list with the same role shows 2 rows, which means no replies: replies already
		// seen are not listed again.
		assertEquals(2, none.getAdapter().getCount());
	}

	@Test
	public void posterProfileTakesARemarkThenDeletesTheFriendship() {
		Session parent = user("韩爸爸", 0);
		Session teacher = user("杨老师", 1);
		QuanInfo c = createQuan("向日葵班", 1);
		addFriend(c.getId(), parent.mobile, "韩爸爸");
		String topicId = publish(c.getId(), 0, "明天春游");

		parent.resumeFromServer();
		syncContacts();
		TopicActivity topic = openTopic(new Intent(app(), TopicActivity.class).putExtra("id", topicId));
		// Clicking the poster's name opens his profile, which is reached by a started intent.
		topic.findViewById(R.id.detail_user_id).performClick();
		FriendInfo2Activity profile = open(shadowOf(topic).getNextStartedActivity(), FriendInfo2Activity.class);
		waitUntil(() -> "杨老师".equals(text(profile, R.id.name)));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_more).getVisibility());
		assertEquals(app().getString(R.string.send_message), text(profile, R.id.msg_send));

		profile.findViewById(R.id.btn_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_edit_remark).performClick();
		Intent edit = shadowOf(profile).getNextStartedActivity();
		// The edit-remark intent carries the friend's uid; it is reused at the end of the test
		// after the friendship is gone.
		assertEquals(teacher.id, edit.getStringExtra("uid"));
		EditRemarksActivity remark = open(edit, EditRemarksActivity.class);
		// The remark field starts with the friend's current name.
		assertEquals("杨老师", ((EditText) remark.findViewById(R.id.remarks)).getText().toString());
		((EditText) remark.findViewById(R.id.remarks)).setText("大宝班主任");
		remark.findViewById(R.id.btn_save).performClick();
		waitUntil(remark::isFinishing);
		// Saving writes the remark as the LocalFriend nickname. The forwarded result then makes
		// the profile show the remark label followed by the remark.
		assertEquals("大宝班主任", new LocalFriend(remark).getById(teacher.id).getNickname());
		shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, shadowOf(remark).getResultIntent());
		assertEquals(app().getString(R.string.remark) + "：大宝班主任", text(profile, R.id.nickname));

		profile.findViewById(R.id.btn_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
		confirm(app().getString(R.string.confirm_delete));
		waitUntil(profile::isFinishing);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast sent reports the deletion with is_delete_do true, for any screen
		// listening for BACKFROM_FRIEND_INFO.
		Intent back = sent.get(sent.size() - 1);
		assertEquals("com.renvefen.renvefen.BACKFROM_FRIEND_INFO", back.getAction());
		assertTrue(back.getBooleanExtra("is_delete_do", false));

		syncContacts();
		FriendInfo2Activity after = open(new Intent(app(), FriendInfo2Activity.class).putExtra("uid", teacher.id),
				FriendInfo2Activity.class);
		waitUntil(() -> "杨老师".equals(text(after, R.id.name)));
		// After a sync, the former friend's profile has no remark, and the send-message button
		// stays visible.
		assertEquals("", text(after, R.id.nickname));
		assertEquals(View.VISIBLE, after.findViewById(R.id.msg_send).getVisibility());
		// Saving a remark through the old intent is refused with a dialog, and the screen stays
		// open.
		EditRemarksActivity again = open(edit, EditRemarksActivity.class);
		again.findViewById(R.id.btn_save).performClick();
		waitUntil(() -> dialogWith("对方不是你的好友") != null);
		assertFalse(again.isFinishing());
	}

	// ---- job 47: legacy phone-book import

	/** The device's phone book: contacts with their numbers and groups, as ContactsContract serves them. */
	public static class PhoneBook extends DeviceStore {
		/**
		 * Each string is a table definition handed to DeviceStore, whose db field the methods
		 * below use. The tables hold contacts, their phone numbers, group-membership data rows and
		 * group summaries.
		 */
		public PhoneBook() {
			super("contacts (_id integer primary key, display_name text, has_phone_number integer)",
					"phones (contact_id integer, data1 text, data2 integer, data3 text)",
					"data (raw_contact_id integer, contact_id integer, display_name text, mimetype text, data1 text)",
					"groups_summary (_id integer, title text, deleted integer, group_visible integer, summ_count integer, summ_phones integer)");
		}

		/**
		 * Inserts one contact, with has_phone_number 1 only if numbers are given, plus one
		 * mobile-typed phones row per number. Returns the contact's row id, which the tests use as
		 * the contact id in picked URIs and groups.
		 */
		long person(String name, String... numbers) {
			ContentValues c = new ContentValues();
			c.put("display_name", name);
			c.put("has_phone_number", numbers.length > 0 ? 1 : 0);
			long id = db.insert("contacts", null, c);
			for (String number : numbers) {
				ContentValues p = new ContentValues();
				p.put("contact_id", id);
				p.put("data1", number);
				p.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
				db.insert("phones", null, p);
			}
			return id;
		}

		/**
		 * Inserts a visible, undeleted group whose summ_count and summ_phones both equal the
		 * member count. For example, group(5, "家长群", a, b) stores 2 and adds two data rows.
		 */
		void group(int id, String title, long... members) {
			ContentValues g = new ContentValues();
			g.put("_id", id);
			g.put("title", title);
			g.put("deleted", 0);
			g.put("group_visible", 1);
			g.put("summ_count", members.length);
			g.put("summ_phones", members.length);
			db.insert("groups_summary", null, g);
			for (long member : members) {
				ContentValues d = new ContentValues();
				d.put("raw_contact_id", member);
				d.put("contact_id", member);
				// Each membership row copies the member's display name from contacts, so members
				// must be added with person before they are grouped.
				d.put("display_name", DatabaseUtils.stringForQuery(db, "select display_name from contacts where _id=" + member, null));
				d.put("mimetype", ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
				// GroupMembership rows keep the group id as text in data1, which is how a data
				// query filters members by group.
				d.put("data1", String.valueOf(id));
				db.insert("data", null, d);
			}
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The first path segment picks the table. For example, contacts/7 reads contacts row
			// 7, data/phones reads phones, and a bare data reads the membership rows.
			List<String> path = uri.getPathSegments();
			String table = path.get(0);
			// ContactsContract.CommonDataKinds.Phone.CONTENT_URI has the path data/phones, so
			// longer data paths are served from the phones table.
			if (table.equals("data") && path.size() > 1) table = "phones";
			if (table.equals("contacts") && path.size() > 1) {
				// For a single-contact URI the id from the URI becomes the whole selection, and
				// the caller's selection and arguments are dropped.
				selection = "_id=" + ContentUris.parseId(uri);
				args = null;
			}
			return db.query(table, projection, selection, args, null, null,
					sortOrder == null ? null : sortOrder.replace("COLLATE LOCALIZED", ""));
		}
	}

	private static PhoneBook phoneBook() {
		// Registering under ContactsContract.AUTHORITY routes the app's contacts queries to this
		// provider for the rest of the test.
		return Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
	}

	private static Intent picked(long contact) {
		// Builds the result a contact picker returns: the contacts content URI with the contact id
		// appended, which PhoneBook.query turns into an id selection.
		return new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact));
	}

	@Test
	public void keywordImportAddsTheRegisteredParentAndOffersToInviteTheOther() {
		// Only the first parent is registered; the second gets a mobile nobody signed up with. The
		// third contact does not match either keyword.
		String wangMobile = signUp("王爸爸", 0), liMobile = newMobile();
		signUp("许老师", 1);
		PhoneBook book = phoneBook();
		book.person("王爸爸", wangMobile);
		book.person("李妈妈", liMobile);
		book.person("张老师", newMobile());

		FriendAddTypeActivity type = open(FriendAddTypeActivity.class);
		type.findViewById(R.id.box_keyword).performClick();
		SysContactsFilterActivity filter = open(shadowOf(type).getNextStartedActivity(), SysContactsFilterActivity.class);
		((EditText) filter.findViewById(R.id.cust_keyword)).setText("爸， 妈");
		filter.findViewById(R.id.ca_btn_ok).performClick();
		assertTrue(filter.isFinishing());
		// Idling for 100 ms lets the type screen start the next activity, which nextStarted then
		// returns.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

		ProbableParentsActivity2 pick = open(nextStarted(type), ProbableParentsActivity2.class);
		assertEquals(2, ((ListView) pick.findViewById(R.id.listview)).getAdapter().getCount());
		assertEquals("李妈妈，王爸爸", text(pick, R.id.names_selected));
		assertEquals("2", text(pick, R.id.selnum));
		pick.findViewById(R.id.btn_invite).performClick();
		waitUntil(pick::isFinishing);
		// Inviting adds the registered parent as a friend and leaves the unregistered one out.
		assertTrue(new LocalFriend(pick).friendExsist(wangMobile));
		assertFalse(new LocalFriend(pick).friendExsist(liMobile));
		// The invite-type dialog comes after a delay, and once confirmed it offers SMS sharing.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		confirm(app().getString(R.string.invite_type_choose));
		assertTrue(dialogWith(app().getString(R.string.kww_share_sms)) != null);
	}

	@Test
	public void groupAndWholeBookImportsListTheirPeopleAndAnEmptyChoiceIsRefused() {
		signUp("吕老师", 1);
		PhoneBook book = phoneBook();
		long a = book.person("施爸爸", newMobile());
		long b = book.person("孔妈妈", newMobile());
		book.person("曹老师", newMobile(), newMobile());
		// A landline-style number; of the four contacts, only three are listed by the whole-book
		// import below.
		book.person("座机", "6228800");
		book.group(5, "家长群", a, b);

		FriendAddTypeActivity type = open(FriendAddTypeActivity.class);
		type.findViewById(R.id.box_group).performClick();
		SysContactsGroupActivity groups = open(shadowOf(type).getNextStartedActivity(), SysContactsGroupActivity.class);
		ListView lv = groups.findViewById(R.id.contactsgroup_listview);
		waitUntil(() -> lv.getAdapter() != null);
		View row = lv.getAdapter().getView(0, null, lv);
		// The group row shows its title, two spaces and the summ_count in brackets.
		assertTrue(texts(row).contains("家长群  (2)"));
		lv.performItemClick(row, 0, 0);
		groups.findViewById(R.id.aft_btn_ok).performClick();
		ProbableParentsActivity2 members = open(nextStarted(type), ProbableParentsActivity2.class);
		assertEquals(2, ((ListView) members.findViewById(R.id.listview)).getAdapter().getCount());
		assertEquals("2", text(members, R.id.selnum));

		type.findViewById(R.id.box_multi).performClick();
		ProbableParentsActivity2 all = open(nextStarted(type), ProbableParentsActivity2.class);
		ListView everyone = all.findViewById(R.id.listview);
		assertEquals(3, everyone.getAdapter().getCount());
		// The whole-book list starts with nothing selected, so selnum is hidden. Inviting then
		// toasts the empty-selection tip and keeps the screen open.
		assertEquals(View.GONE, all.findViewById(R.id.selnum).getVisibility());
		all.findViewById(R.id.btn_invite).performClick();
		assertEquals(app().getString(R.string.tip_probable_parents_sel_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(all.isFinishing());
	}

	@Test
	public void singleAddTakesAPickedContactIntoTheCurrentClass() {
		String yanMobile = signUp("严爸爸", 0);
		signUp("华老师", 1);
		QuanInfo c = createQuan("苹果班", 1);
		// The sync makes the new class known locally, so the add screen shows it as the target
		// quan.
		syncContacts();
		PhoneBook book = phoneBook();
		long yan = book.person("严爸爸", yanMobile);
		// A seven-digit number, which the add screen flags with the fewer-than-11-digits tip.
		long shortOne = book.person("金奶奶", "1390000");

		FriendAddTypeActivity type = open(FriendAddTypeActivity.class);
		type.findViewById(R.id.box_single).performClick();
		FriendAddActivity add = open(shadowOf(type).getNextStartedActivity(), FriendAddActivity.class);
		assertEquals("苹果班", text(add, R.id.tv_quan_name));

		add.findViewById(R.id.mobile).performClick();
		Intent pickShort = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pickShort.getAction());
		shadowOf(add).receiveResult(pickShort, Activity.RESULT_OK, picked(shortOne));
		assertEquals(app().getString(R.string.tips_mobile_length_lessthan_11), text(add, R.id.mobile_tip));
		add.findViewById(R.id.btn_save).performClick();
		// Saving with only the short number still asks to confirm, then reports that no friend was
		// chosen.
		confirm("确定邀请他们加入班级“苹果班”吗？");
		waitUntil(() -> dialogWith("未选择任何好友") != null);

		add.findViewById(R.id.mobile).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, picked(yan));
		assertEquals(yanMobile, text(add, R.id.mobile));
		assertEquals("严爸爸", text(add, R.id.nickname));
		add.findViewById(R.id.btn_save).performClick();
		confirm("确定邀请他们加入班级“苹果班”吗？");
		waitUntil(add::isFinishing);
		assertTrue(new LocalFriend(add).friendExsist(yanMobile));
		// Two members: the class's master and the added parent.
		assertEquals(2, new LocalQuan(add).getById(c.getId()).getMemberCount());
	}

	@Test
	public void recommendationFromTheContactsHeaderTextsTheContactACode() {
		signUp("何园长", 2);
		PhoneBook book = phoneBook();
		String friendMobile = newMobile();
		long friend = book.person("吕校长", friendMobile);
		long shortOne = book.person("老宅", "6228800");
		String plusMobile = newMobile();
		// The number is stored with a +86 prefix and a space. The SMS later goes to the bare
		// mobile, so the prefix is stripped.
		long plus = book.person("魏主任", "+86 " + plusMobile);

		FriendsActivity contacts = open(FriendsActivity.class);
		contacts.findViewById(R.id.as_listitem_tyz).performClick();
		TyzActivity tyz = open(shadowOf(contacts).getNextStartedActivity(), TyzActivity.class);
		WebView list = tyz.findViewById(R.id.webview);
		waitUntil(() -> shadowOf(list).getLastLoadedUrl() != null);
		// The web list loads the portal URL with the user's mobile as the u parameter.
		assertTrue(shadowOf(list).getLastLoadedUrl().startsWith(Constant.URL_APPWEBPORTAL + "?u=" + Cache.USERINFO.getMobile()));

		tyz.findViewById(R.id.box_dotyz).performClick();
		// The first click asks for confirmation before the contact picker is started.
		confirm(app().getString(R.string.tyz_firstclick_prompt));
		Intent pickShort = shadowOf(tyz).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pickShort.getAction());
		shadowOf(tyz).receiveResult(pickShort, Activity.RESULT_OK, picked(shortOne));
		assertEquals(app().getString(R.string.tips_mobile_length_lessthan_11), ShadowToast.getTextOfLatestToast());

		tyz.findViewById(R.id.box_dotyz).performClick();
		Intent pick = shadowOf(tyz).getNextStartedActivity();
		shadowOf(tyz).receiveResult(pick, Activity.RESULT_OK, picked(friend));
		// A valid pick starts an SMS to that mobile, with a six-digit recommendation code in the
		// body. The web list is reloaded once.
		Intent sms = nextStarted(tyz);
		assertEquals("smsto:" + friendMobile, sms.getDataString());
		String body = sms.getStringExtra("sms_body");
		assertTrue(body, body.matches("吕校长您好，我是何园长，.*推荐码\\d{6}.*"));
		assertEquals(1, shadowOf(list).getReloadInvocations());

		tyz.findViewById(R.id.box_dotyz).performClick();
		Intent pickPlus = shadowOf(tyz).getNextStartedActivity();
		shadowOf(tyz).receiveResult(pickPlus, Activity.RESULT_OK, picked(plus));
		assertEquals("smsto:" + plusMobile, nextStarted(tyz).getDataString());
	}

	// ---- job 48: misc

	@Test
	public void boundCacheServiceMeasuresAndClearsTheImageCache() throws Exception {
		String[] cache = Constant.getCachePathes();
		// Writes 300 bytes into the first cache directory and 200 bytes into a subdirectory of the
		// second, so the measured size of 500 proves that nested files are counted.
		java.io.File photo = new java.io.File(cache[0], "p1.jpg"), nested = new java.io.File(cache[1], "big/p2.jpg");
		nested.getParentFile().mkdirs();
		java.nio.file.Files.write(photo.toPath(), new byte[300]);
		java.nio.file.Files.write(nested.toPath(), new byte[200]);

		Intent bind = new Intent(app(), CacheManagerService.class);
		ServiceController<CacheManagerService> controller = Robolectric.buildService(CacheManagerService.class, bind).create().bind();
		// onBind is called on the service again to get the binder. Its getService returns the
		// instance whose callbacks are set below.
		CacheManagerService service = ((CacheManagerService.MyBinder) controller.get().onBind(bind)).getService();
		final long[] size = {-1}, cleared = {-1};
		service.setCallBack(new CacheManagerService.CallBack() {
			public void cleared(long cacheSize) {
				cleared[0] = cacheSize;
			}

			public void sizeGeted(long cacheSize) {
				size[0] = cacheSize;
			}
		});
		service.startGetCacheSize();
		waitUntil(() -> size[0] == 500);
		service.startClearCache();
		// Clearing reports the 500 bytes removed and deletes both files, so the next measure
		// reports 0.
		waitUntil(() -> cleared[0] == 500);
		assertFalse(photo.exists() || nested.exists());
		// The size slot is reset so the wait that follows can only pass on a fresh report.
		size[0] = -1;
		service.startGetCacheSize();
		waitUntil(() -> size[0] == 0);
		// Unbinding before destroy ends the service the way a bound client would.
		controller.unbind().destroy();
	}

	@Test
	public void topbarMenusOpenQuanCreationAndWebPageSharing() {
		signUp("韩老师", 1);
		FragmentActivity host = open(FragmentActivity.class);
		TopbarFragment bar = new TopbarFragment();
		// The fragment is committed and its pending transaction run before the menu calls, so its
		// views exist when the menus open.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bar).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		bar.showPlusDialog();
		// Item 0 of AF_add_what opens quan creation, and item 4 of message_type_items opens URL
		// sharing.
		clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), array(R.array.AF_add_what)[0]);
		assertEquals(QuanCreateTypeSelectActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		bar.showMessagTypeDialog();
		clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), array(R.array.message_type_items)[4]);
		assertEquals(ShareUrlActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void legacyHeadersAndShareSettingsAnswerTheirButtons() {
		ShareSettingsActivity share = open(ShareSettingsActivity.class);
		// With no Weibo account linked, the user field is empty.
		assertEquals("", text(share, R.id.tv_sinaweibo_user));
		share.findViewById(R.id.btn_back).performClick();
		assertTrue(share.isFinishing());

		ActivityController<FragmentActivity> hc = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentActivity host = hc.get();
		final List<String> calls = new ArrayList<String>();
		TopbarNormalFragment normal = new TopbarNormalFragment();
		// The callback sets the page title from onCreate, so the title check below shows that
		// onCreate ran during the commit.
		normal.setCallBack(new TopbarNormalFragment.Callback() {
			public void onCreate() {
				calls.add("create");
				normal.setPageTitle("班级相册");
			}

			public void onBack() {
				calls.add("back");
			}

			public void onOk() {
				calls.add("ok");
			}
		});
		TopbarFragment tabs = new TopbarFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, normal)
				.add(android.R.id.content, tabs).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		assertEquals("班级相册", text(host, R.id.page_title));
		normal.getBtnBack().performClick();
		normal.getBtnOK().performClick();
		// The calls list proves the order: create on attach, then back and ok as the buttons are
		// clicked.
		assertEquals(List.of("create", "back", "ok"), calls);

		android.widget.RadioButton feed = host.findViewById(R.id.main_tab_kww_feed_radio_btn);
		feed.setChecked(true);
		// Checking the tab swaps its background to the pressed drawable, and unchecking restores
		// the normal one.
		assertEquals(R.drawable.top_left_tab_text_bg_pressed, shadowOf(feed.getBackground()).getCreatedFromResId());
		feed.setChecked(false);
		assertEquals(R.drawable.top_left_tab_text_bg_normal, shadowOf(feed.getBackground()).getCreatedFromResId());
		java.util.HashMap<String, Object> counts = new java.util.HashMap<String, Object>();
		counts.put("topic_count", 1);
		counts.put("file_count", 3);
		counts.put("is_uploading", true);
		// Sends the upload counts as a HashMap extra under "hashmap" to the receiver the tab
		// fragment registers for this action.
		host.sendBroadcast(new Intent("com.renvefen.renvefen.UPLOADLIST_UPDATE").putExtra("hashmap", counts));
		ShadowLooper.idleMainLooper();
		// Destroying the host has to remove that receiver, which the check below asserts.
		hc.pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(w -> w.getIntentFilter().hasAction("com.renvefen.renvefen.UPLOADLIST_UPDATE")));
	}
}
