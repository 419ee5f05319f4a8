// Stand-in for the Getui push SDK's GexinSdkNetstat: traffic counters SdkBinder.getNetstat fills.
package com.igexin.sdk.aidl;

public class GexinSdkNetstat {
	public static long inboundBytes;
	public static long outboundBytes;
}
