/*
 * Handles a dialog's three buttons, and each one finishes the activity. Neutral turns off
 * isRateMeDialogStyle, sets openedMarket and opens a store page. Negative stores exitPrompt false
 * through the host's default editor. Positive only finishes. Any other button code does nothing.
 */
package com.zaldavo.applock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class RateDialogListener implements DialogInterface.OnClickListener {
	final AppLockPrefs host;
	private final Activity activity;

	RateDialogListener(AppLockPrefs prefs, Activity activity) {
		this.host = prefs;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int type) {
		switch (type) {
		case DialogInterface.BUTTON_NEUTRAL:
			AppLockPrefs.editor.putBoolean("isRateMeDialogStyle", false).commit();

			AppLockPrefs.openedMarket = true;
			this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.applock")));
			this.activity.finish();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			this.host.defaultEditor.putBoolean("exitPrompt", false).commit();
			this.activity.finish();
			break;
		case DialogInterface.BUTTON_POSITIVE:
			this.activity.finish();
			break;
		}
	}
}
