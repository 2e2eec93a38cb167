/*
 * Handles the background-service radio group. Enable commits "runService" as true, shows a toast
 * and starts the lock service. Disable commits it as false, shows a toast and stops the guard
 * through ActiveReceiver. Each branch catches and prints its own exceptions, and any other id does
 * nothing.
 */
package com.zaldavo.applock;

import android.widget.RadioGroup;
import android.widget.Toast;

class ServiceToggleListener implements RadioGroup.OnCheckedChangeListener
{
	final LockSettings settings;
	ServiceToggleListener(LockSettings settings)
	{
		this.settings=settings;
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// for "running service" this preference for toggling on and off the service
		switch(checkedId)
		{
			case R.id.serviceEnable:
			{						
				 try
				{
					 // if true, then the service will run in the background constantly
					AppLockPrefs.editor.putBoolean("runService", true).commit();
					Toast.makeText(LockSettings.context, "Protection started", Toast.LENGTH_LONG).show();

				    LockSettings.prefs.startLockService(LockSettings.context);
				}
				catch (Exception e)
				{
				
					e.printStackTrace();
				}
				break;
			}
			case R.id.serviceDisable:
			{						
				 try
				{
					// The preference is committed before stopGuard runs, so it already reads false
					// even if stopping the guard throws.
					AppLockPrefs.editor.putBoolean("runService", false).commit();
			    	Toast.makeText(LockSettings.context, "Background running service stoped\nProtection disabled", Toast.LENGTH_LONG).show();
					ActiveReceiver.stopGuard(LockSettings.context);
				}
				catch (Exception e1)
				{
				
					e1.printStackTrace();
				}
			  
			
				 break;
			}
				
		}
	}
}
