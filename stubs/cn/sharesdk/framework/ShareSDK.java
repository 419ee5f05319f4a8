// Stand-in for ShareSDK's ShareSDK: hands out the QQ and WeChat platforms; no account is bound here.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
	private static Context sContext;

	public static void initSDK(Context context) {
		sContext = context.getApplicationContext();
	}

	public static void stopSDK(Context context) {
		sContext = null;
	}

	/**
	 * @return the platform of that name, or null for an unknown name or before initSDK
	 */
	public static Platform getPlatform(String name) {
		if (sContext == null) {
			return null;
		}
		if (QQ.NAME.equals(name)) {
			return new QQ();
		}
		if (Wechat.NAME.equals(name)) {
			return new Wechat();
		}
		return null;
	}
}
