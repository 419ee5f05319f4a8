/*
 * Robolectric tests for quan roles, parent and child quans, quitting, dismissing, and the Work
 * admin screen. Each test signs up or switches users, creates quans, opens a management screen and
 * clicks its views. Results are checked through a fresh server read (quanInfo), the local quan
 * store, toasts and view visibility. Pickers are driven by pick: it opens the activity the caller
 * last started for a result, lets a Pick act on it, then hands the picker's result back.
 * Cache.USERINFO holds the signed-in user, so the order of signUp and resumeFromServer calls
 * decides who acts and whose id is read.
 */
package com.renvefen.renvefen;

import static com.renvefen.renvefen.QuanTest.clickListItem;
import static com.renvefen.renvefen.QuanTest.confirm;
import static com.renvefen.renvefen.QuanTest.grid;
import static com.renvefen.renvefen.QuanTest.loadTypes;
import static com.renvefen.renvefen.QuanTest.loadedList;
import static com.renvefen.renvefen.QuanTest.openManage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvefen.renvefen.activity.contact.QuanChildManage;
import com.renvefen.renvefen.activity.contact.QuanChildrenSelectActivity;
import com.renvefen.renvefen.activity.contact.QuanCyxxActivity;
import com.renvefen.renvefen.activity.contact.QuanManageActivity;
import com.renvefen.renvefen.activity.contact.QuanMemberSelectActivity;
import com.renvefen.renvefen.activity.contact.QuanNameModifyActivity;
import com.renvefen.renvefen.activity.contact.QuanParentSelectActivity;
import com.renvefen.renvefen.activity.contact.SwitchPower;
import com.renvefen.renvefen.activity.work.QuanManageThroughWork;
import com.renvefen.renvefen.fragment.contact.QuanListFragment;
import com.renvefen.renvefen.ldb.LocalQuan;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.QuanUtility;
import com.renvefen.renvefen.widget.CommenWebView;
import com.renvefen.renvefen.widget.SettingItemView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 26 (quan roles), 27 (quan hierarchy), 28 (quit/dismiss) and 30 (quan admin from Work). */
public class QuanAdminTest extends JobTestBase {

	/** Runs a picker opened for a result, lets the user act on it and hands its result back to the caller. */
	private interface Pick {
		/**
		 * Must leave the picker finishing, for example by clicking its confirm button, or pick
		 * waits on it.
		 */
		void on(Activity picker);
	}

	/**
	 * Must be called right after the click that launches the picker, because it takes the caller's
	 * next started-for-result intent. It opens that intent as cls and runs user on it. It then
	 * waits for the picker to finish and passes the picker's result code and intent to the caller.
	 * Idling the main looper afterwards lets the caller's result handling run before the test
	 * asserts.
	 */
	private static <T extends Activity> void pick(Activity caller, Class<T> cls, Pick user) {
		ShadowActivity.IntentForResult req = shadowOf(caller).getNextStartedActivityForResult();
		T picker = open(req.intent, cls);
		user.on(picker);
		waitUntil(picker::isFinishing);
		shadowOf(caller).receiveResult(req.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Clicks the row of each given id in the picker's loaded list, then confirms. With no ids it
	 * confirms an empty selection, which masterTransferFromManageScreen uses to check that nothing
	 * changes.
	 */
	private static Pick members(String... ids) {
		return picker -> {
			ListView lv = loadedList(picker);
			for (String id : ids) clickListItem(lv, id);
			picker.findViewById(R.id.btn_setting).performClick();
		};
	}

	/**
	 * The screen fills in asynchronously, so this waits until the grid, its adapter and the "名称"
	 * row all exist before returning.
	 */
	private static QuanManageThroughWork openWork(String quanId) {
		Intent it = new Intent(app(), QuanManageThroughWork.class).putExtra("quan_id", quanId);
		QuanManageThroughWork a = Robolectric.buildActivity(QuanManageThroughWork.class, it).setup().get();
		waitUntil(() -> grid(a) != null && grid(a).getmAdapter() != null && row(a, "名称") != null);
		return a;
	}

	/**
	 * Rows are found by the tag label + "-left" under div_body. The result is null when the screen
	 * has no such row, which tests use to assert a row is absent.
	 */
	private static SettingItemView row(Activity work, String label) {
		return (SettingItemView) work.findViewById(R.id.div_body).findViewWithTag(label + "-left");
	}

	/**
	 * Depth-first search that returns the first ToggleButton at or below v, or null if there is
	 * none.
	 */
	private static ToggleButton toggle(View v) {
		if (v instanceof ToggleButton) return (ToggleButton) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ToggleButton t = toggle(((ViewGroup) v).getChildAt(i));
				if (t != null) return t;
			}
		}
		return null;
	}

	/**
	 * The one-element array lets the callback lambda store the result. The wait ends only once the
	 * callback has delivered a non-null QuanInfo.
	 */
	private static QuanInfo quanInfo(String quanId) {
		final QuanInfo[] got = {null};
		QuanUtility qu = new QuanUtility(app());
		qu.setGetQuanInfoCallBack(q -> got[0] = q);
		qu.startGetQuanInfo(quanId, false);
		waitUntil(() -> got[0] != null);
		return got[0];
	}

	// ---- job 26: quan roles

	@Test
	public void masterTransferFromManageScreen() {
		// 孔妈妈 signs up first, so heir holds her id. 曹老师 then signs up and is the one who creates
		// and manages the quan.
		signUp("孔妈妈", 0);
		String heir = Cache.USERINFO.getId();
		signUp("曹老师", 1);
		QuanInfo q = createQuan("小五班", 1);
		addMembers(q.getId(), heir);
		QuanManageActivity manage = openManage(q.getId());

		manage.findViewById(R.id.box_master_trans).performClick();
		pick(manage, QuanMemberSelectActivity.class, members());
		// Because pick with no members confirms an empty selection, the transfer box must stay
		// visible.
		assertEquals("an empty pick changes nothing", View.VISIBLE, manage.findViewById(R.id.box_master_trans).getVisibility());

		manage.findViewById(R.id.box_master_trans).performClick();
		pick(manage, QuanMemberSelectActivity.class, members(heir));
		// After a real transfer the box hides, the master label shows the heir and the server uid
		// is the heir. The old master can no longer rename the quan, and the button offers quit
		// rather than delete.
		waitUntil(() -> manage.findViewById(R.id.box_master_trans).getVisibility() == View.GONE);
		assertEquals("孔妈妈", text(manage, R.id.tv_master));
		assertEquals(heir, quanInfo(q.getId()).getUid());
		// Clears earlier launches so the assertNull below sees only what the box_name click
		// started.
		shadowOf(manage).clearNextStartedActivities();
		manage.findViewById(R.id.box_name).performClick();
		assertNull("only the master renames the quan", shadowOf(manage).getNextStartedActivity());
		assertEquals(app().getString(R.string.cnt_quan_manage_btn_quit), text(openManage(q.getId()), R.id.btn_quit_or_delete));
	}

	@Test
	public void aRefusedTransferLeavesNoWaitingDialog() {
		signUp("魏园长", 2);
		QuanInfo k = createQuan("太阳幼儿园", 2);
		QuanEntranceActivity entrance = open(new Intent(app(), QuanEntranceActivity.class).putExtra("quaninfo", k),
				QuanEntranceActivity.class);
		waitUntil(() -> entrance.findViewById(R.id.box_website).getVisibility() == View.VISIBLE);
		entrance.findViewById(R.id.btn_quit_or_tran).performClick();
		// The picker's result is fed in directly rather than through pick, carrying the signed-in
		// user's own id and name.
		shadowOf(entrance).receiveResult(shadowOf(entrance).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
				.putExtra("idy", new String[] {Cache.USERINFO.getId()}).putExtra("namey", new String[] {"魏园长"}));
		confirm();
		waitUntil(() -> "你已经是圈主".equals(ShadowToast.getTextOfLatestToast()));
		ShadowLooper.idleMainLooper();
		assertNull(entrance.getSupportFragmentManager().findFragmentByTag("request_progress"));
	}

	@Test
	public void assistantsSetFromWorkAdminScreen() {
		// 金老师 signs up last, so 金老师 creates the quan and is its master. addMembers takes the two
		// member ids joined by a comma.
		Session assistant = user("严老师", 1);
		signUp("华老师", 1);
		String two = Cache.USERINFO.getId();
		signUp("金老师", 1);
		QuanInfo q = createQuan("小六班", 1);
		addMembers(q.getId(), assistant.id + "," + two);
		QuanManageThroughWork work = openWork(q.getId());

		row(work, "设置辅助管理员").performClick();
		pick(work, QuanMemberSelectActivity.class, members(assistant.id, two));
		// Waits until the grid's assistant ids contain both picked members.
		waitUntil(() -> grid(work).getAssistantIds() != null && grid(work).getAssistantIds().contains(assistant.id)
				&& grid(work).getAssistantIds().contains(two));

		// Acting as the assistant: the chatroom box shows, but the transfer box and the Work
		// screen's transfer row do not.
		assistant.resumeFromServer();
		QuanManageActivity manage = openManage(q.getId());
		assertEquals(View.VISIBLE, manage.findViewById(R.id.box_chatroom).getVisibility());
		assertEquals(View.GONE, manage.findViewById(R.id.box_master_trans).getVisibility());
		assertNull("only the master hands the quan over", row(openWork(q.getId()), "管理权转让"));
	}

	@Test
	public void principalHandsAClassToANewMaster() {
		// 吕老师 joins the kindergarten and creates a class under it; the third createQuan argument
		// is the parent id. 施老师 is added to that class as the heir.
		Session principal = user("何园长", 2);
		QuanInfo kg = createQuan("彩虹幼儿园", 2);
		Session teacher = newMember(principal, kg.getId(), "吕老师", 1);
		signUp("施老师", 1);
		String heir = Cache.USERINFO.getId();
		teacher.resumeFromServer();
		QuanInfo cls = createQuan("彩虹一班", 1, kg.getId());
		addMembers(cls.getId(), heir);

		principal.resumeFromServer();
		QuanManageActivity manage = openManage(kg.getId());
		manage.findViewById(R.id.box_banjqxzy).performClick();
		pick(manage, SwitchPower.class, picker -> {
			ListView lv = (ListView) picker.findViewById(R.id.listView);
			// SwitchPower is expected to list exactly one class, the one just created.
			waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
			lv.performItemClick(null, 0, 0);
		});
		// The manage screen launches the member picker after SwitchPower returns, so this second
		// pick reads that launch.
		pick(manage, QuanMemberSelectActivity.class, members(heir));
		waitUntil(() -> heir.equals(quanInfo(cls.getId()).getUid()));
	}

	// ---- job 27: quan hierarchy

	@Test
	public void parentsChildrenAndMemberCounts() {
		signUp("孟园长", 2);
		loadTypes();
		QuanInfo kg = createQuan("月亮幼儿园", 2);
		QuanInfo cls = createQuan("月亮一班", 1);
		QuanManageActivity manage = openManage(cls.getId());
		// A quan with no parent shows an empty parent label.
		assertEquals("", text(manage, R.id.tv_parent));

		manage.findViewById(R.id.box_parent).performClick();
		pick(manage, QuanParentSelectActivity.class, picker -> {
			ListView lv = (ListView) picker.findViewById(R.id.listview);
			waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
			// Confirming with nothing selected must show a toast and keep the picker open.
			picker.findViewById(R.id.btn_setting).performClick();
			assertEquals(app().getString(R.string.cnt_banselect_oneplease), ShadowToast.getTextOfLatestToast());
			assertFalse(picker.isFinishing());
			clickListItem(lv, kg.getId());
			picker.findViewById(R.id.btn_setting).performClick();
		});
		waitUntil(() -> "月亮幼儿园".equals(text(manage, R.id.tv_parent)));
		// The server stores the chosen parent's id in pids.
		assertEquals(kg.getId(), quanInfo(cls.getId()).getPids());

		// Contacts are synced before the child picker opens. In single-check mode the picker
		// returns the chosen id as the only entry of "ids".
		syncContacts();
		Intent children = new Intent(app(), QuanChildrenSelectActivity.class).putExtra("quan_id", kg.getId())
				.putExtra("page_title", "").putExtra(QuanListFragment.CHECK_MODE_SINGLE, true);
		QuanChildrenSelectActivity select = Robolectric.buildActivity(QuanChildrenSelectActivity.class, children).setup().get();
		clickListItem(loadedList(select), cls.getId());
		select.findViewById(R.id.btn_setting).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals(List.of(cls.getId()), shadowOf(select).getResultIntent().getStringArrayListExtra("ids"));

		QuanManageActivity kgManage = openManage(kg.getId());
		kgManage.findViewById(R.id.box_chengyxx).performClick();
		QuanCyxxActivity cyxx = open(shadowOf(kgManage).getNextStartedActivity(), QuanCyxxActivity.class);
		ListView list = (ListView) cyxx.findViewById(R.id.listView);
		// The kindergarten's member screen lists one child class, and its role counts read "1" and
		// "0". Clicking the row opens another QuanCyxxActivity for that class.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && "1".equals(text(cyxx, R.id.tv_role_1)));
		assertEquals("0", text(cyxx, R.id.tv_role_0));
		list.performItemClick(null, 0, 0);
		Intent classPage = shadowOf(cyxx).getNextStartedActivity();
		assertEquals(QuanCyxxActivity.class.getName(), classPage.getComponent().getClassName());
		assertEquals(cls.getId(), classPage.getStringExtra("quan_id"));
	}

	@Test
	public void groupAdminSeesItsKindergartensFromWork() {
		// The group admin signs up with type 4. The principal then creates a kindergarten under
		// the group.
		Session admin = user("秦主任", 4);
		QuanInfo group = createQuan("阳光教育集团", 4);
		Session principal = newMember(admin, group.getId(), "许园长", 2);
		principal.resumeFromServer();
		QuanInfo kg = createQuan("阳光二园", 2, group.getId());

		admin.resumeFromServer();
		QuanManageThroughWork work = openWork(group.getId());
		row(work, "下级").performClick();
		QuanChildManage children = open(shadowOf(work).getNextStartedActivity(), QuanChildManage.class);
		ListView list = (ListView) children.findViewById(R.id.listView);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		Intent site = shadowOf(children).getNextStartedActivity();
		assertEquals(CommenWebView.class.getName(), site.getComponent().getClassName());
		// The "下级" list opens a web page whose url is built from the child quan's id and whose
		// title is its name.
		assertEquals("http://" + kg.getId() + ".app.example/", site.getStringExtra("url"));
		assertEquals("阳光二园", site.getStringExtra("title"));
	}

	// ---- job 28: quit / dismiss

	@Test
	public void memberQuitsAndMasterDismisses() {
		Session member = user("朱爸爸", 0);
		Session master = user("尤老师", 1);
		QuanInfo q = createQuan("亲子活动群", 0);
		addMembers(q.getId(), member.id);

		member.resumeFromServer();
		syncContacts();
		// The member's first quit attempt is cancelled in the dialog, so the screen must stay
		// open.
		QuanManageActivity manage = openManage(q.getId());
		manage.findViewById(R.id.btn_quit_or_delete).performClick();
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(manage.isFinishing());
		manage.findViewById(R.id.btn_quit_or_delete).performClick();
		confirm();
		// A confirmed quit finishes the screen and drops the local quan record. Reopening then
		// gives the not-a-member toast.
		waitUntil(manage::isFinishing);
		assertNull(LocalQuan.newInstance(app()).getById(q.getId()));
		// The same intent is reused to reopen the screen after the quit and after the dismiss.
		Intent again = new Intent(app(), QuanManageActivity.class).putExtra("quan_id", q.getId());
		Robolectric.buildActivity(QuanManageActivity.class, again).setup();
		waitUntil(() -> "你不是该圈成员".equals(ShadowToast.getTextOfLatestToast()));

		master.resumeFromServer();
		QuanManageActivity own = openManage(q.getId());
		// The master sees delete instead of quit. Dismissing removes the local record, and
		// reopening gives the does-not-exist toast.
		assertEquals(app().getString(R.string.cnt_quan_manage_btn_delete), text(own, R.id.btn_quit_or_delete));
		own.findViewById(R.id.btn_quit_or_delete).performClick();
		confirm();
		waitUntil(own::isFinishing);
		assertNull(LocalQuan.newInstance(app()).getById(q.getId()));
		Robolectric.buildActivity(QuanManageActivity.class, again).setup();
		waitUntil(() -> "圈子不存在或已解散".equals(ShadowToast.getTextOfLatestToast()));
	}

	// ---- job 30: quan admin from Work

	@Test
	public void workAdminRenamesBansSpeakingAndDismisses() {
		signUp("沈老师", 1);
		QuanInfo q = createQuan("中一班", 1);
		QuanManageThroughWork work = openWork(q.getId());
		// A new quan's Work screen shows its name, master and the ban, transfer and dismiss rows.
		assertTrue(texts(work).containsAll(List.of("名称", "中一班", "沈老师", "禁止非管理人员发布", "管理权转让", "解散")));

		row(work, "名称").performClick();
		QuanNameModifyActivity rename = open(shadowOf(work).getNextStartedActivity(), QuanNameModifyActivity.class);
		((TextView) rename.findViewById(R.id.tv_name)).setText("中一班（周托）");
		rename.findViewById(R.id.btn_setting).performClick();
		waitUntil(rename::isFinishing);
		assertEquals("中一班（周托）", ((TextView) row(work, "名称").findViewById(R.id.value)).getText().toString());

		// The ban on non-admin posting starts on. Clicking it sets the server's
		// manage_speak_status to 0, and a reopened screen shows it off.
		ToggleButton ban = toggle(row(work, "禁止非管理人员发布"));
		assertTrue(ban.isChecked());
		ban.performClick();
		waitUntil(() -> quanInfo(q.getId()).getManage_speak_status() == 0);
		assertFalse(toggle(row(openWork(q.getId()), "禁止非管理人员发布")).isChecked());
		assertEquals("中一班（周托）", quanInfo(q.getId()).getName());

		// The dismiss control is a plain Button directly under div_body, not a tagged row, so it
		// is found as the first Button child.
		List<View> buttons = new ArrayList<View>();
		ViewGroup body = (ViewGroup) work.findViewById(R.id.div_body);
		for (int i = 0; i < body.getChildCount(); i++) if (body.getChildAt(i) instanceof Button) buttons.add(body.getChildAt(i));
		buttons.get(0).performClick();
		confirm();
		waitUntil(work::isFinishing);
		assertNull(LocalQuan.newInstance(app()).getById(q.getId()));
	}

	@Test
	public void workAdminHandsOverAndAFailedNoDisturbIsUndone() {
		Session heir = user("韩老师", 1);
		Session master = user("杨老师", 1);
		QuanInfo q = createQuan("中三班", 1);
		addMembers(q.getId(), heir.id);
		QuanManageThroughWork work = openWork(q.getId());

		row(work, "管理权转让").performClick();
		pick(work, QuanMemberSelectActivity.class, members(heir.id));
		// After the transfer the screen rebuilds without the transfer row, and the server uid
		// becomes the heir.
		waitUntil(() -> row(work, "名称") != null && row(work, "管理权转让") == null);
		assertEquals(heir.id, quanInfo(q.getId()).getUid());

		heir.resumeFromServer();
		// Acting as the heir, the old master is removed from the quan.
		removeMembers(q.getId(), master.id);

		master.resumeFromServer();
		// The toast count is taken before the click, so the check below can show that exactly one
		// new toast, the not-member one, appeared.
		int toasts = ShadowToast.shownToastCount();
		ToggleButton noDisturb = toggle(row(work, "免打扰"));
		noDisturb.performClick();
		waitUntil(() -> "你不是该圈成员".equals(ShadowToast.getTextOfLatestToast()));
		master.resumeFromServer();
		assertEquals("the undo sends nothing", toasts + 1, ShadowToast.shownToastCount());
		// The no-disturb toggle is back off after the server refused the change.
		assertFalse(noDisturb.isChecked());
	}
}
