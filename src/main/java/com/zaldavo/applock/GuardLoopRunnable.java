/*
 * Polls for ActiveGuard every 500 ms, either waiting out an active guard or checking the top
 * activity. A false runService extra on the start intent stops the service and ends the loop. An
 * interrupt is printed and polling goes on.
 */
package com.zaldavo.applock;

class GuardLoopRunnable implements Runnable
{
  final ActiveGuard service;

  GuardLoopRunnable(ActiveGuard service)
  {
    this.service = service;
  }

  @Override
  public void run()
  {
    while (ActiveGuard.runService)
      try
      {
	ActiveGuard.runService = this.service.startIntent.getBooleanExtra("runService", true);

	if (ActiveGuard.runService)
	{
	  Thread.sleep(500L);
	  if (ActiveGuard.guardActive)
  	    this.service.waitUntilNotProtected();
          else
	    this.service.checkTopActivity();
	}
	else
  	  this.service.stopSelf();
      }
      catch (InterruptedException ex)
      {
	ex.printStackTrace();
      }
  }
}
