/*
 * Flips protection for every entry in both app lists. It reads "allLockStatus" (default 0): with 0
 * or 1, each entry in advancedAdapter and then generalAdapter is marked locked and passed to
 * lockPackage; with any other value, each entry is unlocked instead. After each list, a refresh is
 * posted to the UI thread. It then stores the opposite status and posts the matching icon update,
 * and finally restarts the lock service once. For example, status 0 locks everything, stores 2 and
 * shows icon 2; the next save reads 2, unlocks everything, stores 1 and shows icon 1.
 */
package com.zaldavo.applock;

import android.util.Log;

class SaveSettingsTask implements Runnable
{
	final SaveSettingsClickListener listener;
	SaveSettingsTask(SaveSettingsClickListener saveListener)
	{
		listener=saveListener;
	}
	@Override
	public void run()
	{
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);	
		try
		{
			int protectType = AppLockPrefs.preferences.getInt("allLockStatus", 0);
			
			for (int i = 0; i < Master.advancedAdapter
					.getCount(); i++)
			{
				AppEntry appItem = (AppEntry) Master.advancedAdapter.getItem(i);
				String name = appItem.getPackageName();

				if (protectType == 0 || protectType == 1)
				{
					appItem.setLocked(true);
					// The false argument is passed on every call; startLockService runs once at the
					// end.
					Master.settings.lockPackage(Master.context, name, false);
				}
				else
				{
					appItem.setLocked(false);
					Master.settings.unlockPackage(Master.context, name, false);
				}
			}
			
			// The advanced list is redrawn before the general loop runs, so it can update while
			// the second list is still changing.
			listener.master.runOnUiThread(new RefreshFirstListRunnable(this));
			
			for (int i = 0; i < Master.generalAdapter.getCount(); i++)
			{
				AppEntry appItem = (AppEntry) Master.generalAdapter.getItem(i);

				String name = appItem.getPackageName();

				

				if (protectType == 0||protectType == 1)
				{
					appItem.setLocked(true);

					Master.settings.lockPackage(Master.context, name, false);
				}
				else
				{
					appItem.setLocked(false);
					Master.settings.unlockPackage(Master.context, name, false);
				}
				
			}

			listener.master.runOnUiThread(new RefreshSecondListRunnable(this));
			
			
			if (protectType == 0||protectType == 1)
			{
				AppLockPrefs.editor
						.putInt("allLockStatus", 2);
				AppLockPrefs.editor.commit();
				listener.master.runOnUiThread(new ApplyStatusTwoRunnable(this));
			}
			else
			if (protectType == 2)
			{
				AppLockPrefs.editor
						.putInt("allLockStatus", 1);
				AppLockPrefs.editor.commit();
				listener.master.runOnUiThread(new ApplyStatusOneRunnable(this));
			}
			
			Master.settings.startLockService(Master.context);
		}
		catch (Exception e)
		{
			Log.i("AppLock", "Error:" + e.getMessage());
			// An error closes the progress dialog here, because the refresh runnable that normally
			// closes it may never be posted.
			Master.settings.dismissProgress();
		}
		
	}
	
}
