/*
 * Routes the pad's switch button by its mode: modes 0 and 1 close the lock screen, mode 2 returns
 * to the setup screen, and any other mode does nothing.
 */
package com.zaldavo.applock;

import android.view.View;

class ModeSwitchListener implements View.OnClickListener {
	final PinPadController host;

	ModeSwitchListener(PinPadController pinPad) {
		this.host = pinPad;
	}

	@Override
	public void onClick(View view) {
		if ((this.host.digitLimit == 0) || (this.host.digitLimit == 1)) {
			PasswordActivity.closeLockScreen();
		}
		else if (this.host.digitLimit == 2)
			PasswordActivity.showSetupScreen();
	}
}
