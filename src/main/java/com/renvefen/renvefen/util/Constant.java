package com.renvefen.renvefen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.renvefen.renvefen.BuildConfig;
import com.renvefen.renvefen.KwwApp;
import com.renvefen.renvefen.obj.MessageInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Constant {

	public static final boolean DEBUG_STATUS = BuildConfig.DEBUG;

	// The one server address: the JSON endpoint, the form API base and the web portal. It must end with '/'.
	public static final String SERVER = System.getProperty("renvefen.server", "https://api.app.example/");
	public static final String SERVICE_URI_V2 = SERVER;
	public static final String URL_APPWEBPORTAL = SERVER + "webportal";
	// Receivers of the app's own broadcasts take them only from senders that hold this permission.
	public static final String BROADCAST_PERMISSION = "com.renvefen.renvefen.permission.BROADCAST";

	// Photos and videos cannot be picked into the same topic.
	public static final boolean TOPIC_MEDIA_MIXED = false;
	// Uploaded pictures are only scaled down, never up.
	public static final boolean IMAGE_COMPRESS_NOBIGERTHAN = true;

	// AppFunc.setSPFlag key: the favourites changed.
	public static final String TAG_FAV_UPDATED = "fav_updated";

	// Put before the text of a topic sent to the principal's mailbox; KwwApp reads it from the resources.
	public static String YUANZXX_PREFIX_TEXT = "";

	// Newest topic id held locally (getnew's topic_after).
	public static long max_topicid = 0;

	public static boolean needRefresh = false;
	public static boolean willRefresh = false;
	public static boolean needShowChoose = true;
	public static boolean isRegistJust = false;
	// Whether the push client id has been reported to the server since the last reset.
	public static boolean clientReported = false;

	private static MessageInfo mMessageInfo = null;

	// Sub-folders that only hold downloaded or temporary files.
	private static final String[] CACHE_FOLDERS = {"topicimage", "topicimage_big", "headicon", "image", "temp"};

	private static SharedPreferences getDataPrefs() {
		return KwwApp.getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	/**
	 * The access token lives in the "data" preferences, so Cache.USERINFO.clear() also signs out.
	 */
	public static String getAuth() {
		return getDataPrefs().getString("auth", "");
	}

	public static void setAuth(String auth) {
		getDataPrefs().edit().putString("auth", auth).commit();
	}

	/**
	 * The app's folder of that name (created), under its external files dir, or its files dir
	 * when there is no external storage. No trailing separator.
	 */
	public static String getKwwSubFolder(Context context, String name) {
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		File folder = TextUtils.isEmpty(name) ? base : new File(base, name);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder.getAbsolutePath();
	}

	public static String[] getCachePathes() {
		Context context = KwwApp.getContext();
		String[] pathes = new String[CACHE_FOLDERS.length];
		for (int i = 0; i < CACHE_FOLDERS.length; i++) {
			pathes[i] = getKwwSubFolder(context, CACHE_FOLDERS[i]);
		}
		return pathes;
	}

	// Where pictures the user saves go.
	public static String getUserPhotoPath(Context context) {
		return getKwwSubFolder(context, Environment.DIRECTORY_PICTURES);
	}

	/**
	 * The push client id: the one received in this process (Cache.CLIENT_ID), else the one kept
	 * in the default preferences, which survive a logout.
	 */
	public static String getClientID() {
		if (TextUtils.isEmpty(Cache.CLIENT_ID)) {
			Cache.CLIENT_ID = SharePreferenceUtils.getStringPref(KwwApp.getContext(), "clientid", "");
		}
		return Cache.CLIENT_ID;
	}

	public static void setClientID(String clientid) {
		Cache.CLIENT_ID = clientid;
		SharePreferenceUtils.setStringPref(KwwApp.getContext(), "clientid", clientid);
		clientReported = false;
	}

	public static void resetClientReportStatus() {
		clientReported = false;
	}

	public static void setNeedRefresh(boolean value) {
		needRefresh = value;
	}

	public static void setWillRefresh(boolean value) {
		willRefresh = value;
	}

	public static void setNeedShowChoose(boolean value) {
		needShowChoose = value;
	}

	public static void setIsRegistJust(boolean value) {
		isRegistJust = value;
	}

	// The message MsgDetailActivity shows.
	public static MessageInfo getmMessageInfo() {
		return mMessageInfo;
	}

	public static void setmMessageInfo(MessageInfo info) {
		mMessageInfo = info;
	}

	/**
	 * Surname of a Chinese full name: a two-character compound surname, else the first character.
	 */
	public static String getXing(String name) {
		if (TextUtils.isEmpty(name)) {
			return "";
		}
		name = name.trim();
		if (name.isEmpty()) {
			return "";
		}
		if (name.length() > 2) {
			String two = name.substring(0, 2);
			for (String fuxing : FUXING) {
				if (fuxing.equals(two)) {
					return two;
				}
			}
		}
		return name.substring(0, Character.charCount(name.codePointAt(0)));
	}

	private static final String[] FUXING = {"欧阳", "司马", "上官", "诸葛", "东方", "皇甫", "尉迟", "公孙",
			"慕容", "令狐", "长孙", "宇文", "司徒", "夏侯", "轩辕", "端木", "南宫", "独孤", "西门", "澹台"};

	// When the installed app was last installed or upgraded.
	public static String getUpgradeTime() {
		Context context = KwwApp.getContext();
		try {
			long time = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
