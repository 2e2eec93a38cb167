/*
 * On each broadcast it builds a CallStateListener and, only the first time in the process,
 * registers it with TelephonyManager for call-state changes.
 */
package com.zaldavo.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallReceiver extends BroadcastReceiver {
	/**
	 * The flag is static, so later broadcasts build a new listener but never register it.
	 */
	static boolean listenerRegistered = false;
	TelephonyManager telephonyManager;
	CallStateListener callStateListener;
	AppLockPrefs prefs;

	@Override
	public void onReceive(Context context, Intent intent) {
		prefs = new AppLockPrefs(context);

		callStateListener = new CallStateListener(this, context);

		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		if (!listenerRegistered) {
			telephonyManager.listen(callStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);
			listenerRegistered = true;
		}
	}
}
