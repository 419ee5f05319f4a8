// Stand-in for a Getui push SDK class (obfuscated name kept) that MessageTask calls: sends a task's data (nothing is sent here).
package sdk.b.a.a.c;

import sdk.b.a.a.b.j;

public class l {
	private static final l sInstance = new l();

	public static l a() {
		return sInstance;
	}

	/**
	 * @return 0: there is no push connection, nothing is sent
	 */
	public int a(Object target, j data, int id) {
		return 0;
	}
}
