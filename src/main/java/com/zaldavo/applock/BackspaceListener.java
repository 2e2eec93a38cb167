/*
 * On click, deletes the last entered pin digit and redraws the masked display for the shorter
 * count. With no digits entered it does nothing.
 */
package com.zaldavo.applock;

import android.view.View;

class BackspaceListener implements View.OnClickListener {
	final PinPadController host;

	BackspaceListener(PinPadController pinPad) {
		this.host = pinPad;
	}

	@Override
	public void onClick(View view) {
		int i = this.host.enteredDigits.size();
		if (i >= 1) {
			this.host.enteredDigits.remove(i - 1);
			this.host.display.setText(this.host.maskedDigits(i - 1));
		}
	}
}
