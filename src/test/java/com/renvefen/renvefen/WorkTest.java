/*
 * Tests the Work tab of the launcher under Robolectric: the dashboard WorkActivity shows, where
 * each of its cards leads, the badges and red dot driven by counter events, switching to another
 * quan, and the member grid of a class. Three of the four tests start from workWithNewSchool,
 * which signs up, creates a school through QuanCreateActivity and waits for the dashboard content.
 * The helpers inflate a card from the grid adapter, click it and take the intent Robolectric
 * recorded. getNextStartedActivity removes the intent it returns, so each click must be followed
 * by exactly one read of its intent, in order. The tests share two pieces of static state: the
 * current quan id that WorkActivity exposes, and the default EventBus.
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
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renvefen.renvefen.activity.contact.QuanCreateActivity;
import com.renvefen.renvefen.activity.home.FeedListActivity;
import com.renvefen.renvefen.activity.setting.BarCodeActivity;
import com.renvefen.renvefen.activity.setting.MusicPhotoActivity;
import com.renvefen.renvefen.activity.work.QuanManageThroughWork;
import com.renvefen.renvefen.activity.work.SwitchGroup;
import com.renvefen.renvefen.activity.work.WorkActivity;
import com.renvefen.renvefen.event.OnGetNewEvent;
import com.renvefen.renvefen.event.OnRefreshGetNewEvent;
import com.renvefen.renvefen.model.QuanNewInfoBean;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.widget.CommenWebView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class WorkTest extends JobTestBase {

	/** The Work tab under the launcher. */
	private static WorkActivity openWork() {
		// The launcher is built with setup(), which creates, starts and resumes it, before the
		// Work tab is opened; the cast expects that tab's content to be a WorkActivity.
		return (WorkActivity) openTab(Robolectric.buildActivity(MainTabActivity.class).setup().get(), "kww_tab_work_key");
	}

	private static GridView cards(WorkActivity work) {
		return (GridView) work.findViewById(R.id.gridView);
	}

	/**
	 * A null convertView makes the adapter inflate a fresh view on each call. A badge read after a
	 * click therefore reflects the adapter's current state, not a view that was bound earlier.
	 */
	private static View card(WorkActivity work, int position) {
		return cards(work).getAdapter().getView(position, null, cards(work));
	}

	/**
	 * The click goes to the inner card view, so the listener set on that view runs. The result is
	 * null if the click started nothing.
	 */
	private static Intent click(WorkActivity work, int position) {
		card(work, position).findViewById(R.id.card).performClick();
		return shadowOf(work).getNextStartedActivity();
	}

	/**
	 * Only VISIBLE counts as new; INVISIBLE and GONE both read as false.
	 */
	private static boolean isNew(WorkActivity work, int position) {
		return card(work, position).findViewById(R.id.imageView_new).getVisibility() == View.VISIBLE;
	}

	private static String shownName(WorkActivity work) {
		return ((TextView) work.findViewById(R.id.name)).getText().toString();
	}

	private static void assertOpens(Class<? extends Activity> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	/** Work ▸ 创建园所 through the create form; the dashboard then shows the new kindergarten. */
	private static WorkActivity workWithNewSchool(String name) {
		signUp("王园长", 2);
		WorkActivity work = openWork();
		// A user who has just signed up has no school yet, so the dashboard first shows its empty
		// view and hides the content.
		waitUntil(() -> work.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, work.findViewById(R.id.contentView).getVisibility());
		assertEquals("创建园所", ((TextView) work.findViewById(R.id.btn_create)).getText().toString());
		work.findViewById(R.id.btn_create).performClick();
		Intent form = shadowOf(work).getNextStartedActivity();
		// The -1 default makes a missing "_type" extra fail the check instead of matching by
		// chance.
		assertEquals(QuanCreateActivity.BUNDLE_TYPE_QUAN_WORK, form.getIntExtra("_type", -1));
		QuanCreateActivity create = Robolectric.buildActivity(QuanCreateActivity.class, form).setup().get();
		((EditText) create.findViewById(R.id.et_name)).setText(name);
		// The save is clicked only after the form's list has loaded.
		waitForParentList(create);
		create.findViewById(R.id.btn_setting).performClick();
		// The same WorkActivity instance is then polled until its content appears, so the
		// dashboard must learn of the new school without being rebuilt.
		waitUntil(() -> create.isFinishing());
		waitUntil(() -> work.findViewById(R.id.contentView).getVisibility() == View.VISIBLE);
		return work;
	}

	@Test
	public void dashboardOfMyKindergarten() {
		WorkActivity work = workWithNewSchool("阳光幼儿园");
		assertEquals(View.GONE, work.findViewById(R.id.emptyView).getVisibility());
		assertEquals("阳光幼儿园", shownName(work));
		String id = WorkActivity.getCurrentQuanId();
		assertEquals("ID:" + id, ((TextView) work.findViewById(R.id.no)).getText().toString());
		// A school gets nine cards; a class dashboard gets five, as switchBetweenMyQuans checks.
		assertEquals(9, cards(work).getCount());

		Intent site = click(work, 0);
		assertOpens(CommenWebView.class, site);
		assertEquals("http://" + id + ".app.example/", site.getStringExtra("url"));
		Intent show = click(work, 1);
		assertOpens(MusicPhotoActivity.class, show);
		assertEquals(id, show.getStringExtra("quanId"));
		assertTrue(show.getBooleanExtra("isManager", false));
		Intent feed = click(work, 2);
		assertOpens(FeedListActivity.class, feed);
		assertEquals("work", feed.getStringExtra("flag"));
		Intent mailbox = click(work, 3);
		assertOpens(CommenWebView.class, mailbox);
		// The mailbox card reuses the site host and adds the path and the current auth token.
		assertEquals("http://" + id + ".app.example/mailbox?access_token=" + Constant.getAuth(), mailbox.getStringExtra("url"));
		assertOpens(QuanManageThroughWork.class, click(work, 4));
		// The sign-up and summary URLs are checked only for their path and token.
		assertTrue(click(work, 5).getStringExtra("url").contains("/reginfo?access_token=" + Constant.getAuth()));
		assertTrue(click(work, 6).getStringExtra("url").contains("/summary?access_token=" + Constant.getAuth()));
		Intent all = click(work, 7);
		assertOpens(SendPicActivity.class, all);
		assertTrue(all.getBooleanExtra("isAll", false));
		assertTrue(click(work, 8).getBooleanExtra("isShowSwitchClassBtn", false));

		work.findViewById(R.id.imageButton_barCode).performClick();
		Intent qr = shadowOf(work).getNextStartedActivity();
		assertOpens(BarCodeActivity.class, qr);
		assertEquals(R.drawable.cnt_listicon_2, qr.getIntExtra("headResId", -1));
		BarCodeActivity code = Robolectric.buildActivity(BarCodeActivity.class, qr).setup().get();
		// The QR screen is built from the recorded intent, and must show both the school name and
		// the join caption.
		assertTrue(texts(code).containsAll(Arrays.asList("阳光幼儿园", "用看娃娃扫描二维码，加入我们")));
	}

	@Test
	public void badgesOfMailboxAndSignUps() {
		WorkActivity work = workWithNewSchool("星星幼儿园");
		String id = WorkActivity.getCurrentQuanId();
		// Before any counters arrive, neither the mailbox card nor the red dot is marked.
		assertFalse(isNew(work, 3));
		assertEquals(View.GONE, work.findViewById(R.id.redDot).getVisibility());

		// The counters getnew/index reports (MainTabActivity hands them on as OnGetNewEvent).
		EventBus.getDefault().post(new OnGetNewEvent(JSON.parseObject("{\"yuanzhang_mailbox\":[{\"quan_id\":\"" + id
				+ "\",\"num\":2}],\"baoming_info\":[{\"quan_id\":\"" + id + "\",\"num\":1}]}", QuanNewInfoBean.class)));
		// Both counters name the current quan, so the mailbox card (3) and the sign-up card (5)
		// are both marked.
		assertTrue(isNew(work, 3));
		assertTrue(isNew(work, 5));
		assertEquals(View.VISIBLE, work.findViewById(R.id.redDot).getVisibility());

		assertOpens(CommenWebView.class, click(work, 3));
		assertFalse(isNew(work, 3));
		// Opening the mailbox clears only its own badge; the red dot stays because card 5 is still
		// marked.
		assertEquals(View.VISIBLE, work.findViewById(R.id.redDot).getVisibility());
		assertOpens(CommenWebView.class, click(work, 5));
		assertFalse(isNew(work, 5));
		// The red dot goes only once no card is marked.
		assertEquals(View.GONE, work.findViewById(R.id.redDot).getVisibility());
	}

	@Test
	public void switchBetweenMyQuans() {
		WorkActivity work = workWithNewSchool("白云幼儿园");
		String school = WorkActivity.getCurrentQuanId();
		// Asked before the new quans exist: each one reloads the dashboard, which may then show another quan.
		work.findViewById(R.id.name).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(work).getNextStartedActivityForResult();
		assertEquals(WorkActivity.FOR_SWITCH, asked.requestCode);
		assertEquals(school, asked.intent.getStringExtra("fromQuanId"));
		createQuan("读书会", 0);
		QuanInfo class1 = createQuan("小一班", 1);
		SwitchGroup switcher = Robolectric.buildActivity(SwitchGroup.class, asked.intent).setup().get();
		ListView list = (ListView) switcher.findViewById(R.id.listView_groupList);
		// Three quans exist besides the school, yet only two rows appear, and neither of them
		// names 读书会.
		waitUntil(() -> list.getCount() == 2);
		assertFalse(texts(list.getAdapter().getView(0, null, list)).contains("读书会"));
		assertFalse(texts(list.getAdapter().getView(1, null, list)).contains("读书会"));

		// A class made meanwhile: the counters report a quan change and the list reloads.
		createQuan("小二班", 1);
		// A class created meanwhile shows up only after the refresh event, which makes the open
		// list reload.
		EventBus.getDefault().post(new OnRefreshGetNewEvent());
		waitUntil(() -> list.getCount() == 3);

		// Rows are looked up by id because the list order is not asserted. If the class is absent,
		// at stays -1 and the row lookup below fails.
		int at = -1;
		for (int i = 0; i < list.getCount(); i++) {
			if (((QuanInfo) list.getAdapter().getItem(i)).getId().equals(class1.getId())) at = i;
		}
		list.performItemClick(list.getAdapter().getView(at, null, list), at, 0);
		assertTrue(switcher.isFinishing());
		// The switcher and the dashboard are built separately, so Robolectric does not pass the
		// result between them; it is handed over by hand, with the code and intent the switcher
		// set.
		shadowOf(work).receiveResult(asked.intent, shadowOf(switcher).getResultCode(), shadowOf(switcher).getResultIntent());
		assertEquals("小一班", shownName(work));
		assertEquals(class1.getId(), WorkActivity.getCurrentQuanId());
		// After switching to a class, the grid drops from nine cards to five.
		assertEquals(5, cards(work).getCount());
	}

	/** Work ▸ 管理 of a class whose parent was added through 添加成员 (quanmember/add): the grid names the members. */
	@Test
	public void manageGridNamesTheMembers() {
		Session parent = user("李四", 0);
		user("王老师", 1);
		addMembers(createQuan("小一班", 1).getId(), parent.id);
		WorkActivity work = openWork();
		waitUntil(() -> work.findViewById(R.id.contentView).getVisibility() == View.VISIBLE);
		QuanManageThroughWork manage = open(click(work, 4), QuanManageThroughWork.class);
		// The members grid may not exist until the screen has loaded, so the check guards against
		// null before reading its count.
		waitUntil(() -> manage.findViewById(R.id.members_grid) != null
				&& ((GridView) manage.findViewById(R.id.members_grid)).getCount() == 4);
		GridView grid = (GridView) manage.findViewById(R.id.members_grid);
		List<String> names = new ArrayList<String>();
		// Only the first two of the four cells are read. The expected order puts the teacher ahead
		// of the parent.
		for (int i = 0; i < 2; i++) names.addAll(texts(grid.getAdapter().getView(i, null, grid)));
		assertEquals(Arrays.asList("王老师", "李四"), names);
	}
}
