/*
 * A die-cut label whose rectangle can be resized directly through the twip setters, and whose
 * orientation change leaves the rectangle's sides as they are. Its copies get a freeform label
 * info built from the catalog info and the copy's running dimension.
 */
package com.daltemex.icon.data.labels;

import com.daltemex.icon.data.labels.catalog.LabelInfo;

public class CustomSizeLabel extends DieCutLabelEsselte {

    @Override
    public void setOrientation(String orientation) {
        // Unlike the parent, only the orientation string changes; width and height are not
        // swapped.
        Orientation = orientation;
    }

    @Override
    public void setLabelWidthTWIPS(float twipWidth) {
        Shape.getRectangle().setWidth(twipWidth);
        changesWereMade = true;
    }

    @Override
    public void setLabelHeightTWIPS(float twipHeight) {
        Shape.getRectangle().setHeight(twipHeight);
        changesWereMade = true;
    }

    @Override
    public void copyTo(BaseLabel labelNew, boolean clone) {
        super.copyTo(labelNew, clone);
        // Read after super.copyTo has cloned the shape: the width in landscape, the height
        // otherwise, which is the dimension the freeform info is built from.
        float oldHeight = labelNew.isOrientationLandscape() ?
                ((DieCutLabelEsselte)labelNew).getShape().getRectangle().getWidth() :
                ((DieCutLabelEsselte)labelNew).getShape().getRectangle().getHeight();
        ((DieCutLabelEsselte)labelNew).setLabelInfo(LabelInfo.cloneForFreeform(getLabelInfo(), oldHeight));
    }
}
