/*
 * Settings screen for the unlock method (pattern or password), guard service on/off, new password
 * with hint, secret question with answer, and recording a new pattern. Every change is written
 * through the static AppLockPrefs.editor and committed at once. The views and context are kept in
 * static fields, so the static enablePatternMode and enablePasswordMode, reached through
 * LockTypeListener, can update them. Because of this, onCreate must have run before either is
 * called.
 */
package com.zaldavo.applock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

public class LockSettings extends Activity {

	static AppLockPrefs prefs;
	public static boolean patternChanged = false;
	/**
	 * Set just before the pattern screen is opened to record a new pattern.
	 */
	public static boolean recordingPattern = false;
	static Button recordButton;
	static Context context;
	private static RadioButton patternRadio;
	private static RadioButton passwordRadio;

	/**
	 * Turns the record button on with the same enabled color that onCreate uses. Unlike password
	 * mode, it leaves the radio buttons as they are.
	 */
	public static void enablePatternMode() {
		AppLockPrefs.editor.putBoolean("pattern", true);
		AppLockPrefs.editor.commit();

		recordButton.setEnabled(true);
		recordButton.setTextColor(0xFF33B5E5);
		Toast.makeText(context, "Pattern to Unlock\nSettings saved",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Also checks the password radio and greys out the record button.
	 */
	public static void enablePasswordMode() {
		AppLockPrefs.editor.putBoolean("pattern", false);
		AppLockPrefs.editor.commit();
		passwordRadio.setChecked(true);
		recordButton.setEnabled(false);
		recordButton.setTextColor(Color.GRAY);
		Toast.makeText(context, "Password to Unlock will be used",
				Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.anim_slide_in_left,
				R.anim.anim_slide_out_left);

		setContentView(R.layout.settings);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// This base context is used for toasts and activity starts, so activities started from it
		// need NEW_TASK.
		context = getBaseContext();

		prefs = new AppLockPrefs(context);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(true);

		RadioGroup lockRadioGroup = (RadioGroup) findViewById(R.id.lockPatternOrPasswordRadioGroup);
		passwordRadio = (RadioButton) findViewById(R.id.passwordEnable);
		patternRadio = (RadioButton) findViewById(R.id.patternEnabled);

		recordButton = (Button) findViewById(R.id.recordPattern);
		// The radio buttons and record button start from the stored "pattern" flag, which defaults
		// to password mode.
		if (AppLockPrefs.preferences.getBoolean("pattern", false) == true) {
			patternRadio.setChecked(true);
			recordButton.setEnabled(true);
			recordButton.setTextColor(0xFF33B5E5);

		} else {
			passwordRadio.setChecked(true);
			recordButton.setEnabled(false);
			recordButton.setTextColor(Color.GRAY);
		}
		lockRadioGroup.setOnCheckedChangeListener(new LockTypeListener(this));

		// show whether the guard service is enabled
		RadioGroup serviceEnableRadioGroup = (RadioGroup) findViewById(R.id.serviceEnableDisbaleRadioGroup);
		RadioButton serviceEnableRadioButton = (RadioButton) findViewById(R.id.serviceEnable);
		RadioButton serviceDisableRadioButton = (RadioButton) findViewById(R.id.serviceDisable);
		// The service radio group reflects "runService", which defaults to enabled.
		if (AppLockPrefs.preferences.getBoolean("runService", true)) {
			serviceEnableRadioButton.setChecked(true);
			serviceEnableRadioButton.requestFocus();
		} else {
			serviceDisableRadioButton.setChecked(true);
			serviceDisableRadioButton.requestFocus();
		}

		serviceEnableRadioGroup
				.setOnCheckedChangeListener(new ServiceToggleListener(this));

		MyEditText newPassword = (MyEditText) findViewById(R.id.newPassword);
		MyEditText confirmNewPassword = (MyEditText) findViewById(R.id.confirmNewPassword);
		// Both password fields show masked text.
		newPassword.setTransformationMethod(new PasswordMaskTransformation());
		confirmNewPassword
				.setTransformationMethod(new PasswordMaskTransformation());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void onMoreSettings(View view) {
		Intent intent = new Intent(LockSettings.this, MoreSettings.class);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean bRet = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			// The action bar's up arrow just closes this screen.
			finish();
			bRet = true;
			break;

		default:
			bRet = super.onOptionsItemSelected(item);
			break;
		}

		return bRet;
	}
	
	public void onPatternRecord(View view) {
		// Marks the pattern as not saved before recording starts. The pattern screen then opens
		// for App Lock itself, with its launcher icon and the name "App Lock".
		AppLockPrefs.editor.putBoolean("isPatternSaved", false);
		AppLockPrefs.editor.commit();
		Intent ii = new Intent(context, MyLockPatternActivity.class);
		ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ii.putExtra("packageToActivateName", "App Lock");
		ii.putExtra("packageToActive", "com.zaldavo.applock");
		ii.putExtra("packageToActivateIcon", BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
		LockSettings.recordingPattern = true;
		context.startActivity(ii);
	}

	public void onResetPassword(View view) {

		MyEditText newPassword = (MyEditText) findViewById(R.id.newPassword);
		MyEditText confirmNewPassword = (MyEditText) findViewById(R.id.confirmNewPassword);
		MyEditText passwordHint = (MyEditText) findViewById(R.id.passwordHint);
		// All three fields must be non-empty, and comparing with "" case-insensitively is just an
		// emptiness test.
		if (!newPassword.getText().toString().equalsIgnoreCase("")
				&& !confirmNewPassword.getText().toString()
						.equalsIgnoreCase("")
				&& !passwordHint.getText().toString().equalsIgnoreCase("")) {
			String password1 = newPassword.getText().toString();
			String password2 = confirmNewPassword.getText().toString();
			String hint = passwordHint.getText().toString();
			// The two passwords must match exactly, case included. Only then are the password and
			// hint saved and the fields cleared.
			if (password1.equals(password2)) {
				AppLockPrefs.editor.putString("password", password1);
				AppLockPrefs.editor.putString("hint", hint);
				AppLockPrefs.editor.commit();

				Toast.makeText(context, "Password successfully changed",
						Toast.LENGTH_LONG).show();
				newPassword.setText("");
				confirmNewPassword.setText("");
				passwordHint.setText("");
				newPassword.setTextColor(Color.BLACK);
				confirmNewPassword.setTextColor(Color.BLACK);
				passwordHint.setTextColor(Color.BLACK);
				passwordHint.setHintTextColor(Color.GRAY);
				newPassword.requestFocus();
			} else {
				confirmNewPassword.setTextColor(Color.RED);
				confirmNewPassword.setHintTextColor(Color.RED);
				Toast.makeText(context, "Password not matched, please enter again",
						Toast.LENGTH_LONG).show();
			}
		} else {
			// Only the first empty field turns red, checked in the order new, confirm, hint. For
			// example, if new is filled and confirm and hint are empty, only confirm turns red.
			if (newPassword.getText().toString().equalsIgnoreCase("")) {
				newPassword.setTextColor(Color.RED);
				newPassword.setHintTextColor(Color.RED);
			} else if (confirmNewPassword.getText().toString()
					.equalsIgnoreCase("")) {
				confirmNewPassword.setTextColor(Color.RED);
				confirmNewPassword.setHintTextColor(Color.RED);
			} else {
				passwordHint.setTextColor(Color.RED);
				passwordHint.setHintTextColor(Color.RED);
			}

			Toast.makeText(context, "Please enter all fields", Toast.LENGTH_LONG)
					.show();
		}

	}

	public void onResetQuestion(View view) {

		MyEditText question = (MyEditText) findViewById(R.id.question);
		MyEditText answer = (MyEditText) findViewById(R.id.answer);
		// Question and answer are saved together only when both are non-empty. Otherwise the
		// question is marked red if empty, else the answer.
		if (!question.getText().toString().equalsIgnoreCase("")
				&& (!answer.getText().toString().equalsIgnoreCase(""))) {
			String oldQuestion = question.getText().toString();
			String oldAnswer = answer.getText().toString();
			AppLockPrefs.editor.putString("secretQuestion", oldQuestion);
			AppLockPrefs.editor.putString("answer", oldAnswer);
			AppLockPrefs.editor.commit();

			Toast.makeText(context, "Updated successfully", Toast.LENGTH_LONG)
					.show();
			question.setText("");
			question.setTextColor(Color.BLACK);
			question.setHintTextColor(Color.BLACK);
			answer.setText("");
			answer.setTextColor(Color.BLACK);
			answer.setHintTextColor(Color.BLACK);
			question.requestFocus();

		} else {
			if (question.getText().toString().equalsIgnoreCase("")) {
				question.setTextColor(Color.RED);
				question.setHintTextColor(Color.RED);
			} else {
				answer.setTextColor(Color.RED);
				answer.setHintTextColor(Color.RED);
			}

			Toast.makeText(context, "Please enter all fields", Toast.LENGTH_LONG)
					.show();
		}

	}
}
