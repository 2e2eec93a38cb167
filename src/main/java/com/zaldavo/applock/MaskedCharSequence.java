/*
 * Wraps a source text so that it reads as a row of stars as long as the source.
 * PasswordMaskTransformation creates one for each text it transforms, and the length is taken from
 * the source on every call.
 */
package com.zaldavo.applock;

class MaskedCharSequence implements CharSequence
{
    public MaskedCharSequence(PasswordMaskTransformation pwmt, CharSequence source)
    {
        this.owner = pwmt;
        this.source = source;
    }

    @Override
    public char charAt(int index)
    {
        return '*'; // Every character is shown as a star
    }

    @Override
    public int length()
    {
        return source.length();
    }

    @Override
    public CharSequence subSequence(int start, int end)
    {
        return source.subSequence(start, end);
    }

    final PasswordMaskTransformation owner;

    private CharSequence source;
}
