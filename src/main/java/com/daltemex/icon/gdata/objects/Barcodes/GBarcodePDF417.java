/*
 * Renders a PDF417 symbol through ZXing's PDF417Writer and draws it as a stretched bitmap instead
 * of from a coding string. applySize picks an encoder request size and a drawn size from the size
 * setting. prepare validates the text, encodes it only when the data asks for a new bitmap or none
 * exists yet, turns the matrix into a black-and-white bitmap and places the top-left corner from
 * the alignment. DrawBarcode stretches the cached bitmap into that rectangle, and the reported
 * width and height are the drawn size.
 */
package com.daltemex.icon.gdata.objects.Barcodes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.daltemex.icon.data.objects.BarcodeData;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.HashMap;
import java.util.Map;

public class GBarcodePDF417 extends GLinearBarcode {

    private PDF417Writer pdf417;

    private Map<EncodeHintType, Object> hints;

    private BitMatrix bitMatrix;   // holder of barcode bit map data

    private Bitmap bmpPDF417;

    private RectF rectBarcode = new RectF();

    private float left = 0;
    private float top = 0;
    /**
     * Size requested from the encoder, set by applySize and 0 before it runs.
     */
    private int barcodeWidth = 0;
    private int barcodeHeight = 0;

    /**
     * Size of the rectangle the bitmap is stretched into, already multiplied by the barcode scale.
     */
    private float barcodeDrawWidth = 0;
    private float barcodeDrawHeight = 0;

    public GBarcodePDF417(BarcodeData barcodeData, RectF boundsRect) {
        super(barcodeData, boundsRect);

        pdf417 = new PDF417Writer();

        // UTF-16 text, no margin, error correction level 2 and full rather than compact PDF417.
        hints = new HashMap<EncodeHintType, Object>(5);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-16");
        hints.put(EncodeHintType.MARGIN, 0);
        hints.put(EncodeHintType.ERROR_CORRECTION, 2);
        hints.put(EncodeHintType.PDF417_COMPACT, Boolean.FALSE);

        // if there is only one symbol to encode, use byte compaction
        Compaction compactionMode = Compaction.TEXT;
        // Chosen once from the text at construction; a later text change does not update it.
        if (barcodeData.getText().length() == 1) {
            compactionMode = Compaction.BYTE;
        }
        hints.put(EncodeHintType.PDF417_COMPACTION, compactionMode);

    }

    @Override
    protected String GenerateCodingString(String sCode) {
        // ZXing does the encoding in prepare, so no coding string is built.
        return null;
    }

    @Override
    protected boolean IsValid(String code)
    {
        CharsetEncoder asciiEncoder = Charset.forName("US-ASCII").newEncoder();

        // check symbol in US-ASCII required
        if (asciiEncoder.canEncode(code) == false)
        {
            BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeAbcDigitsOnly;
            return false;
        }
        else if (code.length() == 0 || code.length() > 1850)
        {
            // An empty string also reports this error.
            BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeTooManyCharacters;
            return false;
        }
        return true;
    }

    private void prepareBitmap(BitMatrix matrix) {

        // Row-major copy of the matrix, black for set modules and white otherwise.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        // RGB_565 has no alpha channel, so the bitmap is opaque.
        bmpPDF417 = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bmpPDF417.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    @Override
    public void applySize () {
        // Each preset draws a wide rectangle, e.g. Small at scale 1 is 1495 by 360; any size other
        // than Small or Medium gets the largest preset.
        if(barcodeData.getSize().equals("Small")) {
            barcodeWidth = 360;
            barcodeHeight = 360;
            barcodeDrawWidth = 1495 * gBarcode.getScale();
            barcodeDrawHeight = 360 * gBarcode.getScale();

        } else if(barcodeData.getSize().equals("Medium")){
            barcodeWidth = 520;
            barcodeHeight = 520;
            barcodeDrawWidth = 2480 * gBarcode.getScale();
            barcodeDrawHeight = 675 * gBarcode.getScale();
        }else{
            barcodeWidth = 720;
            barcodeHeight = 720;
            barcodeDrawWidth = 3960 * gBarcode.getScale();
            barcodeDrawHeight = 1080 * gBarcode.getScale();
        }
    }
    @Override
    public void prepare()
    {
        super.prepare();

        try
        {

            String code = barcodeData.getText();
            // Invalid text returns before alignment, leaving the cached bitmap and the previous
            // position in place.
            if (!IsValid(code)) {
                return;
            }

            if (barcodeData.getNeedRecreateBitmap() || bmpPDF417 == null) {
                // Cleared before encoding, so if encode throws the flag stays cleared and a later
                // prepare re-encodes only when no bitmap exists.
                barcodeData.setNeedRecreateBitmap(false);
                // Encodes at the size last set by applySize.
                bitMatrix = pdf417.encode(code, com.google.zxing.BarcodeFormat.PDF_417, this.barcodeWidth, this.barcodeHeight, hints);
                prepareBitmap(bitMatrix);
            }

            // Runs on every valid prepare, so a bounds or alignment change moves the symbol
            // without re-encoding.
            applyHorizontalAlignment();
            applyVerticalAlignment();


        }
        catch (WriterException e) {
            e.printStackTrace();
        }

    }

    private void applyHorizontalAlignment() {
        switch (barcodeData.getHorizontalAlignment()) {
            case Left:
                left = boundsRectF.left;
                break;
            case Center:
                // With bounds left 0 and width 2000 and a drawn width of 1495, Center gives 252.5
                // and Right gives 505; a drawing wider than the bounds gives a negative offset.
                left = boundsRectF.left + (boundsRectF.width() - barcodeDrawWidth) / 2;
                break;
            case Right:
                left = boundsRectF.left + (boundsRectF.width() - barcodeDrawWidth);
                break;
        }
    }

    private void applyVerticalAlignment() {
        switch (barcodeData.getVerticalAlignment()) {
            case Top:
                top = boundsRectF.top;
                break;
            case Center:
                top = boundsRectF.top + (boundsRectF.height() - barcodeDrawHeight) / 2;
                break;
            case Bottom:
                top = boundsRectF.top + (boundsRectF.height() - barcodeDrawHeight);
                break;
        }
    }

    @Override
    protected void DrawBarcode(Canvas canvas, String code, String codingData) {

        rectBarcode.left = left;
        rectBarcode.top = top;
        rectBarcode.right = rectBarcode.left + barcodeDrawWidth;
        rectBarcode.bottom = rectBarcode.top + barcodeDrawHeight;

        // The rectangle is still updated when there is no bitmap, but nothing is drawn.
        if (bmpPDF417 == null) { return; }

        // A null source rectangle takes the whole bitmap and scales it to fill rectBarcode.
        canvas.drawBitmap(bmpPDF417, null, rectBarcode, paintBarcode);
    }

    @Override
    public float getBarcodeHeight()
    {
        return barcodeDrawHeight;
    }

    @Override
    protected float getBarcodeWidth(String data, String codingData) {
        return barcodeDrawWidth;
    }
}
