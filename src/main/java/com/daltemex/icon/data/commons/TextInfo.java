/*
 * Describes one run of text with its color and font, plus flags for merge tokens. In merge edit
 * mode, getForeground and getFont return a fixed black color and a fixed 10-point Roboto Sans
 * Serif font instead of the stored values. The setters keep writing the stored values, which come
 * back once the mode is turned off. equals and hashCode look only at the stored font, color and
 * text.
 */
package com.daltemex.icon.data.commons;

import com.daltemex.icon.data.fonts.GFont;

public class TextInfo {
    private ColorWithAlpha Foreground = new ColorWithAlpha(255, 0, 0, 0);
    private String Text;
    private boolean isMergeToken = false;
    private boolean shoulDrawMergeToken = false;
    /**
     * Public and unchecked; -1 is the initial value, and clone carries it over.
     */
    public int mergeIndex = -1;
    private boolean isMergeEditMode = false;
    private ColorWithAlpha blackColor = new ColorWithAlpha("#000000");

    private Font Font = new Font();
    /**
     * Built once per instance in the constructor and never replaced; setFont does not touch it.
     */
    private Font mergeFont;

    public TextInfo() {
        mergeFont = new Font();
        mergeFont.setSize(10);

        mergeFont.setBold(false);
        mergeFont.setUnderline(false);
        mergeFont.setItalic(false);

        mergeFont.setFamily(GFont.FONT_ROBOTO_SANS_SERIF);
    }

    public boolean getIsMergeEditMode() {
        return isMergeEditMode;
    }

    public void setMergeEditMode(boolean value) {
        isMergeEditMode = value;
    }

    public boolean getIsMergeToken() {
        return isMergeToken;
    }

    public boolean getShouldDrawMergeToken() {
        return shoulDrawMergeToken;
    }

    public void setIsMergeToken(boolean is) {
        isMergeToken = is;
    }

    public void setShoulDrawMergeToken(boolean should) {
        shoulDrawMergeToken = should;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        this.Text = text;
    }

    public ColorWithAlpha getForeground() {
        return (isMergeEditMode) ? blackColor : Foreground;
    }

    public void setForeground(ColorWithAlpha foreground) {
        this.Foreground = foreground;
    }

    public Font getFont() {
        return (isMergeEditMode) ? mergeFont : Font;
    }

    public void setFont(Font font) {
        this.Font = font;
    }

    @Override
    public TextInfo clone() {
        // Color and font are deep-copied through their clone methods. Edit mode is not copied, so
        // the copy starts outside it, with a fresh merge font from the constructor.
        TextInfo t = new TextInfo();
        t.setText(getText());
        t.setForeground(Foreground.clone());
        t.setFont(Font.clone());

        t.isMergeToken = isMergeToken;
        t.shoulDrawMergeToken = shoulDrawMergeToken;
        t.mergeIndex = mergeIndex;
        return t;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The merge flags, mergeIndex and edit mode are left out, so runs that differ only in
        // those are equal and hash alike, and sets or list comparisons treat them as the same run.
        result = prime * result + ((Font == null) ? 0 : Font.hashCode());
        result = prime * result + ((Foreground == null) ? 0 : Foreground.hashCode());
        result = prime * result + ((Text != null) ? Text.hashCode() : 0);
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
        TextInfo other = (TextInfo) obj;
        if (Font == null) {
            if (other.Font != null)
                return false;
        } else if (!Font.equals(other.Font))
            return false;
        if (Foreground == null) {
            if (other.Foreground != null)
                return false;
        } else if (!Foreground.equals(other.Foreground))
            return false;
        if (Text == null) {
            if (other.Text != null)
                return false;
        } else if (!Text.equals(other.Text))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "TextInfo [Text=" + Text + ", Foreground=" + Foreground + ", Font=" + Font + "]";
    }
}
