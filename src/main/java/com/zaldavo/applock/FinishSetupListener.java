/*
 * Finishes pin setup once all three recovery fields are filled: it stores the pin from the first
 * step with the hint, question and answer, opens Master and closes the password screen. Otherwise
 * only the first empty field, checked in hint, question, answer order, turns red, and a toast asks
 * for input.
 */
package com.zaldavo.applock;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

class FinishSetupListener implements View.OnClickListener {
	final HintSetupFragment host;

	FinishSetupListener(HintSetupFragment fragment) {
		this.host = fragment;
	}

	@Override
	public void onClick(View view) {
		String hint = this.host.hintField.getText().toString();
		String secretQuestion = this.host.secretQuestionField.getText().toString();
		String answer = this.host.answerField.getText().toString();

		if ((hint.equalsIgnoreCase("")) || (secretQuestion.equalsIgnoreCase("")) || (answer.equalsIgnoreCase(""))) {
			// mark the first empty field in red
			if (hint.equalsIgnoreCase("")) {
				this.host.hintField.setHintTextColor(Color.RED);
				this.host.hintField.setTextColor(Color.RED);
			} else if (secretQuestion.equalsIgnoreCase("")) {
				this.host.secretQuestionField.setHintTextColor(Color.RED);
				this.host.secretQuestionField.setTextColor(Color.RED);
			} else if (answer.equalsIgnoreCase("")) {
				this.host.answerField.setHintTextColor(Color.RED);
				this.host.answerField.setTextColor(Color.RED);
			}

			Toast.makeText(this.host.context, "Please enter required field", Toast.LENGTH_LONG).show();
		} else {
			String password = "";
			// Digits are joined in entry order with no separator, so a list of 1, 2, 3, 4 becomes
			// "1234".
			for (int i = 0; i < PasswordSetupFragment.pinDigits.size(); ++i) {
				password = password.concat(((Integer)PasswordSetupFragment.pinDigits.get(i)).toString());
			}
			AppLockPrefs.editor.putString("password", password);
			AppLockPrefs.editor.putString("hint", hint);
			AppLockPrefs.editor.putString("secretQuestion", secretQuestion);
			AppLockPrefs.editor.putString("answer", answer);
			// One commit writes all four values together.
			AppLockPrefs.editor.commit();

			Intent masterIntent = new Intent(this.host.context, Master.class);
			this.host.startActivity(masterIntent);

			Main.launching = false;
			// Clears the static reference after finishing, so later checks of activeInstance find
			// no open screen.
			PasswordActivity.activeInstance.finish();
			PasswordActivity.activeInstance = null;
		}
	}
}
