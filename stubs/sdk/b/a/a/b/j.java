// Stand-in for a Getui push SDK data class (obfuscated name kept) that MessageTask fills: plain fields.
package sdk.b.a.a.b;

public class j {
	private long mA;
	private String mAText;
	private int mB;
	private String mC;
	private String mD;
	private String mE;

	public void a(long value) {
		mA = value;
	}

	public void a(String value) {
		mAText = value;
	}

	public void b(int value) {
		mB = value;
	}

	public void c(String value) {
		mC = value;
	}

	public void d(String value) {
		mD = value;
	}

	public void e(String value) {
		mE = value;
	}

	public int i() {
		return mB;
	}
}
