/*
 * Tests LockSettings and MoreSettings: turning protection on and off, choosing password or pattern
 * lock, changing the PIN and the secret question, and the brief-exit settings. Each screen is
 * reached through TestApps.openSettings, that is, through the app list's menu. Started services
 * are then cleared, so nextGuardStart sees only the ActiveGuard start caused by the action under
 * test and can check its extras. reset clears the static LockSettings.patternChanged and rebuilds
 * AppLockPrefs so that the static editor and preferences point at this test's application.
 */
package com.zaldavo.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings jobs: protection on/off, lock type, change PIN, change secret question, more settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * patternChanged is static and is set by choosing a pattern lock, so it must start false for
	 * the pattern test to prove anything.
	 */
	@Before
	public void reset() {
		LockSettings.patternChanged = false;
		new AppLockPrefs(app);
	}

	/**
	 * Services started while opening the screen are dropped so that they are not mistaken for ones
	 * the test triggers.
	 */
	private LockSettings open() {
		LockSettings settings = TestApps.openSettings(app);
		shadowOf(app).clearStartedServices();
		return settings;
	}

	/**
	 * Takes the next started service and fails unless it is ActiveGuard; it is returned so the
	 * caller can check its extras.
	 */
	private Intent nextGuardStart() {
		Intent guard = shadowOf(app).getNextStartedService();
		assertEquals(ActiveGuard.class.getName(), guard.getComponent().getClassName());
		return guard;
	}

	private void setText(LockSettings settings, int id, String text) {
		((TextView) settings.findViewById(id)).setText(text);
	}

	/**
	 * ActiveGuard is listed as running in the ActivityManager shadow, so switching protection off
	 * has a service to stop. Reopening the screen at the end shows the disabled choice read back
	 * from runService.
	 */
	@Test
	public void protectionOffStopsTheGuardAndOnStartsIt() {
		LockSettings settings = open();
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, ActiveGuard.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

		((RadioButton) settings.findViewById(R.id.serviceDisable)).setChecked(true);
		assertFalse(AppLockPrefs.preferences.getBoolean("runService", true));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Protection disabled"));
		assertEquals(ActiveGuard.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(((RadioButton) open().findViewById(R.id.serviceDisable)).isChecked());

		((RadioButton) settings.findViewById(R.id.serviceEnable)).setChecked(true);
		assertTrue(AppLockPrefs.preferences.getBoolean("runService", false));
		assertEquals("Protection started", ShadowToast.getTextOfLatestToast());
		nextGuardStart();
	}

	/**
	 * With a pattern saved, choosing password or pattern writes the "pattern" preference. It also
	 * enables the record button only for pattern and restarts the guard with a matching "pattern"
	 * extra.
	 */
	@Test
	public void lockTypeSwitchesBetweenPasswordAndASavedPattern() {
		AppLockPrefs.editor.putBoolean("isPatternSaved", true).putBoolean("pattern", true).commit();
		LockSettings settings = open();
		assertTrue(settings.findViewById(R.id.recordPattern).isEnabled());

		((RadioButton) settings.findViewById(R.id.passwordEnable)).setChecked(true);
		assertFalse(AppLockPrefs.preferences.getBoolean("pattern", true));
		assertFalse(settings.findViewById(R.id.recordPattern).isEnabled());
		assertFalse(nextGuardStart().getBooleanExtra("pattern", true));

		((RadioButton) settings.findViewById(R.id.patternEnabled)).setChecked(true);
		assertTrue(AppLockPrefs.preferences.getBoolean("pattern", false));
		assertTrue(settings.findViewById(R.id.recordPattern).isEnabled());
		assertTrue(nextGuardStart().getBooleanExtra("pattern", false));
	}

	/**
	 * With no pattern saved, choosing pattern opens the recorder and sets patternChanged, but
	 * "pattern" stays false until one is recorded.
	 */
	@Test
	public void patternWithNoneSavedGoesToRecordOne() {
		LockSettings settings = open();
		((RadioButton) settings.findViewById(R.id.patternEnabled)).setChecked(true);
		assertEquals(MyLockPatternActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(LockSettings.patternChanged);
		assertFalse(AppLockPrefs.preferences.getBoolean("pattern", false));
	}

	/**
	 * onResetPassword is called directly with a null view. Empty fields give a red hint and a
	 * toast, and a confirmation that differs turns red and stores nothing. Matching fields store
	 * the PIN and hint and clear the confirmation field.
	 */
	@Test
	public void changePinStoresMatchingFieldsAndMarksWrongOnes() {
		LockSettings settings = open();
		TextView confirm = settings.findViewById(R.id.confirmNewPassword);
		settings.onResetPassword(null);
		assertEquals(Color.RED, ((TextView) settings.findViewById(R.id.newPassword)).getCurrentHintTextColor());
		assertEquals("Please enter all fields", ShadowToast.getTextOfLatestToast());

		setText(settings, R.id.newPassword, "1357");
		setText(settings, R.id.confirmNewPassword, "1358");
		setText(settings, R.id.passwordHint, "odd");
		settings.onResetPassword(null);
		assertEquals(Color.RED, confirm.getCurrentTextColor());
		assertEquals("", AppLockPrefs.preferences.getString("password", ""));

		setText(settings, R.id.confirmNewPassword, "1357");
		settings.onResetPassword(null);
		assertEquals("1357", AppLockPrefs.preferences.getString("password", ""));
		assertEquals("odd", AppLockPrefs.preferences.getString("hint", ""));
		assertEquals("Password successfully changed", ShadowToast.getTextOfLatestToast());
		assertEquals("", confirm.getText().toString());
	}

	/**
	 * A question without an answer marks the answer hint red and stores nothing; with both filled
	 * in, both are saved.
	 */
	@Test
	public void changeSecretQuestionNeedsBothFields() {
		LockSettings settings = open();
		setText(settings, R.id.question, "town");
		settings.onResetQuestion(null);
		assertEquals(Color.RED, ((TextView) settings.findViewById(R.id.answer)).getCurrentHintTextColor());
		assertEquals("", AppLockPrefs.preferences.getString("secretQuestion", ""));

		setText(settings, R.id.answer, "Lyon");
		settings.onResetQuestion(null);
		assertEquals("town", AppLockPrefs.preferences.getString("secretQuestion", ""));
		assertEquals("Lyon", AppLockPrefs.preferences.getString("answer", ""));
		assertEquals("Updated successfully", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A stored briefExitDuration of "5" becomes timeLimit 300 (5 × 60 seconds) with the summary "5
	 * minutes" once MoreSettings opens. List item 6 is the choice that stores -1 with "Until
	 * screen is locked", and the guard restarts with an empty permissionToRunPackage.
	 */
	@Test
	public void moreSettingsStoresTheBriefExitTimeAndRestartsTheGuard() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("briefExitDuration", "5").commit();
		LockSettings settings = open();
		settings.onMoreSettings(null);
		Intent more = shadowOf(app).getNextStartedActivity();
		ActivityController<MoreSettings> controller = Robolectric.buildActivity(MoreSettings.class, more).setup();
		MoreSettings screen = controller.get();
		ListPreference duration = (ListPreference) screen.findPreference("briefExitDuration");
		assertEquals(300, AppLockPrefs.preferences.getInt("timeLimit", 0));
		assertEquals("5 minutes", duration.getSummary());

		duration.performClick(screen.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, AppLockPrefs.preferences.getInt("timeLimit", 0));
		assertEquals("Until screen is locked", duration.getSummary());
		assertEquals("", nextGuardStart().getStringExtra("permissionToRunPackage"));

		// Ticking allowBriefExit and then pausing the screen restarts the guard with both settings
		// as extras: timeLimit -1 and allowBriefExit true.
		CheckBoxPreference briefExit = (CheckBoxPreference) screen.findPreference("allowBriefExit");
		briefExit.performClick(screen.getPreferenceScreen());
		controller.pause();
		Intent guard = nextGuardStart();
		assertEquals(-1, guard.getIntExtra("timeLimit", 0));
		assertTrue(guard.getBooleanExtra("allowBriefExit", false));
	}
}
