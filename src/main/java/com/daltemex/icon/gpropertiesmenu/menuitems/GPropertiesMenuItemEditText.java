/*
 * Builds a text-entry row of a properties menu for the text placed before or after a counter or
 * date-time value. The constructor shows the initial value, then attaches a watcher that reports
 * every edit to the GPropertiesInflater with newlines turned into spaces. It also attaches a focus
 * listener that passes the field to GPropertiesInflater.onEditTextLostFocus when focus leaves it.
 */
package com.daltemex.icon.gpropertiesmenu.menuitems;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltemex.icon.R;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.gpropertiesmenu.GPropertiesInflater;

public class GPropertiesMenuItemEditText extends GPropertiesMenuItem {
    EditText editView;

    public GPropertiesMenuItemEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @SuppressLint("InflateParams")
    public GPropertiesMenuItemEditText(
            GPropertiesInflater propertiesInflater,
            Context context,
            LayoutInflater inflater,
            Enums.PropertyType propertyType,
            Object value,
            Activity activity) {
        super(propertiesInflater, context, inflater, propertyType);

        // A null value is shown as an empty field, so toString below cannot throw.
        if (value == null) {
            value = "";
        }

        linearLayout = (LinearLayout) inflater.inflate(R.layout.view_object_property_edit_text, null);

        String caption = "";
        // Both text-before types share a caption, as do both text-after types. Other types leave
        // the caption empty.
        switch (propertyType) {
            case COUNTER_TEXT_BEFORE:
            case DATETIME_TEXT_BEFORE:
                caption = this.context.getResources().getString(R.string.pi_text_before);
                break;

            case COUNTER_TEXT_AFTER:
            case DATETIME_TEXT_AFTER:
                caption = this.context.getResources().getString(R.string.pi_text_after);
                break;
        }

        editView = (EditText) linearLayout.findViewById(R.id.txtEditData);
        editView.setText(value.toString());

        // The watcher is added after setText, so the initial value is not reported back as a
        // change.
        editView.addTextChangedListener(getTextWatcher());
        editView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    GPropertiesInflater.onEditTextLostFocus(v);
                }
            }
        });

        TextView txtCaption = (TextView) linearLayout.findViewById(R.id.txtCaption);
        txtCaption.setText(caption);

        addView(linearLayout);
    }

    /**
     * This row reports itself as not clickable. Its input arrives through the text watcher
     * instead.
     */
    @Override
    public boolean getIsClickable() {
        return false;
    }

    private TextWatcher getTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on each change, so every keystroke sends the whole current text. For
                // example, "a", newline, "b" is reported as "a b", while the field itself keeps
                // the newline.
                String editTextValue = s.toString();
                editTextValue = removeEnters(editTextValue);
                propertiesInflater.onPropertyChanged(propertyType, editTextValue);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }


    private String removeEnters(String value) {
        return value.replace("\n", " ");
    }

}
