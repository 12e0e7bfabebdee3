/*
 * Converts label documents between XML and in-memory objects in both directions.
 * loadFromInputStream drives an XmlPullParser to build a ContinuousLabelEsselte,
 * DieCutLabelEsselte or CustomSizeLabel with its list of BaseData elements, and Save and
 * saveLabelToInternalStorage write such a label back out as XML text. The static createBlankLabel
 * builds an empty label from catalog LabelInfo. Reading is a cursor walk shared through parser,
 * currentTag and currentEndTag: skip moves to the next start tag and notes the last end tag
 * passed, and each read method consumes its own element and leaves the cursor on whatever start
 * tag follows. Any parse problem ends the whole load, and writing shares _stream and the _level
 * indent, so one instance handles one document at a time.
 */
package com.daltemex.icon.data.labels;

import android.content.Context;
import android.os.Build;
import android.util.Xml;

import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.core.Converter;
import com.daltemex.icon.data.commons.BaseData;
import com.daltemex.icon.data.commons.BaseObjectData;
import com.daltemex.icon.data.commons.BaseTextData;
import com.daltemex.icon.data.commons.ColorWithAlpha;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.commons.Font;
import com.daltemex.icon.data.commons.TextElements;
import com.daltemex.icon.data.commons.TextInfo;
import com.daltemex.icon.data.fonts.GFont;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.data.labels.catalog.LabelInfo;
import com.daltemex.icon.data.labels.catalog.PaperDimension;
import com.daltemex.icon.data.labels.objects.diecut.esselte.commons.Rectangle;
import com.daltemex.icon.data.labels.objects.diecut.esselte.commons.Shape;
import com.daltemex.icon.data.objects.AddressData;
import com.daltemex.icon.data.objects.BarcodeData;
import com.daltemex.icon.data.objects.CircleData;
import com.daltemex.icon.data.objects.CounterData;
import com.daltemex.icon.data.objects.DateTimeData;
import com.daltemex.icon.data.objects.ImageData;
import com.daltemex.icon.data.objects.InternetmarkeData;
import com.daltemex.icon.data.objects.LineData;
import com.daltemex.icon.data.objects.ObjectMargin;
import com.daltemex.icon.data.objects.RectangleData;
import com.daltemex.icon.data.objects.TextData;
import com.daltemex.icon.util.LocalizationManager;
import com.daltemex.icon.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class LabelFactory {

    // <editor-fold defaultstate="collapsed" desc="++ Enums ++">
    private enum Tags {
        /**
         * Constant names are the XML element names themselves: getCurrentName turns a tag name
         * into a constant with valueOf, and the writer emits tag.toString(), so renaming a
         * constant changes the file format, and any element whose name has no constant here stops
         * a load.
         */
        Unknown, Eof, DieCutLabel, ContinuousLabel, TextInfo, TextElements,
        TextData, AddressData, ImageData,Shape, LabelElements,LabelElement,
        LineData, ScreenColor, ScreenLogoScaleMode, RectangleData,BarcodeData,
        DateTimeData,CounterData, CircleData, InternetmarkeData, ContentType,
        ReferenceId,

        Text, Font, Foreground, Background,
        Orientation,Type, Id, Left, Top, Width, Height, Rectangle,Fill, Size,
        TextAlignment, Editable, RotateAngle, ScalingMode, Reflected,
        IsTextVertical, HorizontalAlignment, VerticalAlignment, BarcodePosition,
        Data, BorderWidth, BorderColor, FlippedHorizontally, FlippedVertically,
        LineWidth, Line, TextBefore, TextAfter, DateFormat, TimeFormat, DateInfo,
        Value, Step, PrintWidth, PrintLeadingZeros, Script, Automation,
        ScreenLogo, ScreenTitle, ScriptActions, AutomationActions, ScriptAction,
        AutomationAction, Name, Parameters, Parameter,ObjectID,

        QRCodeVersion,IsAutoLabel,LabelLength,LabelLeader,KioskModePassword,
        Shadow,LabelOffset,Border, ObjectMargin,IsAuto,

        Right,Bottom, Clipart,

        // Internetmarke
        Typ,SubTyp,SelectedItems,PrintedItems,AddressItems,
        /**
         * Bool is what the element name boolean maps to, since boolean is a Java keyword and
         * cannot name a constant; string is lower case because valueOf needs the exact element
         * name.
         */
        Bool, DataExtended,string,
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="++ private props ++">
    private static String labelVersion = "3.0";
    /**
     * Output stream used by every _write call; Save and saveLabelToInternalStorage set it before
     * writing and close it at the end.
     */
    private FileOutputStream _stream = null;
    /**
     * Current indentation: _levelPlus appends one space and writes it, and _levelMinus drops one,
     * so its length tracks nesting depth while writing. It starts as one space.
     */
    private String _level = " ";
    /**
     * Pull parser for the document being loaded; loadFromInputStream creates it and closeParser
     * clears it.
     */
    private XmlPullParser parser;

    /**
     * Constant of the start tag the cursor stands on, set by getCurrentName through skip; it
     * becomes Eof once the document end is reached, which stops every read loop.
     */
    private Tags currentTag;
    /**
     * Constant of the last end tag skip passed before it stopped. It is not cleared when skip
     * meets no end tag, which is why most readers set it to Unknown before their loop.
     */
    private Tags currentEndTag;
    /**
     * Error lines gathered by error during one load, each ended with a carriage return and line
     * feed; reset to empty at the start of loadFromInputStream.
     */
    private String errorText;
    /**
     * Package-visible flag, true when the last loadFromInputStream failed, either through error or
     * through any other exception.
     */
    boolean hasError;
    /**
     * Used by _readFont to reach the shared preferences for the fallback font family.
     */
    private Context context;

    /**
     * The context is kept only for font lookup while reading; the writers and createBlankLabel
     * take their own Context argument.
     */
    public LabelFactory(Context context) {
        this.context = context;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="++ static private props and Methods ++">
    private static HashMap<String, PaperDimension> paperDimensions = null;

    /**
     * Returns the shape values for a label ID from a table built on first use. Callers pass the
     * fields on as shape.setDimensions(Width, Height, RadiusX, RadiusY), so the four numbers are
     * width, height and two corner radii in that order. An ID not in the table gives null, and
     * those callers then fail with a NullPointerException.
     */
    private static PaperDimension getPaperDimension(String ID)
    {
        // Built once and reused by every later call, including calls from the static
        // createBlankLabel.
        if (paperDimensions == null) {
            paperDimensions = new HashMap<String, PaperDimension>();
            paperDimensions.put("StandardAddressLabel", new PaperDimension(4989, 1587, 181, 181));
            paperDimensions.put("InternationalAddressLabel", new PaperDimension(4989, 2041, 181, 181));
            paperDimensions.put("ReturnAddressLabelSmall", new PaperDimension(2880, 1077, 0, 0));
            paperDimensions.put("ReturnAddressLabelLarge", new PaperDimension(3061, 1417, 0, 0));
            paperDimensions.put("ShippingLabel70180001", new PaperDimension(4989, 2835, 181, 181));
            paperDimensions.put("ShippingLabel70130001", new PaperDimension(5783, 3345, 181, 181));
            paperDimensions.put("PackageShippingLabel", new PaperDimension(8640, 4989, 0, 0));
            paperDimensions.put("DHLShippingLabel", new PaperDimension(10091, 4989, 0, 0));
            paperDimensions.put("FileFolderLabel", new PaperDimension(5040, 709, 0, 0));
            paperDimensions.put("LargePendaflexTab", new PaperDimension(2835, 1587, 0, 0));
            paperDimensions.put("SuspensionFileLabel", new PaperDimension(2880, 709, 0, 0));
            paperDimensions.put("NarrowLeverArchCardShort", new PaperDimension(1814.4f, 10771.2f, 0, 0));
            paperDimensions.put("NarrowLeverArchLabelShort", new PaperDimension(10885, 2211, 0, 0));
            paperDimensions.put("NarrowLeverArchLabelLong", new PaperDimension(16157, 2211, 0, 0));
            paperDimensions.put("LeitzLeverArchFile1005", new PaperDimension(2835, 6236, 0, 0));
            paperDimensions.put("WideLeverArchCardShort", new PaperDimension(10772, 3231, 0, 0));
            paperDimensions.put("WideLeverArchLabelShort", new PaperDimension(10885, 3458, 0, 0));
            paperDimensions.put("WideLeverArchLabelLong", new PaperDimension(16157, 3458, 0, 0));
            paperDimensions.put("AppointmentCard", new PaperDimension(5159, 2880, 0, 0));

            paperDimensions.put("Multipurpose70030001", new PaperDimension(4989, 2835, 181, 181));
            paperDimensions.put("PackageShippingLabel", new PaperDimension(8640, 4989, 0, 0));
            paperDimensions.put("Multipurpose70090001", new PaperDimension(2160, 1417, 0, 0));
            paperDimensions.put("Multipurpose70110001", new PaperDimension(2721, 709, 0, 0));
            paperDimensions.put("Multipurpose70100001", new PaperDimension(3600, 1077, 0, 0));

            paperDimensions.put("NameBadgeLabel70060001", new PaperDimension(4320, 2835, 0, 0));
            paperDimensions.put("NameBadgeCard8214", new PaperDimension(5159, 3061, 0, 0));
            paperDimensions.put("NameBadgeCard70190001", new PaperDimension(5159, 3240, 0, 0));
            paperDimensions.put("Wristband", new PaperDimension(15732, 1616, 0, 0));
            paperDimensions.put("NameBadgeLabel70030001", new PaperDimension(4989, 3355, 0, 0));

            paperDimensions.put("Continuous70110001", new PaperDimension(-1, 709, 0, 0));
            paperDimensions.put("Continuous70100001", new PaperDimension(-1, 1077, 0, 0));
            paperDimensions.put("Continuous70090001", new PaperDimension(-1, 1417, 0, 0));
            paperDimensions.put("Continuous70080001", new PaperDimension(-1, 1814, 0, 0));
            paperDimensions.put("Continuous112", new PaperDimension(-1, 2211, 0, 0));
            paperDimensions.put("Continuous70060001", new PaperDimension(-1, 2835, 0, 0));
            paperDimensions.put("Continuous70050001", new PaperDimension(-1, 3231, 0, 0));
            paperDimensions.put("Continuous70040001", new PaperDimension(-1, 3458, 0, 0));
            paperDimensions.put("Continuous70030001", new PaperDimension(-1, 4989, 0, 0));
            paperDimensions.put("Continuous70190001", new PaperDimension(-1, 5159, 0, 0));

        }

        // HashMap.get returns null for an unknown ID and also for a null ID.
        return paperDimensions.get(ID);
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="++ LabelReader ++">

    private void error(String p)
    {
        // Marks the load as failed and appends the message before throwing, so errorText keeps the
        // reason even though the exception ends parsing; loadFromInputStream then sees hasError
        // already set and keeps this text instead of the exception message.
        hasError = true;
        errorText += p + "\r\n";
        throw new IllegalArgumentException(p);
    }

    /**
     * Turns the name of the start tag under the parser into currentTag. The element name boolean
     * maps to Bool; any other name must equal a Tags constant, otherwise valueOf throws and the
     * load fails through error. Example: <Left> gives Tags.Left, while <Foo> ends the load.
     */
    private void getCurrentName() {
        String text = null;
        try {
            text = parser.getName();
            if ("boolean".equals(text))
                currentTag = Tags.Bool;
            else
                currentTag = Tags.valueOf(text);
        }
        catch (Exception e) {
            error("PARSER_ERROR ENUM "+text+ " ex:"+e.getMessage());
        }
    }

    /**
     * Looks up the name of the end tag under the parser with Tags.valueOf as skip passes it; a
     * name without a Tags constant fails the load through error.
     */
    private void getCurrentEndName() {
        try {
            String text = parser.getName();
            if ("boolean".equals(text))
                currentTag = Tags.Bool;
            else
                currentEndTag = Tags.valueOf(text);
        }
        catch (Exception e) {
            error("PARSER_ERROR getCurrentEndName ex:"+e.getMessage());
        }
    }

    /**
     * Moves the parser to the next start tag and sets currentTag from it, calling
     * getCurrentEndName for each end tag passed on the way, so currentEndTag holds the last one.
     * Example: on <Height>20</Height></TextData><ImageData>, after the Height text is read, skip
     * passes </Height> and </TextData> and stops on <ImageData> with currentEndTag TextData. That
     * is how the TextData loop learns its element has closed. Text between tags is passed over.
     */
    private void skip() {
        int et = 0;
        try {
            // Reaching END_DOCUMENT without another start tag leaves the loop, and currentTag
            // becomes Eof.
            while (et != XmlPullParser.END_DOCUMENT) {
                et = parser.next();
                if (et == XmlPullParser.START_TAG) {
                    getCurrentName();
                    return;
                }
                else
                if (et == XmlPullParser.END_TAG) {
                    getCurrentEndName();
                }
            }
            //eof
            currentTag = Tags.Eof;
        }
        catch (Exception e) {
            // Exceptions from parser.next, such as malformed XML, become an error line and end the
            // load.
            error("PARSER_ERROR skip. ex:"+e.getMessage());
        }
    }

    /**
     * Reads the geometry attributes of the current start tag without moving the cursor; the caller
     * skips afterwards. Missing attributes keep whatever Rectangle starts with, and unknown ones
     * are ignored. A non-numeric value makes Float.valueOf throw NumberFormatException, which ends
     * the load without passing through error.
     */
    private Rectangle readRectangle(){
        Rectangle rectangle = new Rectangle();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            switch (name) {
                case "Left":
                    rectangle.setLeft(Float.valueOf(value));
                    break;
                case "Top":
                    rectangle.setTop(Float.valueOf(value));
                    break;
                case "Width":
                    rectangle.setWidth(Float.valueOf(value));
                    break;
                case "Height":
                    rectangle.setHeight(Float.valueOf(value));
                    break;
                case "RadiusX":
                    rectangle.setRadiusX(Float.valueOf(value));
                    break;
                case "RadiusY":
                    rectangle.setRadiusY(Float.valueOf(value));
                    break;
            }

        }
        return rectangle;
    }
    /**
     * Reads a color from the attributes of the current element and then skips past it, leaving the
     * cursor on the next start tag. The caller must already stand on tag, otherwise it throws at
     * once. Missing channels are 0, so <Line Red="255"> gives alpha 0, red 255, green 0 and blue
     * 0; note the constructor takes alpha first.
     */
    private ColorWithAlpha readColor(Tags tag) {
        if (currentTag != tag) {
            throw new IllegalArgumentException(" *** ERROR _readColor " + tag);
        }
        int r = 0, g = 0, b = 0, a = 0;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            if (name.equals("Red")) {
                r = Integer.valueOf(value);
            }
            else if (name.equals("Green")) {
                g = Integer.valueOf(value);
            }
            else if (name.equals("Blue")) {
                b = Integer.valueOf(value);
            }
            else if (name.equals("Alpha")) {
                a = Integer.valueOf(value);
            }
        }
        skip();
        return new ColorWithAlpha(a, r, g, b);
    }

    /**
     * Reads the Font element's attributes and then skips past it. A family that GFont does not
     * know is replaced by the pref_Font preference, or Roboto Serif when that is unset. Bold,
     * Italic and Underline are true only for the text true in any letter case; anything else reads
     * as false.
     */
    private Font _readFont() {
        Font font = new Font();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            switch (name) {
                case "Family":
                    int fontIndex = GFont.getIndexOfFont(value);
                    if (fontIndex < 0) {
                        value = AppConfig.getDefaultSharedPreferences(context).getString("pref_Font", "Roboto Serif");
                    }
                    font.setFamily(value);
                    break;
                case "Size":
                    font.setSize(Float.valueOf(value));
                    break;
                case "Bold":
                    font.setBold(Boolean.valueOf(value));
                    break;
                case "Italic":
                    font.setItalic(Boolean.valueOf(value));
                    break;
                case "Underline":
                    font.setUnderline(Boolean.valueOf(value));
                    break;
            }

        }
        skip();
        return font;
    }
    /**
     * Works like readValue but first appends the category attribute of the element to category; it
     * reads the root Id of a die-cut file, to which writeIDValue adds that attribute.
     */
    private String _readIDValue(Tags currTag, StringBuilder category) {
        getCurrentName();
        try {
            if (currentTag == currTag)
            {
                readIDAttributes(category);
                parser.next();
                String v = parser.getText();
                if (v == null)
                    v = "";
                skip();
                return v;
            }
            else{
                error("PARSER_ERROR readValue "+currTag +" NOT FOUND");
            }
        }catch (Exception e)
        {
            error("PARSER_ERROR readValue "+currTag +" NOT FOUND");
        }
        return null;
    }
    /**
     * Reads the text of a simple element such as <Left>10</Left> and leaves the cursor on the next
     * start tag. It first re-reads the current name and requires currTag, so calling it on the
     * wrong element fails the load. next moves onto the text; an empty element has no text event,
     * getText then gives null, and the result becomes the empty string. The following skip passes
     * this element's end tag and any enclosing end tags before the next start tag.
     */
    private String readValue(Tags currTag) {
        getCurrentName();
        try {
            if (currentTag == currTag)
            {
                parser.next();
                String v = parser.getText();
                if (v == null)
                    v = "";
                skip();
                return v;
            }
            else{
                error("PARSER_ERROR readValue "+currTag +" NOT FOUND");
            }
        }catch (Exception e)
        {
             error("PARSER_ERROR readValue "+currTag +" NOT FOUND");
        }
        return null;
    }
    /**
     * An empty element gives an empty string and so a NumberFormatException, and a value written
     * in float form such as 12.0 also fails here.
     */
    private int readInt(Tags currTag) {
        return Integer.valueOf(readValue(currTag));
    }
    /**
     * Float.valueOf accepts both 12 and 12.0, so values written by either _writeFloat or _writeInt
     * read back.
     */
    private float readFloat(Tags currTag) {
        return Float.valueOf(readValue(currTag));
    }
    /**
     * True only for the text true in any letter case; an empty element reads as false.
     */
    private boolean readBoolean(Tags currTag) {
        return Boolean.valueOf(readValue(currTag));
    }

    /**
     * Handles the properties every data element shares. It returns true only when currentTag was
     * one of them and has been read, which moves the cursor; callers chain it with || before their
     * own switch, so a later reader is tried only for tags this one left alone.
     */
    private boolean readBaseData(BaseData baseData) {
        boolean result = true;
        switch (currentTag) {
            case Id:
                baseData.setId(readValue(Tags.Id));
                break;
            case Left:
                baseData.setLeft(readFloat(Tags.Left));
                break;
            case Top:
                baseData.setTop(readFloat(Tags.Top));
                break;
            case Width:
                baseData.setWidth(readFloat(Tags.Width));
                break;
            case Height:
                baseData.setHeight(readFloat(Tags.Height));
                break;
            case Editable: {
                // The value is read for every object type so the cursor still moves past the
                // Editable element, whether or not it is kept.
                boolean editable = readBoolean(Tags.Editable);
                // only text, address and barcode objects take the editable flag
                if (baseData.objectType == Enums.ObjectType.Text ||
                        baseData.objectType == Enums.ObjectType.Address ||
                        baseData.objectType == Enums.ObjectType.Barcode)
                    baseData.setEditable(editable);
            }
            break;
            case RotateAngle:
                String rotationAngle = readValue(Tags.RotateAngle);
                baseData.setRotateAngle(rotationAngle);
                break;
            default:
                // Not consumed: the cursor is unchanged, so the caller must handle or reject this
                // tag.
                result = false;
                break;
        }
        return result;
    }
    /**
     * Same true-means-consumed contract as readBaseData; the ScalingMode text goes to
     * setScalingMode unchanged.
     */
    private boolean readBaseObjectData(BaseObjectData baseObjectData) {
        boolean result = true;
        switch (currentTag) {
            case ScalingMode:
                String scalingModeStr = readValue(Tags.ScalingMode);
                baseObjectData.setScalingMode(scalingModeStr);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Handles the text-style properties shared by text-like elements, with the same
     * true-means-consumed contract as readBaseData.
     */
    private boolean readBaseTextData(BaseTextData baseTextData) {
        boolean result = true;
        switch (currentTag) {
            case Foreground:
                baseTextData.setBaseDataForeground(readColor(Tags.Foreground));
                break;
            case Background:
                baseTextData.setBackground(readColor(Tags.Background));
                break;
            case Reflected:
                baseTextData.setReflected(readBoolean(Tags.Reflected));
                break;
            case HorizontalAlignment: {
                String horizontalAlignment = readValue(Tags.HorizontalAlignment);
                baseTextData.parseHorizontalAlignment(horizontalAlignment);
            }
            break;
            case VerticalAlignment:
                String verticalAlignment = readValue(Tags.VerticalAlignment);
                baseTextData.parseVerticalAlignment(verticalAlignment);
                break;
            case IsTextVertical:
                baseTextData.setIsTextVertical(readBoolean(Tags.IsTextVertical));
                break;
            case Font:
                baseTextData.setFont(_readFont());
                break;
            // readObjectBorderAttributes only reads attributes, so the skip here is what moves off
            // the Border element.
            case Border:
                readObjectBorderAttributes(baseTextData);
                skip();
                break;
            // BorderWidth and BorderColor elements are read and their values dropped, so files
            // that carry them still load and the cursor moves past them.
            case BorderWidth:
                readValue(Tags.BorderWidth);
                break;
            case BorderColor:
                readValue(Tags.BorderColor);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
    /**
     * Reads one TextInfo element, entered with the cursor on <TextInfo>. The loop ends on any end
     * tag that can close it together with its parents, because skip reports only the last end tag
     * passed: after <Text>a</Text></TextInfo></TextElements></TextData> currentEndTag is TextData,
     * not TextInfo. Any child other than Foreground, Font or Text fails the load.
     */
    private TextInfo readTextInfo() {
        // Moves from <TextInfo> to its first child.
        skip();
        // Clears an end tag left over from an earlier element, which could otherwise end this loop
        // before it starts.
        currentEndTag = Tags.Unknown;
        TextInfo textInfo =  new TextInfo();
        while (currentTag != Tags.Eof && currentEndTag != Tags.TextInfo &&
                currentEndTag != Tags.TextData &&
                currentEndTag != Tags.AddressData &&
                currentEndTag != Tags.BarcodeData &&
                currentEndTag != Tags.TextElements &&
                currentEndTag != Tags.LabelElements){
            switch (currentTag){
                case Foreground:
                    textInfo.setForeground(readColor(Tags.Foreground));
                    break;
                case Font:
                    textInfo.setFont(_readFont());
                    break;
                case Text:
                    textInfo.setText(readValue(Tags.Text));
                    break;
                default:
                    error("PARSER_ERROR readTextInfo: " + currentTag);
                    break;
            }

        }
        return textInfo;
    }
    /**
     * Reads a LineData element; shared properties go to readBaseData, and anything other than
     * LineWidth, Line or Orientation fails the load.
     */
    private LineData readLineData() {
        skip();
        currentEndTag = Tags.Unknown;
        LineData lineData =  new LineData();
        while (currentTag != Tags.Eof && currentEndTag != Tags.LineData && currentEndTag != Tags.LabelElements){
            if (readBaseData(lineData))
                continue;
            switch (currentTag){
                case LineWidth: {
                    int lineWidth = readInt(Tags.LineWidth);
                    // Integer division drops the remainder: a stored 45 becomes 2, and anything
                    // below 20 becomes 0.
                    lineWidth /= 20;
                    lineData.setLineWidth(lineWidth);
                }
                break;
                case Line:
                    lineData.setLine(readColor(Tags.Line));
                    break;
                case Orientation:
                    lineData.setOrientation(readValue(Tags.Orientation));
                    break;
                default:
                    error("PARSER_ERROR READLINE DATA");
                    break;
            }

        }
        // a line only extends along its orientation
        if(lineData.getOrientation().equals("Horizontal")){
            // Example: a Horizontal line read with height 30 keeps its width and gets height 0;
            // any orientation text other than Horizontal zeroes the width instead. Zero or
            // negative sizes are left as they are.
            if(lineData.getHeight()>0)
                lineData.setHeight(0);
        }else{
            if(lineData.getWidth()>0)
                lineData.setWidth(0);
        }

        return lineData;
    }
    /**
     * Reads a BarcodeData element through all three shared readers before its own tags; an unknown
     * tag fails the load.
     */
    private BarcodeData readBarcodeData() {
        skip();
        currentEndTag = Tags.Unknown;
        BarcodeData barcodeData =  new BarcodeData();
        while (currentTag != Tags.Eof  && currentEndTag != Tags.BarcodeData && currentEndTag != Tags.LabelElements){
            if (readBaseData(barcodeData) || readBaseObjectData(barcodeData) || readBaseTextData(barcodeData))
                continue;

            switch (currentTag){
                case Type:
                    String type = readValue(Tags.Type);
                    barcodeData.setType(type);
                    break;
                case Size: {
                    String size = readValue(Tags.Size);
                    barcodeData.setSize(size);
                }
                break;
                case TextAlignment:
                    barcodeData.parseTextAlignment(readValue(Tags.TextAlignment));
                    break;
                case TextInfo: {
                    ArrayList<TextInfo> textInfos = new ArrayList<>();
                    textInfos.add(readTextInfo());
                    barcodeData.setTextInfo(textInfos);
                }
                break;
                case ContentType: {
                    String contentType = readValue(Tags.ContentType);
                    barcodeData.setContentType(contentType);
                }
                break;
                case ReferenceId:{
                    String referenceId = readValue(Tags.ReferenceId);
                    barcodeData.setReferenceId(referenceId);
                }
                break;
                case QRCodeVersion: {
                    // The QR code version is read only to move past the element and is not stored.
                    readValue(Tags.QRCodeVersion);
                }
                break;
                default:
                    error("PARSER_ERROR READ BARCODE DATA");
                    break;
            }

        }
        return barcodeData;
    }
    /**
     * Reads a CounterData element the same way readBarcodeData works. Value, Step and PrintWidth
     * go through readInt, so an empty or decimal value fails the load with a NumberFormatException
     * rather than through error.
     */
    private CounterData readCounterData() {
        skip();
        currentEndTag = Tags.Unknown;
        CounterData counterData =  new CounterData();
        while (currentTag != Tags.Eof  && currentEndTag != Tags.CounterData && currentEndTag != Tags.LabelElements){
            if (readBaseData(counterData) || readBaseObjectData(counterData) || readBaseTextData(counterData))
                continue;
            switch (currentTag){
                case TextBefore:
                    counterData.setTextBefore(readValue(Tags.TextBefore));
                    break;
                case TextAfter:
                    counterData.setTextAfter(readValue(Tags.TextAfter));
                    break;
                case Value:
                    counterData.setValue(readInt(Tags.Value));
                    break;
                case Step:
                    counterData.setStep(readInt(Tags.Step));
                    break;
                case PrintWidth:
                    counterData.setPrintWidth(readInt(Tags.PrintWidth));
                    break;
                case PrintLeadingZeros:
                    counterData.setPrintLeadingZeros(readBoolean(Tags.PrintLeadingZeros));
                    break;
                default:
                    error("PARSER_ERROR READ CounterData"+currentTag);
                    break;
            }

        }
        return counterData;
    }
    /**
     * Reads a DateTimeData element; its DateInfo child carries only attributes, so readDateInfo
     * reads them and the skip after it moves on.
     */
    private DateTimeData readDateTimeData() {
        skip();
        currentEndTag = Tags.Unknown;
        DateTimeData dateTimeData =  new DateTimeData();
        while (currentTag != Tags.Eof  && currentEndTag != Tags.DateTimeData && currentEndTag != Tags.LabelElements){
            if (readBaseData(dateTimeData) || readBaseObjectData(dateTimeData) || readBaseTextData(dateTimeData))
                continue;
            switch (currentTag){
                case TextBefore:
                    dateTimeData.setTextBefore(readValue(Tags.TextBefore));
                    break;
                case TextAfter:
                    dateTimeData.setTextAfter(readValue(Tags.TextAfter));
                    break;
                case DateFormat:
                    dateTimeData.setDateFormat(readValue(Tags.DateFormat));
                    break;
                case TimeFormat:
                    dateTimeData.setTimeFormat(readValue(Tags.TimeFormat));
                    break;
                case DateInfo:
                    readDateInfo(dateTimeData);
                    skip();
                    break;
                default:
                    error("PARSER_ERROR READ DateTimeData"+currentTag);
                    break;
            }

        }
        return dateTimeData;
    }

    /**
     * Takes the date value from whichever of DaysFromToday, SelectedDate or SelectedFromCalendar
     * is present; if several are present, the last one in attribute order wins. Dots become
     * slashes, so a value 3.4 is stored as 3/4. DateType is stored separately through setDateInfo,
     * and the cursor does not move.
     */
    private void readDateInfo(DateTimeData dateTimeData) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            if(name.equals("DaysFromToday") || name.equals("SelectedDate") || name.equals("SelectedFromCalendar")){
                if(value.contains(".")){
                    value = value.replace(".","/");
                }
                dateTimeData.setDateInfoValue(value);
            }
            if(name.equals("DateType")){
                dateTimeData.setDateInfo(value);
            }
        }
    }

    /**
     * Reads a RectangleData element; LineWidth is divided by 20 with integer division as in
     * readLineData, and Line and Fill are colors.
     */
    private RectangleData readRectangleData() {
        skip();
        currentEndTag = Tags.Unknown;
        RectangleData rectangleData =  new RectangleData();
        while (currentTag != Tags.Eof  &&  currentEndTag != Tags.RectangleData && currentEndTag != Tags.LabelElements){
            if (readBaseData(rectangleData))
                continue;
            switch (currentTag){
                case LineWidth: {
                    int lineWidth = readInt(Tags.LineWidth);
                    lineWidth /= 20;
                    rectangleData.setLineWidth(lineWidth);
                }
                break;
                case Line:
                    rectangleData.setLine(readColor(Tags.Line));
                    break;
                case Fill:
                    rectangleData.setFill(readColor(Tags.Fill));
                    break;
                default:
                    error("PARSER_ERROR READ RECTANGLE DATA");
                    break;
            }

        }
        return rectangleData;
    }

    /**
     * Reads an InternetmarkeData element. Child tags it does not know are passed over with skip
     * instead of failing the load, unlike the other element readers.
     */
    private InternetmarkeData readInternetMarkeData(boolean inContinuousLabel) {
        skip();

        InternetmarkeData data =  new InternetmarkeData();
        while (currentTag != Tags.Eof  && currentEndTag != Tags.InternetmarkeData && currentEndTag != Tags.LabelElements){

            if(readBaseData(data)){
                continue;
            }

            switch (currentTag){
                case Typ:
                    data.setType(readValue(Tags.Typ));
                    break;
                case SubTyp:
                    data.setSubtype(readValue(Tags.SubTyp));
                    break;
                case SelectedItems:
                    // SelectedItems and PrintedItems hold boolean children, which
                    // readInterMarkeItems reads as Bool.
                    ArrayList<Boolean> selectedItems = readInterMarkeItems(Tags.SelectedItems);
                    data.setSelectedItems(selectedItems);
                    break;
                case PrintedItems:
                    ArrayList<Boolean> printedItems = readInterMarkeItems(Tags.PrintedItems);
                    data.setPrintedItems(printedItems);
                    break;
                case DataExtended:
                    ArrayList<String> dataExtendedItems = readDataExtended();
                    data.setDataExtendedItems(dataExtendedItems);
                    break;
                case AddressItems:
                    ArrayList<String> addressItems = readAddressItems();
                    data.setAddressItems(addressItems);
                    break;
                case Data:
                    // The Data text is kept as it stands; the writer emits getData in the same
                    // element name.
                    data.setBase64Data(readValue(Tags.Data));
                    break;
                default:
                    skip();
                    break;
            }

        }
        return data;
    }
    /**
     * Collects the text of each <string> child until AddressItems, the enclosing InternetmarkeData
     * or LabelElements is the last tag closed. A non-string tag is passed over only when a string
     * element has just closed; otherwise the load fails.
     */
    private ArrayList<String> readAddressItems() {
        ArrayList<String> result = new ArrayList<>();
        skip();

        while (currentTag != Tags.Eof  && currentEndTag !=Tags.AddressItems && currentEndTag != Tags.InternetmarkeData && currentEndTag != Tags.LabelElements){
            switch (currentTag){
                case string:
                    result.add(readValue(Tags.string));
                    break;
                default:
                    if(currentEndTag == Tags.string){
                        skip();
                        break;
                    }
                    error("PARSER_ERROR_READ DATAEXTENDED");
                    break;

            }
        }

        return result;
    }
    /**
     * Collects <string> children of DataExtended like readAddressItems. It also stops when the
     * cursor reaches <AddressItems>, leaving that tag for the switch in readInternetMarkeData.
     */
    private ArrayList<String> readDataExtended() {
        ArrayList<String> result = new ArrayList<>();
        skip();

        while (currentTag != Tags.Eof  && currentTag !=Tags.AddressItems  && currentEndTag !=Tags.DataExtended && currentEndTag != Tags.InternetmarkeData && currentEndTag != Tags.LabelElements){
            switch (currentTag){
                case string:
                    result.add(readValue(Tags.string));
                    break;
                default:
                    if(currentEndTag == Tags.string){
                        skip();
                        break;
                    }
                    error("PARSER_ERROR_READ DATAEXTENDED");
                    break;

            }
        }

        return result;
    }
    /**
     * Collects the boolean children of elementTag as Boolean values, each true only for the text
     * true.
     */
    private ArrayList<Boolean> readInterMarkeItems(Tags elementTag) {
        ArrayList<Boolean> result = new ArrayList<>();
        skip();

        while (currentTag != Tags.Eof   && currentEndTag != elementTag  && currentEndTag != Tags.LabelElements ){
            switch (currentTag){
                case Bool:
                    result.add(Boolean.valueOf(readValue(Tags.Bool)));
                    break;
            }
        }

        return result;
    }

    /**
     * Reads a CircleData element with the same children and the same LineWidth division as
     * readRectangleData.
     */
    private CircleData readCircleData() {
        skip();
        currentEndTag = Tags.Unknown;
        CircleData circleData =  new CircleData();
        while (currentTag != Tags.Eof  &&  currentEndTag != Tags.CircleData && currentEndTag != Tags.LabelElements){
            if (readBaseData(circleData))
                continue;
            switch (currentTag){
                case LineWidth: {
                    int lineWidth = readInt(Tags.LineWidth);
                    lineWidth /= 20;
                    circleData.setLineWidth(lineWidth);
                }
                break;
                case Line:
                    circleData.setLine(readColor(Tags.Line));
                    break;
                case Fill:
                    circleData.setFill(readColor(Tags.Fill));
                    break;
                default:
                    error("PARSER_ERROR READ RECTANGLE DATA");
                    break;
            }

        }
        return circleData;
    }
    /**
     * Reads <Shape><Rectangle .../></Shape>: the first skip moves from Shape onto Rectangle, whose
     * attributes give the geometry, and the second moves past both end tags to the next start tag.
     */
    private Shape readShape() {
        skip();
        Shape shape = new Shape();
        shape.setRectangle(readRectangle());
        skip();
        return shape;
    }
    /**
     * Gathers the TextInfo children of a TextElements element. The loop ends when TextElements, or
     * its TextData, AddressData or LabelElements parent, is the last closed tag, since these can
     * close in one step. An empty TextElements gives an empty list, which is what the writer
     * produces for placeholder text.
     */
    private TextElements readTextElements()
    {
        TextElements textElements = new TextElements();
        ArrayList<TextInfo> textInfos = new ArrayList<>();
        skip();
        while (currentTag != Tags.Eof  && currentEndTag !=Tags.TextData &&
                currentEndTag !=Tags.AddressData &&
                currentEndTag !=Tags.TextElements && currentEndTag != Tags.LabelElements){
            switch (currentTag){
                case TextInfo:
                    textInfos.add(readTextInfo());
                    break;
                default:
                    // A tag that follows a just-closed TextInfo is passed over; anything else here
                    // fails the load.
                    if(currentEndTag == Tags.TextInfo){
                        skip();
                        break;
                    }
                    error("PARSER_ERROR_READ TEXTINFO");
                    break;
            }
        }
        textElements.setTextInfo(textInfos);
        return textElements;
    }
    /**
     * Reads an AddressData element: shared properties first, then its TextElements and
     * BarcodePosition; any other tag fails the load.
     */
    private AddressData readAddressData(){
        AddressData addressData = new AddressData();
        skip();

        currentEndTag = Tags.Unknown;
        while (currentTag != Tags.Eof && currentEndTag !=Tags.AddressData && currentEndTag != Tags.LabelElements){


            if (readBaseData(addressData) || readBaseObjectData(addressData) || readBaseTextData(addressData))
                continue;
            switch (currentTag) {
                case TextElements:
                    addressData.setTextElements(readTextElements());
                    break;
                case BarcodePosition:
                    addressData.setBarcodePosition(readValue(Tags.BarcodePosition));
                    break;
                default:
                    error("PARSER_ERROR READ ADDRESSDATA " + currentTag);
                    break;
            }

        }

        return addressData;
    }
    /**
     * Reads a TextData element; apart from the shared properties, only TextElements is accepted.
     */
    private TextData readTextData(){
        skip();

        currentEndTag = Tags.Unknown;

        TextData textData = new TextData();
        while (currentTag != Tags.Eof  && currentEndTag != Tags.TextData && currentEndTag != Tags.LabelElements){

            if (readBaseData(textData) || readBaseObjectData(textData) || readBaseTextData(textData))
                continue;

            switch (currentTag) {
                case TextElements: {
                    TextElements textElements = readTextElements();
                    textData.setTextElements(textElements);
                }
                break;
                default:
                    error("PARSER_ERROR READ TEXTDATA " + currentTag);
                    break;
            }

        }

        return textData;
    }

    /**
     * Reads an ImageData element. It uses readBaseData and readBaseObjectData but not
     * readBaseTextData, so text-style tags such as Font fail the load here.
     */
    private ImageData readImageData(){
        ImageData imageData =new ImageData();
        skip();
        currentEndTag = Tags.Unknown;
        while (currentTag != Tags.Eof && currentEndTag !=Tags.ImageData && currentEndTag != Tags.LabelElements){
            if (readBaseData(imageData) || readBaseObjectData(imageData))
                continue;
            switch (currentTag){
                case Data:
                    imageData.setData(readValue(Tags.Data));
                    break;
                case BorderWidth:
                    int borderWidth = readInt(Tags.BorderWidth);
                    // Integer division: a stored BorderWidth of 59 becomes 2.
                    imageData.setBorderWidth(borderWidth/20);
                    break;
                case BorderColor:
                    imageData.setBorderColor(readColor(Tags.BorderColor));
                    break;
                case FlippedHorizontally:
                    imageData.setFlippedHorizontally(readBoolean(Tags.FlippedHorizontally ));
                    break;
                case FlippedVertically:
                    imageData.setFlippedVertically(readBoolean(Tags.FlippedVertically  ));
                    break;
                case Clipart:
                    // Clipart text is read only to move the cursor and is then dropped.
                    readValue(Tags.Clipart);
                    break;

                default:
                    error("PARSER_ERROR READ IMAGEDATA "+currentTag);
                    break;
            }
        }
        return imageData;
    }

    /**
     * Widens a continuous label's barcode by a size-dependent amount: a Medium barcode 2000 wide
     * becomes 2060, and a direction of -1 narrows it back. Any size other than Small, Medium or
     * Large leaves the width unchanged.
     */
    private void correctContinuousBarcodesWidth(BarcodeData barcodeData, int direction){
        float correction = 0;
        // A null size makes the switch on a String throw a NullPointerException.
        switch (barcodeData.getSize()){
            case "Small":
                correction = 30;//0.5 mm;
                break;
            case "Medium":
                correction = 60;//1.06mm;
                break;
            case "Large":
                correction = 240;//4.23mm;
                break;
        }
        // A direction of 1 adds the correction and -1 subtracts it, so load and save cancel out: a
        // Large barcode 1000 wide becomes 1240 on load and is written as 1000 again.
        barcodeData.setWidth(barcodeData.getWidth()+direction*correction);
    }

    /**
     * A copy of a continuous label's barcode without the widening that loading added, so a saved
     * file keeps the width it was loaded with.
     */
    private BarcodeData barcodeAsLoaded(BarcodeData barcodeData){
        BarcodeData copy = new BarcodeData();
        // The correction below changes only the copy, so the element in the open label keeps its
        // widened width after a save.
        barcodeData.copyTo(copy);
        correctContinuousBarcodesWidth(copy, -1);
        return copy;
    }


    /**
     * Reads the LabelElements of a continuous label, each wrapped in LabelElement. Elements that
     * come back null are not added, and any tag other than LabelElement at this level fails the
     * load.
     */
    private ArrayList<BaseData> readContinuousLabelElements(){
        ArrayList<BaseData> labelElements = new ArrayList<>();
        BaseData labelElement = null;
        skip();
        while (currentTag != Tags.Eof  && currentEndTag != Tags.LabelElements){
            switch (currentTag){
                case LabelElement:
                    labelElement = readContinuousLabelElement();
                    if(labelElement != null) {
                        if(labelElement instanceof BarcodeData){
                            // Applied only when loading continuous labels, and taken off again
                            // when they are saved. Die-cut elements read through readLabelElements
                            // are left as stored.
                            correctContinuousBarcodesWidth((BarcodeData)labelElement, 1);
                        }
                        labelElements.add(labelElement);
                    }

                    break;
                default:
                    error("PARSER_ERROR READ LABEL ELEMENTS");
                    break;
            }
        }
        return labelElements;
    }
    /**
     * Reads one LabelElement wrapper: a single data element plus optional ObjectMargin and IsAuto.
     * If several data elements appear, the last one read is kept. isAuto starts true, so a wrapper
     * without IsAuto gives an auto element.
     */
    private BaseData readContinuousLabelElement() {

        BaseData labelElement =null;
        ObjectMargin objectMargin = null;
        boolean isAuto = true;

        currentEndTag = Tags.Unknown;
        // The skip moves from <LabelElement> to its first child.
        if(currentTag == Tags.LabelElement)
             skip();
        while (currentTag != Tags.Eof && currentEndTag != Tags.LabelElement && currentEndTag != Tags.LabelElements){
            switch (currentTag){
                case AddressData:
                    labelElement = readAddressData();
                    break;
                case ImageData:
                    labelElement = readImageData();
                    break;
                case LineData:
                    labelElement = readLineData();
                    break;
                case TextData:
                    labelElement = readTextData();
                    break;
                case BarcodeData:
                    labelElement = readBarcodeData();
                    break;
                case RectangleData:
                    labelElement = readRectangleData();
                    break;
                case DateTimeData:
                    labelElement = readDateTimeData();
                    break;
                case CounterData:
                    labelElement = readCounterData();
                    break;
                case CircleData:
                    labelElement = readCircleData();
                    break;
                case InternetmarkeData:
                    labelElement = readInternetMarkeData(true);
                    break;
                case ObjectMargin:
                    objectMargin = readObjectMarginAttributes();
                    // ObjectMargin holds only attributes, so this skip moves past it.
                    skip();
                    break;
                case IsAuto:
                    isAuto = readBoolean(Tags.IsAuto);
                    break;
                default:
                    labelElement = null;
                    error("PARSER_ERROR READ LABEL ELEMENTS");
                    break;

            }
        }

        if(objectMargin != null && labelElement.objectType != Enums.ObjectType.InternetMarke)
            labelElement.setObjectMargin(objectMargin);
        if(labelElement != null){
            labelElement.setIsAuto(isAuto);
        }

        return labelElement;
    }

    /**
     * Reads the data element under the cursor for a die-cut label, whose elements are not wrapped.
     * An unknown tag fails the load through error, which throws, so the null set in the default
     * case is never returned.
     */
    private BaseData readLabelElement() {

        BaseData result = null;
        switch (currentTag){
            case AddressData:
                result = readAddressData();
                break;
            case ImageData:
                result = readImageData();
                break;
            case LineData:
                result = readLineData();
                break;
            case TextData:
                result = readTextData();
                break;
            case BarcodeData:
                result = readBarcodeData();
                break;
            case RectangleData:
                result = readRectangleData();
                break;
            case DateTimeData:
                result = readDateTimeData();
                break;
            case CounterData:
                result = readCounterData();
                break;
            case CircleData:
                result = readCircleData();
                break;
            case InternetmarkeData:
                result = readInternetMarkeData(false);
                break;
            default:
                result = null;
                error("PARSER_ERROR READ LABEL ELEMENTS");
                break;

        }
        return result;
    }
    /**
     * Reads the die-cut element list until </LabelElements> is the last end tag passed; each
     * element is added as read.
     */
    private ArrayList<BaseData> readLabelElements() {
        ArrayList<BaseData> labelElements = new ArrayList<>();
        skip();
        while (currentTag != Tags.Eof  && currentEndTag != Tags.LabelElements){
            labelElements.add(readLabelElement());
        }
        return labelElements;
    }

    /**
     * Reads ObjectMargin attributes without moving the cursor; missing sides keep ObjectMargin's
     * own starting values, and a non-numeric value throws.
     */
    private ObjectMargin readObjectMarginAttributes()
    {
        ObjectMargin objectMargin = new ObjectMargin();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            switch (name) {
                case "Left":
                    objectMargin.setLeft( Float.valueOf(value));
                    break;
                case "Top":
                    objectMargin.setTop(Float.valueOf(value));
                    break;
                case "Right":
                    objectMargin.setRight(Float.valueOf(value));
                    break;
                case "Bottom":
                    objectMargin.setBottom(Float.valueOf(value));
                    break;
            }
        }
        return objectMargin;
    }

    /**
     * Width is parsed with Integer.valueOf, so a decimal value like 1.5 fails the load here, while
     * the label-level border in _readBorderAttributes accepts it.
     */
    private void readObjectBorderAttributes(BaseTextData baseTextData) {

        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            if(name.equals("Style")) {
                baseTextData.setBorderStyle(value);
            }else
            if(name.equals("Width")){
                baseTextData.setBorderWidth(Integer.valueOf(value));
            }
        }
    }

    /**
     * Reads the label-level Border attributes into labelEsselte without moving the cursor; the
     * caller skips past the element.
     */
    private void _readBorderAttributes(ContinuousLabelEsselte labelEsselte) {


        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            if(name.equals("Style")) {
                labelEsselte.setStyle(value);
            }else
            if(name.equals("Width")){
                labelEsselte.setBorderWidth( Float.valueOf(value));
            }
        }
    }

    /**
     * Reads the root element's attributes into the given builders and then skips to its first
     * child. Any attribute not listed here fails the load. With namespace processing off, the
     * parser reports xml:space under that literal name, which the second case matches. The
     * builders are appended to, so a repeated attribute concatenates.
     */
    private void readLabelAttributes(StringBuilder labelversion, StringBuilder platform,
                                     StringBuilder osVersion, StringBuilder build, StringBuilder space, StringBuilder device)
    {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            switch (name) {
                case "labelversion":
                    labelversion.append(value);
                    break;
                case "platform":
                    platform.append(value);
                    break;
                case "osversion":
                    osVersion.append(value);
                    break;
                case "build":
                    build.append(value);
                    break;
                case "space":
                case "xml:space":
                    space.append(value);
                    break;
                case "device":
                    device.append(value);
                    break;
                default:
                    error("PARSER_ERROR READ LABEL ATTRIBUTES");
                    break;
            }

        }
        skip();
    }
    /**
     * Appends the category attribute, if present, to category; other attributes are ignored and
     * the cursor does not move.
     */
    private void readIDAttributes(StringBuilder category)
    {

        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            if(name.equals("category")){
                category.append(value);
            }

        }
    }

    /**
     * Passes over a whole Script or Automation element without keeping anything: it skips until
     * one of those two is the last end tag passed, or the document ends.
     */
    private void _readSciptData() {
        skip();
        while (currentTag != Tags.Eof &&
                currentEndTag != Tags.Script &&
                currentEndTag != Tags.Automation){
            skip();
        }
    }
    /**
     * Parses a label document and returns its BaseLabel, or null when reading fails inside either
     * reading loop; hasError and errorText then tell why. The root name picks the type:
     * DieCutLabel leads to a die-cut or custom-size label, and any other root to a continuous one.
     * Every child of the root must be a tag known for that type, or the load stops.
     */
    BaseLabel loadFromInputStream(InputStream inputStream) {

        // Error state is kept per load, so both are reset here.
        hasError = false;
        errorText = "";

        // GFont is initialised before any Font element is read, because _readFont checks family
        // names against it.
        GFont.init();

        BaseLabel result = null;
        try {

            parser = Xml.newPullParser();

            // With namespaces off, prefixed attribute names such as xml:space reach
            // readLabelAttributes intact.
            parser.setFeature( XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            // nextTag moves to the root element and getCurrentName records it; a root name outside
            // Tags fails here.
            parser.nextTag();
            getCurrentName();


            // Landscape is the orientation kept when a die-cut file has no Orientation element.
            String orientation = "Landscape";
            StringBuilder labelversion = new StringBuilder();
            StringBuilder platform = new StringBuilder();
            StringBuilder osVersion = new StringBuilder();
            StringBuilder build = new StringBuilder();
            StringBuilder space = new StringBuilder();
            StringBuilder device = new StringBuilder();
            // Only the die-cut branch fills category, through _readIDValue; a continuous label
            // gets an empty category.
            StringBuilder category = new StringBuilder();


            // every root element other than DieCutLabel is read as a continuous label
            if (currentTag != Tags.DieCutLabel) {
                // labelType is set directly on the new object; the writers choose the continuous
                // format from it.
                ContinuousLabelEsselte labelEsselte = new ContinuousLabelEsselte();
                labelEsselte.labelType = Enums.LabelType.Continuous;
                readLabelAttributes(labelversion, platform, osVersion, build, space, device);
                // Every direct child of the root must be one of these tags;
                // readContinuousLabelElements consumes the whole element list in one call.
                while(currentTag != Tags.Eof){
                    switch (currentTag){
                        case Id:
                            labelEsselte.setId(readValue(Tags.Id));
                            break;
                        case Orientation:
                            labelEsselte.setOrientation(readValue(Tags.Orientation));
                            break;
                        case IsAutoLabel:
                            labelEsselte.setIsAutoLabel(readBoolean(Tags.IsAutoLabel));
                            break;
                        case LabelLength:
                            float labelLength = readFloat(Tags.LabelLength);
                            labelEsselte.setLabelLength(labelLength);
                            break;
                        case LabelLeader:
                            float labelLeader =  readFloat(Tags.LabelLeader);
                            labelEsselte.setLabelLeader(labelLeader, false);
                            break;
                        case LabelElements:
                            labelEsselte.setLabelElements(readContinuousLabelElements());
                            break;
                        case Script:
                        case Automation:
                            _readSciptData();
                            break;
                        case Border:
                            _readBorderAttributes(labelEsselte);
                            // _readBorderAttributes reads attributes only; this skip leaves the
                            // Border element.
                            skip();
                            break;
                        default:
                            error("PARSER_ERROR MAIN LOOP currentTag");
                            break;
                    }

                }
                result = labelEsselte;
            }
            else {
                // Defaults for elements a die-cut file may omit; an empty type later becomes
                // Standard.
                String id = "", type = "", labelLength = "";
                Shape shape = null;
                ArrayList<BaseData> labelElements = null;

                readLabelAttributes(labelversion, platform, osVersion, build, space, device);
                // Die-cut children; Id goes through _readIDValue so that its category attribute is
                // picked up.
                while(currentTag != Tags.Eof){
                    switch (currentTag){
                        case Id:
                            id = _readIDValue(Tags.Id, category);
                            break;
                        case Shape:
                            shape = readShape();
                            break;
                        case Type:
                            type = readValue(Tags.Type);
                            break;
                        case Orientation:
                            orientation =  readValue(Tags.Orientation);
                            break;
                        case LabelLength:
                            labelLength =  readValue(Tags.LabelLength);
                            break;
                        case LabelElements:
                            labelElements = readLabelElements();
                            break;
                        case Script:
                        case Automation:
                            _readSciptData();
                            break;

                        default:
                            error("PARSER_ERROR MAIN LOOP currentTag"+currentTag);
                            break;
                    }

                }

                // A CustomSize label takes its short side from the paper table entry of its ID and
                // its long side from LabelLength. Example: ID Continuous70090001, LabelLength 5000
                // and Landscape give width 5000 and height 1417; Portrait gives width 1417 and
                // height 5000. An ID missing from the table, or a missing LabelLength or Shape,
                // throws here and the load returns null.
                if(type.equals("CustomSize")){
                    PaperDimension paperDimension = getPaperDimension(id);
                    float width, height;
                    float labelX = Float.parseFloat(labelLength);
                    float labelY;

                    if("Landscape".equals(orientation)){
                        labelY = paperDimension.Height;
                        width = labelX;
                        height = labelY;
                    }
                    else {
                        labelY = paperDimension.Height;
                        width = labelY;
                        height = labelX;
                    }


                    shape.setDimensions(width, height, paperDimension.RadiusX, paperDimension.RadiusY);
                    CustomSizeLabel customSizeLabel = new CustomSizeLabel();
                    result = customSizeLabel;
                    customSizeLabel.labelType = Enums.LabelType.CustomSize;
                    customSizeLabel.setShape(shape);
                    customSizeLabel.setLabelLength(Float.parseFloat(labelLength));
                    customSizeLabel.Type = type.isEmpty() ? "Standard" : type;
                }
                else{
                    // Any other type keeps the Shape as read from the file.
                    DieCutLabelEsselte dieCutLabel = new DieCutLabelEsselte();
                    result = dieCutLabel;
                    dieCutLabel.labelType = Enums.LabelType.DieCut;
                    dieCutLabel.setShape(shape);
                    dieCutLabel.Type = type.isEmpty() ? "Standard" : type;
                }

                // Id, orientation and the element list are set the same way for both die-cut
                // results.
                result.setId(id);
                result.setOrientation(orientation);

                result.setLabelElements(labelElements);
            }

            // Header attributes from the root are copied for every label type.
            result.labelversion = labelversion.toString();
            result.platform = platform.toString();
            result.osversion = osVersion.toString();
            result.build = build.toString();
            result.space = space.toString();
            result.device = device.toString();
            result.setCategoryID(category.toString());
        } catch (Exception e) {
            // An exception that did not come through error, such as a NumberFormatException or
            // NullPointerException, is recorded here with its own message; one that did keeps the
            // text error already gathered.
            if (!hasError){
                hasError = true;
                errorText = e.getMessage();
            }
        }

        return result;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="++ LabelWriter ++">
    private void _levelPlus() {
        // Deepens the indent by one space and writes it, so the next _writeLine starts indented.
        // Example: with _level two spaces, this writes three spaces.
        _level = _level + " ";
        _write(_level);
    }
    private void _levelMinus() {
        // Removes one space without writing anything. Each call must follow a _levelPlus, or
        // substring gets a negative length once _level is empty.
        int len = _level.length() - 1;
        _level = _level.substring(0, len);
    }
    private void _write(String value) {
        // Null or empty text writes nothing. Write and flush errors are caught and ignored, so a
        // failed write does not stop the rest of the document.
        try{
            if (value == null || value.length() == 0)
                return;
            _stream.write(value.getBytes());
            _stream.flush();
        }catch (Exception e)
        {}
    }
    /**
     * Writes the text followed by a carriage return and line feed; like _write, it skips null or
     * empty text and swallows I/O errors.
     */
    private void _writeLine(String value) {

        try{
            if (value == null || value.length() == 0)
                return;
            _stream.write(value.getBytes());
            _stream.write("\r\n".getBytes());
            _stream.flush();
        }catch (Exception e)
        {}
    }
    /**
     * Opens an element on its own line one level deeper; the level stays raised until the matching
     * _writeEndTag, so everything written in between is indented further.
     */
    private void _writeStartTag(Tags tag) {
        _levelPlus();
        _writeLine("<" + tag.toString() + ">");
    }
    /**
     * Closes an element given by its name text; otherwise the same as _writeEndTag.
     */
    private void writeEndTag(String tagName)
    {
        // End tags are written at the start of the line with no indent, and only then does the
        // level drop.
        _writeLine("</" + tagName + ">");
        _levelMinus();
    }
    private void _writeEndTag(Tags tag)
    {
        _writeLine("</" + tag.toString() + ">");
        _levelMinus();
    }

    private void writeIDValue(String value, String category)
    {
        // The category Continuous is written as ContinuousLabels; other categories are written
        // unchanged.
        if(category.equals("Continuous"))
            category = "ContinuousLabels";
        // Builds <Id category="...">value</Id> on one indented line in three writes; _readIDValue
        // reads back both the text and the category.
        _levelPlus();
        _write("<" + Tags.Id.toString());
        _write(" category=\"" + category+"\">");
        _writeLine( value +"</" + Tags.Id.toString() + ">");
        _levelMinus();
    }

    /**
     * Writes <tag>value</tag> on one indented line. The value is written as given, with no
     * escaping, so callers pass text already escaped wherever it can contain & or <.
     */
    private void _writeValue(Tags tag, String value)
    {
        String name = tag.toString();
        _levelPlus();
        _writeLine("<" + name + ">" + value + "</" + name + ">");
        _levelMinus();
    }

    /**
     * Uses Java's float text form, so 120f is written as 120.0; readers parse it with
     * Float.valueOf.
     */
    private void _writeFloat(Tags tag, float value)
    {
        String name = tag.toString();
        _levelPlus();
        _writeLine("<" + name + ">" + value + "</" + name + ">");
        _levelMinus();
    }
    /**
     * Same as _writeValue but with a free element name, used for the boolean items, whose name has
     * no Tags constant.
     */
    private void writeString(String name, String value)
    {
        _levelPlus();
        _writeLine("<" + name + ">" + value + "</" + name + ">");
        _levelMinus();
    }
    private void _writeString(Tags tag, String value)
    {
        String name = tag.toString();
        _levelPlus();
        // Only '&' and '<' are replaced, and only for <string> items. Other callers replace them
        // themselves where they need to.
        value = tag == Tags.string ? value.replaceAll("&","&amp;").replaceAll("<", "&lt;") : value;
        _writeLine("<" + name + ">" + value + "</" + name + ">");
        _levelMinus();
    }
    private void _writeInt(Tags tag, int value)
    {
        String name = tag.toString();
        _levelPlus();
        _writeLine("<" + name + ">" + value + "</" + name + ">");
        _levelMinus();
    }
    /**
     * Writes true or false, which readBoolean parses back.
     */
    private void _writeBoolean(Tags tag, boolean value)
    {
        String name = tag.toString();
        _levelPlus();
        _writeLine("<" + name + ">" + value + "</" + name + ">");
        _levelMinus();
    }

    /**
     * Writes the Shape rectangle as attributes, each cast to int, so fractions are dropped: a Left
     * of 181.7 is saved as 181.
     */
    private void _writeRectangle(Rectangle rectangle)
    {
         _levelPlus();
        _write("<" + Tags.Rectangle.toString());
        _write(" Left=\"" + (int)rectangle.getLeft() + "\"");
        _write(" Top=\"" + (int)rectangle.getTop() + "\"");
        _write(" Width=\"" + (int)rectangle.getWidth() + "\"");
        _write(" Height=\"" +  (int)rectangle.getHeight() + "\"");
        _write(" RadiusX=\"" +  (int)rectangle.getRadiusX() + "\"");
        _write(" RadiusY=\"" +  (int)rectangle.getRadiusY() + "\"");
        _writeLine("></" + Tags.Rectangle.toString() + ">");
        _levelMinus();
    }
    /**
     * Margins are cast to int the same way, so fractions are dropped on save.
     */
    private void _writeObjectMargin(ObjectMargin objectMargin)
    {
        _levelPlus();
        _write("<" + Tags.ObjectMargin.toString());
        _write(" Left=\"" + (int)objectMargin.getLeft() + "\"");
        _write(" Top=\"" + (int)objectMargin.getTop() + "\"");
        _write(" Right=\"" + (int)objectMargin.getRight() + "\"");
        _write(" Bottom=\"" +  (int)objectMargin.getBottom() + "\"");
        _writeLine("></" + Tags.ObjectMargin.toString() + ">");
        _levelMinus();
    }

    /**
     * Font attributes in the form _readFont reads them; the size is cast to int, so 10.5 is saved
     * as 10.
     */
    private void _writeFont(Font font)
    {
        _levelPlus();
        _write("<" + Tags.Font.toString());
        _write(" Family=\"" + font.getFamily() + "\"");
        _write(" Size=\"" + (int)font.getSize() + "\"");
        _write(" Bold=\"" + font.getBold() + "\"");
        _write(" Italic=\"" + font.getItalic() + "\"");
        _write(" Underline=\"" + font.getUnderline() + "\"");
        _writeLine("></" + Tags.Font.toString() + ">");
        _levelMinus();
    }
    /**
     * readColor matches attributes by name, so their order here does not matter.
     */
    private void _writeColor(Tags tag, ColorWithAlpha colWA)
    {
        _levelPlus();
        _write("<" + tag.toString());
        _write(" Red=\"" + colWA.getRed() + "\"");
        _write(" Green=\"" + colWA.getGreen() + "\"");
        _write(" Blue=\"" + colWA.getBlue() + "\"");
        _write(" Alpha=\"" + colWA.getAlpha() + "\"");
        _writeLine("></" + tag.toString() + ">");
        _levelMinus();
    }

    /**
     * Object-level border; its Width is read back with Integer.valueOf, so it must stay a whole
     * number.
     */
    private void _writeObjectBorder(BaseTextData textData)
    {
        _levelPlus();
        _write("<Border");
        _write(" Style=\"" + textData.getBorderStyle() + "\"");
        _write(" Width=\"" + textData.getBorderWidth()  + "\"");

        _writeLine("></Border>");

        _levelMinus();
    }

    /**
     * Label-level border; its width is read back as a float.
     */
    private void _writeBorder(ContinuousLabelEsselte labelEsselte)
    {
        _levelPlus();
        _write("<Border");
        _write(" Style=\"" + labelEsselte.getStyle() + "\"");
        _write(" Width=\"" + labelEsselte.getBorderWidth()  + "\"");

        _writeLine("></Border>");

        _levelMinus();
    }

    /**
     * Writes the date type and, unless it is Today or the value is null, one more attribute named
     * after the type itself, as in DateType="DaysFromToday" DaysFromToday="3". readDateInfo reads
     * the value back only when the type is DaysFromToday, SelectedDate or SelectedFromCalendar.
     */
    private void writeDateInfo(String dateType, String value){
        _levelPlus();
        _write("<DateInfo");
        _write(" DateType=\"" + dateType + "\"");
        if( value != null && !dateType.equals("Today")){
            _write(" " + dateType + "=\"" + value + "\"");
        }
        _writeLine("></DateInfo>");
        _levelMinus();
    }

    /**
     * Writes one TextInfo with Text, Font and Foreground, the three children readTextInfo accepts.
     */
    private void _writeTextInfo(TextInfo textInfo){
        _writeStartTag(Tags.TextInfo);
        // '&' and '<' are replaced so the text stays well-formed inside the element.
        _writeValue(Tags.Text, textInfo.getText().replaceAll("&", "&amp;").replaceAll("<", "&lt;"));
        _writeFont(textInfo.getFont());
        _writeColor(Tags.Foreground, textInfo.getForeground());
        _writeEndTag(Tags.TextInfo);
    }

    /**
     * Placeholder text and a null TextElements write nothing, leaving the surrounding TextElements
     * element empty; reading that back gives an empty TextInfo list.
     */
    private void _writeTextElements(TextElements textElements, boolean isPlaceholder){
        if(textElements != null){
            if(!isPlaceholder){
                for (TextInfo textInfo: textElements.getTextInfo()) {
                    _writeTextInfo(textInfo);
                }
            }
        }
    }
    /**
     * Shared properties under the names readBaseData reads. RotateAngle is not part of this set;
     * text types, images and barcodes write it themselves, while lines, rectangles, circles and
     * InternetmarkeData do not.
     */
    private void _writeBaseData(BaseData baseData)
    {
        _writeValue(Tags.Id, baseData.getId());
        _writeFloat(Tags.Left, baseData.getLeft());
        _writeFloat(Tags.Top, baseData.getTop());
        _writeFloat(Tags.Width, baseData.getWidth());
        _writeFloat(Tags.Height, baseData.getHeight());
        _writeBoolean(Tags.Editable, baseData.getEditable());

    }

    /**
     * Writes the shared and text-style properties used by text, address, date-time and counter
     * elements. Font is not part of this set; the date-time and counter writers add it after their
     * own fields.
     */
    private void _writeBaseTextData(BaseTextData baseTextData) {
        _writeBaseData(baseTextData);
        _writeBoolean(Tags.Reflected, baseTextData.getReflected());
        _writeValue(Tags.RotateAngle, baseTextData.getRotateAngle());
        _writeValue(Tags.ScalingMode, baseTextData.getScalingMode().toString());
        _writeBoolean(Tags.IsTextVertical, baseTextData.getIsTextVertical());

        _writeColor(Tags.Foreground, baseTextData.getForeground());
        _writeColor(Tags.Background, baseTextData.getBackground());
        _writeValue(Tags.HorizontalAlignment, baseTextData.getHorizontalAlignment().toString());
        _writeValue(Tags.VerticalAlignment,baseTextData.getVerticalAlignment().toString());
        _writeObjectBorder(baseTextData);
    }
    /**
     * Writes TextData with its text inside a TextElements element.
     */
    private void _writeTextData(TextData textData) {

        _writeStartTag(Tags.TextData);
        _writeBaseTextData(textData);

        _writeStartTag(Tags.TextElements);
        _writeTextElements(textData.getTextElements(), textData.isPlaceholderText);
        _writeEndTag(Tags.TextElements);

        _writeEndTag(Tags.TextData);
    }
    /**
     * AddressData is written like TextData, with BarcodePosition after the TextElements.
     */
    private void _writeAddressData(AddressData addressData)
    {
        _writeStartTag(Tags.AddressData);

        _writeBaseTextData(addressData);

        _writeStartTag(Tags.TextElements);
        _writeTextElements(addressData.getTextElements(), addressData.isPlaceholderText );
        _writeEndTag(Tags.TextElements);

        _writeValue(Tags.BarcodePosition, addressData.getBarcodePosition());
        _writeEndTag(Tags.AddressData);

    }
    private void _writeDateTimeData(DateTimeData dateTimeData)
    {
        _writeStartTag(Tags.DateTimeData);
        _writeBaseTextData(dateTimeData);
        // Null before and after text is written as an empty element, which readValue reads back as
        // an empty string; & and < are escaped here because _writeValue does not escape.
        _writeValue(Tags.TextBefore, dateTimeData.getTextBefore() == null ? "" : dateTimeData.getTextBefore().replace("&", "&amp;").replace("<", "&lt;"));
        _writeValue(Tags.TextAfter, dateTimeData.getTextAfter() == null ? "" : dateTimeData.getTextAfter().replace("&", "&amp;").replace("<", "&lt;"));
        _writeValue(Tags.DateFormat, dateTimeData.getDateFormat());
        _writeValue(Tags.TimeFormat, dateTimeData.getTimeFormat());
        writeDateInfo(dateTimeData.getDateInfo(), dateTimeData.getDateInfoValue());
        _writeFont(dateTimeData.getFont());
        _writeEndTag(Tags.DateTimeData);

    }
    private void _writeCounterData(CounterData counterData)
    {
        _writeStartTag(Tags.CounterData);

        _writeBaseTextData(counterData);

        // Same null and escaping handling as in _writeDateTimeData.
        _writeValue(Tags.TextBefore, counterData.getTextBefore() == null ? "" : counterData.getTextBefore().replace("&", "&amp;").replace("<", "&lt;"));
        _writeValue(Tags.TextAfter, counterData.getTextAfter() == null ? "" : counterData.getTextAfter().replace("&", "&amp;").replace("<", "&lt;"));

        // Written as plain integers so that readInt parses them on load.
        _writeInt(Tags.Value, counterData.getValue());
        _writeInt(Tags.Step, counterData.getStep());
        _writeInt(Tags.PrintWidth, counterData.getPrintWidth());
        _writeBoolean(Tags.PrintLeadingZeros, counterData.getPrintLeadingZeros());

        _writeFont(counterData.getFont());
        _writeEndTag(Tags.CounterData);
    }
    /**
     * Writes InternetmarkeData with the shared properties, type, subtype and Data, then each list
     * that is not null; a null list writes no element at all.
     */
    private void writeInternetMarkeData(InternetmarkeData internetmarkeData){
        _writeStartTag(Tags.InternetmarkeData);

        _writeBaseData(internetmarkeData);

        _writeValue(Tags.Typ, internetmarkeData.getType());
        _writeValue(Tags.SubTyp, internetmarkeData.getSubtype());


        // If isZeroState or getData throws, the stack trace is printed and the Data element is
        // left out; the exception is raised before _writeValue runs, so the indent level stays
        // balanced.
        try {
            if(!internetmarkeData.isZeroState())
                _writeValue(Tags.Data, internetmarkeData.getData());
            else
                _writeValue(Tags.Data, "");//empty data for an empty InternetMarke
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<Boolean> selectedItems = internetmarkeData.getSelectedItems();
        if(selectedItems != null){
            _writeStartTag(Tags.SelectedItems);
            for (Boolean selectedItem: selectedItems) {
                // Items are written as <boolean>, which getCurrentName reads back as Bool.
                writeString("boolean", String.valueOf(selectedItem));
            }
            _writeEndTag(Tags.SelectedItems);
        }

        ArrayList<Boolean> printedItems = internetmarkeData.getPrintedItems();
        if(printedItems != null){
            _writeStartTag(Tags.PrintedItems);
            for (Boolean item: printedItems) {
                writeString("boolean", String.valueOf(item));
            }
            _writeEndTag(Tags.PrintedItems);
        }

        ArrayList<String> dataExtendedItems = internetmarkeData.getDataExtendedItems();
        if(dataExtendedItems != null){
            _writeStartTag(Tags.DataExtended);
            for (String item: dataExtendedItems) {
                // _writeString escapes & and < for these string items.
                _writeString(Tags.string, item);
            }
            _writeEndTag(Tags.DataExtended);
        }
        ArrayList<String> addressItems = internetmarkeData.getAddressItems();
        if(addressItems != null){
            _writeStartTag(Tags.AddressItems);
            for (String item: addressItems) {
                _writeString(Tags.string, item);
            }
            _writeEndTag(Tags.AddressItems);
        }
        _writeEndTag(Tags.InternetmarkeData);
    }

    /**
     * Writes ImageData under the element names readImageData accepts.
     */
    private void _writeImageData(ImageData imageData)
    {
        _writeStartTag(Tags.ImageData);

        _writeBaseData(imageData);

        _writeValue(Tags.RotateAngle, imageData.getRotateAngle());
        _writeValue(Tags.ScalingMode, imageData.getScalingMode().toString());
        // A getData failure drops only the Data element; the exception comes before _writeValue
        // starts, so the indent stays balanced.
        try {
            _writeValue(Tags.Data, imageData.getData());
        } catch (Exception exc) {
        }
        _writeInt(Tags.BorderWidth, imageData.getBorderWidth());
        _writeColor(Tags.BorderColor, imageData.getBorderColor());
        _writeBoolean(Tags.FlippedHorizontally, imageData.getFlippedHorizontally());
        _writeBoolean(Tags.FlippedVertically, imageData.getFlippedVertically());
        _writeEndTag(Tags.ImageData);//ImageData
    }
    /**
     * Writes LineData with its width, color and orientation under the names readLineData accepts.
     */
    private void _writeLineData(LineData lineData) {
        _writeStartTag(Tags.LineData);

        _writeBaseData(lineData);

        _writeInt(Tags.LineWidth, lineData.getLineWidth());
        _writeColor(Tags.Line, lineData.getLine());

        _writeValue(Tags.Orientation, lineData.getOrientation());

        _writeEndTag(Tags.LineData);
    }

    /**
     * Fill is written before Line; readRectangleData matches by tag name, so the order is free.
     */
    private void _writeRectangleData(RectangleData rectangleData) {
        _writeStartTag(Tags.RectangleData);

        _writeBaseData(rectangleData);

        _writeInt(Tags.LineWidth, rectangleData.getLineWidth());
        _writeColor(Tags.Fill, rectangleData.getFill());
        _writeColor(Tags.Line, rectangleData.getLine());

        _writeEndTag(Tags.RectangleData);
    }

    private void _writeCircleData(CircleData circleData) {
        _writeStartTag(Tags.CircleData);

        _writeBaseData(circleData);

        _writeInt(Tags.LineWidth, circleData.getLineWidth());
        _writeColor(Tags.Fill, circleData.getFill());
        _writeColor(Tags.Line, circleData.getLine());

        _writeEndTag(Tags.CircleData);
    }

    /**
     * Writes a barcode; ContentType is written only when set and ReferenceId only when non-empty,
     * so readBarcodeData sees neither element otherwise. TextInfo elements are written directly
     * under BarcodeData, where the TextInfo case of readBarcodeData reads them.
     */
    private void _writeBarcodeData(BarcodeData barcodeData){

        _writeStartTag(Tags.BarcodeData);

        _writeBaseData(barcodeData);

        _writeValue(Tags.RotateAngle, barcodeData.getRotateAngle());
        _writeValue(Tags.Type, barcodeData.getType());
        _writeValue(Tags.Size, barcodeData.getSize());
        _writeValue(Tags.TextAlignment, barcodeData.getTextAlignment().toString());
        if (barcodeData.getContentType() != null)
            _writeValue(Tags.ContentType, barcodeData.getContentType());

        if(barcodeData.getReferenceId() != null && barcodeData.getReferenceId().length() > 0)
            _writeValue(Tags.ReferenceId, barcodeData.getReferenceId() == null ? "" : barcodeData.getReferenceId());

        for (TextInfo textInfo : barcodeData.getTextInfos())
            _writeTextInfo(textInfo);

        _writeValue(Tags.HorizontalAlignment, barcodeData.getHorizontalAlignment().toString());
        _writeValue(Tags.VerticalAlignment, barcodeData.getVerticalAlignment().toString());

        _writeEndTag(Tags.BarcodeData);
    }
    /**
     * Closes the LabelElement wrapper a continuous label opens for each element: ObjectMargin and
     * IsAuto come after the data element and before </LabelElement>, matching
     * readContinuousLabelElement. Does nothing for die-cut labels, which have no wrapper.
     */
    private void writeContinuesObjectEndTag(BaseData baseData, boolean isContinues){
        if(isContinues){
            _writeObjectMargin(baseData.getObjectMargin());
            _writeBoolean(Tags.IsAuto, baseData.getIsAuto());
            _writeEndTag(Tags.LabelElement);
        }
    }
    /**
     * Builds a new Label with an empty element list from catalog info. An ID containing Continuous
     * gives an auto continuous label unless customSize is set; otherwise the shape comes from the
     * paper table or, for custom sizes, from customDimension converted by the metric setting
     * together with the catalog height. The header fields are filled from this device and app.
     */
    public static Label createBlankLabel(Context context, LabelInfo labelInfo, boolean portrait, boolean customSize, float customDimension){

        Label label = new Label();
        BaseLabel newLabel;
        String version = Utility.getAppVersion(context);

        String category = labelInfo.getCategory();
        // Custom sizes use the Customsize category for the localized name lookup.
        if(customSize)
            category = "Customsize";
        String prefix = LocalizationManager.getResourceString(category+"_"+labelInfo.getID(), context);
        String devName = Build.MANUFACTURER+" "+Build.MODEL;

        if(labelInfo.getID().contains("Continuous") && !customSize){
            ContinuousLabelEsselte labelEsselte = new ContinuousLabelEsselte();
            newLabel = labelEsselte;
            newLabel.labelType = Enums.LabelType.Continuous;
            labelEsselte.setIsAutoLabel(true);

        }
        else {
            Shape shape = new Shape();
            DieCutLabelEsselte dieCutLabel;
            if(customSize) {
                dieCutLabel = new CustomSizeLabel();
            }
            else
                dieCutLabel = new DieCutLabelEsselte();
            newLabel = dieCutLabel;
            // An unknown ID leaves paperDimension null; for a plain die-cut label that fails at
            // setDimensions below.
            PaperDimension paperDimension = getPaperDimension(labelInfo.getID());

            if(customSize){
                float labelX;
                // customDimension is taken as millimetres when the catalog uses metric and as
                // inches otherwise.
                if(Catalog.getIsUseMetric())
                {
                     labelX = Converter.mmToTwip(customDimension);
                }
                else
                {
                     labelX = Converter.inchToTwip(customDimension);
                }


                // The LabelInfo is replaced by a freeform clone built for labelX, and both the
                // label and the returned Label use the clone.
                LabelInfo newLabelInfo = LabelInfo.cloneForFreeform(labelInfo,labelX);
                labelInfo =  newLabelInfo;
                // The height from the cloned info always goes through mmToTwip, whatever the
                // metric setting.
                float labelY = Converter.mmToTwip(newLabelInfo.getHeight());
                newLabel.setLabelLength(labelX);
                dieCutLabel.setType("Custom");
                // Portrait swaps the two sides: with labelX 5000 and labelY 1417, Landscape gives
                // width 5000 and height 1417, and Portrait gives width 1417 and height 5000.
                paperDimension = new PaperDimension(portrait ? labelY : labelX, !portrait ? labelY : labelX, 0, 0);
                newLabel.labelType = Enums.LabelType.CustomSize;
                // The localized name is looked up again with the cloned info's ID.
                prefix = LocalizationManager.getResourceString(category+"_"+labelInfo.getID(), context);

            }else
                newLabel.labelType = Enums.LabelType.DieCut;

            shape.setDimensions(paperDimension.Width, paperDimension.Height,
                    paperDimension.RadiusX,paperDimension.RadiusY);
            dieCutLabel.setShape(shape);
        }

        // The version written into a new label is the class constant, not a value from a file.
        newLabel.labelversion = labelVersion;
        newLabel.device = devName;
        newLabel.platform = "Android";
        newLabel.osversion = Build.VERSION.RELEASE;
        newLabel.build = version;

        newLabel.Id = labelInfo.getID();
        newLabel.setOrientation(portrait?"Portrait":"Landscape");

        // The file name is the localized name plus the ".DaltemexLbl" extension.
        label.setFileName(prefix + ".DaltemexLbl");
        // Starts with an empty, non-null element list.
        newLabel.setLabelElements(new ArrayList<>());
        label.setBaseLabel(newLabel);
        label.setLabelInfo(labelInfo);

        return label;
    }
    /**
     * Writes label as XML to out and closes out at the end. Continuous labels get a
     * ContinuousLabel root with IsAutoLabel, LabelLength, LabelLeader and Border, and each element
     * wrapped in LabelElement; other labels get a DieCutLabel root with the Shape rectangle, plus
     * Type and LabelLength for custom sizes. Write errors are swallowed by _write and _writeLine,
     * so a partial file raises no exception.
     */
    public void saveLabelToInternalStorage(FileOutputStream out, BaseLabel label, Context context){

        // Only Continuous picks the continuous format; DieCut and CustomSize both write a
        // DieCutLabel root.
        boolean isContinuous = label.labelType == Enums.LabelType.Continuous;

        // Every _write helper goes to this stream, so it must be set before the first line is
        // written.
        _stream = out;

        _writeLine("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");

        String version = Utility.getAppVersion(context);
        // platform is always written as Android and labelversion as the class constant, not the
        // values read from the file; only xml:space comes from the label.
        if(isContinuous)
            _writeLine(String.format("<ContinuousLabel xml:space=\"%s\" labelversion=\"%s\" platform=\"Android\" osversion=\"%s\" build=\"%s\">",
                    label.getSpace(), labelVersion, Build.VERSION.RELEASE, version));
        else
            _writeLine(String.format("<DieCutLabel xml:space=\"%s\" labelversion=\"%s\" platform=\"Android\" osversion=\"%s\" build=\"%s\">",
                    label.getSpace(), labelVersion, Build.VERSION.RELEASE, version));

        writeIDValue(label.getId(), label.getCategoryID());
        _writeValue(Tags.Orientation, label.getOrientation());
        if(isContinuous){
            ContinuousLabelEsselte labelEsselte = ((ContinuousLabelEsselte)label);
            _writeBoolean(Tags.IsAutoLabel, labelEsselte.getIsAutoLabel());
            _writeFloat(Tags.LabelLength, labelEsselte.getLabelLength());
            _writeFloat(Tags.LabelLeader, labelEsselte.getLabelLeader());
            _writeBorder(labelEsselte);
        }else{
            _writeStartTag(Tags.Shape);
            Rectangle rectangle = ((DieCutLabelEsselte)label).getShape().getRectangle();
            _writeRectangle(rectangle);
            _writeEndTag(Tags.Shape);
            if(label.labelType == Enums.LabelType.CustomSize){
                _writeString(Tags.Type,"CustomSize");
                // LabelLength is the width from getLabelWidthTWIPS in landscape and the height
                // from getLabelHeightTWIPS otherwise, truncated to int: a landscape label 5000.6
                // wide is saved as 5000.
                int labelLength = label.isOrientationLandscape() ? (int)label.getLabelWidthTWIPS() : (int)label.getLabelHeightTWIPS() ;
                 _writeInt(Tags.LabelLength, labelLength );
            }

        }


        _writeStartTag(Tags.LabelElements);

        // Null entries are passed over, and object types without a case below write nothing.
        if(label.getLabelElements() != null){
            for (BaseData labelElement : label.getLabelElements()){
                if(labelElement == null)
                    continue;
                switch (labelElement.objectType) {
                    case Counter:
                        if(isContinuous)
                            _writeStartTag(Tags.LabelElement);
                        _writeCounterData((CounterData)labelElement);
                        writeContinuesObjectEndTag(labelElement, isContinuous);
                        break;
                    case Address:
                        if(isContinuous)
                            _writeStartTag(Tags.LabelElement);
                        _writeAddressData((AddressData)labelElement);
                        writeContinuesObjectEndTag(labelElement, isContinuous);
                        break;
                    case Text:
                        if(isContinuous)
                            _writeStartTag(Tags.LabelElement);
                        _writeTextData((TextData)labelElement);
                        writeContinuesObjectEndTag(labelElement, isContinuous);
                        break;
                    case Barcode:
                        if(isContinuous)
                            _writeStartTag(Tags.LabelElement);
                        // For continuous labels the barcode is written from barcodeAsLoaded, so
                        // the width added on load is taken off in the file.
                        _writeBarcodeData(isContinuous ? barcodeAsLoaded((BarcodeData)labelElement) : (BarcodeData)labelElement);
                        writeContinuesObjectEndTag(labelElement, isContinuous);
                        break;
                    case DateTime:
                        if(isContinuous)
                            _writeStartTag(Tags.LabelElement);
                        _writeDateTimeData((DateTimeData)labelElement);
                        writeContinuesObjectEndTag(labelElement, isContinuous);
                        break;
                    case Rectangle:
                        if(isContinuous)
                            _writeStartTag(Tags.LabelElement);
                        _writeRectangleData((RectangleData)labelElement);
                        writeContinuesObjectEndTag(labelElement, isContinuous);
                        break;
                    case Circle:
                        if(isContinuous)
                            _writeStartTag(Tags.LabelElement);
                        _writeCircleData((CircleData)labelElement);
                        writeContinuesObjectEndTag(labelElement, isContinuous);
                        break;
                    case Image:
                        if(isContinuous)
                            _writeStartTag(Tags.LabelElement);
                        _writeImageData((ImageData)labelElement);
                        writeContinuesObjectEndTag(labelElement, isContinuous);
                        break;
                    case Line:
                        if(isContinuous)
                            _writeStartTag(Tags.LabelElement);
                        _writeLineData((LineData)labelElement);
                        writeContinuesObjectEndTag(labelElement, isContinuous);
                        break;
                    case InternetMarke:
                        if(isContinuous)
                            _writeStartTag(Tags.LabelElement);
                        writeInternetMarkeData((InternetmarkeData)labelElement);
                        writeContinuesObjectEndTag(labelElement, isContinuous);
                        break;
                    default:
                        break;
                }
            }
        }

        _writeEndTag(Tags.LabelElements);

        // The root end tag is written without a trailing line break.
        if(isContinuous)
            _write("</ContinuousLabel>");
        else
            _write("</DieCutLabel>");

        // Closes the stream the caller passed in; a close failure prints its stack trace.
        if(_stream != null) {
            try {
                _stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Drops the parser reference; the next load creates a new one.
     */
    public void closeParser(){
        parser = null;
    }
    /**
     * Writes the same XML as saveLabelToInternalStorage, but to a file at path that it creates and
     * opens itself. Any exception, including one from creating or opening the file, is caught and
     * ends the write without being reported.
     */
    public void Save(String path, BaseLabel label, Context context) {

        boolean isContinuous = label.labelType == Enums.LabelType.Continuous;

        File file = new File(path);
        try {
            // createNewFile returns false for an existing file, which FileOutputStream then
            // truncates and overwrites.
            file.createNewFile();
            // The new stream becomes the shared _stream that all the write helpers use.
            _stream = new FileOutputStream(file);

            _writeLine("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");

            String version = Utility.getAppVersion(context);
            if(isContinuous)
                _writeLine(String.format("<ContinuousLabel xml:space=\"%s\" labelversion=\"%s\" platform=\"Android\" osversion=\"%s\" build=\"%s\">",
                        label.getSpace(), labelVersion, Build.VERSION.RELEASE, version));
            else
                _writeLine(String.format("<DieCutLabel xml:space=\"%s\" labelversion=\"%s\" platform=\"Android\" osversion=\"%s\" build=\"%s\">",
                        label.getSpace(), labelVersion, Build.VERSION.RELEASE, version));

            writeIDValue(label.getId(), label.getCategoryID());
            _writeValue(Tags.Orientation, label.getOrientation());
            if(isContinuous){
                ContinuousLabelEsselte labelEsselte = ((ContinuousLabelEsselte)label);
                _writeBoolean(Tags.IsAutoLabel, labelEsselte.getIsAutoLabel());
                _writeFloat(Tags.LabelLength, labelEsselte.getLabelLength());
                _writeFloat(Tags.LabelLeader, labelEsselte.getLabelLeader());
                _writeBorder(labelEsselte);
            }else{
                _writeStartTag(Tags.Shape);
                Rectangle rectangle = ((DieCutLabelEsselte)label).getShape().getRectangle();
                _writeRectangle(rectangle);
                _writeEndTag(Tags.Shape);
                if(label.labelType == Enums.LabelType.CustomSize){
                    _writeString(Tags.Type,"CustomSize");
                    int labelLength = label.isOrientationLandscape() ? (int)label.getLabelWidthTWIPS() : (int)label.getLabelHeightTWIPS() ;
                    _writeInt(Tags.LabelLength, labelLength );
                }

            }


            _writeStartTag(Tags.LabelElements);

            if(label.getLabelElements() != null){
                for (BaseData labelElement : label.getLabelElements()){
                    if(labelElement == null)
                        continue;
                    switch (labelElement.objectType) {
                        case Counter:
                            if(isContinuous)
                                _writeStartTag(Tags.LabelElement);
                            _writeCounterData((CounterData)labelElement);
                            writeContinuesObjectEndTag(labelElement, isContinuous);
                            break;
                        case Address:
                            if(isContinuous)
                                _writeStartTag(Tags.LabelElement);
                            _writeAddressData((AddressData)labelElement);
                            writeContinuesObjectEndTag(labelElement, isContinuous);
                            break;
                        case Text:
                            if(isContinuous)
                                _writeStartTag(Tags.LabelElement);
                            _writeTextData((TextData)labelElement);
                            writeContinuesObjectEndTag(labelElement, isContinuous);
                            break;
                        case Barcode:
                            if(isContinuous)
                                _writeStartTag(Tags.LabelElement);
                            _writeBarcodeData(isContinuous ? barcodeAsLoaded((BarcodeData)labelElement) : (BarcodeData)labelElement);
                            writeContinuesObjectEndTag(labelElement, isContinuous);
                            break;
                        case DateTime:
                            if(isContinuous)
                                _writeStartTag(Tags.LabelElement);
                            _writeDateTimeData((DateTimeData)labelElement);
                            writeContinuesObjectEndTag(labelElement, isContinuous);
                            break;
                        case Rectangle:
                            if(isContinuous)
                                _writeStartTag(Tags.LabelElement);
                            _writeRectangleData((RectangleData)labelElement);
                            writeContinuesObjectEndTag(labelElement, isContinuous);
                            break;
                        case Circle:
                            if(isContinuous)
                                _writeStartTag(Tags.LabelElement);
                            _writeCircleData((CircleData)labelElement);
                            writeContinuesObjectEndTag(labelElement, isContinuous);
                            break;
                        case Image:
                            if(isContinuous)
                                _writeStartTag(Tags.LabelElement);
                            _writeImageData((ImageData)labelElement);
                            writeContinuesObjectEndTag(labelElement, isContinuous);
                            break;
                        case Line:
                            if(isContinuous)
                                _writeStartTag(Tags.LabelElement);
                            _writeLineData((LineData)labelElement);
                            writeContinuesObjectEndTag(labelElement, isContinuous);
                            break;
                        case InternetMarke:
                            if(isContinuous)
                                _writeStartTag(Tags.LabelElement);
                            writeInternetMarkeData((InternetmarkeData)labelElement);
                            writeContinuesObjectEndTag(labelElement, isContinuous);
                            break;
                        default:
                            break;
                    }
                }
            }

            _writeEndTag(Tags.LabelElements);

            if(isContinuous)
                _write("</ContinuousLabel>");
            else
                _write("</DieCutLabel>");

            _stream.close();
        } catch (Exception e) {

        }

        if(_stream != null) {
            try {
                _stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
    // </editor-fold>
}
