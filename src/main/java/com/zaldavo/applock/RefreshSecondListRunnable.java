/*
 * Posted by SaveSettingsTask after the general list is updated. Redraws that list and closes the
 * progress dialog. If the redraw throws, the dialog is not closed here.
 */
package com.zaldavo.applock;

class RefreshSecondListRunnable implements Runnable
{
	final SaveSettingsTask task;
	RefreshSecondListRunnable(SaveSettingsTask task)
	{
		this.task=task;
	}
	@Override
	public void run()
	{
		
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);	
		try
		{
			Master.generalAdapter.notifyDataSetChanged();
			Master.settings.dismissProgress();
		}
		catch(Exception e)
		{
		}
	
	}
}
