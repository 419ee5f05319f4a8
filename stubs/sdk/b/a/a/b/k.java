// Stand-in for a Getui push SDK message class (obfuscated name kept) that MessageTask reads: plain fields.
package sdk.b.a.a.b;

public class k {
	private final String mA;
	private final String mB;
	private final String mC;
	private final long mD;
	private final int mE;
	private final int mI;
	private final String mP;

	public k(String a, String b, String c, long d, int e, int i, String p) {
		mA = a;
		mB = b;
		mC = c;
		mD = d;
		mE = e;
		mI = i;
		mP = p;
	}

	public String a() {
		return mA;
	}

	public String b() {
		return mB;
	}

	public String c() {
		return mC;
	}

	public long d() {
		return mD;
	}

	public int e() {
		return mE;
	}

	public int i() {
		return mI;
	}

	public String p() {
		return mP;
	}
}
