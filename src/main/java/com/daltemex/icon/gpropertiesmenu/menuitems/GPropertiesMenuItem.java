/*
 * Common base for the rows of a properties menu. It is a LinearLayout that keeps the context, the
 * GPropertiesInflater that receives changes and the property type the row edits. Subclasses
 * inflate their own layout into linearLayout, add it as a child and report user choices through
 * propertiesInflater.onPropertyChanged.
 */
package com.daltemex.icon.gpropertiesmenu.menuitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.gpropertiesmenu.GPropertiesInflater;

public class GPropertiesMenuItem extends LinearLayout {
    protected LinearLayout linearLayout;
    protected GPropertiesInflater propertiesInflater;
    protected Enums.PropertyType propertyType;
    protected Context context;

    public GPropertiesMenuItem(Context context) {
        super(context);
        this.context = context;
    }
    public GPropertiesMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    public GPropertiesMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
    /**
     * Subclasses chain to this form. The three view-style constructors above leave
     * propertiesInflater and propertyType null, so a row built that way has no inflater to report
     * changes to.
     */
    public GPropertiesMenuItem(GPropertiesInflater propertiesInflater, Context context, LayoutInflater layoutInflater, Enums.PropertyType propertyType) {
        super(context);
        this.propertiesInflater = propertiesInflater;
        this.context = context;
        this.propertyType = propertyType;
    }

    public Enums.PropertyType getPropertyType() {
        return this.propertyType;
    }

    public void updateMenuItemWithValue(Object value) {

    }

    /**
     * Defaults to true; the alignment and data rows shown override it to false.
     */
    public boolean getIsClickable() {
        return true;
    }
}
