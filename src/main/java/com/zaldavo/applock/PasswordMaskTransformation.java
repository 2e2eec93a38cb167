/*
 * Replaces the default dot masking with MaskedCharSequence, so password fields show one star per
 * character.
 */
package com.zaldavo.applock;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class PasswordMaskTransformation extends PasswordTransformationMethod
{
	@Override
	public CharSequence getTransformation(CharSequence source, View view)
	{
		return new MaskedCharSequence(this, source);
	}
}
