/*
 * An EditText that takes its typeface from a font file in the app's assets. Every constructor
 * applies it, so the font is the same whether the field is built in code or from XML.
 */
package com.zaldavo.applock;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEditText extends EditText {
	private Context context;
	/**
	 * The path is relative to the assets folder, and each constructor loads a new Typeface from
	 * it.
	 */
	private String fontPath = "fonts/Digital_Light.ttf";

	static String defaultText = "";

	public MyEditText(Context context) {
		super(context);
		this.context = context;
		setTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setTypeface(Typeface.createFromAsset(this.context.getAssets(), fontPath));
	}

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setTypeface(Typeface.createFromAsset(this.context.getAssets(), fontPath));
	}
}
