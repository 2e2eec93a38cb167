/*
 * Robolectric tests for the ActiveGuard service and the receivers around it. Each test fakes the
 * foreground task with showTop and starts the guard with the same extras AppLockPrefs builds. The
 * guard polls on its own thread, so the tests wait in real time for the lock activity it records
 * as started. Receivers are driven by system broadcasts followed by an idle of the main looper.
 * Static state in CallReceiver, Main and ActiveGuard outlives a test, so setUp resets it and
 * stopGuards ends every guard loop before the next test runs.
 */
package com.zaldavo.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Guard service and receivers: locking protected apps, brief exit, screen, calls, home key, boot, new apps, daemon. */
@RunWith(RobolectricTestRunner.class)
public class GuardTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ArrayList<ServiceController<ActiveGuard>> guards = new ArrayList<>();
	private AppLockPrefs prefs;

	@Before
	public void setUp() {
		TestApps.install(app, "com.example.mail", "Mail");
		TestApps.install(app, "com.example.news", "News");
		TestApps.install(app, "com.android.phone", "Phone");
		prefs = new AppLockPrefs(app);
		// With apply false the locks are stored without starting a guard, so only startGuard
		// starts one. "call.incoming" is the entry that makes incoming calls lockable.
		prefs.lockPackage(app, "com.example.mail", false);
		prefs.lockPackage(app, "call.incoming", false);
		// These static flags survive between tests in the same process, so each test starts with
		// them cleared.
		CallReceiver.listenerRegistered = false;
		Main.launching = false;
	}

	@After
	public void stopGuards() throws InterruptedException {
		for (ServiceController<ActiveGuard> guard : guards)
			guard.destroy();
		// The guard loop reads runService back from its intent, so it is stopped until it has ended.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			while (thread.isAlive() && Arrays.toString(thread.getStackTrace()).contains("GuardLoopRunnable")) {
				ActiveGuard.runService = false;
				thread.interrupt();
				thread.join(100);
			}
	}

	private void showTop(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Robolectric's ActivityManager then reports this single task, which makes pkg appear as
		// the app in front.
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** Starts the guard as the app does, with the session extras and the let-through package. */
	private void startGuard(String letThrough) {
		Bundle extras = prefs.getSessionExtras();
		// An empty string here lets no package through, as clearSession does.
		extras.putString("permissionToRunPackage", letThrough);
		Intent intent = new Intent(app, ActiveGuard.class).putExtras(extras);
		// Each start gets the next start id (1, 2, ...). The controller is kept so stopGuards can
		// destroy it.
		guards.add(Robolectric.buildService(ActiveGuard.class, intent).create().startCommand(0, guards.size() + 1));
		// Activities recorded before this point are dropped, so awaitLock sees only starts made by
		// the guard.
		shadowOf(app).clearNextStartedActivities();
	}

	/** Polls without idling the main looper: idling stalls the guard thread while it starts an activity. */
	private Intent awaitLock() throws Exception {
		// Up to 100 polls of 30 ms, about 3 seconds, before the test fails.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(30);
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null)
				return started;
		}
		throw new AssertionError("no lock screen started");
	}

	private void assertNoLock() throws InterruptedException {
		// 1.2 s gives the guard loop time to act; no recorded activity start means it did not
		// lock.
		Thread.sleep(1200);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void protectedAppInFrontGetsThePinLockWithItsLabelAndIcon() throws Exception {
		showTop("com.example.news");
		startGuard("");
		// An unprotected app in front starts no lock.
		assertNoLock();
		showTop("com.example.mail");
		Intent lock = awaitLock();
		assertEquals(PasswordActivity.class.getName(), lock.getComponent().getClassName());
		assertEquals("com.example.mail", lock.getStringExtra("packageToActive"));
		assertEquals("Mail", lock.getStringExtra("packageToActivateName"));
		// The lock screen gets the protected app's label and an icon through extras.
		assertNotNull(lock.getParcelableExtra("packageToActivateIcon"));
	}

	@Test
	public void protectedAppWithAnAdaptiveIconIsLockedToo() throws Exception {
		// An adaptive icon is not a BitmapDrawable, yet the lock must still receive an icon extra.
		TestApps.giveAdaptiveIcon(app, "com.example.mail");
		showTop("com.example.mail");
		startGuard("");
		Intent lock = awaitLock();
		assertEquals("com.example.mail", lock.getStringExtra("packageToActive"));
		assertNotNull(lock.getParcelableExtra("packageToActivateIcon"));
	}

	@Test
	public void patternModeLocksWithThePatternScreen() throws Exception {
		// With pattern true in the session extras, the guard opens MyLockPatternActivity instead
		// of the PIN screen.
		AppLockPrefs.editor.putBoolean("pattern", true).commit();
		showTop("com.example.mail");
		startGuard("");
		assertEquals(MyLockPatternActivity.class.getName(), awaitLock().getComponent().getClassName());
	}

	@Test
	public void unlockedAppStaysLetThroughOnlyWhileInFrontWithoutBriefExit() throws Exception {
		showTop("com.example.mail");
		// Mail is let through while it stays in front. After 1.2 s on News without brief exit,
		// returning to Mail locks it again.
		startGuard("com.example.mail");
		assertNoLock();
		showTop("com.example.news");
		Thread.sleep(1200);
		showTop("com.example.mail");
		awaitLock();
	}

	@Test
	public void briefExitKeepsTheAppLetThroughUntilTheScreenLocks() throws Exception {
		// allowBriefExit lives in the default preferences that MoreSettings writes, while
		// timeLimit is in the app's own file.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("allowBriefExit", true).commit();
		AppLockPrefs.editor.putInt("timeLimit", -1).commit();
		showTop("com.example.mail");
		startGuard("com.example.mail");
		Thread.sleep(1200);
		showTop("com.example.news");
		Thread.sleep(1200);
		showTop("com.example.mail");
		assertNoLock();

		// Turning the screen off and on again ends the let-through, so Mail in front is locked
		// once more.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1200);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.example.mail", awaitLock().getStringExtra("packageToActive"));
	}

	@Test
	public void ringingPhoneIsLockedAndCallStatesDriveTheGuard() throws Exception {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The first phone-state broadcast registers the call listener, which is checked through
		// the static listenerRegistered flag.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(CallReceiver.listenerRegistered);
		shadowOf(app).clearStartedServices();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		// The ringing state is reported asynchronously, so the test polls for the service start,
		// which must carry incomingCall true.
		TestApps.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent ringing = shadowOf(app).getNextStartedService();
		assertTrue(ringing.getBooleanExtra("incomingCall", false));

		showTop("com.android.phone");
		startGuard("");
		// With the phone app in front, the guard locks the "call.incoming" entry and not the phone
		// app's own package.
		assertEquals("call.incoming", awaitLock().getStringExtra("packageToActive"));

		PasswordActivity lock = Robolectric.buildActivity(PasswordActivity.class,
				new Intent(app, PasswordActivity.class).putExtra("packageToActive", "call.incoming")
						.putExtra("packageToActivateName", "Phone")).create().get();
		// Going idle ends the call: the PIN lock for the call finishes, its static activeInstance
		// is cleared and a guard start is recorded.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(lock.isFinishing());
		assertNull(PasswordActivity.activeInstance);
		assertEquals(ActiveGuard.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void homeKeyClosesThePatternScreens() throws Exception {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// During a ringing call, the close-system-dialogs broadcast sent by the home key finishes
		// the pattern screen and starts a service. With the call idle it still finishes the
		// screen.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		AppLockPrefs.editor.putBoolean("isPatternSaved", true).commit();
		MyLockPatternActivity pattern = Robolectric.buildActivity(MyLockPatternActivity.class,
				new Intent(app, MyLockPatternActivity.class).putExtra("packageToActive", "com.zaldavo.applock")
						.putExtra("packageToActivateName", "App Lock")).create().get();
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pattern.isFinishing());
		assertNull(MyLockPatternActivity.activeInstance);
		assertNotNull(shadowOf(app).getNextStartedService());

		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		pattern = Robolectric.buildActivity(MyLockPatternActivity.class,
				new Intent(app, MyLockPatternActivity.class).putExtra("packageToActive", "com.zaldavo.applock")
						.putExtra("packageToActivateName", "App Lock")).create().get();
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pattern.isFinishing());
	}

	@Test
	public void bootStartsTheGuardWhenProtectionIsOnAndStopsItWhenOff() throws Exception {
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// Boot starts a service asynchronously; the wait only needs some start to be recorded.
		TestApps.waitFor(() -> shadowOf(app).peekNextStartedService() != null);

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, ActiveGuard.class);
		// Listing ActiveGuard among the running services makes it look running, so with runService
		// off the broadcast must stop it.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		AppLockPrefs.editor.putBoolean("runService", false).commit();
		app.sendBroadcast(new Intent("com.zaldavo.applock.action.REAL_TIME_CALL"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActiveGuard.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	private MessageDialog newAppAdded(boolean askToLock) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("newAppLock", askToLock).commit();
		// Robolectric drops the manifest filter's data scheme, so the broadcast names its receiver.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.news"))
				.setClass(app, PackageChangeReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		// No started activity means the receiver did not ask, so null is returned.
		Intent ask = shadowOf(app).getNextStartedActivity();
		return ask == null ? null : Robolectric.buildActivity(MessageDialog.class, ask).create().get();
	}

	@Test
	public void newAppIsLockedWhenTheUserSaysOk() throws Exception {
		// With newAppLock off, no question is asked.
		assertNull(newAppAdded(false));
		newAppAdded(true);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to lock 'News' ?", shadowOf(ask).getMessage().toString());
		// The negative answer leaves the new app unlocked.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.isLocked("com.example.news"));

		MessageDialog dialog = newAppAdded(true);
		shadowOf(app).clearStartedServices();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The lock is stored and the guard restarted off the main thread, so both are polled. The
		// restart's package list must include the new app.
		TestApps.waitFor(() -> prefs.isLocked("com.example.news") && shadowOf(app).peekNextStartedService() != null);
		assertTrue(dialog.isFinishing());
		assertTrue(shadowOf(app).getNextStartedService().getStringArrayListExtra("protectedPackages").contains("com.example.news"));
	}

	@Test
	public void processStartInstallsTheDaemonAsExecutable() {
		// The daemon file is placed at process start, so it exists before any test code runs, and
		// it must be executable.
		File daemon = new File(app.getFilesDir(), MyApplication.daemonName);
		assertTrue(daemon.exists());
		assertTrue(daemon.canExecute());
	}
}
