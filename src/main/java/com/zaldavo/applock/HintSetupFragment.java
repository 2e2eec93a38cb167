/*
 * Third setup step, collecting a hint, a secret question and its answer. The fields are
 * package-visible so FinishSetupListener can read and validate them, and RedoClickListener sends
 * the user back to the setup screen.
 */
package com.zaldavo.applock;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

public class HintSetupFragment extends Fragment {
	Context context;
	MyEditText hintField;
	MyEditText secretQuestionField;
	MyEditText answerField;
	private View rootView;

	public HintSetupFragment(Context context) {
		// The new instance is not kept; only its construction runs here.
		new AppLockPrefs(context);
		this.context = context;
	}

	private void setupFields() {
		this.hintField = ((MyEditText) this.rootView.findViewById(R.id.hint));
		this.secretQuestionField = ((MyEditText) this.rootView
				.findViewById(R.id.secret_question));
		this.answerField = ((MyEditText) this.rootView.findViewById(R.id.answer));

		ImageButton redoButton = (ImageButton) this.rootView.findViewById(R.id.redo);

		Button finishSetupButton = (Button) this.rootView.findViewById(R.id.finish);

		redoButton.setOnClickListener(new RedoClickListener(this));
		finishSetupButton.setOnClickListener(new FinishSetupListener(this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.step_three, container, false);

		// Asks for the soft keyboard to stay hidden when the step opens; tapping a field can still
		// bring it up.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setupFields();

		return this.rootView;
	}
}
