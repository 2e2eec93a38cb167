/*
 * Handles the save-settings dialog. The positive button shows a progress dialog and starts
 * SaveSettingsTask on a new thread, unless Master is already finishing. RefreshSecondListRunnable
 * or the task's error path later closes the dialog. The negative button does nothing.
 */
package com.zaldavo.applock;

import android.content.DialogInterface;

class SaveSettingsClickListener implements DialogInterface.OnClickListener
{
	final Master master;
	
	SaveSettingsClickListener(Master master)
	{
		this.master=master;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// save the user preference
		switch (which)
        {
        	case DialogInterface.BUTTON_POSITIVE:
        	{
        		if (!master.isFinishing())
        		{
        			 Master.settings.showProgress(master, "Saving Settings",
        					"please wait...");  
        			Thread configEditor=new Thread(new SaveSettingsTask(this));
        			
        			configEditor.start();
        		}
        		 
    			
        		break;
        	}
        	case DialogInterface.BUTTON_NEGATIVE:
        	{
        		break;
        	}
        }
		
	}
}
