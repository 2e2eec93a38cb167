/*
 * Handles a dialog's three buttons, and each one finishes the activity. Neutral sets openedMarket
 * and opens a market search first. Negative stores exitPrompt false through the host's default
 * editor. Positive only finishes. Any other button code does nothing.
 */
package com.zaldavo.applock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MarketDialogListener implements DialogInterface.OnClickListener
{
  final AppLockPrefs host;
  private final Activity activity;

  MarketDialogListener(AppLockPrefs prefs, Activity activity)
  {
    this.host = prefs;
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int type)
  {
    switch (type)
    {
      case DialogInterface.BUTTON_NEUTRAL:
      // launch other apps
	AppLockPrefs.openedMarket = true;
	this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:%22ExampleDeveloper%22")));
	this.activity.finish();
	break;
      case DialogInterface.BUTTON_NEGATIVE:
      // no more prompt
	this.host.defaultEditor.putBoolean("exitPrompt", false).commit();
	this.activity.finish();
	break;
      case DialogInterface.BUTTON_POSITIVE:
	this.activity.finish();
	break;
    }
  }
}
