/*
 * On click, sends the hint step back to the setup screen through PasswordActivity.
 */
package com.zaldavo.applock;

import android.view.View;

class RedoClickListener implements View.OnClickListener {
	final HintSetupFragment host;

	RedoClickListener(HintSetupFragment fragment) {
		this.host = fragment;
	}

	@Override
	public void onClick(View view) {
		PasswordActivity.showSetupScreen();
	}
}
