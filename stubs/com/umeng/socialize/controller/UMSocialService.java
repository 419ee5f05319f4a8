// Stand-in for the umeng social SDK's UMSocialService: a share service and its configuration.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {
	private final SocializeConfig mConfig = new SocializeConfig();

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}
}
