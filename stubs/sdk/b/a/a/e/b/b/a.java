// Stand-in for a Getui push SDK task class (obfuscated name kept) that MessageTask builds: plain fields.
package sdk.b.a.a.e.b.b;

import sdk.b.a.a.b.j;

public class a {
	public boolean e;
	public j f;
	public Object g;

	public a(String target, j data) {
		g = target;
		f = data;
	}
}
