/*
 * Stand-in for the support library's fragment activity under the name the app's code uses: the
 * real FragmentActivity, with e() handing on its fragment manager.
 */
package android.support.v4.app;

public class j extends FragmentActivity {
	public p e() {
		return new p(getSupportFragmentManager());
	}
}
