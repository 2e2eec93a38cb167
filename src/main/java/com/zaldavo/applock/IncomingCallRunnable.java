/*
 * Run on its own thread by CallStateListener when the phone rings. Starts ActiveGuard with an
 * incomingCall flag and the receiver's session extras.
 */
package com.zaldavo.applock;

import android.content.Intent;

class IncomingCallRunnable implements Runnable
{
	final CallStateListener listener;
	IncomingCallRunnable(CallStateListener callStateListener)
	{
		listener=callStateListener;
	}
	public void run()
	{	
		Intent auto=new Intent(listener.context,ActiveGuard.class);
		auto.putExtra("incomingCall", true);
		
		auto.putExtras(listener.callReceiver.prefs.getSessionExtras());
		
		listener.context.startService(auto);
	}
}
