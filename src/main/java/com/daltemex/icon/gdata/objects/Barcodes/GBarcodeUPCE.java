/*
 * Converts between UPC-A and UPC-E digit strings, checks input, and draws a UPC-E barcode on an
 * Android Canvas. FormatInputData stores the first digit as the number system, and
 * GenerateCodingString later reads it to pick a parity table, so FormatInputData must run first.
 * getBarcodeWidth splits the text into three parts and sets the width fields that DrawText and
 * DrawBarcode read, so it must run before either of them. Conversions rewrite the StringBuilder
 * they are given.
 */
package com.daltemex.icon.gdata.objects.Barcodes;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.daltemex.icon.core.Converter;
import com.daltemex.icon.data.objects.BarcodeData;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GBarcodeUPCE extends GBarcodeUPCA {
	/**
	 * When the whole text matches this pattern, GenerateBarcodeValue returns false at once and
	 * leaves the builder as it is.
	 */
	private static final Pattern sPattern = Pattern.compile("");
	/**
	 * Only the value 0 selects ParityTable0; any other value, including one from a non-digit first
	 * character, selects ParityTable1.
	 */
	private int parityNumberSystem = 0;
	private String _startBars = "101";
	private String _stopBars = ""; 
	/**
	 * Keyed by the check digit. Each array is indexed by the position of an inner digit, and an
	 * 'E' entry selects the even pattern for that position.
	 */
	private HashMap<Character, char[]> ParityTable0 = new HashMap<Character, char[]>();
	private HashMap<Character, char[]> ParityTable1 = new HashMap<Character, char[]>();
	private String[] UPC_CodeOdd = new String[10];
	private String[] UPC_CodeEven = new String[10];

	public GBarcodeUPCE(BarcodeData barcodeData, RectF rect){
		
		super(barcodeData, rect);
		SetupUPC_CodeEven();
		SetupUPC_CodeOdd();
		SetupParityTable0();
		SetupParityTable1();
	}
	
	@Override
	protected String FormatInputData(){
		String TempCode = barcodeData.getText();
		
		// Subtracting '0' turns '1' into 1. Empty text throws here, before any validation.
		parityNumberSystem = TempCode.charAt(0) - '0';
		
		StringBuilder sb = new StringBuilder();
		sb.append(TempCode);
		
		// The boolean result is ignored, so on failure the string returned is whatever the builder
		// holds then: the original text, or text that UPC_AtoUPC_E has partly rewritten.
		GenerateBarcodeValue(sb);
		
		return sb.toString();
	}
	
	private boolean GenerateBarcodeValue(StringBuilder sb) {
		String s = barcodeData.getText();
		Matcher m = sPattern.matcher(s);
		
		if (m.matches())
	        return false;
		
		if (sb.length() == 6) {
			sb.delete(0,sb.toString().length());
			sb.append(String.format("", s));			
		}
		
		// A 7-character code starting with 0 or 1 is expanded to UPC-A only to compute its check
		// digit; the expanded form is not kept.
		if (sb.length() == 7 && (sb.charAt(0) == '0' || sb.charAt(0) == '1')) {
			int crc = CalculateCRC(UPC_EtoUPC_A(sb.toString()));
			String TempCode = String.format("", sb.toString(), crc);
			sb.delete(0,sb.toString().length());
			sb.append(TempCode);
		} else if (sb.length() == 10 || sb.length() == 11 || sb.length() == 12)
			return UPC_AtoUPC_E(sb);
		else
			return false;
	
		return true;
	}

	@Override
	protected boolean IsValid(String sCode) {
		// Lengths 10 to 12 are taken as UPC-A. The trial compression runs on a copy, so sCode is
		// not changed.
		if (sCode.length() >= 10 && sCode.length() <= 12) {
			if (!super.IsValid(sCode))
				return false;
			if (!UPC_AtoUPC_E(new StringBuilder().append(sCode))) {
				super.BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeCanNotConvertToUPCE;
				return false;
			}
			return true;
		} else if (!sCode.matches("")) {
			// Non-digit input of 6 to 8 characters gets the digits-only error; anything else falls
			// under the UPC-E limit error.
			if (BarcodeHelper.sharedinstance().getContainsNonDigits(sCode) && sCode.length() >= 6 && sCode.length() <= 8)
				super.BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeDigitsOnly;
			else
				super.BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeExceedUPCELimit;
			
			return false;
		} else {
			// Codes that match the pattern are expanded to UPC-A and then checked by the
			// superclass rules.
			return super.IsValid(ConvertUpcE2UpcA(sCode));
		}
	}

	@Override
	protected String GenerateCodingString(String sCode) {
		StringBuilder builder = new StringBuilder();
		
		// The last character, the check digit, picks the parity row, and only the inner characters
		// are encoded. For "01234565" the inner digits are "123456" and all six use row '5'. Every
		// character must be a digit, and the row must be at least as long as the inner text, or
		// lookup and indexing throw.
		char TempChar = sCode.charAt(sCode.length()-1);
		HashMap<Character, char[]> targetMap = parityNumberSystem == 0 ? ParityTable0 : ParityTable1; 
		String textCode = sCode.substring(1, sCode.length()-1);
		for (int i = 0; i < textCode.length(); i++) {
			builder.append(targetMap.get(TempChar)[i] == 'E' ? UPC_CodeEven[textCode.charAt(i) - '0'] : UPC_CodeOdd[textCode.charAt(i)- '0']);
		}
		return builder.toString();
	}

	@Override
	protected void DrawText(Canvas gfx, String encoded, String text) {
		Rect TextBoundSize = new Rect();
		
		float centerX_Offset = barcodeWidth/2;
		
		float startTextPosX = barcodeCenterX - centerX_Offset;

		gfx.drawText(_text0, startTextPosX, barcodeTextTop, paintBarcode);

		paintBarcode.getTextBounds(_text1, 0, _text1.length(), TextBoundSize);
		// Left edge, then the first-digit width, the gap, and the start bars, then half the space
		// left over in the data bars. For a centre of 100, a width of 80, w0=10, w01=1, w1=6,
		// w2=50 and text 30 wide, the result is 60+10+1+6+10=87.
		float centerTextPosX = barcodeCenterX - centerX_Offset + w0 + w01 + w1 + (w2 - TextBoundSize.width())/2;
		
		gfx.drawText(_text1, centerTextPosX, barcodeTextTop, paintBarcode);
		
		// Right-aligned so the check digit ends at the right edge of the barcode.
		float stopTextPosX = barcodeCenterX + centerX_Offset - w4;
					
		gfx.drawText(_text2, stopTextPosX, barcodeTextTop, paintBarcode);
	}

	@Override
	protected void DrawBarcode(Canvas gfx, String encoded, String text) {
		ValidateTextHeight(text, encoded);
		
		float _barsHeight = boundsRectF.height();
		
		// Bars start after the first digit and its gap, matching the layout DrawText uses.
		float posX = barcodeCenterX - barcodeWidth/2 + w0 + w01;
		float fTextTop = boundsRectF.top;
		
		float paddingBarsRatio = 1.1f;
		
		float offsetTextTopFactor = barcodeTextHeight/2;
		
		float textTop = boundsRectF.top; 
		// With top alignment the text sits above, so guard bars start half a text height down and
		// data bars start 1.1 text heights down. Either way the guard bars are 0.6 text heights
		// longer: with a height of 100 and text 20 high, they are 90 against 78.
		if(barcodeData.getTextAlignment() == com.daltemex.icon.data.commons.Enums.TextAlignment.Top){
			fTextTop = boundsRectF.top + offsetTextTopFactor;
			textTop = boundsRectF.top + barcodeTextHeight * paddingBarsRatio; 
		}
		
		// DrawBars returns the x after the bars it drew, so each segment begins where the one
		// before ended.
		posX = DrawBars(_startBars, posX, fTextTop, _barsHeight-offsetTextTopFactor, gfx);
		
		posX = DrawBars(text, posX, textTop, _barsHeight-(barcodeTextHeight * paddingBarsRatio), gfx);
		
		DrawBars(_stopBars, posX, fTextTop, _barsHeight-offsetTextTopFactor, gfx);
	}
	
	@Override
	protected float getBarcodeWidth(String encoded, String text) {
		w1 = calculateBarsOffset(_startBars);
		w2 = calculateBarsOffset(encoded);
		w3 = calculateBarsOffset(_stopBars);
		
		// For "01234565" this gives "0", "123456" and "5". The text needs at least two characters,
		// or substring throws.
		_text0 = text.substring(0, 1);
		_text1 = text.substring(1, text.length() - 1);
		_text2 = Character.toString(text.charAt(text.length() - 1));

		// The size defaults to 8 pt with no font. It is fitted to the data-bar width w2, then
		// turned into twips and scaled.
		float fontSize = barcodeData.getFont() == null ? 8 : barcodeData.getFont().getSize();	
		fontSize = Converter.ptToTwip(checkFontSize(fontSize, _text1, w2));
		fontSize *= gBarcode.getScale();
		
		paintBarcode.setTextSize(fontSize);
		
		Rect rcText = new Rect();
		
		paintBarcode.getTextBounds(_text0, 0, _text0.length(), rcText);

		w0 = rcText.width();	
		w01 = 0.1f * w0;
	
		paintBarcode.getTextBounds(_text2, 0, _text2.length(), rcText);
		
		w4 = rcText.width();	
		
		// Encoded modules plus 9: 42 encoded characters with a BarWidth of 2 at scale 1 give 51 ×
		// 2 = 102.
		return ((encoded.length() + 9) * BarWidth * getCurrentScale()); 	
	}
	
	/**
	 * Rewrites the caller's builder in place, even on some failures.
	 */
	public boolean ConvertUpcA2UpcE(StringBuilder sCode) {
		return UPC_AtoUPC_E(sCode);
	}
	
	/**
	 * Takes 10 to 12 characters starting with 0 or 1, reduces them to an 11-digit body, then tests
	 * the compressible forms in order; the first match wins. The builder is already changed when a
	 * later step returns false.
	 */
	private boolean UPC_AtoUPC_E(StringBuilder code) {
		if (code.length() < 10 || code.length() > 12) {
			  return false;
		}
			
		if (!(code.charAt(0) == '0' || code.charAt(0) == '1')) {
			return false;
		}			
	
		if (code.length() == 10) {
			String tempCode = String.format("", code.toString());
			code.delete(0, code.toString().length());
			code.append(tempCode);
		}
		
		// 11 digits: compute the check digit; 12 digits: verify and strip it
		int crc = 0;
		if (code.length() == 11) {
			crc = CalculateCRC(code.toString());
		} else {
			crc = code.charAt(code.length() - 1) - '0';
			String c = code.substring(0,code.length() - 1);
			// A wrong check digit fails here, leaving the builder still 12 characters long.
			if (crc == CalculateCRC(c)) {
				code.delete(0, code.toString().length());
				code.append(c);
			} else {
				return false;
			}		
		}	
		
		int manufacturer = 0;		
		String buttonText;
		
		// StringBuilder.delete(3,8) removes indices 3 to 7, so "01200000345" becomes "012345". The
		// manufacturer digit and check digit are then added through the format.
		if (code.toString().matches("")) {		
			manufacturer = 0;
			buttonText = code.delete(3, 8).toString();
			code.delete(0, code.toString().length());
			code.append(String.format("", buttonText, manufacturer, crc));
			
		} else if (code.toString().matches("")) {
			manufacturer = 1;
			buttonText = code.delete(3, 8).toString();
			code.delete(0, code.toString().length());
			code.append(String.format("", buttonText, manufacturer, crc));		
		} else if (code.toString().matches("")) {
			manufacturer = 2;
			buttonText = code.delete(3, 8).toString();
			code.delete(0, code.toString().length());
			code.append(String.format("", buttonText, manufacturer, crc));	
		} else if (code.toString().matches("")) {
			// Manufacturer 3 removes indices 4 to 8, and manufacturer 4 below removes 5 to 9,
			// keeping more of the leading digits.
			manufacturer = 3;
			buttonText = code.delete(4, 9).toString();
			code.delete(0, code.toString().length());
			code.append(String.format("", buttonText, manufacturer, crc));

		} else if (code.toString().matches("")) {
			manufacturer = 4;
			buttonText = code.delete(5, 10).toString();
			code.delete(0, code.toString().length());
			code.append(String.format("", buttonText, manufacturer, crc));	
		} else if (code.toString().matches("")) {
			// The remaining forms remove indices 6 to 9 and write no manufacturer digit, only the
			// kept text and the check digit.
			buttonText = code.delete(6, 10).toString();
			code.delete(0, code.toString().length());
			code.append(String.format("", buttonText, crc));
			
		} else if (code.toString().matches("")) {
			buttonText = code.delete(6, 10).toString();
			code.delete(0, code.toString().length());
			code.append(String.format("", buttonText, crc));
		} else if (code.toString().matches("")) {
			buttonText = code.delete(6, 10).toString();
			code.delete(0, code.toString().length());
			code.append(String.format("", buttonText, crc));	
		} else if (code.toString().matches("")) {
			buttonText = code.delete(6, 10).toString();
			code.delete(0, code.toString().length());
			code.append(String.format("", buttonText, crc));	
		} else if (code.toString().matches("")) {
			buttonText = code.delete(6, 10).toString();
			code.delete(0, code.toString().length());
			code.append(String.format("", buttonText, crc));
		} else {
			// No form matched; the builder still holds the 11-digit body.
			return false;
		}
		
		return true;		
	}

	/**
	 * A 6-digit input gets a leading 0. An 8-digit input loses its check digit before expansion,
	 * and that digit is appended again afterwards; other inputs get a newly computed check digit.
	 * Example: "012345" becomes "0012345", then "00123400005", then that plus its CRC.
	 */
	public String ConvertUpcE2UpcA(String sCode) {
		String code = sCode; 
		if (code.length() == 6) {
			code = "0" + code;
		}
		
		if (code.length() == 6) {
			code = "0" + code;
		}
	
		if (code.length() == 8) {
			code = "" + new StringBuilder().append(code).delete(code.length() - 1, code.length()).toString();
		}

		code = "" + UPC_EtoUPC_A(code);
		
		return (sCode.length() == 8 ? code + sCode.substring(sCode.length() - 1, sCode.length()) : code + CalculateCRC(code));
	}

	/**
	 * The last digit picks the expansion. Digits 0 to 2 drop it and insert it plus four zeros at
	 * index 3, so "0123450" becomes "01200000345". Digit 3 inserts five zeros at index 4, and 4 at
	 * index 5. Digits 5 to 9 keep it and insert four zeros at index 6. A non-digit last character
	 * returns the input unchanged.
	 */
	private String UPC_EtoUPC_A(String eCode) {		
		StringBuilder sb = new StringBuilder();
		sb.append(eCode);
		switch (eCode.charAt(eCode.length() - 1)) {
			case '0':
				return sb.deleteCharAt(eCode.length() - 1).insert(3, "00000").toString();
				
				
			case '1':
				return sb.deleteCharAt(eCode.length() - 1).insert(3, "10000").toString();
				
			case '2':
				return sb.deleteCharAt(eCode.length() - 1).insert(3, "20000").toString();				
			case '3':
				return sb.deleteCharAt(eCode.length() - 1).insert(4, "00000").toString();
				
			case '4':
				return sb.deleteCharAt(eCode.length() - 1).insert(5, "00000").toString();
				
			case '5':
				return sb.insert(6, "0000").toString();
				
			case '6':				
				return sb.insert(6, "0000").toString();
				
			case '7':				
				return sb.insert(6, "0000").toString();
				
			case '8':
				return sb.insert(6, "0000").toString();
				
			case '9':
				return sb.insert(6, "0000").toString();

		}

		return eCode.toString();
	}	

	/**
	 * There is one row for each check digit, read when the number system is 0.
	 */
	private void SetupParityTable0() {
		ParityTable0.put('0', new char[] { });
		ParityTable0.put('1', new char[] { });
		ParityTable0.put('2', new char[] { });
		ParityTable0.put('3', new char[] { });
		ParityTable0.put('4', new char[] { });
		ParityTable0.put('5', new char[] { });
		ParityTable0.put('6', new char[] { });
		ParityTable0.put('7', new char[] { });
		ParityTable0.put('8', new char[] { });
		ParityTable0.put('9', new char[] { });
	}

	/**
	 * These rows are used for every number system other than 0.
	 */
	private void SetupParityTable1() {
		ParityTable1.put('0', new char[] { });
		ParityTable1.put('1', new char[] { });
		ParityTable1.put('2', new char[] {});
		ParityTable1.put('3', new char[] {});
		ParityTable1.put('4', new char[] {});
		ParityTable1.put('5', new char[] {});
		ParityTable1.put('6', new char[] {});
		ParityTable1.put('7', new char[] {});
		ParityTable1.put('8', new char[] {});
		ParityTable1.put('9', new char[] {});
		
	}

	/**
	 * Indexed by digit value; GenerateCodingString joins these patterns for the positions whose
	 * parity is not 'E'.
	 */
	private void SetupUPC_CodeOdd() {		
		UPC_CodeOdd[0] = ""; //'0'
		UPC_CodeOdd[1] = ""; //'1'
		UPC_CodeOdd[2] = ""; //'2'
		UPC_CodeOdd[3] = ""; //'3'
		UPC_CodeOdd[4] = ""; //'4'
		UPC_CodeOdd[5] = ""; //'5'
		UPC_CodeOdd[6] = ""; //'6'
		UPC_CodeOdd[7] = ""; //'7'
		UPC_CodeOdd[8] = ""; //'8'
		UPC_CodeOdd[9] = ""; //'9'
		
	}

	/**
	 * Used for the positions whose parity row entry is 'E'.
	 */
	private void SetupUPC_CodeEven() {	
		UPC_CodeEven[0] = ""; //'0'
		UPC_CodeEven[1] = ""; //'1'
		UPC_CodeEven[2] = ""; //'2'
		UPC_CodeEven[3] = ""; //'3'
		UPC_CodeEven[4] = ""; //'4'
		UPC_CodeEven[5] = ""; //'5'
		UPC_CodeEven[6] = ""; //'6'
		UPC_CodeEven[7] = ""; //'7'
		UPC_CodeEven[8] = ""; //'8'
		UPC_CodeEven[9] = ""; //'9'
		
	}

}
