/*
 * On click, appends one fixed digit to the pad's entry, ignoring presses once ten digits are held,
 * so a pin is at most ten digits long.
 */
package com.zaldavo.applock;

import android.view.View;

class DigitClickListener implements View.OnClickListener {
	final PinPadController host;
	private final int digit;

	DigitClickListener(PinPadController pinPad, int digit) {
		this.host = pinPad;
		this.digit = digit;
	}

	@Override
	public void onClick(View view) {
		if (this.host.enteredDigits.size() < 10)
			this.host.addDigit(this.digit);
	}
}
