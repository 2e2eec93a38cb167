/*
 * Opens the pattern screen from the password fragment when its pattern button is clicked.
 */
package com.zaldavo.applock;

import android.view.View;

class PatternButtonListener implements View.OnClickListener {
	final PasswordFragment host;

	PatternButtonListener(PasswordFragment fragment) {
		this.host = fragment;
	}

	@Override
	public void onClick(View view) {
		this.host.startPatternActivity();
	}
}
