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
	 String s = (String)value;
	 
	 if (s.equalsIgnoreCase("15"))
		this.settings.applyTimeout("15",preference);
	 else if (s.equalsIgnoreCase("30"))
		this.settings.applyTimeout("30",preference);
	 else if (s.equalsIgnoreCase("1"))
		this.settings.applyTimeout("1",preference);
	 else if (s.equalsIgnoreCase("5"))
		this.settings.applyTimeout("5",preference);
	 else if (s.equalsIgnoreCase("10"))
		this.settings.applyTimeout("10",preference);
	 else if (s.equalsIgnoreCase("20"))
		this.settings.applyTimeout("20",preference);
	 else if (s.equalsIgnoreCase("-1"))
		this.settings.applyTimeout("-1",preference);
	 
	 settings.prefs.clearSession(settings);
	 
	 return true;
	}
	
	final MoreSettings settings;
	private final Preference preference;
}
