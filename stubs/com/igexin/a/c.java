// Stand-in for a Getui push SDK class (obfuscated name kept) that SdkBinder calls: the app's received and sent bytes.
package com.igexin.a;

import android.net.TrafficStats;
import android.os.Process;

public class c {
	/**
	 * Bytes received by this app.
	 */
	public static long a() {
		return TrafficStats.getUidRxBytes(Process.myUid());
	}

	/**
	 * Bytes sent by this app.
	 */
	public static long b() {
		return TrafficStats.getUidTxBytes(Process.myUid());
	}
}
