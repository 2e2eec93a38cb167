/*
 * Shows the installed apps in two list sections, "Advanced" and "General", fills them by running
 * an AppLoaderTask in the background, and keeps the lock service started. Its widgets, lists,
 * adapters and flags are static fields, so the rest of the app can reach them without holding a
 * reference. onCreate binds the views first, then either migrates the stored settings once or goes
 * straight to reloadApps. reloadApps creates new lists and starts a scan, and populateList wraps
 * those lists in adapters under the two section headers. onDestroy calls resetState to drop the
 * scan and the lists.
 */
package com.zaldavo.applock;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Master extends Activity implements AdListener {
	/**
	 * Set in onCreate and cleared in onPause when another app's activity is on top.
	 */
	static Master instance;
	static Context context;
	static int loadCount = 0;
	static ListView appsListView;
	static ImageButton refreshButton;
	private static ImageButton selectAllButton;
	public static AppListAdapter generalAdapter, advancedAdapter;
	static ProgressBar progressBar;
	static TextView loadingText, totalAppsText;
	static ArrayList generalList, advancedList;
	static int scanCount = 0;
	static boolean refreshing = false;
	static AppLockPrefs settings;
	private static AppLoaderTask scanTask;

	/**
	 * Reads only the most recent task and compares the package of its top activity with this app's
	 * package. An empty task list counts as "not on top".
	 */
	private boolean isOtherAppOnTop(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
		if (!runningTaskInfo.isEmpty()) {
			String topPackage = runningTaskInfo.get(0).topActivity.getPackageName();
			String demandedPackage = context.getPackageName();
			if (!topPackage.equals(demandedPackage))
				return true;
			return false;
		}
		return false;
	}

	boolean isSystemApp(ResolveInfo pkgInfo) {
		return ((pkgInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
	}

	/**
	 * Case-insensitive linear search over the list. Every element must be an AppEntry, or the cast
	 * throws.
	 */
	boolean containsPackage(String pkg, ArrayList list) {
		int listSize = list.size();
		boolean isFound = false;
		for (int i = 0; i < listSize; i++) {
			String bundled_pkg = ((AppEntry) list.get(i)).getPackageName();
			if (pkg.equalsIgnoreCase(bundled_pkg)) {
				isFound = true;
				break;
			}
		}
		return isFound;
	}

	private View createSectionHeader(String header) {
		MyTextView header_view = (MyTextView) View.inflate(Master.context, R.layout.section, null);
		header_view.setText(header);
		return header_view;
	}

	/**
	 * Updates the all locks icon state.
	 *
	 * @param status Lock status.
	 */
	public static void updateSelectAllIcon(int status) {
		// Statuses 0 and 1 both show the lock-all icon. Any other value, for example 2, shows the
		// unlock icon.
		if ((status == 0) || (status == 1))
			selectAllButton.setImageResource(R.drawable.ic_action_all);
		else
			selectAllButton.setImageResource(R.drawable.ic_action_all_unlock);
	}

	/**
	 * Cancels the running scan with interruption, then empties and nulls both lists, so any later
	 * reader must check for null.
	 */
	public static void resetState() {
		if(scanTask != null) {
			scanTask.cancel(true);
			scanTask = null;
		}
		if(generalList != null) {
			generalList.clear();
			generalList = null;
		}
		if(advancedList != null) {
			advancedList.clear();
			advancedList = null;
		}
	}

	final void onScanComplete() {
	}

	/**
	 * Clears the platform's cached permanent-menu-key flag through reflection, so the overflow
	 * menu shows even on devices with a hardware menu key. Any failure, such as the field being
	 * absent, is printed and ignored.
	 */
	private void disablePermanentMenuKey() {
		try {
			ViewConfiguration config = ViewConfiguration.get(Master.this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void showAboutDialog() {
        settings.showInfoDialog(this, "About", "App Lock Lite", "\nAuthor: Jordan Sample\nEmail: jordan.sample@mail.example\n\n" +
				"If you like my application, please give me 5-stars and give me a review to support my work and to further improvement.\n\n" +
				"You can contact me at my above email in any app related issues.");
	}

	/**
	 * The old scan is cancelled first so it stops writing into the lists. The old lists are then
	 * emptied and their adapters notified, so stale rows disappear before the new lists and the
	 * new task replace them.
	 */
	final void reloadApps() {
		try {
			if (scanTask != null) {
				scanTask.cancel(true);
				scanTask = null;
			}
			if (generalList != null) {
				generalList.clear();
				if (generalAdapter != null)
					generalAdapter.notifyDataSetChanged();
			}
			if (advancedList != null) {
				advancedList.clear();
				if (advancedAdapter != null)
					advancedAdapter.notifyDataSetChanged();
			}
			scanCount = 0;
			generalList = new ArrayList();
			advancedList = new ArrayList();
			scanTask = new AppLoaderTask(new Master());
			scanTask.execute((Void[]) null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void startLockService() {
		settings.startLockService(context);
	}

	/**
	 * On Honeycomb and later, this shows a progress dialog and leaves the work to
	 * ClearProtectedPackagesTask on a worker thread. On older versions, or if anything throws, it
	 * marks the migration done, starts the service and reloads at once. The catch path also
	 * dismisses the dialog.
	 */
	private void migrateSettings() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				settings.showProgress(this, "Updating Settings", "please wait...");
				new Thread(new ClearProtectedPackagesTask(Master.this)).start();
			} else {
				AppLockPrefs.editor.putBoolean("isProtectedPackagesPrefernceUpdated", true).commit();
				settings.startLockService(this);
				reloadApps();
			}
		} catch (Exception ex) {
			AppLockPrefs.editor.putBoolean("isProtectedPackagesPrefernceUpdated", true).commit();
			settings.startLockService(this);
			reloadApps();
			settings.dismissProgress();
		}
	}

	@Override
	public void onReceiveAd(Ad arg0) { }

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) { }

	@Override
	public void onPresentScreen(Ad arg0) { }

	/**
	 * This callback finishes the activity; the other callbacks here do nothing.
	 */
	@Override
	public void onDismissScreen(Ad arg0) {
		finish();
	}

	@Override
	public void onLeaveApplication(Ad arg0) { }

	/**
	 * Builds a sectioned adapter in this order: "Advanced" header, advanced apps, "General"
	 * header, general apps. The adapters wrap the current list objects, so reloadApps must have
	 * created those lists first.
	 */
	public void populateList() {
		advancedAdapter = new AppListAdapter(Master.context, Master.advancedList);
		generalAdapter = new AppListAdapter(Master.context, Master.generalList);
		MergeAdapter adapter = new MergeAdapter();
		adapter.addView(createSectionHeader("Advanced"), false);
		adapter.addAdapter(advancedAdapter);
		adapter.addView(createSectionHeader("General"), false);
		adapter.addAdapter(generalAdapter);
		Master.appsListView.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		// The exit prompt is on unless the preference has been set to false.
		if (settings.defaultPrefs.getBoolean("exitPrompt", true))
			settings.showExitPrompt(this);
		else
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apps);
		// context and settings are assigned before anything else because the service start and the
		// migration below both use them.
		context = this;
		settings = new AppLockPrefs(context);
		instance = Master.this;
		ActionBar myActionBar = getActionBar();
		myActionBar.show();
		myActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_back));
		myActionBar.setTitle("App Lock Lite");
		myActionBar.setDisplayHomeAsUpEnabled(true);
		myActionBar.setDisplayShowHomeEnabled(true);
		if (!AppLockPrefs.isServiceRunning(context, "ActiveGuard"))
			settings.startLockService(context);
		refreshing = false;
		selectAllButton = (ImageButton) findViewById(R.id.selectAll);
		refreshButton = (ImageButton) findViewById(R.id.refresh);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		totalAppsText = (TextView) findViewById(R.id.totalApps);
		appsListView = (ListView) findViewById(R.id.apps_list_view);
		loadingText = (TextView) findViewById(R.id.loading);
		// Migration runs on every launch until this flag has been stored as true.
		boolean isProtectedPackagesPrefernceUpdated = AppLockPrefs.preferences.getBoolean("isProtectedPackagesPrefernceUpdated", false);
		if (!isProtectedPackagesPrefernceUpdated)
			migrateSettings();
		else
			reloadApps();
		disablePermanentMenuKey();
		new Thread(new ActivityRefreshRunnable(Master.this)).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		resetState();
		Runtime.getRuntime().gc();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.action_settings:
				startActivity(new Intent(Master.this, LockSettings.class));
				break;
			case R.id.action_rate:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zaldavo.applock")));
				break;
			case R.id.action_about:
				showAboutDialog();
				break;
			case R.id.action_more_apps:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:%22ExampleDev%22")));
				break;
			case R.id.action_close:
				if (settings.defaultPrefs.getBoolean("exitPrompt", true))
					settings.showExitPrompt(this);
				else
					finish();
				break;
			default:
				break;
		}
		// Every item, known or not, reports the event as handled.
		return true;
	}

	@Override
	public void onPause() {
		// The lock service is started each time this screen leaves the foreground. If another app
		// has come to the top, this screen is also finished so it is not left behind that app.
		startLockService();
		if (isOtherAppOnTop(Master.this)) {
			instance.finish();
			Master.instance = null;
		}
		super.onPause();
	}

	public void onRefresh(View v) {
		// While a reload is in progress, further taps are ignored and the button is disabled.
		if (!refreshing) {
			refreshing = true;
			if(Master.refreshButton != null)
				Master.refreshButton.setEnabled(false);
			reloadApps();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (AppLockPrefs.preferences.getBoolean("runService", true))
			getActionBar().setSubtitle("Service running");
		else
			getActionBar().setSubtitle("Service disabled");
		// With no stored status the default is 0, so a fresh install shows the lock-all icon.
		int lockStatus = AppLockPrefs.preferences.getInt("allLockStatus", 0);
		if ((lockStatus == 0) || (lockStatus == 1))
			updateSelectAllIcon(1);
		else
			updateSelectAllIcon(2);
	}

	public void onSelectAll(View view) {
        SaveSettingsClickListener listener = new SaveSettingsClickListener(Master.this);
        // The confirmation appears only when no reload is running. SaveSettingsClickListener
        // handles both the "Yes" and the "No" answer.
        if (!refreshing) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Master.this, R.style.Theme_Dim));

            String title;

            int lockStatus = AppLockPrefs.preferences.getInt("allLockStatus", 0);

            if ((lockStatus == 0) || (lockStatus == 1)) {
                title = "Lock all?";
                builder.setIcon(R.drawable.ic_action_all);
            } else {
                title = "Unlock all?";
                builder.setIcon(R.drawable.ic_action_all_unlock);
            }
            builder.setTitle(title).setMessage("Are you sure? you want to " + title + "?")
                    .setPositiveButton("Yes", listener).setNegativeButton("No", listener).show();
        }
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}
}
