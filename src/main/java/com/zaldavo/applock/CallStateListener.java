/*
 * Reacts to phone call state changes. When the phone rings, it starts a new thread running
 * IncomingCallRunnable, which reads this listener's context and callReceiver to start the guard
 * service. When the call state returns to idle and any of the three lock screens still has a live
 * static activeInstance, it restarts the lock service through callReceiver.prefs and finishes each
 * open screen. The off-hook state and any other state do nothing.
 */
package com.zaldavo.applock;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.haibison.android.lockpattern.LockPatternActivity;

public class CallStateListener extends PhoneStateListener
{
	Context context;
	final CallReceiver callReceiver;
	public CallStateListener(CallReceiver receiver, Context c)
	{
	  super();
	  
	  callReceiver=receiver;
	  context=c;
	}

	@Override
	public void onCallStateChanged(int callState, String incomingNumber) 
	{
	
		switch (callState)
		{
			case TelephonyManager.CALL_STATE_RINGING:
			{
				
				Thread autoIntent=new Thread(new IncomingCallRunnable(this));
				autoIntent.start();
				
				
				break;
			}
			case TelephonyManager.CALL_STATE_OFFHOOK:
			{
				
				break;
			}
			case TelephonyManager.CALL_STATE_IDLE:
			{
				if(PasswordActivity.activeInstance!=null||MyLockPatternActivity.activeInstance!=null||LockPatternActivity.activeInstance!=null)
				{
					callReceiver.prefs.startLockService(context);
					{//close any running password activity
						if(PasswordActivity.activeInstance!=null)
						{
							PasswordActivity.activeInstance.finish();
							// Each static reference is cleared after finish so that a later idle
							// event does not see the screen as open and finish it again.
							PasswordActivity.activeInstance=null;
						}
						//close the open pattern activity
						if(MyLockPatternActivity.activeInstance!=null||LockPatternActivity.activeInstance!=null)
						{
							
							if(LockPatternActivity.activeInstance!=null)
							{
								LockPatternActivity.activeInstance.finish();
								LockPatternActivity.activeInstance=null;							
							}
							if(MyLockPatternActivity.activeInstance!=null)
							{
								MyLockPatternActivity.activeInstance.finish();
								MyLockPatternActivity.activeInstance=null;
							}
						}

					}
				}
				break;
			}
			default:
			{
				
				break;
			}
		}
	}
	
	
}
