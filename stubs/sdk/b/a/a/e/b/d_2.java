// Stand-in for a Getui push SDK action class (obfuscated name kept) that MessageTask wraps a task in.
package sdk.b.a.a.e.b;

import sdk.b.a.a.e.b.b.a;

public class d_2 {
	final a task;

	public d_2(a task) {
		this.task = task;
	}
}
