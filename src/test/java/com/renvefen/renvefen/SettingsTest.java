/*
 * Tests the settings screens under Robolectric against the server: do-not-disturb saved or
 * refused, feedback posted from the advice screen, password change and its length rules, phone
 * number change with an SMS code, the version, about, manual and rating rows, and clearing the
 * cache. Screens are built fresh for each step and driven by clicks; small helpers find a row's
 * value text or its toggle inside SettingActivity rows, and smsCode asks the server for the code
 * it would send. Refusals decided on the client are checked at once, server answers through
 * waitUntil.
 */
package com.renvefen.renvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvefen.renvefen.activity.setting.ModifyPhoneActivity;
import com.renvefen.renvefen.activity.setting.ModifyPwdActivity;
import com.renvefen.renvefen.activity.setting.SettingActivity;
import com.renvefen.renvefen.daoimpl.IHXDaoImpl;
import com.renvefen.renvefen.daoimpl.IUserDaoImpl;
import com.renvefen.renvefen.ldb.LocalWifiTopic;
import com.renvefen.renvefen.localservice.UploadToQiniuService;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.Utility;
import com.renvefen.renvefen.widget.CommenWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends JobTestBase {

	@Test
	public void doNotDisturbIsKeptOnTheServer() {
		// The toggle saves on the server; the cached value is then set back to 0 locally and read
		// again with getHxDisturb, so 1 can only come from the server.
		signUp("林一", 0);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ToggleButton toggle = disturbToggle(settings);
		assertFalse(toggle.isChecked());
		toggle.performClick();
		waitUntil(() -> "1".equals(Cache.USERINFO.getWhole_disturb()));

		Cache.USERINFO.setWhole_disturb("0");
		final boolean[] read = {false};
		// Callback wraps the lambda, which sets read[0] once the answer has arrived.
		new IHXDaoImpl().getHxDisturb(settings, new Callback(o -> read[0] = true));
		waitUntil(() -> read[0]);
		assertEquals("1", Cache.USERINFO.getWhole_disturb());
		assertTrue(disturbToggle(Robolectric.buildActivity(SettingActivity.class).setup().get()).isChecked());
	}

	@Test
	public void feedbackIsSeenByItsSenderNotByFriends() {
		// The two users are made friends first, so an empty feed for the friend shows the feedback
		// is not shared with contacts.
		Session friend = user("韩一", 0);
		Session me = user("韩二", 0);
		invite(me, friend.mobile);
		accept(friend, me);
		me.resume();
		// The upload service is taken before posting; the wait below ends when the local queue in
		// LocalWifiTopic is empty and the service has stopped uploading.
		UploadToQiniuService service = PostTest.uploadService();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.kww_advise_layout).performClick();
		MoreYjfkActivity advise = open(shadowOf(settings).getNextStartedActivity(), MoreYjfkActivity.class);
		advise.findViewById(R.id.btn_fk).performClick();
		SendPicActivity send = open(shadowOf(advise).getNextStartedActivity(), SendPicActivity.class);
		field(send, R.id.sendpic_text).setText("希望能加夜间模式");
		send.findViewById(R.id.btn_setting).performClick();
		waitUntil(() -> new LocalWifiTopic(app()).getCount(null) == 0 && !service.isUploading());

		assertEquals("希望能加夜间模式", feedOf(me).get(0).getText());
		assertTrue(feedOf(friend).isEmpty());
	}

	@Test
	public void doNotDisturbRefusedShowsWhyAndKeepsTheSetting() {
		// With the session ended on the server the toggle request is refused: the server's message
		// shows in an alert and the cached value stays the empty string, neither 0 nor 1.
		signUp("林二", 0);
		postToServer(Constant.getAuth(), "user/logout");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		disturbToggle(settings).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof KwwDialog.Alert1Button);
		assertEquals("登录已失效，请重新登录", alertText());
		assertEquals("", Cache.USERINFO.getWhole_disturb());
		assertFalse(disturbToggle(settings).isChecked());
	}

	@Test
	public void changedPasswordReplacesTheOldOne() {
		signUp("林三", 0);
		// secret1 is the password the sign-up helper leaves, as the later tests also assume. After
		// the change the old password is refused with an alert and the screen stays open; the new
		// one is accepted.
		ModifyPwdActivity first = changePassword("secret1", "abc123");
		waitUntil(first::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		ModifyPwdActivity again = changePassword("secret1", "other12");
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof KwwDialog.Alert1Button);
		assertEquals("原密码错误", alertText());
		assertFalse(again.isFinishing());

		ModifyPwdActivity last = changePassword("abc123", "other12");
		waitUntil(last::isFinishing);
	}

	@Test
	public void passwordMustBeSixToSixteenCharacters() {
		signUp("林四", 0);
		// These refusals come before any request, so the toast is read at once. Lengths: abc12 has
		// 5 characters, abcdefghij1234567 has 17, and abcdefghij123456 has 16, the longest
		// allowed.
		assertRefused(changePassword("secret1", "abc12"), "密码不能少于6位");
		assertRefused(changePassword("secret1", "abcdefghij1234567"), "密码不能超过16位");
		assertRefused(changePassword("", "abcdef"), "原密码和新密码不能为空");
		ModifyPwdActivity longest = changePassword("secret1", "abcdefghij123456");
		waitUntil(longest::isFinishing);
	}

	@Test
	public void phoneChangesWithTheSmsCode() throws Exception {
		signUp("林五", 0);
		String mobile = newMobile();
		ModifyPhoneActivity screen = Robolectric.buildActivity(ModifyPhoneActivity.class).setup().get();
		field(screen, R.id.edittext_phoneNo).setText(mobile);
		// Asking for a code toasts success and makes the button unclickable; the code is then read
		// from the server by smsCode and the password confirms the change.
		screen.findViewById(R.id.button_getVerifyCode).performClick();
		waitUntil(() -> "验证码短信发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.findViewById(R.id.button_getVerifyCode).isClickable());

		field(screen, R.id.edittext_verifyCode).setText(smsCode(mobile));
		field(screen, R.id.edittext_pwd).setText("secret1");
		screen.findViewById(R.id.button_sure).performClick();
		waitUntil(screen::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(mobile, Cache.USERINFO.getMobile());

		final JSONObject[] info = {null};
		// The server's profile must carry the new number, not only the cache.
		new IUserDaoImpl().getCurrentUserInfo(screen, new Callback(o -> info[0] = (JSONObject) o));
		waitUntil(() -> info[0] != null);
		assertEquals(mobile, info[0].optString("mobile"));
	}

	@Test
	public void phoneChangeRefusals() {
		// taken is the first user's number; the second user then tries a malformed number, an
		// empty form, that taken number, and a wrong code.
		String taken = signUp("林六", 0);
		String mobile = signUp("林七", 0);
		ModifyPhoneActivity screen = Robolectric.buildActivity(ModifyPhoneActivity.class).setup().get();
		// A seven digit number fails the format check before any request.
		field(screen, R.id.edittext_phoneNo).setText("1390000");
		screen.findViewById(R.id.button_getVerifyCode).performClick();
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.button_sure).performClick();
		assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());

		// The server refuses a number already in use: the toast reports failure and an alert gives
		// the reason.
		field(screen, R.id.edittext_phoneNo).setText(taken);
		screen.findViewById(R.id.button_getVerifyCode).performClick();
		waitUntil(() -> "验证码短信发送失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("该手机号已被使用", alertText());

		String other = newMobile();
		// A code is requested for other first, so the server has one to compare; 000000x is not
		// that code and the phone stays unchanged.
		smsCode(other);
		field(screen, R.id.edittext_phoneNo).setText(other);
		field(screen, R.id.edittext_verifyCode).setText("000000x");
		field(screen, R.id.edittext_pwd).setText("secret1");
		screen.findViewById(R.id.button_sure).performClick();
		waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		assertEquals(mobile, Cache.USERINFO.getMobile());
	}

	@Test
	public void aboutUpdateRateAndManualRows() {
		signUp("林八", 0);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		String version = Utility.getAppVersionName(settings);
		// The update row reads the latest-version text with the app's version name, before and
		// after it is clicked.
		assertEquals("已是最新版 " + version, value(settings, R.id.kww_checkUpdate_layout).getText().toString());
		settings.findViewById(R.id.kww_checkUpdate_layout).performClick();
		assertEquals("已是最新版 " + version, value(settings, R.id.kww_checkUpdate_layout).getText().toString());

		settings.findViewById(R.id.kww_about_layout).performClick();
		Intent about = shadowOf(settings).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertTrue(texts(aboutScreen).contains("当前版本" + version));
		aboutScreen.findViewById(R.id.text_3).performClick();
		Intent home = shadowOf(aboutScreen).getNextStartedActivity();
		assertEquals(CommenWebView.class.getName(), home.getComponent().getClassName());
		assertEquals("http://www.homepage.example", home.getStringExtra("url"));

		settings.findViewById(R.id.kww_explanation_layout).performClick();
		Intent manual = shadowOf(settings).getNextStartedActivity();
		assertEquals(CommenWebView.class.getName(), manual.getComponent().getClassName());
		assertEquals("http://app.example/manual", manual.getStringExtra("url"));

		settings.findViewById(R.id.kww_comment_layout).performClick();
		// Rating opens the market details page of the app's package through ACTION_VIEW.
		Intent rate = nextStarted(settings);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.renvefen.renvefen", rate.getDataString());
	}

	@Test
	public void clearCacheFreesTheCachedFiles() throws Exception {
		signUp("林九", 0);
		// 2048 bytes go into the first cache path; the size row shows 2048 / 1024 = 2.00KB, then
		// 0B after clearing, and the closing dialog reports the same 2.00KB freed.
		File cached = new File(Constant.getCachePathes()[0], "cached.jpg");
		try (OutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[2048]);
		}
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView size = value(settings, R.id.kww_clearCache_layout);
		waitUntil(() -> "2.00KB".equals(size.getText().toString()));

		settings.findViewById(R.id.kww_clearCache_layout).performClick();
		// The clear row asks for confirmation; btn_ok of that dialog starts the clearing.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitUntil(() -> "0B".equals(size.getText().toString()));
		assertFalse(cached.exists());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("清理完成，释放了2.00KB空间"));
	}

	/**
	 * A new screen per call; it returns right after the click without waiting, so each caller
	 * decides whether to wait for finishing, a toast or an alert.
	 */
	private static ModifyPwdActivity changePassword(String oldPwd, String newPwd) {
		ModifyPwdActivity screen = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
		field(screen, R.id.edittext_pwd_ori).setText(oldPwd);
		field(screen, R.id.edittext_pwd_new).setText(newPwd);
		screen.findViewById(R.id.btn_setting).performClick();
		return screen;
	}

	/**
	 * Reads the latest toast at once, so it suits refusals made before a request is sent.
	 */
	private static void assertRefused(Activity screen, String toast) {
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	private static ToggleButton disturbToggle(SettingActivity settings) {
		// The toggle has no id of its own inside the row, so the row's container_tool children are
		// scanned for the first ToggleButton; finding none fails the test.
		ViewGroup tool = (ViewGroup) settings.findViewById(R.id.kww_disturb_layout).findViewById(R.id.container_tool);
		for (int i = 0; i < tool.getChildCount(); i++) {
			if (tool.getChildAt(i) instanceof ToggleButton) return (ToggleButton) tool.getChildAt(i);
		}
		throw new AssertionError("no toggle");
	}

	private static TextView value(Activity activity, int row) {
		// Each settings row holds its shown value in a child with id value.
		return (TextView) activity.findViewById(row).findViewById(R.id.value);
	}

	private static EditText field(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	/** The code the server texts to that number (it answers it in svbody.checkcode). */
	private static String smsCode(String mobile) {
		// Any exception, such as a missing checkcode, is rethrown as AssertionError so tests need
		// no throws clause.
		try {
			return postToServer(Constant.getAuth(), "user/modify_mobile_checkcode_sms", "phone_number", mobile)
					.getJSONObject("svbody").getString("checkcode");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

}
