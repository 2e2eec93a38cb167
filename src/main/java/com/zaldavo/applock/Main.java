/*
 * Entry activity with no screen of its own. It opens the lock screen for App Lock itself, starts
 * the guard service if it is not running, and finishes. The static instance and launching fields
 * let HomeKeyDetected finish it while a call is ringing.
 */
package com.zaldavo.applock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

public class Main extends Activity {
	private static Context context;
	private static AppLockPrefs prefs;
	static Main instance;
	
	static boolean launching = false;
	
	private void launchLockScreen() {
		
		// launching is false while the lock screen is being started and becomes true only after
		// startActivity returns.
		launching = false;
		// The stored "pattern" flag picks the lock screen. Either way it gets App Lock's own
		// package, its name and its launcher icon.
		if (AppLockPrefs.preferences.getBoolean("pattern", false) == true) {
			Intent ii = new Intent(context, MyLockPatternActivity.class);
			ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ii.putExtra("packageToActivateName", "App Lock");
			ii.putExtra("packageToActive", "com.zaldavo.applock");
			ii.putExtra(
					"packageToActivateIcon",
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.ic_launcher));
			context.startActivity(ii);

		} else {
			Intent ii = new Intent(context, PasswordActivity.class);
			ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ii.putExtra("packageToActivateName", "App Lock");
			ii.putExtra("packageToActive", "com.zaldavo.applock");
			ii.putExtra(
					"packageToActivateIcon",
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.ic_launcher));
			context.startActivity(ii);
		}
		launching = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		try {
			context = this;
			prefs = new AppLockPrefs(context);
			instance = this;

			launchLockScreen();
			
			// The service is started only when it is not already running, so opening the app twice
			// does not start it twice.
			if (!AppLockPrefs.isServiceRunning(context, "ActiveGuard")) {
				prefs.startLockService(context);
			}
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
