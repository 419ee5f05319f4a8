// Stand-in for a Getui push SDK class (obfuscated name kept) that holds the app id, key and secret SdkBinder.initialize stores.
package sdk.b.a.a.c;

public class d {
	public static String l;
	public static String m;
	public static String n;
}
