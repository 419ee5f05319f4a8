package com.renvefen.renvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renvefen.renvefen.daoimpl.IUserDaoImpl;
import com.renvefen.renvefen.engine.DataEngine;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.model.DynamicBean;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.KwwRegister;
import com.renvefen.renvefen.obj.KwwUserInfo;
import com.renvefen.renvefen.obj.contact.FriendInfo;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.obj.contact.UserInfo;
import com.renvefen.renvefen.obj.contact.XinpyInfo;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.ContactUtility;
import com.renvefen.renvefen.util.FriendUtility;
import com.renvefen.renvefen.util.QuanMemberUtility;
import com.renvefen.renvefen.util.QuanUtility;
import com.renvefen.renvefen.util.Request;
import com.renvefen.renvefen.util.UserInfoUtility;
import com.renvefen.renvefen.util.XinpyUtility;
import com.renvefen.server.Server;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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

	/**
	 * Waits for the parent-quan list that a quan create form loads on a worker thread (a person
	 * waits behind its progress dialog before saving).
	 */
	protected static void waitForParentList(Activity form) {
		waitUntil(() -> {
			ListView list = (ListView) form.findViewById(R.id.listview);
			return list == null || list.getAdapter() != null;
		});
	}

	protected static String newMobile() {
		return "139" + String.format("%08d", MOBILES.incrementAndGet());
	}

	/** Signs a new user up through the app's own KwwRegister; the session is then this user's. */
	protected static String signUp(String name, int role) {
		String mobile = newMobile();
		final boolean[] done = {false};
		new KwwRegister(app(), () -> done[0] = true).startReg(mobile, "secret1", role, registrationParams(mobile, name, role));
		waitUntil(() -> done[0]);
		assertTrue(Constant.getAuth().length() > 0);
		return mobile;
	}

	/** The form the sign-up screen hands to KwwRegister (password secret1). */
	protected static List<NameValuePair> registrationParams(String mobile, String name, int role) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("password", "secret1"));
		params.add(new BasicNameValuePair("role", String.valueOf(role)));
		params.add(new BasicNameValuePair("name", name));
		return params;
	}

	/** A signed-up user whose session can be taken up again after others signed up. */
	protected static final class Session {
		final String token = Constant.getAuth(), id = Cache.USERINFO.getId(), mobile = Cache.USERINFO.getMobile(),
				name = Cache.USERINFO.getName();
		final int role = Cache.USERINFO.getRole();

		/** Makes this user the session's again, with the profile it had at sign-up. */
		void resume() {
			Constant.setAuth(token);
			try {
				Cache.USERINFO.setData(new JSONObject().put("id", id).put("mobile", mobile).put("name", name).put("role", role));
			} catch (JSONException e) {
				throw new AssertionError(e);
			}
		}

		/** Makes this user the session's again, its profile loaded from the server (user/myinfo) as a start does. */
		void resumeFromServer() {
			Constant.setAuth(token);
			final boolean[] done = {false};
			new IUserDaoImpl().getCurrentUserInfo(app(), new Callback(data -> done[0] = true));
			waitUntil(() -> done[0]);
		}
	}

	/** Signs a new user up (see signUp); the session is then this user's. */
	protected static Session user(String name, int role) {
		signUp(name, role);
		return new Session();
	}

	/** A quan and two users of it. */
	protected static final class Circle {
		Session owner, member;
		String quan;
	}

	/** A parent, then a teacher who makes the quan 小一班 through the app and adds the parent; the teacher's session stays. */
	protected static Circle circle() {
		Circle c = new Circle();
		c.member = user("李四", 0);
		c.owner = user("王老师", 1);
		c.quan = createQuan("小一班", 0).getId();
		addMembers(c.quan, c.member.id);
		return c;
	}

	/** A quan of the session's user, made as the create form makes it (QuanUtility.startQuanAdd), under the parents named. */
	protected static QuanInfo createQuan(String name, int type, String... parentIds) {
		Answer made = new Answer();
		QuanUtility qu = new QuanUtility(app());
		qu.setQuanAddCallBack(made);
		qu.startQuanAdd(name, type, String.join(",", parentIds), false);
		return made.await();
	}

	/** Signs a user up whom the owner then adds to the quan; the owner's session is on again. */
	protected static Session newMember(Session owner, String quanId, String name, int role) {
		Session member = user(name, role);
		owner.resume();
		addMembers(quanId, member.id);
		return member;
	}

	/** The session's user adds users (ids joined by commas) to a quan, through QuanMemberUtility. */
	protected static void addMembers(String quanId, String uids) {
		changeMembers(quanId, uids, true);
	}

	/** The session's user removes users (ids joined by commas) from a quan, through QuanMemberUtility. */
	protected static void removeMembers(String quanId, String uids) {
		changeMembers(quanId, uids, false);
	}

	private static void changeMembers(String quanId, String uids, boolean add) {
		final boolean[] done = {false};
		QuanMemberUtility qmu = new QuanMemberUtility(app(), quanId);
		if (add) {
			qmu.setQuanMemberAddCallBack(desc -> done[0] = true);
			qmu.startQuanMemberAdd(quanId, uids, false);
		} else {
			qmu.setQuanMemberRemoveCallBack(desc -> done[0] = true);
			qmu.startQuanMemberRemove(quanId, uids, false);
		}
		waitUntil(() -> done[0]);
	}

	/** The sender asks the mobiles (joined by commas) to be friends (invite/add), through the app's FriendUtility. */
	protected static void invite(Session from, String mobiles) {
		from.resume();
		final boolean[] done = {false};
		FriendUtility fu = new FriendUtility(app());
		fu.setFriendAddCallBack(new FriendUtility.FriendAddCallBack() {
			@Override
			public void onSuccess(String noRegs, String message) {
				done[0] = true;
			}

			@Override
			public void onFailure(int errorno, String message) {
				throw new AssertionError(message);
			}
		});
		fu.startFriendAdd(mobiles, 0, false);
		waitUntil(() -> done[0]);
	}

	/** The invites of the user (invite/get_list); the session is then that user's. */
	protected static List<XinpyInfo> invites(Session of) {
		of.resume();
		final List<XinpyInfo> list = new ArrayList<XinpyInfo>();
		final boolean[] done = {false};
		XinpyUtility xu = new XinpyUtility(app());
		xu.setXinpyListCallBack(items -> {
			list.addAll(items);
			done[0] = true;
		});
		xu.startGetRemoteXinpyList(false);
		waitUntil(() -> done[0]);
		return list;
	}

	/** to accepts the friend request of from (invite/accept), leaving to's session on. */
	protected static void accept(Session to, Session from) {
		String id = null;
		for (XinpyInfo x : invites(to)) if (x.getI_id().equals(from.id) && !x.is_inviter()) id = x.getId();
		final boolean[] done = {false};
		XinpyUtility xu = new XinpyUtility(app());
		xu.setAcceptCallBack(desc -> done[0] = true);
		xu.startAccept(id, false);
		waitUntil(() -> done[0]);
	}

	/** The session's user adds a registered mobile as a friend under a name and, with a quan id, to the quan (add_friends). */
	protected static void addFriend(String quanId, String mobile, String nickname) {
		final boolean[] done = {false};
		FriendInfo friend = new FriendInfo();
		friend.setMobile(mobile);
		friend.setNickname(nickname);
		ArrayList<FriendInfo> fds = new ArrayList<FriendInfo>();
		fds.add(friend);
		new Request(app()) {
			@Override
			public void onRequestSuccess(JSONObject resp) {
				done[0] = true;
			}
		}.addFriends(quanId, fds);
		waitUntil(() -> done[0]);
	}

	/** Rewrites the local friend and quan tables from the server, as the contacts tab does. */
	protected static void syncContacts() {
		final boolean[] done = {false};
		ContactUtility cu = new ContactUtility(app());
		cu.setCntListCallBack((cnts, quans, friends) -> done[0] = true);
		cu.startGetRemoteCntList(false);
		waitUntil(() -> done[0]);
	}

	/** Sends a form call through the app's Request with the session's token; its answer, or the test fails. */
	protected static JSONObject request(String suffix, String... keysAndValues) {
		final JSONObject[] answer = {null};
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("access_token", Constant.getAuth()));
		for (int i = 0; i < keysAndValues.length; i += 2) pairs.add(new BasicNameValuePair(keysAndValues[i], keysAndValues[i + 1]));
		new Request(app()) {
			@Override
			public void onRequestSuccess(JSONObject resp) {
				answer[0] = resp;
			}

			@Override
			public void onRequestFailure(JSONObject resp) {
				throw new AssertionError(resp.toString());
			}
		}.request(pairs, suffix);
		waitUntil(() -> answer[0] != null);
		return answer[0];
	}

	/** What another device of a user sends to the server: a form call with its token, past the app. */
	protected static JSONObject postToServer(String token, String suffix, String... keysAndValues) {
		try {
			StringBuilder body = new StringBuilder("access_token=").append(URLEncoder.encode(token, "UTF-8"));
			for (int i = 0; i < keysAndValues.length; i += 2) {
				body.append('&').append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(Constant.SERVER + suffix).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
			return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Publishes a topic as UploadToQiniuService.sendTopic does, as the session's user; files are uploaded URLs. Its id. */
	protected static String publish(String quanIds, int type, String text, String... files) {
		return request("topic/publish", "text", text, "quan_ids", quanIds, "type", String.valueOf(type), "is_video", "0",
				"is_all", "0", "files", String.join(",", files)).optJSONObject("svbody").optString("topic_id");
	}

	/** Replies as the session's user, the way KwwActivity sends a typed reply. */
	protected static void reply(String topic, String text) {
		request("topic/reply", "topic_id", topic, "text", text, "to_uid", "");
	}

	/** Takes what one of the app's onSuccess / onFailure callbacks hands over; a failure fails the test. */
	protected static final class Answer implements DataEngine.RefreshModelResponseHandler, QuanUtility.QuanAddCallBack,
			KwwUserInfo.Callback, UserInfoUtility.GetUserInfoByMobileCallBack {
		private Object value;

		@Override
		public void onSuccess(List<DynamicBean> list) {
			value = list;
		}

		@Override
		public void onSuccess(QuanInfo quan) {
			value = quan;
		}

		@Override
		public void onSuccess(JSONObject object) {
			value = object;
		}

		@Override
		public void onSuccess(UserInfo user) {
			value = user;
		}

		@Override
		public void onFailure() {
			throw new AssertionError();
		}

		@Override
		public void onFailure(int result, String desc) {
			throw new AssertionError(desc);
		}

		/** What the callback handed over, once it has. */
		@SuppressWarnings("unchecked")
		<T> T await() {
			waitUntil(() -> value != null);
			return (T) value;
		}
	}

	/** The home feed as a user reads it, through the app's DataEngine; the session is then that user's. */
	protected static List<DynamicBean> feedOf(Session reader) {
		reader.resume();
		Answer feed = new Answer();
		DataEngine.loadNewDynamicData(app(), 20, "0", feed);
		return feed.await();
	}

	/** Hands a success to the step given and fails the test on a failure. */
	protected static class Callback implements IOperateCallBack {
		private final Consumer<Object> next;

		Callback(Consumer<Object> next) {
			this.next = next;
		}

		@Override
		public void onSucc(Object o) {
			next.accept(o);
		}

		@Override
		public void onFail(String msg) {
			throw new AssertionError(msg);
		}

		@Override
		public void onError(String msg) {
			throw new AssertionError(msg);
		}
	}

	private static final List<ActivityController<?>> OPENED = new ArrayList<ActivityController<?>>();

	/** Activities register with EventBus and the app's managers, which outlive the test: those open() started are closed. */
	@After
	public void closeOpenedActivities() {
		for (ActivityController<?> c : OPENED) {
			try {
				if (!c.get().isDestroyed()) c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already torn down
			}
		}
		OPENED.clear();
	}

	/** Starts the activity the intent names, which must be of the type given; it is closed after the test. */
	protected static <T extends Activity> T open(Intent intent, Class<T> type) {
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		OPENED.add(c);
		return c.setup().get();
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return open(new Intent(app(), type), type);
	}

	/** Sends the broadcast as another installed app, one that holds none of this app's permissions. */
	protected static void sendFromAnotherApp(Intent intent) throws Exception {
		android.content.pm.PackageInfo other = new android.content.pm.PackageInfo();
		other.packageName = "com.example.other";
		Shadows.shadowOf(app().getPackageManager()).installPackage(other);
		app().createPackageContext(other.packageName, 0).sendBroadcast(intent);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	/** The next activity the activity starts, once it has (after a server answer, say). */
	protected static Intent nextStarted(Activity activity) {
		final Intent[] next = {null};
		waitUntil(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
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

	/** The text of the activity's TextView with this id. */
	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A view and all views under it. */
	protected static List<View> views(View v) {
		List<View> r = new ArrayList<View>();
		r.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) r.addAll(views(((ViewGroup) v).getChildAt(i)));
		}
		return r;
	}

	/** Clicks the first shown TextView under root with this text. */
	protected static void clickText(View root, String text) {
		for (View v : views(root)) {
			if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
				v.performClick();
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no " + text + " in " + texts(root));
	}

	/** The message of the latest one-button alert (KwwDialog.Alert1Button). */
	protected static String alertText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((KwwDialog.Alert1Button) dialog).getContentTV().getText().toString();
	}

	/** A store on the device that the app only reads (phone book, media), its tables in SQLite in memory; writes are refused. */
	public abstract static class DeviceStore extends ContentProvider {
		private final String[] tables;
		protected SQLiteDatabase db;

		/** The tables, each as "name (columns)". */
		protected DeviceStore(String... tables) {
			this.tables = tables;
		}

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			for (String table : tables) db.execSQL("create table " + table);
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			throw new UnsupportedOperationException();
		}
	}
}
