/*
 * Stand-in for the compat library's action bar under the name the app's code uses: each call
 * goes to the framework ActionBar.
 */
package android.support.v7.a;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;

public class a {
	private final ActionBar bar;

	a(ActionBar bar) {
		this.bar = bar;
	}

	public void b() {
		bar.show();
	}

	public void a(Drawable background) {
		bar.setBackgroundDrawable(background);
	}

	public void a(CharSequence title) {
		bar.setTitle(title);
	}

	public void b(CharSequence subtitle) {
		bar.setSubtitle(subtitle);
	}

	public void b(boolean homeAsUp) {
		bar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	public void a(boolean showHome) {
		bar.setDisplayShowHomeEnabled(showHome);
	}
}
