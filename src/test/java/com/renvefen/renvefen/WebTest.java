/*
 * Covers the in-app web screens, the banner carousel and the feedback screens, each opened under
 * Robolectric from the intent its caller builds. CommenWebView and NormalWebViewActivity are
 * checked through their WebView's shadow: the last loaded URL, the client callbacks and the
 * history. The portal test checks how the signed portal URL is built from the session's mobile, a
 * URL-safe Base64 JSON payload and an MD5 check value. The carousel and feedback tests follow taps
 * into the next started activity or the local upload queue.
 */
package com.renvefen.renvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.renvefen.renvefen.activity.setting.SettingActivity;
import com.renvefen.renvefen.fragment.IndexBannderFragment;
import com.renvefen.renvefen.ldb.LocalWifiTopic;
import com.renvefen.renvefen.model.BannerBean;
import com.renvefen.renvefen.obj.WebPortal;
import com.renvefen.renvefen.topicuploadqueue.WifiTopicInfo;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.Utility;
import com.renvefen.renvefen.widget.ChildViewPager;
import com.renvefen.renvefen.widget.CommenWebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 42 (in-app web page), 43 (banner carousel) and 44 (feedback). */
public class WebTest extends JobTestBase {

	/**
	 * Both web screens place their WebView under R.id.webview.
	 */
	private static WebView webView(Activity activity) {
		return activity.findViewById(R.id.webview);
	}

	@Test
	public void commonWebViewLoadsItsUrlFollowsLinksStepsBackAndClosesOnTheDashboard() {
		Intent it = new Intent(app(), CommenWebView.class).putExtra("url", "http://site.example/quan/7")
				.putExtra("title", "阳光幼儿园").putExtra("isFromWwz", true);
		// isFromWwz turns the right-hand button into the share label and leaves the title empty
		// until a page has loaded.
		CommenWebView page = open(it, CommenWebView.class);
		WebView web = webView(page);
		assertEquals("http://site.example/quan/7", shadowOf(web).getLastLoadedUrl());
		assertEquals("分享", ((TextView) page.findViewById(R.id.btn_setting)).getText().toString());
		assertEquals("", ((TextView) page.findViewById(R.id.title)).getText().toString());

		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		// The client takes over an http link: it returns true and loads the link itself, and once
		// the looper runs, the title shows the WebView's title.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://site.example/quan/7/news"));
		ShadowLooper.idleMainLooper();
		assertEquals(web.getTitle(), ((TextView) page.findViewById(R.id.title)).getText().toString());
		assertEquals("http://site.example/quan/7/news", shadowOf(web).getLastLoadedUrl());
		// A tel: link is handed to the system as ACTION_VIEW and is not loaded, so the last loaded
		// URL stays the news page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086");
		Intent call = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		assertEquals("tel:10086", call.getDataString());
		assertEquals("http://site.example/quan/7/news", shadowOf(web).getLastLoadedUrl());

		// The device's WebView keeps the history of the pages it loaded.
		shadowOf(web).pushEntryToHistory("http://site.example/quan/7");
		shadowOf(web).pushEntryToHistory("http://site.example/quan/7/news");
		// With two history entries, back steps the WebView back once and keeps the screen open;
		// once no earlier page remains, back closes it.
		page.findViewById(R.id.btn_back).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(page.isFinishing());
		page.findViewById(R.id.btn_back).performClick();
		assertTrue(page.isFinishing());

		// isShowTitle false hides the top bar, and a link to the story site's dashboard path
		// closes the page.
		Intent untitled = new Intent(app(), CommenWebView.class).putExtra("url", "http://story.wedfairy.com/story/1")
				.putExtra("isShowTitle", false);
		CommenWebView story = open(untitled, CommenWebView.class);
		assertEquals(View.GONE, story.findViewById(R.id.div_topbar).getVisibility());
		shadowOf(webView(story)).getWebViewClient().shouldOverrideUrlLoading(webView(story), "http://story.wedfairy.com/dashboard/");
		assertTrue(story.isFinishing());
	}

	@Test
	public void normalWebViewLoadsNewUrlsOnceTypedOnesAndHandsTheFieldToTheBrowser() {
		Intent it = new Intent(app(), NormalWebViewActivity.class).putExtra("page_title", "园所主页")
				.putExtra("url", "http://site.example/a").putExtra("refresh", true);
		ActivityController<NormalWebViewActivity> c = Robolectric.buildActivity(NormalWebViewActivity.class, it).setup();
		NormalWebViewActivity page = c.get();
		WebView web = webView(page);
		assertEquals("http://site.example/a", shadowOf(web).getLastLoadedUrl());
		assertEquals("园所主页", ((TextView) page.findViewById(R.id.page_title)).getText().toString());
		EditText field = page.findViewById(R.id.et_url);
		assertEquals("http://site.example/a", field.getText().toString());

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://site.example/a/1");
		// Sending the intent again with the URL already shown does not load it again, so the page
		// stays on the link that was followed inside it.
		c.newIntent(new Intent(it));
		assertEquals("http://site.example/a/1", shadowOf(web).getLastLoadedUrl());
		// A new URL is loaded, and its page_title replaces the title.
		c.newIntent(new Intent(it).putExtra("url", "http://site.example/b").putExtra("page_title", "班级"));
		assertEquals("http://site.example/b", shadowOf(web).getLastLoadedUrl());
		assertEquals("班级", ((TextView) page.findViewById(R.id.page_title)).getText().toString());

		// Typed text is trimmed before the GO action loads it, and the system-browser button opens
		// the URL now shown.
		field.setText(" http://site.example/c ");
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("http://site.example/c", shadowOf(web).getLastLoadedUrl());
		page.findViewById(R.id.btn_openinsysbrowser).performClick();
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://site.example/c", browser.getDataString());
		// Running the controller through pause, stop and destroy runs the screen's teardown inside
		// the test.
		c.pause().stop().destroy();
	}

	@Test
	public void webPortalOpensTheSignedPortalPageAndRefusesAnEndedSession() throws Exception {
		// The friend is a second user; signUp then makes the current session, whose mobile becomes
		// the u parameter.
		Session friend = user("孙老师", 1);
		String mobile = signUp("周妈妈", 0);
		addFriend("", friend.mobile, "");

		FriendInfo2Activity info = open(new Intent(app(), FriendInfo2Activity.class).putExtra("uid", friend.id),
				FriendInfo2Activity.class);
		waitUntil(() -> "孙老师".contentEquals(((TextView) info.findViewById(R.id.name)).getText()));
		info.findViewById(R.id.btn_shoucwd).performClick();
		Intent portal = nextStarted(info);
		assertEquals(NormalWebViewActivity.class.getName(), portal.getComponent().getClassName());
		// The expected d parameter is the URL-safe Base64 of the JSON with opr 102, user and uid
		// in that key order, so the app must build its JSON in the same order.
		String data = Base64.getUrlEncoder().encodeToString(new JSONObject().put("opr", 102)
				.put("user", Cache.USERINFO.getId()).put("uid", friend.id).toString().getBytes(StandardCharsets.UTF_8));
		String url = portal.getStringExtra("url");
		// The e parameter depends on a server token that the test does not know, so only its form,
		// 32 lowercase hex digits, is checked.
		assertTrue(url, url.matches(java.util.regex.Pattern.quote(Constant.URL_APPWEBPORTAL + "?u=" + mobile + "&d=" + data
				+ "&e=") + "[0-9a-f]{32}"));
		NormalWebViewActivity page = open(portal, NormalWebViewActivity.class);
		assertEquals(url, shadowOf(webView(page)).getLastLoadedUrl());

		JSONObject dat = new JSONObject().put("opr", 302).put("quan_id", "5");
		final String[] signed = {null, null};
		// getUrl reports the signed URL together with its token, which lets the test recompute e
		// as the MD5 of mobile, token and d joined by plus signs.
		new WebPortal(info).getUrl(dat, (u, token) -> {
			signed[0] = u;
			signed[1] = token;
		});
		waitUntil(() -> signed[0] != null);
		String d = Base64.getUrlEncoder().encodeToString(dat.toString().getBytes(StandardCharsets.UTF_8));
		assertEquals(Constant.URL_APPWEBPORTAL + "?u=" + mobile + "&d=" + d + "&e=" + Utility.MD5(mobile + "+" + signed[1] + "+" + d),
				signed[0]);

		// With an ended token in the auth data, the portal request fails: a re-login toast shows
		// and no page opens.
		Constant.setAuth("{\"token\":\"ended\"}");
		info.findViewById(R.id.btn_shoucwd).performClick();
		waitUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void bannerCarouselAdvancesMovesItsDotAndOpensTheShownBanner() {
		List<BannerBean> banners = new ArrayList<BannerBean>();
		for (String n : new String[] {"1", "2"}) {
			BannerBean b = new BannerBean();
			// Each banner gets an empty picture and a URL numbered from 1, so banner n sits at
			// pager item n minus 1.
			b.setPic("");
			b.setUrl("http://banner.example/" + n);
			banners.add(b);
		}
		// The carousel's timer runs while its view lives, and the host stays alive after the test.
		ActivityController<FragmentActivity> shown = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentActivity host = shown.get();
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, IndexBannderFragment.newInstance(banners)).commit();
		// Runs the commit at once so that the fragment's views exist before they are looked up.
		host.getSupportFragmentManager().executePendingTransactions();
		ChildViewPager pager = host.findViewById(R.id.pager_banner);
		ViewGroup dots = host.findViewById(R.id.whiteIndicator);
		// There is one dot per banner, and the first is marked red as the one shown.
		assertEquals(2, dots.getChildCount());
		assertEquals(R.drawable.red_circle_dot, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

		// The carousel's timer moves to the second banner without input, and the red mark moves
		// with it.
		waitUntil(() -> pager.getCurrentItem() == 1);
		assertEquals(R.drawable.white_circle_dot, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.red_circle_dot, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());

		long now = SystemClock.uptimeMillis();
		// A down and an up 1 pixel apart and 50 ms apart count as a tap, which opens the shown
		// banner's URL in CommenWebView.
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 21, 20, 0));
		Intent opened = shadowOf(host).getNextStartedActivity();
		assertEquals(CommenWebView.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://banner.example/2", opened.getStringExtra("url"));

		// The system makes the carousel again, from what it saved, when the screen is made again.
		FragmentActivity again = shown.recreate().get();
		assertEquals(2, ((ViewGroup) again.findViewById(R.id.whiteIndicator)).getChildCount());
		ChildViewPager pagerAgain = again.findViewById(R.id.pager_banner);
		pagerAgain.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pagerAgain.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 21, 20, 0));
		// The restored pager may be on either banner, so the expected URL is built from its
		// current item plus one.
		assertEquals("http://banner.example/" + (pagerAgain.getCurrentItem() + 1),
				shadowOf(again).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void feedbackFromSettingsQueuesAMessageToCustomerService() {
		signUp("吴爸爸", 0);
		SettingActivity settings = open(SettingActivity.class);
		settings.findViewById(R.id.kww_advise_layout).performClick();
		Intent yjfk = shadowOf(settings).getNextStartedActivity();
		assertEquals(MoreYjfkActivity.class.getName(), yjfk.getComponent().getClassName());

		MoreYjfkActivity feedback = open(yjfk, MoreYjfkActivity.class);
		feedback.findViewById(R.id.btn_fk).performClick();
		Intent send = shadowOf(feedback).getNextStartedActivity();
		assertEquals(SendPicActivity.class.getName(), send.getComponent().getClassName());

		SendPicActivity compose = open(send, SendPicActivity.class);
		// The composer opened from feedback names the customer-service account as its range.
		assertEquals(app().getString(R.string.sendpic_range, "看娃娃客服"),
				((TextView) compose.findViewById(R.id.sendpic_range)).getText().toString());
		compose.findViewById(R.id.btn_setting).performClick();
		// Sending with no text is refused with the empty-message toast and queues nothing.
		assertEquals(app().getString(R.string.sendpic_empty), ShadowToast.getTextOfLatestToast());
		((EditText) compose.findViewById(R.id.sendpic_text)).setText("上传照片时常失败");
		compose.findViewById(R.id.btn_setting).performClick();
		// The send is checked in the local upload queue: there is one topic, holding the message
		// and addressed to mobile 10000.
		List<WifiTopicInfo> queued = new LocalWifiTopic(compose).getList(0, 0, null, null);
		assertEquals(1, queued.size());
		assertEquals("上传照片时常失败", queued.get(0).getMessage());
		assertEquals("10000", queued.get(0).getToMobiles());
	}

	@Test
	public void feedbackChannelsCopyTheGroupAndMailAndOpenTheBlog() {
		FeedBackActivity channels = open(FeedBackActivity.class);
		ClipboardManager clipboard = (ClipboardManager) channels.getSystemService(Context.CLIPBOARD_SERVICE);
		// Each contact entry copies its value from the string resources to the clipboard and shows
		// a dialog explaining it; the blog entry opens its address instead.
		channels.findViewById(R.id.parent_group).performClick();
		assertEquals(app().getString(R.string.parent_group_num), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(app().getString(R.string.group_alert_des)));
		channels.findViewById(R.id.kww_email).performClick();
		assertEquals(app().getString(R.string.kww_email), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(app().getString(R.string.kww_email_alert_des)));
		channels.findViewById(R.id.sina_blog).performClick();
		assertEquals(app().getString(R.string.sina_blog_email), shadowOf(channels).getNextStartedActivity().getDataString());
	}
}
