package com.zaldavo.applock;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class PasswordSetupFragment extends Fragment
{
	private Context context;
	private View rootView;
	static MyEditText passwordField;
	/**
	 * Static so other classes can read the digits entered; each onCreateView replaces it with a
	 * new empty list.
	 */
	static List pinDigits = null;

	public PasswordSetupFragment(Context c)
	{
		context=c;
	}
	/* declare  and make the digit buttons and their text view clickable
	 * so when user enters a digit it appears on a text view(ttv)
	 */
	private void initPasswordField()
	{
		//user pin
		pinDigits = new ArrayList();

		passwordField = (MyEditText) rootView.findViewById(R.id.password);
		// The pin pad writes every digit it receives into pinDigits and passwordField.
		new PinPadController(context, rootView, pinDigits, passwordField, 1).bindButtons();
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState)
	{
		rootView   = inflater.inflate(R.layout.step_one, container,false);
		// Keeps the soft keyboard hidden, because digits come from the on-screen pad instead.
		getActivity().getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initPasswordField();
		// Inflate the layout for this fragment
		return rootView;
	}
}
