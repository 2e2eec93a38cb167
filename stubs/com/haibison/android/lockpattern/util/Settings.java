/*
 * Stand-in for the pattern library's settings: Display.setMaxRetries sets how many wrong patterns
 * the compare screen takes before it gives up, and Security.setAutoSavePattern tells the pattern
 * screen whether to save a newly created pattern itself.
 */
package com.haibison.android.lockpattern.util;

import android.content.Context;

import com.haibison.android.lockpattern.LockPatternActivity;

public class Settings {
	public static class Display {
		public static void setMaxRetries(Context context, int maxRetries) {
			LockPatternActivity.settings(context).edit().putInt("maxRetries", maxRetries).commit();
		}
	}

	public static class Security {
		public static void setAutoSavePattern(Context context, boolean autoSave) {
			LockPatternActivity.settings(context).edit().putBoolean("autoSave", autoSave).commit();
		}
	}
}
