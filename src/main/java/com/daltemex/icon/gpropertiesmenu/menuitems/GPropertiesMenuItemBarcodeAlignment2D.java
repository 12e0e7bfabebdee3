/*
 * Builds the two-dimensional barcode alignment row: three horizontal and three vertical segment
 * buttons, pre-checked from the BarcodeData's current horizontal and vertical alignment. All six
 * buttons share one listener that maps the tapped view's id to one of six BARCODE_ALIGNMENT_*
 * property types plus a text value, and hands both to the GPropertiesInflater. The horizontal ids
 * and messages match the one-dimensional alignment row, so the inflater receives the same
 * horizontal events from either row.
 */
package com.daltemex.icon.gpropertiesmenu.menuitems;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.daltemex.icon.R;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.objects.BarcodeData;
import com.daltemex.icon.gpropertiesmenu.GPropertiesInflater;
import com.daltemex.icon.uicontrollers.SegmentImageButton;

public class GPropertiesMenuItemBarcodeAlignment2D extends GPropertiesMenuItem {

    public GPropertiesMenuItemBarcodeAlignment2D(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @SuppressLint("InflateParams")
    public GPropertiesMenuItemBarcodeAlignment2D(GPropertiesInflater propertiesInflater, Context context, LayoutInflater layoutInflater, Enums.PropertyType type, BarcodeData barcodeData){
        super(propertiesInflater, context, layoutInflater, type);

        // Inflated with a null parent, so the XML root's layout_ attributes are dropped; addView
        // at the end attaches it with this row's default params.
        linearLayout = (LinearLayout)layoutInflater.inflate(R.layout.view_object_property_barcode_alignment2, null);
        // Both alignments are read once here; barcodeData must not be null, and later changes to
        // it do not update the checked states.
        Enums.HorizontalAlignment horizontalAlignment = barcodeData.getHorizontalAlignment();
        Enums.VerticalAlignment verticalAlignment = barcodeData.getVerticalAlignment();
        // A single listener instance is attached to all six buttons.
        View.OnClickListener onClickListener = getOnClickListener();
        SegmentImageButton segmentImageButtonHorizontalLeft = (SegmentImageButton)linearLayout.findViewById(R.id.rbBarcodeHorLeft);
        segmentImageButtonHorizontalLeft.setOnClickListener(onClickListener);
        // Each axis checks at most one button, the one equal to the value read above; a value
        // matching none leaves that axis unchecked.
        if (horizontalAlignment == Enums.HorizontalAlignment.Left)
            segmentImageButtonHorizontalLeft.setChecked(true);

        SegmentImageButton segmentImageButtonHorizontalCenter = (SegmentImageButton)linearLayout.findViewById(R.id.rbBarcodeHorCenter);
        segmentImageButtonHorizontalCenter.setOnClickListener(onClickListener);
        if (horizontalAlignment == Enums.HorizontalAlignment.Center)
            segmentImageButtonHorizontalCenter.setChecked(true);

        SegmentImageButton segmentImageButtonHorizontalRight = (SegmentImageButton) linearLayout.findViewById(R.id.rbBarcodeHorRight);
        segmentImageButtonHorizontalRight.setOnClickListener(onClickListener);
        if (horizontalAlignment == Enums.HorizontalAlignment.Right)
            segmentImageButtonHorizontalRight.setChecked(true);

        // The vertical group follows the same pattern against verticalAlignment, independently of
        // the horizontal group.
        SegmentImageButton segmentImageButtonVerticalTop = (SegmentImageButton)linearLayout.findViewById(R.id.rbBarcodeVertTop);
        segmentImageButtonVerticalTop.setOnClickListener(onClickListener);
        if (verticalAlignment == Enums.VerticalAlignment.Top)
            segmentImageButtonVerticalTop.setChecked(true);

        SegmentImageButton segmentImageButtonVerticalCenter = (SegmentImageButton) linearLayout.findViewById(R.id.rbBarcodeVertCenter);
        segmentImageButtonVerticalCenter.setOnClickListener(onClickListener);
        if (verticalAlignment == Enums.VerticalAlignment.Center)
            segmentImageButtonVerticalCenter.setChecked(true);

        SegmentImageButton segmentImageButtonVerticalBottom = (SegmentImageButton) linearLayout.findViewById(R.id.rbBarcodeVertBottom);
        segmentImageButtonVerticalBottom.setOnClickListener(onClickListener);
        if (verticalAlignment == Enums.VerticalAlignment.Bottom)
            segmentImageButtonVerticalBottom.setChecked(true);

        addView(linearLayout);
    }

    private View.OnClickListener getOnClickListener(){
        return new View.OnClickListener() {
            public void onClick(View v) {
                // Center exists on both axes, so the property type, not the string, tells them
                // apart: rbBarcodeHorCenter sends BARCODE_ALIGNMENT_CENTER with "Center", while
                // rbBarcodeVertCenter sends BARCODE_ALIGNMENT_VERT_CENTER with the same "Center".
                switch (v.getId()) {
                    case R.id.rbBarcodeHorLeft:
                        propertiesInflater.onPropertyChanged(Enums.PropertyType.BARCODE_ALIGNMENT_LEFT, "Left");
                        break;
                    case R.id.rbBarcodeHorCenter:
                        propertiesInflater.onPropertyChanged(Enums.PropertyType.BARCODE_ALIGNMENT_CENTER, "Center");
                        break;
                    case R.id.rbBarcodeHorRight:
                        propertiesInflater.onPropertyChanged(Enums.PropertyType.BARCODE_ALIGNMENT_RIGHT, "Right");
                        break;
                    case R.id.rbBarcodeVertTop:
                        propertiesInflater.onPropertyChanged(Enums.PropertyType.BARCODE_ALIGNMENT_VERT_TOP, "Top");
                        break;
                    case R.id.rbBarcodeVertCenter:
                        propertiesInflater.onPropertyChanged(Enums.PropertyType.BARCODE_ALIGNMENT_VERT_CENTER, "Center");
                        break;
                    case R.id.rbBarcodeVertBottom:
                        propertiesInflater.onPropertyChanged(Enums.PropertyType.BARCODE_ALIGNMENT_VERT_BOTTOM, "Bottom");
                        break;
                }
            }
        };
    }

    /**
     * Returns false, overriding the base default of true; input comes through the six inner
     * buttons.
     */
    @Override
    public boolean getIsClickable() {
        return false;
    }
}
