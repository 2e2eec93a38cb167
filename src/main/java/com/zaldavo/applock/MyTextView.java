/*
 * A TextView that draws its text in the bundled Sansation Bold font. Each of the three
 * constructors loads the font from assets, so it applies whether the view is created in code or
 * inflated from layout XML, and every instance loads the font file again.
 */
package com.zaldavo.applock;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView
{
	private Context context;

	public MyTextView(Context context)
	{
		super(context);
		this.context=context;
		this.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/Sansation_Bold.ttf"));
	}
	
	public MyTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context=context;
		this.setTypeface(Typeface.createFromAsset(this.context.getAssets(),"fonts/Sansation_Bold.ttf"));
	}
	
	public MyTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context=context;
		this.setTypeface(Typeface.createFromAsset(this.context.getAssets(),"fonts/Sansation_Bold.ttf"));
	}
}
