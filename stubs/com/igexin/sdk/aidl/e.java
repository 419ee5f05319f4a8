// Stand-in for the Getui push SDK's binder interface (obfuscated name kept) that SdkBinder implements.
package com.igexin.sdk.aidl;

import android.os.Binder;

public abstract class e extends Binder {
	public abstract boolean bindPhoneAddress();

	public abstract void getNetstat(GexinSdkNetstat stat);

	public abstract String getPhoneAddress();

	public abstract String getVersion();

	public abstract void initialize(String appId, String appKey, String appSecret);

	public abstract boolean sendMessage(String taskId, byte[] data);

	public abstract boolean setHeartbeatInterval(int interval);

	public abstract void setLogEnable(boolean enable);

	public abstract boolean setSilentTime(int beginHour, int duration);

	public abstract int setTag(Tag[] tags);

	public abstract void stopService();
}
