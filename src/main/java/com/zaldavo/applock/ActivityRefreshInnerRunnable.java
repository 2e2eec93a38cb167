/*
 * Runs on the UI thread, posted by ActivityRefreshRunnable, and calls Master's onScanComplete.
 */
package com.zaldavo.applock;

class ActivityRefreshInnerRunnable implements Runnable
{
	final ActivityRefreshRunnable runner;
	ActivityRefreshInnerRunnable(ActivityRefreshRunnable runner)
	{
		this.runner=runner;
	}
	@Override
	public void run()
	{
	 runner.master.onScanComplete();
	}
}
