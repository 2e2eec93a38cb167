/*
 * Reacts to package broadcasts. When the "newAppLock" default preference is on, it opens a
 * MessageDialog in a new task and passes on the broadcast action and the package name.
 */
package com.zaldavo.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageChangeReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		AppLockPrefs prefs = new AppLockPrefs(context);
		if (prefs.defaultPrefs.getBoolean("newAppLock", false))
		{
			String action = intent.getAction();
			String data = intent.getDataString();
			// This drops the eight characters of the "package:" prefix from the data string; for
			// example, "package:com.example.app" becomes "com.example.app".
			String packageName = data.substring(8);
			
			Intent i = new Intent(context, MessageDialog.class);
			// NEW_TASK is needed because a receiver's context is not an activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setAction(action);
			i.putExtra("packageName", packageName);
			context.startActivity(i);
		}
	}
}
