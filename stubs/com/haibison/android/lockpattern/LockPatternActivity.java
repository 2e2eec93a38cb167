/*
 * Small working replacement for the pattern library's lock screen, which can't be had here under
 * the names the app uses. Its view is built in code: a 3x3 grid of dots that the user draws over
 * in one stroke. ACTION_CREATE_PATTERN creates a pattern (drawn twice, saved when auto-save is on);
 * ACTION_COMPARE_PATTERN compares a drawn pattern with the saved one, counting wrong tries up to the
 * set maximum, then returns RESULT_FAILED with the count in EXTRA_RETRY_COUNT.
 * EXTRA_INTENT_ACTIVITY_FORGOT_PATTERN is the Intent that "Forgot pattern?" starts. activeInstance
 * holds the open instance.
 */
package com.haibison.android.lockpattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class LockPatternActivity extends Activity {
	public static final String ACTION_CREATE_PATTERN = "com.haibison.android.lockpattern.create_pattern";
	public static final String ACTION_COMPARE_PATTERN = "com.haibison.android.lockpattern.compare_pattern";
	public static final String EXTRA_INTENT_ACTIVITY_FORGOT_PATTERN = "com.haibison.android.lockpattern.intent_activity_forgot_pattern";
	public static final String EXTRA_RETRY_COUNT = "com.haibison.android.lockpattern.retry_count";
	public static final int RESULT_FAILED = RESULT_FIRST_USER + 1;
	public static LockPatternActivity activeInstance;

	private TextView message;
	private String firstPattern;
	private int retries;

	public static SharedPreferences settings(Context context) {
		return context.getSharedPreferences("lockpattern", Context.MODE_PRIVATE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activeInstance = this;
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		message = new TextView(this);
		message.setText(ACTION_CREATE_PATTERN.equals(getIntent().getAction()) ? "Draw an unlock pattern" : "Draw pattern to unlock");
		layout.addView(message);
		layout.addView(new PatternView(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction()) && getIntent().hasExtra(EXTRA_INTENT_ACTIVITY_FORGOT_PATTERN)) {
			Button forgot = new Button(this);
			forgot.setText("Forgot pattern?");
			forgot.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = getIntent().getParcelableExtra(EXTRA_INTENT_ACTIVITY_FORGOT_PATTERN);
					startActivity(intent.putExtras(getIntent()));
					finish();
				}
			});
			layout.addView(forgot);
		}
		setContentView(layout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activeInstance == this)
			activeInstance = null;
	}

	/** Handles one finished stroke; the pattern is the drawn dots' indexes in order. */
	void onPatternDrawn(String pattern) {
		SharedPreferences settings = settings(this);
		if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
			if (pattern.length() < 4) {
				message.setText("Connect at least 4 dots, try again");
			} else if (firstPattern == null) {
				firstPattern = pattern;
				message.setText("Draw the pattern again to confirm");
			} else if (firstPattern.equals(pattern)) {
				if (settings.getBoolean("autoSave", false))
					settings.edit().putString("pattern", pattern).commit();
				setResult(RESULT_OK);
				finish();
			} else {
				firstPattern = null;
				message.setText("Patterns did not match, draw an unlock pattern");
			}
		} else if (pattern.equals(settings.getString("pattern", null))) {
			setResult(RESULT_OK);
			finish();
		} else if (++retries >= settings.getInt("maxRetries", 5)) {
			setResult(RESULT_FAILED, new Intent().putExtra(EXTRA_RETRY_COUNT, retries));
			finish();
		} else {
			message.setText("Wrong pattern, try again");
		}
	}

	/** The 3x3 grid of dots; a stroke adds each dot it passes over once. */
	private class PatternView extends View {
		private final ArrayList<Integer> cells = new ArrayList<Integer>();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		PatternView(Context context) {
			super(context);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				cells.clear();
			int column = (int) (event.getX() * 3 / getWidth());
			int row = (int) (event.getY() * 3 / getHeight());
			if (column >= 0 && column < 3 && row >= 0 && row < 3 && !cells.contains(row * 3 + column))
				cells.add(row * 3 + column);
			if (event.getAction() == MotionEvent.ACTION_UP) {
				StringBuilder pattern = new StringBuilder();
				for (int cell : cells)
					pattern.append(cell);
				cells.clear();
				onPatternDrawn(pattern.toString());
			}
			invalidate();
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			for (int i = 0; i < 9; i++) {
				paint.setColor(cells.contains(i) ? Color.CYAN : Color.GRAY);
				canvas.drawCircle((i % 3 + 0.5f) * getWidth() / 3, (i / 3 + 0.5f) * getHeight() / 3,
						Math.min(getWidth(), getHeight()) / 12f, paint);
			}
		}
	}
}
