/*
 * Wraps a list of TextInfo runs and offers a deep copy and a grayed copy for display. The list
 * starts null and is only set through setTextInfo, which keeps the caller's list itself, so later
 * changes by the caller show here.
 */
package com.daltemex.icon.data.commons;

import java.util.ArrayList;

public class TextElements {

    private ArrayList<TextInfo> textInfo;

    public TextElements() {
    }

    public ArrayList<TextInfo> getTextInfo() {
        return textInfo;
    }

    /**
     * Needs setTextInfo first, because a null list makes the loop throw. Each run is cloned and
     * then recolored, so the stored runs keep their colors; all copies share one gray
     * ColorWithAlpha instance.
     */
    public ArrayList<TextInfo> getGrayedTextInfo() {
        ColorWithAlpha grayColor = new ColorWithAlpha("#B5B5B5");
        ArrayList<TextInfo> result = new ArrayList<TextInfo>();
        TextInfo ti = null;

        for (TextInfo info : textInfo) {
            ti = info.clone();
            ti.setForeground(grayColor);
            result.add(ti);
        }
        return result;
    }

    public void setTextInfo(ArrayList<TextInfo> textInfo) {
        this.textInfo = textInfo;
    }

    @Override
    public TextElements clone() {
        TextElements te = new TextElements();
        // A null list stays null in the copy instead of becoming empty, so equals still matches
        // the source.
        if (textInfo != null) {
            ArrayList<TextInfo> textInfo_l = new ArrayList<TextInfo>();
            for (TextInfo info : textInfo) {
                textInfo_l.add(info.clone());
            }
            te.setTextInfo(textInfo_l);
        }
        return te;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((textInfo == null) ? 0 : textInfo.hashCode());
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
        TextElements other = (TextElements) obj;
        // List equality compares the TextInfo runs pairwise in order, so the same runs in another
        // order are unequal.
        if (textInfo == null) {
            if (other.textInfo != null)
                return false;
        } else if (!textInfo.equals(other.textInfo))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "TextElements [textInfo=" + textInfo + "]";
    }
}
