/*
 * Posted to the UI thread by SaveSettingsTask after it unlocked every entry; sets the select-all
 * icon to state 1.
 */
package com.zaldavo.applock;

class ApplyStatusOneRunnable implements Runnable
{
	final SaveSettingsTask task;
	ApplyStatusOneRunnable(SaveSettingsTask task)
	{
		this.task=task;
	}
	@Override
	public void run()
	{
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);	
		Master.updateSelectAllIcon(1);
	}
}
