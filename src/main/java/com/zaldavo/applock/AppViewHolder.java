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
	int type; // the type of the entry shown in this row
	/**
	 * The adapter position the row is bound to, refreshed whenever the row is rebound, so an icon
	 * loaded in the background is shown only if the row still holds that position.
	 */
	int position; // the position of this item in the listview
}
