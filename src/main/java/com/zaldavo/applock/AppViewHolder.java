package com.zaldavo.applock;

import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

/*
 the view holder class for each item in the Listview
 */
class AppViewHolder
{
	TextView title, summary; // similar object to AppEntry: app name and package name
	ImageView icon; // the default icons of the apps
	ToggleButton lockToggle; // to lock or unlock this app
	/**
	 * Set from the adapter position so a recycled row's toggle can find which entry it belongs to.
	 */
	int position; // the position of this item in the listview
	/**
	 * Holds the lock state cached for this row; it is refreshed whenever the row is rebound.
	 */
	int lockState; // app lock state
}
