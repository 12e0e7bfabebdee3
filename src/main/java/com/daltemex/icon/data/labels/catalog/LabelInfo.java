/*
 * Keeps one label type as read from a semicolon-separated catalog line, holding most values as the
 * raw column strings and parsing them only when they are used. getPrintableArea combines the
 * margin, area and page columns with the orientation, the paper kind and the current cartridge
 * into a PrintInfo with a printing rectangle and a print type. calculateBounds derives width and
 * height in mm and a drawing area in twips; the parsing constructor does not call it, so those
 * stay zero and null until it runs. setLabelLength and cloneForFreeform replace the width with a
 * continuous length and then recompute the bounds.
 */
package com.daltemex.icon.data.labels.catalog;

import android.graphics.Rect;

import com.daltemex.icon.core.Converter;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.gdata.PrintInfo;
import com.daltemex.icon.gdata.elements.GBounds;
import com.daltemex.icon.printer.printers.Printers;

public class LabelInfo {

    private  final int printerFeedLinesV2 = 22;

    // fields from the catalog
    private String Group;
    private String Category;
    private String CategoryID;
    private String Subcategory;
    /**
     * May hold the infinity sign instead of a number; calculateBounds then leaves the width at 0,
     * and setLabelLength overwrites this value with a real length.
     */
    private String UserFriendlyWidthMM;
    private String UserFriendlyHeightMM;
    private String UserFriendlyWidthINCH;
    private String UserFriendlyHeightINCH;
    private String CornerRadiusMM;
    private String PaperNameUSA;
    private String PaperNameEU;
    private String ID;
    private String PaperID;
    private String PhysicalWidthMM;
    private String PhysicalHeightMM;
    private String PrintableWidthMM;
    private String PrintableHeightMM;
    private String LeftRightMarginMM;
    private String TopBottomMarginMM;
    private String PageDimensionsX;
    private String PageDimensionsY;
    /**
     * Parsed with Integer.parseInt in getPrintableArea, so the column must be a plain integer; a
     * decimal value throws NumberFormatException there.
     */
    private String PrintableAreaX;
    private String PrintableAreaY;
    private String PrintableOriginX;
    private String PrintableOriginY;
    /**
     * Parsed as a float and truncated toward zero, so "5.9" becomes a 5-point margin.
     */
    private String LeftRightMarginPOINTS;
    private String TopBottomMarginPOINTS;
    private String Orientation;
    private String ESC;
    /**
     * Stays true when the catalog line ends before column 29.
     */
    private boolean VisibleAtUSA = true;
    private boolean canBePrintedRotated = false;
    /**
     * Stays false when the catalog line ends before column 32, and cloneForFreeform never copies
     * it, so clones never take the swapped layout in getPrintableArea.
     */
    private boolean revertWidthHeight = false;
    /**
     * Compared with the cartridge ID using equals, so it matches exactly one ID string; the empty
     * default matches only an empty cartridge ID.
     */
    private String CompatibleSKUsForRotatedPrinting = "";

    /**
     * Builds the key as Category + "_" + ID; with the USA region selected, only the ID
     * "InternationalAddressLabel" gets "US" appended, giving for example
     * "Cat_InternationalAddressLabelUS".
     */
    public String getLocalizedSubcategoryName() {
        String Path = Category + "_" + ID;

        // Append region for United States parts.
        if(Catalog.getIsUSARegionSelected()) {
            switch(ID) {
                case "InternationalAddressLabel":
                    Path += "US";
                    break;
            }
        }

        return Path;
    }

    /**
     * The margins are parsed before any branch, so a null or non-numeric POINTS column throws
     * here. Each printing Rect takes a margin pair as left and top and a printable-area or page
     * value as right and bottom. It returns null only on the die-cut path when no cartridge info
     * is available.
     */
    public PrintInfo getPrintableArea(boolean isLandscape, boolean isContinuousPaper, boolean isPageBasedPaper, int continuousPrintSize) {
        PrintInfo printInfo = new PrintInfo();

        int leftRightMargin = (int) Float.parseFloat(LeftRightMarginPOINTS);
        int topBottomMargin = (int) Float.parseFloat(TopBottomMarginPOINTS);
        printInfo.setLeftRightMargin(leftRightMargin);
        printInfo.setTopBottomMargin(topBottomMargin);

        // Both flags false means a die-cut label sized by PrintableAreaX/Y; otherwise the page
        // width and continuousPrintSize are used.
        if (!isContinuousPaper && !isPageBasedPaper) {

            int printableAreaX = Integer.parseInt(PrintableAreaX);
            int printableAreaY = Integer.parseInt(PrintableAreaY);


            // This case returns before the cartridge lookup, so it works even with no cartridge
            // info.
            boolean isSwapedContinuousMode = revertWidthHeight && isLandscape;
            if (isSwapedContinuousMode) {

                // revertWidthHeight -> warnt das die Ausgangswerte Width/Height vertauscht sind, wir also für korrektes Layout die Dimensionen vertauschen müssen.

                printInfo.setPrintingRect(new Rect(topBottomMargin,leftRightMargin, printableAreaY,printableAreaX));

                // AppointmentCard is the only ID that gets PortraitRotated here; every other
                // swapped label gets LandscapeRotated.
                if (ID.equals("AppointmentCard"))
                    printInfo.setPrintType(Enums.PrintType.PortraitRotated);
                else
                    printInfo.setPrintType(Enums.PrintType.LandscapeRotated);

                return printInfo;
            }

            // Printers is a singleton; a null result makes the whole method return null, so
            // callers of the die-cut path must handle null.
            CartridgeInfo cartridgeInfo = Printers.getInstance().getCartridgeInfo();

            if (cartridgeInfo == null)
                return null;

            if (!isLandscape) {

                // A taller-than-wide area keeps its axes. A wider area is swapped, so an area of
                // 300 by 200 gives Rect(top, left, 200, 300), with the print type chosen by
                // whether the cartridge matches.
                if (printableAreaX < printableAreaY) {
                     printInfo.setPrintingRect(new Rect(leftRightMargin,topBottomMargin, printableAreaX, printableAreaY));

                    if (ID.equals("AppointmentCard"))
                        printInfo.setPrintType(Enums.PrintType.Portrait);
                    else
                        printInfo.setPrintType(Enums.PrintType.PortraitRotated);

                } else if (cartridgeInfo.getCartridgeID().equals(CompatibleSKUsForRotatedPrinting)) {
                    printInfo.setPrintingRect(new Rect(topBottomMargin,leftRightMargin, printableAreaY,printableAreaX));

                    printInfo.setPrintType(Enums.PrintType.Landscape);

                } else {
                    printInfo.setPrintingRect(new Rect(topBottomMargin,leftRightMargin, printableAreaY,printableAreaX));

                    printInfo.setPrintType(Enums.PrintType.Portrait);
                }
            } else {
                // Landscape never swaps the axes on this path; only the print type depends on the
                // cartridge match.
                printInfo.setPrintingRect(new Rect(leftRightMargin,topBottomMargin, printableAreaX, printableAreaY));

                if (cartridgeInfo.getCartridgeID().equals(CompatibleSKUsForRotatedPrinting))
                    printInfo.setPrintType(Enums.PrintType.LandscapeRotated);
                else
                    printInfo.setPrintType(Enums.PrintType.Landscape);

            }


        } else {


            // Only the page width is used: with PageDimensionsX 400 and continuousPrintSize 1000,
            // landscape yields a 1000-by-400 rect and portrait a 400-by-1000 rect, both at the
            // origin. The margins stay set on printInfo.
            int pageDimensionsX = Integer.parseInt(PageDimensionsX);

            if (isLandscape) {
                printInfo.setPrintType(Enums.PrintType.LandscapeRotated);
                printInfo.setPrintingRect(new Rect(0, 0, continuousPrintSize, pageDimensionsX));
            } else {

                printInfo.setPrintType(Enums.PrintType.ContinuousPortrait);
                printInfo.setPrintingRect(new Rect(0, 0, pageDimensionsX, continuousPrintSize));
            }


        }

        return printInfo;
    }

    boolean getVisibleAtUSA() {
        return VisibleAtUSA;
    }

    public String getCategory() {
        return Category;
    }

    public String getID() {
        return ID;
    }

    /**
     * Throws NumberFormatException when CategoryID is null or not an integer.
     */
    int getCategoryID() {
        return Integer.valueOf(CategoryID);
    }

    public boolean getIsRevertWidthHeight() {
        return revertWidthHeight;
    }

    public String getUserFriendlyWidthMM() {
        return UserFriendlyWidthMM;
    }

    public String getUserFriendlyHeightMM() {
        return UserFriendlyHeightMM;
    }

    public String getUserFriendlyWidthINCH() {
        return UserFriendlyWidthINCH;
    }

    public String getUserFriendlyHeightINCH() {
        return UserFriendlyHeightINCH;
    }

    public String getCornerRadiusMM() { return CornerRadiusMM; }

    /**
     * Columns are assigned strictly by position from 0 to 32. String.split drops trailing empty
     * strings, so empty trailing columns count as missing, and the catch stops the assignment at
     * the first absent index. Boolean.valueOf yields true only for "true", ignoring case.
     */
    public LabelInfo (String labelInfoString, int RegionID){
        try {
            // split the values from the info string
            String[] substrings = labelInfoString.split(";");
            // and set the data to the class data members
            Group = substrings[0];
            Category = substrings[1];
            CategoryID = substrings[2];
            Subcategory = substrings[3];
            UserFriendlyWidthMM = substrings[4];
            UserFriendlyHeightMM = substrings[5];
            UserFriendlyWidthINCH = substrings[6];
            UserFriendlyHeightINCH = substrings[7];
            CornerRadiusMM = substrings[8];
            PaperNameUSA = substrings[9];
            PaperNameEU = substrings[10];
            ID = substrings[11];
            PaperID = substrings[12];
            PhysicalWidthMM = substrings[13];
            PhysicalHeightMM = substrings[14];
            PrintableWidthMM = substrings[15];
            PrintableHeightMM = substrings[16];
            LeftRightMarginMM = substrings[17];
            TopBottomMarginMM = substrings[18];
            PageDimensionsX = substrings[19];
            PageDimensionsY = substrings[20];
            PrintableAreaX = substrings[21];
            PrintableAreaY = substrings[22];
            PrintableOriginX = substrings[23];
            PrintableOriginY = substrings[24];
            LeftRightMarginPOINTS = substrings[25];
            TopBottomMarginPOINTS = substrings[26];
            Orientation = substrings[27];
            ESC = substrings[28];
            VisibleAtUSA = Boolean.valueOf(substrings[29]);
            setCanBePrintedRotated(Boolean.valueOf(substrings[30]));
            setCompatibleSKUsForRotatedPrinting(substrings[31]);
            // mit dem Flag müssen die W/H in Landscape vertauscht werden.
            revertWidthHeight = Boolean.valueOf(substrings[32]);

        } catch (Exception err) {
            // a short or malformed line leaves the remaining fields unset
        }
    }

    /**
     * Sizes in mm, written only by calculateBounds; they read 0 until it runs.
     */
    private float width;
    private float height;

    /**
     * Null until calculateBounds runs.
     */
    private GBounds drawingAreaTWIP;
    public float getWidth() { return width; }
    public float getHeight() { return height; }


    // computes width and height in mm and the drawing area in twips
    void calculateBounds() {
        // Reset first so that failed parses below leave 0 rather than values from an earlier call.
        width = 0;
        height = 0;

        float Top = 0;
        float LabelMargin;
        float textWidth = 0;
        float textHeight = 0;

        try {
            // A null width string throws here and is caught, so the width stays 0 as it does for
            // the infinity sign.
            if (!UserFriendlyWidthMM.contains(INFINITY))
                width = Float.valueOf(UserFriendlyWidthMM);
        }
        catch (Exception e) {}

        try {
            height = Float.valueOf(UserFriendlyHeightMM);
        }
        catch (Exception e) {}

        try {
            LabelMargin = Float.valueOf(LeftRightMarginMM);
        }
        catch (Exception e) {
            LabelMargin = 0;
        }

        try {
            // With a width of 62 and a margin of 1.27 this gives 59.46 mm; with an infinite width
            // it gives -2.54, and with an unparseable margin textWidth stays 0 rather than the
            // full width.
            textWidth = width - Float.valueOf(LeftRightMarginMM) * 2;
        }
        catch (Exception e) {}

        try {
            Top = Float.valueOf(TopBottomMarginMM);
        }
        catch (Exception e) {}

        try {
            textHeight = height - Float.valueOf(TopBottomMarginMM) * 2;
        }
        catch (Exception e) {}

        // The top margin goes in as the first argument and the left margin as the second, each
        // converted from mm to twips.
        drawingAreaTWIP = new GBounds(Converter.mmToTwip(Top), Converter.mmToTwip(LabelMargin),
                Converter.mmToTwip(textWidth), Converter.mmToTwip(textHeight));
   }
    public GBounds getDrawingAreaTWIP() {
        return drawingAreaTWIP;
    }

    /**
     * The infinity sign that marks an open-ended width in the catalog.
     */
    private static final CharSequence   INFINITY    = "\u221E";

    @Override
    public String toString() {
        // Leaves out the three flags and the compatible SKU string.
        return "LabelInfo [mGroup=" + Group + ", Category=" + Category + ", CategoryID=" + CategoryID + ", Subcategory=" + Subcategory
                + ", UserFriendlyWidthMM=" + UserFriendlyWidthMM + ", UserFriendlyHeightMM=" + UserFriendlyHeightMM
                + ", UserFriendlyWidthINCH=" + UserFriendlyWidthINCH + ", UserFriendlyHeightINCH=" + UserFriendlyHeightINCH
                + ", CornerRadiusMM=" + CornerRadiusMM
                + ", PaperNameUSA=" + PaperNameUSA + ", PaperNameEU=" + PaperNameEU
                + ", ID=" + ID + ", PaperID=" + PaperID + ", PhysicalWidthMM=" + PhysicalWidthMM + ", PhysicalHeightMM=" + PhysicalHeightMM
                + ", PrintableWidthMM=" + PrintableWidthMM + ", PrintableHeightMM=" + PrintableHeightMM + ", LeftRightMarginMM=" + LeftRightMarginMM + ", TopBottomMarginMM=" + TopBottomMarginMM
                + ", PageDimensionsX=" + PageDimensionsX + ", PageDimensionsY=" + PageDimensionsY + ", PrintableAreaX=" + PrintableAreaX + ", PrintableAreaY=" + PrintableAreaY
                + ", PrintableOriginX=" + PrintableOriginX + ", PrintableOriginY=" + PrintableOriginY + ", LeftRightMarginPOINTS=" + LeftRightMarginPOINTS + ", TopBottomMarginPOINTS=" + TopBottomMarginPOINTS
                + ", Orientation=" + Orientation + ", ESC=" + ESC + "]";
    }

    /**
     * Leaves every string null and every flag at its default; cloneForFreeform relies on this and
     * fills the fields itself.
     */
    public LabelInfo(){

    }

    private void setCanBePrintedRotated(boolean canBePrintedRotated) {
        this.canBePrintedRotated = canBePrintedRotated;
    }

    private void setCompatibleSKUsForRotatedPrinting(String compatibleSKUsForRotatedPrinting) {
        CompatibleSKUsForRotatedPrinting = compatibleSKUsForRotatedPrinting;
    }

    /**
     * Takes the length in twips and stores it as millimetres in the width string. Only the width
     * changes; the inch values are not updated.
     */
    public void setLabelLength(float continuousLength) {
        float continuousLengthMM = Converter.twipToMm(continuousLength);
        UserFriendlyWidthMM = String.valueOf(continuousLengthMM);

        calculateBounds();
    }

    /**
     * Copies the source field by field, except that the physical, printable and origin columns and
     * revertWidthHeight are not copied. The clone therefore has no PrintableArea values, and its
     * getPrintableArea would fail on the die-cut path, so it must go through the continuous or
     * page-based path.
     */
    public static LabelInfo cloneForFreeform(LabelInfo sourceLabelInfo, float continuousLength) {
        float continuousLengthMM = Converter.twipToMm(continuousLength);

        LabelInfo labelInfo = new LabelInfo();
        labelInfo.Group = sourceLabelInfo.Group;
        labelInfo.Category = sourceLabelInfo.Category;
        labelInfo.CategoryID = sourceLabelInfo.CategoryID;
        labelInfo.Subcategory = sourceLabelInfo.Subcategory;


        labelInfo.UserFriendlyWidthMM =  String.valueOf(continuousLengthMM);
        labelInfo.UserFriendlyHeightMM = sourceLabelInfo.UserFriendlyHeightMM;
        labelInfo.UserFriendlyWidthINCH = sourceLabelInfo.UserFriendlyWidthINCH;
        labelInfo.UserFriendlyHeightINCH = sourceLabelInfo.UserFriendlyHeightINCH;

        labelInfo.CornerRadiusMM = sourceLabelInfo.CornerRadiusMM;
        labelInfo.PaperNameUSA = sourceLabelInfo.PaperNameUSA;
        labelInfo.PaperNameEU = sourceLabelInfo.PaperNameEU;
        labelInfo.ID = sourceLabelInfo.ID;
        labelInfo.PaperID = sourceLabelInfo.PaperID;

        // A fixed 1.27 mm side margin, so a 100 mm length gives a text width of 97.46 mm.
        // LeftRightMarginPOINTS below is still copied from the source, so the printing rect keeps
        // the source's margin.
        labelInfo.LeftRightMarginMM = "1.27";
        labelInfo.TopBottomMarginMM = sourceLabelInfo.TopBottomMarginMM;
        labelInfo.LeftRightMarginPOINTS = sourceLabelInfo.LeftRightMarginPOINTS;
        labelInfo.TopBottomMarginPOINTS = sourceLabelInfo.TopBottomMarginPOINTS;


        labelInfo.PageDimensionsX = sourceLabelInfo.PageDimensionsX;
        labelInfo.PageDimensionsY = sourceLabelInfo.PageDimensionsY;

        labelInfo.Orientation = sourceLabelInfo.Orientation;
        labelInfo.ESC = sourceLabelInfo.ESC;

        labelInfo.VisibleAtUSA = sourceLabelInfo.VisibleAtUSA;

        labelInfo.canBePrintedRotated = sourceLabelInfo.canBePrintedRotated;
        labelInfo.CompatibleSKUsForRotatedPrinting = sourceLabelInfo.CompatibleSKUsForRotatedPrinting;

        // Needed because the constructor used here does not compute bounds.
        labelInfo.calculateBounds();
        return labelInfo;
    }
}
