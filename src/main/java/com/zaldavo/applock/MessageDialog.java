/*
 * Runs as an activity that is started with an action and a "packageName" extra. When another app
 * has just been added, it shows a system-alert dialog asking whether to lock that app, and
 * MessageDialogClickHandler acts on the answer. Any other action, this app's own package, or a
 * failure finishes the activity at once.
 */
package com.zaldavo.applock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

public class MessageDialog extends Activity {
	AppLockPrefs settings;

	/**
	 * Returns the app's label, falling back to the package name. It throws NameNotFoundException
	 * if the package is not installed.
	 */
	private String getAppLabel(Context context, String packageName) throws PackageManager.NameNotFoundException {
		PackageManager packageManager = getApplicationContext().getPackageManager();
		ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
		return applicationInfo != null ? (String) packageManager.getApplicationLabel(applicationInfo) : packageName;
	}

	@SuppressLint("InlinedApi")
	private void handleIntent(Context context, Intent intent) {
		String action = intent.getAction();
		String packageName = intent.getStringExtra("packageName");
		if (!packageName.equalsIgnoreCase("com.zaldavo.applock")) {
			if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) {
				try {
					MessageDialogClickHandler listener = new MessageDialogClickHandler(MessageDialog.this, context, packageName);
					ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, R.style.Theme_Dim);
					String appLabel = getAppLabel(context, packageName);
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
					alertDialogBuilder
							.setTitle("AppLock")
							.setIcon(R.drawable.ic_launcher)
							.setMessage("Do you want to lock '" + appLabel + "' ?")
							.setPositiveButton("Ok", listener)
							.setNegativeButton("Cancel", listener);
					final AlertDialog alertDialog = alertDialogBuilder.create();
					// A TYPE_SYSTEM_ALERT window can appear over other apps and needs the
					// system-alert-window permission. Clearing the dim flag and setting
					// not-touch-modal lets touches outside the dialog reach the windows behind it.
					alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					alertDialog.getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
							WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
					alertDialog.show();
				} catch (Exception ex) {
					ex.printStackTrace();
					finish();
				}
			} else
				finish();
		} else
			finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getApplicationContext();
		settings = new AppLockPrefs(MessageDialog.this);
		handleIntent(context, getIntent());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
