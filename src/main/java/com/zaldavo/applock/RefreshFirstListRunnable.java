/*
 * Posted to the UI thread by SaveSettingsTask after it changed the advanced list's entries, so the
 * list redraws them.
 */
package com.zaldavo.applock;

class RefreshFirstListRunnable implements Runnable
{
	final SaveSettingsTask task;
	RefreshFirstListRunnable(SaveSettingsTask task)
	{
		this.task=task;
	}
	@Override
	public void run()
	{
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);	
		Master.advancedAdapter.notifyDataSetChanged();
	}
}
