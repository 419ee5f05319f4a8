/*
 * Exercises the home tab's two FeedFragment pages, which sit in KwwActivity's ViewPager with index
 * 0 for topics and index 1 for notices. It also covers the card actions reached through popup
 * windows, the reply input and detail screens, and the image loader behind topic picture grids.
 * openHome builds a fresh MainTabActivity and keeps its home activity in the home field; the
 * previous home is detached from UploadQueenManager.getInstance() first, and again in @After.
 * Pages are found by the FragmentPagerAdapter tag "android:switcher:<pager id>:<index>". The
 * adapter and row helpers idle the main looper first so that pending list updates and layout have
 * run.
 */
package com.renvefen.renvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renvefen.renvefen.activity.contact.UserInfoActivity;
import com.renvefen.renvefen.activity.home.FeedDetailActivity;
import com.renvefen.renvefen.activity.home.FeedListActivity;
import com.renvefen.renvefen.activity.home.KwwActivity;
import com.renvefen.renvefen.adapter.DynamicAdapter;
import com.renvefen.renvefen.adapter.TopicImageAdapter;
import com.renvefen.renvefen.adapter.WifiTopicFilesAdapter;
import com.renvefen.renvefen.daoimpl.IShareDaoImpl;
import com.renvefen.renvefen.fragment.FeedFragment;
import com.renvefen.renvefen.manager.UploadQueenManager;
import com.renvefen.renvefen.obj.UploadFileInfo;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.ImageLoader;
import com.renvefen.renvefen.util.KeyConstant;
import com.renvefen.renvefen.widget.CommenWebView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class FeedTest extends JobTestBase {
	/**
	 * The home activity the helpers read from; openHome replaces it, and one test puts back an
	 * earlier instance.
	 */
	private KwwActivity home;

	@After
	public void detachHome() {
		// Also detaches the last home a test opened, so the next test does not start with a stale
		// attachment.
		if (home != null) UploadQueenManager.getInstance().onDetach(home);
	}

	@Test
	public void feedAndNotificationPagesListTheirTopics() {
		Circle c = circle();
		publish(c.quan, 0, "今天去公园");
		// A type-1 topic is expected only on the notices page, with a "知道了" button, while the
		// type-0 topic stays on the feed page.
		publish(c.quan, 1, "明天放假");
		c.member.resume();
		openHome();
		DynamicAdapter feed = adapter(0);
		waitUntil(() -> feed.getCount() == 1);
		assertTrue(texts(row(0, 0)).contains("今天去公园"));

		// The notices radio button must also move the pager to index 1.
		home.findViewById(R.id.main_tab_kww_notification_radio_btn).performClick();
		DynamicAdapter notices = adapter(1);
		waitUntil(() -> notices.getCount() == 1);
		assertEquals(1, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(texts(row(1, 0)).contains("明天放假"));
		assertTrue(texts(row(1, 0)).contains("知道了"));
	}

	@Test
	public void feedPagesNewOnTopAndHistoryBelow() {
		Circle c = circle();
		// With 21 topics the first page holds 20, newest first, and load-more appends "第1条" at
		// index 20.
		for (int i = 1; i <= 21; i++) publish(c.quan, 0, "第" + i + "条");
		c.member.resume();
		openHome();
		DynamicAdapter feed = adapter(0);
		waitUntil(() -> feed.getCount() == 20);
		assertEquals("第21条", feed.getItem(0).getText());

		refresh(0).beginLoadingMore();
		waitUntil(() -> feed.getCount() == 21);
		assertEquals("第1条", feed.getItem(20).getText());
		refresh(0).beginLoadingMore();
		waitUntil(() -> getString(R.string.msgbox_more_none).equals(ShadowToast.getTextOfLatestToast()));
		// The empty load-more must not change the list.
		assertEquals(21, feed.getCount());

		c.owner.resume();
		publish(c.quan, 0, "新的一条");
		c.member.resume();
		refresh(0).beginRefreshing();
		waitUntil(() -> feed.getCount() == 22);
		assertEquals("新的一条", feed.getItem(0).getText());
	}

	@Test
	public void finishedUploadOpensItsPageWithTheNewTopic() {
		Circle c = circle();
		publish(c.quan, 0, "旧动态");
		c.member.resume();
		openHome();
		DynamicAdapter feed = adapter(0);
		waitUntil(() -> feed.getCount() == 1);

		c.owner.resume();
		publish(c.quan, 1, "新通知");
		c.member.resume();
		// Stands in for a finished upload; the second argument is expected to pick the page that
		// is reloaded and shown, 1 for notices here and 0 below.
		UploadQueenManager.getInstance().onTrigger(0, 1);
		DynamicAdapter notices = adapter(1);
		// Waits for at least one row, then idles and asserts exactly one, so a doubled insert
		// would fail.
		waitUntil(() -> notices.getCount() >= 1);
		ShadowLooper.idleMainLooper();
		assertEquals(1, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(1, notices.getCount());
		assertEquals("新通知", notices.getItem(0).getText());

		c.owner.resume();
		publish(c.quan, 0, "新动态");
		c.member.resume();
		UploadQueenManager.getInstance().onTrigger(0, 0);
		waitUntil(() -> feed.getCount() == 2);
		assertEquals(0, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("新动态", feed.getItem(0).getText());
		// Reloading the feed page must leave the notices page as it was.
		assertEquals(1, notices.getCount());
	}

	@Test
	public void memberLikesAndAcknowledgesFromTheCard() {
		Circle c = circle();
		publish(c.quan, 0, "运动会照片");
		publish(c.quan, 1, "交费通知");
		c.member.resume();
		openHome();
		DynamicAdapter feed = adapter(0);
		waitUntil(() -> feed.getCount() == 1);
		// The comment/like button opens a popup whose like entry sends the like.
		row(0, 0).findViewById(R.id.imageButton_pinglunzan).performClick();
		popup().findViewById(R.id.textView_zan).performClick();
		waitUntil(() -> "1".equals(feed.getItem(0).getCount_zan()));
		assertEquals("赞成功", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(row(0, 0)).contains("1人赞过"));

		home.findViewById(R.id.main_tab_kww_notification_radio_btn).performClick();
		DynamicAdapter notices = adapter(1);
		waitUntil(() -> notices.getCount() == 1);
		// "知道了" sends the receipt; once is_receipt is true, the button text must be gone.
		row(1, 0).findViewById(R.id.textView_know).performClick();
		waitUntil(() -> notices.getItem(0).is_receipt());
		assertFalse(texts(row(1, 0)).contains("知道了"));

		// A fresh home reloads from the server, showing that the receipt was stored and not only
		// drawn locally.
		UploadQueenManager.getInstance().onDetach(home);
		openHome();
		home.findViewById(R.id.main_tab_kww_notification_radio_btn).performClick();
		DynamicAdapter again = adapter(1);
		waitUntil(() -> again.getCount() == 1);
		assertTrue(again.getItem(0).is_receipt());
		assertFalse(texts(row(1, 0)).contains("知道了"));
	}

	@Test
	public void authorClosesReopensCommentsAndDeletes() {
		Circle c = circle();
		publish(c.quan, 0, "留着的");
		// Published last, so this topic is row 0, the one the author closes and later deletes.
		publish(c.quan, 0, "不许评论");
		openHome();
		DynamicAdapter feed = adapter(0);
		waitUntil(() -> feed.getCount() == 2);
		row(0, 0).findViewById(R.id.imageButton_more).performClick();
		assertTrue(texts(popup()).containsAll(Arrays.asList("禁止评论", "删除")));
		// The same popup entry toggles comments: here it closes them, setting revertible to "0"
		// and hiding the like/comment button.
		popup().findViewById(R.id.forbiden_reply_layout).performClick();
		waitUntil(() -> "0".equals(feed.getItem(0).getRevertible()));
		assertEquals("已禁止评论", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, row(0, 0).findViewById(R.id.imageButton_pinglunzan).getVisibility());

		// Keeps the author's home so it can be put back after the member's check.
		KwwActivity ownerHome = home;
		c.member.resume();
		openHome();
		DynamicAdapter seen = adapter(0);
		waitUntil(() -> seen.getCount() == 2);
		assertEquals("0", seen.getItem(0).getRevertible());
		assertEquals(View.GONE, row(0, 0).findViewById(R.id.imageButton_pinglunzan).getVisibility());
		// The member also loses the more button on the author's topic.
		assertEquals(View.GONE, row(0, 0).findViewById(R.id.imageButton_more).getVisibility());

		c.owner.resume();
		// Detaches the member's home and restores the author's so that feed and row(0, 0) refer to
		// the author's list again.
		UploadQueenManager.getInstance().onDetach(home);
		home = ownerHome;
		row(0, 0).findViewById(R.id.imageButton_more).performClick();
		// With comments closed, the entry must read "开启评论" and switch revertible back to "1".
		assertTrue(texts(popup()).contains("开启评论"));
		popup().findViewById(R.id.forbiden_reply_layout).performClick();
		waitUntil(() -> "1".equals(feed.getItem(0).getRevertible()));
		assertEquals(View.VISIBLE, row(0, 0).findViewById(R.id.imageButton_pinglunzan).getVisibility());

		row(0, 0).findViewById(R.id.imageButton_more).performClick();
		// Deleting row 0 removes "不许评论" and leaves "留着的"; the reopened home confirms the deletion
		// on the server.
		popup().findViewById(R.id.delete_layout).performClick();
		waitUntil(() -> feed.getCount() == 1);
		assertEquals("留着的", feed.getItem(0).getText());
		openHome();
		DynamicAdapter after = adapter(0);
		waitUntil(() -> after.getCount() == 1);
		assertEquals("留着的", after.getItem(0).getText());
	}

	@Test
	public void managerHidesAndUnhidesAMembersTopic() {
		Circle c = circle();
		Session other = newMember(c.owner, c.quan, "赵五", 0);
		c.member.resume();
		publish(c.quan, 0, "家长发的");
		c.owner.resume();
		openHome();
		DynamicAdapter feed = adapter(0);
		waitUntil(() -> feed.getCount() == 1);
		row(0, 0).findViewById(R.id.imageButton_more).performClick();
		// For a manager looking at a member's topic, delete_layout is expected to read "隐藏" and
		// hide the topic instead of deleting it.
		assertTrue(texts(popup()).contains("隐藏"));
		popup().findViewById(R.id.delete_layout).performClick();
		waitUntil(() -> "1".equals(feed.getItem(0).getIs_block()));
		assertEquals("已隐藏", ShadowToast.getTextOfLatestToast());
		// feedOf(other) reads the other member's feed, which must lose the hidden topic and get it
		// back after unhiding.
		assertEquals(0, feedOf(other).size());
		c.owner.resume();

		row(0, 0).findViewById(R.id.imageButton_more).performClick();
		assertTrue(texts(popup()).contains("取消隐藏"));
		popup().findViewById(R.id.delete_layout).performClick();
		waitUntil(() -> "0".equals(feed.getItem(0).getIs_block()));
		assertEquals(1, feedOf(other).size());
	}

	@Test
	public void managerBlocksUnblocksAndDeletesReplies() {
		Circle c = circle();
		String topic = publish(c.quan, 0, "请大家留言");
		c.member.resume();
		reply(topic, "第一条留言");
		reply(topic, "第二条留言");
		c.owner.resume();
		openHome();
		DynamicAdapter feed = adapter(0);
		waitUntil(() -> feed.getCount() == 1);
		assertTrue(texts(row(0, 0)).contains(" : 第一条留言"));
		ViewGroup replies = (ViewGroup) row(0, 0).findViewById(R.id.kww_feed_comment_layout);
		// A long click on a reply opens the reply popup; its block entry toggles is_block between
		// "1" and "0".
		replies.getChildAt(0).performLongClick();
		assertTrue(texts(popup()).contains("屏蔽"));
		popup().findViewById(R.id.block_reply_layout).performClick();
		waitUntil(() -> "1".equals(feed.getItem(0).getReply().get(0).getIs_block()));
		assertEquals("已屏蔽", ShadowToast.getTextOfLatestToast());
		// feedOf(c.owner) confirms the block on the server, not only in the adapter.
		assertEquals("1", feedOf(c.owner).get(0).getReply().get(0).getIs_block());

		// The comment layout is looked up again because the row may be rebuilt after the adapter
		// changes.
		replies = (ViewGroup) row(0, 0).findViewById(R.id.kww_feed_comment_layout);
		replies.getChildAt(0).performLongClick();
		assertTrue(texts(popup()).contains("取消屏蔽"));
		popup().findViewById(R.id.block_reply_layout).performClick();
		waitUntil(() -> "0".equals(feed.getItem(0).getReply().get(0).getIs_block()));

		replies = (ViewGroup) row(0, 0).findViewById(R.id.kww_feed_comment_layout);
		// Child 1 is the second reply; deleting it must leave one reply, locally and on the
		// server.
		replies.getChildAt(1).performLongClick();
		popup().findViewById(R.id.delete_reply_layout).performClick();
		waitUntil(() -> feed.getItem(0).getReply().size() == 1);
		assertEquals("已删除", ShadowToast.getTextOfLatestToast());
		assertFalse(texts(row(0, 0)).contains(" : 第二条留言"));
		assertEquals(1, feedOf(c.owner).get(0).getReply().size());
	}

	@Test
	public void cardOpensAuthorRangeAndLink() {
		Circle c = circle();
		publish(c.quan, 1, "家长会通知");
		final boolean[] shared = {false};
		// Shares a link into the quan; the shared flag is set in the callback so that the wait
		// below ends once the server answers.
		new IShareDaoImpl().shareUrl(app(), c.quan, 0, "好文章", "", "育儿经验", "http://story.app.example/a1", 3, "", "", "", "",
				new Callback(data -> shared[0] = true));
		waitUntil(() -> shared[0]);
		c.member.resume();
		openHome();
		DynamicAdapter feed = adapter(0);
		// One row on the feed page: the type-1 notice goes to page 1, the shared link to page 0.
		waitUntil(() -> feed.getCount() == 1);
		assertTrue(texts(row(0, 0)).contains("育儿经验"));
		// The link area opens the web view with the shared url, and the head image opens the
		// author's profile with the owner's uid.
		row(0, 0).findViewById(R.id.feed_share_layout).performClick();
		Intent link = shadowOf(home).getNextStartedActivity();
		assertEquals(CommenWebView.class.getName(), link.getComponent().getClassName());
		assertEquals("http://story.app.example/a1", link.getStringExtra("url"));
		row(0, 0).findViewById(R.id.imageView_head).performClick();
		Intent author = shadowOf(home).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), author.getComponent().getClassName());
		assertEquals(c.owner.id, author.getStringExtra("uid"));

		c.owner.resume();
		openHome();
		DynamicAdapter mine = adapter(0);
		waitUntil(() -> mine.getCount() == 1);
		row(0, 0).findViewById(R.id.imageButton_more).performClick();
		// For the author, the popup's visible_layout opens the send range of this topic.
		popup().findViewById(R.id.visible_layout).performClick();
		Intent range = shadowOf(home).getNextStartedActivity();
		assertEquals(SendRangeActivity.class.getName(), range.getComponent().getClassName());
		assertEquals(mine.getItem(0).getTopic_id(), range.getStringExtra("topic_id"));

		home.findViewById(R.id.main_tab_kww_notification_radio_btn).performClick();
		DynamicAdapter notices = adapter(1);
		waitUntil(() -> notices.getCount() == 1);
		TextView receipts = (TextView) row(1, 0).findViewById(R.id.textView_know);
		// For the author, the notice button reads "通知回执" instead of "知道了" and opens a screen
		// carrying the topic id.
		assertEquals("通知回执", receipts.getText().toString());
		receipts.performClick();
		assertEquals(notices.getItem(0).getTopic_id(), shadowOf(home).getNextStartedActivity().getStringExtra("topic_id"));
	}

	@Test
	public void typedReplyIsSentByTheScreenNamedInFrom() throws Exception {
		Circle c = circle();
		String topic = publish(c.quan, 0, "周末活动");
		c.member.resume();
		openHome();
		DynamicAdapter feed = adapter(0);
		waitUntil(() -> feed.getCount() == 1);
		// A reply broadcast from another app; the final checks require that no reply with its text
		// "冒充" is ever posted.
		Intent forged = new Intent("com.renvefen.renvefen.REPLY_TYPED").putExtra("topic_id", topic).putExtra("reply", "冒充")
				.putExtra("to_uid", "");
		sendFromAnotherApp(new Intent(forged).putExtra("from", "main"));
		row(0, 0).findViewById(R.id.imageButton_pinglunzan).performClick();
		// The comment entry starts ReplyInputActivity, whose "from" extra names the screen that
		// will post the reply.
		popup().findViewById(R.id.textView_comment).performClick();
		Intent typing = shadowOf(home).getNextStartedActivity();
		assertEquals(ReplyInputActivity.class.getName(), typing.getComponent().getClassName());
		assertEquals("main", typing.getStringExtra("from"));
		ReplyInputActivity input = Robolectric.buildActivity(ReplyInputActivity.class, typing).setup().get();
		input.findViewById(R.id.btn_complete).performClick();
		// An empty reply is refused with a toast and the input screen stays open.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(input.isFinishing());
		((EditText) input.findViewById(R.id.et_reply)).setText("一定参加");
		input.findViewById(R.id.btn_complete).performClick();
		assertTrue(input.isFinishing());
		// The reply must show on the home feed, the screen named by "from".
		waitUntil(() -> feed.getItem(0).getReply().size() == 1);
		assertTrue(texts(row(0, 0)).contains(" : 一定参加"));

		FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class,
				new Intent(app(), FeedDetailActivity.class).putExtra("topic_id", topic)).setup().get();
		DynamicAdapter shown = (DynamicAdapter) ((ListView) detail.findViewById(R.id.rl_listview)).getAdapter();
		waitUntil(() -> shown.getCount() == 1);
		// The same broadcast again, now claiming to come from the detail screen.
		sendFromAnotherApp(new Intent(forged).putExtra("from", "detail"));
		ShadowLooper.idleMainLooper();
		((ViewGroup) ((ListView) detail.findViewById(R.id.rl_listview)).getChildAt(0).findViewById(R.id.kww_feed_comment_layout))
				.getChildAt(0).performClick();
		Intent answering = shadowOf(detail).getNextStartedActivity();
		assertEquals("detail", answering.getStringExtra("from"));
		assertEquals(c.member.id, answering.getStringExtra("to_uid"));
		input = Robolectric.buildActivity(ReplyInputActivity.class, answering).setup().get();
		assertEquals("回复" + c.member.name + ":", ((EditText) input.findViewById(R.id.et_reply)).getHint().toString());
		((EditText) input.findViewById(R.id.et_reply)).setText("补充一句");
		input.findViewById(R.id.btn_complete).performClick();
		// The detail screen posts this reply once: detail shows 2, the home feed still 1, and the
		// server has 2 without the broadcast text.
		waitUntil(() -> shown.getItem(0).getReply().size() == 2);
		assertEquals(1, feed.getItem(0).getReply().size());
		assertEquals(2, feedOf(c.member).get(0).getReply().size());
		assertTrue(feedOf(c.member).get(0).getReply().stream().noneMatch(r -> "冒充".equals(r.getText())));
	}

	@Test
	public void replyFromAQuanFeedIsSentOnceByThatList() throws Exception {
		Circle c = circle();
		publish(c.quan, 0, "班级相册");
		c.member.resume();
		openHome();
		DynamicAdapter feed = adapter(0);
		waitUntil(() -> feed.getCount() == 1);
		FeedListActivity quanFeed = Robolectric.buildActivity(
				FeedListActivity.class,
				new Intent(app(), FeedListActivity.class)
						.putExtra("quan_id", c.quan).putExtra("quan_name", "小一班").putExtra("flag", "work")).setup().get();
		ListView list = (ListView) quanFeed.findViewById(R.id.listview);
		DynamicAdapter topics = (DynamicAdapter) list.getAdapter();
		waitUntil(() -> topics.getCount() == 1);
		// The broadcast claims to come from the quan list opened with flag "work".
		sendFromAnotherApp(new Intent("com.renvefen.renvefen.REPLY_TYPED").putExtra("from", "work")
				.putExtra("topic_id", topics.getItem(0).getTopic_id()).putExtra("reply", "冒充").putExtra("to_uid", ""));
		ShadowLooper.idleMainLooper();
		list.getChildAt(0).findViewById(R.id.imageButton_pinglunzan).performClick();
		popup().findViewById(R.id.textView_comment).performClick();
		Intent typing = shadowOf(quanFeed).getNextStartedActivity();
		assertEquals("work", typing.getStringExtra("from"));
		ReplyInputActivity input = Robolectric.buildActivity(ReplyInputActivity.class, typing).setup().get();
		((EditText) input.findViewById(R.id.et_reply)).setText("照片真好");
		input.findViewById(R.id.btn_complete).performClick();
		// Only the quan list that started the input takes the reply; the home feed, though showing
		// the same topic, stays at 0 and the server holds exactly one reply.
		waitUntil(() -> topics.getItem(0).getReply().size() == 1);
		assertEquals(0, feed.getItem(0).getReply().size());
		assertEquals(1, feedOf(c.member).get(0).getReply().size());
		assertTrue(feedOf(c.member).get(0).getReply().stream().noneMatch(r -> "冒充".equals(r.getText())));
	}

	@Test
	public void aPictureShowsAgainInEachCellMadeForIt() throws Exception {
		String pic = PostTest.picture("feed/p.png", 0x0000ff).getPath();
		UploadFileInfo queued = new UploadFileInfo();
		queued.setFile(pic);
		GridView grid = new GridView(app());
		BaseAdapter[] adapters = {new TopicImageAdapter(true, grid, app(), new String[] {pic}, new String[0], 40, 30),
				new WifiTopicFilesAdapter(grid, app(), new ArrayList<UploadFileInfo>(Arrays.asList(queued)), 40, 30)};
		ImageLoader loader = KwwApp.getImageLoader(Constant.getKwwSubFolder(app(), "topicimage"));
		for (BaseAdapter cells : adapters) {
			cells.getView(0, null, grid);
			waitUntil(() -> loader.getBitmapFromMemCache(pic, 40, 30) != null);
			ImageView again = cells.getView(0, null, grid).findViewById(R.id.thumbimage);
			assertTrue(again.getDrawable() instanceof BitmapDrawable);
			assertSame(loader.getBitmapFromMemCache(pic, 40, 30), ((BitmapDrawable) again.getDrawable()).getBitmap());
		}
	}

	@Test
	public void aPictureWhoseLoadWasCancelledCanBeLoadedAgain() throws Exception {
		ImageLoader loader = KwwApp.getImageLoader(Constant.getKwwSubFolder(app(), "topicimage"));
		String pic = PostTest.picture("feed/q.png", 0xff0000).getPath();
		Bitmap[] shown = {null};
		// Port 0 picks a free port; try-with-resources closes the socket once the wait ends.
		try (ServerSocket silent = new ServerSocket(0)) {
			// Five downloads from a server that never answers fill the pool; the picture waits behind them.
			for (int i = 0; i < 5; i++) {
				loader.loadImageUrl("http://127.0.0.1:" + silent.getLocalPort() + "/" + i, 40, 30, (b, url) -> {});
			}
			// Queued behind the five stuck downloads, then cancelled through the static
			// cancelTask.
			loader.loadImageFile(pic, 40, 30, (b, url) -> {});
			ImageLoader.cancelTask();
			// Loading the same file again after the cancel must still reach the callback with a
			// bitmap.
			loader.loadImageFile(pic, 40, 30, (b, url) -> shown[0] = b);
			waitUntil(() -> shown[0] != null);
		}
	}

	@Test
	public void replyToClosedTopicShowsTheRefusal() {
		Circle c = circle();
		String topic = publish(c.quan, 0, "已关闭评论");
		c.member.resume();
		// The reply is posted before comments are closed, so the row has a reply view to tap.
		reply(topic, "抢先一句");
		c.owner.resume();
		request("topic/not_reply_topic", "topic_id", topic);
		c.member.resume();
		openHome();
		DynamicAdapter feed = adapter(0);
		waitUntil(() -> feed.getCount() == 1);
		((ViewGroup) row(0, 0).findViewById(R.id.kww_feed_comment_layout)).getChildAt(0).performClick();
		ReplyInputActivity input = Robolectric.buildActivity(ReplyInputActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		((EditText) input.findViewById(R.id.et_reply)).setText("还想说");
		input.findViewById(R.id.btn_complete).performClick();
		waitUntil(() -> "该消息已关闭评论".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, feedOf(c.member).get(0).getReply().size());
	}

	@Test
	public void detailShowsTheTopicAndHandsItBackToTheList() {
		Circle c = circle();
		String topic = publish(c.quan, 0, "详情页");
		c.member.resume();
		openHome();
		DynamicAdapter feed = adapter(0);
		waitUntil(() -> feed.getCount() == 1);
		// A row tap opens the detail screen; its texts must include the title "详情" and the topic
		// text.
		row(0, 0).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(FeedDetailActivity.class.getName(), open.getComponent().getClassName());
		FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, open).setup().get();
		assertTrue(texts(detail).containsAll(Arrays.asList("详情", "详情页")));
		ListView list = (ListView) detail.findViewById(R.id.rl_listview);
		DynamicAdapter shown = (DynamicAdapter) list.getAdapter();
		list.getChildAt(0).findViewById(R.id.imageButton_pinglunzan).performClick();
		popup().findViewById(R.id.textView_zan).performClick();
		waitUntil(() -> "1".equals(shown.getItem(0).getCount_zan()));
		// Back finishes the detail screen with RESULT_OK and the updated topic in the result
		// intent.
		detail.onBackPressed();
		assertTrue(detail.isFinishing());
		Intent back = shadowOf(detail).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// Delivering that result to home must update the row's like count without a reload.
		shadowOf(home).receiveResult(open, Activity.RESULT_OK, back);
		assertEquals("1", feed.getItem(0).getCount_zan());
		assertTrue(texts(row(0, 0)).contains("1人赞过"));

		// Opening the detail by topic id loads from the server, which must report the like and
		// is_zan.
		FeedDetailActivity byId = Robolectric.buildActivity(FeedDetailActivity.class,
				new Intent(app(), FeedDetailActivity.class).putExtra("topic_id", topic)).setup().get();
		DynamicAdapter loaded = (DynamicAdapter) ((ListView) byId.findViewById(R.id.rl_listview)).getAdapter();
		waitUntil(() -> loaded.getCount() == 1);
		assertEquals("1", loaded.getItem(0).getCount_zan());
		assertTrue(loaded.getItem(0).is_zan());
	}

	// ---- helpers

	private void openHome() {
		// Detached first so that only the new home stays attached to the shared manager.
		if (home != null) UploadQueenManager.getInstance().onDetach(home);
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		home = (KwwActivity) openTab(main, KeyConstant.KWW_TAB_HOME_KEY);
	}

	private FeedFragment page(int index) {
		// The FragmentPagerAdapter tag for the page at this index; a missing page fails the
		// assertion.
		Fragment f = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
		assertNotNull(f);
		return (FeedFragment) f;
	}

	private BGARefreshLayout refresh(int index) {
		return (BGARefreshLayout) page(index).getView().findViewById(R.id.rl_listview_refresh);
	}

	private static View popup() {
		// The latest popup of the application must still be showing before its content is used.
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		return w.getContentView();
	}

	private static String getString(int id) {
		return app().getString(id);
	}

	private DynamicAdapter adapter(int index) {
		// Runs pending main-thread work so the page and its adapter exist before mAdapter is read.
		ShadowLooper.idleMainLooper();
		return page(index).mAdapter;
	}

	/** The laid-out row of a page's list. */
	private View row(int index, int position) {
		ListView list = (ListView) page(index).getView().findViewById(R.id.listview);
		ShadowLooper.idleMainLooper();
		// getChildAt counts only laid-out rows, so the position is offset by the first visible
		// position; a row off screen fails.
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull(v);
		return v;
	}
}
