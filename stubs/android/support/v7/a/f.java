/*
 * Stand-in for the compat library's action bar activity under the name the app's code uses: a
 * plain Activity whose f() hands on the framework action bar.
 */
package android.support.v7.a;

import android.app.Activity;

public class f extends Activity {
	public a f() {
		return new a(getActionBar());
	}
}
