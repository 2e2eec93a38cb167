/*
 * Stand-in for the support library's fragment manager under the name the app's code uses: a()
 * begins a transaction on the real FragmentManager.
 */
package android.support.v4.app;

public class p {
	private final FragmentManager manager;

	p(FragmentManager manager) {
		this.manager = manager;
	}

	public z a() {
		return new z(manager.beginTransaction());
	}
}
