/*
 * Holds the shared state of a text object (colors, alignment, border, an object-level Font and a
 * list of styled runs kept in TextElements) and converts between those runs and Android Spannable
 * text. Content comes in through setSpannableText, setAddress, setDPostValue, setMergeFieldValue
 * or setTextInfo, each of which replaces or edits the run list. It goes out through getText and
 * getSpannableText. While merge editing is on for a variable object that is not showing
 * placeholder text, several getters return fixed values instead of the stored ones. getTextInfos
 * returns null here, so run-aware methods fall back to the single Font field unless a subclass
 * overrides it.
 */
package com.daltemex.icon.data.commons;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import com.daltemex.icon.data.CustomTypefaceSpan;
import com.daltemex.icon.data.addressbook.Address;
import com.daltemex.icon.data.fonts.FontsSizes;
import com.daltemex.icon.data.fonts.GFont;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.merge.MergeTextSpan;

import java.util.ArrayList;

/**
 * Shared data for text-based objects.
 */
public abstract class BaseTextData extends BaseObjectData {

    /**
     * Object-level text color: it is used when no runs exist and as the color of runs built by
     * setDPostValue and setAddress.
     */
    protected ColorWithAlpha Foreground = new ColorWithAlpha(255, 0, 0, 0);
    protected ColorWithAlpha Background = new ColorWithAlpha(0, 0, 0, 0);
    protected boolean Reflected = false;
    protected Enums.HorizontalAlignment horizontalAlignment = Enums.HorizontalAlignment.Left;
    protected Enums.VerticalAlignment verticalAlignment = Enums.VerticalAlignment.Top;
    protected boolean IsTextVertical = false;
    protected Font Font = new Font();
    protected TextElements TextElements = new TextElements();
    /**
     * Placeholder string field; fillWithPlaceholderText takes its text from getPlaceholderString
     * instead.
     */
    protected String placeholderText = "";
    /**
     * When true, fillWithPlaceholderText colors the placeholder with getForeground() instead of
     * the fixed gray.
     */
    protected boolean useCustomPlaceholder = false;
    public boolean isAddressWasApplied;
    /**
     * True while the content is the placeholder. The merge-mode getter overrides, getSpannableText
     * and resetSpans check it, so it must be cleared whenever real text is stored.
     */
    public boolean isPlaceholderText = false;

    /**
     * Border style and width are set as a pair by setBorderStyle(int); the string form changes
     * only the style.
     */
    private String borderStyle = "None";
    private int borderWidth = 0;

    /**
     * Runs that begin each line of the first formatted text seen by
     * applyCurrentFormatingToAddress. It is built once and nothing in this class clears it, so
     * later addresses reuse the line styles captured the first time.
     */
    private ArrayList<TextInfo> firstInfoFromLine = new ArrayList<>();

    /**
     * Fixed colors used while merge editing: gray for non-editable objects, black for editable
     * ones and white for the background.
     */
    private ColorWithAlpha grayColor = new ColorWithAlpha("#B5B5B5");
    private ColorWithAlpha blackColor = new ColorWithAlpha("#000000");
    private ColorWithAlpha whiteColor = new ColorWithAlpha("#FFFFFF");
    /**
     * Font used to draw every run while in merge edit mode, so merge tokens look the same whatever
     * the user styling.
     */
    private Font mergeFont;

    // default font plus the fixed font used to display merge fields
    public BaseTextData () {
        // The base data is set up first, then the default family and size from the font catalogs
        // are applied to the object-level Font.
        super();
        Font.setFamily(GFont.getDefaultFontName());
        int defaultFontSize = FontsSizes.getDefaultFontSize();
        Font.setSize(defaultFontSize);

        // The merge font is built separately with fixed settings, so it is independent of the
        // user's Font.
        Font f = new Font();
        f.setSize(10);
        f.setBold(false);
        f.setUnderline(false);
        f.setItalic(false);
        f.setFamily("Roboto Sans Serif");
        mergeFont = f;
    }

    public void clearTextInfo () {
        TextElements.getTextInfo().clear();
    }

    @Override
    public String getRotateAngle() {
        // Merge-edited variable fields are always drawn unrotated, whatever angle is stored.
        if (isMergeEditMode() && !isPlaceholderText && isVariable()) {return "Angle0";}
        return RotateAngle;
    }

    @Override
    public float getRotateAngleDegrees() {
        if (isMergeEditMode() && !isPlaceholderText && isVariable()) {return 0;}
        return rotateAngleDegrees;
    }

    public String getBorderStyle() { return borderStyle; }

    public void setBorderStyle(String borderStyle) { this.borderStyle = borderStyle; }

    /**
     * Maps a picker position to a width and style pair, for example position 2 gives width 40 with
     * "Line" and position 4 gives width 20 with "SmallDashedLine". Any other position leaves both
     * values unchanged but still raises a change event.
     */
    public void setBorderStyle(int position) {
        switch (position) {
            case 0:
                setBorderWidth(0);
                setBorderStyle("None");
                break;
            case 1:
                setBorderWidth(20);
                setBorderStyle("Line");
                break;
            case 2:
                setBorderWidth(40);
                setBorderStyle("Line");
                break;
            case 3:
                setBorderWidth(60);
                setBorderStyle("Line");
                break;
            case 4:
                setBorderWidth(20);
                setBorderStyle("SmallDashedLine");
                break;
            case 5:
                setBorderWidth(20);
                setBorderStyle("DashedLine");
                break;
            default:
                break;
        }
        raiseOnPropertyChanged();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        raiseOnPropertyChanged();
    }

    public ColorWithAlpha getBackground() {
        // Merge-edited variable fields get a white background so the field reads clearly whatever
        // color is stored.
        if (isMergeEditMode() && !isPlaceholderText && isVariable()) {return whiteColor;}
        return Background;
    }

    public void setBackground(ColorWithAlpha background) {
        Background = background;
        raiseOnPropertyChanged();
    }

    public boolean getReflected() {
        if (isMergeEditMode() && !isPlaceholderText && isVariable()) {return false;}
        return Reflected;
    }

    public void setReflected(boolean reflected) {
        Reflected = reflected;
        raiseOnPropertyChanged();
    }

    public Enums.HorizontalAlignment getHorizontalAlignment() {
        if (isMergeEditMode() && !isPlaceholderText && isVariable()) {return Enums.HorizontalAlignment.Left;}
        return horizontalAlignment;
    }

    /**
     * Matching is exact and case-sensitive. An unrecognized string leaves the current alignment as
     * it is, and no change event is raised.
     */
    public void parseHorizontalAlignment(String alignmentInString) {
        if (alignmentInString.equals("Left")) {
            horizontalAlignment = Enums.HorizontalAlignment.Left;
        }
        if (alignmentInString.equals("Center")) {
            horizontalAlignment = Enums.HorizontalAlignment.Center;
        }
        if (alignmentInString.equals("Right")) {
            horizontalAlignment = Enums.HorizontalAlignment.Right;
        }
        if (alignmentInString.equals("CenterBlock")) {
            horizontalAlignment = Enums.HorizontalAlignment.CenterBlock;
        }
    }

    public void setHorizontalAlignment(Enums.HorizontalAlignment horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
        raiseOnPropertyChanged();
    }

    public Enums.VerticalAlignment getVerticalAlignment() {
        if (isMergeEditMode() && !isPlaceholderText && isVariable()) {return Enums.VerticalAlignment.Top;}
        return verticalAlignment;
    }

    /**
     * Same rules as parseHorizontalAlignment: unknown values are ignored silently and no event is
     * raised.
     */
    public void parseVerticalAlignment(String alignmentInString) {
        switch (alignmentInString) {
            case "Top":
                verticalAlignment = Enums.VerticalAlignment.Top;
                break;
            case "Center":
                verticalAlignment = Enums.VerticalAlignment.Center;
                break;
            case "Bottom":
                verticalAlignment = Enums.VerticalAlignment.Bottom;
                break;
            default:
                break;
        }
    }

    public void setVerticalAlignment(Enums.VerticalAlignment verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
        raiseOnPropertyChanged();
    }

    public boolean getIsTextVertical() {
        if (isMergeEditMode() && !isPlaceholderText && isVariable()) {return false;}
        return IsTextVertical;
    }

    /**
     * Turning vertical text on forces horizontal alignment to Center. Turning it off does not
     * restore the earlier alignment.
     */
    public void setIsTextVertical(boolean isTextVertical) {

        if (IsTextVertical != isTextVertical) {
            if (isTextVertical) {
                if (horizontalAlignment != Enums.HorizontalAlignment.Center) {
                    horizontalAlignment = Enums.HorizontalAlignment.Center;
                }
            }
        }

        IsTextVertical = isTextVertical;
        raiseOnPropertyChanged();
    }

    /**
     * Returns the stored color without the merge-mode overrides that getForeground applies.
     */
    public ColorWithAlpha getObjectForeground() {
        return Foreground;
    }

    public ColorWithAlpha getForeground() {
        // This check and the next use getEditable and not isVariable, unlike the other merge
        // overrides. Non-editable objects are gray in merge mode even while showing a placeholder.
        if (isMergeEditMode() && !getEditable()) { return grayColor; }

        if (isMergeEditMode() && getEditable() && !isPlaceholderText) { return blackColor; }

        return Foreground;
    }

    /**
     * Returns the object-level Font directly, with no merge override and no run lookup.
     */
    public Font getFontMerge() { return Font; }

    /**
     * The font of the first run stands for the whole text. The object-level Font is used only when
     * there are no runs.
     */
    public Font getFont() {
        if (isMergeEditMode() && !isPlaceholderText && isVariable()) {return mergeFont;}
        ArrayList<TextInfo> textInfos = getTextInfos();
        if (textInfos == null || textInfos.size() == 0) {
            return Font;
        }
        TextInfo textData = textInfos.get(0);
        return textData.getFont();
    }

    @Override
    public Enums.ScalingMode getScalingMode() {
        if (isMergeEditMode() && !isPlaceholderText && isVariable()) {return Enums.ScalingMode.ShrinkToFit;}
        return scalingMode;
    }

    /**
     * Replaces only the object-level font; existing runs keep their own fonts.
     */
    public void setFont(Font font) {
        Font = font;
        raiseOnPropertyChanged();
    }

    /**
     * Sets the object color without touching the runs and without raising a change event, unlike
     * setForeground.
     */
    public void setBaseDataForeground(ColorWithAlpha foreground) {
        Foreground = foreground;
    }

    /**
     * Stores the color on the object and on every run, so mixed colors collapse to a single color.
     */
    public void setForeground(ColorWithAlpha foreground) {
        Foreground = foreground;
        // apply to all chars in text
        ArrayList<TextInfo> textInfos = getTextInfos();

        if (textInfos == null || textInfos.size() == 0) {
            Foreground = foreground;
        } else {
            for (TextInfo textData : textInfos) {
                textData.setForeground(foreground);
            }
        }
        raiseOnPropertyChanged();
    }

    /**
     * Like getFont, this reports the first run's size as the size of the whole text.
     */
    public float getFontSize() {
        ArrayList<TextInfo> textInfos = getTextInfos();
        if (textInfos == null || textInfos.size() == 0) {
            return Font.getSize();
        }
        TextInfo data = textInfos.get(0);
        return data.getFont().getSize();
    }

    /**
     * Updates the object-level font and every run's font, so sizes mixed by the user become one
     * size. The family, bold, italic and underline setters below follow the same pattern.
     */
    public void setFontSize(float newSize) {
        ArrayList<TextInfo> textInfos = getTextInfos();
        if (textInfos == null || textInfos.size() == 0) {
            Font.setSize(newSize);
        } else {
            Font.setSize(newSize);
            for (TextInfo data : textInfos) {
                data.getFont().setSize(newSize);
            }
        }
        raiseOnPropertyChanged();
    }

    public void setFontFamily(String fontFamilyName) {
        ArrayList<TextInfo> textInfos = getTextInfos();
        if (textInfos == null || textInfos.size() == 0) {
            Font.setFamily(fontFamilyName);
        } else {
            Font.setFamily(fontFamilyName);
            for (TextInfo data : textInfos) {
                data.getFont().setFamily(fontFamilyName);
            }
        }
        raiseOnPropertyChanged();
    }

    public void setIsBold(boolean isBold) {
        ArrayList<TextInfo> textInfos = getTextInfos();
        if (textInfos == null || textInfos.size() == 0) {
            Font.setBold(isBold);
        } else {
            Font.setBold(isBold);
            for (TextInfo data : textInfos) {
                data.getFont().setBold(isBold);
            }
        }
        raiseOnPropertyChanged();
    }

    public void setIsItalic(boolean isItalic) {
        ArrayList<TextInfo> textInfos = getTextInfos();
        if (textInfos == null || textInfos.size() == 0) {
            Font.setItalic(isItalic);
        } else {
            Font.setItalic(isItalic);
            for (TextInfo data : textInfos) {
                data.getFont().setItalic(isItalic);
            }
        }
        raiseOnPropertyChanged();
    }

    public void setIsUnderline(boolean isUnderline) {
        ArrayList<TextInfo> textInfos = getTextInfos();
        if (textInfos == null || textInfos.size() == 0) {
            Font.setUnderline(isUnderline);
        } else {
            Font.setUnderline(isUnderline);
            for (TextInfo data : textInfos) {
                data.getFont().setUnderline(isUnderline);
            }
        }
        raiseOnPropertyChanged();
    }

    /**
     * Copies the given runs into the existing list instance and keeps that instance. A missing
     * TextElements or a null list is created first; a new TextElements takes the argument list
     * itself.
     */
    public void setTextInfo(ArrayList<TextInfo> textInfo) {
        if(TextElements != null && TextElements.getTextInfo() != null){
            TextElements.getTextInfo().clear();
        }

        if (TextElements == null) {
            TextElements = new TextElements();
            TextElements.setTextInfo(textInfo);
        } else {
            if (TextElements.getTextInfo() == null){
                TextElements.setTextInfo(new ArrayList<>());
            }

            TextElements.getTextInfo().addAll(textInfo);
        }

        raiseOnPropertyChanged();
    }

    /**
     * Reads TextElements directly instead of getTextInfos, concatenating run texts in order. No
     * runs gives an empty string.
     */
    public String getText() {
        if (TextElements.getTextInfo() == null || TextElements.getTextInfo().size() == 0 ) {return "";}

        ArrayList<TextInfo> textInfos = TextElements.getTextInfo();

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < textInfos.size(); i++) {
            TextInfo textData = textInfos.get(i);
            stringBuilder.append(textData.getText());
        }
        return stringBuilder.toString();
    }

    /**
     * Replaces all runs with one run carrying the value in the object color and font, and leaves
     * placeholder mode.
     */
    public void setDPostValue(String dPostValue) {
        ArrayList<TextInfo> textInfos = new ArrayList<>();
        TextInfo textInfo = getTextInfoWithData(dPostValue, Foreground, Font);
        textInfos.add(textInfo);
        if (TextElements.getTextInfo() != null) {
            TextElements.getTextInfo().clear();
        }
        TextElements.setTextInfo(textInfos);
        isPlaceholderText = false;
        raiseOnPropertyChanged();
    }

    public void setAddress(Address address) {
        // A null address is ignored: the current runs and the placeholder flag stay as they are.
        if (address == null) {return;}
        ArrayList<TextInfo> textInfos = new ArrayList<>();

        // The existing line styling is reused when possible; otherwise the whole printable address
        // becomes one run in the object style.
        boolean isApplied = applyCurrentFormatingToAddress(address, textInfos);
        if (!isApplied) {
            TextInfo textData = getTextInfoWithData(address.getPrintableString(), Foreground, Font);
            textInfos.add(textData);
        }
        if (TextElements.getTextInfo() != null) {
            TextElements.getTextInfo().clear();
        }
        TextElements.setTextInfo(textInfos);
        isPlaceholderText = false;
        raiseOnPropertyChanged();
    }

    /**
     * Re-styles each line of the address with the style of the run that begins the same line in
     * the current text, and fills resultInfos. Returns false, adding nothing, when there are no
     * current runs.
     */
    private boolean applyCurrentFormatingToAddress (Address address, ArrayList<TextInfo> resultInfos) {
        String[] dataString = address.getPrintableString().split("\n");
        ArrayList<TextInfo> textInfos = TextElements.getTextInfo();
        if (textInfos != null && textInfos.size() > 0) {

            // Builds the line-start table once. Runs are collected until one contains a newline;
            // the first collected run is recorded as that line's start. If the newline is not the
            // last character of that run, the run is also recorded as the start of the next line.
            // Only the first newline in a run is looked at. For runs "Name\n", "Street\n", "City"
            // the table is [run0, run1, run2].
            if (firstInfoFromLine.size() == 0) {
                ArrayList<TextInfo> tempInfos = new ArrayList<>();
                for (int i = 0; i < textInfos.size(); i++) {
                    TextInfo textData = textInfos.get(i);
                    tempInfos.add(textData);
                    String text = textData.getText();
                    if (text.contains("\n")) {
                        firstInfoFromLine.add(tempInfos.get(0));
                        int newLineIndex = text.indexOf("\n");

                        if (newLineIndex < text.length() - 1) {
                            firstInfoFromLine.add(textData);
                        }
                        tempInfos.clear();

                    } else if (i == textInfos.size() - 1 && !text.contains("\n")) {
                        firstInfoFromLine.add(tempInfos.get(0));
                    }
                }
            }

            TextInfo previousInfo = null;
            for (int i = 0; i < dataString.length; i++) {
                String addressStringLine = dataString[i];

                // An address line beyond the recorded lines reuses the style of the previous line.
                // With three recorded lines, a fourth address line takes run2's style.
                TextInfo textInfoToSet = previousInfo;
                if (i < firstInfoFromLine.size()) {
                    TextInfo textInfo = firstInfoFromLine.get(i);
                    if (textInfo != null) {
                        textInfoToSet = textInfo;
                        previousInfo = textInfo;
                    }
                }
                Font font = textInfoToSet.getFont();


                // Every line except the last gets its newline back, because split removed them.
                TextInfo textInfo = getTextInfoWithData(addressStringLine + (i < dataString.length - 1 ? "\n" : ""),
                        textInfoToSet.getForeground(), font);

                resultInfos.add(textInfo);
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Builds one run from the text, color and font, then sets the font's bold, italic, underline
     * and size values again on the run's font.
     */
    private TextInfo getTextInfoWithData(String textData, ColorWithAlpha foreground, Font font ) {
        TextInfo textInfo =  new TextInfo();

        textInfo.setText(textData);
        textInfo.setForeground(foreground);

        textInfo.setFont(font);
        textInfo.getFont().setBold(font.getBold());
        textInfo.getFont().setItalic(font.getItalic());
        textInfo.getFont().setUnderline(font.getUnderline());
        textInfo.getFont().setSize(font.getSize());

        return textInfo;
    }

    /**
     * Returns a new one-run list and does not store it; the caller decides where it goes. The flag
     * is set here so the getters treat the object as showing placeholder text.
     */
    protected ArrayList<TextInfo> fillWithPlaceholderText () {
        ColorWithAlpha foregrundColor = new ColorWithAlpha();
        if (useCustomPlaceholder) {
            foregrundColor = getForeground();
        } else {
            // The default placeholder color is the same gray as grayColor.
            foregrundColor.setARGB(Color.parseColor("#B5B5B5"));
        }
        TextInfo textInfo = getTextInfoWithData(getPlaceholderString(), foregrundColor, Font);
        ArrayList<TextInfo> textInfos = new ArrayList<>();
        textInfos.add(textInfo);
        isPlaceholderText = true;
        return textInfos;
    }

    /**
     * Only raises the placeholder flag.
     */
    public void setPlaceholderText(String placeholderText) {
        isPlaceholderText = true;
    }

    /**
     * The argument must be a SpannableStringBuilder, because it is cast and edited in place, so
     * the caller's text and spans change too. Only spaces and '\n' are removed. For example "
     * \nHi \n" becomes "Hi": the leading run of indices 0 to 2 goes first, then the trailing "
     * \n".
     */
    private String trimTopAndBottomLines(Spanned spannedSpace) {
        SpannableStringBuilder stringBuilder = (SpannableStringBuilder)spannedSpace;
        int lastIndexToDelete = -1;
        for (int i = 0; i < stringBuilder.length(); i++) {
            char currentChar = stringBuilder.charAt(i);

            if (currentChar != ' ' && currentChar != '\n') {
                break;
            } else {
                lastIndexToDelete = i;
            }
        }
        if (lastIndexToDelete > -1) {
            stringBuilder.replace(0, lastIndexToDelete + 1, "");
        }

        int indexToDelete = -1;
        for (int i = stringBuilder.length() - 1; i >= 0; i--) {
            char currentChar = stringBuilder.charAt(i);

            if (currentChar != ' ' && currentChar != '\n') {
                break;
            } else {
                indexToDelete = i;
            }
        }
        if (indexToDelete > -1) {
            stringBuilder.replace(indexToDelete, stringBuilder.length(), "");
        }

        return stringBuilder.toString();
    }

    public Spannable getSpannableText(float oneToOneScaleForSaveFile){
        String text = getText();
        Spannable spannableSpace = new SpannableString(text);
        ArrayList<TextInfo> textInfos = getTextInfos();

        // For placeholder text an empty spannable carrying the style spans over 0..0 is returned.
        // The spans are inclusive at both ends, so text typed into it takes that style.
        if (isPlaceholderText) {
            Spannable spanString = new SpannableString("");
            ColorWithAlpha foreground = getForeground();
            Font font = Font;

            if (isMergeEditMode()) {
                foreground = blackColor;
                font = mergeFont;
            }

            setupSpans(spanString,font,foreground.getARGB(),0,0,font.getBold(),font.getItalic(),font.getUnderline(), false, oneToOneScaleForSaveFile);
            return spanString;
        }

        // With the base getTextInfos returning null, callers get the plain text with no styling.
        if (textInfos == null) {return spannableSpace;}

        int start = 0;
        for (int i = 0; i < textInfos.size(); i++) {
            TextInfo textData = textInfos.get(i);

            ColorWithAlpha foreground = textData.getForeground();
            // In merge edit mode every run is drawn with mergeFont, keeping only its own color.
            Font font = isMergeEditMode() ? mergeFont : textData.getFont();

            // While start is still 0, the run is located with indexOf; after that runs are placed
            // one after another. For runs "Ab" and "cd", the first covers 0..2 and the second
            // 2..4.
            if (start == 0) {
                start = text.indexOf(textData.getText());
            }
            final int end = start + textData.getText().length();

            setupSpans(spannableSpace,font,foreground.getARGB(),start,end,font.getBold(),font.getItalic(),font.getUnderline(), textData.getIsMergeToken(), oneToOneScaleForSaveFile);

            start = end;
        }

        return spannableSpace;
    }

    /**
     * Converts an on-screen size back to TWIPS, reversing setupSpans and rounding up to a multiple
     * of 20. With both scales at 1, a size of 210 gives ceil(10.5) = 11, and 11 × 20 = 220.
     */
    private int getRoundedFontSize (int oldFontSize, float scale) {
        int newFontSize = (int)Math.ceil((oldFontSize / Catalog.getOneToOneScale())/scale/20);
        newFontSize = newFontSize * 20;
        return  newFontSize;
    }


    /**
     * Inserts a merge field token into the text at the given drop position.
     */
    public void setMergeFieldValue(String value, int indexInCSV, Enums.MergeDropPosition dropPosition, int indexInLine) {

        // The run list is edited in place and then stored back into TextElements. No
        // property-change event is raised by this method.
        ArrayList<TextInfo> textInfos = getTextInfos();

        // Placeholder runs are dropped so the token becomes the first real content.
        if (textInfos != null && textInfos.size() > 0) { // for placeholder text clear list
            if (isPlaceholderText) {
                textInfos.clear();
            }
        }

        setHasMergeTokens(true);
        isPlaceholderText = false;

        // The token run uses mergeFont and the current display color, and mergeIndex records which
        // CSV column it stands for.
        TextInfo tokenTextInfo = new TextInfo();
        tokenTextInfo.setText(value);
        tokenTextInfo.setFont(mergeFont);

        tokenTextInfo.setForeground(getForeground());
        tokenTextInfo.setIsMergeToken(true);
        tokenTextInfo.setShoulDrawMergeToken(true);
        tokenTextInfo.setMergeEditMode(true);

        tokenTextInfo.mergeIndex = indexInCSV;

        // Separator run in the object's own font and color; only LastLine uses it, holding "\r\n"
        // to start a new line before the token.
        TextInfo flagInfo = new TextInfo();
        flagInfo.setFont(Font);
        flagInfo.setForeground(Foreground);
        flagInfo.setIsMergeToken(false);
        flagInfo.setMergeEditMode(true);


        switch (dropPosition) {
            // MostTop puts the token in front of all runs without a separator, so it shares the
            // first line.
            case MostTop:
                textInfos.add(0, tokenTextInfo);
                break;
            case LastLine:
                flagInfo.setText("\r\n");
                textInfos.add(textInfos.size(), flagInfo);
                textInfos.add(tokenTextInfo);
                break;
            case InsertInLine:
                // On an empty list ArrayList.add accepts only index 0, so indexInLine must be 0
                // here.
                if (textInfos.size() <= 0) {
                    textInfos.add(indexInLine, tokenTextInfo);
                } else {
                    // Dropping on the last run's index appends after that run instead of inserting
                    // before it. With 3 runs and indexInLine 2, the token goes to position 3.
                    if (indexInLine == (textInfos.size() - 1)) { // if drop token in last line of object and on the last token id
                        textInfos.add(textInfos.size(), tokenTextInfo);
                    } else {
                        textInfos.add(indexInLine, tokenTextInfo);
                    }
                }
                break;
            default:
                break;
        }

        TextElements.setTextInfo(textInfos);
    }

    /**
     * Rebuilds the runs from edited spannable text. Empty text switches to placeholder mode and
     * returns early without a change event.
     */
    public void setSpannableText(Spanned spannableSpace, boolean ignoreUserFormating, float oneToOneScale){
        String text = spannableSpace.toString();
        final int spannableTextLength = text.length();
        isPlaceholderText = spannableTextLength == 0;

        if (spannableTextLength == 0) {

            if (TextElements.getTextInfo() != null) {
                TextElements.getTextInfo().clear();
            }

            if (isBarcodeData()) {
                getTextInfos().clear();
            }
            return;
        }

        // Trimming edits spannableSpace itself, and the trimmed string is then used for the run
        // substrings.
        if (needTrimTopBottomEmtyLines() == true) {
            text = trimTopAndBottomLines(spannableSpace);
        }

        ArrayList<TextInfo> textInfos = new ArrayList<>();

        // Barcodes, and callers that ignore formatting, get a single run in the current font and
        // object color.
        if (isBarcodeData() || ignoreUserFormating) {
            TextInfo textData = new TextInfo();
            textData.setFont(getFont());
            textData.setText(text);
            textData.setForeground(Foreground);
            textInfos.add(textData);
        } else {
            CustomTypefaceSpan[] typefaceSpans = spannableSpace.getSpans(0,spannableTextLength,CustomTypefaceSpan.class);
            ForegroundColorSpan[] foregroundColorSpans = spannableSpace.getSpans(0,spannableTextLength, ForegroundColorSpan.class);
            UnderlineSpan[] underlineSpans = spannableSpace.getSpans(0,spannableTextLength, UnderlineSpan.class);
            AbsoluteSizeSpan[] absoluteSizeSpans = spannableSpace.getSpans(0,spannableTextLength,AbsoluteSizeSpan.class);

            // The i-th typeface span is paired with the i-th color and size spans. This relies on
            // setupSpans adding exactly one of each per styled range.
            for (int i = 0; i < typefaceSpans.length; i++) {
                CustomTypefaceSpan typefaceSpan = typefaceSpans[i];
                ForegroundColorSpan foregroundColorSpan = foregroundColorSpans[i];
                AbsoluteSizeSpan absoluteSizeSpan = absoluteSizeSpans[i];


                int start = spannableSpace.getSpanStart(typefaceSpan);
                int end = spannableSpace.getSpanEnd(typefaceSpan);

                // The first run is stretched back to index 0 so any leading text without spans is
                // not lost.
                if (i == 0) {
                    if (start > 0) {
                        start = 0;
                    }
                }

                TextInfo textData = new TextInfo();

                // actual text string
                String substring = text.substring(start,end);
                textData.setText(substring);


                Font font = new Font();

                // The span size is in screen units and is turned back into TWIPS with
                // getRoundedFontSize, so a text changes size only in steps of 20 TWIPS.
                int size = absoluteSizeSpan.getSize();
                // calculate TWIPs
                int newFontSize = getRoundedFontSize(size, oneToOneScale);
                font.setSizeTWIPS(newFontSize);

                font.setFamily(typefaceSpan.getFamily());
                font.setBold(typefaceSpan.getBold());
                font.setItalic(typefaceSpan.getItalic());


                textData.setFont(font);

                int foregroundColorInt = foregroundColorSpan.getForegroundColor();
                ColorWithAlpha color = new ColorWithAlpha();
                color.setARGB(foregroundColorInt);
                textData.setForeground(color);



                // A run is underlined only when an underline span has exactly the same bounds as
                // its typeface span; partly overlapping underlines are ignored.
                if (underlineSpans.length > 0) {
                    for (UnderlineSpan underlineSpan : underlineSpans) {
                        int underlineStart = spannableSpace.getSpanStart(underlineSpan);
                        int underlineEnd = spannableSpace.getSpanEnd(underlineSpan);
                        if (underlineStart == start && underlineEnd == end) {
                            textData.getFont().setUnderline(true);
                            break;
                        }
                    }
                }

                textInfos.add(textData);
            }
        }


        if (TextElements.getTextInfo() != null) {
            TextElements.getTextInfo().clear();
        }
        // Barcodes go through setTextInfo, which also creates TextElements or its list when either
        // is missing.
        if (isBarcodeData()) {
            setTextInfo(textInfos);
        } else {
            TextElements.setTextInfo(textInfos);
        }
        raiseOnPropertyChanged();
    }

    /**
     * Applies one style to start..end after removing every span of the four managed kinds from the
     * whole text. The style is the first run's, or the object defaults when there are no runs.
     * Placeholder text is left untouched.
     */
    public void resetSpans(Spannable spannableSpace, int start, int end, float oneToOneScaleForSaveFile){
        if (isPlaceholderText == true) {return;}
        ArrayList<TextInfo> textInfos = getTextInfos();
        ColorWithAlpha foreground = null;
        Font font = null;
        if (textInfos.size() == 0) {
            foreground = Foreground;
            font = Font;
        } else {
            TextInfo textInfo = textInfos.get(0);
            foreground = textInfo.getForeground();
            font = textInfo.getFont();
        }

        removeAllSpans(spannableSpace);
        setupSpans(spannableSpace,font,foreground.getARGB(),start,end,font.getBold(),font.getItalic(),font.getUnderline(),false, oneToOneScaleForSaveFile);
    }

    /**
     * Removes only the four span kinds setupSpans creates as styling; MergeTextSpan markers stay.
     */
    private void removeAllSpans (Spannable spannableSpace) {
        int length = spannableSpace.length();

        CustomTypefaceSpan[] typefaceSpans = spannableSpace.getSpans(0,length,CustomTypefaceSpan.class);
        ForegroundColorSpan[] foregroundColorSpans = spannableSpace.getSpans(0,length, ForegroundColorSpan.class);
        UnderlineSpan[] underlineSpans = spannableSpace.getSpans(0,length, UnderlineSpan.class);
        AbsoluteSizeSpan[] absoluteSizeSpans = spannableSpace.getSpans(0,length,AbsoluteSizeSpan.class);

        for (CustomTypefaceSpan span : typefaceSpans) {
            spannableSpace.removeSpan(span);
        }

        for (ForegroundColorSpan span : foregroundColorSpans) {
            spannableSpace.removeSpan(span);
        }

        for (UnderlineSpan span : underlineSpans) {
            spannableSpace.removeSpan(span);
        }

        for (AbsoluteSizeSpan span : absoluteSizeSpans) {
            spannableSpace.removeSpan(span);
        }
    }

    /**
     * The bold, italic and underline arguments decide the styling, not the font's own flags. Size
     * in screen units is TWIPS × the catalog one-to-one scale × the save-file scale, truncated;
     * for example 240 × 0.1 × 1 gives 24.
     */
    private void setupSpans (Spannable spannableSpace, Font font, int foreground, int start, int end, boolean isBold, boolean isItalic, boolean isUnderline, boolean isMergeToken, float oneToOneScaleForSaveFile) {

        final String fontFamilyName = font.getFamily();
        final int fontSizeDP = (int)(font.getSizeTWIPS() * Catalog.getOneToOneScale() * oneToOneScaleForSaveFile);

        Typeface typefaceToSet = GFont.getTypefaceByName(fontFamilyName);
        CustomTypefaceSpan spanForBoldAndItalic = new CustomTypefaceSpan(fontFamilyName, typefaceToSet , isBold, isItalic, isUnderline);
        // Inclusive flags make characters typed at either edge of the range take on this style.
        spannableSpace.setSpan(spanForBoldAndItalic,start,end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        if (isUnderline) {
            UnderlineSpan underlineSpan = new UnderlineSpan();
            spannableSpace.setSpan(underlineSpan,start,end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(fontSizeDP);
        spannableSpace.setSpan(absoluteSizeSpan,start,end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(foreground);
        spannableSpace.setSpan(foregroundColorSpan,start,end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // The merge marker is exclusive at both ends, so text typed next to a token does not
        // become part of it.
        if (isMergeToken) {
            MergeTextSpan mergeTextSpan = new MergeTextSpan();
            spannableSpace.setSpan(mergeTextSpan,start,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Copies the display state, cloning colors, font and text elements so the two objects do not
     * share them. firstInfoFromLine, mergeFont and the placeholder settings other than
     * isPlaceholderText are not copied.
     */
    public void copyTo(BaseTextData dest) {
        super.copyTo(dest);

        dest.Foreground = Foreground.clone();
        dest.Background = Background.clone();
        dest.Reflected = Reflected;
        dest.horizontalAlignment = horizontalAlignment;
        dest.verticalAlignment = verticalAlignment;
        dest.IsTextVertical = IsTextVertical;
        dest.Font = Font.clone();
        dest.scalingMode = scalingMode;
        dest.TextElements = TextElements.clone();
        dest.isPlaceholderText  = isPlaceholderText;
        dest.borderStyle = borderStyle;
        dest.borderWidth = borderWidth;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((Background == null) ? 0 : Background.hashCode());
        result = prime * result + ((Font == null) ? 0 : Font.hashCode());
        result = prime * result + ((Foreground == null) ? 0 : Foreground.hashCode());
        result = prime * result + ((horizontalAlignment == null) ? 0 : horizontalAlignment.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + ((IsTextVertical == true) ? 1231 : 1237);
        result = prime * result + ((Reflected == true) ? 1231 : 1237);
        result = prime * result + ((TextElements == null) ? 0 : TextElements.hashCode());
        result = prime * result + ((verticalAlignment == null) ? 0 : verticalAlignment.hashCode());
        // firstInfoFromLine is part of the hash, so two objects with equal text can still differ
        // once one of them has formatted an address.
        result = prime * result + ((firstInfoFromLine != null ? firstInfoFromLine.hashCode() : 0));
        result = prime * result + ((isPlaceholderText == true) ? 1231 : 1237);
        return result;
    }

    /**
     * Compares the same fields that hashCode uses, and requires the exact same class. Border style
     * and width are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        BaseTextData other = (BaseTextData) obj;
        if (Background == null) {
            if (other.Background != null)
                return false;
        } else if (!Background.equals(other.Background))
            return false;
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
        if (horizontalAlignment == null) {
            if (other.horizontalAlignment != null)
                return false;
        } else if (!horizontalAlignment.equals(other.horizontalAlignment))
            return false;
        if (IsTextVertical != other.IsTextVertical)
            return false;
        if (Reflected != other.Reflected)
            return false;
        if (TextElements == null) {
            if (other.TextElements != null)
                return false;
        } else if (!TextElements.equals(other.TextElements))
            return false;
        if (verticalAlignment == null) {
            if (other.verticalAlignment != null)
                return false;
        } else if (verticalAlignment != other.verticalAlignment)
            return false;
        if (firstInfoFromLine == null) {
            if (other.firstInfoFromLine != null)
                return false;
        } else if (!firstInfoFromLine.equals(other.firstInfoFromLine))
            return false;
        if (isPlaceholderText != other.isPlaceholderText)
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Lists the geometry and style fields only; text content and border are not included.
        return "BaseTextData [Foreground=" + Foreground + ", Background="
                + Background + ", RotateAngle=" + RotateAngle + ", Reflected="
                + Reflected + ", HorizontalAlignment=" + horizontalAlignment
                + ", VerticalAlignment=" + verticalAlignment
                + ", IsTextVertical=" + IsTextVertical + ", Font=" + Font
                + ", ScalingMode=" + scalingMode + ", Id=" + Id + ", Left="
                + Left + ", Top=" + Top + ", Width=" + Width + ", Height="
                + Height + ", Editable=" + Editable + "]";
    }

    @Override
    public boolean isTextObject() {
        return true;
    }

    /**
     * Subclass hook: true switches setSpannableText to a single unstyled run and makes it use
     * setTextInfo.
     */
    protected boolean isBarcodeData () {
        return false;
    }

    /**
     * Subclass hook: true makes setSpannableText strip leading and trailing spaces and newlines.
     */
    public boolean needTrimTopBottomEmtyLines() {
        return false;
    }

    public boolean includedInLabelNameGeneration() {
        return true;
    }

    /**
     * Subclass hook supplying the text that fillWithPlaceholderText shows.
     */
    public String getPlaceholderString() {
        return "";
    }

    /**
     * Subclass hook returning the live run list. The null returned here makes the font, color and
     * span methods fall back to object-level values.
     */
    public ArrayList<TextInfo> getTextInfos () {
        return null;
    }
}
