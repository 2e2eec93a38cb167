/*
 * Starts or stops the guard service on any broadcast it is registered for, following the stored
 * "runService" preference, which defaults to true. Starting happens on a new thread through
 * ReceiverStartRunnable, and only when the service is not already running. Stopping happens only
 * when it is running.
 */
package com.zaldavo.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActiveReceiver extends BroadcastReceiver {

	static AppLockPrefs prefs;
	
	static void startGuardIfEnabled(Context context) {
		if (!AppLockPrefs.isServiceRunning(context, "ActiveGuard")) {
			new Thread(new ReceiverStartRunnable(context)).start();
		}
	}

	static void stopGuard(Context context) {
		if (AppLockPrefs.isServiceRunning(context, "ActiveGuard")) {
			context.stopService(new Intent(context, ActiveGuard.class));
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		prefs = new AppLockPrefs(context);
		if (AppLockPrefs.preferences.getBoolean("runService", true)) {
			startGuardIfEnabled(context);
		} else {
			stopGuard(context);
		}
	}
}
