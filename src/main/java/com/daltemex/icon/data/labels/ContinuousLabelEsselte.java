/*
 * Holds a continuous label's running length, leader, border width, style and auto-label flag on
 * top of BaseLabel, and maps them onto width and height in twips according to orientation. In
 * landscape the running length is the width and the catalog height is the height; any other
 * orientation swaps the two. The catalog height is converted from millimetres once and cached in
 * heightTWIPS until resetHeight clears it. The setters of copied properties raise changesWereMade,
 * and copyTo copies those same properties after the base copy.
 */
package com.daltemex.icon.data.labels;

import com.daltemex.icon.core.Converter;

public class ContinuousLabelEsselte extends BaseLabel {

    private float BorderWidth;
    private float LabelLength;
    private String Style = "None";
    private boolean IsAutoLabel;
    private float LabelLeader = 72 ;

    /**
     * -1 means "not computed yet"; the two size getters fill it lazily from the label info height,
     * resetHeight puts -1 back so the next call recomputes, and setNewHeight overrides it without
     * raising changesWereMade.
     */
    private float heightTWIPS = -1;

    /**
     * Change made by the latest setLabelLeader call; moving the leader from the default 72 to 100
     * stores 28.
     */
    private float deltaLeader = 0;


    public String getStyle() {
        return Style;
    }

    public void setStyle(String style) {
        Style = style;
        changesWereMade = true;
    }

    public float getBorderWidth() {
        return BorderWidth;
    }

    public void setBorderWidth(float borderWidth) {
        BorderWidth = borderWidth;
        changesWereMade = true;
    }

    @Override
    public float getLabelWidthTWIPS() {
        // Exact string match, so any value other than "Landscape" takes the portrait path.
        if(Orientation.equals("Landscape")) {
            return LabelLength;
        }
        if(heightTWIPS < 0)
            heightTWIPS = Converter.mmToTwip(getLabelInfo().getHeight());
        return heightTWIPS;
    }

    @Override
    public float getLabelHeightTWIPS() {
        if(Orientation.equals("Landscape")) {
            if(heightTWIPS < 0) {
                heightTWIPS = Converter.mmToTwip(getLabelInfo().getHeight());
            }
            return heightTWIPS;
        }
        return LabelLength;
    }

    public void resetHeight() {
        heightTWIPS = -1;
    }

    public boolean getIsAutoLabel() {
        return IsAutoLabel;
    }

    public void setIsAutoLabel(boolean isAutoLabel) {
        IsAutoLabel = isAutoLabel;
        changesWereMade = true;
    }

    public float getLabelLength() {
        return LabelLength;
    }

    @Override
    public void setLabelLength(float labelLength) {
        LabelLength = labelLength;
        changesWereMade = true;
    }

    public void setDeltaLabelLength(float delta) {
        LabelLength += delta;
        changesWereMade = true;
    }

    public void setNewHeight(float height) {
        heightTWIPS = height;
    }

    public float getLabelLeader() {
        return LabelLeader;
    }

    public float getDeltaLeader() {
        return deltaLeader;
    }

    public void setLabelLeader(float labelLeader, boolean newUnit) {
        // Taken before the field is overwritten, so it measures new minus old leader.
        deltaLeader = labelLeader - LabelLeader;
        LabelLeader = labelLeader;
        changesWereMade = true;
    }

    public void setNewLabelLength(float length) {
        // A leader sits at both ends of the content; with the default leader 72 and a length of
        // 500 the stored length is 644.
        LabelLength = LabelLeader * 2 + length;
        changesWereMade = true;
    }


    @Override
    public String toString() {
        return "ContinuousLabelEsselte [Id=" + Id + ", space=" + space +
                ", Orientation=" + Orientation + ", IsAutoLabel=" + getIsAutoLabel() + ", LabelLength=" + getLabelLength() +
                ", LabelLeader=" + getLabelLeader() + ", LabelElements=" + getLabelElements() +
                "]";
    }

    @Override
    public void copyTo(BaseLabel labelNew, boolean clone) {
        super.copyTo(labelNew, clone);
        // labelNew must be a ContinuousLabelEsselte or the cast throws; heightTWIPS and
        // deltaLeader are not copied, so the copy recomputes its height on first use.
        ContinuousLabelEsselte label = (ContinuousLabelEsselte) labelNew;
        label.LabelLeader = this.LabelLeader;
        label.LabelLength = this.LabelLength;
        label.IsAutoLabel = this.IsAutoLabel;
        label.BorderWidth = this.BorderWidth;
        label.Style = this.Style;
    }


}
