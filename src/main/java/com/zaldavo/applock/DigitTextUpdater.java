/*
 * Runnable that sets the pin pad display to the masked form of a digit count fixed at
 * construction.
 */
package com.zaldavo.applock;

class DigitTextUpdater implements Runnable {
	final PinPadController host;
	private final int position;

	DigitTextUpdater(PinPadController pinPad, int position) {
		this.host = pinPad;
		this.position = position;
	}

	@Override
	public void run() {
		this.host.display.setText(this.host.maskedDigits(this.position));
	}
}
