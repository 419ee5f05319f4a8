/*
 * Covers the user session from sign-up to logout under Robolectric, with the server running in the
 * same JVM: the head icon upload, refusals shown with the server's messages, the profile on the me
 * tab, the new-counters broadcast, the push client id and push payloads, and deep links given to
 * MainTabActivity. Where no request exposes what a test needs, it reads or changes the server's
 * static state field through ReflectionHelpers while holding that object's monitor. Writes counts
 * EventBus local-write events so a test can wait for the first contacts write.
 */
package com.renvefen.renvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.igexin.sdk.Consts;
import com.renvefen.renvefen.activity.contact.QuanInfoActivity;
import com.renvefen.renvefen.activity.contact.UserInfoActivity;
import com.renvefen.renvefen.activity.setting.SettingActivity;
import com.renvefen.renvefen.event.OnLocalDataWrited;
import com.renvefen.renvefen.event.OnRefreshGetNewEvent;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.KwwRegister;
import com.renvefen.renvefen.obj.KwwUserInfo;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.KeyConstant;
import com.renvefen.renvefen.util.SharePreferenceUtils;
import com.renvefen.renvefen.widget.CommenWebView;
import com.renvefen.server.Server;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class SessionTest extends JobTestBase {
	/**
	 * Key of the me tab, handed to openTab.
	 */
	private static final String TAB_ME_KEY = "kww_tab_me_key";

	@Test
	public void signUpUploadsTheHeadIconAndKeepsTheSession() throws Exception {
		// The icon file must exist before startReg; after success it is gone and a copy named from
		// the icon URL sits in the head icon folder.
		File head = headIcon();
		String mobile = newMobile();
		// A one element array lets the lambda set the flag, since a captured local must be
		// effectively final.
		final boolean[] done = {false};
		new KwwRegister(app(), () -> done[0] = true).startReg(mobile, "secret1", 1, registrationParams(mobile, "李四", 1));
		waitUntil(() -> done[0]);

		assertEquals(mobile, Cache.USERINFO.getMobile());
		assertEquals("李四", Cache.USERINFO.getName());
		assertEquals(1, Cache.USERINFO.getRole());
		String icon = Cache.USERINFO.getIcon();
		assertTrue(icon, icon.startsWith(Constant.SERVER));
		assertFalse(head.exists());
		assertTrue(new File(AppFunc.headiconPath(AppFunc.url2filename(icon, "image"))).exists());
		// The mobile and role are kept in the LOCAL_USRPWD preferences, the role as the string 1.
		SharedPreferences local = app().getSharedPreferences("LOCAL_USRPWD", 0);
		assertEquals(mobile, local.getString("phone", ""));
		assertEquals("1", local.getString("role", ""));
		// The server's own record returns the same icon URL the app cached.
		assertEquals(icon, postToServer(Constant.getAuth(), "user/myinfo").getJSONObject("svbody").getString("icon"));
	}

	@Test
	public void signUpEndsWhenTheUploadTokensAreRefused() throws Exception {
		File head = headIcon();
		String mobile = newMobile();
		final boolean[] done = {false};
		new KwwRegister(app(), () -> done[0] = true).startReg(mobile, "secret1", 1, registrationParams(mobile, "李四", 1));
		// The server ends the new session before the app (its main looper held) reads the answer to user/reg.
		Object state = ReflectionHelpers.getStaticField(Server.class, "state");
		Object user = null;
		// Polls every 10 ms until the server has stored the user, then, under the state's monitor,
		// removes the first token entry mapped to the user's id so the session is gone before the
		// app reads its answer.
		while (user == null) {
			Thread.sleep(10);
			synchronized (state) {
				user = ReflectionHelpers.callInstanceMethod(state, "userByMobile", ClassParameter.from(String.class, mobile));
				if (user != null) ReflectionHelpers.<Map<String, Long>>getField(state, "tokens").values().remove(ReflectionHelpers.getField(user, "id"));
			}
		}
		// Sign-up still reports completion and caches the mobile; the icon file is left behind, so
		// it is deleted here.
		waitUntil(() -> done[0]);
		assertEquals(mobile, Cache.USERINFO.getMobile());
		head.delete();
	}

	/** The head icon the sign-up screen leaves for KwwRegister to upload. */
	private static File headIcon() throws Exception {
		// A 40 by 30 bitmap compressed as JPEG at quality 90 is written under the name head_jpg;
		// the stream closes when the try block ends.
		File head = new File(AppFunc.headiconPath("head_jpg"));
		try (OutputStream out = new FileOutputStream(head)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return head;
	}

	@Test
	public void signUpWithATakenMobileShowsTheServersReason() {
		String mobile = signUp("张三", 0);
		final boolean[] done = {false};
		// The mobile from the first sign-up is reused, so the server refuses it: its message shows
		// in an Alert1Button, the callback has not run and the cached user stays the first one.
		new KwwRegister(app(), () -> done[0] = true).startReg(mobile, "other12", 0, registrationParams(mobile, "冒名", 0));
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof KwwDialog.Alert1Button);

		assertEquals("该手机号已注册", alertText());
		assertFalse(done[0]);
		assertEquals("张三", Cache.USERINFO.getName());
	}

	@Test
	public void profileLoadsIntoMeAndReloads() throws Exception {
		signUp("王五", 2);
		String token = Constant.getAuth();
		// The name is changed on the server before the app loads it, so the me tab can only show
		// it by fetching; a second change checks reloadUserInfo, and role 2 gets quan types 0, 1
		// and 2.
		postToServer(token, "user/modify", "name", "王小五");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		Activity me = openTab(main, TAB_ME_KEY);
		TextView name = (TextView) me.findViewById(R.id.textView_userName);
		waitUntil(() -> "王小五".equals(name.getText().toString()));
		assertEquals("王小五", Cache.USERINFO.getName());

		postToServer(token, "user/modify", "name", "王五五");
		Answer reloaded = new Answer();
		new KwwUserInfo(me, reloaded).reloadUserInfo();
		reloaded.await();
		assertEquals("王五五", Cache.USERINFO.getName());

		Answer types = new Answer();
		new KwwUserInfo(me, types).startTypeByUser();
		types.await();
		assertEquals("0,1,2", Cache.TypeByUser.get().getJSONObject("user").getString("quan_type"));
	}

	@Test
	public void profileLoadWithAnEndedSessionShowsTheServersMessage() throws Exception {
		signUp("陈一", 0);
		// Logging out on the server leaves the app with a token the server no longer accepts;
		// opening the me tab shows the server's message in an alert.
		postToServer(Constant.getAuth(), "user/logout");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		openTab(main, TAB_ME_KEY);
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof KwwDialog.Alert1Button);
		assertEquals("登录已失效，请重新登录", alertText());
	}

	@Test
	public void logoutFromSettingsEndsTheSession() throws Exception {
		String mobile = signUp("郑二", 0);
		String token = Constant.getAuth();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Exit runs in place: the launcher finishes, the token and cached mobile are cleared, but
		// the phone preference is kept for the next login.
		settings.findViewById(R.id.kww_exit_layout).performClick();

		assertTrue(main.isFinishing());
		assertEquals("", Constant.getAuth());
		assertEquals("", Cache.USERINFO.getMobile());
		assertEquals(mobile, SharePreferenceUtils.getStringPref(app(), "phone", ""));
		// The launcher is restarted with FLAG_ACTIVITY_CLEAR_TOP, and the old token is refused
		// once the logout request has reached the server.
		Intent back = shadowOf(main).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		waitUntil(() -> postToServer(token, "user/myinfo").optInt("result") != 200);
		// A new launcher set up without a session finishes itself at once.
		assertTrue(Robolectric.buildActivity(MainTabActivity.class).setup().get().isFinishing());
	}

	@Test
	public void newCountersReachTheTabsAndTheReceivers() throws Exception {
		signUp("赵六", 0);
		String inviter = Constant.getAuth();
		String mobile = signUp("钱七", 0);
		// The first user invites the second, so the second's counters report one new friend.
		postToServer(inviter, "invite/add", "b_invite", mobile, "type", "0");
		final List<Intent> geted = new ArrayList<Intent>();
		// Every NEW_GETED broadcast is collected; each carries the server's answer as the resp
		// extra, read by newFriends.
		app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				geted.add(intent);
			}
		}, new IntentFilter("com.renvefen.renvefen.NEW_GETED"));
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Registered after the launcher is built and before the friends tab opens; count 1 marks
		// the first local write of contacts.
		Writes writes = new Writes();
		EventBus.getDefault().register(writes);
		Activity friends = openTab(main, KeyConstant.KWW_TAB_FRIEND_KEY);
		View dot = friends.findViewById(R.id.redDot);
		// The launcher fetches the counters as it resumes and as its tab changes.
		waitUntil(() -> writes.count == 1 && dot.getVisibility() == View.VISIBLE && geted.size() == 2);
		// The later of the first two broadcasts reports one new friend, the pending invite.
		assertEquals(1, newFriends(geted.get(1)));
		postToServer(Constant.getAuth(), "quan/add", "name", "钱家小圈", "type", "0");

		// Posting this event makes the open friends tab fetch again, which lists the quan added
		// above.
		EventBus.getDefault().post(new OnRefreshGetNewEvent());
		waitUntil(() -> texts(friends).contains("钱家小圈"));

		// Setting up a BaseActivityGetNew fetches the counters again, two more broadcasts making
		// four, with the invite still counted.
		Robolectric.buildActivity(BaseActivityGetNew.class).setup();
		waitUntil(() -> geted.size() == 4);
		assertEquals(1, newFriends(geted.get(3)));
	}

	@Test
	public void aFreshStartReportsThePushClientIdAndLogoutSendsIt() {
		String mobile = signUp("冯一", 0);
		// The app starts again with the session kept: the push SDK hands the client id to the receiver.
		((KwwApp) app()).onCreate();
		// The id is read from the server's memory by clientIdsOf and matched with the one the app
		// keeps in Constant.
		waitUntil(() -> clientIdsOf(mobile).contains(Constant.getClientID()));
		String clientid = Constant.getClientID();

		// The launcher is up when exit is pressed, as in the logout test; logging out must make
		// the server drop the id.
		Robolectric.buildActivity(MainTabActivity.class).setup();
		Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.kww_exit_layout).performClick();
		waitUntil(() -> !clientIdsOf(mobile).contains(clientid));
	}

	@Test
	public void pushPayloadReloadsContacts() throws Exception {
		signUp("孙八", 0);
		String token = Constant.getAuth();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		Writes writes = new Writes();
		EventBus.getDefault().register(writes);
		Activity friends = openTab(main, KeyConstant.KWW_TAB_FRIEND_KEY);
		// Waiting for the first contacts write makes sure the quan added next can only appear
		// through the reload the push triggers.
		waitUntil(() -> writes.count == 1);

		postToServer(token, "quan/add", "name", "孙家小圈", "type", "0");
		// What the Getui SDK broadcasts for a push (its stand-in pushes none).
		app().sendBroadcast(new Intent("com.igexin.sdk.action." + app().getPackageName()).setPackage(app().getPackageName())
				.putExtra(Consts.CMD_ACTION, Consts.GET_MSG_DATA).putExtra("payload", "pec".getBytes(StandardCharsets.UTF_8)));
		waitUntil(() -> texts(friends).contains("孙家小圈"));
	}

	@Test
	public void deepLinksOpenTheUserOrQuanTheyName() throws Exception {
		signUp("周九", 0);
		String userLink = Cache.USERINFO.getUser_qrcode();
		String uid = Cache.USERINFO.getId();
		JSONObject quan = postToServer(Constant.getAuth(), "quan/add", "name", "周家圈", "type", "0")
				.getJSONObject("svbody").getJSONObject("quan_info");
		// The links belong to the first user and that user's quan; a second user opens them, each
		// delivered to the same launcher with newIntent.
		signUp("吴十", 0);

		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(userLink))).setup();
		// A user QR link starts UserInfoActivity with the uid, and that screen loads the owner's
		// name.
		Intent user = nextStarted(controller.get());
		assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
		assertEquals(uid, user.getStringExtra("uid"));
		Activity info = Robolectric.buildActivity(UserInfoActivity.class, user).setup().get();
		waitUntil(() -> texts(info).contains("周九"));

		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(quan.getString("quan_qrcode"))));
		Intent quanInfo = nextStarted(controller.get());
		assertEquals(QuanInfoActivity.class.getName(), quanInfo.getComponent().getClassName());
		assertEquals(quan.getString("id"), quanInfo.getStringExtra("quanId"));

		// An http link the app does not recognise opens in the web view with the link as url.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.site.example/unknown")));
		Intent web = nextStarted(controller.get());
		assertEquals(CommenWebView.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.site.example/unknown", web.getStringExtra("url"));

		// A renvefen link with an unknown path starts nothing and shows the link itself in an
		// alert.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("renvefen://scan/nothing")));
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof KwwDialog.Alert1Button);
		assertEquals("renvefen://scan/nothing", alertText());
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	/**
	 * greenrobot EventBus delivers events to public methods named onEvent, matched by parameter
	 * type; each local data write adds one.
	 */
	public static class Writes {
		int count;

		public void onEvent(OnLocalDataWrited event) {
			count++;
		}
	}

	/** The push client ids the server keeps for a user (read from its memory: no call answers them). */
	private static Set<String> clientIdsOf(String mobile) {
		Object state = ReflectionHelpers.getStaticField(Server.class, "state");
		// Copied under the state's monitor, so the caller holds a snapshot that later server
		// changes do not alter.
		synchronized (state) {
			Object user = ReflectionHelpers.callInstanceMethod(state, "userByMobile", ClassParameter.from(String.class, mobile));
			return new HashSet<String>(ReflectionHelpers.<Set<String>>getField(user, "clientIds"));
		}
	}

	private static int newFriends(Intent intent) throws Exception {
		// resp is the JSON answer; svbody.new_friend.num is the count of new friend requests.
		return new JSONObject(intent.getStringExtra("resp")).getJSONObject("svbody").getJSONObject("new_friend").getInt("num");
	}
}
