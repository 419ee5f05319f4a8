// Stand-in for the Getui push SDK's logger (obfuscated name kept) that SdkBinder and MessageTask call.
package sdk.c.a.c;

import android.util.Log;

import com.igexin.sdk.GexinSdk;

public class a {
	/**
	 * Logs when GexinSdk.setLogEnable(true) was called.
	 */
	public static void c(String tag, String message) {
		if (GexinSdk.isLogEnable()) {
			Log.d(tag, message);
		}
	}
}
