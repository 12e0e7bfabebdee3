/*
 * Holds an image object on a label: the picture as Base64 text and/or decoded bytes, a border, and
 * horizontal and vertical flips. The two picture forms are kept in step lazily. setData stores
 * text and drops the bytes, getDataByteArray decodes on first request and caches the result, and
 * getData returns the text until bytes exist, after which it re-encodes the bytes. Border width is
 * stored at twenty times the user-facing value, and a second field keeps the width across hide and
 * show. Changes that alter the rendered bitmap, such as flips, rotation and new bytes, set the
 * flag asking for the bitmap to be rebuilt.
 */
package com.daltemex.icon.data.objects;

import android.util.Base64;

import com.daltemex.icon.data.commons.BaseObjectData;
import com.daltemex.icon.data.commons.ColorWithAlpha;
import com.daltemex.icon.data.commons.Enums;

public class ImageData extends BaseObjectData {
    /**
     * Base64 form of the image; _data is the decoded form and takes precedence once it is set.
     */
    protected String Data;
    /**
     * Stored at twenty times the user-facing line width; 0 means no border is drawn.
     */
    protected int BorderWidth;
    protected ColorWithAlpha BorderColor;
    protected boolean FlippedHorizontally;
    protected boolean FlippedVertically;
    /**
     * Saved width used to restore BorderWidth when the border is shown again. It starts at 20,
     * which is one user-facing unit, and differs from BorderWidth only by case.
     */
    protected int borderWidth;
    protected boolean IsBorderVisible;

    private byte[] _data;

    public ImageData() {
        BorderWidth = 0;
        BorderColor = new ColorWithAlpha(255, 0, 0, 0);
        FlippedHorizontally = false;
        FlippedVertically = false;
        borderWidth = 20;
        IsBorderVisible = true;
        Height = 1200.0F;
        Width = 1200.0F;
        scalingMode = Enums.ScalingMode.Proportional;
        objectType = Enums.ObjectType.Image;
    }

    public String getData() {
        // Returns the stored string when the bytes are not decoded yet; otherwise encodes _data.
        if (_data == null && Data != null)
            return Data;
        // Bytes set directly win over any older Data text, so a setDataByteArray call is reflected
        // here.
        return Base64.encodeToString(_data, Base64.DEFAULT);
    }

    public void setData(String data) {
        // Clearing the cached bytes makes the next getDataByteArray decode this new text instead
        // of returning the old picture.
        _data = null;
        Data = data;
        raiseOnPropertyChanged();
    }

    public int getBorderWidth() {
        return BorderWidth;
    }

    /**
     * Converts the stored value back to the user scale, so 60 gives 3. A zero width reports 1, and
     * integer division drops any remainder, so 50 gives 2.
     */
    public int getUserFriendlyLineWidth() {
        if (BorderWidth == 0)
            return 1;
        return BorderWidth / 20;
    }

    public void setBorderWidth(int borderWidth) {
        // Scales up by 20, so setBorderWidth(3) stores 60; the saved borderWidth is not updated
        // here.
        BorderWidth = borderWidth * 20;
        raiseOnPropertyChanged();
    }

    public boolean getBorderIsVisible() {
        // A border counts as visible only when it is both switched on and wider than 0, so the
        // defaults (on, width 0) report false.
        return IsBorderVisible && BorderWidth > 0;
    }

    /**
     * Hiding saves the width and sets BorderWidth to 0, and showing restores it. Hiding again while
     * already hidden keeps the saved width.
     */
    public void setBorderIsVisible(boolean borderVisible) {
        boolean wasVisible = IsBorderVisible;
        IsBorderVisible = borderVisible;
        // When shown, BorderWidth takes the saved width: hiding at 60 and then showing gives 60
        // again, and showing without an earlier hide gives the default 20.
        if (!IsBorderVisible) {
            if (wasVisible)
                this.borderWidth = BorderWidth;
            BorderWidth = 0;
        } else
            BorderWidth = this.borderWidth;

        raiseOnPropertyChanged();
    }

    @Override
    public void setRotateAngle(String rotateAngle) {
        super.setRotateAngle(rotateAngle);
        // The base class stores the angle first, and then the bitmap is marked for rebuilding
        // because rotation changes it.
        setNeedRecreateBitmap(true);
    }

    public ColorWithAlpha getBorderColor() {
        return BorderColor;
    }

    public void setBorderColor(ColorWithAlpha borderColor) {
        BorderColor = borderColor;
        raiseOnPropertyChanged();
    }

    @Override
    public boolean isProportional() {
        return scalingMode == Enums.ScalingMode.Proportional;
    }

    public boolean getFlippedHorizontally() {
        return FlippedHorizontally;
    }

    public void setFlippedHorizontally(boolean flippedHorizontally) {
        // The flag is only raised here, never cleared, and only when the value actually changes,
        // so setting the same flip twice forces no rebuild.
        needRecreateBitmap |= FlippedHorizontally != flippedHorizontally;
        FlippedHorizontally = flippedHorizontally;
        raiseOnPropertyChanged();
    }

    public boolean getFlippedVertically() {
        return FlippedVertically;
    }

    public void setFlippedVertically(boolean flippedVertically) {
        needRecreateBitmap |= FlippedVertically != flippedVertically;
        FlippedVertically = flippedVertically;
        raiseOnPropertyChanged();
    }

    public byte[] getDataByteArray() {
        // Bytes that were set without any text are returned as they are.
        if (Data == null && _data != null)
            return _data;

        // Decoded once and cached; later calls return the same array until setData clears it.
        if (_data == null && Data != null)
            _data = Base64.decode(Data, Base64.DEFAULT);
        return _data;
    }

    public void setDataByteArray(byte[] _data) {
        // Leaves Data untouched, but getData encodes these bytes from now on because _data is no
        // longer null.
        needRecreateBitmap = true;
        this._data = _data;
        raiseOnPropertyChanged();
    }

    public void copyTo(ImageData newImageData) {
        super.copyTo(newImageData);
        newImageData.Data = Data;
        // Decoding here fills this object's cache as well as the copy's, so both hold the same
        // array and the text is decoded only once.
        if (_data == null && Data != null)
            newImageData._data = _data = Base64.decode(Data, Base64.DEFAULT);
        else
            newImageData._data = _data;

        newImageData.BorderWidth = BorderWidth;
        // The colour is cloned, so changing one object's border colour leaves the other's alone.
        newImageData.BorderColor = BorderColor.clone();
        newImageData.FlippedHorizontally = FlippedHorizontally;
        newImageData.FlippedVertically = FlippedVertically;
        newImageData.IsBorderVisible = IsBorderVisible;
        newImageData.borderWidth = borderWidth;
        // Going through setRotateAngle also marks the copy's bitmap for rebuilding.
        newImageData.setRotateAngle(RotateAngle);
        // The scaling mode is copied last, after the rotation setter has run.
        newImageData.scalingMode = scalingMode;
    }

    /**
     * Hash and equality cover the text form Data, not the decoded byte array.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((BorderColor == null) ? 0 : BorderColor.hashCode());
        result = prime * result + BorderWidth;
        result = prime * result + ((Data == null) ? 0 : Data.hashCode());
        result = prime * result + (FlippedHorizontally ? 1231 : 1237);
        result = prime * result + (FlippedVertically ? 1231 : 1237);
        result = prime * result + (IsBorderVisible ? 1231 : 1237);
        result = prime * result + borderWidth;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        ImageData other = (ImageData) obj;
        if (BorderColor == null) {
            if (other.BorderColor != null)
                return false;
        } else if (!BorderColor.equals(other.BorderColor))
            return false;
        if (BorderWidth != other.BorderWidth)
            return false;
        if (Data == null) {
            if (other.Data != null)
                return false;
        } else if (!Data.equals(other.Data))
            return false;
        if (FlippedHorizontally != other.FlippedHorizontally)
            return false;
        if (FlippedVertically != other.FlippedVertically)
            return false;
        if (IsBorderVisible != other.IsBorderVisible)
            return false;
        if (borderWidth != other.borderWidth)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "ImageData [Id=" + Id + ", Left=" + Left + ", Top=" + Top
                + ", Width=" + Width + ", Height=" + Height + ", Editable="
                + Editable + ", RotateAngle=" + RotateAngle + ", ScalingMode="
                + scalingMode + "..., BorderWidth=" + BorderWidth
                + ", BorderColor=" + BorderColor + ", FlippedHorizontally="
                + FlippedHorizontally + ", FlippedVertically="
                + FlippedVertically + "]";
    }

}
