/*
 * Robolectric tests for the Master app list. Each test installs four fake launcher apps, opens
 * Master and waits on its static state (refreshing, the adapters, appsListView) before acting on
 * rows, dialogs or menu items. Results are checked in three places: the AppEntry items in the
 * adapters, the protectedPackages JSON in the AppLockPrefs file, and the services, activities and
 * toasts Robolectric records. Master and AppLockPrefs keep static fields, so AppLockPrefs must be
 * constructed before its editor is used, and a static adapter that a test waits on must be cleared
 * first.
 */
package com.zaldavo.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** App list jobs: loading, lock/unlock one app, lock all, migration, menu, subtitle. */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void installApps() {
		TestApps.install(app, "com.example.mail", "Mail");
		TestApps.install(app, "com.android.dialer", "Phone");
		TestApps.install(app, "com.android.settings", "Settings");
		TestApps.install(app, "com.android.vending", "Play Store");
		// Constructing it binds the static AppLockPrefs.preferences and editor that the helpers
		// and tests below use directly.
		new AppLockPrefs(app);
	}

	private ActivityController<Master> openLoaded() throws Exception {
		// Marks the old stored-set migration as done so the launch goes straight to loading.
		// firstLaunchMigratesOldStoredSetsThenLoads leaves it unset to exercise the migration.
		AppLockPrefs.editor.putBoolean("isProtectedPackagesPrefernceUpdated", true).commit();
		ActivityController<Master> controller = Robolectric.buildActivity(Master.class).setup();
		// The list loads off the main thread, so the test polls until refreshing is over and the
		// list has an adapter.
		TestApps.waitFor(() -> !Master.refreshing && Master.appsListView.getAdapter() != null);
		return controller;
	}

	private static String labels(AppListAdapter adapter) {
		StringBuilder labels = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++)
			labels.append(((AppEntry) adapter.getItem(i)).getLabel()).append(i + 1 < adapter.getCount() ? "," : "");
		return labels.toString();
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs the work the click posted to the main looper before the test reads its
		// effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View row(String label) throws Exception {
		ListView list = Master.appsListView;
		// Rows outside the visible window have no child view, so the entry is first scrolled into
		// view by selecting it. The 100 ms idle then lets the list lay out. The AppEntry check
		// skips section rows.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof AppEntry && ((AppEntry) list.getItemAtPosition(i)).getLabel().equals(label))
				list.setSelection(i);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(R.id.title);
			if (title != null && title.getText().toString().equals(label))
				return list.getChildAt(i);
		}
		// Reached when the label is still not among the laid-out children after scrolling.
		throw new AssertionError("no row " + label);
	}

	private static JSONObject protectedPackages() throws Exception {
		// Reads the same JSON that AppLockPrefs stores, so the assertions see exactly what the
		// guard would be given.
		return new JSONObject(AppLockPrefs.preferences.getString("protectedPackages", "{}"));
	}

	@Test
	public void loadsLauncherAppsIntoAdvancedAndGeneralSections() throws Exception {
		Master master = openLoaded().get();
		// The advanced section holds two entries that are not installed apps, plus Play Store and
		// Settings. With Mail and Phone that makes six apps, and the adapter's count of 8 adds one
		// row per section.
		assertEquals("Install/Uninstall,Incoming Call,Play Store,Settings", labels(Master.advancedAdapter));
		assertEquals("Mail,Phone", labels(Master.generalAdapter));
		assertEquals("Apps : 6", ((TextView) master.findViewById(R.id.totalApps)).getText().toString());
		assertEquals(View.GONE, master.findViewById(R.id.progressBar).getVisibility());
		assertEquals(8, Master.appsListView.getAdapter().getCount());
		row("Mail");
		// Icons arrive after the labels. The wait checks that Mail's icon was loaded once its row
		// had been shown.
		TestApps.waitFor(() -> ((AppEntry) Master.generalAdapter.getItem(0)).getIcon() != null);

		// While refreshing is set, onRefresh leaves the button enabled, so a second refresh is
		// ignored. Once it is clear, onRefresh disables the button until the reload has produced
		// both general entries again.
		Master.refreshing = true;
		master.onRefresh(null);
		assertTrue(Master.refreshButton.isEnabled());
		Master.refreshing = false;
		master.onRefresh(null);
		assertFalse(Master.refreshButton.isEnabled());
		TestApps.waitFor(() -> !Master.refreshing && Master.generalAdapter.getCount() == 2);
		assertTrue(Master.refreshButton.isEnabled());
	}

	@Test
	public void appsWithAdaptiveIconsAreListedAndLoadingGoesOn() throws Exception {
		TestApps.giveAdaptiveIcon(app, "com.android.dialer");
		TestApps.giveAdaptiveIcon(app, "com.android.vending");
		openLoaded();
		assertEquals("Install/Uninstall,Incoming Call,Play Store,Settings", labels(Master.advancedAdapter));
		assertEquals("Mail,Phone", labels(Master.generalAdapter));
	}

	@Test
	public void toggleLocksAndUnlocksOneApp() throws Exception {
		Master master = openLoaded().get();
		shadowOf(app).clearStartedServices();
		ToggleButton toggle = row("Mail").findViewById(R.id.lockUnlockImage);
		toggle.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(((AppEntry) Master.generalAdapter.getItem(0)).isLocked());
		assertTrue(protectedPackages().has("com.example.mail"));
		assertEquals("Locked: Mail", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("com.example.mail"),
				shadowOf(app).getNextStartedService().getStringArrayListExtra("protectedPackages"));

		// Faking the all-locked status 2 shows that unlocking one app drops allLockStatus to 1 and
		// swaps the select-all icon back to ic_action_all.
		AppLockPrefs.editor.putInt("allLockStatus", 2).commit();
		Master.updateSelectAllIcon(2);
		toggle.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(protectedPackages().has("com.example.mail"));
		assertEquals("Unlocked: Mail", ShadowToast.getTextOfLatestToast());
		assertEquals(1, AppLockPrefs.preferences.getInt("allLockStatus", 0));
		ImageButton selectAll = master.findViewById(R.id.selectAll);
		assertEquals(R.drawable.ic_action_all, shadowOf(selectAll.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void lockAllAndUnlockAllAfterConfirmation() throws Exception {
		Master master = openLoaded().get();
		master.findViewById(R.id.selectAll).performClick();
		// The negative button cancels, so nothing is stored.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, protectedPackages().length());

		master.findViewById(R.id.selectAll).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		TestApps.waitFor(() -> AppLockPrefs.preferences.getInt("allLockStatus", 0) == 2);
		shadowOf(Looper.getMainLooper()).idle();
		// All six entries are stored, including the two advanced entries that are not installed
		// packages.
		assertEquals(6, protectedPackages().length());
		assertTrue(((AppEntry) Master.advancedAdapter.getItem(0)).isLocked());
		ImageButton selectAll = master.findViewById(R.id.selectAll);
		assertEquals(R.drawable.ic_action_all_unlock, shadowOf(selectAll.getDrawable()).getCreatedFromResId());

		// With allLockStatus at 2 the same action now offers to unlock all, and confirming it
		// empties the JSON.
		master.onSelectAll(null);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		TestApps.waitFor(() -> AppLockPrefs.preferences.getInt("allLockStatus", 0) == 1);
		assertEquals(0, protectedPackages().length());
	}

	@Test
	public void firstLaunchMigratesOldStoredSetsThenLoads() throws Exception {
		// The old format is two string sets. The first launch is expected to merge them into the
		// protectedPackages JSON and remove them.
		AppLockPrefs.editor.putStringSet("packageNames", new HashSet<>(Arrays.asList("com.example.mail")))
				.putStringSet("advancedPackagesNames", new HashSet<>(Arrays.asList("com.android.settings"))).commit();
		Master.generalAdapter = null; // an earlier test's list would end the wait before the reload
		Robolectric.buildActivity(Master.class).setup();
		TestApps.waitFor(() -> AppLockPrefs.preferences.getBoolean("isProtectedPackagesPrefernceUpdated", false)
				&& Master.generalAdapter != null && !Master.refreshing);
		assertTrue(protectedPackages().has("com.example.mail"));
		assertTrue(protectedPackages().has("com.android.settings"));
		assertFalse(AppLockPrefs.preferences.contains("packageNames"));
		assertTrue(((AppEntry) Master.generalAdapter.getItem(0)).isLocked());
	}

	@Test
	public void menuOpensSettingsAboutStoreAndExitPrompt() throws Exception {
		Master master = openLoaded().get();
		master.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		assertEquals(LockSettings.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		master.onOptionsItemSelected(new RoboMenuItem(R.id.action_rate));
		// The rate item opens the store page for this app's own id, and the more-apps item opens a
		// store search.
		assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains("id=com.zaldavo.applock"));
		master.onOptionsItemSelected(new RoboMenuItem(R.id.action_more_apps));
		assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("market://search"));
		master.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
		assertEquals("About", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		master.onOptionsItemSelected(new RoboMenuItem(R.id.action_close));
		// In the default rate style the neutral button is Rate. Pressing it opens a view intent,
		// turns isRateMeDialogStyle off and finishes Master.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		assertFalse(AppLockPrefs.preferences.getBoolean("isRateMeDialogStyle", true));
		assertTrue(master.isFinishing());

		Master second = openLoaded().get();
		second.onBackPressed();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// With the style flag now off, the next prompt's neutral button reads "More apps". "Don't
		// ask again" stores exitPrompt false in the default preferences.
		assertEquals("More apps", prompt.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		press(prompt, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("exitPrompt", true));
		assertTrue(second.isFinishing());

		Master third = openLoaded().get();
		// Reset so that an earlier dialog cannot satisfy the null check. With exitPrompt off,
		// pressing back finishes without any prompt.
		ShadowAlertDialog.reset();
		third.onBackPressed();
		assertTrue(third.isFinishing());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void subtitleShowsWhetherTheServiceRuns() throws Exception {
		assertEquals("Service running", openLoaded().get().getActionBar().getSubtitle());
		// The subtitle follows runService as it is when Master opens, so a new Master is opened
		// after the change.
		AppLockPrefs.editor.putBoolean("runService", false).commit();
		assertEquals("Service disabled", openLoaded().get().getActionBar().getSubtitle());
	}
}
