/*
 * Binder implementation that serves the SDK's remote interface by forwarding most calls to static
 * GexinSdk methods, using the service instance only to supply a package name. initialize and
 * getNetstat work on static fields instead: credentials go into fields of sdk.b.a.a.c.d, and
 * traffic counters from com.igexin.a.c are written to GexinSdkNetstat's static fields.
 */
package com.igexin.sdk;

import com.igexin.sdk.aidl.GexinSdkNetstat;
import com.igexin.sdk.aidl.Tag;
import com.igexin.sdk.aidl.e;

class SdkBinder extends e {

	final SdkMainService service;

	SdkBinder(SdkMainService service) {
		this.service = service;
	}

	public boolean bindPhoneAddress() {
		return GexinSdk.bindPhoneAddress();
	}

	public void getNetstat(GexinSdkNetstat stat) {
		GexinSdkNetstat.inboundBytes = com.igexin.a.c.a();
		GexinSdkNetstat.outboundBytes = com.igexin.a.c.b();
	}

	public String getPhoneAddress() {
		return GexinSdk.getPhoneAddress();
	}

	public String getVersion() {
		return GexinSdk.getVersion();
	}

	public void initialize(String appID, String appKey, String appSecret) {
		sdk.b.a.a.c.d.l = appSecret;
		sdk.b.a.a.c.d.n = appKey;
		sdk.b.a.a.c.d.m = appID;
	}

	public boolean sendMessage(String taskID, byte data[]) {
		return GexinSdk.sendMessage(taskID, data);
	}

	public boolean setHeartbeatInterval(int interval) {
		return GexinSdk.setHeartbeatInterval(interval);
	}

	public void setLogEnable(boolean enable) {
		GexinSdk.setLogEnable(enable);
	}

	public boolean setSilentTime(int beginTime, int duration) {
		return GexinSdk.setSilentTime(beginTime, duration, service
				.getPackageName());
	}

	public int setTag(Tag[] tags) {
		return GexinSdk.setTag(tags);
	}

	public void stopService() {
		sdk.c.a.c.a.c("GexinMainService", (new StringBuilder()).append(
				"instance = ").append(SdkMainService.K)
				.toString());
		// Stopping goes through the static SdkMainService.K instance rather than this binder's
		// service, and does nothing when K is null.
		if (SdkMainService.K != null)
			GexinSdk.stopService(SdkMainService.K
					.getApplicationContext(), SdkMainService.K
					.getApplicationContext().getPackageName());
	}
}
