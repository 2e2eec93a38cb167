/*
 * Stand-in for the support library's fragment transaction under the name the app's code uses:
 * a(int, Fragment) replaces the fragment in that container, a() commits.
 */
package android.support.v4.app;

public class z {
	private final FragmentTransaction transaction;

	z(FragmentTransaction transaction) {
		this.transaction = transaction;
	}

	public z a(int containerViewId, Fragment fragment) {
		transaction.replace(containerViewId, fragment);
		return this;
	}

	public int a() {
		return transaction.commit();
	}
}
