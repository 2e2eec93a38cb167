/*
 * Posted to the UI thread by SaveSettingsTask after it locked every entry; sets the select-all
 * icon to state 2.
 */
package com.zaldavo.applock;

class ApplyStatusTwoRunnable implements Runnable
{
	final SaveSettingsTask task;
	ApplyStatusTwoRunnable(SaveSettingsTask task)
	{
		this.task=task;
	}
	@Override
	public void run()
	{
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);	
		Master.updateSelectAllIcon(2);
	}
}
