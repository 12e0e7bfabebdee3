/*
 * Renders a QR code through ZXing's QRCodeWriter and draws it as a square bitmap whose side is the
 * smaller dimension of the bounds. prepare validates the text, encodes it only when the data asks
 * for a new bitmap or none exists yet, turns the matrix into a black-and-white bitmap and places
 * the square from the alignment. DrawBarcode stretches the cached bitmap into that square, and the
 * reported width comes from the bitmap.
 */
package com.daltemex.icon.gdata.objects.Barcodes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.WriterException;
import com.daltemex.icon.data.objects.BarcodeData;

import java.util.HashMap;
import java.util.Map;

public class GBarcodeQR extends GLinearBarcode
{
    private QRCodeWriter qrCode;

    private Map<EncodeHintType, Object> hints;

    private BitMatrix bitMatrix;   // holder of barcode bit map data

    private Bitmap bmpQRCode;

    private RectF rectBarcode = new RectF();

    private float left = 0;
    private float top = 0;

    public GBarcodeQR(BarcodeData barcodeData, RectF boundsRect)
    {
        super(barcodeData, boundsRect);

        qrCode = new QRCodeWriter();

        // UTF-8 text with no margin around the modules.
        hints = new HashMap<EncodeHintType, Object>(1);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN,0);

    }

    @Override
    protected String GenerateCodingString(String sCode) {
        return null;
    }

    @Override
    protected boolean IsValid(String code)
    {
        // Lengths from 1 to 2953 characters pass; an empty string also reports too many
        // characters.
        if (code.length() == 0 || code.length() > 2953)
        {
            BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeTooManyCharacters;
            return false;
        }
        return true;
    }

    private void prepareBitmap(BitMatrix matrix)
    {
        // Row-major copy of the matrix, black for set modules and white otherwise, into an opaque
        // RGB_565 bitmap.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++)
        {
            int offset = y * width;
            for (int x = 0; x < width; x++)
            {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK: Color.WHITE;
            }
        }

        bmpQRCode = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bmpQRCode.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    @Override
    public void prepare()
    {
        super.prepare();

        try
        {

            String code = barcodeData.getText();
            if (!IsValid(code)) { return ; }

            // Resizing the bounds alone does not re-encode; DrawBarcode then stretches the
            // existing bitmap to the new side.
            if (barcodeData.getNeedRecreateBitmap() || bmpQRCode == null) {

                barcodeData.setNeedRecreateBitmap(false);

                float side = Math.min(boundsRectF.width(), boundsRectF.height());
                // The side is truncated to whole pixels for the encoder.
                bitMatrix = qrCode.encode(code, com.google.zxing.BarcodeFormat.QR_CODE, (int)side, (int)side, hints);
                prepareBitmap(bitMatrix);
            }

            applyHorizontalAlignment();
            applyVerticalAlignment();

        }
        catch (WriterException e)
        {
            e.printStackTrace();
        }

    }

    private void applyHorizontalAlignment()
    {

        // Bounds at left 10 that are 300 wide and 200 high give a side of 200, so Center puts left
        // at 60 and Right at 110.
        float side = Math.min(boundsRectF.width(), boundsRectF.height());

        switch (barcodeData.getHorizontalAlignment()) {
            case Left:
                left = boundsRectF.left;
                break;
            case Center:
                left = boundsRectF.left + (boundsRectF.width() - side) / 2;
                break;
            case Right:
                left = boundsRectF.left + (boundsRectF.width() - side);
                break;
        }
    }

    private void applyVerticalAlignment()
    {

        float side = Math.min(boundsRectF.width(), boundsRectF.height());

        switch (barcodeData.getVerticalAlignment()) {
            case Top:
                top = boundsRectF.top;
                break;
            case Center:
                top = boundsRectF.top + (boundsRectF.height() - side) / 2;
                break;
            case Bottom:
                top = boundsRectF.top + (boundsRectF.height() - side);
                break;
        }
    }

    @Override
    protected void DrawBarcode(Canvas canvas, String code, String codingData)
    {

        // Recomputed from the current bounds, so the drawn square tracks them even when the bitmap
        // is older.
        float side = Math.min(boundsRectF.width(), boundsRectF.height());

        rectBarcode.left = left;
        rectBarcode.top = top;
        rectBarcode.right = rectBarcode.left + side;
        rectBarcode.bottom = rectBarcode.top + side;

        // With no bitmap, for example after invalid text, nothing is drawn.
        if (bmpQRCode == null) { return; }

        canvas.drawBitmap(bmpQRCode, null, rectBarcode, paintBarcode);

    }

    @Override
    protected float getBarcodeWidth(String data, String codingData)
    {
        if (bmpQRCode != null) {
            // Width is 0 until a bitmap has been built.
            return ((float) bmpQRCode.getWidth()) * getCurrentScale();
        }
        return 0;
    }

}
