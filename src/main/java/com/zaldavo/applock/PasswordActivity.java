package com.zaldavo.applock;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.List;

public class PasswordActivity extends FragmentActivity
{
	private static AppLockPrefs prefs;
	
	//To show the lock UI
	static FragmentManager fragmentManager;
	static FragmentTransaction transaction;

	//Active instance of the lock screen activity, if any
	static Activity activeInstance;
	
	//Application context
	static Context appContext;
	
	static String fallbackCode = "1272";
	
	public static boolean skipNextPause = false;

	//Launch password lock screen
	private void showLockScreen(Intent intent)
	{
		//Setup lock screen flags
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		
	    transaction = fragmentManager.beginTransaction(); 

	    PasswordFragment newFragment = new PasswordFragment(appContext, prefs, intent);
	    transaction.replace(android.R.id.content, newFragment);
	    transaction.commit();
	}
	
	//Launch password setup screen
	static void showSetupScreen()
	{
		transaction = fragmentManager.beginTransaction(); 

	    PasswordSetupFragment newFragment = new PasswordSetupFragment(appContext);
	    transaction.replace(android.R.id.content, newFragment);
	    transaction.commit();
	}

	static List pendingList = null;
	
	//Close lock screen and move to home
	static void closeLockScreen()
	{
	    if (activeInstance != null)
		    try
		    {
		    	TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);	            
	            if(tm.getCallState() != TelephonyManager.CALL_STATE_RINGING)
	            {
	            	if (!PasswordFragment.packageName.equalsIgnoreCase("com.zaldavo.applock"))
			        {
		            	ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
		                List<RecentTaskInfo> ltasks =  am.getRecentTasks(2, 1);
		                
		                //With no app behind the lock, the launcher package (never killed) stands in for it
		                String launcherPackage = prefs.getLauncherPackage(appContext);
		                String pkgName = launcherPackage;
		                if (ltasks.size() > 1)
		                {
		                RecentTaskInfo pa = ltasks.get(1);
		                Intent recentTask = new Intent(pa.baseIntent);
		                ComponentName recentComName = recentTask.getComponent();
		                
		                pkgName = recentComName.getPackageName();
		                }
			        	
	                	//Go to the home screen
				        Intent intent = new Intent();
				        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        intent.setAction(Intent.ACTION_MAIN);
				        intent.addCategory(Intent.CATEGORY_HOME);
				        appContext.startActivity(intent);
				        
				        if (pkgName.equalsIgnoreCase("android"))
	                    	pkgName = "com.android.launcher";
	                    if (!pkgName.equalsIgnoreCase(launcherPackage))
	                     	new Thread(new RecentAppKillerTask(am, pkgName)).start();
			        }
			        
			        if(Main.launching)
	                 {
	                 	Main.instance.finish();
	                 	Main.instance=null;
	                 	Main.launching=false;
	          	  	 }
	                 
	                activeInstance.finish();
			        activeInstance = null;
			
			    prefs.clearSession(appContext);
	            }
		   }
		   catch (Exception ex)
		   {
			   ex.printStackTrace();
		   }
	}

	@Override
	public void onBackPressed()
	{
		TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);	            
        if(tm.getCallState() != TelephonyManager.CALL_STATE_RINGING)
        {
        	closeLockScreen();
        	super.onBackPressed();
        }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		//No saved fragments are restored: their classes take a context, and the screen is added again below
		super.onCreate(null);
		
		try
		{
			//Setup password screen flags
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			
			//Set the instance so we know the activity already in use
			activeInstance = this;
			
			appContext = getApplicationContext();
			
			prefs = new AppLockPrefs(appContext);
			
			fragmentManager = getSupportFragmentManager();
			
			//Check if a password exists, otherwise show the setup screen
			PasswordFragment.unlockPassword = AppLockPrefs.preferences.getString("password", "");
			 	
			 	if(PasswordFragment.unlockPassword.length() > 0)
			 		showLockScreen(getIntent());
			 	else
			 	{
			 		showSetupScreen();
			 		
				    // Password is not set, start the guard service
					Intent grd = new Intent(appContext, ActiveGuard.class);
					grd.putExtras(prefs.getSessionExtras());
				    appContext.startService(grd);
			 	}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	//Discard the password setup activity and close this lock screen activity
	public void onFinish(View v)
	{
		closeLockScreen();
	}

	//Show the help screen
	public void onHelp(View v)
	{
		 transaction = fragmentManager.beginTransaction(); 
		 HelpFragment help = new HelpFragment(appContext);
		 transaction.replace(android.R.id.content,help);
		 transaction.commit();
	}

	//Close the lock screen when the activity is left while the screen is on
	@Override
	public void onPause()
	{
		//If there is call lets just dismiss the lock screen 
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
	    	super.onPause();
	    }
	    else
	    {
		    //If the screen is off, leave the lock screen as it is
		    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT_WATCH)
			{
			    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			    if (!pm.isInteractive())
			    {
			    	super.onPause();
			    	return;
			    }
			}
		    else
		    {
		    	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		    	if (!pm.isScreenOn())
			    {
			    	super.onPause();
			    	return;
			    }
		    }
		    
		    //Close the lock screen unless this pause was flagged to be skipped
		    if (!skipNextPause)
		    	closeLockScreen();
		    else
		    	skipNextPause = false;
		    
		    super.onPause();
	    }
	}

	//Recover forgotten password
	public void onRecover(View v)
	{
		MyEditText answerField = (MyEditText)HelpFragment.helpView.findViewById(R.id.answer);
		String answer = AppLockPrefs.preferences.getString("answer", "");
		
		if (answerField.getText().toString().equalsIgnoreCase(""))
		{
			//empty field, highlight in red
			answerField.setHintTextColor(Color.RED);
			answerField.setTextColor(Color.RED);
			return;
		}
		
		MyTextView password = (MyTextView)HelpFragment.helpView.findViewById(R.id.password);
		if (answerField.getText().toString().equalsIgnoreCase(answer))
		{
			//Recovery success, password is recovered
			password.setText("Your password is: "
					+ AppLockPrefs.preferences.getString(
							"password", ""));
			password.setTextColor(Color.GREEN);
			password.setBackgroundResource(R.drawable.normal_button_shape);
		} 
		else
		{
			password.setText("Incorrect answer, please do not ignore spaces if you entered in your answer, you can ignore case");
			password.setTextColor(Color.RED);
			password.setBackgroundResource(android.R.color.transparent);
		}
		password.setVisibility(View.VISIBLE);
	}

	//Proceed to confirm password step
	public void onStep2(View v)
	{
		//Check for password validity before moving to confirmation
		if (PasswordSetupFragment.pinDigits.size()>0)
		{
			transaction = fragmentManager.beginTransaction(); 
			ConfirmPasswordFragment newFragment = new ConfirmPasswordFragment(appContext);
			transaction.replace(android.R.id.content, newFragment);
			transaction.commit();
		}
		else
		{
			//Password cant be left blank
			PasswordSetupFragment.passwordField.setHintTextColor(Color.RED);
			Toast.makeText(appContext, "Please enter required field",Toast.LENGTH_LONG).show();
		}
	}

	//Proceed to setup recovery hint, if password match
	public void onStep3(View v)
	{
		//Check for confirmation validity then take decision
		if (ConfirmPasswordFragment.confirmDigits.size()>0)
		{
			//Take desicion based on if pass matched
			if (PasswordSetupFragment.pinDigits.equals(ConfirmPasswordFragment.confirmDigits))
			{
				transaction = fragmentManager.beginTransaction(); 
				HintSetupFragment newFragment = new HintSetupFragment(appContext);
				transaction.replace(android.R.id.content, newFragment);
				transaction.commit();
			}
			else
			{
				ConfirmPasswordFragment.confirmField.setTextColor(Color.RED);
				Toast.makeText(appContext, "Password not matched, please try again", Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			//Confirmation cant be left blank
			ConfirmPasswordFragment.confirmField.setHintTextColor(Color.RED);
			Toast.makeText(appContext, "Please enter required field",Toast.LENGTH_LONG).show();
		}
	}
}
