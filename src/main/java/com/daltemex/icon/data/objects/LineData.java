/*
 * Adds an orientation string to the shared shape data of a line object and carries it through
 * copying, hashing, equality and the debug string on top of the base-class fields.
 */
package com.daltemex.icon.data.objects;

import com.daltemex.icon.data.commons.BaseShapeData;
import com.daltemex.icon.data.commons.Enums;

public class LineData extends BaseShapeData {

    private String Orientation;

    public LineData(){
        objectType = Enums.ObjectType.Line;
    }

    public String getOrientation()
    {
        return Orientation;
    }

    public void setOrientation(String orientation)
    {
        // Stores the value without raising a property-changed event.
        Orientation = orientation;
    }

    public void copyTo(LineData newLineData)
    {
        super.copyTo(newLineData);
        newLineData.Orientation = Orientation;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();

        // A null orientation hashes as 0, which matches equals treating two null orientations as
        // equal.
        result = prime * result + ((Orientation == null) ? 0 : Orientation.hashCode());

        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Requires an exact class match, so a subclass with the same fields is not equal.
        if (getClass() != obj.getClass())
            return false;
        LineData other = (LineData)obj;
        if (Orientation == null)
        {
            if (other.Orientation != null)
                return false;
        }
        else if (!Orientation.equals(other.Orientation))
            return false;

        return true;
    }

    @Override
    public String toString()
    {
        return "LineData [Id=" + Id + ", Left=" + Left + ", Top=" + Top + ", Width=" + Width  + ", Height=" + Height +
                ", LineWidth=" +  LineWidth  + ", Line=" + Line + ", Orientation=" + Orientation + ", Editable=" + Editable + "]";
    }
}
