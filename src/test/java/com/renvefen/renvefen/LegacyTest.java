package com.renvefen.renvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvefen.renvefen.daoimpl.IUserDaoImpl;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.ldb.LocalFriend;
import com.renvefen.renvefen.ldb.LocalQuan;
import com.renvefen.renvefen.obj.contact.FriendInfo;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.ContactUtility;
import com.renvefen.renvefen.util.QuanUtility;
import com.renvefen.renvefen.util.Request;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Legacy (v1) screens: jobs 45 (quan centre), 46 (messages and friends), 47 (phone-book import)
 * and 48 (misc).
 */
public class LegacyTest extends JobTestBase {

	// ---- sessions, quans and dialogs

	/** Makes the user behind this token the session's user again (user/myinfo fills Cache.USERINFO). */
	private static void resume(String token) {
		Constant.setAuth(token);
		final boolean[] done = {false};
		new IUserDaoImpl().getCurrentUserInfo(app(), new IOperateCallBack() {
			public void onSucc(Object data) {
				done[0] = true;
			}

			public void onFail(String reason) {
				throw new AssertionError(reason);
			}

			public void onError(String error) {
				throw new AssertionError(error);
			}
		});
		waitUntil(() -> done[0]);
	}

	private static QuanInfo createQuan(String name, int type, String pids) {
		final QuanInfo[] made = {null};
		QuanUtility qu = new QuanUtility(app());
		qu.setQuanAddCallBack(new QuanUtility.QuanAddCallBack() {
			public void onSuccess(QuanInfo ifo) {
				made[0] = ifo;
			}

			public void onFailure(int result, String desc) {
				throw new AssertionError(desc);
			}
		});
		qu.startQuanAdd(name, type, pids, false);
		waitUntil(() -> made[0] != null);
		return made[0];
	}

	/** The session's user adds a registered mobile as a friend under a name and, with a quan id, to the quan (add_friends). */
	private static void addFriend(String quanId, String mobile, String nickname) {
		final boolean[] done = {false};
		FriendInfo friend = new FriendInfo();
		friend.setMobile(mobile);
		friend.setNickname(nickname);
		ArrayList<FriendInfo> fds = new ArrayList<FriendInfo>();
		fds.add(friend);
		new Request(app()) {
			@Override
			public void onRequestSuccess(JSONObject resp) {
				done[0] = true;
			}
		}.addFriends(quanId, fds);
		waitUntil(() -> done[0]);
	}

	/** Rewrites the local friend and quan tables from the server, as the contacts tab does. */
	private static void syncContacts() {
		final boolean[] done = {false};
		ContactUtility cu = new ContactUtility(app());
		cu.setCntListCallBack((cnts, quans, friends) -> done[0] = true);
		cu.startGetRemoteCntList(false);
		waitUntil(() -> done[0]);
	}

	/** Publishes a text topic to a quan as the upload service does (topic/publish). */
	private static String publish(String quanId, String text) {
		final String[] id = {null};
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("access_token", Constant.getAuth()));
		pairs.add(new BasicNameValuePair("text", text));
		pairs.add(new BasicNameValuePair("quan_ids", quanId));
		pairs.add(new BasicNameValuePair("type", "0"));
		pairs.add(new BasicNameValuePair("files", ""));
		new Request(app()) {
			@Override
			public void onRequestSuccess(JSONObject resp) {
				id[0] = resp.optJSONObject("svbody").optString("topic_id");
			}
		}.request(pairs, "topic/publish");
		waitUntil(() -> id[0] != null);
		return id[0];
	}

	/** The newest dialog on screen that shows the text. */
	private static Dialog dialogWith(String text) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (d.isShowing() && texts(d.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text))) return d;
		}
		return null;
	}

	private static void confirm(String text) {
		waitUntil(() -> dialogWith(text) != null);
		dialogWith(text).findViewById(R.id.btn_ok).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String[] array(int id) {
		return app().getResources().getStringArray(id);
	}

	/** Opens the quan centre and waits for the privileges; a master's first visit is greeted until he confirms. */
	private static QuanEntranceActivity openEntrance(QuanInfo quan, boolean firstVisit) {
		QuanEntranceActivity entrance = Robolectric.buildActivity(QuanEntranceActivity.class,
				new Intent(app(), QuanEntranceActivity.class).putExtra("quaninfo", quan)).setup().get();
		if (firstVisit) {
			confirm(array(R.array.AQE_first_prompt)[quan.getTheType()].replace("{NAME}", Cache.USERINFO.getName()));
		}
		waitUntil(() -> entrance.findViewById(R.id.box_website).getVisibility() == View.VISIBLE);
		return entrance;
	}

	private static QuanEntranceMenuFragment menu(QuanEntranceActivity entrance) {
		return (QuanEntranceMenuFragment) entrance.getSupportFragmentManager().findFragmentById(R.id.body);
	}

	/** Picks the member with this name in the member picker the intent opens, and returns the picker's answer. */
	private static Intent pickMember(Intent picker, String name) {
		QuanMbrsListActivity list = Robolectric.buildActivity(QuanMbrsListActivity.class, picker).setup().get();
		ListView lv = list.findViewById(R.id.fl_listview);
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
		assertEquals(3, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(1, null, lv);
		assertTrue(texts(row).toString(), texts(row).contains(name));
		lv.performItemClick(row, 1, 1);
		list.findViewById(R.id.btn_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		return shadowOf(list).getResultIntent();
	}

	// ---- job 45: legacy quan centre

	@Test
	public void quanCentreShowsTheMastersMenuSetsCurrentRenamesAndCountsPrivileges() {
		signUp("郑园长", 2);
		QuanInfo first = createQuan("阳光幼儿园", 2, "");
		QuanInfo k = createQuan("阳光分园", 2, "");
		syncContacts();
		QuanEntranceActivity entrance = openEntrance(k, true);
		assertEquals("阳光分园", text(entrance, R.id.page_title));
		assertEquals("阳光分园", text(entrance, R.id.tv_quanname_value));
		assertEquals("郑园长", text(entrance, R.id.tv_quan_master_value));
		assertEquals(k.getId(), text(entrance, R.id.tv_quan_key_value));
		assertEquals(View.VISIBLE, entrance.findViewById(R.id.btn_sendqyxx).getVisibility());
		assertEquals(View.VISIBLE, entrance.findViewById(R.id.btn_master_transfer).getVisibility());
		assertEquals(app().getString(R.string.AQE_quan_admin_transfer), text(entrance, R.id.btn_quit_or_tran));

		assertEquals(array(R.array.AQE_quan_setascurrent)[2], text(entrance, R.id.tv_setascurrent));
		entrance.findViewById(R.id.iv_iscurrent).performClick();
		waitUntil(() -> array(R.array.AQE_quan_setascurrent_done)[2].equals(text(entrance, R.id.tv_setascurrent)));
		assertEquals(View.GONE, entrance.findViewById(R.id.iv_iscurrent).getVisibility());
		assertEquals(k.getId(), Cache.USERINFO.getQuanId());
		assertEquals("阳光分园", Cache.USERINFO.getKindergarten());
		assertEquals(1, new LocalQuan(entrance).getById(k.getId()).getIsCurrent());
		assertEquals(0, new LocalQuan(entrance).getById(first.getId()).getIsCurrent());

		entrance.findViewById(R.id.box_quanname).performClick();
		Intent rename = shadowOf(entrance).getNextStartedActivity();
		QuanNameActivity name = Robolectric.buildActivity(QuanNameActivity.class, rename).setup().get();
		assertEquals(array(R.array.AQNAME_pagetitle)[2], text(name, R.id.page_title));
		((EditText) name.findViewById(R.id.et_name)).setText("阳光双语幼儿园");
		name.findViewById(R.id.btn_ok).performClick();
		waitUntil(name::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(name).getResultCode());
		shadowOf(entrance).receiveResult(rename, Activity.RESULT_OK, shadowOf(name).getResultIntent());
		assertEquals("阳光双语幼儿园", text(entrance, R.id.tv_quanname_value));
		assertEquals("阳光双语幼儿园", text(entrance, R.id.page_title));
		assertEquals("阳光双语幼儿园", new LocalQuan(entrance).getById(k.getId()).getName());

		entrance.findViewById(R.id.box_shouquan).performClick();
		QuanShouquanActivity grants = Robolectric.buildActivity(QuanShouquanActivity.class,
				shadowOf(entrance).getNextStartedActivity()).setup().get();
		String unit = app().getString(R.string.unit_ren);
		waitUntil(() -> ("1" + unit).equals(text(grants, R.id.tv_k_quanzxx_value)));
		assertEquals("1" + unit, text(grants, R.id.tv_k_bbczda_value));
		assertEquals(View.GONE, grants.findViewById(R.id.box_c_quanzxx).getVisibility());
	}

	@Test
	public void mastersHandAClassAndTheKindergartenToATeacherThroughTheMemberPicker() {
		signUp("冯老师", 1);
		String teacher = Cache.USERINFO.getId(), teacherMobile = Cache.USERINFO.getMobile(), teacherToken = Constant.getAuth();
		signUp("陈园长", 2);
		QuanInfo k = createQuan("星星幼儿园", 2, "");
		QuanInfo c = createQuan("星星大一班", 1, k.getId());
		addFriend(k.getId(), teacherMobile, "冯老师");
		addFriend(c.getId(), teacherMobile, "冯老师");
		syncContacts();

		QuanEntranceActivity entrance = openEntrance(k, true);
		menu(entrance).onActivityResult(12, Activity.RESULT_OK, new Intent().putExtra("quaninfo", c));
		Intent classPicker = shadowOf(entrance).getNextStartedActivity();
		assertEquals(c.getId(), ((QuanInfo) classPicker.getParcelableExtra("quaninfo")).getId());
		shadowOf(entrance).receiveResult(classPicker, Activity.RESULT_OK, pickMember(classPicker, "冯老师"));
		confirm(app().getString(R.string.AQE_quan_master_transfer_des));
		assertTrue(entrance.isFinishing());
		waitUntil(() -> "转移成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(teacher, new LocalQuan(entrance).getById(c.getId()).getUid());

		QuanEntranceActivity again = openEntrance(k, false);
		again.findViewById(R.id.btn_quit_or_tran).performClick();
		Intent picker = shadowOf(again).getNextStartedActivity();
		shadowOf(again).receiveResult(picker, Activity.RESULT_OK, pickMember(picker, "冯老师"));
		confirm(app().getString(R.string.AQE_quan_admin_transfer_confirm).replace("{QUANNAME}", "星星幼儿园")
				.replace("{TONAME}", "冯老师"));
		waitUntil(again::isFinishing);
		assertEquals(teacher, new LocalQuan(again).getById(k.getId()).getUid());

		resume(teacherToken);
		QuanEntranceActivity asTeacher = Robolectric.buildActivity(QuanEntranceActivity.class,
				new Intent(app(), QuanEntranceActivity.class).putExtra("quaninfo", k)).setup().get();
		waitUntil(() -> asTeacher.findViewById(R.id.btn_master_transfer).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aMemberQuitsTheMasterDissolvesAndTheGoneQuanIsRefused() {
		signUp("褚老师", 1);
		String teacherMobile = Cache.USERINFO.getMobile(), teacherToken = Constant.getAuth();
		signUp("卫园长", 2);
		String masterToken = Constant.getAuth();
		QuanInfo k = createQuan("月亮幼儿园", 2, "");
		addFriend(k.getId(), teacherMobile, "褚老师");

		resume(teacherToken);
		syncContacts();
		QuanEntranceActivity member = openEntrance(k, false);
		assertEquals(app().getString(R.string.AQE_quan_quit), text(member, R.id.btn_quit_or_tran));
		assertEquals(View.GONE, member.findViewById(R.id.box_delete).getVisibility());
		member.findViewById(R.id.box_quanname).performClick();
		assertEquals(array(R.array.AQE_quannameclick_notadmin)[2], ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(member).getNextStartedActivity());
		member.findViewById(R.id.btn_quit_or_tran).performClick();
		confirm(app().getString(R.string.confirm_quitquan));
		waitUntil(member::isFinishing);
		assertEquals(app().getString(R.string.AQE_quan_quited).replace("{QUAN_NAME}", "月亮幼儿园"),
				ShadowToast.getTextOfLatestToast());
		assertNull(new LocalQuan(member).getById(k.getId()));

		resume(masterToken);
		QuanEntranceActivity master = openEntrance(k, true);
		master.findViewById(R.id.btn_delete).performClick();
		confirm(app().getString(R.string.quan_delete_confirm));
		waitUntil(master::isFinishing);
		assertEquals(app().getString(R.string.AQE_quan_admin_delete_success).replace("{QUAN_NAME}", "月亮幼儿园"),
				ShadowToast.getTextOfLatestToast());

		resume(teacherToken);
		QuanEntranceActivity gone = Robolectric.buildActivity(QuanEntranceActivity.class,
				new Intent(app(), QuanEntranceActivity.class).putExtra("quaninfo", k)).setup().get();
		waitUntil(() -> "圈子不存在或已解散".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, gone.findViewById(R.id.box_website).getVisibility());
	}

	// ---- job 46: legacy messages and friends

	private static TopicActivity openTopic(Intent intent) {
		TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
		waitUntil(() -> topic.findViewById(R.id.all_detail_rela).getVisibility() == View.VISIBLE);
		return topic;
	}

	@Test
	public void repliesToMyTopicAreListedAndOpenTheTopicWithItsReplies() {
		signUp("蒋妈妈", 0);
		String parentMobile = Cache.USERINFO.getMobile(), parentToken = Constant.getAuth();
		signUp("沈老师", 1);
		String teacherToken = Constant.getAuth();
		QuanInfo c = createQuan("彩虹班", 1, "");
		addFriend(c.getId(), parentMobile, "蒋妈妈");
		String topicId = publish(c.getId(), "周五带水彩笔");

		resume(parentToken);
		TopicActivity topic = openTopic(new Intent(app(), TopicActivity.class).putExtra("id", topicId));
		assertEquals("周五带水彩笔", text(topic, R.id.detail_msg_text));
		assertEquals("沈老师", text(topic, R.id.detail_user_id));
		((EditText) topic.findViewById(R.id.et_reply)).setText("收到，谢谢老师");
		topic.findViewById(R.id.btn_complete).performClick();
		ListView replies = topic.findViewById(R.id.detail_reply_list);
		waitUntil(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 1);
		assertTrue(texts(replies.getAdapter().getView(0, null, replies)).contains("收到，谢谢老师"));
		assertEquals("", ((EditText) topic.findViewById(R.id.et_reply)).getText().toString());

		resume(teacherToken);
		NewMsgActivity news = Robolectric.buildActivity(NewMsgActivity.class,
				new Intent(app(), NewMsgActivity.class).putExtra("ROLE", "0")).setup().get();
		ListView list = news.findViewById(R.id.send_range_list);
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
		signUp("朱妈妈", 0);
		String parentMobile = Cache.USERINFO.getMobile(), parentToken = Constant.getAuth();
		signUp("秦老师", 1);
		String teacherToken = Constant.getAuth();
		QuanInfo c = createQuan("小星星班", 1, "");
		addFriend(c.getId(), parentMobile, "朱妈妈");
		String topicId = publish(c.getId(), "请假请留言");
		resume(parentToken);
		for (String text : new String[] {"一", "二", "三", "四"}) {
			final boolean[] done = {false};
			JSONObject svbody = new JSONObject();
			try {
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
			waitUntil(() -> done[0]);
		}

		resume(teacherToken);
		NewMsgActivity news = Robolectric.buildActivity(NewMsgActivity.class,
				new Intent(app(), NewMsgActivity.class).putExtra("ROLE", "3")).setup().get();
		ListView list = news.findViewById(R.id.send_range_list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		assertTrue(texts(list.getAdapter().getView(3, null, list)).contains("请假四"));
		news.findViewById(R.id.list_footview).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 6);
		assertTrue(texts(list.getAdapter().getView(4, null, list)).contains("请假一"));

		NewMsgActivity again = Robolectric.buildActivity(NewMsgActivity.class,
				new Intent(app(), NewMsgActivity.class).putExtra("ROLE", "3")).setup().get();
		ListView none = again.findViewById(R.id.send_range_list);
		waitUntil(() -> none.getAdapter() != null);
		assertEquals(2, none.getAdapter().getCount());
	}

	@Test
	public void posterProfileTakesARemarkThenDeletesTheFriendship() {
		signUp("韩爸爸", 0);
		String parentMobile = Cache.USERINFO.getMobile(), parentToken = Constant.getAuth();
		signUp("杨老师", 1);
		String teacher = Cache.USERINFO.getId();
		QuanInfo c = createQuan("向日葵班", 1, "");
		addFriend(c.getId(), parentMobile, "韩爸爸");
		String topicId = publish(c.getId(), "明天春游");

		resume(parentToken);
		syncContacts();
		TopicActivity topic = openTopic(new Intent(app(), TopicActivity.class).putExtra("id", topicId));
		topic.findViewById(R.id.detail_user_id).performClick();
		FriendInfo2Activity profile = Robolectric.buildActivity(FriendInfo2Activity.class,
				shadowOf(topic).getNextStartedActivity()).setup().get();
		waitUntil(() -> "杨老师".equals(text(profile, R.id.name)));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_more).getVisibility());
		assertEquals(app().getString(R.string.send_message), text(profile, R.id.msg_send));

		profile.findViewById(R.id.btn_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_edit_remark).performClick();
		Intent edit = shadowOf(profile).getNextStartedActivity();
		assertEquals(teacher, edit.getStringExtra("uid"));
		EditRemarksActivity remark = Robolectric.buildActivity(EditRemarksActivity.class, edit).setup().get();
		assertEquals("杨老师", ((EditText) remark.findViewById(R.id.remarks)).getText().toString());
		((EditText) remark.findViewById(R.id.remarks)).setText("大宝班主任");
		remark.findViewById(R.id.btn_save).performClick();
		waitUntil(remark::isFinishing);
		assertEquals("大宝班主任", new LocalFriend(remark).getById(teacher).getNickname());
		shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, shadowOf(remark).getResultIntent());
		assertEquals(app().getString(R.string.remark) + "：大宝班主任", text(profile, R.id.nickname));

		profile.findViewById(R.id.btn_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
		confirm(app().getString(R.string.confirm_delete));
		waitUntil(profile::isFinishing);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent back = sent.get(sent.size() - 1);
		assertEquals("com.renvefen.renvefen.BACKFROM_FRIEND_INFO", back.getAction());
		assertTrue(back.getBooleanExtra("is_delete_do", false));

		FriendInfo2Activity after = Robolectric.buildActivity(FriendInfo2Activity.class,
				new Intent(app(), FriendInfo2Activity.class).putExtra("uid", teacher)).setup().get();
		waitUntil(() -> "杨老师".equals(text(after, R.id.name)));
		assertEquals("", text(after, R.id.nickname));
		EditRemarksActivity again = Robolectric.buildActivity(EditRemarksActivity.class, edit).setup().get();
		again.findViewById(R.id.btn_save).performClick();
		waitUntil(() -> dialogWith("对方不是你的好友") != null);
		assertFalse(again.isFinishing());
	}
}
