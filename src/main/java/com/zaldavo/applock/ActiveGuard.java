/*
 * Watches which app is in the foreground and, when a protected package comes to the front, opens
 * the pattern or password screen with that app's name and icon. onStartCommand registers a screen
 * on/off receiver and hands the start intent to handleIntent. handleIntent stores the protected
 * list, the run flag and the package currently allowed to run, then starts a single thread built
 * from GuardLoopRunnable with this service. The static fields permittedPackage, timeLeft,
 * graceToggle and guardActive carry the permission and the brief-exit countdown from one
 * checkTopActivity call to the next.
 */
package com.zaldavo.applock;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Iterator;

public class ActiveGuard extends Service {

	static boolean runService;
	private static String foregroundPackage;
	private static String foregroundClass;
	private static Context appContext;
	Intent startIntent;
	/**
	 * Flips on each check while a countdown runs, so timeLeft drops only on every second check.
	 */
	private static boolean graceToggle;
	private static boolean briefExitAllowed;
	/**
	 * Remaining brief-exit ticks for permittedPackage. Zero means no countdown, and -1 keeps the
	 * permission with no expiry until the keyguard is seen.
	 */
	private static int timeLeft = 0;
	/**
	 * Package the user has unlocked and may keep using. It is held as "" rather than null so the
	 * equalsIgnoreCase calls never receive null.
	 */
	private static String permittedPackage = null;
	/**
	 * These two flags record whether the previous check saw the keyguard, and each is reset when
	 * the other state is seen.
	 */
	private static boolean wasLocked = false;
	private static boolean wasKeyguarded = false;

	private Thread guardThread = null;
	private BroadcastReceiver screenReceiver = null;
	private IntentFilter screenFilter;
	private ArrayList protectedPackages;
	/**
	 * When true, checkTopActivity treats the device as keyguarded even if KeyguardManager reports
	 * otherwise.
	 */
	boolean keyguardChecked = false;
	static boolean guardActive;

	private void handleIntent(Intent intent) {
		try {
			// A null intent only clears guardActive; the stored settings and the running thread
			// stay as they were.
			if (intent == null) {
				ActiveGuard.guardActive = false;
				return;
			}

			startIntent = intent;

			appContext = getBaseContext();
			// The list is replaced only when the extra is present, so a start intent without it
			// keeps the earlier list.
			if (startIntent.hasExtra("protectedPackages")) {
				protectedPackages = startIntent.getExtras().getStringArrayList(
						"protectedPackages");
			}

			// Defaults to true when the extra is absent.
			runService = startIntent.getBooleanExtra("runService", true);

			if (startIntent != null) {
				if (startIntent.hasExtra("permissionToRunPackage")) {
					permittedPackage = startIntent
							.getStringExtra("permissionToRunPackage");
				}
			}
			if (permittedPackage == null) {
				permittedPackage = "";
			}

			// Each start command resets the guard and countdown flags before the loop sees the new
			// settings.
			guardActive = false;
			briefExitAllowed = false;
			graceToggle = false;
			// Only one thread is made per service instance. Later start commands just update the
			// fields that the thread reads.
			if (guardThread == null) {
				guardThread = new Thread(new GuardLoopRunnable(this));
				guardThread.start();
			}

		} catch (Exception e) {
			e.printStackTrace();
			guardActive = false;
			return;
		}
	}

	/**
	 * Case-insensitive linear search. The list can also hold the entry "call.incoming", which
	 * stands for the ringing-phone screen.
	 */
	private boolean isProtectedPackage(String packageName) {
		Iterator packagesIterator;
		String currentPackage;

		packagesIterator = protectedPackages.iterator();
		while (packagesIterator.hasNext()) {
			currentPackage = packagesIterator.next().toString();
			if (packageName.equalsIgnoreCase(currentPackage)) {
				return true;
			}
		}

		return false;
	}

	private void registerScreenReceiver() {

		// An existing receiver object is reused, but the filter is rebuilt on every call.
		if (screenReceiver == null) {
			screenReceiver = new ScreenStateReceiver(this);
		}

		screenFilter = new IntentFilter();
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, screenFilter);
	}

	/**
	 * Reads the top task's activity, decides whether it must be locked, and if so starts the lock
	 * screen and sets guardActive. Any exception is printed and the check is skipped.
	 */
	final void checkTopActivity() {
		try {
			boolean isCallIncoming = false;

			ActivityManager am = (ActivityManager) getBaseContext()
					.getSystemService(Context.ACTIVITY_SERVICE);

			// The first in the list of RunningTasks is always the foreground
			// task. (Task Switching)
			ActivityManager.RunningTaskInfo foregroundTaskInfo = am
					.getRunningTasks(1).get(0);
			ComponentName topActivityCompName = foregroundTaskInfo.topActivity;
			foregroundPackage = topActivityCompName.getPackageName();
			foregroundClass = topActivityCompName.getClassName();

			// The phone app is renamed before any other check. If incoming calls are protected and
			// the phone is ringing, or calls are already permitted, it becomes "call.incoming". In
			// every other case it becomes App Lock's own package, which is never locked.
			if (foregroundPackage.equalsIgnoreCase("com.android.phone")) {
				if (isProtectedPackage("call.incoming")) {
					boolean isRinging = ((TelephonyManager) appContext
							.getSystemService(Context.TELEPHONY_SERVICE))
							.getCallState() == TelephonyManager.CALL_STATE_RINGING;
					if (isRinging || permittedPackage.equalsIgnoreCase("call.incoming")) {
						isCallIncoming = true;
						foregroundPackage = "call.incoming";
					} else {
						foregroundPackage = "com.zaldavo.applock";
					}					
				} else {
					foregroundPackage = "com.zaldavo.applock";
				}
			}

			// While the permitted app stays in front, the countdown is reset to timeLimit on each
			// check. For example, with a limit of 15 it stays near 15, and once the app leaves it
			// takes 30 checks to reach 0.
			if (permittedPackage.equalsIgnoreCase(foregroundPackage)) {
				briefExitAllowed = startIntent.getBooleanExtra(
						"allowBriefExit", false);
				if (briefExitAllowed) {
					timeLeft = startIntent.getIntExtra("timeLimit", 15);
					graceToggle = false;
				}
			}

			// Counts down the brief-exit time limit on every other check.
			if (timeLeft > 0) {
				if (graceToggle) {
					timeLeft -= 1;
					graceToggle = false;
				} else {
					graceToggle = true;
				}
			}

			boolean isKeyguardActive;

			KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			isKeyguardActive = keyguardManager.inKeyguardRestrictedInputMode();

			// Under the keyguard, any foreground app other than App Lock or an incoming call is
			// blanked to "", so nothing is launched for it. A -1 (no-expiry) permission is also
			// dropped here.
			if (isKeyguardActive || keyguardChecked) {
				if (!foregroundPackage.equalsIgnoreCase("com.zaldavo.applock") && !isCallIncoming) {
					if (timeLeft == -1) {
						timeLeft = 0;
						permittedPackage = "";
					}

					foregroundPackage = "";
				}

				if (!wasKeyguarded) {
					wasKeyguarded = true;
				}
				wasLocked = false;
			} else {
				if (!wasLocked) {
					wasLocked = true;
				}
				wasKeyguarded = false;
			}

			// Make sure it's not the activity that we've previously
			// requested to run, or it wouldn't be running AppLock.
			if (!permittedPackage.equalsIgnoreCase(foregroundPackage)
					&& !foregroundPackage
							.equalsIgnoreCase("com.zaldavo.applock")) {

				// The permission ends once the countdown reaches zero, but -1 survives this test.
				if (timeLeft <= 0 && timeLeft != -1) {
					permittedPackage = "";
				}

				// Locking clears any permission and countdown first, so the app must be unlocked
				// again. The label and icon are resolved from the exact top component.
				if (isProtectedPackage(foregroundPackage)) {
					final PackageManager pm = appContext.getPackageManager();
					permittedPackage = "";
					timeLeft = 0;
					graceToggle = false;
					Intent launchActivity = new Intent();
					launchActivity.setComponent(topActivityCompName);
					ResolveInfo resolveInfo = pm.resolveActivity(launchActivity, 0);
					String packageToActivateName = resolveInfo
							.loadLabel(pm).toString();
					Bitmap packageToActivateIcon = AppLockPrefs.iconBitmap(resolveInfo
							.loadIcon(pm));

					// The "pattern" extra chooses between the two lock screens. Both receive the
					// same extras, and NEW_TASK is required because they are started from a
					// service context.
					if (startIntent.getBooleanExtra("pattern", false)) {
						Intent ii = new Intent(appContext,
								MyLockPatternActivity.class);
						ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ii.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						ii.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						ii.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

						ii.putExtra("packageToActive", foregroundPackage);
						ii.putExtra("className", foregroundClass);
						ii.putExtra("packageToActivateName",
								packageToActivateName);
						ii.putExtra("packageToActivateIcon",
								packageToActivateIcon);

						appContext.startActivity(ii);
					} else {
						Intent ii = new Intent(appContext,
								PasswordActivity.class);
						ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ii.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						ii.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						ii.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

						ii.putExtra("packageToActive", foregroundPackage);
						ii.putExtra("className", foregroundClass);
						ii.putExtra("packageToActivateName",
								packageToActivateName);
						ii.putExtra("packageToActivateIcon",
								packageToActivateIcon);
						appContext.startActivity(ii);
					}

					guardActive = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Gives App Lock's own screen one extra wait to come to the front
	// before clearing the guard flag.
	final boolean waitUntilNotProtected() {
		boolean on_appLock = false;
		boolean escape_sqnc = false;
		String topPackage = null;

		while (guardActive && !on_appLock) {
			topPackage = getTopPackage();
			if (topPackage.equalsIgnoreCase("com.zaldavo.applock")) {
				on_appLock = true;
				continue;
			} else {
				on_appLock = false;
			}

			if (!on_appLock) {
				if (!escape_sqnc) {
					escape_sqnc = true;
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				} else {
					guardActive = false;
					break;
				}
			}
		}

		return true;
	}

	/**
	 * Uses the same top-task lookup as checkTopActivity but returns only the package name.
	 */
	private String getTopPackage() {
		ActivityManager am = (ActivityManager) getBaseContext()
				.getSystemService(Context.ACTIVITY_SERVICE);

		// The first in the list of RunningTasks is always the foreground task.
		// (Task Switching)
		ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);

		ComponentName topActivityCompName = foregroundTaskInfo.topActivity;

		return topActivityCompName.getPackageName();
	}

	private void unregisterScreenReceiver() {
		try {
			if (screenReceiver != null) {
				unregisterReceiver(screenReceiver);
				// The field is cleared after unregistering, and also on failure, so onStartCommand
				// will register a fresh receiver.
				screenReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			screenReceiver = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		// Runs as a foreground service, using an empty notification.
		startForeground(140775424, new Notification());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (guardThread != null) {
			// Interrupting stops the guard thread, and runService is set false for any code that
			// polls it. A REAL_TIME_CALL broadcast is then sent through the stored context.
			guardThread.interrupt();
			guardThread = null;
		}
		runService = false;

		unregisterScreenReceiver();

		Intent realTimeCallIntent = new Intent("com.zaldavo.applock.action.REAL_TIME_CALL");
		appContext.sendBroadcast(realTimeCallIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		appContext = getBaseContext();

		if (screenReceiver == null) {
			registerScreenReceiver();
		}

		handleIntent(intent);

		// If the process is killed, the system restarts the service with the last intent, so
		// handleIntent receives the same settings again.
		return Service.START_REDELIVER_INTENT;
	}
}
