/*
 * Stand-in for the pattern library's security settings: a(Context, boolean) tells the pattern
 * screen whether to save a newly created pattern itself.
 */
package com.haibison.android.lockpattern.b;

import android.content.Context;

import com.haibison.android.lockpattern.LockPatternActivity;

public class i {
	public static void a(Context context, boolean autoSave) {
		LockPatternActivity.settings(context).edit().putBoolean("autoSave", autoSave).commit();
	}
}
