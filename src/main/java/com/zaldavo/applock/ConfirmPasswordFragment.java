/*
 * Second setup step, where the new pin is entered again on a pin pad. The digit list and field are
 * static, so they can be read without a reference to the fragment. setupConfirmInput replaces them
 * with a fresh list each time the view is created.
 */
package com.zaldavo.applock;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class ConfirmPasswordFragment extends Fragment {
	private Context context;
	static MyEditText confirmField;
	static List confirmDigits = null;
	private View rootView;

	public ConfirmPasswordFragment(Context context) {
		this.context = context;
	}

	private void setupConfirmInput() {
		confirmDigits = new ArrayList();
		confirmField = (MyEditText) this.rootView.findViewById(R.id.password);
		// Mode 2 marks this pad as the confirm step, and ModeSwitchListener then opens the setup
		// screen for it.
		PinPadController pinPad = new PinPadController(this.context,
				this.rootView, confirmDigits, confirmField, 2);

		pinPad.bindButtons();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.step_two, container, false);

		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setupConfirmInput();

		return this.rootView;
	}
}
