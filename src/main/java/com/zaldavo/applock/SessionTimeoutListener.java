/*
 * Applies a newly chosen session time limit. Only the strings 15, 30, 1, 5, 10, 20 and -1 are
 * passed to MoreSettings.applyTimeLimit together with the stored preference, and any other value
 * is ignored. The session is cleared and true is returned in every case.
 */
package com.zaldavo.applock;

import android.preference.Preference;

class SessionTimeoutListener implements Preference.OnPreferenceChangeListener {
	
	SessionTimeoutListener(MoreSettings ms,Preference pref)
	{
		this.settings = ms;
		this.preference = pref;
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object value)
	{
	 // The new value is cast to String, so a value of any other type throws ClassCastException
	 // here.
	 String s = (String)value;
	 
	 if (s.equalsIgnoreCase("15"))
		this.settings.applyTimeLimit("15",preference);
	 else if (s.equalsIgnoreCase("30"))
		this.settings.applyTimeLimit("30",preference);
	 else if (s.equalsIgnoreCase("1"))
		this.settings.applyTimeLimit("1",preference);
	 else if (s.equalsIgnoreCase("5"))
		this.settings.applyTimeLimit("5",preference);
	 else if (s.equalsIgnoreCase("10"))
		this.settings.applyTimeLimit("10",preference);
	 else if (s.equalsIgnoreCase("20"))
		this.settings.applyTimeLimit("20",preference);
	 else if (s.equalsIgnoreCase("-1"))
		this.settings.applyTimeLimit("-1",preference);
	 
	 // Clearing runs even when the value matched none of the cases above.
	 settings.settings.clearSession(settings);
	 
	 // Returning true lets the preference framework store the new value.
	 return true;
	}
	
	final MoreSettings settings;
	private final Preference preference;
}
