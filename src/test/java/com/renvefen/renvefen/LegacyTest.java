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

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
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

	/** The session's user adds registered mobiles as friends and, with a quan id, as its members (add_friends). */
	private static void addFriends(String quanId, String... mobiles) {
		final boolean[] done = {false};
		ArrayList<FriendInfo> fds = new ArrayList<FriendInfo>();
		for (String mobile : mobiles) {
			FriendInfo friend = new FriendInfo();
			friend.setMobile(mobile);
			fds.add(friend);
		}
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

	/** Opens the quan centre and waits for the privileges; the master's first-visit prompt is confirmed. */
	private static QuanEntranceActivity openEntrance(QuanInfo quan) {
		QuanEntranceActivity entrance = Robolectric.buildActivity(QuanEntranceActivity.class,
				new Intent(app(), QuanEntranceActivity.class).putExtra("quaninfo", quan)).setup().get();
		if (Cache.USERINFO.getId().equals(quan.getUid())) {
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
		QuanEntranceActivity entrance = openEntrance(k);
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
		addFriends(k.getId(), teacherMobile);
		addFriends(c.getId(), teacherMobile);
		syncContacts();

		QuanEntranceActivity entrance = openEntrance(k);
		menu(entrance).onActivityResult(12, Activity.RESULT_OK, new Intent().putExtra("quaninfo", c));
		Intent classPicker = shadowOf(entrance).getNextStartedActivity();
		assertEquals(c.getId(), ((QuanInfo) classPicker.getParcelableExtra("quaninfo")).getId());
		shadowOf(entrance).receiveResult(classPicker, Activity.RESULT_OK, pickMember(classPicker, "冯老师"));
		confirm(app().getString(R.string.AQE_quan_master_transfer_des));
		assertTrue(entrance.isFinishing());
		waitUntil(() -> "转移成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(teacher, new LocalQuan(entrance).getById(c.getId()).getUid());

		QuanEntranceActivity again = openEntrance(k);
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
		addFriends(k.getId(), teacherMobile);

		resume(teacherToken);
		syncContacts();
		QuanEntranceActivity member = openEntrance(k);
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
		QuanEntranceActivity master = openEntrance(k);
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
}
