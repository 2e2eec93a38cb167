/*
 * Calls MyApplication.runRootCommands on its own thread with the absolute path of
 * MyApplication.daemonName inside the app's private files directory.
 */
package com.zaldavo.applock;

import android.content.Context;

class StorageInitThread extends Thread {
	
	StorageInitThread(MyApplication ma, Context context)
	{
		this.application = ma;
		this.context = context;
	}

	@Override
	public void run()
    {
		// The path is the files directory of the application context, a slash, and then the daemon
		// name.
		MyApplication.runRootCommands(context.getApplicationContext().getFilesDir().getAbsolutePath()
				+ "/" + MyApplication.daemonName);
    }
    
    final MyApplication application;
    private final Context context;
}
