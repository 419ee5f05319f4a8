// Stand-in for the umeng social SDK's SocializeConfig: no account is bound here, so no single sign-on handler is registered.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	/**
	 * @return the sign-on handler waiting for this request code: none here, so null
	 */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
