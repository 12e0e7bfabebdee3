/*
 * Rectangle object that adds nothing to the fill-shape data except its type tag and a debug string
 * listing position, size, fill, line and editability.
 */
package com.daltemex.icon.data.objects;

import com.daltemex.icon.data.commons.BaseFillData;
import com.daltemex.icon.data.commons.Enums;

public class RectangleData extends BaseFillData {

    public RectangleData(){
        objectType = Enums.ObjectType.Rectangle;
    }

    @Override
    public String toString()
    {
        return "RectangleData [Id=" + Id + ", Left=" + Left + ", Top=" + Top + ", Width=" + Width + ", Height=" + Height +
                ", Fill=" + Fill + ", LineWidth=" + LineWidth + ", Line=" + Line + ", Editable=" + Editable + "]";
    }
}
