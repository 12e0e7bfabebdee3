/*
 * Span that renders its text range in a given typeface and simulates styling on the paint: bold as
 * fake-bold text, italic as a horizontal skew, and underline. Drawing and measuring both go
 * through one helper, so layout widths are computed with the same paint settings that are used for
 * drawing.
 */
package com.daltemex.icon.data;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

@SuppressLint ( "ParcelCreator" )
public class CustomTypefaceSpan
	extends TypefaceSpan
{

	private Typeface	typeface;
	private boolean		isBold		= false;
	private boolean		isItalic	= false;
	private boolean		isUnderline	= false;

	public CustomTypefaceSpan( String family, Typeface type, boolean isWithBold, boolean isWithItalic, boolean isWithUnderline )
	{
		super( family );

		int fontTypeStyle = 0;
		if( isBold )
			fontTypeStyle = Typeface.BOLD;
		else if( isItalic )
			fontTypeStyle = Typeface.ITALIC;
		typeface = Typeface.create( type, fontTypeStyle );
		isBold = isWithBold;
		isItalic = isWithItalic;
		isUnderline = isWithUnderline;
	}

	public boolean getBold()
	{
		return isBold;
	}

	public boolean getItalic()
	{
		return isItalic;
	}

	@Override
	public void updateDrawState( TextPaint ds )
	{
		applyTypeFace( ds, typeface );
	}

	@Override
	public void updateMeasureState( TextPaint paint )
	{
		applyTypeFace( paint, typeface );
	}

	private void applyTypeFace( TextPaint paint, Typeface tf )
	{
		paint.setFakeBoldText( isBold );
		// When the span is not italic, the paint's existing skew is left as it was rather than
		// reset to zero.
		if( isItalic )
			paint.setTextSkewX( -0.25f );
		paint.setUnderlineText( isUnderline );
		paint.setTypeface( tf );
	}
}
