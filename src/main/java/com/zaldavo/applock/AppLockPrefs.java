/*
 * The app's settings in one place: its own preferences (PIN, lock type, protected packages, ...)
 * and the default preferences that the MoreSettings screen writes. It also starts the guard
 * service with the current session extras and shows the app's shared dialogs.
 */
package com.zaldavo.applock;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static and rebound by every constructor call, so protectedPackages and any static reader need an
 * AppLockPrefs to have been built once. After that, all instances read and write the same
 * "AppLockPrefs" file.
 */
public class AppLockPrefs {
	static SharedPreferences preferences;
	static SharedPreferences.Editor editor;
	static boolean openedMarket = false;
	static Object transientState;
	static Object transientData;
	/**
	 * At most one progress dialog is tracked. showProgress dismisses the current one before
	 * storing the new one.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Per instance, unlike preferences: the default preferences file, read here only for
	 * allowBriefExit.
	 */
	SharedPreferences defaultPrefs;
	SharedPreferences.Editor defaultEditor;

	public AppLockPrefs(Context context) {
		preferences = context.getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE);
		editor = preferences.edit();
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		defaultEditor = defaultPrefs.edit();
	}

	/**
	 * Matches on the simple class name only, the part after the last dot. So "ActiveGuard" matches
	 * any running service whose class ends in .ActiveGuard, whatever its package. A class name
	 * without dots is compared whole, because lastIndexOf gives -1 and the substring starts at 0.
	 */
	static boolean isServiceRunning(Context context, String name) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			String className = info.service.getClassName();
			if (className.substring(className.lastIndexOf('.') + 1).equals(name))
				return true;
		}
		return false;
	}

	/** The "protectedPackages" JSON that AppListAdapter.updateProtection writes. */
	private static JSONObject protectedPackages() throws JSONException {
		// A missing key and a stored blank value both read as an empty object, so no packages are
		// protected. Text that is not valid JSON still throws to the caller.
		String json = preferences.getString("protectedPackages", "{}");
		return new JSONObject(json.equals("") ? "{}" : json);
	}

	/**
	 * Builds a fresh Bundle on each call, so callers such as clearSession can add keys without
	 * affecting later sessions. If the JSON cannot be parsed, the package list stays empty and the
	 * flags are still filled in with their defaults: runService true, pattern false, timeLimit 15,
	 * allowBriefExit false.
	 */
	Bundle getSessionExtras() {
		ArrayList<String> packages = new ArrayList<String>();
		try {
			Iterator<String> keys = protectedPackages().keys();
			while (keys.hasNext())
				packages.add(keys.next());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Bundle extras = new Bundle();
		extras.putStringArrayList("protectedPackages", packages);
		extras.putBoolean("runService", preferences.getBoolean("runService", true));
		extras.putBoolean("pattern", preferences.getBoolean("pattern", false));
		extras.putInt("timeLimit", preferences.getInt("timeLimit", 15));
		extras.putBoolean("allowBriefExit", defaultPrefs.getBoolean("allowBriefExit", false));
		return extras;
	}

	/**
	 * Does nothing when runService is false, so neither an applied lock change nor clearSession
	 * starts the guard once protection is off.
	 */
	private void startGuardWith(Context context, Bundle extras) {
		if (preferences.getBoolean("runService", true))
			context.startService(new Intent(context, ActiveGuard.class).putExtras(extras));
	}

	void startLockService(Context context) {
		startGuardWith(context, getSessionExtras());
	}

	/** Restarts the guard with no package let through. */
	void clearSession(Context context) {
		Bundle extras = getSessionExtras();
		extras.putString("permissionToRunPackage", "");
		startGuardWith(context, extras);
	}

	/**
	 * Unreadable JSON counts as not locked instead of failing the caller.
	 */
	boolean isLocked(String pkg) {
		try {
			return protectedPackages().has(pkg);
		} catch (JSONException e) {
			return false;
		}
	}

	void lockPackage(Context context, String pkg, boolean apply) {
		try {
			// The package name is both key and value, so locking an already locked package
			// rewrites the same entry. commit writes synchronously, so isLocked sees the change at
			// once.
			editor.putString("protectedPackages", protectedPackages().put(pkg, pkg).toString()).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// With apply false only the stored JSON changes and no service start is issued.
		if (apply)
			startLockService(context);
	}

	void unlockPackage(Context context, String pkg, boolean apply) {
		try {
			JSONObject packages = protectedPackages();
			// Removing a package that is not present leaves the JSON as it was, and it is still
			// written back.
			packages.remove(pkg);
			editor.putString("protectedPackages", packages.toString()).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (apply)
			startLockService(context);
	}

	String getLauncherPackage(Context context) {
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
		// Gives an empty string when no activity resolves for the home intent.
		return info == null ? "" : info.activityInfo.packageName;
	}

	Drawable getDefaultIcon(Context context) {
		return context.getPackageManager().getDefaultActivityIcon();
	}

	Drawable getAppIcon(Context context, String pkg, String activityName) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getActivityIcon(new ComponentName(pkg, activityName));
	}

	/** The icon as a bitmap: a bitmap icon's own, any other (adaptive, vector) drawn at its size. */
	static Bitmap iconBitmap(Drawable icon) {
		// A bitmap icon is returned as is. Any other drawable is rendered into a new ARGB_8888
		// bitmap of its intrinsic size, with bounds set to cover the whole bitmap before drawing.
		if (icon instanceof BitmapDrawable)
			return ((BitmapDrawable) icon).getBitmap();
		Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		icon.draw(new Canvas(bitmap));
		return bitmap;
	}

	void showProgress(Activity activity, String title, String message) {
		dismissProgress();
		progressDialog = ProgressDialog.show(activity, title, message, true);
	}

	void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private static AlertDialog.Builder dialog(Activity activity, String title) {
		// Every dialog from this class uses the Theme_Dim style through a themed context wrapper.
		return new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Dim)).setTitle(title);
	}

	void showInfoDialog(Activity activity, String title, String heading, String message) {
		dialog(activity, title).setMessage(heading + "\n" + message).setPositiveButton("OK", null).show();
	}

	void showExitPrompt(Activity activity) {
		boolean rateStyle = preferences.getBoolean("isRateMeDialogStyle", true);
		// One listener serves all three buttons, so it must tell them apart by the button id
		// passed to onClick. The isRateMeDialogStyle flag picks both that listener and the neutral
		// button's text.
		DialogInterface.OnClickListener listener = rateStyle ? new RateDialogListener(this, activity)
				: new MarketDialogListener(this, activity);
		dialog(activity, "Exit").setMessage("Do you want to exit App Lock?")
				.setPositiveButton("Exit", listener)
				.setNegativeButton("Don't ask again", listener)
				.setNeutralButton(rateStyle ? "Rate" : "More apps", listener).show();
	}

	boolean isLockRequired(Context context) {
		// Same test as startGuardWith: runService with a default of true. The context argument is
		// not used.
		return preferences.getBoolean("runService", true);
	}
}
