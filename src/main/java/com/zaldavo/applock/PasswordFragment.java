/*
 * Lock screen shown for a protected app. It displays the app's name and icon from the launching
 * intent and takes the pin on a mode-0 pin pad, whose text changes PasswordTextWatcher checks. A
 * button switches to the pattern screen and passes the same app details on. packageName is static
 * so the watcher can read which app the entry unlocks.
 */
package com.zaldavo.applock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.haibison.android.lockpattern.LockPatternActivity;

import java.util.ArrayList;
import java.util.List;

public class PasswordFragment extends Fragment {

	List enteredDigits = null;
	static String packageName;
	private Bitmap appIcon;
	private String appName;
	Context context;
	AppLockPrefs helper;
	private MyEditText passwordField;
	private View rootView;
	static String unlockPassword = "";

	public PasswordFragment(Context context, AppLockPrefs helper,
			Intent intent) {
		this.context = context;
		this.helper = helper;
		// These three extras come from the intent that opened the lock screen, and
		// startPatternActivity forwards them unchanged.
		packageName = intent.getStringExtra("packageToActive");
		appName = intent.getStringExtra("packageToActivateName");
		appIcon = intent.getParcelableExtra("packageToActivateIcon");
	}

	private void setupPasswordInput() {
		// Each call starts a new digit list, so the watcher always reads the list that the current
		// pad fills.
		this.enteredDigits = new ArrayList();
		this.passwordField = ((MyEditText) this.rootView
				.findViewById(R.id.password));
		PinPadController pinPad = new PinPadController(this.context,
				this.rootView, this.enteredDigits, this.passwordField, 0);

		pinPad.bindButtons();

		this.passwordField = ((MyEditText) this.rootView
				.findViewById(R.id.password));

		this.passwordField
				.addTextChangedListener(new PasswordTextWatcher(this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Any pattern screen still open, from either pattern activity class, is finished and its
		// static reference cleared, so only this screen remains.
		if ((MyLockPatternActivity.activeInstance != null)
				|| (LockPatternActivity.activeInstance != null)) {
			if (LockPatternActivity.activeInstance != null) {
				LockPatternActivity.activeInstance.finish();
				LockPatternActivity.activeInstance = null;
			}

			if (MyLockPatternActivity.activeInstance != null) {
				MyLockPatternActivity.activeInstance.finish();
				MyLockPatternActivity.activeInstance = null;
			}
		}

		this.rootView = inflater.inflate(R.layout.password_activity,
				container, false);

		try {
			ImageView icon = (ImageView) this.rootView
					.findViewById(R.id.appIcon);
			MyTextView appNameView = (MyTextView) this.rootView
					.findViewById(R.id.appName);
			Button patternButton = (Button) this.rootView
					.findViewById(R.id.drawPattern);

			patternButton.setOnClickListener(new PatternButtonListener(this));

			if (!appName.equalsIgnoreCase("")) {

				icon.setImageBitmap(appIcon);
				appNameView.setText(appName);
			} else {
				icon.setImageResource(R.drawable.ic_launcher);
				appNameView.setText(R.string.app_name);
			}

			AppLockPrefs.transientState = null;
			AppLockPrefs.transientData = null;

			setupPasswordInput();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return this.rootView;
	}

	/**
	 * Sets PasswordActivity.skipNextPause before starting the pattern screen. CLEAR_TOP together
	 * with SINGLE_TOP lets an existing pattern screen at the top of its task receive the intent
	 * instead of a new one being created.
	 */
	public void startPatternActivity() {
		PasswordActivity.skipNextPause = true;
		Intent intent = new Intent(getActivity(), MyLockPatternActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("packageToActive", packageName);

		intent.putExtra("packageToActivateName", appName);
		intent.putExtra("packageToActivateIcon", appIcon);

		this.context.startActivity(intent);
	}
}
