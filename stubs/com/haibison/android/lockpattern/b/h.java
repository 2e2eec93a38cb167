/*
 * Stand-in for the pattern library's display settings: c(Context, int) sets how many wrong
 * patterns the compare screen takes before it gives up.
 */
package com.haibison.android.lockpattern.b;

import android.content.Context;

import com.haibison.android.lockpattern.LockPatternActivity;

public class h {
	public static void c(Context context, int maxRetries) {
		LockPatternActivity.settings(context).edit().putInt("maxRetries", maxRetries).commit();
	}
}
