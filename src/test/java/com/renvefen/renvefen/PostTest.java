/*
 * Robolectric tests of writing and sending topics: text, whole-quan notices, album photos, the
 * waiting queue, shared web pages, choosing who can see a post, videos, refused posts and the home
 * bar menus. A post is written in SendPicActivity, stored as a row that LocalWifiTopic counts, and
 * sent by the UploadToQiniuService that uploadService() binds. A test knows sending is over when
 * the row count is 0 and the service is not uploading, and then reads another member's feed to
 * check the result. The static helpers (post, queueOnMobileData, compose, picture, wifi,
 * uploadService) drive these steps for other tests as well. The Media provider supplies the
 * picture rows that the gallery screens query.
 */
package com.renvefen.renvefen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvefen.renvefen.activity.home.FriendsVisibleChooseActivity;
import com.renvefen.renvefen.activity.home.KwwActivity;
import com.renvefen.renvefen.daoimpl.IQuanDaoImpl;
import com.renvefen.renvefen.engine.DataEngine;
import com.renvefen.renvefen.ldb.LocalWifiTopic;
import com.renvefen.renvefen.localservice.UploadToQiniuService;
import com.renvefen.renvefen.manager.UploadQueenManager;
import com.renvefen.renvefen.model.DynamicBean;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.util.KeyConstant;
import com.renvefen.renvefen.util.SharePreferenceUtils;
import com.renvefen.renvefen.widget.MulitiSelectGridView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PostTest extends JobTestBase {
	/**
	 * Home tabs opened by this test. They are registered with the UploadQueenManager singleton,
	 * which outlives the test.
	 */
	private final List<KwwActivity> homes = new ArrayList<KwwActivity>();

	@After
	public void detachHomes() {
		// Detaching after each test keeps the singleton from holding activities from a finished
		// test.
		for (KwwActivity home : homes) UploadQueenManager.getInstance().onDetach(home);
	}

	// ---- jobs

	@Test
	public void textTopicIsQueuedPublishedAndSeenByAMember() {
		Circle c = circle();
		UploadToQiniuService service = uploadService();
		SendPicActivity send = compose(c.quan, "text_content");
		((EditText) send.findViewById(R.id.sendpic_text)).setText("明天春游");
		send.findViewById(R.id.btn_setting).performClick();
		// The topic is stored as one queued row before the screen has even finished.
		assertEquals(1, new LocalWifiTopic(app()).getCount(null));
		waitUntil(() -> send.isFinishing());
		assertEquals("已加入发送队列", ShadowToast.getTextOfLatestToast());
		// Sending is over only when the queue is empty and the service is idle. Checking one of
		// them alone could read the feed too early.
		waitUntil(() -> new LocalWifiTopic(app()).getCount(null) == 0 && !service.isUploading());

		List<DynamicBean> feed = feedOf(c.member);
		assertEquals(1, feed.size());
		assertEquals("明天春游", feed.get(0).getText());
	}

	@Test
	public void wholeQuanMessageGoesOutAsANotice() {
		Circle c = circle();
		UploadToQiniuService service = uploadService();
		// This intent uses the "isAll" key set to true, while compose() puts "is_all" false.
		Intent all = new Intent(app(), SendPicActivity.class).putExtra("quan_id", c.quan).putExtra("isAll", true);
		SendPicActivity send = Robolectric.buildActivity(SendPicActivity.class, all).setup().get();
		assertTrue(texts(send).containsAll(Arrays.asList("全员消息", "发送给：小一班（全员）")));
		// The screen starts in whole-quan mode with the first type button selected.
		assertEquals(R.id.sendpic_type_1, ((RadioGroup) send.findViewById(R.id.sendpic_types)).getCheckedRadioButtonId());
		((EditText) send.findViewById(R.id.sendpic_text)).setText("周五停课");
		send.findViewById(R.id.btn_setting).performClick();
		waitUntil(() -> send.isFinishing());
		waitUntil(() -> new LocalWifiTopic(app()).getCount(null) == 0 && !service.isUploading());

		// The notice does not reach the member's feed. It shows up in the notification data,
		// loaded with a page size of 20 from "0".
		assertEquals(0, feedOf(c.member).size());
		Answer notices = new Answer();
		DataEngine.loadNewNotificationData(app(), 20, "0", notices);
		assertEquals("周五停课", notices.<List<DynamicBean>>await().get(0).getText());
	}

	@Test
	public void photoPickedFromAnAlbumIsUploadedAndShownToAMember() throws Exception {
		Circle c = circle();
		File shot = picture("Pictures/Shots/b.png", 0x00ff00);
		// The provider is created under the authority "media" and given two pictures in two
		// separate buckets.
		Media media = Robolectric.buildContentProvider(Media.class).create("media").get();
		media.add(picture("DCIM/Camera/a.png", 0xff0000), "1", "Camera");
		media.add(shot, "2", "Shots");
		UploadToQiniuService service = uploadService();
		// With Wi-Fi active, the send below goes ahead without asking about mobile data.
		wifi();
		SendPicActivity send = compose(c.quan, "photo_album");
		ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
		CustomGalleryActivity gallery = Robolectric.buildActivity(CustomGalleryActivity.class, pick.intent).setup().get();
		MulitiSelectGridView grid = (MulitiSelectGridView) gallery.findViewById(R.id.PhoneImageGrid);
		waitUntil(() -> grid.getChildCount() == 2);

		gallery.findViewById(R.id.btn_back).performClick();
		ShadowActivity.IntentForResult albums = shadowOf(gallery).getNextStartedActivityForResult();
		CustomGalleryCatalogActivity catalog = Robolectric.buildActivity(CustomGalleryCatalogActivity.class, albums.intent).setup().get();
		GridView buckets = (GridView) catalog.findViewById(R.id.PhoneImageGrid);
		// The catalog loads its buckets later, so the main looper is run for 100 ms before the
		// wait.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		waitUntil(() -> buckets.getChildCount() == 2);
		// The buckets can come in either order, so the Shots bucket is found by its text.
		View bucket = texts(buckets.getChildAt(0)).contains("Shots") ? buckets.getChildAt(0) : buckets.getChildAt(1);
		((ViewGroup) bucket).getChildAt(0).performClick();
		assertTrue(catalog.isFinishing());
		// The gallery lists again by calling run() on its finished list thread: ART keeps a finished
		// thread's Runnable, the JVM drops it, so here the list runs on a new thread.
		ReflectionHelpers.setField(gallery, "m_thread_listimage", null);
		// The catalog's result switches the gallery to that bucket, which holds only b.png.
		shadowOf(gallery).receiveResult(albums.intent, Activity.RESULT_OK, shadowOf(catalog).getResultIntent());
		waitUntil(() -> grid.getChildCount() == 1);
		// The picture is chosen with touch events on the grid, not with performItemClick.
		tap(grid, grid.getChildAt(0));
		gallery.findViewById(R.id.btn_ok).performClick();
		// Lets the OK click's pending main-thread work run, so the gallery has finished before its
		// result is read.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(gallery.isFinishing());
		shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());

		((EditText) send.findViewById(R.id.sendpic_text)).setText("运动会");
		send.findViewById(R.id.btn_setting).performClick();
		waitUntil(() -> send.isFinishing());
		waitUntil(() -> new LocalWifiTopic(app()).getCount(null) == 0 && !service.isUploading());

		DynamicBean topic = feedOf(c.member).get(0);
		assertEquals("运动会", topic.getText());
		assertEquals(1, topic.getPic_big().split(",").length);
		// The file fetched from the big-picture URL equals the original file byte for byte.
		assertArrayEquals(Files.readAllBytes(shot.toPath()), fetch(topic.getPic_big()));
	}

	@Test
	public void uploadQueueScreenDeletesAndSendsWaitingTopics() throws Exception {
		Circle c = circle();
		UploadToQiniuService service = uploadService();
		queueOnMobileData(c.quan, "不要了", picture("a.png", 0xff0000));
		queueOnMobileData(c.quan, "发这条", picture("b.png", 0x0000ff));
		assertEquals(2, new LocalWifiTopic(app()).getCount(null));

		WiFiActivity2 queue = Robolectric.buildActivity(WiFiActivity2.class).setup().get();
		ListView list = (ListView) queue.findViewById(R.id.rl_listview);
		TextView upload = (TextView) queue.findViewById(R.id.btn_setting);
		// The upload button appears once the queue has loaded, with the text "继续".
		waitUntil(() -> upload.getVisibility() == View.VISIBLE);
		assertEquals("继续", upload.getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		// The update broadcast, sent as if from outside the app, leaves both rows in place.
		sendFromAnotherApp(new Intent("com.renvefen.renvefen.WIFITOPIC_UPDATE"));
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(texts(list.getChildAt(0)).contains("不要了"));

		// Deleting asks for confirmation first. Confirming removes the row from the adapter and
		// from the local store.
		list.getChildAt(0).findViewById(R.id.wifi_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, new LocalWifiTopic(app()).getCount(null));

		wifi();
		upload.performClick();
		waitUntil(() -> list.getAdapter().getCount() == 0 && !service.isUploading());
		assertEquals(View.VISIBLE, queue.findViewById(R.id.rl_empty).getVisibility());
		// With the queue empty, the empty view shows and the upload button is disabled.
		assertFalse(upload.isEnabled());
		assertEquals(0, new LocalWifiTopic(app()).getCount(null));

		List<DynamicBean> feed = feedOf(c.member);
		assertEquals(1, feed.size());
		assertEquals("发这条", feed.get(0).getText());
		assertEquals(1, feed.get(0).getPic().split(",").length);
	}

	@Test
	public void webPageIsSharedWithItsTitle() throws Exception {
		Circle c = circle();
		// A local HTTP server on a free port, which serves a page with a title. It is stopped in
		// the finally block.
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/news", ex -> {
			byte[] page = "<html><head><title>春季招生简章</title></head><body>欢迎</body></html>".getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		site.start();
		String url = "http://127.0.0.1:" + site.getAddress().getPort() + "/news";
		try {
			ShareUrlActivity share = Robolectric.buildActivity(ShareUrlActivity.class).setup().get();
			EditText address = (EditText) share.findViewById(R.id.url_et);
			address.setText("www.example.com");
			share.findViewById(R.id.btn_finish).performClick();
			// An address without a scheme is refused with a toast, and the screen stays open.
			assertEquals("网页地址应该以http开头", ShadowToast.getTextOfLatestToast());
			assertFalse(share.isFinishing());
			ShareUrlActivity secure = Robolectric.buildActivity(ShareUrlActivity.class).setup().get();
			((EditText) secure.findViewById(R.id.url_et)).setText(url.replace("http:", "https:"));
			secure.findViewById(R.id.btn_finish).performClick();
			waitUntil(() -> secure.isFinishing());
			// An https address is accepted and passed on unchanged in the url extra.
			assertEquals(url.replace("http:", "https:"), shadowOf(secure).getNextStartedActivity().getStringExtra("url"));

			address.setText(url);
			share.findViewById(R.id.btn_finish).performClick();
			waitUntil(() -> share.isFinishing());
			Intent next = shadowOf(share).getNextStartedActivity();
			// The next screen is given the current quan as quan_id.
			assertEquals(c.quan, next.getStringExtra("quan_id"));
			SendPicActivity send = Robolectric.buildActivity(SendPicActivity.class, next).setup().get();
			// The compose screen shows the title read from the served page, next to the url.
			assertEquals("春季招生简章", ((TextView) send.findViewById(R.id.sendpic_web_title)).getText().toString());
			assertEquals(url, ((TextView) send.findViewById(R.id.sendpic_web_url)).getText().toString());
			((EditText) send.findViewById(R.id.sendpic_text)).setText("快来看");
			send.findViewById(R.id.btn_setting).performClick();
			waitUntil(() -> send.isFinishing());
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		} finally {
			site.stop(0);
		}

		DynamicBean topic = feedOf(c.member).get(0);
		assertEquals("快来看", topic.getText());
		// The posted topic keeps the page title and url as its share data.
		assertEquals("春季招生简章", topic.getShare_data().getShare_title());
		assertEquals(url, topic.getShare_data().getShare_url());
	}

	@Test
	public void parentChoosesWhoCanSeeAndKeepsItAsDefault() {
		Circle c = circle();
		c.member.resume();
		UploadToQiniuService service = uploadService();
		// An empty quan makes compose() send an empty quan name, which is the parent's case.
		SendPicActivity send = compose("", "text_content");
		TextView range = (TextView) send.findViewById(R.id.sendpic_range);
		assertEquals("发送给：谁可以看（点击选择）", range.getText().toString());
		// With no quan, the range asks the user to choose, and the type buttons are hidden.
		assertEquals(View.GONE, send.findViewById(R.id.sendpic_types).getVisibility());

		range.performClick();
		ShadowActivity.IntentForResult choose = shadowOf(send).getNextStartedActivityForResult();
		FriendsVisibleChooseActivity who = Robolectric.buildActivity(FriendsVisibleChooseActivity.class, choose.intent).setup().get();
		ListView quans = (ListView) who.findViewById(R.id.group_list);
		waitUntil(() -> quans.getChildCount() == 1);
		assertTrue(texts(quans.getChildAt(0)).contains("小一班"));
		// The confirm button stays disabled until a quan is chosen.
		assertFalse(who.findViewById(R.id.btn_setting).isEnabled());
		quans.getChildAt(0).performClick();
		who.findViewById(R.id.def_btn).performClick();
		// The default button saves the chosen quan's name in preferences, and that saved value is
		// what the wait checks.
		waitUntil(() -> "小一班".equals(SharePreferenceUtils.getStringPref(app(), KeyConstant.KWW_FRIEND_VISIBLE_DEF_NAME_KEY, "")));
		who.findViewById(R.id.btn_setting).performClick();
		shadowOf(send).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(who).getResultIntent());
		assertEquals("发送给：小一班", range.getText().toString());

		((EditText) send.findViewById(R.id.sendpic_text)).setText("宝宝会走路了");
		send.findViewById(R.id.btn_setting).performClick();
		waitUntil(() -> send.isFinishing());
		waitUntil(() -> new LocalWifiTopic(app()).getCount(null) == 0 && !service.isUploading());
		SendPicActivity again = compose("", "text_content");
		// A new compose screen starts with the saved default as its range.
		assertEquals("发送给：小一班", ((TextView) again.findViewById(R.id.sendpic_range)).getText().toString());

		// The post lands in the quan owner's feed.
		assertEquals("宝宝会走路了", feedOf(c.owner).get(0).getText());
	}

	@Test
	public void videoIsPreprocessedAndLeavesTheQueueWhenTranscoded() throws Exception {
		Circle c = circle();
		uploadService();
		wifi();
		File video = onDevice("clip.mp4");
		// The video is not a real film. Its bytes are compared with the uploaded copy further
		// down.
		Files.write(video.toPath(), "not really a film".getBytes(StandardCharsets.UTF_8));
		SendPicActivity send = compose(c.quan, "video_album");
		ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
		assertEquals(CustomVideosActivity.class.getName(), pick.intent.getComponent().getClassName());
		// The picker's result holds a cover image and the video in parallel path arrays.
		shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
				.putExtra("images_path", new String[] {picture("clip.png", 0x808080).getAbsolutePath()})
				.putExtra("videos_path", new String[] {video.getAbsolutePath()}));
		send.findViewById(R.id.btn_setting).performClick();
		waitUntil(() -> send.isFinishing());
		// Here the sign that sending is done is only that the queue has emptied.
		waitUntil(() -> new LocalWifiTopic(app()).getCount(null) == 0);

		DynamicBean topic = feedOf(c.member).get(0);
		// The topic is marked as video with "1", and its big-picture URL serves the video file
		// itself.
		assertEquals("1", topic.getPics_isvideo());
		assertArrayEquals(Files.readAllBytes(video.toPath()), fetch(topic.getPic_big()));
	}

	@Test
	public void emptyTopicIsRefusedAndARefusedOneStaysQueued() {
		Circle c = circle();
		SendPicActivity empty = compose(c.quan, "text_content");
		empty.findViewById(R.id.btn_setting).performClick();
		assertEquals("请输入内容或添加图片", ShadowToast.getTextOfLatestToast());
		assertFalse(empty.isFinishing());
		// A refused empty post queues nothing.
		assertEquals(0, new LocalWifiTopic(app()).getCount(null));

		final boolean[] banned = {false};
		// setParentDisturb is called on the quan with "0" before the member's post.
		new IQuanDaoImpl().setParentDisturb(app(), c.quan, "0", new Callback(data -> banned[0] = true));
		waitUntil(() -> banned[0]);
		c.member.resume();
		UploadToQiniuService service = uploadService();
		// The flag "cnt" is passed to the compose screen for this post.
		Intent toClass = new Intent(app(), SendPicActivity.class).putExtra("quan_id", c.quan).putExtra("flag", "cnt");
		SendPicActivity send = Robolectric.buildActivity(SendPicActivity.class, toClass).setup().get();
		((EditText) send.findViewById(R.id.sendpic_text)).setText("老师好");
		send.findViewById(R.id.btn_setting).performClick();
		waitUntil(() -> send.isFinishing());
		waitUntil(() -> !service.isUploading());
		// Once the service is idle the row is still queued, and the queue screen lists it.
		assertEquals(1, new LocalWifiTopic(app()).getCount(null));
		WiFiActivity2 queue = Robolectric.buildActivity(WiFiActivity2.class).setup().get();
		assertTrue(texts(queue).contains("老师好"));

		// Nothing reached the owner's feed.
		assertEquals(0, feedOf(c.owner).size());
	}

	@Test
	public void homeBarPostsToTheClassAndOpensTheAddMenuPages() {
		Session parent = user("李四", 0);
		user("王老师", 1);
		// The class is created after the teacher's session is made, and the parent is then added
		// to it.
		addMembers(createQuan("小一班", 1).getId(), parent.id);
		UploadToQiniuService service = uploadService();
		KwwActivity home = openHome();
		// The "文字" item of the message menu opens the compose screen.
		SendPicActivity send = open(menuItem(home, R.id.btn_msgtype, "文字"), SendPicActivity.class);
		((EditText) send.findViewById(R.id.sendpic_text)).setText("明天春游");
		send.findViewById(R.id.btn_setting).performClick();
		waitUntil(() -> send.isFinishing());
		waitUntil(() -> new LocalWifiTopic(app()).getCount(null) == 0 && !service.isUploading());

		// Each menu item opens its page. open() is given the class it should build.
		open(menuItem(home, R.id.btn_msgtype, "分享网页"), ShareUrlActivity.class);
		open(menuItem(home, R.id.btn_plus, "新建圈子"), QuanCreateTypeSelectActivity.class);
		open(menuItem(home, R.id.btn_plus, "意见反馈"), MoreYjfkActivity.class);
		FriendAddTypeActivity add = open(menuItem(home, R.id.btn_plus, "添加圈友"), FriendAddTypeActivity.class);
		add.findViewById(R.id.box_weixinqq).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app().getString(R.string.kww_share_wx));
		// Choosing the WeChat share when adding a friend ends with the cancel toast.
		assertEquals(app().getString(R.string.kww_share_cancel), ShadowToast.getTextOfLatestToast());

		assertEquals("明天春游", feedOf(parent).get(0).getText());
	}

	@Test
	public void homeBarAsksAParentWhoCanSeeAndATeacherForAClassFirst() {
		signUp("李四", 0);
		KwwActivity home = openHome();
		SendPicActivity send = open(menuItem(home, R.id.btn_msgtype, "文字"), SendPicActivity.class);
		assertEquals("发送给：谁可以看（点击选择）", text(send, R.id.sendpic_range));
		// The video item starts nothing. Instead a dialog explains the limits on video.
		assertNull(menuItem(home, R.id.btn_msgtype, "视频"));
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("家长暂不能发送视频，老师可以发送3分钟以内的视频。"));

		signUp("王老师", 1);
		home = openHome();
		menuItem(home, R.id.btn_plus, "添加圈友");
		// The alert is posted later, so each check runs the main looper for 100 ms first.
		waitUntil(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return ShadowDialog.getLatestDialog() instanceof KwwDialog.Alert1Button;
		});
		// An account signed up with 1, with no class yet, is told to create one before adding
		// friends.
		assertEquals(app().getString(R.string.AF_quan_role_1_no_first), alertText());
	}

	// ---- helpers (shared with ViewImagesTest)

	/** Posts pictures (or videos with their first frames) through the app as the current user, on Wi-Fi. */
	static void post(String quan, String text, String[] images, String[] videos) {
		post(new Intent(app(), SendPicActivity.class).putExtra("quan_id", quan).putExtra("quan_name", "小一班")
				.putExtra("sendtype", videos == null ? "photo_album" : "video_album"), text, images, videos);
	}

	static void post(Intent compose, String text, String[] images) {
		post(compose.putExtra("sendtype", "photo_album"), text, images, null);
	}

	private static void post(Intent compose, String text, String[] images, String[] videos) {
		// The service is bound and Wi-Fi is set before the screen is built, so the send uploads at
		// once without a mobile-data question.
		UploadToQiniuService service = uploadService();
		wifi();
		SendPicActivity send = Robolectric.buildActivity(SendPicActivity.class, compose).setup().get();
		// The first request the screen starts is the picker. It is answered straight away with the
		// given paths.
		ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
		shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("images_path", images).putExtra("videos_path", videos));
		((EditText) send.findViewById(R.id.sendpic_text)).setText(text);
		send.findViewById(R.id.btn_setting).performClick();
		waitUntil(() -> send.isFinishing());
		// Returns only after the queue is empty and the service is idle, so callers can read feeds
		// right away.
		waitUntil(() -> new LocalWifiTopic(app()).getCount(null) == 0 && !service.isUploading());
	}

	/** Composes a photo topic on mobile data and answers the upload question with 取消, so it waits in the queue. */
	static void queueOnMobileData(String quan, String text, File photo) {
		SendPicActivity send = compose(quan, "photo_album");
		ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
		shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("images_path", new String[] {photo.getAbsolutePath()}));
		((EditText) send.findViewById(R.id.sendpic_text)).setText(text);
		send.findViewById(R.id.btn_setting).performClick();
		// The send click opens a dialog, which must carry the mobile-data upload question.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(texts(ask.getWindow().getDecorView()).contains(app().getString(R.string.fileupload_confirm_when_netmobile)));
		// Choosing cancel still finishes the screen, and the topic stays in the queue.
		ask.findViewById(R.id.btn_cancel).performClick();
		assertTrue(send.isFinishing());
	}

	/** The device's media store: image rows in SQLite, queried as MediaStore's provider does (the selection in brackets). */
	public static class Media extends DeviceStore {
		public Media() {
			// One images table with the columns that the gallery's queries ask for.
			super("images (_id integer primary key, _data text, bucket_id text, bucket_display_name text)");
		}

		void add(File file, String bucket, String bucketName) {
			// Values are bound as arguments, not joined into the SQL text.
			db.execSQL("insert into images (_data, bucket_id, bucket_display_name) values (?, ?, ?)",
					new Object[] {file.getAbsolutePath(), bucket, bucketName});
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Callers must pass a projection. The selection is put in brackets and the order is
			// added only when they are given, and args fill the selection's placeholders.
			return db.rawQuery("select " + TextUtils.join(",", projection) + " from images"
					+ (selection == null ? "" : " where (" + selection + ")") + (order == null ? "" : " order by " + order), args);
		}

		@Override
		public String getType(Uri uri) {
			return "image/*";
		}
	}

	/** A path under a fresh folder of the device's storage (the app's cache folder, removed with the test run). */
	static File onDevice(String path) {
		// Each call gets its own nanoTime folder, so two calls with the same path give two
		// different files.
		File file = new File(app().getCacheDir(), "device" + System.nanoTime() + File.separator + path);
		// Parent folders are created for nested paths such as "DCIM/Camera/a.png".
		file.getParentFile().mkdirs();
		return file;
	}

	/** A small PNG of one colour on the device. */
	static File picture(String path, int rgb) throws IOException {
		File file = onDevice(path);
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		// Each of the 40×30 pixels is set to the given colour.
		for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) img.setRGB(x, y, rgb);
		ImageIO.write(img, "png", file);
		return file;
	}

	static byte[] fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			// The stream is closed by try-with-resources. readAllBytes returns the whole body.
			return in.readAllBytes();
		}
	}

	static void wifi() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes a connected Wi-Fi network the active one for the app's connectivity checks.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** A finger's tap on a cell of a grid. */
	static void tap(View grid, View cell) {
		// The cell's centre in the grid's coordinates, so the grid's own touch handling finds the
		// cell.
		float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up at the same point 10 ms apart make a tap, not a drag or a long press.
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The upload service as the system would bind it for the app's screens. */
	static UploadToQiniuService uploadService() {
		UploadToQiniuService service = Robolectric.buildService(UploadToQiniuService.class).create().get();
		// Registers this instance's binder for the service's component, so the app's bindService
		// reaches the same object the test polls with isUploading.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), UploadToQiniuService.class), service.onBind(new Intent()));
		return service;
	}

	/** The Home tab of a new launcher. */
	private KwwActivity openHome() {
		KwwActivity home = (KwwActivity) openTab(Robolectric.buildActivity(MainTabActivity.class).setup().get(), KeyConstant.KWW_TAB_HOME_KEY);
		// Kept so detachHomes can remove it from the manager after the test.
		homes.add(home);
		return home;
	}

	/** Taps a button of the Home tab's bar and an item of the menu it drops down; what the item starts, if anything. */
	private static Intent menuItem(KwwActivity home, int button, String item) {
		home.findViewById(button).performClick();
		// The menu is the most recent popup window. The item is clicked by its text.
		clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item);
		// Returns null when the item starts nothing, as the video item does for a parent.
		return shadowOf(home).getNextStartedActivity();
	}

	/** SendPicActivity as TopbarFragment opens it: a teacher's current quan, or none for a parent. */
	static SendPicActivity compose(String quan, String sendtype) {
		Intent intent = new Intent(app(), SendPicActivity.class).putExtra("is_all", false).putExtra("quan_id", quan)
				.putExtra("quan_name", quan.isEmpty() ? "" : "小一班").putExtra("sendtype", sendtype);
		return Robolectric.buildActivity(SendPicActivity.class, intent).setup().get();
	}
}
