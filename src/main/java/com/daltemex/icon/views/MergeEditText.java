/*
 * An AppCompatEditText whose input connection reports no text input type, so input methods send
 * plain key events instead of editing text.
 */
package com.daltemex.icon.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class MergeEditText extends AppCompatEditText
{
    //region Constructors

    public MergeEditText(Context context)
    {
        super(context);
    }

    public MergeEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MergeEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    //endregion

    //region Instance members

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        // The false argument makes this a dummy connection rather than a full editor, and
        // TYPE_NULL tells the input method that the field has no editable text type.
        BaseInputConnection con = new BaseInputConnection(this, false);
        outAttrs.inputType = InputType.TYPE_NULL;

        return con;
    }

    //endregion
}
