/*
 * Side-menu entry that resolves its label and icon from resource ids once, when it is built, and
 * keeps an id and a separator flag.
 */
package com.daltemex.icon.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.daltemex.icon.util.Utility;

public class LeftMenuItem
{
	private int id;
	private String name;
	private Drawable drawable;
	private boolean isHaveSeparator = false;
	private boolean isDisabled = false;

	public LeftMenuItem( int id, int stringId, int drawableId, boolean isHaveSeparator, Context context )
	{
		this.id = id;
		this.isHaveSeparator = isHaveSeparator;
		// Both lookups happen here, so the context is used only during construction and is not
		// stored.
		name = context.getResources().getString( stringId );
		drawable = ContextCompat.getDrawable( context, drawableId );
	}

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public Drawable getDrawable()
	{
		if( isDisabled )
			return Utility.convertDrawableToGrayScale( drawable, false );
		else
			return drawable;
	}

	public boolean isHaveSeparator()
	{
		return isHaveSeparator;
	}

}
