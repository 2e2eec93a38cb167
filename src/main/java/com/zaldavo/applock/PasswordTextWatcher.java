/*
 * Unlocks when the entered pin matches. After each text change it joins the digits, for example 4,
 * 0, 7 into "407", and compares the result with PasswordFragment.unlockPassword while a
 * PasswordActivity is open.
 */
package com.zaldavo.applock;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

class PasswordTextWatcher implements TextWatcher {
	final PasswordFragment host;

	PasswordTextWatcher(PasswordFragment fragment) {
		this.host = fragment;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		String inputPassword = "";

		for (int i = 0; i < this.host.enteredDigits.size(); ++i) {
			inputPassword = inputPassword.concat(((Integer)this.host.enteredDigits.get(i)).toString());
		}

		if (inputPassword.equals(PasswordFragment.unlockPassword) 
				&& (PasswordActivity.activeInstance != null)) {
			// When not launching, and only if the runService preference is on, ActiveGuard is
			// started with the session extras plus permissionToRunPackage naming the package.
			// While launching, Master opens instead.
			if (!Main.launching) {
				if (AppLockPrefs.preferences.getBoolean("runService", true)) {
					Bundle permissionToRunPackage = this.host.helper.getSessionExtras();

					permissionToRunPackage.putString("permissionToRunPackage",
							PasswordFragment.packageName);

					Intent  guardIntent = new Intent(this.host.context, ActiveGuard.class);
					guardIntent.putExtras(permissionToRunPackage);

					this.host.context.startService(guardIntent);
				}
			} else {
				Intent masterIntent = new Intent(this.host.context, Master.class);
				this.host.startActivity(masterIntent);
			}

			Main.launching = false;
			PasswordActivity.activeInstance.finish();
			PasswordActivity.activeInstance = null;
		}
	}

	/**
	 * Only afterTextChanged does any work; the other two callbacks are empty.
	 */
	@Override
	public void beforeTextChanged(CharSequence sequence, int start,
			int previousLength, int afterLength) {
	}

	@Override
	public void onTextChanged(CharSequence sequence, int start,
			int previousLength, int addedLength) {
	}
}
