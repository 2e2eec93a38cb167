/*
 * Handles the buttons of a MessageDialog shown for one package. The positive button locks that
 * package on a new thread through PackageActionRunnable, and every button, including any
 * unexpected one, finishes the dialog.
 */
package com.zaldavo.applock;

import android.content.Context;
import android.content.DialogInterface;

class MessageDialogClickHandler implements DialogInterface.OnClickListener {

	private final Context context;
	
	private final String packageName;
	
	MessageDialogClickHandler( MessageDialog md, Context context, String packageName)
	{
		this.dialog = md;
		this.context = context;
		this.packageName = packageName;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int i)
	{
		switch(i)
		{
			case DialogInterface.BUTTON_POSITIVE:
				// Run the package action in a background thread
				new Thread(new PackageActionRunnable(this, context, packageName)).start();
				// The dialog finishes right after the thread starts, without waiting for it. The
				// runnable reaches the settings through this handler's dialog field.
				this.dialog.finish();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				this.dialog.finish();
				break;
			default:
				this.dialog.finish();
				break;
		}
	}
	
	/**
	 * This field is package-visible because PackageActionRunnable reads dialog.settings through
	 * it.
	 */
	final MessageDialog dialog;
}
