/*
 * Encodes DataField as a 65-bar four-state postal barcode and draws it on an Android Canvas.
 * drawBarcode runs Step1Coding to Step6coding in order: the digits become one big integer in 13
 * bytes, an 11-bit CRC is taken over those bytes, and the integer is split into ten codewords. The
 * codewords are then adjusted with CRC bits and mapped through static 13-bit character tables.
 * Finally table-driven bit picks turn the characters into a string of bar letters, which is laid
 * out using scaledRect, scale and the alignment read from gAddress. scale, scaledRect and gAddress
 * must all be set before drawing; with scale left at 0 every bar size is 0.
 */
package com.daltemex.icon.gdata.objects.Barcodes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.daltemex.icon.core.Converter;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.gdata.objects.GAddress;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;

public class GIMBCBarcode {

    private GAddress gAddress;

    public String DataField = "";
    /**
     * Unscaled bar dimensions. Each getter passes them through Converter.ptToTwip and multiplies
     * by the scale.
     */
    private static float barFHeight = 15.84f;
    private static float barWidth = 1.6f;
    private float barADOffsetToCenter = 2.784f;
    private float barADHeight = 10.656f;
    private static float barGap = 2.8f;
    private float barTHeight = 5.472f;
    private static final String TOP_BAR_ONLY = "A";
    private static final String BOTTOM_BAR_ONLY = "D";
    private static final String FULL_BAR = "F";
    private static final String TRACKER_BAR = "T";
    private String barcodePosition;
    private float textTop;
    private float textHeight;

    private Paint pBackground, pBars;

    /**
     * For each of the 65 bars, this array names the character (index into the reversed 10-entry
     * array) whose bit decides the top half. BarTopCharacterShiftArray names which of that
     * character's 13 bits is tested, and the two Bottom arrays do the same for the lower half.
     */
    private static int[] BarTopCharacterIndexArray = { 4, 0, 2, 6, 3, 5, 1, 9, 8, 7,
        1, 2, 0, 6, 4, 8, 2, 9, 5, 3,
        0, 1, 3, 7, 4, 6, 8, 9, 2, 0,
        5, 1, 9, 4, 3, 8, 6, 7, 1, 2,
        4, 3, 9, 5, 7, 8, 3, 0, 2, 1,
        4, 0, 9, 1, 7, 0, 2, 4, 6, 3,
        7, 1, 9, 5, 8 };

    private static int[] BarBottomCharacterIndexArray = { 7, 1, 9, 5, 8, 0, 2, 4, 6, 3, 
        5, 8, 9, 7, 3, 0, 6, 1, 7, 4, 
        6, 8, 9, 2, 5, 1, 7, 5, 4, 3, 
        8, 7, 6, 0, 2, 5, 4, 9, 3, 0, 
        1, 6, 8, 2, 0, 4, 5, 9, 6, 7, 
        5, 2, 6, 3, 8, 5, 1, 9, 8, 7, 
        4, 0, 2, 6, 3 };

    private static int[] BarTopCharacterShiftArray = { 3, 0, 8, 11, 1, 12, 8, 11, 10, 6, 
        4, 12, 2, 7, 9, 6, 7, 9, 2, 8,
        4, 0, 12, 7, 10, 9, 0, 7, 10, 5,  
        7, 9, 6, 8, 2, 12, 1, 4, 2, 0, 
        1, 5, 4, 6, 12, 1, 0, 9, 4, 7, 
        5, 10, 2, 6, 9, 11, 2, 12, 6, 7, 
        5, 11, 0, 3, 2 };

    private static int[] BarBottomCharacterShiftArray = { 2, 10, 12, 5, 9, 1, 5, 4, 3, 9, 
        11, 5, 10, 1, 6, 3, 4, 1, 10, 0, 
        2, 11, 8, 6, 1, 12, 3, 8, 6, 4, 
        4, 11, 0, 6, 1, 9, 11, 5, 3, 7, 
        3, 10, 7, 11, 8, 2, 10, 3, 5, 8,
        0, 3, 12, 11, 8, 4, 5, 1, 3, 0, 
        7, 12, 9, 8, 10 };


    /**
     * These sizes must stay declared above table2of13 and table5of13, because static initializers
     * run in textual order. If they came later they would still read 0 and the fill would overrun
     * a 2-entry array.
     */
    private static int table2of13Size = 78;
    private static int table5of13Size = 1287;
    private static int[] table2of13 = InitializeNof13Table(Nof13TableType.Table2of13Size);
    private static int[] table5of13 = InitializeNof13Table(Nof13TableType.Table5of13Size);
    public GIMBCBarcode(){
        pBackground = new Paint();
        pBackground.setColor(Color.WHITE);

        pBars = new Paint();
        pBars.setColor(Color.BLACK);
    }

    private RectF scaledRect;
    private float scale;
    private RectF rect = new RectF();
    private RectF backgroundRect = new RectF();

    /**
     * Pipeline order matters: steps 4 and 5 both read the CRC from step 2, and step 3 consumes the
     * byte array from step 1.
     */
    public void drawBarcode(Canvas canvas, float top, float left){

        byte[] intelligentMailByteArray = this.Step1Coding();
        int hexCRC = this.Step2Coding(intelligentMailByteArray);
        int[] barArray = this.Step3Coding(intelligentMailByteArray);
        barArray = this.Step4Coding(barArray, hexCRC);
        barArray = this.Step5Coding(barArray, hexCRC);
        String barCodeString = this.Step6coding(barArray);

        backgroundRect.left = left;
        backgroundRect.right = left + this.getIMBCBarcodeWidth(this.scale);

        backgroundRect.top = top;
        backgroundRect.bottom = top + this.getIMBCBarcodeHeight(this.scale);

        Enums.HorizontalAlignment horizontalAlignment = this.getHorizontalAlignment();
        // The per-bar left edge is based on scaledRect. With Right alignment, the whole barcode
        // width is anchored to the rect's right edge. Center and CenterBlock split the leftover
        // width evenly, and any other alignment keeps the rect's left edge.
        for (int x = 0; x < 65; x++){

            char barcodeChar = barCodeString.charAt(x);

            float rectLeft = this.getScaledRect().left;
            switch (horizontalAlignment){
                case Right:
                    rectLeft = this.getScaledRect().right - this.getIMBCBarcodeWidth(this.scale);
                    break;
                case Center:
                case CenterBlock:
                    rectLeft += (this.getScaledRect().width() / 2) - (this.getIMBCBarcodeWidth(this.scale) / 2);
                    break;
            }

            // Bar x starts at x*(barWidth+barGap). For example, with width 2 and gap 1, bar 3
            // begins 9 units from rectLeft.
            rect.left = rectLeft + (this.getBarWidth(this.scale) * x) + (this.getBarGap(this.scale) * x);
            rect.right = rect.left + this.getBarWidth(this.scale);

            // F spans the full height from top. A hangs from top with the A/D height. D and T both
            // start at half the full height minus the A/D offset, and differ only in length.
            switch (barcodeChar){
                case 'F':
                    rect.top = top;
                    rect.bottom = rect.top + this.getBarFHeight();
                    break;
                case 'T':
                    rect.top = (float) (this.getBarFHeight() / 2 - this.getBarADOffsetToCenter()) + top;
                    rect.bottom = rect.top + this.getBarTHeight();
                    break;
                case 'A':
                    rect.top = top;
                    rect.bottom = rect.top + this.getBarADHeight();
                    break;
                case 'D':
                    rect.top = (float) (this.getBarFHeight() / 2 - this.getBarADOffsetToCenter()) + top;
                    rect.bottom = rect.top + this.getBarADHeight();
                    break;
            }
            canvas.drawRect(rect, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG));

        }

    }

    /**
     * Builds one of the two character tables once at class load. Each array gets two spare slots
     * beyond the filled length.
     */
    private static int[] InitializeNof13Table(Nof13TableType tableType) {
        switch (tableType) {
            case Table2of13Size: {
                int[] table = new int[table2of13Size + 2];
                InitializeNof13Table(table, 2, table2of13Size);
                return table;
            }
            case Table5of13Size: {
                int[] table = new int[table5of13Size + 2];
                InitializeNof13Table(table, 5, table5of13Size);
                return table;
            }
            default:
                return null;
        }
    }

    // Fills the table with all 13-bit values having exactly bitsOn bits set:
    // value/mirror pairs from the front, self-mirrored values from the back.
    private static boolean InitializeNof13Table(int[] table, int bitsOn, int tableLength) {
        // Non-symmetric values fill pairs upward from index 0, and self-mirrored values fill
        // downward from the last index.
        int upperIndex = tableLength - 1;
        int lowerIndex = 0;
        for (int count = 0; count <= 8191; count++) {
            int bitCount = 0;
            for (int bit = 0; bit <= 12; bit++) {
                if ((count & (1 << bit)) != 0){
                    bitCount++;
                }
            }
            if (bitCount == bitsOn) {
                // The 13-bit value sits in bits 3..15 after the 16-bit reverse, so the shift by 3
                // yields its 13-bit mirror.
                int reverse = ReverseUnsignedShort(count) >> 3;
                boolean isSymmetric = count == reverse;
                // Each pair is stored only once, at its smaller member. For example, in the
                // 2-of-13 table count 3 (bits 0 and 1) has mirror 6144 (bits 11 and 12), so
                // table[0]=3 and table[1]=6144.
                if (reverse >= count) {
                    if (isSymmetric) {
                        table[upperIndex] = count;
                        upperIndex--;
                    } else {
                        table[lowerIndex] = count;
                        lowerIndex++;
                        table[lowerIndex] = reverse;
                        lowerIndex++;
                    }
                }
            }
        }
        // Reports whether the two fill regions met exactly, with no gap or overlap.
        return lowerIndex == upperIndex + 1;
    }

    private String Step6coding(int[] barArray) {

        // Reverses barArray in place, so the entry built from the most significant codeword ends
        // up at index 0 before the bit lookups.
        int loops = barArray.length / 2;
        for (int x = 0; x < loops; x++){
            int temp = barArray[x];
            barArray[x] = barArray[barArray.length - x - 1];
            barArray[barArray.length - x - 1] = temp;
        }

        StringBuilder builder = new StringBuilder();
        for (int barID = 0; barID < 65; barID++){

            boolean topBar = false;
            if ((barArray[BarTopCharacterIndexArray[barID]] & (1 << BarTopCharacterShiftArray[barID])) != 0){
                topBar = true;
            }

            boolean bottomBar = false;
            if ((barArray[BarBottomCharacterIndexArray[barID]] & (1 << BarBottomCharacterShiftArray[barID])) != 0){
                bottomBar = true;
            }

            // The two bit tests map to letters: both set gives F, top only gives A, bottom only
            // gives D, and neither gives T.
            if (topBar && bottomBar){
                builder.append(FULL_BAR);
            }else if(topBar){
                builder.append(TOP_BAR_ONLY);
            } else if (bottomBar){
                builder.append(BOTTOM_BAR_ONLY);
            } else{
                builder.append(TRACKER_BAR);
            }

        }
        return builder.toString();
    }

    /**
     * Turns each codeword into a 13-bit character.
     */
    private int[] Step5Coding(int[] tempArray, int hexCRC){
        for (int index = 0; index < 10; index++) {
            // Codewords 0..1286 index the 1287-entry 5-of-13 table. Codewords 1287 and up index
            // the 2-of-13 table after subtracting 1287.
            if (tempArray[index] > 1286) {
                tempArray[index] = table2of13[tempArray[index] - 1287];
            } else{
                tempArray[index] = table5of13[tempArray[index]];
            }

            // CRC bit 9 governs codeword 0 and CRC bit 0 governs codeword 9. A set bit flips all
            // 13 bits of that character, for example 3 becomes 8188.
            if ((hexCRC & (1 << (9 - index))) != 0){
                tempArray[index] = ~tempArray[index] & 8191;
            }
        }
        return tempArray;
    }

    private int[] Step4Coding(int[] tempArray, int hexCRC) {
        // tempArray[0] comes from a mod 636, so it is 0..635 here, and doubling makes it an even
        // value 0..1270.
        if (tempArray[0] < 636){
            tempArray[0] = tempArray[0] * 2;
        }

        // The top CRC bit (bit 10) is folded into the most significant codeword by adding 659.
        if ((hexCRC & 1024) != 0){
            tempArray[9] = tempArray[9] + 659;
        }

        return tempArray;
    }

    /**
     * Splits the byte array, read as a big-endian two's-complement integer, into mixed radix.
     * Index 0 holds the value mod 636, indices 1..8 hold successive base-1365 digits, and index 9
     * holds whatever quotient remains.
     */
    private int[] Step3Coding(byte[] intelligentMailByteArray){

        Collections.reverse(Arrays.asList(intelligentMailByteArray));
        BigInteger bi = new BigInteger(intelligentMailByteArray);
        BigInteger BIGINT636 = BigInteger.valueOf(636);
        BigInteger BIGINT1365 = BigInteger.valueOf(1365);
        int[] tempArray = new int[10];
        tempArray[0] = bi.mod(BIGINT636).intValue();
        BigInteger tempBigInt = bi.divide(BIGINT636);
        
        for (int index = 1; index < 9; index++) {
            tempArray[index] = tempBigInt.mod(BIGINT1365).intValue();
            tempBigInt = tempBigInt.divide(BIGINT1365);
        }

        tempArray[9] = tempBigInt.intValue();
        
        return tempArray;
    }
    /**
     * Computes an 11-bit CRC over the 13 bytes with generator 0xF35 and all-ones start. Each input
     * bit is aligned to bit 10, compared with the CRC's top bit, and the register is masked back
     * to 11 bits after each shift.
     */
    private static int Step2Coding(byte[] intelligentMailByteArray) {
        int hexCRC = 2047;
        int crcGenPoly = 0xf35;
        int placeHolder, fifthBitON, index;
        // Shifting by 5 puts bit 5 of the first byte at bit 10, so the six iterations consume bits
        // 5 down to 0.
        int codeWord = intelligentMailByteArray[0] << 5;

        // only the lower six bits of the first byte are used
        for (index = 2; index <= 7; index++) {
            placeHolder = (hexCRC ^ codeWord) & 1024;
            hexCRC = hexCRC << 1;
            if (placeHolder != 0){
                hexCRC = hexCRC ^ crcGenPoly;
            }

            codeWord = codeWord << 1;
            hexCRC = hexCRC & 2047;
        }

        for (index = 1; index <= 12; index++) {
            // Shifting by 3 puts bit 7 at bit 10, and the eight iterations consume the whole byte
            // most significant bit first. The high bits left behind by a negative byte never reach
            // bit 10.
            codeWord = intelligentMailByteArray[index] << 3;
            if (intelligentMailByteArray[index] < 0){
                codeWord = (intelligentMailByteArray[index] + 256) << 3;
            }

            for (placeHolder = 0; placeHolder <= 7; placeHolder++) {
                fifthBitON = (hexCRC ^ codeWord) & 1024;
                hexCRC = hexCRC << 1;
                if (fifthBitON != 0){
                    hexCRC = hexCRC ^ crcGenPoly;
                }

                codeWord = codeWord << 1;
                hexCRC = hexCRC & 2047;
            }
        }

        return hexCRC;
    }

    /**
     * DataField must hold at least 20 digits. Characters from index 20 onward form a routing
     * number whose length picks an offset. For example, the 5 digits 12345 in a 25-character field
     * become 12346.
     */
    private byte[] Step1Coding(){
        long barDataValue = 0L;
        // When the field has exactly 20 characters, the routing value stays 0. Lengths above 20
        // other than 25, 29 or 31 get no offset.
        if (DataField.length() > 20) {
            String zip4Value = DataField.substring(20);
            barDataValue = Long.parseLong(zip4Value);

            int barcodeLength = DataField.length();
            if (barcodeLength == 31) {
                barDataValue += 1000000000;
                barDataValue += 100000;
                ++barDataValue;
            } else if (barcodeLength == 29) {
                barDataValue += 100000;
                ++barDataValue;
            } else if (barcodeLength == 25){
                ++barDataValue;
            }
        }

        char[] charArray = DataField.toCharArray();

        Short b1 = new Short(Character.toString(charArray[0]));
        short eDigit1 = b1.shortValue();
        Short b12 = new Short(Character.toString(charArray[1]));
        short eDigit2 = b12.shortValue();
        // The first two digits are mixed into the routing value. For example, routing 12346 with
        // digits 0 and 1 gives (123460+0)*5+1 = 617301.
        long barCodeValue = (barDataValue * 10L + (long)eDigit1) * 5L + (long)eDigit2;
        StringBuilder barString = new StringBuilder();
        for (int index = 2; index < 20; ++index) {

            barString.append(charArray[index]);
        }
        // Putting the number in front of the 18 digits at positions 2..19 is the same as
        // multiplying it by 10^18 and adding them.
        barString.insert(0, barCodeValue);
        BigInteger bi = new BigInteger(barString.toString());

        // Copying toByteArray backwards into 13 slots and then reversing all 13 leaves the
        // big-endian bytes right-aligned behind leading zeros. The loop requires the value to fit
        // in 13 bytes.
        byte[] tempByteArray = bi.toByteArray();
        byte[] intelligentMailByteArray = new byte[13];
        for (int index = 0; index < tempByteArray.length; index++) {
            intelligentMailByteArray[index] = tempByteArray[tempByteArray.length - 1 - index];
        }

        intelligentMailByteArray = getReversedByteArray(intelligentMailByteArray);

        return intelligentMailByteArray;
    }

    private byte[] getReversedByteArray(byte[] array){
        byte[] newArray = new byte[array.length];

        int y = 0;
        for (int x = array.length - 1; x >= 0; x--){
            newArray[y] = array[x];
            y++;
        }

        return newArray;
    }

    /**
     * Each of the 65 bars takes one bar width plus one gap, including after the last bar. The
     * result uses the same units as the other scaled getters.
     */
    public static float getIMBCBarcodeWidth(float scaleFactor) {
        return (getBarGap(scaleFactor) + getBarWidth(scaleFactor)) * 65.0f;
    }

    /**
     * Static counterpart of getBarFHeight that takes the scale factor as an argument.
     */
    public static float getIMBCBarcodeHeight(float scaleFactor) {
        return Converter.ptToTwip(barFHeight) * scaleFactor;
    }

    public RectF getScaledRect() {
        return scaledRect;
    }

    public void setScaledRect(RectF scaledRect) {
        this.scaledRect = scaledRect;
    }

    private enum Nof13TableType {
        Table2of13Size,
        Table5of13Size
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public String getBarcodePosition() {
        return barcodePosition;
    }

    public void setBarcodePosition(String barcodePosition) {
        this.barcodePosition = barcodePosition;
    }

    /**
     * Both alignment getters go through gAddress, so it must be set first.
     */
    public Enums.HorizontalAlignment getHorizontalAlignment() {
        return this.gAddress.getDObject().getHorizontalAlignment();
    }

    public Enums.VerticalAlignment getVrticalAlignment() {
        return this.gAddress.getDObject().getVerticalAlignment();
    }

    private double getBarADOffsetToCenter() {
        return Converter.ptToTwip(barADOffsetToCenter) * this.scale;
    }

    /**
     * The gap is half the converted barGap constant times the scale.
     */
    private static float getBarGap(float scaleFactor) {
        return Converter.ptToTwip(barGap) * scaleFactor / 2;
    }

    private static float getBarWidth(float scaleFactor) {
        return Converter.ptToTwip(barWidth) * scaleFactor;
    }

    private float getBarTHeight() {
        return Converter.ptToTwip(barTHeight) * this.scale;
    }


    private float getBarFHeight() {
        return Converter.ptToTwip(barFHeight) * this.scale;
    }

    private float getBarADHeight() {
        return Converter.ptToTwip(barADHeight) * this.scale;
    }

    public float getTextHeight(){
        return this.textHeight;
    }

    public void setTextHeight(float textHeight){
        this.textHeight = textHeight;
    }

    public float getTextTop() {
        return this.textTop;
    }

    public void setTextTop(float textPadding) {
        this.textTop = textPadding;
    }

    public GAddress getgAddress() {
        return gAddress;
    }

    public void setgAddress(GAddress gAddress) {
        this.gAddress = gAddress;
    }

    /**
     * Mirrors the low 16 bits, for example 1 becomes 0x8000. Any bits above bit 15 are dropped.
     */
    private static int ReverseUnsignedShort(int value) {
        int reversed = 0;
        for (int bit = 0; bit < 16; bit++) {
            reversed = (reversed << 1) | (value & 1);
            value >>= 1;
        }
        return reversed;
    }

}
