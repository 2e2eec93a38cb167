/*
 * Reacts to its broadcast by checking the call state. While the phone rings, it finishes any open
 * App Lock launcher, library pattern screen or app pattern screen, clears their static references,
 * and restarts the lock service. Otherwise, when a lock is required, it closes the app's pattern
 * screen. Exceptions are printed and ignored.
 */
package com.zaldavo.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.haibison.android.lockpattern.LockPatternActivity;

public class HomeKeyDetected extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			AppLockPrefs prefs = new AppLockPrefs(context);

			TelephonyManager telephoneManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephoneManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
				if (Main.launching == true) {
					Main.instance.finish();
					Main.instance = null;
					Main.launching = false;
				}
				if (LockPatternActivity.activeInstance != null) {
					LockPatternActivity.activeInstance.finish();
					LockPatternActivity.activeInstance = null;
				}
				if (MyLockPatternActivity.activeInstance != null) {
					MyLockPatternActivity.activeInstance.finish();
					MyLockPatternActivity.activeInstance = null;
				}
				prefs.startLockService(context);
			} else {
				if (prefs.isLockRequired(context)) {
					MyLockPatternActivity.closeLockScreen();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
