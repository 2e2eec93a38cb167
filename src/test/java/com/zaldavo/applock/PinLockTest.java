/*
 * Drives PasswordActivity under Robolectric through first-run PIN setup, unlocking, PIN recovery,
 * cancelling and pausing. The helpers start the lock screen in one of two ways. It is built either
 * from the intent that Main starts, or with a faked recent-task list and package extras, the way
 * the guard starts it. Digits are entered by clicking keypad buttons, and the results are read
 * back from Robolectric's shadows: started activities and services, toasts, killed background
 * packages. Main.launching, PasswordActivity.skipNextPause and AppLockPrefs' editor and
 * preferences are static, so reset clears the two flags before each test and storePin writes
 * straight into the stored preferences.
 */
package com.zaldavo.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** PIN lock jobs: first-run setup, unlock, recovery, leaving the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class PinLockTest {
	/**
	 * Indexed by digit value, so the "0" key is button10: typing '7' clicks DIGITS[7], which is
	 * button7.
	 */
	private static final int[] DIGITS = { R.id.button10, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
			R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9 };
	/**
	 * The test's application; the preferences, started-intent queues and ActivityManager shadow
	 * are all reached through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Both flags are static and change the lock screen's behaviour, so each test begins with them
	 * false.
	 */
	@Before
	public void reset() {
		Main.launching = false;
		PasswordActivity.skipNextPause = false;
	}

	/**
	 * AppLockPrefs is built first because the next line writes through its static editor. commit
	 * writes at once, so a lock screen started afterwards sees this PIN together with the hint "my
	 * year", question "pet" and answer "Rex" that the recovery test expects.
	 */
	private void storePin(String pin) {
		new AppLockPrefs(app);
		AppLockPrefs.editor.putString("password", pin).putString("hint", "my year").putString("secretQuestion", "pet")
				.putString("answer", "Rex").commit();
	}

	/** Starts the lock screen as the launcher does, through Main. */
	private ActivityController<PasswordActivity> launchFromMain() {
		// Robolectric does not follow startActivity, so the intent Main fires is taken from the
		// queue and built by hand. Clearing the queue means later nextStarted calls see only what
		// the lock screen starts.
		Robolectric.buildActivity(Main.class).setup();
		Intent lock = shadowOf(app).getNextStartedActivity();
		shadowOf(app).clearNextStartedActivities();
		return Robolectric.buildActivity(PasswordActivity.class, lock).setup();
	}

	/** Starts the lock screen as the guard does for another app, with that app just behind it. */
	private ActivityController<PasswordActivity> launchForApp(String pkg) {
		// The recent-task list puts the lock's own task first and the guarded package's task
		// second. The cancel test relies on this when it expects that package to be the one
		// killed.
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RecentTaskInfo own = new ActivityManager.RecentTaskInfo();
		own.baseIntent = new Intent().setComponent(new ComponentName(app, PasswordActivity.class));
		ActivityManager.RecentTaskInfo guarded = new ActivityManager.RecentTaskInfo();
		guarded.baseIntent = new Intent().setComponent(new ComponentName(pkg, pkg + ".Main"));
		shadowOf(am).setRecentTasks(Arrays.asList(own, guarded));
		Intent lock = new Intent(app, PasswordActivity.class).putExtra("packageToActive", pkg)
				.putExtra("packageToActivateName", "Mail");
		return Robolectric.buildActivity(PasswordActivity.class, lock).setup();
	}

	/**
	 * c - '0' turns each character into a DIGITS index, so "2580" clicks button2, button5, button8
	 * and button10; a non-digit character would index outside the array. Idling the main looper
	 * for a second runs any work the activity posts or delays after the last key.
	 */
	private static void type(PasswordActivity activity, String digits) {
		for (char c : digits.toCharArray())
			activity.findViewById(DIGITS[c - '0']).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Buttons are TextViews, so the first touchable view whose text matches exactly is clicked.
	 * Idling then lets the fragment change it causes take effect. A missing label fails the test
	 * with that label in the message.
	 */
	private static void click(PasswordActivity activity, String text) {
		for (View v : activity.getWindow().getDecorView().getTouchables())
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
				v.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError("no button " + text);
	}

	/**
	 * Each call removes one intent from the queue. It gives the class name for an explicit intent,
	 * the action for an implicit one such as the home screen's ACTION_MAIN, and null when nothing
	 * was started.
	 */
	private String nextStarted() {
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
	}

	/**
	 * The PIN is entered twice, then hint, question and answer are filled in. All four land in the
	 * preferences, the app list (Master) is started and the lock screen closes.
	 */
	@Test
	public void firstRunSetupStoresPinHintAndQuestionThenOpensAppList() {
		PasswordActivity activity = launchFromMain().get();
		type(activity, "2580");
		click(activity, "Next");
		type(activity, "2580");
		click(activity, "Next");
		((TextView) activity.findViewById(R.id.hint)).setText("keypad column");
		((TextView) activity.findViewById(R.id.secret_question)).setText("first pet");
		((TextView) activity.findViewById(R.id.answer)).setText("Rex");
		activity.findViewById(R.id.finish).performClick();

		assertEquals("2580", AppLockPrefs.preferences.getString("password", ""));
		assertEquals("keypad column", AppLockPrefs.preferences.getString("hint", ""));
		assertEquals("first pet", AppLockPrefs.preferences.getString("secretQuestion", ""));
		assertEquals("Rex", AppLockPrefs.preferences.getString("answer", ""));
		assertEquals(Master.class.getName(), nextStarted());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Next with no digits marks the field red and shows a toast. A second PIN that differs shows a
	 * toast and stays off the hint step, which is why R.id.hint is absent.
	 */
	@Test
	public void setupRejectsEmptyAndMismatchedPinsAndLetsTheUserStartAgain() {
		PasswordActivity activity = launchFromMain().get();
		click(activity, "Next");
		assertEquals(Color.RED, PasswordSetupFragment.passwordField.getCurrentHintTextColor());
		assertEquals("Please enter required field", ShadowToast.getTextOfLatestToast());

		type(activity, "1234");
		click(activity, "Next");
		type(activity, "1243");
		click(activity, "Next");
		assertEquals("Password not matched, please try again", ShadowToast.getTextOfLatestToast());
		assertNull(activity.findViewById(R.id.hint));

		activity.findViewById(R.id.button11).performClick(); // back to step one
		shadowOf(Looper.getMainLooper()).idle();
		// passwordField is static, so matching the view now in the activity shows it points at the
		// re-shown step-one field.
		assertEquals(PasswordSetupFragment.passwordField, activity.findViewById(R.id.password));
		type(activity, "1234");
		click(activity, "Next");
		type(activity, "1234");
		click(activity, "Next");
		((TextView) activity.findViewById(R.id.hint)).setText("h");
		activity.findViewById(R.id.finish).performClick(); // question left empty
		assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.secret_question)).getCurrentHintTextColor());
		// Finishing without a question stores nothing, so the password is still the empty default.
		assertEquals("", AppLockPrefs.preferences.getString("password", ""));

		activity.findViewById(R.id.redo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PasswordSetupFragment.passwordField, activity.findViewById(R.id.password));
	}

	/**
	 * With "4712" typed, backspace leaves three digits, shown masked as "***", and the screen
	 * stays open.
	 */
	@Test
	public void rightPinFromLauncherOpensAppList() {
		storePin("4711");
		PasswordActivity activity = launchFromMain().get();
		type(activity, "4712");
		activity.findViewById(R.id.button12).performClick(); // backspace
		assertEquals("***", ((TextView) activity.findViewById(R.id.password)).getText().toString());
		assertFalse(activity.isFinishing());
		// Typing "1" makes "4711" and unlocks with no confirm button, so the entry is checked as
		// digits arrive.
		type(activity, "1");
		assertEquals(Master.class.getName(), nextStarted());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Unlocking for a guarded app starts ActiveGuard and names the package in
	 * permissionToRunPackage.
	 */
	@Test
	public void rightPinForGuardedAppLetsItThrough() {
		storePin("4711");
		PasswordActivity activity = launchForApp("com.example.mail").get();
		// Services started while the lock screen was set up are dropped, so the next one read
		// comes from the unlock.
		shadowOf(app).clearStartedServices();
		type(activity, "4711");
		Intent guard = shadowOf(app).getNextStartedService();
		assertEquals(ActiveGuard.class.getName(), guard.getComponent().getClassName());
		assertEquals("com.example.mail", guard.getStringExtra("permissionToRunPackage"));
		assertTrue(activity.isFinishing());
	}

	/**
	 * Cancel starts the home screen, finishes the activity and clears the static activeInstance.
	 */
	@Test
	public void cancelOnAnotherAppsLockGoesHomeAndKillsThatApp() throws InterruptedException {
		storePin("4711");
		PasswordActivity activity = launchForApp("com.example.mail").get();
		activity.findViewById(R.id.button11).performClick();
		assertEquals(Intent.ACTION_MAIN, nextStarted());
		assertTrue(activity.isFinishing());
		assertNull(PasswordActivity.activeInstance);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// The package is killed off the test thread, so this polls for up to 200 × 10 ms = 2 s
		// until the ActivityManager shadow records a killed background package.
		for (int i = 0; i < 200 && shadowOf(am).getBackgroundPackage() == null; i++)
			Thread.sleep(10);
		assertEquals("com.example.mail", shadowOf(am).getBackgroundPackage());
	}

	/**
	 * No recent tasks are set here, so no app is behind the lock; cancelling must still go home
	 * and close.
	 */
	@Test
	public void cancelWithNoAppBehindTheLockStillGoesHomeAndCloses() {
		storePin("4711");
		Intent lock = new Intent(app, PasswordActivity.class).putExtra("packageToActive", "com.example.mail")
				.putExtra("packageToActivateName", "Mail");
		PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class, lock).setup().get();
		activity.findViewById(R.id.button11).performClick();
		assertEquals(Intent.ACTION_MAIN, nextStarted());
		assertTrue(activity.isFinishing());
		assertNull(PasswordActivity.activeInstance);
	}

	/**
	 * Both screens must survive recreate(). For the lock screen, the PIN typed into the new
	 * instance still unlocks it, so the guarded-app state comes back after recreation.
	 */
	@Test
	public void setupAndLockScreensAreRebuiltWhenTheSystemRecreatesThem() {
		ActivityController<PasswordActivity> setup = launchFromMain().recreate();
		assertNotNull(setup.get().findViewById(R.id.password));
		storePin("4711");
		ActivityController<PasswordActivity> lock = launchForApp("com.example.mail");
		lock.get().findViewById(R.id.drawPattern).performClick(); // a pause that keeps the lock screen
		type(lock.recreate().get(), "4711");
		assertTrue(lock.get().isFinishing());
	}

	/**
	 * Recovery shows the stored hint and question. An empty answer marks the answer field red and
	 * keeps the password hidden, and "Max" shows the password line in red.
	 */
	@Test
	public void forgotPinShowsHintAndRecoversWithTheAnswer() {
		storePin("4711");
		PasswordActivity activity = launchForApp("com.example.mail").get();
		click(activity, "Forgot PIN?");
		assertEquals("Your password hint: my year", ((TextView) activity.findViewById(R.id.hint)).getText().toString());
		assertEquals("Question: pet ?", ((TextView) activity.findViewById(R.id.secret_question)).getText().toString());
		TextView answer = activity.findViewById(R.id.answer);
		TextView password = activity.findViewById(R.id.password);

		click(activity, "Recover");
		assertEquals(Color.RED, answer.getCurrentHintTextColor());
		assertEquals(View.GONE, password.getVisibility());

		answer.setText("Max");
		click(activity, "Recover");
		assertEquals(Color.RED, password.getCurrentTextColor());
		assertEquals(View.VISIBLE, password.getVisibility());

		// "rex" matches the stored "Rex", so the answer check ignores case, and the PIN is shown
		// in green.
		answer.setText("rex");
		click(activity, "Recover");
		assertEquals("Your password is: 4711", password.getText().toString());
		assertEquals(Color.GREEN, password.getCurrentTextColor());

		click(activity, "Close");
		assertTrue(activity.isFinishing());
	}

	/**
	 * The pattern button starts MyLockPatternActivity, and the pause that follows does not finish
	 * the lock screen. After resuming, the next pause does, so the exemption covers only one
	 * pause.
	 */
	@Test
	public void leavingTheLockScreenClosesItUnlessThePatternButtonWasUsed() {
		storePin("4711");
		ActivityController<PasswordActivity> controller = launchFromMain();
		controller.get().findViewById(R.id.drawPattern).performClick();
		assertEquals(MyLockPatternActivity.class.getName(), nextStarted());
		controller.pause();
		assertFalse(controller.get().isFinishing());

		controller.resume().pause();
		assertTrue(controller.get().isFinishing());
	}
}
