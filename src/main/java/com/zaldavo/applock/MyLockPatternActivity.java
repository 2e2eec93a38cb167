/*
 * Shows the pattern lock for a locked package using the LockPatternActivity library. Request 1
 * records a first pattern and request 2 checks an existing one. onCreate stores this activity and
 * the incoming package, label and icon in fields, then starts the library screen. On a match,
 * onActivityResult either starts the ActiveGuard service with permission for that package or,
 * while Main is launching, opens Master. On failure or cancel, closeLockScreen sends the user home
 * and ends the lock, but while a call is ringing the lock just finishes and clears the session.
 * The static state is shared with PasswordActivity, Main and LockSettings.
 */
package com.zaldavo.applock;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.haibison.android.lockpattern.LockPatternActivity;
import com.haibison.android.lockpattern.util.Settings;

import java.util.List;

public class MyLockPatternActivity extends Activity
{
	/**
	 * The static methods use these prefs, so onCreate must have run at least once before they are
	 * called.
	 */
	private static AppLockPrefs prefs;
	
	//Active instance of the lock pattern activity, if any
	static MyLockPatternActivity activeInstance;
	
	//Application context
	static Context appContext;
	
	//Locked package name
	static String lockedPackage;

	// Label and Icon for the locked item
	private String lockLabel;
	private Bitmap lockIcon;
	
	//Close lock pattern and move to home
	static void closeLockScreen()
	{
	    // The whole close is also skipped while the phone is ringing, leaving the lock in place in
	    // that case.
	    if (activeInstance != null)
		    try
		    {
		    	TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);	            
	            if(tm.getCallState() != TelephonyManager.CALL_STATE_RINGING)
	            {
	            	// For this app's own package there is no jump home and no task kill, but the
	            	// lock below still finishes and the session is cleared.
	            	if (!lockedPackage.equalsIgnoreCase("com.zaldavo.applock"))
			        {
		            	ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
		                // The call asks for at most two recent tasks, with flag value 1, which is
		                // the RECENT_WITH_EXCLUDED constant. Index 0 is the most recent task, and
		                // index 1 is taken as the app that was behind the lock.
		                List<RecentTaskInfo> ltasks =  am.getRecentTasks(2, 1);
		                
		                //With no app behind the lock, the launcher package (never killed) stands in for it
		                String launcherPackage = prefs.getLauncherPackage(appContext);
		                String pkgName = launcherPackage;
		                if (ltasks.size() > 1)
		                {
		                RecentTaskInfo pa = ltasks.get(1);
		                Intent recentTask = new Intent(pa.baseIntent);
		                ComponentName recentComName = recentTask.getComponent();
		                
		                // The package comes from the component of the task's base intent.
		                pkgName = recentComName.getPackageName();
		                }
			        	
	                	//Go to the home screen
				        Intent intent = new Intent();
				        // NEW_TASK is needed because the activity is started from the application
				        // context rather than from an activity.
				        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        intent.setAction(Intent.ACTION_MAIN);
				        intent.addCategory(Intent.CATEGORY_HOME);
				        appContext.startActivity(intent);
				        
				        // A recent task reported as "android" is mapped to "com.android.launcher"
				        // before it is compared with the launcher.
				        if (pkgName.equalsIgnoreCase("android"))
	                    	pkgName = "com.android.launcher";
	                    // The kill runs on its own thread, after the home screen has been
	                    // requested, and never targets the launcher package.
	                    if (!pkgName.equalsIgnoreCase(launcherPackage))
	                     	new Thread(new RecentAppKillerTask(am, pkgName)).start();
			        }
			        
			        // When the lock was shown while Main is launching, Main is finished as well
			        // and its static reference and flag are reset.
			        if(Main.launching)
	                 {
	                 	Main.instance.finish();
	                 	Main.instance=null;
	                 	Main.launching=false;
	          	  	 }
	                 
	                // This runs for every package, this app included, once the ringing check has
	                // passed.
	                activeInstance.finish();
			        activeInstance = null;
			
			    // An exception anywhere above goes to the catch, which only prints it, so this
			    // line and the steps before it may not run.
			    prefs.clearSession(appContext);
	            }	
		   }
		   catch (Exception ex)
		   {
			   ex.printStackTrace();
		   }
	}
	
	//Launch pattern lock screen, based on the current mode
	private void startPatternLock()
	{
		// This is the same shared preference file that the request-1 result writes
		// "isPatternSaved" into.
		SharedPreferences p = AppLockPrefs.preferences;
		
		// The flag becomes true only after a recording succeeds in onActivityResult. Until then,
		// every start records a new pattern instead of checking one.
		if (!p.getBoolean("isPatternSaved", false))
		{
			//No pattern recorded yet
			Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN,
					null, this,
					LockPatternActivity.class);

			// With auto-save on, the library stores the pattern itself; this class keeps only the
			// saved flag.
			Settings.Security.setAutoSavePattern(this, true);
			
			//Fall back to this app's label and icon
		    if (lockLabel.equalsIgnoreCase(""))
		    {
		    	// An empty label means no package was given, so the lock is shown for this app
		    	// with its own name and launcher icon.
		    	lockedPackage = "com.zaldavo.applock";
		    	lockLabel = "App Lock";
		    	lockIcon = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_launcher);
		    }
			
			// The same three extras this activity received, or the fallbacks above, are forwarded
			// to the library screen.
			intent.putExtra("packageToActive", lockedPackage);
			intent.putExtra("packageToActivateName", lockLabel);
			intent.putExtra("packageToActivateIcon", lockIcon);
			
			// Request code 1 selects the recording branch in onActivityResult.
			startActivityForResult(intent, 1);
		}
		else
		{
			//Setup lock pattern screen flags
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			
			// Request code 2 selects the matching branch in onActivityResult.
			Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN,
					null, this,
					LockPatternActivity.class);

			// The library's forgot-pattern action opens PasswordActivity.
			intent.putExtra(LockPatternActivity.EXTRA_INTENT_ACTIVITY_FORGOT_PATTERN,
					new Intent(this, PasswordActivity.class));
			
			//Fall back to this app's label and icon
		    if (lockLabel.equalsIgnoreCase(""))
		    {
		    	lockedPackage = "com.zaldavo.applock";
		    	lockLabel = "App Lock";
		    	lockIcon = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_launcher);
		    }
			
			intent.putExtra("packageToActive", lockedPackage);
			intent.putExtra("packageToActivateName", lockLabel);
			intent.putExtra("packageToActivateIcon", lockIcon);
			// The same limit of 25 is checked against EXTRA_RETRY_COUNT in the failure branch to
			// show the password hint.
			Settings.Display.setMaxRetries(this, 25);
			startActivityForResult(intent, 2);
		}
	}
	
	// Handle lock result
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The outer switch selects on the request code and the inner switches select on the
		// library's result code.
		switch (requestCode) {
		case 1: //Creating a new lock pattern
			switch (resultCode) {
			case RESULT_OK:
				// commit writes the flag synchronously, so the next startPatternLock sees a saved
				// pattern.
				AppLockPrefs.editor.putBoolean("isPatternSaved", true).commit();
				
				Toast.makeText(appContext,"Pattern recorded successfully", Toast.LENGTH_LONG).show();
				
				// When a pattern change was pending, the newly recorded pattern turns pattern mode
				// on and the flag is cleared.
				if(LockSettings.patternChanged)
				{
					LockSettings.patternChanged =false;
					LockSettings.enablePatternMode();
				}
				finish();
				
				break;
			default:
				// Any result other than RESULT_OK for a recording ends up here, including a
				// cancel.
				TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);	            
                if(tm.getCallState() == TelephonyManager.CALL_STATE_RINGING)
                {
                	if(Main.launching)
	                 {
	                 	Main.instance.finish();
	                 	Main.instance=null;
	                 	Main.launching=false;
	          	  	 }
                	finish();
                	prefs.clearSession(appContext);
                }
                else
                {
				// A failed recording during a change or re-recording clears both flags and falls
				// back to password mode. It finishes without going home.
				if (LockSettings.recordingPattern==true || LockSettings.patternChanged)
				{
					LockSettings.recordingPattern = false;
					LockSettings.patternChanged = false;
					Toast.makeText(appContext,
						"Warning: Previous pattern cleared and No new pattern recorded yet!",
						Toast.LENGTH_LONG).show();
					LockSettings.enablePasswordMode();
					finish();
				}
				else
				{
					// Otherwise a failed first recording closes the lock through the normal path,
					// which goes home when allowed.
					Toast.makeText(appContext, "Warning: Recording pattern failed!",
							Toast.LENGTH_LONG).show();
					closeLockScreen();
				}
                }
				break;
			}
			break;
		case 2: //Existing lock pattern match attempt
			switch (resultCode) {
			case RESULT_OK:
				// A match that arrives after the lock was already closed does nothing.
				if (activeInstance != null)
				{
					// Normally ActiveGuard is started with the unlocked package and the current
					// session extras; while Main is launching, Master is opened instead.
					if (!Main.launching)
					{
						Intent grd = new Intent(appContext, ActiveGuard.class);
						grd.putExtra("permissionToRunPackage", lockedPackage);
						grd.putExtras(prefs.getSessionExtras());
					    appContext.startService(grd);
					}
					else
						startActivity(new Intent(this, Master.class));
					
					// The launching flag is cleared in both branches, so a later unlock follows
					// the guard path.
					Main.launching = false;
					
			        activeInstance.finish();
			        activeInstance = null;
				}
				break;
			case LockPatternActivity.RESULT_FAILED:
				TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);	            
                if(tm.getCallState() == TelephonyManager.CALL_STATE_RINGING)
                {
                	if(Main.launching)
	                 {
	                 	Main.instance.finish();
	                 	Main.instance=null;
	                 	Main.launching=false;
	          	  	 }
                	finish();
                	prefs.clearSession(appContext);
                }
                else
                {
					// The retry count comes from the library's result data and defaults to 0. At
					// 25 or more, a hint about using the password is shown before closing.
					if(data.getIntExtra(LockPatternActivity.EXTRA_RETRY_COUNT, 0)>=25)
						Toast.makeText(appContext,"Please enter password, If you forgot pattern recorded.\nPlease record new pattern by going App lock settings",Toast.LENGTH_LONG).show();
					closeLockScreen();
                }
				break;
			// A cancel behaves like a failure but shows no retry hint.
			case RESULT_CANCELED:
				TelephonyManager t = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);	            
                if(t.getCallState() == TelephonyManager.CALL_STATE_RINGING)
                {
                	if(Main.launching)
	                 {
	                 	Main.instance.finish();
	                 	Main.instance=null;
	                 	Main.launching=false;
	          	  	 }
                	finish();
                	prefs.clearSession(appContext);
                }
                else
                	closeLockScreen();
				break;
			default:
				break;
			}
			break;
		default:
			// Any other request just finishes the activity
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//Set the instance so we know there is a lock pattern is active
		activeInstance = this;
		
		// The application context is kept because the static methods use it after this activity
		// has finished.
		appContext = getApplicationContext();
		
		// The prefs are rebuilt on every creation and also serve the static closeLockScreen.
		prefs = new AppLockPrefs(this);
		
		//The parent activity should tell us what package to activate
        Intent activity = getIntent();
        // An extra that is missing leaves these fields null.
        lockedPackage = activity.getStringExtra("packageToActive");
        lockLabel = activity.getStringExtra("packageToActivateName");
        lockIcon = activity.getParcelableExtra("packageToActivateIcon");
        
		// The library screen is started before any open password lock is finished below.
		startPatternLock();

		//If the password lock is active, finish it
		if (PasswordActivity.activeInstance != null)
		{
			// Only one kind of lock screen stays open: a pattern lock replaces a password lock.
			PasswordActivity.activeInstance.finish();
			PasswordActivity.activeInstance = null;
		}
	}
}
