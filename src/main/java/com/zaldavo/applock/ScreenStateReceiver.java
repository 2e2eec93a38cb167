package com.zaldavo.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the guard when the screen goes off or comes on; while it is off, checkTopActivity treats
 * the screen as locked.
 */
class ScreenStateReceiver extends BroadcastReceiver
{
	final ActiveGuard guard;
	ScreenStateReceiver(ActiveGuard guard)
	{
		this.guard = guard;
	}
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
			guard.keyguardChecked = true;
		else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
			guard.keyguardChecked = false;
	}
}
