/*
 * Shared helpers for the tests: reaching LockSettings as a user would, registering fake launcher
 * apps with Robolectric's PackageManager, and polling for work done off the main thread.
 */
package com.zaldavo.applock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/** Installs launcher apps on Robolectric's device, opens settings as the app list's menu does, waits for background work. */
final class TestApps {
	/**
	 * The preference flag is set before Master starts. Master's settings menu item then starts
	 * LockSettings, and that queued intent is built here, because Robolectric does not launch it.
	 */
	static LockSettings openSettings(Context context) {
		new AppLockPrefs(context);
		AppLockPrefs.editor.putBoolean("isProtectedPackagesPrefernceUpdated", true).commit();
		Robolectric.buildActivity(Master.class).setup().get().onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		Intent settings = shadowOf((Application) context.getApplicationContext()).getNextStartedActivity();
		return Robolectric.buildActivity(LockSettings.class, settings).setup().get();
	}

	/**
	 * The label is set on both the activity and its application, and a launcher intent filter is
	 * added so the app shows up in launcher queries. Each app also gets an 8 × 8 bitmap icon.
	 */
	static void install(Context context, String pkg, String label) {
		PackageManager pm = context.getPackageManager();
		ComponentName cn = new ComponentName(pkg, pkg + ".Main");
		ActivityInfo info = shadowOf(pm).addActivityIfNotPresent(cn);
		info.nonLocalizedLabel = label;
		info.applicationInfo.nonLocalizedLabel = label;
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(cn, launcher);
		shadowOf(pm).setUnbadgedApplicationIcon(pkg,
				new BitmapDrawable(context.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
	}

	/** Gives an installed app an adaptive launcher icon, as most apps have today. */
	static void giveAdaptiveIcon(Context context, String pkg) {
		ShapeDrawable foreground = new ShapeDrawable();
		foreground.setIntrinsicWidth(48);
		foreground.setIntrinsicHeight(48);
		shadowOf(context.getPackageManager()).setUnbadgedApplicationIcon(pkg,
				new AdaptiveIconDrawable(new ColorDrawable(Color.WHITE), foreground));
	}

	/**
	 * Polls up to 200 times, 25 ms apart (about 5 s), idling the main looper each time so that
	 * results posted from background threads arrive. The final assert fails the test if the
	 * condition never turns true.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}
}
