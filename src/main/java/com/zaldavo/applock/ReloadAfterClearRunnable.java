/*
 * Posted by ClearProtectedPackagesTask when it is done. Closes the progress dialog and reloads the
 * app list. If either call throws, it closes the dialog again.
 */
package com.zaldavo.applock;

class ReloadAfterClearRunnable implements Runnable
{
	final ClearProtectedPackagesTask task;
	ReloadAfterClearRunnable(ClearProtectedPackagesTask task)
	{
		this.task=task;
	}
	@Override
	public void run()
	{
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);	
		try
		{
			Master.settings.dismissProgress();
			task.master.reloadApps();
		}
		catch(Exception e)
		{
			Master.settings.dismissProgress();
		}
	
	}
}
