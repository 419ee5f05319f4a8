/*
 * Robolectric tests of the Me tab and the settings screens it opens: profile editing, name limits,
 * a role change, showing and scanning QR codes, music-photo stories, paging through favourites,
 * and babies. Each test signs a user up, builds MeActivity, clicks a row, and then builds the next
 * screen from the intent that the click started, which is read from the shadow of the calling
 * activity. Cache.USERINFO is static and shared: it holds the signed-in profile, and tests read it
 * to check server replies and overwrite it to force a reload. The static helpers make real JPEGs,
 * camera frames that hold a QR code, uploads and favourites, so a test can set up server data
 * without going through the UI.
 */
package com.renvefen.renvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renvefen.renvefen.activity.Scan;
import com.renvefen.renvefen.activity.contact.QuanInfoActivity;
import com.renvefen.renvefen.activity.home.MeActivity;
import com.renvefen.renvefen.activity.setting.BabyInfoActivity;
import com.renvefen.renvefen.activity.setting.BabyInfoModifyActivity;
import com.renvefen.renvefen.activity.setting.BabyListActivity;
import com.renvefen.renvefen.activity.setting.BarCodeActivity;
import com.renvefen.renvefen.activity.setting.CollectionActivity;
import com.renvefen.renvefen.activity.setting.MakeMusicPhotoActivity;
import com.renvefen.renvefen.activity.setting.MusicPhotoActivity;
import com.renvefen.renvefen.activity.setting.UserInfoActivity;
import com.renvefen.renvefen.activity.setting.UserNameModifyActivity;
import com.renvefen.renvefen.daoimpl.IBabyDaoImpl;
import com.renvefen.renvefen.daoimpl.IMusicDaoImpl;
import com.renvefen.renvefen.daoimpl.IQiNiuDaoImpl;
import com.renvefen.renvefen.daoimpl.ITopicDaoImpl;
import com.renvefen.renvefen.model.MusicBean;
import com.renvefen.renvefen.obj.BabyInfo;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.obj.contact.UserInfo;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.UserInfoUtility;
import com.renvefen.renvefen.util.qiniu.QiniuUpload;
import com.renvefen.renvefen.widget.CommenWebView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MeTest extends JobTestBase {

	/** A real JPEG file of one colour, as a camera or gallery would hand over. */
	static File jpeg(String name, int w, int h) throws IOException {
		// Must be set before any AWT class draws, so BufferedImage and ImageIO work without a
		// display.
		System.setProperty("java.awt.headless", "true");
		// An RGB image with no alpha channel, which the JPEG writer accepts.
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.ORANGE);
		g.fillRect(0, 0, w, h);
		g.dispose();
		// Written under the app's cache folder, so the app can open it through a file Uri or a
		// path.
		File f = new File(app().getCacheDir(), name);
		ImageIO.write(img, "jpg", f);
		return f;
	}

	static View dialogRoot() {
		// The dialog most recently shown anywhere. The assert fails the test if no dialog was
		// shown.
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		// The decor view is returned so callers can search the dialog's whole view tree by text or
		// id.
		return d.getWindow().getDecorView();
	}

	/** Types text at the cursor, a character at a time, as a keyboard does. */
	static void type(EditText field, String text) {
		// Each character is inserted on its own at the selection, so any filter or watcher on the
		// field runs once per keystroke. In nameRules, typing 12 characters into the name field
		// leaves only the first 10.
		for (char c : text.toCharArray()) field.getText().insert(field.getSelectionStart(), String.valueOf(c));
	}

	static MeActivity openMe() {
		// setup() takes the activity through create, start and resume, and makes it visible.
		return Robolectric.buildActivity(MeActivity.class).setup().get();
	}

	static UserInfoActivity openProfile(MeActivity me) {
		me.findViewById(R.id.imageView_head).performClick();
		// getNextStartedActivity removes the intent that the avatar click queued, and the profile
		// screen is built from that intent.
		return Robolectric.buildActivity(UserInfoActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
	}

	/** The value shown in a settings row. */
	static String row(Activity a, int layout) {
		// Every settings row layout holds a child with id value, so the lookup is scoped to the
		// given row.
		return ((TextView) a.findViewById(layout).findViewById(R.id.value)).getText().toString();
	}

	@Test
	public void editMyProfile() throws Exception {
		signUp("赵六", 0);
		MeActivity me = openMe();
		UserInfoActivity info = openProfile(me);

		// Avatar flow: the dialog offers gallery or camera, and choosing the gallery starts an
		// ACTION_PICK for a result.
		info.findViewById(R.id.kww_head_layout).performClick();
		clickText(dialogRoot(), "选择照片");
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked 640×480 JPEG comes back as a file Uri, and the app answers by starting a crop
		// request.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg("photo.jpg", 640, 480))));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// No cropper runs here, so the test writes a 300×300 result to the crop's EXTRA_OUTPUT
		// path itself. The result that follows carries no data, so the app must read the output
		// Uri.
		Files.copy(jpeg("crop.jpg", 300, 300).toPath(), new File(out.getPath()).toPath());
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
		// The cached icon is filled only after the cropped file has been uploaded and the profile
		// updated.
		waitUntil(() -> Cache.USERINFO.getIcon().length() > 0);

		// The sex and region dialogs are confirmed without changing anything, so the rows show the
		// pickers' first values.
		info.findViewById(R.id.kww_sex_layout).performClick();
		clickText(dialogRoot(), "确定");
		info.findViewById(R.id.kww_province_layout).performClick();
		clickText(dialogRoot(), "确定");
		assertEquals("男", row(info, R.id.kww_sex_layout));
		assertEquals("北京市 北京市 东城区", row(info, R.id.kww_province_layout));
		// The confirmed sex is stored as gender 1 in the cached profile, which shows it reached
		// the profile update.
		waitUntil(() -> Cache.USERINFO.getGender() == 1 && Cache.USERINFO.getDistrict().equals("东城区"));

		info.findViewById(R.id.kww_name_layout).performClick();
		// The name screen starts with the current name already in the field.
		UserNameModifyActivity name = Robolectric.buildActivity(UserNameModifyActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		assertEquals("赵六", ((EditText) name.findViewById(R.id.edittext_name)).getText().toString());
		((EditText) name.findViewById(R.id.edittext_name)).setText("赵小六");
		name.findViewById(R.id.btn_setting).performClick();
		waitUntil(() -> name.isFinishing());
		// Both the profile row and the Me screen's label show the new name without being reopened.
		assertEquals("赵小六", row(info, R.id.kww_name_layout));
		assertEquals("赵小六", ((TextView) me.findViewById(R.id.textView_userName)).getText().toString());

		// What the server kept comes back with the profile (user/myinfo) on a new Me screen.
		String icon = Cache.USERINFO.getIcon();
		// These cached values are overwritten locally, so the checks below pass only if a fresh Me
		// screen reloads the profile from the server.
		Cache.USERINFO.setName("旧名");
		Cache.USERINFO.setIcon("旧头像");
		Cache.USERINFO.setDistrict("旧区");
		MeActivity again = openMe();
		waitUntil(() -> Cache.USERINFO.getName().equals("赵小六"));
		// The icon URL saved during the avatar upload must survive the reload unchanged.
		assertEquals(icon, Cache.USERINFO.getIcon());
		assertEquals(1, Cache.USERINFO.getGender());
		assertEquals("东城区", Cache.USERINFO.getDistrict());
		UserInfoActivity shown = openProfile(again);
		assertEquals("男", row(shown, R.id.kww_sex_layout));
		assertEquals("北京市 北京市 东城区", row(shown, R.id.kww_province_layout));
	}

	@Test
	public void uploadQueueRowCountsTheQueuedTopics() throws Exception {
		signUp("严五", 0);
		// A topic with an empty quan is queued on mobile data and left waiting, so the queue row
		// should count 1.
		PostTest.queueOnMobileData("", "等WiFi", PostTest.picture("q.png", 0x00ff00));
		assertTrue(texts(openMe().findViewById(R.id.kww_uplodeQueue_layout)).contains("1"));
	}

	@Test
	public void nameRules() {
		signUp("周九", 0);
		MeActivity me = openMe();
		me.findViewById(R.id.textView_userName).performClick();
		UserNameModifyActivity name = Robolectric.buildActivity(UserNameModifyActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
		EditText field = (EditText) name.findViewById(R.id.edittext_name);
		// 12 characters typed: the field keeps 10 and a toast gives the limit.
		type(field, "一二三四五六七八九十十一");
		assertEquals("一二三四五六七八九十", field.getText().toString());
		assertEquals("不能超过10字", ShadowToast.getTextOfLatestToast());
		field.setText("");
		// 21 Latin letters typed: the field keeps 20.
		type(field, "abcdefghijklmnopqrstu");
		assertEquals("abcdefghijklmnopqrst", field.getText().toString());
		field.setText("");
		// Saving an empty name must neither finish the screen nor change the cached name.
		name.findViewById(R.id.btn_setting).performClick();
		// Pending main-thread work is run first, so a finish that had been posted would show up.
		ShadowLooper.idleMainLooper();
		assertFalse(name.isFinishing());
		assertEquals("周九", Cache.USERINFO.getName());
	}

	@Test
	public void roleChangeEndsTheSession() {
		String mobile = signUp("钱七", 0);
		// The launcher is built first so the test can see it finish when the role change ends the
		// session.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		UserInfoActivity info = openProfile(openMe());
		info.findViewById(R.id.kww_accountType_layout).performClick();
		// The choice is made by the teacher string's resource text, and the row then shows the new
		// role before it is confirmed.
		clickText(dialogRoot(), app().getString(R.string.teacher));
		assertEquals("老师", row(info, R.id.kww_accountType_layout));
		dialogRoot().findViewById(R.id.btn_confirm).performClick();
		waitUntil(() -> main.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The stored auth is empty after the change, so the session is gone.
		assertEquals("", Constant.getAuth());

		// A second account is needed because the first one's auth was cleared. It looks up the
		// first account by mobile number and sees role 1.
		signUp("孙八", 0);
		Answer found = new Answer();
		UserInfoUtility lookup = new UserInfoUtility(openMe());
		lookup.setGetUserInfoByMobileCallBack(found);
		lookup.startGetUserInfoByMobile(mobile, false);
		assertEquals(1, found.<UserInfo>await().getRole());
	}

	@Test
	public void myQrCode() throws Exception {
		signUp("吴十", 0);
		MeActivity me = openMe();
		me.findViewById(R.id.kww_barCode_layout).performClick();
		BarCodeActivity code = Robolectric.buildActivity(BarCodeActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
		// The code screen shows the user's name and the hint text beside the image.
		assertTrue(texts(code).containsAll(Arrays.asList("吴十", "用看娃娃扫描二维码，加我为好友")));
		// The bitmap on screen must decode back to exactly the user_qrcode string from the
		// profile.
		assertEquals(Cache.USERINFO.getUser_qrcode(), decode(((BitmapDrawable) ((ImageView) code.findViewById(R.id.imageview_barcode)).getDrawable()).getBitmap()));
	}

	static String decode(Bitmap bitmap) throws Exception {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		// Pixels are read as ARGB ints, row by row, with a stride of w, which RGBLuminanceSource
		// expects.
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// The bitmap is the code alone; read that way, no code is missed (zxing's finder misses about one in a hundred).
		Map<DecodeHintType, Object> pure = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		pure.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), pure).getText();
	}

	/**
	 * Side in pixels of the fake preview frame. It is both the camera's preview size and the size
	 * of the encoded code.
	 */
	static final int FRAME = 300;

	/**
	 * A camera preview frame (NV21) showing the QR code of text; null text gives a blank frame. zxing's
	 * finder misses about one code in a hundred, so the code is drawn with the first mask it finds.
	 */
	static byte[] frame(String text) throws Exception {
		// The loop has no bound of its own. It returns the first mask whose frame Scan.decode
		// reads back as text.
		for (int mask = 0; ; mask++) {
			// NV21 layout: a Y plane of FRAME×FRAME bytes, then interleaved VU at half that size.
			// For 300 that is 90000 + 45000 = 135000 bytes.
			byte[] yuv = new byte[FRAME * FRAME * 3 / 2];
			// 128 is neutral chroma. The luma plane is then overwritten with white, so the order
			// of the two fills matters.
			Arrays.fill(yuv, (byte) 128);
			Arrays.fill(yuv, 0, FRAME * FRAME, (byte) 255);
			if (text == null) return yuv;
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			hints.put(EncodeHintType.QR_MASK_PATTERN, mask);
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, FRAME, FRAME, hints);
			for (int y = 0; y < FRAME; y++) {
				// Each dark module becomes luma 0 at index y*FRAME+x. The chroma stays neutral, so
				// the frame is grey-scale.
				for (int x = 0; x < FRAME; x++) if (m.get(x, y)) yuv[y * FRAME + x] = 0;
			}
			// The check uses the app's own decoder, so a frame that is returned is one Scan will
			// accept.
			if (text.equals(Scan.decode(yuv, FRAME, FRAME))) return yuv;
		}
	}

	/** Me ▸ 扫一扫, the camera showing text's code after a blank frame; the result goes back to Me. */
	static Intent scan(MeActivity me, String text) throws Exception {
		me.findViewById(R.id.kww_sao1sao_layout).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(me).getNextStartedActivityForResult();
		// Clearing the queue makes the final getNextStartedActivity return only what Me starts
		// after it gets the scan result, or null.
		shadowOf(me).clearNextStartedActivities();
		assertEquals(MeActivity.REQUEST_SCAN, asked.requestCode);
		Scan scan = Robolectric.buildActivity(Scan.class, asked.intent).setup().get();
		SurfaceHolder holder = ((SurfaceView) scan.findViewById(R.id.scan_preview)).getHolder();
		// Robolectric has no real surface, so the holder callbacks that open the camera are called
		// by hand.
		scan.surfaceCreated(holder);
		scan.surfaceChanged(holder, 0, FRAME, FRAME);
		// The camera Scan opened, read from its private field, so the test can push preview frames
		// into its callback.
		Camera camera = ReflectionHelpers.getField(scan, "mCamera");
		// The preview size must match FRAME, or the app would read the frame bytes with other
		// dimensions.
		camera.getParameters().setPreviewSize(FRAME, FRAME);
		// A blank frame is sent first, so the code is found after a frame that holds none.
		shadowOf(camera).invokePreviewCallback(frame(null));
		byte[] shown = frame(text);
		waitUntil(() -> {
			// Frames are only sent while Scan still holds the same camera, so nothing is pushed to
			// one it has replaced or let go.
			if (camera == ReflectionHelpers.getField(scan, "mCamera")) shadowOf(camera).invokePreviewCallback(shown);
			return scan.isFinishing();
		});
		// Scan's result code and intent are handed to Me as the answer to the REQUEST_SCAN
		// request.
		shadowOf(me).receiveResult(asked.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		return shadowOf(me).getNextStartedActivity();
	}

	@Test
	public void scanQrCodes() throws Exception {
		// A back camera at 90° and the CAMERA permission let Scan open a camera in the test.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		signUp("郑一", 0);
		// Both values are taken before the second sign-up replaces Cache.USERINFO.
		String friendCode = Cache.USERINFO.getUser_qrcode(), friendId = Cache.USERINFO.getId();
		signUp("王二", 1);
		QuanInfo quan = createQuan("大一班", 1);
		MeActivity me = openMe();

		Intent user = scan(me, friendCode);
		// A user code opens the contact profile screen with that user's uid. The class name is
		// spelt in full because a settings class of the same short name is imported.
		assertEquals(com.renvefen.renvefen.activity.contact.UserInfoActivity.class.getName(), user.getComponent().getClassName());
		assertEquals(friendId, user.getStringExtra("uid"));
		Intent q = scan(me, quan.getQrcode());
		assertEquals(QuanInfoActivity.class.getName(), q.getComponent().getClassName());
		assertEquals(quan.getId(), q.getStringExtra("quanId"));
		// A web address opens the in-app web view with the same url.
		Intent web = scan(me, "http://www.example.com/about");
		assertEquals(CommenWebView.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.example.com/about", web.getStringExtra("url"));
		// Plain text starts no screen. Instead a dialog shows the scanned text.
		assertEquals(null, scan(me, "看娃娃你好"));
		assertTrue(texts(dialogRoot()).contains("看娃娃你好"));
	}

	/** 新建 with two pictures from the gallery, a title and words, then 开始制作. */
	static void makeStory(Intent makeIntent, String title) throws Exception {
		MakeMusicPhotoActivity make = Robolectric.buildActivity(MakeMusicPhotoActivity.class, makeIntent).setup().get();
		GridView grid = (GridView) make.findViewById(R.id.grid);
		// Item 0 of the grid opens the dialog that offers the gallery.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		clickText(dialogRoot(), "选择照片");
		ShadowActivity.IntentForResult gallery = shadowOf(make).getNextStartedActivityForResult();
		assertEquals(CustomGalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
		// The gallery is asked to allow up to 9 pictures.
		assertEquals(9, gallery.intent.getIntExtra("count_max", 0));
		String[] pics = {jpeg("a.jpg", 640, 480).getPath(), jpeg("b.jpg", 480, 640).getPath()};
		shadowOf(make).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("images_path", pics));
		// After the two pictures are returned, the grid's adapter reports 3 items.
		assertEquals(3, grid.getAdapter().getCount());
		((EditText) make.findViewById(R.id.edittext_title)).setText(title);
		make.findViewById(R.id.btn_setting).performClick();
		// A title without words is refused with a toast, and saving works once the words are
		// filled in.
		assertEquals("上传信息不完整", ShadowToast.getTextOfLatestToast());
		((EditText) make.findViewById(R.id.edittext_content)).setText("宝宝的一天");
		make.findViewById(R.id.btn_setting).performClick();
		waitUntil(() -> make.isFinishing());
		assertEquals("制作成功", ShadowToast.getTextOfLatestToast());
	}

	static ListView storyList(MusicPhotoActivity music) {
		return (ListView) music.findViewById(R.id.listView_musicPhoto);
	}

	static String storyImage(MusicPhotoActivity music) {
		// The picture of the first story in the list, which is reused as the cover of a story
		// added straight through the DAO.
		return ((MusicBean) storyList(music).getAdapter().getItem(0)).getW_image();
	}

	@Test
	public void myMusicPhotos() throws Exception {
		signUp("冯妈妈", 0);
		MeActivity me = openMe();
		me.findViewById(R.id.kww_musicPic_layout).performClick();
		MusicPhotoActivity music = Robolectric.buildActivity(MusicPhotoActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
		// A user with no stories gets the empty view, and the button to make one stays visible.
		waitUntil(() -> music.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, music.findViewById(R.id.imageButton_toMake).getVisibility());
		music.findViewById(R.id.imageButton_toMake).performClick();
		makeStory(shadowOf(music).getNextStartedActivity(), "周末");

		waitUntil(() -> storyList(music).getCount() == 1);
		assertEquals(View.VISIBLE, music.findViewById(R.id.contentView).getVisibility());
		View item = storyList(music).getAdapter().getView(0, null, storyList(music));
		assertTrue(texts(item).contains("周末"));
		storyList(music).performItemClick(item, 0, 0);
		Intent page = shadowOf(music).getNextStartedActivity();
		assertEquals(CommenWebView.class.getName(), page.getComponent().getClassName());
		assertEquals("周末", page.getStringExtra("title"));
		// Opening a story sends its title and a story page url to the in-app web view.
		assertTrue(page.getStringExtra("url").startsWith("http://story.wedfairy.com/story/"));

		item.findViewById(R.id.imageButton_delete).performClick();
		waitUntil(() -> storyList(music).getCount() == 0);
		// A new screen with isQuan false also shows the empty view, so the deletion reached the
		// server and not only the adapter.
		MusicPhotoActivity again = Robolectric.buildActivity(MusicPhotoActivity.class, new Intent().putExtra("isQuan", false)).setup().get();
		waitUntil(() -> again.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
	}

	@Test
	public void quanMusicPhotos() throws Exception {
		signUp("陈园长", 2);
		QuanInfo school = createQuan("阳光幼儿园", 2);
		// Quan mode: the screen lists the quan's stories, and isManager controls the make button.
		Intent asMember = new Intent(app(), MusicPhotoActivity.class).putExtra("isQuan", true).putExtra("quanId", school.getId())
				.putExtra("isManager", false);
		MusicPhotoActivity member = Robolectric.buildActivity(MusicPhotoActivity.class, asMember).setup().get();
		waitUntil(() -> member.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
		// A member who is not a manager gets the member empty text and no make button.
		assertTrue(texts(member).contains("管理员还没有制作秀一秀"));
		assertEquals(View.GONE, member.findViewById(R.id.imageButton_toMake).getVisibility());

		Intent asManager = new Intent(asMember).putExtra("isManager", true);
		MusicPhotoActivity music = Robolectric.buildActivity(MusicPhotoActivity.class, asManager).setup().get();
		waitUntil(() -> music.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
		music.findViewById(R.id.imageButton_toMake).performClick();
		Intent make = shadowOf(music).getNextStartedActivity();
		// A manager's make screen carries the quan id, so the new story belongs to the quan.
		assertEquals(school.getId(), make.getStringExtra("quanId"));
		makeStory(make, "六一");
		waitUntil(() -> storyList(music).getCount() == 1);

		// Another story reaches the quan meanwhile; pulling the list down shows it.
		boolean[] added = {false};
		// The second story is added through the DAO rather than the UI. The list does not change
		// until the user refreshes.
		new IMusicDaoImpl().addQuanStory(music, school.getId(), "开学", "第一天", storyImage(music), new Callback(o -> added[0] = true));
		waitUntil(() -> added[0]);
		((BGARefreshLayout) music.findViewById(R.id.rl_listview_refresh)).beginRefreshing();
		waitUntil(() -> storyList(music).getCount() == 2);
		// After the refresh the newer story is at position 0.
		assertTrue(texts(storyList(music).getAdapter().getView(0, null, storyList(music))).contains("开学"));
	}

	/** A picture uploaded as the app does (fileupload/get_uploadtokens, then the Qiniu upload); its URL. */
	static String upload(Activity context, File file) {
		// One-element arrays let the lambdas store results. The method blocks until the second
		// callback has filled in the URL.
		String[] url = {null};
		ArrayList<File> files = new ArrayList<File>();
		files.add(file);
		IQiNiuDaoImpl qiniu = new IQiNiuDaoImpl();
		qiniu.getQiNiuUploadToken(context, files, new Callback(o -> {
			// The token request returns svbody.tokens, which the upload call then takes. The
			// upload can only start inside this callback.
			String tokens = ((JSONObject) o).optJSONObject("svbody").optString("tokens");
			// The three parallel arrays each describe one file: its path, the type "image" and an
			// empty key. The URL is the first result's fileurl.
			qiniu.uploadToQiNiu(context, tokens, new String[] {file.getPath()}, new String[] {"image"}, new String[] {""},
					new Callback(done -> url[0] = ((QiniuUpload) done).getResultData().get(0).get("fileurl").toString()));
		}));
		waitUntil(() -> url[0] != null);
		return url[0];
	}

	/** Favourites a picture of the topic (topic/collection_topic) with a note. */
	static void favourite(Activity context, String topic, String pic, String note) {
		boolean[] done = {false};
		// The same picture URL is passed three times, with "0" as the last text argument.
		new ITopicDaoImpl().collectTopic(context, topic, note, pic, pic, pic, "0", new Callback(o -> done[0] = true));
		waitUntil(() -> done[0]);
	}

	static String note(ListView list, int position) {
		// getView with a null convertView inflates a fresh row for the position, so the note is
		// read from the adapter's current data.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textView_content)).getText().toString();
	}

	static CollectionActivity openFavourites(MeActivity me) {
		me.findViewById(R.id.kww_collection_layout).performClick();
		CollectionActivity favs = Robolectric.buildActivity(CollectionActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
		ListView list = (ListView) favs.findViewById(R.id.listView_collection);
		// Returns only after the first page has loaded.
		waitUntil(() -> list.getCount() > 0);
		return favs;
	}

	@Test
	public void favourites() throws Exception {
		signUp("褚爸爸", 0);
		MeActivity me = openMe();
		String pic = upload(me, jpeg("park.jpg", 640, 480));
		// A file name with a space in it must still upload and give a non-empty URL.
		assertFalse(upload(me, jpeg("my park.jpg", 64, 48)).isEmpty());
		String topic = publish("", 0, "公园", pic);
		// 101 favourites, noted 图1 to 图101 in that order, so the newest is 图101.
		for (int i = 1; i <= 101; i++) favourite(me, topic, pic, "图" + i);

		CollectionActivity favs = openFavourites(me);
		ListView list = (ListView) favs.findViewById(R.id.listView_collection);
		BGARefreshLayout refresh = (BGARefreshLayout) favs.findViewById(R.id.rl_listview_refresh);
		// The first page holds 100, newest first: 图101 at index 0 and 图2 at index 99.
		assertEquals(100, list.getCount());
		assertEquals("图101", note(list, 0));
		assertEquals("图2", note(list, 99));
		refresh.beginLoadingMore();
		// Loading more adds the one left over, 图1, at index 100.
		waitUntil(() -> list.getCount() == 101);
		assertEquals("图1", note(list, 100));
		refresh.beginLoadingMore();
		// A second load-more finds nothing and shows a toast, and so does a pull-down when nothing
		// is new.
		waitUntil(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		refresh.beginRefreshing();
		waitUntil(() -> "没有新的数据".equals(ShadowToast.getTextOfLatestToast()));
		favourite(me, topic, pic, "");
		refresh.beginRefreshing();
		waitUntil(() -> list.getCount() == 102);
		// A favourite with an empty note arrives at the top on refresh, 102 in all, and is shown
		// with the "请编辑" placeholder.
		assertEquals("请编辑", note(list, 0));

		// Tapping the note opens an edit dialog, and confirming it updates row 0 in place.
		list.getAdapter().getView(0, null, list).findViewById(R.id.textView_content).performClick();
		((EditText) dialogRoot().findViewById(R.id.edit)).setText("秋千");
		dialogRoot().findViewById(R.id.btn_confirm).performClick();
		waitUntil(() -> note(list, 0).equals("秋千"));
		// Deleting row 1 (图101) moves 图100 up to index 1 and leaves 101 rows.
		list.getAdapter().getView(1, null, list).findViewById(R.id.imageButton_delete).performClick();
		waitUntil(() -> list.getCount() == 101);
		assertEquals("图100", note(list, 1));

		ListView again = (ListView) openFavourites(me).findViewById(R.id.listView_collection);
		// A newly opened list shows the edited note and the deletion, so both were saved on the
		// server.
		assertEquals("秋千", note(again, 0));
		assertEquals("图100", note(again, 1));
	}

	static ListView babies(BabyListActivity list) {
		return (ListView) list.findViewById(R.id.listView_babyList);
	}

	static BabyInfoActivity openBaby(BabyListActivity list, int position) {
		ListView babies = babies(list);
		// Clicking the row starts the baby's detail screen, which is built from that intent.
		babies.performItemClick(babies.getAdapter().getView(position, null, babies), position, 0);
		return Robolectric.buildActivity(BabyInfoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	@Test
	public void myBabies() {
		signUp("卫老师", 1);
		// The baby row is hidden for an account signed up with 1 and shown for one signed up with
		// 0.
		assertEquals(View.GONE, openMe().findViewById(R.id.kww_myBaby_layout).getVisibility());
		signUp("蒋妈妈", 0);
		MeActivity me = openMe();
		assertEquals(View.VISIBLE, me.findViewById(R.id.kww_myBaby_layout).getVisibility());
		me.findViewById(R.id.kww_myBaby_layout).performClick();
		BabyListActivity list = Robolectric.buildActivity(BabyListActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
		boolean[] added = {false};
		// Gender "1" is shown as 男. The birthday is in epoch seconds: 1420113600 is noon UTC on 1
		// January 2015, so it shows as 2015年01月01日 in any time zone within 12 hours of UTC.
		new IBabyDaoImpl().addBaby(list, "小宝", "1", "1420113600", "羊", "摩羯座", "北京市", "北京市", "东城区", "", "画画", "", "妈妈",
				new Callback(o -> added[0] = true));
		waitUntil(() -> added[0]);
		((BGARefreshLayout) list.findViewById(R.id.rl_listview_refresh)).beginRefreshing();
		waitUntil(() -> babies(list).getCount() == 1);
		assertTrue(texts(babies(list).getAdapter().getView(0, null, babies(list))).contains("小宝"));

		BabyInfoActivity info = openBaby(list, 0);
		assertEquals("小宝", row(info, R.id.baby_name_layout));
		assertEquals("男", row(info, R.id.baby_sex_layout));
		assertEquals("2015年01月01日", row(info, R.id.baby_birthday_layout));
		// The address row joins province, city and district with no spaces.
		assertEquals("北京市北京市东城区", row(info, R.id.baby_address_layout));
		assertEquals("妈妈", row(info, R.id.baby_relation_layout));

		info.findViewById(R.id.baby_name_layout).performClick();
		BabyInfoModifyActivity modify = Robolectric.buildActivity(BabyInfoModifyActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		EditText field = (EditText) modify.findViewById(R.id.edittext_name);
		assertEquals("小宝", field.getText().toString());
		field.setText("大宝");
		modify.findViewById(R.id.btn_setting).performClick();
		waitUntil(() -> modify.isFinishing());
		assertEquals("大宝", row(info, R.id.baby_name_layout));
		// The renamed baby also shows up in the list that is still open.
		waitUntil(() -> texts(babies(list).getAdapter().getView(0, null, babies(list))).contains("大宝"));

		info.findViewById(R.id.baby_sex_layout).performClick();
		// Every NumberPicker in the sex dialog is set to value 1, which is shown as 女 and stored
		// as gender 0.
		for (View v : views(dialogRoot())) if (v instanceof NumberPicker) ((NumberPicker) v).setValue(1);
		clickText(dialogRoot(), "确定");
		assertEquals("女", row(info, R.id.baby_sex_layout));
		waitUntil(() -> ((BabyInfo) babies(list).getAdapter().getItem(0)).getGender() == 0);
		// A newly opened detail screen shows the same value, so the change was saved.
		assertEquals("女", row(openBaby(list, 0), R.id.baby_sex_layout));

		info.findViewById(R.id.button_delete).performClick();
		waitUntil(() -> info.isFinishing());
		// Deleting from the detail screen closes it and empties the list.
		waitUntil(() -> babies(list).getCount() == 0);
	}
}
