/*
 * A preference screen that loads its entries from XML and turns the brief-exit choice into a time
 * limit in seconds, stored as "timeLimit". On creation it applies the stored choice and then hands
 * later changes to SessionTimeoutListener. Leaving the screen starts the lock service again.
 */
package com.zaldavo.applock;

import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.widget.Toast;

public class MoreSettings extends PreferenceActivity {
	AppLockPrefs settings;

	/**
	 * Maps a choice to a summary and a number of seconds. For example, "5" means minutes, so it
	 * stores 300, while "15" means seconds. "-1" stores -1 for "until screen is locked". An
	 * unknown value changes nothing, but the editor is still committed.
	 */
	final void applyTimeLimit(String limit, Preference timeoutInterval) {
		if (limit.equalsIgnoreCase("15")) {
			timeoutInterval.setSummary("15 seconds");
			AppLockPrefs.editor.putInt("timeLimit", 15);
		} else if (limit.equalsIgnoreCase("30")) {
			timeoutInterval.setSummary("30 seconds");
			AppLockPrefs.editor.putInt("timeLimit", 30);
		} else if (limit.equalsIgnoreCase("1")) {
			timeoutInterval.setSummary("1 minute");
			AppLockPrefs.editor.putInt("timeLimit", 60);
		} else if (limit.equalsIgnoreCase("5")) {
			timeoutInterval.setSummary("5 minutes");
			AppLockPrefs.editor.putInt("timeLimit", 300);
		} else if (limit.equalsIgnoreCase("10")) {
			timeoutInterval.setSummary("10 minutes");
			AppLockPrefs.editor.putInt("timeLimit", 600);
		} else if (limit.equalsIgnoreCase("20")) {
			timeoutInterval.setSummary("20 minutes");
			AppLockPrefs.editor.putInt("timeLimit", 1200);
		} else if (limit.equalsIgnoreCase("-1")) {
			timeoutInterval.setSummary("Until screen is locked");
			AppLockPrefs.editor.putInt("timeLimit", -1);
		}

		AppLockPrefs.editor.commit();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
		try {
			settings = new AppLockPrefs(MoreSettings.this);
			addPreferencesFromResource(R.xml.more_settings);
			// The action bar exists only from API 11, so the up arrow is set only there.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getActionBar().setDisplayHomeAsUpEnabled(true);
				getActionBar().setDisplayShowHomeEnabled(true);
			}
			// Parsing and then re-joining turns "05" into "5". A non-numeric value throws and ends
			// up in the toast below.
			int limit = Integer.parseInt(settings.defaultPrefs.getString("briefExitDuration", "15"));
			Preference timeoutInterval = findPreference("briefExitDuration");
			applyTimeLimit("" + limit, timeoutInterval);
			timeoutInterval.setOnPreferenceChangeListener(new SessionTimeoutListener(MoreSettings.this, timeoutInterval));
		} catch (Exception ex) {
			Toast.makeText(MoreSettings.this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onPause() {
		// settings is null if onCreate failed before assigning it.
		if (settings != null) {
			settings.startLockService(MoreSettings.this);
		}
		super.onPause();
	}
}
