/*
 * Drives ViewImagesActivity, the full-screen picture and video pager, the way feed cards, the
 * composer and other screens open it through AppFunc.showBigImage. Each test builds a quan with
 * circle(), posts through the PostTest helpers, reads the topic back with feedOf, and builds the
 * viewer from the intent that the calling screen started. Server work finishes later, so results
 * are awaited with waitUntil on toasts, dialogs or files. Calling resume() on the member or owner
 * switches to that user before the test acts as them.
 */
package com.renvefen.renvefen;

import static com.renvefen.renvefen.PostTest.onDevice;
import static com.renvefen.renvefen.PostTest.picture;
import static com.renvefen.renvefen.PostTest.post;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.renvefen.renvefen.activity.player.PlayerActivity;
import com.renvefen.renvefen.activity.work.WorkActivity;
import com.renvefen.renvefen.adapter.SendPicImagesAdapter;
import com.renvefen.renvefen.daoimpl.ICollectionDaoImpl;
import com.renvefen.renvefen.model.DynamicBean;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Constant;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class ViewImagesTest extends JobTestBase {

	@Test
	public void savesTheShownPictureToThePhotoFolder() throws Exception {
		Circle c = circle();
		File photo = picture("a.png", 0xff0000);
		post(c.quan, "春游", new String[] {photo.getAbsolutePath()}, null);
		DynamicBean topic = feedOf(c.member).get(0);
		ViewImagesActivity viewer = open(topic, 0, false);
		// The first time the viewer opens it shows a one-button prompt about tapping and
		// long-pressing, and the prompt is dismissed before any other button is used.
		KwwDialog.Alert1Button prompt = (KwwDialog.Alert1Button) ShadowDialog.getLatestDialog();
		assertEquals("点击图片可以返回，长按可以保存", prompt.getContentTV().getText().toString());
		prompt.findViewById(R.id.btn_ok).performClick();

		// Saving copies the cached big image, so the test waits for the file named from the
		// big-image URL to appear in the topicimage_big folder.
		File cached = new File(Constant.getKwwSubFolder(app(), "topicimage_big"), AppFunc.url2filename(topic.getPic_big(), "image"));
		waitUntil(() -> cached.exists());
		viewer.findViewById(R.id.download).performClick();
		String folder = Constant.getUserPhotoPath(app());
		assertEquals("图片已保存到" + folder, ShadowToast.getTextOfLatestToast());
		File[] saved = new File(folder).listFiles();
		// Exactly one file, byte for byte the posted picture, ends up in the photo folder.
		assertEquals(1, saved.length);
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(saved[0].toPath()));

		// Swaps the last path segment after /files/ for a name that was never uploaded, so the big
		// image can never be cached; for example .../files/x.png becomes
		// .../files/gone-wh40x30.png.
		String gone = topic.getPic_big().replaceFirst("/files/[^/]*$", "/files/gone-wh40x30.png");
		Activity favourites = Robolectric.buildActivity(Activity.class).setup().get();
		AppFunc.showBigImage(favourites, 0, new String[] {gone}, new String[] {gone}, new String[] {gone}, new String[] {"0"},
				"topicimage_big", false, null, true, topic.getId(), false);
		ViewImagesActivity missing = Robolectric.buildActivity(ViewImagesActivity.class,
				shadowOf(favourites).getNextStartedActivity()).setup().get();
		missing.findViewById(R.id.download).performClick();
		// With no cached file, download only shows a wait message, and the folder still holds just
		// the one earlier copy.
		assertEquals("图片正在下载，请稍候再试...", ShadowToast.getTextOfLatestToast());
		assertEquals(1, new File(folder).listFiles().length);
	}

	@Test
	public void favouritesAPictureAndPublishesItToTheQuanSite() throws Exception {
		Circle c = circle();
		post(c.quan, "画画", new String[] {picture("a.png", 0xff0000).getAbsolutePath(),
				picture("b.png", 0x00ff00).getAbsolutePath()}, null);
		DynamicBean topic = feedOf(c.member).get(0);
		ViewImagesActivity viewer = open(topic, 1, false);
		// Position 1 of two pictures is shown as the 1-based index 2/2, and toMain, the
		// publish-to-site button, stays hidden when the viewer is opened without work.
		assertEquals("2/2", ((TextView) viewer.findViewById(R.id.tv_index)).getText().toString());
		assertEquals(View.GONE, viewer.findViewById(R.id.toMain).getVisibility());
		viewer.findViewById(R.id.favorite).performClick();
		waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		viewer.onBackPressed();
		// Leaving the viewer returns the updated topic in the result extra info, with its
		// favourite count now 1.
		DynamicBean back = (DynamicBean) shadowOf(viewer).getResultIntent().getSerializableExtra("info");
		assertEquals("1", back.getCount_o_favpics());
		JSONObject fav = favourites().getJSONObject(0);
		// The favourite stores the original-size URL of the picture that was shown, which is the
		// second entry of the comma-separated pics_ori list.
		assertEquals(topic.getPics_ori().split(",")[1], fav.getString("pic_ori"));
		assertEquals(topic.getId(), fav.getString("topic_id"));

		c.owner.resume();
		// The Work tab keeps the quan it shows; FeedListActivity opened from it passes flag "work".
		WorkActivity.currentQuanId = c.quan;
		// When the viewer is opened with work set to true it shows toMain, which publishes the
		// picture to the quan's site and raises the owner's count_o_favquanpics.
		ViewImagesActivity site = open(topic, 0, true);
		site.findViewById(R.id.toMain).performClick();
		waitUntil(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", feedOf(c.owner).get(0).getCount_o_favquanpics());
	}

	@Test
	public void favouriteOfADeletedTopicShowsTheRefusal() throws Exception {
		Circle c = circle();
		post(c.quan, "会删掉", new String[] {picture("a.png", 0xff0000).getAbsolutePath()}, null);
		DynamicBean topic = feedOf(c.member).get(0);
		ViewImagesActivity viewer = open(topic, 0, false);
		// The owner deletes the topic while the member's viewer is still open, and the member's
		// session is restored before the favourite is tried.
		c.owner.resume();
		request("topic/del_topic", "topic_id", topic.getId());
		c.member.resume();
		viewer.findViewById(R.id.favorite).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof KwwDialog.Alert1Button
				&& "该消息不存在或已删除".equals(((KwwDialog.Alert1Button) ShadowDialog.getLatestDialog()).getContentTV().getText().toString()));
		viewer.onBackPressed();
		// A refused favourite sets no result, and nothing is added to the member's favourites.
		assertEquals(null, shadowOf(viewer).getResultIntent());
		assertEquals(0, favourites().length());
	}

	@Test
	public void trashedPageLeavesTheViewerAndTheComposer() throws Exception {
		Circle c = circle();
		// A picture a, a frame picture with a video file beside it, and a second picture b.
		File a = picture("a.png", 0xff0000), frame = picture("v.png", 0x808080), b = picture("b.png", 0x0000ff);
		File video = new File(frame.getParentFile(), "v.mp4");
		Files.write(video.toPath(), new byte[] {1, 2, 3});
		// The composer gets three items: a from the album, then the frame with its video from the
		// video sheet, then b from the album.
		SendPicActivity send = PostTest.compose(c.quan, "photo_album");
		ShadowActivity.IntentForResult album = shadowOf(send).getNextStartedActivityForResult();
		shadowOf(send).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("images_path", new String[] {a.getAbsolutePath()}));
		GridView grid = (GridView) send.findViewById(R.id.sendpic_grid);
		addFromSheet(send, grid, "选择视频", new Intent().putExtra("images_path", new String[] {frame.getAbsolutePath()})
				.putExtra("videos_path", new String[] {video.getAbsolutePath()}));
		addFromSheet(send, grid, "从相册选择", new Intent().putExtra("images_path", new String[] {b.getAbsolutePath()}));
		SendPicImagesAdapter images = (SendPicImagesAdapter) grid.getAdapter();
		assertEquals(3, images.getImagesCount());

		// Tapping the first grid cell opens the viewer over the composer's items.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ViewImagesActivity viewer = Robolectric.buildActivity(ViewImagesActivity.class, shadowOf(send).getNextStartedActivity()).setup().get();
		TextView index = (TextView) viewer.findViewById(R.id.tv_index);
		assertEquals("1/3", index.getText().toString());
		viewer.findViewById(R.id.trash).performClick();
		assertEquals("1/2", index.getText().toString());
		// The composer's list is checked after the main looper has been idled; by then it begins
		// with the frame and b, because a was removed.
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList(frame.getAbsolutePath(), b.getAbsolutePath()), images.getData().subList(0, 2));

		// After the first trash, page 0 of the pager holds the video item, and its play button
		// points its VideoView at the local video file.
		View page = ((ViewPager) viewer.findViewById(R.id.viewpager)).getChildAt(0);
		page.findViewById(R.id.ivPlay).performClick();
		assertEquals(video.getAbsolutePath(), shadowOf((VideoView) page.findViewById(R.id.vvVideo)).getVideoURIString());

		viewer.findViewById(R.id.trash).performClick();
		assertEquals("1/1", index.getText().toString());
		viewer.findViewById(R.id.trash).performClick();
		// Trashing the last item closes the viewer and leaves the composer with no images.
		assertTrue(viewer.isFinishing());
		ShadowLooper.idleMainLooper();
		assertEquals(0, images.getImagesCount());
	}

	@Test
	public void shareRepostsThePictureToTheCurrentQuan() throws Exception {
		Circle c = circle();
		c.member.resume();
		File photo = picture("a.png", 0x00ffff);
		// The member posts a picture to the quan through the composer with flag cnt, and the topic
		// is then read from the owner's feed.
		Intent toClass = new Intent(app(), SendPicActivity.class).putExtra("quan_id", c.quan).putExtra("flag", "cnt");
		PostTest.post(toClass, "我家宝宝的画", new String[] {photo.getAbsolutePath()});
		DynamicBean topic = feedOf(c.owner).get(0);
		ViewImagesActivity viewer = open(topic, 0, false);
		viewer.findViewById(R.id.share).performClick();
		// The share dialog's current-quan entry reposts the picture, and the repost is awaited
		// through its toast.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "当前圈子");
		waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

		List<DynamicBean> feed = feedOf(c.member);
		assertEquals(2, feed.size());
		// The member's feed now has the repost on top, with share_type 1 and the original text and
		// pictures.
		assertEquals(1, feed.get(0).getShare_type());
		assertEquals("我家宝宝的画", feed.get(0).getText());
		assertEquals(topic.getPics_ori(), feed.get(0).getPics_ori());

		Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
		// A headicon viewer opened with a topic id and the last flag set to true must also offer
		// the current-quan share entry.
		AppFunc.showBigImage(detail, 0, new String[] {topic.getPic()}, new String[] {topic.getPic_big()}, null, null, "headicon",
				false, null, true, topic.getId(), true);
		ViewImagesActivity head = Robolectric.buildActivity(ViewImagesActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		head.findViewById(R.id.share).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("当前圈子"));
	}

	@Test
	public void videoPlaysInTheViewerOrGoesToAPlayer() throws Exception {
		Circle c = circle();
		File video = onDevice("clip.mp4");
		// The clip is written as a small local file and posted with a frame picture and its path
		// in the video list.
		Files.write(video.toPath(), new byte[] {0, 0, 0, 24});
		post(c.quan, "", new String[] {picture("clip.png", 0x808080).getAbsolutePath()}, new String[] {video.getAbsolutePath()});
		DynamicBean topic = feedOf(c.member).get(0);
		ViewImagesActivity viewer = open(topic, 0, false);
		ShadowVideoView player = shadowOf((VideoView) viewer.findViewById(R.id.vvVideo));
		// For a video topic, the VideoView in the page plays the big URL, and download is hidden.
		assertEquals(topic.getPic_big(), player.getVideoURIString());
		assertEquals(View.GONE, viewer.findViewById(R.id.download).getVisibility());

		ViewImagesActivity.playVideo(viewer, topic.getPic_big());
		Intent full = shadowOf(viewer).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), full.getComponent().getClassName());
		// playVideo starts PlayerActivity with content_type 3 and the URL as its data.
		assertEquals(3, full.getIntExtra("content_type", 0));
		assertEquals(topic.getPic_big(), full.getDataString());

		player.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		Intent system = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, system.getAction());
		assertEquals("video/*", system.getType());
		assertEquals(topic.getPic_big(), system.getDataString());
		assertTrue(viewer.isFinishing());
	}

	// ---- helpers

	/** Adds media from the composer's "+" cell: the sheet's entry, then the picker's answer. */
	private static void addFromSheet(SendPicActivity send, GridView grid, String entry, Intent answer) {
		// The '+' cell is taken to be the last grid position, which is the count minus one.
		int plus = grid.getAdapter().getCount() - 1;
		// The cell's view is built from the adapter rather than looked up among the grid's
		// laid-out children.
		grid.performItemClick(grid.getAdapter().getView(plus, null, grid), plus, plus);
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry);
		// The picker that the sheet entry opened for a result is answered with RESULT_OK and the
		// given extras.
		ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
		shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK, answer);
	}

	/** My favourites, as CollectionActivity loads them. */
	private static JSONArray favourites() throws Exception {
		// A one-element array lets the callback lambda store the answer; null means no answer has
		// come yet.
		final String[] list = {null};
		// Reads page 0, in order new, with a page size of 20.
		new ICollectionDaoImpl().getCollectionList(app(), 0, "new", 20, new Callback(data -> list[0] = (String) data));
		waitUntil(() -> list[0] != null);
		return new JSONArray(list[0]);
	}

	/** The viewer as a feed card's picture grid opens it (DynamicAdapter), for the picture at position. */
	static ViewImagesActivity open(DynamicBean t, int position, boolean work) {
		Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
		// Each field is a comma-separated list with one entry per picture, so position picks the
		// same picture from all four arrays.
		String[] pics = t.getPic().split(","), bigs = t.getPic_big().split(","), oris = t.getPics_ori().split(","),
				videos = t.getPics_isvideo().split(",");
		AppFunc.showBigImage(feed, 0, t, position, pics, bigs, oris, videos, "topicimage_big", false, null, true, t.getId(),
				t.getSource_topic_id(), t.getText(), true, work);
		// The feed card starts the viewer for a result, so the intent is taken from the for-result
		// queue.
		Intent intent = shadowOf(feed).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(ViewImagesActivity.class, intent).setup().get();
	}
}
