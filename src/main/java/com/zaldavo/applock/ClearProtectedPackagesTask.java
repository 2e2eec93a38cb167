/*
 * Passes every package stored in the "packageNames" and "advancedPackagesNames" string sets to
 * lockPackage with false. After each set is processed, its key is removed. It then sets the
 * "isProtectedPackagesPrefernceUpdated" flag, restarts the lock service once, and posts
 * ReloadAfterClearRunnable so the list is reloaded on the UI thread.
 */
package com.zaldavo.applock;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class ClearProtectedPackagesTask implements Runnable
{
	final Master master;
	ClearProtectedPackagesTask(Master master)
	{
		this.master=master;
	}
	@Override
	public void run()
	{
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);	
		
		// A missing key gives an empty set, so the loop is skipped and the remove below changes
		// nothing.
		Set<String> packages = AppLockPrefs.preferences.getStringSet("packageNames", new HashSet());
		
		Iterator<String> pi  = packages.iterator();
		while (pi.hasNext())
		{
			Master.settings.lockPackage(Master.context, pi.next(), false);
		}
		AppLockPrefs.editor.remove("packageNames").commit();
		
		Set<String> advancedpackages = AppLockPrefs.preferences.getStringSet("advancedPackagesNames", new HashSet());
		
		pi  = advancedpackages.iterator();
		while (pi.hasNext())
		{
			Master.settings.lockPackage(Master.context, pi.next(), false);
		}
		AppLockPrefs.editor.remove("advancedPackagesNames").commit();
		
		AppLockPrefs.editor .putBoolean("isProtectedPackagesPrefernceUpdated", true).commit();
		
		
		
		Master.settings.startLockService(master);
		
		// The app list is reloaded on the UI thread only after startLockService has finished.
		master.runOnUiThread(new ReloadAfterClearRunnable(this));
	}
	
}
