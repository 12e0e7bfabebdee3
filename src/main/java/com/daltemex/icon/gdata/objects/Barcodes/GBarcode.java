/*
 * Wraps a BarcodeData record as a drawable canvas object and hands encoding and drawing to a
 * cached GLinearBarcode chosen from the record's type string. prepare builds that encoder once.
 * Later prepare calls only refresh its background and bounds rectangles, so recreateLinearBarcode
 * must run before prepare for a type change to produce a new encoder. In continuous mode,
 * prepareObjectBeforeContinuousRecalculations must run before calculateContinuousObjectSize, which
 * encodes the text to measure the barcode's width. draw lets the base object paint first and then
 * decides, by printing and merge mode, whether the encoder paints over it.
 */
package com.daltemex.icon.gdata.objects.Barcodes;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.daltemex.icon.data.commons.TextInfo;
import com.daltemex.icon.data.objects.BarcodeData;
import com.daltemex.icon.gdata.GBaseManager;
import com.daltemex.icon.gdata.objects.GBaseTextObject;

import java.util.ArrayList;

public class GBarcode extends GBaseTextObject {
    /**
     * The same record is handed to every encoder built here, and prepare may rewrite its type.
     */
    public BarcodeData barcodeData;

    /**
     * Cached encoder: null until prepare builds it, and null again after recreateLinearBarcode.
     * The methods below that call it directly assume it is non-null.
     */
    private GLinearBarcode linearBarcode;
    private GBaseManager gManager;

    public GBarcode(GBaseManager gManager, BarcodeData barcodeData, float scale) {
        super(gManager, barcodeData, scale);
        this.barcodeData = barcodeData;
        this.gManager = gManager;
        // Runs prepare only after the fields above are set. If the superclass constructor calls
        // the overridden prepare, barcodeData is still null at that point, so that call returns
        // early.
        prepare();

    }


    /**
     * Update linear gnerator
     */
    public void recreateLinearBarcode(){
        // Only drops the cache; nothing is rebuilt until the next prepare call.
        linearBarcode = null;
    }

    /**
     * Rotated rectangle used as the encoder's drawing bounds. Continuous mode uses the version
     * that includes margins; otherwise the plain scaled rectangle is used.
     */
    private RectF getCurrentScaledRect(){
        RectF res;
        if(isContinuous){
            res = getScaledRectWithMarginsRotated(dObject.getRotateAngleDegrees());
        }else{
            res = getScaledRotatedRectF(dObject.getRotateAngleDegrees());
        }
        return res;
    }

    /**
     * Makes the same margin choice as getCurrentScaledRect but without rotation; the result
     * becomes the encoder's background rectangle.
     */
    private RectF getObjectScaledRect(){
        RectF res;
        if(isContinuous){
            res = getScaledRectFWithMargins();
        }else{
            res = getScaledRectF();
        }
        return res;
    }


    @Override
    public void prepare() {
        // The field is null while the superclass constructor is still running, because this class
        // has not yet assigned it.
        if(barcodeData == null){
            return;
        }

        // Base text preparation runs only in merge edit mode for non-placeholder text, which is
        // the one case in draw where the barcode itself is not painted.
        if(barcodeData.isMergeEditMode() && !barcodeData.isPlaceholderText){
            super.prepare();
        }
        String type = barcodeData.getType();
        // An existing encoder keeps its type; only its rectangles follow the object's current
        // size, position and rotation, and the method returns before the type switch.
        if(linearBarcode != null){
            linearBarcode.setBackgroundRectF(this.getObjectScaledRect());
            linearBarcode.boundsRectF = getCurrentScaledRect();
            return;
        }

        switch (type) {
            case "Code39":
                linearBarcode = new GBarcode39(barcodeData, getCurrentScaledRect());
                break;
            // GS1_128 is rewritten to Code39 in the data record itself, so later getType calls and
            // rebuilds see Code39.
            case "GS1_128":
                barcodeData.setType("Code39");
                linearBarcode = new GBarcode39(barcodeData, getCurrentScaledRect());
                break;
            case "Code39Mod43":
                linearBarcode = new GBarcode39Checksum(barcodeData, getCurrentScaledRect());
                break;
            case "Interleaved2of5":

                linearBarcode = new GBarcodeInterleaved2Of5(barcodeData, getCurrentScaledRect());
                break;
            case "Code128Auto":
                linearBarcode = new GBarcodeCode128Auto(barcodeData, getCurrentScaledRect());
                break;
            case "Code128A":
                linearBarcode = new GBarcodeCode128A(barcodeData, getCurrentScaledRect());
                break;
            case "Code128B":
                linearBarcode = new GBarcodeCode128B(barcodeData, getCurrentScaledRect());
                break;
            case "Code128C":
                linearBarcode = new GBarcodeCode128C(barcodeData, getCurrentScaledRect());
                break;
            case "Codabar":
                linearBarcode = new GBarcodeCodabar(barcodeData, getCurrentScaledRect());
                break;
            case "ITF_14":
                linearBarcode = new GBarcodeITF14(barcodeData, getCurrentScaledRect());
                break;
            case "EAN_13":
                linearBarcode = new GBarcodeEAN13(barcodeData, getCurrentScaledRect());
                break;
            case "EAN_8":
                linearBarcode = new GBarcodeEAN8(barcodeData, getCurrentScaledRect());
                break;
            case "UPC_A":
                linearBarcode = new GBarcodeUPCA(barcodeData, getCurrentScaledRect());
                break;
            case "UPC_E":
                linearBarcode = new GBarcodeUPCE(barcodeData, getCurrentScaledRect());
                break;
            case "PDF417":
                linearBarcode = new GBarcodePDF417(barcodeData, getCurrentScaledRect());
                break;
            case "QR_Code":
                linearBarcode = new GBarcodeQR(barcodeData, getCurrentScaledRect());
                break;
        }
        if (linearBarcode == null) {
            // Unknown type falls back to Code39
            barcodeData.setType("Code39");
            linearBarcode = new GBarcode39(barcodeData, getCurrentScaledRect());
        }
        // The gObject and manager links are set only on a freshly built encoder; the early-return
        // path above keeps the links set earlier.
        linearBarcode.setBackgroundRectF(this.getObjectScaledRect());
        linearBarcode.setGObject(this);
        linearBarcode.setGManager(gManager);
    }

    //Prepare object before continuous recalculations (for QR object this method recreates linearBarcode)
    @Override
    public void prepareObjectBeforeContinuousRecalculations()
    {
        // QR encoders are rebuilt on every continuous pass, while other types are rebuilt only
        // when none exists. In either case the encoder's own prepare then runs on the current
        // data.
        if(linearBarcode == null || barcodeData.getType().equals("QR_Code")){
            recreateLinearBarcode();
            prepare();
        }
        linearBarcode.prepare();

    }


    @Override
    public PointF calculateContinuousObjectSize() {
        float newHeight = 0, newWidth = 0;
        // linearBarcode is dereferenced without a null check, so this needs a prepared encoder.
        if(!linearBarcode.hasValidationErrors){
            // Only the text before the first CRLF is encoded and measured; for example, Code39
            // text AB is formatted as *AB* and measured as that single line.
            String generateInput= linearBarcode.FormatInputData().split("\r\n")[0];
            String barcode = linearBarcode.GenerateCodingString(generateInput);

            // The coding string is passed first and the formatted text second.
            newWidth = linearBarcode.getBarcodeWidth(barcode, generateInput);
            if(linearBarcode instanceof GBarcodeITF14){//Custom calculation of ITF14 quiet zones
                newWidth += linearBarcode.getQuietZone();
            }

        }else{
            // Invalid input keeps the current scaled width, so the object does not resize.
            newWidth = getScaledWidth();
        }

        // Height never changes here; only the width follows the encoded content.
        newHeight = getScaledHeight();
        return new PointF(newWidth, newHeight);
    }

    @Override
    public ArrayList<TextInfo> getTextInfos() {
        return barcodeData.getTextInfos();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // While printing, the barcode is always painted. In merge edit mode it is painted only for
        // placeholder text. Otherwise it is always painted.
        if(isPrintingNow){
            linearBarcode.draw(canvas);
        }else if(barcodeData.isMergeEditMode()){
            if(barcodeData.isPlaceholderText){
                linearBarcode.draw(canvas);
            }
        }else{
            linearBarcode.draw(canvas);
        }
    }

    @Override
    public boolean canBeEdited() {
        return true;
    }

    @Override
    public boolean canResizeOnContinuous() {
        return true;
    }

    @Override
    public boolean isAllowPaste() {
        return true;
    }


}
