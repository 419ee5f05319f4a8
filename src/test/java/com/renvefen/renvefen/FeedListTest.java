/*
 * Drives the quan feed list, its class filter, the send-range screens and the message box under
 * Robolectric, against topics and replies created through the JobTestBase helpers. Tests switch
 * the active session with resume() so the user who posts differs from the user who reads. Each
 * screen loads asynchronously, so every check first waits with waitUntil on an adapter count or a
 * toast. The paging checks use 21 items: the first page shows 20, one load-more adds the last one,
 * and a second load-more only shows the "none more" toast.
 */
package com.renvefen.renvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renvefen.renvefen.activity.home.FeedDetailActivity;
import com.renvefen.renvefen.activity.home.FeedListActivity;
import com.renvefen.renvefen.activity.work.ClassDynamicListActivity;
import com.renvefen.renvefen.adapter.DynamicAdapter;
import com.renvefen.renvefen.topicuploadqueue.WifiTopicInfo;
import com.renvefen.renvefen.util.Constant;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class FeedListTest extends JobTestBase {

	@Test
	public void quanFeedListsThatQuansTopicsNewAndOlder() {
		Circle c = circle();
		// A topic in a different quan; the exact counts of 20, 21 and 22 below show it never leaks
		// into this quan's list.
		String other = createQuan("兴趣班", 0).getId();
		publish(other, 0, "别的圈");
		// Published oldest first, so the newest topic "班里第21条" must head the first page and the
		// oldest "班里第1条" arrives at index 20 with load-more.
		for (int i = 1; i <= 21; i++) publish(c.quan, 0, "班里第" + i + "条");
		c.member.resume();
		// Flag "work" together with quan_id opens one quan's feed, and quan_name is expected to
		// appear as the screen text checked below.
		FeedListActivity list = Robolectric.buildActivity(FeedListActivity.class, new Intent(app(), FeedListActivity.class)
				.putExtra("quan_id", c.quan).putExtra("quan_name", "小一班").putExtra("flag", "work")).setup().get();
		DynamicAdapter topics = adapter(list);
		waitUntil(() -> topics.getCount() == 20);
		assertTrue(texts(list).contains("小一班"));
		assertEquals("班里第21条", topics.getItem(0).getText());

		refresh(list).beginLoadingMore();
		waitUntil(() -> topics.getCount() == 21);
		assertEquals("班里第1条", topics.getItem(20).getText());
		refresh(list).beginLoadingMore();
		// Nothing is left to load, so the expected toast is the only visible outcome of this call.
		waitUntil(() -> app().getString(R.string.msgbox_more_none).equals(ShadowToast.getTextOfLatestToast()));

		// The owner posts the new topic, then the member session is restored so that the pull-down
		// reloads the member's view.
		c.owner.resume();
		publish(c.quan, 0, "班里最新");
		c.member.resume();
		refresh(list).beginRefreshing();
		// A pull-down must put the new topic on top and keep the 21 already loaded, which gives 21
		// + 1 = 22.
		waitUntil(() -> topics.getCount() == 22);
		assertEquals("班里最新", topics.getItem(0).getText());

		ListView rows = (ListView) list.findViewById(R.id.listview);
		// Tapping the top row must start FeedDetailActivity with that row's topic id.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(FeedDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(topics.getItem(0).getTopic_id(), detail.getStringExtra("topic_id"));
	}

	@Test
	public void userFeedListsTheirTopicsOnly() {
		Circle c = circle();
		publish(c.quan, 0, "老师发的");
		c.member.resume();
		publish(c.quan, 0, "家长发的");
		FeedListActivity list = Robolectric.buildActivity(FeedListActivity.class, new Intent(app(), FeedListActivity.class)
				.putExtra("quan_name", c.owner.name).putExtra("uid", c.owner.id).putExtra("flag", "contact")).setup().get();
		DynamicAdapter topics = adapter(list);
		waitUntil(() -> topics.getCount() == 1);
		assertEquals("老师发的", topics.getItem(0).getText());
		assertTrue(texts(list).contains(c.owner.name));
	}

	@Test
	public void filterNarrowsKindergartenFeedToOneClass() {
		user("园长", 2);
		String kg = createQuan("阳光幼儿园", 2).getId();
		// The two class quans get kg as an extra argument, and the filter later lists them as kg's
		// classes.
		String big = createQuan("大班", 1, kg).getId();
		String small = createQuan("小班", 1, kg).getId();
		publish(kg, 0, "全园动态");
		publish(big, 0, "大班动态");
		publish(small, 0, "小班动态");
		FeedListActivity list = Robolectric.buildActivity(FeedListActivity.class, new Intent(app(), FeedListActivity.class)
				.putExtra("quan_id", kg).putExtra("quan_name", "阳光幼儿园").putExtra("flag", "work")
				.putExtra("isShowSwitchClassBtn", true)).setup().get();
		DynamicAdapter topics = adapter(list);
		// The kindergarten-wide view holds all three topics: kg's own topic and one from each
		// class.
		waitUntil(() -> topics.getCount() == 3);

		// btn_setting opens the class filter, which this list offers because of
		// isShowSwitchClassBtn.
		list.findViewById(R.id.btn_setting).performClick();
		Intent choose = shadowOf(list).getNextStartedActivity();
		assertEquals(ClassDynamicListActivity.class.getName(), choose.getComponent().getClassName());
		// Position 1 is "大班", because pickClass asserts the row order "全部动态", "大班", "小班".
		Intent picked = pickClass(choose, 1);
		assertEquals(big, picked.getStringExtra("quanId"));
		// The default passed here is true, so the assertion fails both when the extra is missing
		// and when it is true.
		assertFalse(picked.getBooleanExtra("isShowAll", true));
		// Hands the picked class back as the filter's result, as onActivityResult would receive
		// it.
		shadowOf(list).receiveResult(choose, Activity.RESULT_OK, picked);
		waitUntil(() -> topics.getCount() == 1);
		assertEquals("大班动态", topics.getItem(0).getText());
		assertEquals("大班", ((TextView) list.findViewById(R.id.title)).getText().toString());

		// Position 0, "全部动态", must bring back all three topics and the title "全部动态".
		shadowOf(list).receiveResult(choose, Activity.RESULT_OK, pickClass(choose, 0));
		waitUntil(() -> topics.getCount() == 3);
		assertEquals("全部动态", ((TextView) list.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void rangeListsTheQuansAndWhoAcknowledged() {
		Circle c = circle();
		// A second member who never acknowledges, to compare against the member who does.
		Session other = newMember(c.owner, c.quan, "赵五", 0);
		String second = createQuan("小二班", 0).getId();
		// One type-1 topic sent to both quans, their ids joined with a comma.
		String topic = publish(c.quan + "," + second, 1, "春游通知");
		c.member.resume();
		// Sent as the member, so this member is the one recorded as having acknowledged.
		request("topic/receipt", "topic_id", topic);
		c.owner.resume();

		SendRangeActivity range = Robolectric.buildActivity(SendRangeActivity.class,
				new Intent(app(), SendRangeActivity.class).putExtra("topic_id", topic)).setup().get();
		ListView quans = (ListView) range.findViewById(R.id.send_range_list);
		waitUntil(() -> texts(quans).containsAll(Arrays.asList("小一班", "小二班")));
		// Child 1 of the range list is expected to open the member list of c.quan, as the group_id
		// assertion below shows.
		quans.performItemClick(quans.getChildAt(1), 1, 0);
		Intent members = shadowOf(range).getNextStartedActivity();
		assertEquals(SendRangeFriendListActivity.class.getName(), members.getComponent().getClassName());
		assertEquals(c.quan, members.getStringExtra("group_id"));

		SendRangeFriendListActivity people = Robolectric.buildActivity(SendRangeFriendListActivity.class, members).setup().get();
		ListView rows = (ListView) people.findViewById(R.id.send_range_list);
		waitUntil(() -> texts(rows).containsAll(Arrays.asList(c.member.name, other.name)));
		assertTrue(texts(people).contains("小一班"));
		String mark = app().getString(R.string.send_range_item_state);
		// The acknowledgement mark must appear only on the row of the member who sent the receipt,
		// and never on the quan rows.
		assertTrue(texts(rowNamed(rows, c.member.name)).contains(mark));
		assertFalse(texts(rowNamed(rows, other.name)).contains(mark));
		assertFalse(texts(quans).contains(mark));
	}

	@Test
	public void queuedTopicRangeComesFromTheQueueAndListsTheMembers() {
		Circle c = circle();
		String second = createQuan("小二班", 0).getId();
		// A queued topic that has not been uploaded: the quan ids and names are comma lists that
		// match position by position.
		WifiTopicInfo queued = new WifiTopicInfo();
		queued.setToQuanId(c.quan + "," + second);
		queued.setTo_quanname("小一班,小二班");
		queued.setTopicType("1");
		SendRangeActivity range = Robolectric.buildActivity(SendRangeActivity.class,
				new Intent(app(), SendRangeActivity.class).putExtra("wifi_topic_info", queued)).setup().get();
		ListView quans = (ListView) range.findViewById(R.id.send_range_list);
		// The quan rows come from the queued object without any request, so idling the main looper
		// is enough before reading them.
		ShadowLooper.idleMainLooper();
		assertTrue(texts(quans).containsAll(Arrays.asList("小一班", "小二班")));
		quans.performItemClick(quans.getChildAt(1), 1, 0);
		Intent members = shadowOf(range).getNextStartedActivity();
		// A queued topic has no server id, and the member screen is expected to get "0".
		assertEquals("0", members.getStringExtra("topic_id"));
		SendRangeFriendListActivity people = Robolectric.buildActivity(SendRangeFriendListActivity.class, members).setup().get();
		ListView rows = (ListView) people.findViewById(R.id.send_range_list);
		waitUntil(() -> texts(rows).contains(c.member.name));
		// There is no topic to acknowledge, so the state view of each member row must be hidden.
		assertEquals(View.GONE, rowNamed(rows, c.member.name).findViewById(R.id.state).getVisibility());
	}

	@Test
	public void msgboxListsWhatOthersDidNewAndOlder() {
		Circle c = circle();
		String topic = publish(c.quan, 0, "开学第一天");
		c.member.resume();
		// Six replies from the member make six message-box entries for the owner, who reads them.
		for (int i = 1; i <= 6; i++) reply(topic, "留言" + i);
		c.owner.resume();
		MsgboxActivity box = Robolectric.buildActivity(MsgboxActivity.class,
				new Intent(app(), MsgboxActivity.class).putExtra("num", 5)).setup().get();
		ListView rows = (ListView) box.findViewById(R.id.listview);
		waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 5);
		// Lets the list lay out its rows before child views are read.
		ShadowLooper.idleMainLooper();
		assertTrue(texts(box).contains(app().getString(R.string.title_msgbox)));
		// Newest first: the top row must show the replying member and "留言6".
		assertTrue(texts(rows.getChildAt(0)).containsAll(Arrays.asList(c.member.name, "留言6")));

		BGARefreshLayout pull = (BGARefreshLayout) box.findViewById(R.id.rl_listview_refresh);
		pull.beginLoadingMore();
		waitUntil(() -> rows.getAdapter().getCount() == 6);
		pull.beginLoadingMore();
		waitUntil(() -> app().getString(R.string.msgbox_more_none).equals(ShadowToast.getTextOfLatestToast()));

		c.member.resume();
		reply(topic, "最新留言");
		c.owner.resume();
		// The new reply arrives by pull-down and must land on top, giving 6 + 1 = 7 entries.
		pull.beginRefreshing();
		waitUntil(() -> rows.getAdapter().getCount() == 7);
		ShadowLooper.idleMainLooper();
		assertTrue(texts(rows.getChildAt(0)).contains("最新留言"));

		// An entry opens the detail of the topic that was replied to.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent detail = shadowOf(box).getNextStartedActivity();
		assertEquals(FeedDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(topic, detail.getStringExtra("topic_id"));
	}

	@Test
	public void emptyMsgboxPullDownListsWhatArrived() {
		Circle c = circle();
		String topic = publish(c.quan, 0, "开学第一天");
		MsgboxActivity box = Robolectric.buildActivity(MsgboxActivity.class,
				new Intent(app(), MsgboxActivity.class).putExtra("num", 5)).setup().get();
		// The latest dialog is taken to be the loading dialog of the first load; waiting for it to
		// close ensures that empty load has finished before the reply is posted.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitUntil(() -> !loading.isShowing());
		c.member.resume();
		reply(topic, "留言");
		c.owner.resume();
		BGARefreshLayout pull = refresh(box);
		pull.beginRefreshing();
		ListView rows = (ListView) box.findViewById(R.id.listview);
		waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		// The first child of the refresh layout must be hidden again once the refresh has
		// finished.
		assertEquals(View.GONE, pull.getChildAt(0).getVisibility());

		// Logging out on the server makes the stored auth stale, so the next refresh must fail
		// with the expired-login toast and still leave the first child hidden.
		postToServer(Constant.getAuth(), "user/logout");
		pull.beginRefreshing();
		waitUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, pull.getChildAt(0).getVisibility());
	}

	// ---- helpers

	private static DynamicAdapter adapter(FeedListActivity list) {
		// DynamicAdapter is the adapter the feed list is expected to use; the cast fails the test
		// if it is not.
		return (DynamicAdapter) ((ListView) list.findViewById(R.id.listview)).getAdapter();
	}

	private static BGARefreshLayout refresh(Activity a) {
		return (BGARefreshLayout) a.findViewById(R.id.rl_listview_refresh);
	}

	/** Opens the class filter, checks its rows and taps one; returns what it hands back. */
	private static Intent pickClass(Intent choose, int position) {
		// Builds the filter screen from the very intent the list started, so it gets the list's
		// extras.
		ClassDynamicListActivity classes = Robolectric.buildActivity(ClassDynamicListActivity.class, choose).setup().get();
		ListView rows = (ListView) classes.findViewById(R.id.listView_class_dynamic_list);
		// The adapter is set asynchronously; idling afterwards lets the rows be laid out before
		// their texts are compared.
		waitUntil(() -> rows.getAdapter() != null);
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("全部动态", "大班", "小班"), texts(rows));
		// The row's id is passed as the position, and the result must be RESULT_OK with the screen
		// finishing.
		rows.performItemClick(rows.getChildAt(position), position, position);
		assertTrue(classes.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(classes).getResultCode());
		return shadowOf(classes).getResultIntent();
	}

	private static View rowNamed(ListView rows, String name) {
		// Only scans rows that are laid out, so the wanted row must be on screen; a missing row
		// fails with an AssertionError carrying the name.
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (texts(rows.getChildAt(i)).contains(name)) return rows.getChildAt(i);
		}
		throw new AssertionError(name);
	}
}
