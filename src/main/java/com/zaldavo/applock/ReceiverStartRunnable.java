/*
 * Starts the lock service through ActiveReceiver's shared prefs helper, at maximum priority on
 * whichever thread runs it.
 */
package com.zaldavo.applock;

import android.content.Context;

class ReceiverStartRunnable implements Runnable
{
  private final Context context;

  ReceiverStartRunnable(Context context)
  {
    this.context = context;
  }

  @Override
  public void run()
  {
    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
    ActiveReceiver.prefs.startLockService(this.context);
  }
}
