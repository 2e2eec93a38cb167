/*
 * Locks one package off the UI thread: run calls lockPackage on the settings held by the handler's
 * MessageDialog, passing this context, the package name and true.
 */
package com.zaldavo.applock;

import android.content.Context;

class PackageActionRunnable implements Runnable {
	
	PackageActionRunnable(MessageDialogClickHandler mh, Context context, String packageName)
	{
		this.parent = mh;
		this.context = context;
		this.packageName = packageName;
	}

	@Override
	public void run()
	{
		parent.dialog.settings.lockPackage(context,packageName,true);	
	}
	
	private final Context context;
	private final String packageName;
	
	final MessageDialogClickHandler parent;
}
