/*
 * Shows the stored password hint and secret question. onCreateView inflates the help layout into
 * the static helpView and then calls showHintAndQuestion. That method finds its text views inside
 * helpView, so it depends on the inflation having run first. The constructor builds an
 * AppLockPrefs from the given context before the static preferences are read.
 */
package com.zaldavo.applock;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HelpFragment extends Fragment
{
	static View helpView;
	static String hintText = "";
	private Context context;
	public HelpFragment(Context c)
	{

		context = c;
		new AppLockPrefs(context);
	}

	private void showHintAndQuestion()
	{
		MyTextView hintTV = (MyTextView) helpView.findViewById(R.id.hint);
		MyTextView questionTV = (MyTextView) helpView.findViewById(R.id.secret_question);
		// Missing keys read as empty strings, so with no question saved the view shows "Question:
		// ?".
		String hint = AppLockPrefs.preferences.getString("hint", "");
		String question = AppLockPrefs.preferences.getString("secretQuestion", "");

		hintTV.setText("Your password hint: " + hint);			
		questionTV.setText("Question: " + question + " ?");
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState)
	{
		helpView = inflater.inflate(R.layout.help, container, false);
		
		
		showHintAndQuestion();
		// Inflate the layout for this fragment
		return helpView;
	}
}
