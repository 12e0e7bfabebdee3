package com.daltemex.icon.adapters;

import android.widget.TextView;

import com.daltemex.icon.views.ViewLabelReadOnly;

/**
 * class MenuHolder for holding the views of a label list item
 */
public class MenuHolder {
    /**
     * View references of one AdtMergeLabelTemplates row, kept as the row's tag for reuse.
     */
    TextView labelName;
    TextView labelModificationDate;
    ViewLabelReadOnly labelView;
}
