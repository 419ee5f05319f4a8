package com.renvefen.renvefen;

import android.content.Context;

import com.easemob.chat.EMChat;
import com.igexin.slavesdk.MessageManager;
import com.renvefen.renvefen.receiver.ChatReceiver;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.AssistApplication;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.ImageLoader;

public class KwwApp extends AssistApplication {

	private static KwwApp mInstance = null;
	private static Context mContext = null;
	private static ImageLoader mImageLoader = null;

	public static HXSDKHelper hxSDKHelper = new HXSDKHelper();

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		mContext = getApplicationContext();
		Constant.YUANZXX_PREFIX_TEXT = getString(R.string.yuanzxx_prefix_text);
		AppFunc.createAppFolder(mContext);
		// The first loader creates the memory cache that ImageLoader's static methods use.
		getImageLoader();
		// Push: the SDK hands its client id to receiver.PushReceiver, which reports it.
		MessageManager.getInstance().initialize(mContext);
		// The chat SDKs announce what arrives by broadcasts, which receiver.ChatReceiver hands on
		// (the chat's once chat is logged in, as its login lasts only while the app runs).
		EMChat.getInstance().init(mContext);
		ChatReceiver.listenToKefu(mContext);
	}

	public static KwwApp getInstance() {
		return mInstance;
	}

	public static Context getContext() {
		return mContext;
	}

	// One loader for callers that name the cache folder on each loadImage.
	public static synchronized ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(mContext);
		}
		return mImageLoader;
	}

	// A loader that keeps downloads in netCacheFolder.
	public static ImageLoader getImageLoader(String netCacheFolder) {
		return new ImageLoader(mContext, netCacheFolder);
	}

	/**
	 * The app's view of the chat SDK.
	 */
	public static class HXSDKHelper {
		public boolean isLogined() {
			return EMChat.getInstance().isLoggedIn();
		}
	}
}
