/*
 * Holds a text label object and decides which text runs to show. When the real text is empty,
 * getTextInfos returns placeholder runs instead, and it keeps a fixed copy of them while an
 * editable object is being merge-edited. Non-editable objects are shown grayed during
 * merge-editing. setPlaceholderText switches to a custom placeholder and records the current runs
 * as the originals.
 */
package com.daltemex.icon.data.objects;

import com.daltemex.icon.data.commons.BaseTextData;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.commons.TextElements;
import com.daltemex.icon.data.commons.TextInfo;
import com.daltemex.icon.util.LocalizationManager;

import java.util.ArrayList;

public class TextData extends BaseTextData {
    private TextElements PlaceholderElements;
    /**
     * Placeholder runs kept for merge-edit mode; they are filled on first need and then reused
     * instead of being rebuilt.
     */
    private ArrayList<TextInfo> originalTextInfos = new ArrayList<>();

    public TextData(){
        objectType = Enums.ObjectType.Text;
    }

    public ArrayList<TextInfo> getTextInfos() {
        // Text counts as empty when the list is null, has no entries, or has one entry whose text
        // is null or "", so one blank run still gets the placeholder.
        if (TextElements.getTextInfo() == null
                || TextElements.getTextInfo().size() == 0
                || (TextElements.getTextInfo().size() == 1
                && (TextElements.getTextInfo().get(0).getText() == null
                || TextElements.getTextInfo().get(0).getText()
                .length() == 0))) {

            ArrayList<TextInfo> placeholderInfos = null;

            // While merge-editing an editable object, keep the original placeholder infos
            if(isMergeEditMode() && getEditable()) {
                if(PlaceholderElements == null)
                    PlaceholderElements = new TextElements();
                // Built only once; later calls in this mode reuse the same runs.
                if(originalTextInfos.size() == 0)
                        originalTextInfos = fillWithPlaceholderText();
                PlaceholderElements.setTextInfo(originalTextInfos);
                placeholderInfos = PlaceholderElements.getTextInfo();
            }else {
                // Outside merge-edit, the placeholder runs are rebuilt on each call.
                placeholderInfos = fillWithPlaceholderText();
                if(PlaceholderElements == null)
                    PlaceholderElements = new TextElements();
                PlaceholderElements.setTextInfo(placeholderInfos);
                placeholderInfos = PlaceholderElements.getTextInfo();
            }
            return placeholderInfos;
        }

        // Non-editable objects are shown grayed while merge-editing
        if(isMergeEditMode() && !getEditable()) {
            return TextElements.getGrayedTextInfo();
        }

        return TextElements.getTextInfo();
    }

    public void setPlaceholderText(String text){
        super.setPlaceholderText(text);

        // Marking the placeholder as custom makes getPlaceholderString return the stored text
        // instead of the localized default.
        useCustomPlaceholder = true;

       // Each current run is cloned into originalTextInfos, and Font ends up as the font of the
       // last run.
       for(TextInfo ti : getTextInfos()){
         TextInfo copy = ti.clone();
         originalTextInfos.add(copy);
         Font = copy.getFont();

        }

        placeholderText = text;
    }

    public String getPlaceholderString() {
        if(useCustomPlaceholder)
        {
            return placeholderText;
        }
        else
            return LocalizationManager.getInstance().getTextPlaceHolderText();
    }

    public TextElements getTextElements(){

        // Only a null or empty list switches to PlaceholderElements here, while getTextInfos also
        // treats one blank run as empty. PlaceholderElements is created only inside getTextInfos,
        // so it is null until that method has run.
        if(TextElements.getTextInfo() == null || TextElements.getTextInfo().size() == 0)
            return PlaceholderElements;

        return TextElements;
    }

    public void setTextElements(TextElements textElements){
        this.TextElements = textElements;
    }

    public void copyTo(TextData newTextData){
        // Only base-class state is copied; the copy builds its own placeholder runs when they are
        // first needed.
        super.copyTo(newTextData);
    }

    public String toString()
    {
        return "TextData [Id=" + Id + ", Left=" + Left + ", Top=" + Top + ", Width=" + Width + ", Height=" + Height +
                ", Foreground=" + Foreground + ", Background=" + Background + ", RotateAngle=" + RotateAngle +
                ", Reflected=" + Reflected + ", Editable=" + Editable + ", HorizontalAlignment=" + horizontalAlignment +
                ", VerticalAlignment=" + verticalAlignment + ", IsTextVertical=" + IsTextVertical +
                ", ScalingMode=" + scalingMode + ", TextElements=" + TextElements + "]";
    }
}
