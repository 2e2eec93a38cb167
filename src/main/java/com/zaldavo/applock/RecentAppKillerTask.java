package com.zaldavo.applock;

import android.app.ActivityManager;

/**
 * Kills the background processes of the app that was left behind the lock screen.
 */
class RecentAppKillerTask implements Runnable
{
	private final ActivityManager activityManager;
	private final String packageName;
	RecentAppKillerTask(ActivityManager activityManager, String packageName)
	{
		this.activityManager = activityManager;
		this.packageName = packageName;
	}
	@Override
	public void run()
	{
		activityManager.killBackgroundProcesses(packageName);
	}
}
