// Stand-in for the umeng social SDK's UMSsoHandler: a single sign-on handler that takes the sign-on activity's result.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
