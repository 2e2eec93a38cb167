/*
 * Handles the lock-type radio group. Choosing password stores "pattern" as false and greys out and
 * disables the record button. Choosing pattern with no saved pattern opens MyLockPatternActivity
 * to record one and sets LockSettings.patternChanged; it does not store "pattern" here. Choosing
 * pattern when a pattern is already saved stores "pattern" as true and enables the record button.
 * After the switch, pending edits are committed and the lock service is restarted. Any exception
 * is printed.
 */
package com.zaldavo.applock;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.RadioGroup;
import android.widget.Toast;

class LockTypeListener implements RadioGroup.OnCheckedChangeListener
{
	final LockSettings settings;
	LockTypeListener(LockSettings settings)
	{
		this.settings=settings;
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		try
		{
			switch(checkedId)
			{
				case R.id.passwordEnable:
				{
					AppLockPrefs.editor.putBoolean("pattern",false );
					LockSettings.recordButton.setEnabled(false);
					LockSettings.recordButton.setTextColor(Color.GRAY);
					Toast.makeText(LockSettings.context, "Password to Unlock\nSettings saved", Toast.LENGTH_LONG).show();
					break;
				}
				case R.id.patternEnabled:
				{
					if(!AppLockPrefs.preferences.getBoolean("isPatternSaved", false))
					{
						
						Intent recordPattern=new Intent(LockSettings.context,MyLockPatternActivity.class);
						
						// setFlags replaces all earlier flags; the addFlags calls below then add
						// clear-top and single-top to the new-task flag.
						recordPattern.setFlags ( Intent.FLAG_ACTIVITY_NEW_TASK);

						recordPattern.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						recordPattern.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						recordPattern.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP );
						
						// The extras name this app itself as the package the recorded pattern
						// belongs to.
						recordPattern.putExtra("packageToActive", "com.zaldavo.applock");
						recordPattern.putExtra("packageToActivateName", "App Lock");
						recordPattern.putExtra("packageToActivateIcon", BitmapFactory.decodeResource(LockSettings.context.getResources(), R.drawable.ic_launcher));
						LockSettings.patternChanged=true;
						LockSettings.context.startActivity(recordPattern);
					}
					else
					{
				
						
						AppLockPrefs.editor.putBoolean("pattern",true );
						
						LockSettings.recordButton.setEnabled(true);
						LockSettings.recordButton.setTextColor(0xFF33B5E5);
						Toast.makeText(LockSettings.context, "Pattern to Unlock\nSettings saved", Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
			// This runs for every checked id, including ids the switch ignores, so the lock
			// service restarts even when nothing was queued.
			AppLockPrefs.editor.commit ();
			LockSettings.prefs.startLockService(LockSettings.context);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}

}
