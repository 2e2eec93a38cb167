package com.zaldavo.applock;

class ActivityRefreshRunnable implements Runnable
{
	final Master master;
	ActivityRefreshRunnable(Master master)
	{
		this.master=master;
	}
	public void run()
	{
    	// May be called from any thread; onScanComplete always runs on the UI thread.
    	master.runOnUiThread(new ActivityRefreshInnerRunnable(this));
	}
}
