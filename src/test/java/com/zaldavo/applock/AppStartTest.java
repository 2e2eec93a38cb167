/*
 * Robolectric test of a cold launch. Building Main must record a PasswordActivity start and an
 * ActiveGuard service start. The PasswordActivity is then built from that same intent to check
 * that it shows the first-run setup field, no app icon and a typeface other than the default.
 */
package com.zaldavo.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does: Main opens the first-run PIN setup and the guard. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void launcherOpensFirstRunSetupAndStartsGuard() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(Main.class).setup();

		Intent lock = shadowOf(app).getNextStartedActivity();
		assertEquals(PasswordActivity.class.getName(), lock.getComponent().getClassName());
		assertEquals(ActiveGuard.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Built from the recorded intent so it receives exactly the extras Main put there.
		PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class, lock).setup().get();
		MyEditText field = activity.findViewById(R.id.password);
		assertEquals(PasswordSetupFragment.passwordField, field);
		assertNull(activity.findViewById(R.id.appIcon));
		assertNotEquals(Typeface.DEFAULT, field.getTypeface());
	}
}
