package com.renvefen.renvefen;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvefen.renvefen.obj.KwwRegister;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.server.Server;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the app under Robolectric against the replacement server, started once per JVM on a free
 * loopback port that the server address setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	private static final AtomicInteger MOBILES = new AtomicInteger((int) (System.nanoTime() % 1000000));

	@BeforeClass
	public static void startServer() throws Exception {
		synchronized (System.class) {
			if (System.getProperty("renvefen.server") == null) {
				String base = "http://127.0.0.1:" + Server.start(0) + "/";
				System.setProperty("renvefen.server", base);
				System.setProperty("renvefen.updates", base);
			}
		}
	}

	/** The app's static state outlives a test: each test starts with no subscribers and no user. */
	@Before
	public void resetAppState() {
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		Cache.USERINFO.clear();
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until done holds, while the requests run on their own threads. */
	protected static void waitUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static String newMobile() {
		return "139" + String.format("%08d", MOBILES.incrementAndGet());
	}

	/** Signs a new user up through the app's own KwwRegister; the session is then this user's. */
	protected static String signUp(String name, int role) {
		String mobile = newMobile();
		final boolean[] done = {false};
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("password", "secret1"));
		params.add(new BasicNameValuePair("role", String.valueOf(role)));
		params.add(new BasicNameValuePair("name", name));
		new KwwRegister(app(), () -> done[0] = true).startReg(mobile, "secret1", role, params);
		waitUntil(() -> done[0]);
		assertTrue(Constant.getAuth().length() > 0);
		return mobile;
	}

	/**
	 * Starts the activity of a tab of the launcher as the device's TabHost would: from the tab's
	 * intent, with the launcher as its parent (Robolectric's TabHost only records the tabs).
	 */
	protected static Activity openTab(MainTabActivity main, String tag) {
		main.getTabHost().setCurrentTabByTag(tag);
		Intent intent = Shadows.shadowOf(Shadows.shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(classOf(intent), intent);
		Shadows.shadowOf(controller.get()).setParent(main);
		return controller.setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts of the visible TextViews under a view, in layout order. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) return out;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
		}
		return out;
	}

	protected static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}
}
