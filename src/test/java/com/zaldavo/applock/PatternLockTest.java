/*
 * Robolectric tests for pattern locking that drive the library's LockPatternActivity with
 * synthetic touch strokes. Each test either records a pattern through LockSettings or stores one
 * directly with savePattern. It then follows the chain of activities: MyLockPatternActivity asks
 * LockPatternActivity for a result, the test opens that request, draws on the grid and hands the
 * result back with finishWith. The checks cover the stored flags, the activities and services
 * started next, and toasts.
 */
package com.zaldavo.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.haibison.android.lockpattern.LockPatternActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Pattern lock jobs: record, unlock, retry limit, forgot pattern, switching from the PIN screen. */
@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		// Static flags in Main and LockSettings survive between tests, so they are cleared here
		// and the AppLockPrefs statics are rebound.
		Main.launching = false;
		LockSettings.patternChanged = false;
		LockSettings.recordingPattern = false;
		new AppLockPrefs(app);
	}

	private <T extends Activity> T startNext(Class<T> type) {
		Intent next = shadowOf(app).getNextStartedActivity();
		// Fails unless the next recorded start is of the expected class. It then builds that
		// activity from the recorded intent so it keeps its extras.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** The pattern screen that this activity asked for a result, with its request. */
	private ShadowActivity.IntentForResult patternRequest(Activity activity) {
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	private LockPatternActivity open(ShadowActivity.IntentForResult request) {
		LockPatternActivity screen = Robolectric.buildActivity(LockPatternActivity.class, request.intent).setup().get();
		// Idling lets the screen finish layout before strokes are sent, since draw works from the
		// grid's measured width and height.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** Draws one stroke over the given dots (0 to 8, row by row). */
	private static void draw(LockPatternActivity screen, int... dots) {
		// The grid is the second child of the layout root; the forgot-pattern button is the third.
		View grid = ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		for (int i = 0; i < dots.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Each dot is hit at the centre of its cell, in column dots % 3 and row dots / 3. Dot
			// 5 lands at x = 2.5 * width / 3 and y = 1.5 * height / 3. The first point is a down,
			// the last an up and the rest are moves, so a one-dot stroke sends only a down.
			grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (dots[i] % 3 + 0.5f) * grid.getWidth() / 3,
					(dots[i] / 3 + 0.5f) * grid.getHeight() / 3, 0));
		}
	}

	private static void finishWith(Activity caller, ShadowActivity.IntentForResult request, LockPatternActivity screen) {
		// Hands the pattern screen's result code and data to the caller's onActivityResult, as the
		// system does when that screen finishes.
		shadowOf(caller).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** The pattern lock as the guard opens it for a protected app. */
	private MyLockPatternActivity lockForMail() {
		// The same extras the guard puts on its lock intent.
		Intent guarded = new Intent(app, MyLockPatternActivity.class).putExtra("packageToActive", "com.example.mail")
				.putExtra("packageToActivateName", "Mail");
		return Robolectric.buildActivity(MyLockPatternActivity.class, guarded).setup().get();
	}

	private void savePattern() {
		// Pattern mode is on with a pattern marked as saved, plus a PIN for the fallback screens.
		AppLockPrefs.editor.putBoolean("pattern", true).putBoolean("isPatternSaved", true).putString("password", "4711").commit();
		// The library keeps the pattern in its own settings; "0125" is the stroke draw(screen, 0,
		// 1, 2, 5).
		LockPatternActivity.settings(app).edit().putString("pattern", "0125").commit();
	}

	@Test
	public void choosingPatternRecordsOneAndTurnsPatternModeOn() {
		LockSettings settings = TestApps.openSettings(app);
		((RadioButton) settings.findViewById(R.id.patternEnabled)).setChecked(true);
		MyLockPatternActivity recorder = startNext(MyLockPatternActivity.class);
		ShadowActivity.IntentForResult request = patternRequest(recorder);
		assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, request.intent.getAction());
		LockPatternActivity screen = open(request);

		// The three-dot stroke and the confirmation ending on 4 instead of 5 leave the screen
		// open. Two matching 0-1-2-5 strokes finish it, and 0125 is stored.
		draw(screen, 0, 1, 2);
		draw(screen, 0, 1, 2, 5);
		draw(screen, 0, 1, 2, 4);
		assertFalse(screen.isFinishing());
		draw(screen, 0, 1, 2, 5);
		draw(screen, 0, 1, 2, 5);
		assertTrue(screen.isFinishing());
		finishWith(recorder, request, screen);

		assertTrue(AppLockPrefs.preferences.getBoolean("isPatternSaved", false));
		assertTrue(AppLockPrefs.preferences.getBoolean("pattern", false));
		assertEquals("0125", LockPatternActivity.settings(app).getString("pattern", null));
		assertTrue(recorder.isFinishing());
	}

	@Test
	public void cancelledRecordingWarnsAndKeepsPassword() {
		LockSettings settings = TestApps.openSettings(app);
		// onPatternRecord starts a recording directly. Backing out of it must warn, turn pattern
		// mode off and select the password option.
		settings.onPatternRecord(null);
		MyLockPatternActivity recorder = startNext(MyLockPatternActivity.class);
		ShadowActivity.IntentForResult request = patternRequest(recorder);
		LockPatternActivity screen = open(request);
		screen.onBackPressed();
		finishWith(recorder, request, screen);
		assertTrue(ShadowToast.showedToast("Warning: Previous pattern cleared and No new pattern recorded yet!"));
		assertFalse(AppLockPrefs.preferences.getBoolean("pattern", true));
		assertTrue(((RadioButton) settings.findViewById(R.id.passwordEnable)).isChecked());
	}

	@Test
	public void rightPatternFromLauncherOpensAppList() {
		savePattern();
		Robolectric.buildActivity(Main.class).setup();
		MyLockPatternActivity lock = startNext(MyLockPatternActivity.class);
		ShadowActivity.IntentForResult request = patternRequest(lock);
		// With a pattern saved, Main's lock asks the library to compare a pattern, not to create
		// one.
		assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, request.intent.getAction());
		LockPatternActivity screen = open(request);
		draw(screen, 0, 1, 2, 5);
		finishWith(lock, request, screen);
		assertEquals(Master.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// After the right pattern, the static activeInstance is cleared.
		assertNull(MyLockPatternActivity.activeInstance);
	}

	@Test
	public void guardedAppIsLetThroughOnlyAfterTheRightPattern() {
		savePattern();
		MyLockPatternActivity lock = lockForMail();
		ShadowActivity.IntentForResult request = patternRequest(lock);
		LockPatternActivity screen = open(request);
		shadowOf(app).clearStartedServices();
		draw(screen, 0, 1, 2, 4);
		// A wrong stroke keeps the screen open and starts no service, so the app is not let
		// through.
		assertFalse(screen.isFinishing());
		assertNull(shadowOf(app).getNextStartedService());
		draw(screen, 0, 1, 2, 5);
		finishWith(lock, request, screen);
		// The right pattern restarts the guard with Mail let through.
		assertEquals("com.example.mail", shadowOf(app).getNextStartedService().getStringExtra("permissionToRunPackage"));
	}

	@Test
	public void cancelledPatternWithNoAppBehindTheLockStillGoesHome() {
		savePattern();
		MyLockPatternActivity lock = lockForMail();
		ShadowActivity.IntentForResult request = patternRequest(lock);
		// Cleared so that the next recorded start is the one the cancel causes.
		shadowOf(app).clearNextStartedActivities();
		// A cancel with null data still sends the user home with ACTION_MAIN and closes the lock.
		shadowOf(lock).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertEquals(Intent.ACTION_MAIN, shadowOf(app).getNextStartedActivity().getAction());
		assertTrue(lock.isFinishing());
	}

	@Test
	public void tooManyWrongPatternsCloseTheLockWithAHint() {
		savePattern();
		Robolectric.buildActivity(Main.class).setup();
		MyLockPatternActivity lock = startNext(MyLockPatternActivity.class);
		ShadowActivity.IntentForResult request = patternRequest(lock);
		LockPatternActivity screen = open(request);
		// 24 wrong strokes keep the screen open. The 25th ends it with result code 2, which the
		// lock turns into a hint to use the password.
		for (int i = 0; i < 24; i++)
			draw(screen, 3, 4, 5, 8);
		assertFalse(screen.isFinishing());
		draw(screen, 3, 4, 5, 8);
		assertEquals(2, shadowOf(screen).getResultCode());
		finishWith(lock, request, screen);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please enter password"));
		assertTrue(lock.isFinishing());
	}

	@Test
	public void forgotPatternOpensThePinScreenForTheSameAppAndBack() {
		savePattern();
		MyLockPatternActivity lock = lockForMail();
		LockPatternActivity screen = open(patternRequest(lock));
		ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		// The forgot-pattern button is the third child of the layout root.
		Button forgot = (Button) layout.getChildAt(2);
		assertEquals("Forgot pattern?", forgot.getText().toString());
		forgot.performClick();

		PasswordActivity pin = startNext(PasswordActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		// The PIN screen takes over for the same protected app, and both pattern activities are
		// finished.
		assertEquals("com.example.mail", PasswordFragment.packageName);
		assertTrue(screen.isFinishing());
		assertTrue(lock.isFinishing());

		// The PIN screen's draw-pattern button goes back to MyLockPatternActivity for the same
		// app.
		pin.findViewById(R.id.drawPattern).performClick();
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(MyLockPatternActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("com.example.mail", back.getStringExtra("packageToActive"));
	}
}
