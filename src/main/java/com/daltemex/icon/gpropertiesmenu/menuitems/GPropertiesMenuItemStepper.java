/*
 * Builds a numeric stepper row for one property: a caption, an editable number field and
 * minus/plus buttons. The constructor picks the caption, the allowed range and an optional
 * one-character input limit from the property type. Button taps and finished edits both go through
 * validateInputValue. That method parses the text, clamps it to the range, updates which buttons
 * are enabled, reports the value to the owning GPropertiesInflater and writes the clamped number
 * back into the field. currentValue is the state shared by the buttons, which step it, and the
 * validator, which rewrites it.
 */
package com.daltemex.icon.gpropertiesmenu.menuitems;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltemex.icon.R;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.gpropertiesmenu.GPropertiesInflater;
import com.daltemex.icon.uicontrollers.SegmentImageButton;

public class GPropertiesMenuItemStepper extends GPropertiesMenuItem {

    EditText editView;
    SegmentImageButton btnStepperMinus, btnStepperPlus;

    /**
     * The range defaults to 0..999999 and is narrowed in the constructor for the width types.
     * currentValue holds the last stepped or validated value, which is the one reported to the
     * inflater.
     */
    private int minValue = 0, maxValue = 999999, currentValue = 0;


    public GPropertiesMenuItemStepper(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    /**
     * initValue is shown as given and is not clamped to the range. A button is disabled only on an
     * exact match with minValue or maxValue, so initValue 9 with maximum 8 leaves plus enabled
     * until the first validation.
     */
    @SuppressLint("InflateParams")
	public GPropertiesMenuItemStepper(GPropertiesInflater propertiesInflater, Context context, LayoutInflater inflater, Enums.PropertyType propertyType, int initValue, boolean hideSeparator) {
		super(propertiesInflater, context, inflater, propertyType);

        // length is the most characters the field accepts, and 0 means no limit. Counter step and
        // start-at have no limit, while every other type, including the default case, is limited
        // to one character.
        int length = 1;
        String labelText = "";
        currentValue = initValue;
        
        linearLayout = (LinearLayout) inflater.inflate(R.layout.view_object_property_stepper, null);
        
        switch (propertyType){
        	case COUNTER_STEP:
        		length = 0;
        		labelText =  this.context.getResources().getString(R.string.pi_step);
        		break;
        	case COUNTER_START_AT:
        		length = 0;
        		labelText =  this.context.getResources().getString(R.string.pi_startat);
        		break;

        	case IMAGE_BORDER_WIDTH:
        	case SHAPE_BORDER_WIDTH:
        		// Border widths accept 1 through 8, so every value in range fits the one-digit
        		// input limit.
        		minValue = 1; maxValue = 8;
        		labelText =  this.context.getResources().getString(R.string.pi_border_width);
        		break;
        	case COUNTER_WIDTH:
        		minValue = 1; maxValue = 6;
        		labelText =  this.context.getResources().getString(R.string.pi_width);
        		break;
        	case LINE_BORDER_WIDTH:
        		minValue = 1; maxValue = 8;
        		labelText =  this.context.getResources().getString(R.string.pi_width);
        		break;
        		
        	// Any other type keeps the 0..999999 range, but with the one-character limit only 0..9
        	// can be typed.
        	default:
        		break;
        }

        btnStepperMinus = (SegmentImageButton) linearLayout.findViewById(R.id.btnStepperMinus);
        btnStepperMinus.setOnClickListener(this.getOnClickListener());
        if (initValue == minValue) 
            btnStepperMinus.setEnabled(false);

        btnStepperPlus = (SegmentImageButton) linearLayout.findViewById(R.id.btnStepperPlus);
        btnStepperPlus.setOnClickListener(this.getOnClickListener());
        if (initValue == maxValue) 
            btnStepperPlus.setEnabled(false);
        
        TextView txtCaption = (TextView) linearLayout.findViewById(R.id.txtCaption);
        txtCaption.setText(labelText);
        
        editView = (EditText) linearLayout.findViewById(R.id.txtEditValue);
        editView.setText(String.valueOf(initValue));
        editView.addTextChangedListener(getTextWatcher());
        // The filter is set only when length is non-zero. setFilters replaces any filters declared
        // in the layout.
        if (length != 0) {
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(length);
            editView.setFilters(FilterArray);
        }
        // Leaving the field commits the typed value. Validation runs first, so the clamped value
        // is reported before GPropertiesInflater.onEditTextLostFocus receives the view.
        editView.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					validateInputValue();
					GPropertiesInflater.onEditTextLostFocus(v);
				}
			}
		});
        editView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
				// Enter key presses come with a non-null event, while the IME Done action may
				// arrive with a null event. The null check must come before the key code is read.
				if((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
					validateInputValue();
				}
				// Returning false leaves the action unconsumed, so the system's default handling
				// for it still runs.
				return false;
            }
        });
        
        if (hideSeparator) {
            View delimitter = linearLayout.findViewById(R.id.vwDelimiter);
            delimitter.setVisibility(View.GONE);
        }
        
        this.addView(linearLayout);
    }

    /**
     * Every callback in the returned watcher is empty, so typing alone changes nothing. Values are
     * taken only on focus loss, on Enter or Done, or on a button tap.
     */
    private TextWatcher getTextWatcher() {
        return new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        };
    }


    /**
     * Turns the field text into a value inside [minValue, maxValue], stores it and returns it.
     * Empty text yields minValue. Text that fails to parse, such as a lone "-" or a number too
     * large for an int, is treated by its sign as far below or far above the range. For example,
     * "-" becomes Integer.MIN_VALUE and then minValue. With range 1..8, "9" becomes 8 and disables
     * plus, and "0" becomes 1 and disables minus.
     */
    private int validateInputValue() {

        String inputValue =  editView.getText().toString();

        if (inputValue.length() == 0) {
            currentValue = minValue;
        } else {
            int value;
            try {
                value = Integer.parseInt(inputValue);
            } catch (NumberFormatException e) {
                value = inputValue.startsWith("-") ? Integer.MIN_VALUE : Integer.MAX_VALUE;
            }
            if (value < minValue) {
                currentValue = minValue;
            } else {
                currentValue = value;
            }
        }

        // The upper clamp runs after both branches, so it also catches Integer.MAX_VALUE from text
        // that could not be parsed.
        if (currentValue > maxValue) {
            currentValue = maxValue;
        }
        
        // currentValue now lies inside the range, so these two tests mean "at minimum" and "at
        // maximum".
        btnStepperMinus.setEnabled(currentValue != minValue);
        btnStepperPlus.setEnabled (currentValue < maxValue);

        // The inflater is notified on every validation, even when the value is unchanged. The
        // field is rewritten afterwards so that it shows the clamped number.
        this.propertiesInflater.onPropertyChanged(this.propertyType, currentValue);
        editView.setText(String.valueOf(currentValue));

        return currentValue;
    }

    /**
     * One listener serves both buttons. A view that is btnStepperMinus by identity steps down, and
     * any other view steps up. A step may briefly leave the range (minus at 1 gives 0), and
     * validateInputValue then clamps the value and reports it.
     */
    private OnClickListener getOnClickListener() {
        return new OnClickListener() {
            public void onClick(View v) {
            	if (v == btnStepperMinus) {
                    --currentValue;
                } else {
                    ++currentValue;
                }
                // The stepped value must be written into the field before validating, because
                // validateInputValue reads the field text, not currentValue.
                editView.setText(String.valueOf(currentValue));
                validateInputValue();
            	
            	// Resets the tapped segment button to unchecked after each press.
            	SegmentImageButton button = (SegmentImageButton) v;
                button.setChecked(false);
            }
        };
    }

}
