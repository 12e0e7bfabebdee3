/*
 * Address text object that shows placeholder text whenever no real address text is present.
 * getTextInfos picks between the real entries, a grayed copy in merge-edit mode, or placeholder
 * entries kept in PlaceholderElements, and getTextElements picks between the same two holders.
 * Equality, hashing and copying add only the barcode position to the shared text-data state.
 */
package com.daltemex.icon.data.objects;

import com.daltemex.icon.data.commons.BaseTextData;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.commons.TextElements;
import com.daltemex.icon.data.commons.TextInfo;
import com.daltemex.icon.util.LocalizationManager;

import java.util.ArrayList;

public class AddressData extends BaseTextData {

	/**
	 * Starts as "BelowAddress"; setting it raises a property change.
	 */
	private String BarcodePosition = "BelowAddress";
	private TextElements PlaceholderElements;

	/**
	 * Sets the default address box size of 3250 by 1000 and marks the object as editable and of
	 * type Address.
	 */
	public AddressData() {
		Editable = true;
		Width = 3250;
		Height = 1000;
		objectType = Enums.ObjectType.Address;
		Editable = true;
	}

	@Override
	public ArrayList<TextInfo> getTextInfos() {
		// Counts as empty when there is no list, no entries, or a single entry whose text is null
		// or "". The null check comes first, so the length() call is never reached with null text.
		if (TextElements.getTextInfo() == null
				|| TextElements.getTextInfo().size() == 0
				|| (TextElements.getTextInfo().size() == 1 && TextElements
						.getTextInfo().get(0).getText() == null)
				|| (TextElements.getTextInfo().size() == 1 && TextElements
						.getTextInfo().get(0).getText().length() == 0))

		{
			// The placeholder list is rebuilt on each call and stored in one reused
			// PlaceholderElements holder, which is created here the first time it is needed.
			ArrayList<TextInfo> placeHolder = fillWithPlaceholderText();
			if (PlaceholderElements == null)
				PlaceholderElements = new TextElements();
			PlaceholderElements.setTextInfo(placeHolder);
			return PlaceholderElements.getTextInfo();
		} else {
			// A non-editable object in merge-edit mode returns the grayed entries instead of the
			// normal ones.
			if (isMergeEditMode() && !getEditable()) {
				return TextElements.getGrayedTextInfo();
			}
			return TextElements.getTextInfo();
		}

	}

	@Override
	public void setPlaceholderText(String text) {
		// Once a custom text is set, the flag keeps getPlaceholderString from falling back to the
		// localized default.
		useCustomPlaceholder = true;
		placeholderText = text;
	}

	@Override
	public String getPlaceholderString() {
		if (useCustomPlaceholder)
			return placeholderText;
		else
			return LocalizationManager.getInstance()
					.getAddressPlaceHolderText();
	}

	public String getBarcodePosition() {
		return BarcodePosition;
	}

	public void setBarcodePosition(String barcodePosition) {
		BarcodePosition = barcodePosition;
		raiseOnPropertyChanged();
	}

	public TextElements getTextElements() {
		// Returns PlaceholderElements when the real list is null or empty. That holder is only
		// created inside getTextInfos, so before that has run on empty text this returns null.
		if (TextElements.getTextInfo() != null
				&& TextElements.getTextInfo().size() != 0) {
			return TextElements;
		} else {
			return PlaceholderElements;
		}
	}

	public void setTextElements(TextElements address) {
		TextElements = address;
		raiseOnPropertyChanged();
	}

	public void copyTo(AddressData destination) {
		// The barcode position goes through the setter, so the destination also raises a property
		// change.
		super.copyTo(destination);
		destination.setBarcodePosition(getBarcodePosition());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ ((BarcodePosition == null) ? 0 : BarcodePosition.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		AddressData other = (AddressData) obj;
		if (BarcodePosition == null) {
			if (other.BarcodePosition != null)
				return false;
		} else if (!BarcodePosition.equals(other.BarcodePosition))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "AddressData [BarcodePosition=" + BarcodePosition
				+ ", TextElements=" + TextElements + ", Foreground="
				+ Foreground + ", Background=" + Background + ", RotateAngle="
				+ RotateAngle + ", Reflected=" + Reflected
				+ ", HorizontalAlignment=" + horizontalAlignment
				+ ", VerticalAlignment=" + verticalAlignment
				+ ", IsTextVertical=" + IsTextVertical + ", Font=" + Font
				+ ", ScalingMode=" + scalingMode + ", Id=" + Id + ", Left="
				+ Left + ", Top=" + Top + ", Width=" + Width + ", Height="
				+ Height + ", Editable=" + Editable + "]";
	}

	@Override
	public boolean needTrimTopBottomEmtyLines()
	{
		return true;
	}
}
