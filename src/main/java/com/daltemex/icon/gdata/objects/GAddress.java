/*
 * Lays out and draws an address text block, optionally with an IMBC barcode placed above or below
 * the text. The constructor, and every draw, calls prepare. prepare decides whether a barcode can
 * be drawn and subtracts its height from the room left for text. It then places the text and
 * barcode from the horizontal alignment, vertical alignment and barcode position, and shifts both
 * by the top of the scaled rect. The barcode check parses the ZIP+4 and the street or PO box
 * number into an 11-digit routing code. As a side effect it writes the barcode's data field.
 */
package com.daltemex.icon.gdata.objects;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.commons.TextInfo;
import com.daltemex.icon.data.fonts.GFont;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.data.objects.AddressData;
import com.daltemex.icon.gdata.GBaseManager;
import com.daltemex.icon.gdata.objects.Barcodes.GIMBCBarcode;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GAddress extends GBaseTextObject {
	
	/**
	 * Matches leading digits followed by whitespace, so "1234 Main St" yields "1234 ".
	 */
	private static final Pattern streetPattern = Pattern.compile("^\\d+\\s");
	/**
	 * Finds text ending in five digits, an optional hyphen and four digits; because "." stops at
	 * line breaks, the match stays on one line.
	 */
	private static final Pattern zipCodeLinePattern = Pattern.compile(".+\\s\\d{5}(\\s*-\\s*)?\\d{4}");
	/**
	 * Unlike the line pattern, the hyphen is required here, so "62704 1234" passes the line check
	 * but yields no ZIP.
	 */
	private static final Pattern sPattern = Pattern.compile("\\d{5}\\s*-\\s*\\d{4}");
	/**
	 * The trailing "\s*.*" can run past the ZIP's line into following lines, so any non-blank text
	 * after the ZIP+4 makes the trimmed match longer than the ZIP itself.
	 */
	private static final Pattern sPattern2 = Pattern.compile("\\d{5}\\s*-\\s*\\d{4}.*\\s*.*");
	/**
	 * Set by GetStreetNumber for a one-digit street number; GetRoutingCode reads it and clears it.
	 */
	private boolean isOneDigitStreet = false;
	/**
	 * Caches the last result of getCanDrawIMBCBarcode, which calculateVerticalShift reads without
	 * rechecking.
	 */
	private boolean canDrawBarcode = false;
	private String routingCode = "";
	private String DataField = "";
	/**
	 * Fixed leading fields of the barcode data: "00" + "700" + mailer id + serial + routing code.
	 * A 6-digit mailer id takes the 9-digit serial, so the data is 2+3+6+9+11 = 31 characters.
	 */
	private final String barcodeId = "00";
	private final String serviceTypeId = "700";
	private final String serialNumberLong ="229000000";
	private final String serialNumberShort ="229000";
	
	private GIMBCBarcode imbcBarcode;

	/**
	 * Layout values in scaled canvas units, rebuilt on every prepare.
	 */
	float barcodeTop, textTop, barcodeHeight, addressHeight, barcodeLeft, barcodeWidth;
	float textLeft, addressWidth, addressTextHeight;
	float addressLeft;

	/**
	 * Formatted with one escaped PO box keyword; it needs digits followed by whitespace, so a box
	 * number at the very end of the text with no trailing whitespace is not matched.
	 */
	private String pobPattern = "%s\\s?\\d+[\\s\\r\\n]+";
	/**
	 * Tried in order with a case-insensitive substring test, so "BOX" is tried first and also
	 * catches text like "P.O. BOX 12".
	 */
	private String[] POBox = new String[] { "BOX", "POB", "PO BOX", "P.O. BOX", "P.O.B", "P.O.B.", "P. O. B", "P O B", "PO B.", "P.O. B" };
	
	public GAddress(GBaseManager pMgr, AddressData pObject, float pScale) {
		super(pMgr, pObject, pScale);
		barcodeTop = barcodeLeft = barcodeWidth = textLeft = addressWidth = addressTextHeight = barcodeHeight = addressHeight = textTop = 0f;
		init();
		prepare();
	}
	
	@Override public  float getProposedTextHeight() {
			return this.addressTextHeight;
	}

	/**
	 * Copies colours and font settings into the paints, with the TWIPS size scaled; prepare runs
	 * this before it reads textWidth and textHeight.
	 */
	private void prepare2(){
		foreground = dObject.getForeground().getARGB();
		background = dObject.getBackground().getARGB();
		isReflected = dObject.getReflected();
		isTextVertical = dObject.getIsTextVertical();

		font = dObject.getFont();
		
		fontSize = font.getSizeTWIPS();		
		// setup paints
		paintForForeground.setColor(foreground);
		paintForForeground.setTextAlign(Paint.Align.LEFT);
		paintForForeground.setTextSize(scaled(font.getSizeTWIPS()));
		paintForForeground.setUnderlineText(font.getUnderline());
		paintForForeground.setFakeBoldText(font.getBold());		
		Typeface custom = GFont.getTypefaceByName(font.getFamily());
		if(font.getItalic())
		{	paintForForeground.setTypeface(Typeface.create(custom, Typeface.ITALIC));
		}	
		else	
		{	paintForForeground.setTypeface(Typeface.create(custom, Typeface.NORMAL));
		}	
		paintForBackground.setColor(background);
		prepareText();
	}
	
	/**
	 * Continuous labels use the rect with margins. A border shrinks each side by borderWidth, so
	 * the text area excludes the border.
	 */
	private RectF getCurrenScaledRect() {
		RectF scaledRect;
		if(isContinuous) {
			scaledRect = getScaledRectWithMarginsRotated(dObject.getRotateAngleDegrees());
		} else {
			scaledRect = getScaledRotatedRectF(dObject.getRotateAngleDegrees());
		}
		if(hasBorder) {
			scaledRect.left += borderWidth;
			scaledRect.top += borderWidth;
			scaledRect.right -= borderWidth;
			scaledRect.bottom -= borderWidth;
		}
		return scaledRect;
	}
	
	@Override
	public void prepare(){
		super.prepare();
		isReflected = dObject.getReflected();
		if(imbcBarcode == null) {
			imbcBarcode = new GIMBCBarcode();
		}
		imbcBarcode.setgAddress(this);
		// The barcode gets the plain rotated rect, without the margin and border adjustments used
		// for the text.
		imbcBarcode.setScaledRect(getScaledRotatedRectF(dObject.getRotateAngleDegrees()));
		imbcBarcode.setBarcodePosition(((AddressData)dObject).getBarcodePosition());
		imbcBarcode.setScale(getScale());
		// Each call rebuilds the routing code and data field as a side effect.
		barcodeHeight =  getCanDrawIMBCBarcode()?GIMBCBarcode.getIMBCBarcodeHeight(getScale()) : 0f;
		addressHeight = getCurrenScaledRect().height();
		// Reflected output keeps text and barcode in half the height. For example, with
		// addressHeight 200 and barcodeHeight 20, text gets 80, or 180 when not reflected.
		addressTextHeight = isReflected? addressHeight / 2 - barcodeHeight : addressHeight - barcodeHeight;
		prepare2();
		addressLeft = getCurrenScaledRect().left;
		addressWidth = getCurrenScaledRect().width();
		String barcodePosition = ((AddressData)dObject).getBarcodePosition();
		barcodeTop = textTop = 0;
		// Half the full barcode width is used only to align the barcode horizontally.
		barcodeWidth = getCanDrawIMBCBarcode()?  GIMBCBarcode.getIMBCBarcodeWidth(scale)/ 2 : 0f;

		// Alignments not listed here leave barcodeLeft and textLeft unchanged from earlier values.
		switch(dObject.getHorizontalAlignment()){
		case Right:
			barcodeLeft = addressLeft + addressWidth - barcodeWidth;
			textLeft = addressLeft + addressWidth - textWidth;
			break;
		case Left:			
			barcodeLeft = addressLeft;
			textLeft = addressLeft;
			break;
		case CenterBlock:
		case Center:
			barcodeLeft = addressLeft + (addressWidth - barcodeWidth)/2;
			textLeft = addressLeft + (addressWidth - textWidth) /2;
		}

		// Offsets here are relative to the rect top. "AboweAddress" must match the stored position
		// string exactly, and any other position value falls to default with barcodeTop 0.
		if(dObject.getVerticalAlignment() == Enums.VerticalAlignment.Top)
		{
			switch (barcodePosition){
			case  "AboweAddress":				
				barcodeTop = isReflected? addressHeight / 2 : 0; 
				textTop = barcodeTop + barcodeHeight;
				break;
			case  "BelowAddress":
				textTop = isReflected? addressHeight / 2 : 0;
				barcodeTop = textTop + textHeight;
				break;
			default:
				textTop = isReflected? addressHeight / 2 : 0;
				barcodeTop = 0;
				break;
			}
		}else if(dObject.getVerticalAlignment() == Enums.VerticalAlignment.Bottom)
		{
			// Text and barcode are stacked against the bottom edge; both branches of each ternary
			// give the same value.
			switch (barcodePosition){
			case  "AboweAddress":
				barcodeTop = isReflected? addressHeight - barcodeHeight - textHeight: addressHeight - barcodeHeight - textHeight;
				textTop = barcodeTop + barcodeHeight;
				break;
			case  "BelowAddress":
				textTop = isReflected? addressHeight - barcodeHeight - textHeight : addressHeight - barcodeHeight - textHeight;
				barcodeTop = textTop + textHeight;
				break;
			default:
				textTop = isReflected? addressHeight - barcodeHeight - textHeight: addressHeight - barcodeHeight - textHeight;
				barcodeTop = 0;
				break;
			}
		}else //center			 
		{
			// Centres the stack in the whole rect, or in the lower half when reflected. With
			// height 200, text 60 and barcode 20 above, barcodeTop = (200-20-60)/2 = 60 and
			// textTop = 80.
			switch (barcodePosition){
			case  "AboweAddress":
				barcodeTop = isReflected?addressHeight/2 + ((addressHeight/2 - textHeight - barcodeHeight) / 2): (addressHeight - barcodeHeight - textHeight) / 2; 
				textTop = barcodeTop + barcodeHeight;
				break;
			case  "BelowAddress":
				textTop = isReflected?addressHeight/2 + ((addressHeight/2 - textHeight - barcodeHeight) / 2): (addressHeight - barcodeHeight - textHeight) / 2;
				barcodeTop = textTop + textHeight;
				break;
			default:
				textTop = isReflected?addressHeight/2 + ((addressHeight/2 - textHeight) / 2): (addressHeight - barcodeHeight - textHeight) / 2;
				barcodeTop = 0;
				break;
			}
		}

		// Turns the rect-relative offsets into canvas coordinates.
		textTop += getCurrenScaledRect().top;
		barcodeTop += getCurrenScaledRect().top;

		textRect.top = textTop;
		textRect.bottom  = (textTop + textHeight);
		textRect.left  = (textLeft);
		textRect.right  = (textLeft + textWidth);
		calculateHorizontalShift(koef);		
	}
	
	@Override
	public RectF getDrawingBounds() {
		textRect.top = textTop;
		textRect.bottom  = (textTop + textHeight);
		textRect.left  = (textLeft);
		textRect.right  = (textLeft + textWidth);

		return textRect;
	}
	
	/**
	 * Runs prepare on every draw, so the layout and barcode data follow the current object data.
	 */
	@Override
	public void draw(Canvas pCanvas) {
		
		if(this.isEditingNow)
			return;
		
		float l, t;
		l = getScaledCenterX();
		t = getScaledCenterY();
		RectF bounds = getObjectDrawingBounds();
		
		prepare();
		if(hasBorder)
		{
			// The border is inset by half its width so the stroke stays inside the bounds; it is
			// drawn before the rotation.
			rectBorder.left = bounds.left + borderWidth / 2;
			rectBorder.right = bounds.right - borderWidth / 2;
			rectBorder.top = bounds.top + borderWidth / 2;
			rectBorder.bottom = bounds.bottom - borderWidth / 2;
			pCanvas.drawRect(rectBorder, pBorder);
		}
		pCanvas.save();
		pCanvas.rotate(dObject.getRotateAngleDegrees(), l, t);
		
		RectF rect = getDrawingBounds();

		if(dObject.getScalingMode() == Enums.ScalingMode.None)
			pCanvas.clipRect(bounds);
		
		// While printing, placeholder text and its barcode are skipped.
		if(!isPrintingNow || !dObject.isPlaceholderText)
		{
			drawLines(pCanvas, rect, false, false);
			if(getCanDrawIMBCBarcode()) {
				imbcBarcode.drawBarcode(pCanvas, barcodeTop, barcodeLeft);
			}
		}
		// Reflection makes a second pass with the reflect flag set; the barcode is drawn again at
		// the same position.
		if((!isPrintingNow || !dObject.isPlaceholderText) && isReflected)
		{
			drawLines(pCanvas, rect, false, true);
			if(getCanDrawIMBCBarcode()) {
				imbcBarcode.drawBarcode(pCanvas, barcodeTop, barcodeLeft);
			}
		}
		pCanvas.restore();
	}	
	
	private boolean getCanDrawIMBCBarcode() {
		// The && chain stops at the first failing test, so UpdateBarcodeData writes the data field
		// only after the position, region, mailer id and width checks pass.
		canDrawBarcode = !((AddressData)dObject).getBarcodePosition().equals("None") && Catalog.getIsUSARegionSelected() && !Catalog.getUspsMailerId().isEmpty() && IsBarcodeFitting() && UpdateBarcodeData();
		return canDrawBarcode;
	}

	private boolean UpdateBarcodeData()
	{
		this.routingCode = GetRoutingCode ();
		// A valid routing code is 9 ZIP+4 digits plus 2 street digits. A missing ZIP leaves just
		// the 2 street digits, so the check fails.
		if (routingCode.length () != 11)
		{
			return false;
		}
		// Mailer ids longer than 6 characters take the 6-digit serial, and all others take the
		// 9-digit one.
		String serialNumber = Catalog.getUspsMailerId().length() > 6? this.serialNumberShort : this.serialNumberLong;		
		DataField = String.format("%s%s%s%s%s", barcodeId,serviceTypeId, Catalog.getUspsMailerId(), serialNumber, routingCode );
		imbcBarcode.DataField = DataField;
		return true;
	}
	/**
	 * Concatenates the 9-digit ZIP with the 2-digit street or box suffix.
	 */
	private String GetRoutingCode()
	{
		String routingCode= "";
		String addrText = dObject.getText();
		String [] arrStr = addrText.split ( "\n" );
		if (arrStr.length == 1)
		{
			//Single-line addresses are not supported.
			return "";
		}
		String streetNumber = this.GetStreetNumber (addrText);
		String zipNumber = this.GetZipNumber (addrText);
		if (isOneDigitStreet)
		{
			isOneDigitStreet = false;
			// One-digit street: streetNumber is "0" plus the digit, so "7 Elm St" with ZIP
			// 62704-1234 gives "627041234" + "07" = "62704123407". The flag is cleared here
			// so a later call starts fresh.
			return zipNumber + streetNumber;
		}
		routingCode = zipNumber + streetNumber;
		return routingCode;
	}

	/**
	 * "Springfield IL 62704-1234" yields "627041234". If the first ZIP+4 is followed by more text,
	 * or the hyphen is missing, the result is "".
	 */
	private String GetZipNumber(String pTxt)
	{
		Matcher zipCodeMatcher = zipCodeLinePattern.matcher(pTxt);
		Matcher zipCodeMatcher3;
		Matcher zipCodeMatcher4;
		if (zipCodeMatcher.find())
		{
			zipCodeMatcher3 = sPattern.matcher(zipCodeMatcher.group());
			if (zipCodeMatcher3.find()){
				zipCodeMatcher4 = sPattern2.matcher(pTxt);
				if (zipCodeMatcher4.find() && zipCodeMatcher4.group().trim().length() == zipCodeMatcher3.group().length()){
					return  zipCodeMatcher3.group().replace ( "-", "" ).replace ( " ", "" );
				}
			}
		}
		return "";
	}


	@SuppressLint("DefaultLocale") 
	private String GetStreetNumber(String pAddress){
		if (POBox != null){
			for (String box : POBox){
				if (pAddress.toLowerCase().indexOf(box.toLowerCase()) > -1){
					Pattern pobNumberPattern = Pattern.compile(String.format(pobPattern, box.replace(".", "\\.")), Pattern.CASE_INSENSITIVE);
					Matcher pobNumberMatcher = pobNumberPattern.matcher(pAddress);
					if (pobNumberMatcher.find()) {
						if (pobNumberMatcher.group().length() == 0)
						{
							continue;
						}
					}else{
						continue;
					}

					pobNumberPattern = Pattern.compile("\\d+");
					pobNumberMatcher = pobNumberPattern.matcher(pobNumberMatcher.group());
					if (pobNumberMatcher.find() && pobNumberMatcher.group().length() != 0 && pobNumberMatcher.group().length() == 1)
					{
						return "0" + pobNumberMatcher.group();
					}
					else
					{
						// Keeps the last two digits, and a two-digit number is returned whole.
						return pobNumberMatcher.group().substring(pobNumberMatcher.group().length()-2);
					}
				}
			}
		}

		// Only the first line that starts with digits and whitespace is used, for example "1234
		// Main St" gives "34".
		String[] str = pAddress.split("\n");
		for (String line : str) {
			Matcher streetPatternMatcher = streetPattern.matcher(line);
			if (streetPatternMatcher.find()) {
				String streetNumber = streetPatternMatcher.group().replaceAll ( "\\s+$", "" );
				if (streetNumber.length() == 1) {
					isOneDigitStreet = true;
					return "0" + streetNumber;
				}
				else
				{
					return streetNumber.substring ( streetNumber.length()-2 );
				}
			}
		}

		return "99";
	}

	/**
	 * At ±90 degrees the barcode runs along the object's height, so the full barcode width is
	 * compared with the scaled height instead of the width. The barcode must be strictly smaller.
	 */
	private boolean IsBarcodeFitting() {
		float destBarcodeWidth = GIMBCBarcode.getIMBCBarcodeWidth(getScale());
		if (dObject.getRotateAngleDegrees() == 90 || dObject.getRotateAngleDegrees() == -90)
		{
			if (destBarcodeWidth < getScaledHeight()) {
				return true;
			}
		}else{
			if (destBarcodeWidth < getScaledWidth()) {
				return true;
			}
		}
		return false;

	}

	@Override
	public ArrayList<TextInfo> getTextInfos() {
		return dObject.getTextInfos();
	}

	@Override
	public void calculateVerticalShift(){
		// consider the additional vertical shift of the barcode
		super.calculateVerticalShift();
		// Relies on canDrawBarcode from the last prepare. With top alignment and the barcode
		// above, every line is pushed down by the barcode height.
		float additionalVertShift = (dObject.getVerticalAlignment() == Enums.VerticalAlignment.Top && canDrawBarcode && ((AddressData)getDObject()).getBarcodePosition().equals("AboweAddress"))?
			GIMBCBarcode.getIMBCBarcodeHeight(scale) :
			0;
		for(GTextLine textLine : lines) {
			textLine.setAdditionalVertShift(additionalVertShift);
		}
	}

	@Override
	public boolean canBeEdited(){
		return true;
	}
	
	@Override
	public boolean isAllowPaste(){
		return true;
	}
}
