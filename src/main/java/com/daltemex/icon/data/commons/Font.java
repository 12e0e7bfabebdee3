/*
 * Holds a text style: a family name, a point size and four style flags, as a plain mutable value.
 * Size is stored in points, and the TWIPS methods convert through Converter on the way in and out,
 * so callers working in twips never handle the stored unit. clone, equals and hashCode all cover
 * the same six fields, so a clone compares equal to its source and hashes the same.
 */
package com.daltemex.icon.data.commons;

import com.daltemex.icon.core.Converter;

public class Font {
    private String Family;
    /**
     * Size in points; setSizeTWIPS converts into this unit before storing.
     */
    private float Size;
    private boolean Bold;
    private boolean Italic;
    private boolean Underline;
    private boolean Strikeout;

    public String getFamily() {
        return Family;
    }

    public void setFamily(String family) {
        this.Family = family;
    }

    public float getSize() {
        return Size;
    }

    /**
     * Converts the stored point size on each call, so it follows later setSize calls.
     */
    public float getSizeTWIPS()
    {
        return getSizeTWIPS(Size);
    }

    /**
     * Static so callers can convert any point value without a Font instance.
     */
    public static float getSizeTWIPS(float size)
    {
        return Converter.ptToTwip(size);
    }

    public void setSizeTWIPS(float size)
    {
        Size = Converter.twipToPt(size);
    }

    public void setSize(float size) {
        this.Size = size;
    }

    public boolean getBold() {
        return Bold;
    }

    public void setBold(boolean isBold) {
        this.Bold = isBold;
    }

    public boolean getItalic() {
        return Italic;
    }

    public void setItalic(boolean isItalic) {
        this.Italic = isItalic;
    }

    public boolean getUnderline() {
        return Underline;
    }

    public void setUnderline(boolean isUnderline) {
        this.Underline = isUnderline;
    }

    public boolean getStrikeout() {
        return Strikeout;
    }

    public void setStrikeout(boolean isStrikeout) {
        this.Strikeout = isStrikeout;
    }

    @Override
    public Font clone() {
        // Copies field by field through the accessors; the Family String reference is shared
        // rather than copied, and a String cannot change.
        Font font = new Font();
        font.setFamily(getFamily());
        font.setSize(getSize());
        font.setBold(getBold());
        font.setItalic(getItalic());
        font.setUnderline(getUnderline());
        font.setStrikeout(getStrikeout());
        return font;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false; the field order
        // here need not match equals, only the set of fields.
        result = prime * result + (Bold ? 1231 : 1237);
        result = prime * result + ((Family == null) ? 0 : Family.hashCode());
        result = prime * result + (Italic ? 1231 : 1237);
        result = prime * result + Float.floatToIntBits(Size);
        result = prime * result + (Strikeout ? 1231 : 1237);
        result = prime * result + (Underline ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Font other = (Font) obj;
        if (Bold != other.Bold)
            return false;
        if (Family == null) {
            if (other.Family != null)
                return false;
        } else if (!Family.equals(other.Family))
            return false;
        if (Italic != other.Italic)
            return false;
        // Comparing bit patterns rather than using != makes NaN equal to NaN and keeps 0.0f and
        // -0.0f apart, which matches floatToIntBits in hashCode.
        if (Float.floatToIntBits(Size) != Float.floatToIntBits(other.Size))
            return false;
        if (Strikeout != other.Strikeout)
            return false;
        if (Underline != other.Underline)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "Font [Family=" + Family + ", Size=" + Size + ", Bold=" + Bold + ", Italic=" + Italic + ", Underline="
                + Underline + ", Strikeout=" + Strikeout + "]";
    }

}
