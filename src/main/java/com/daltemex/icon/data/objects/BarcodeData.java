/*
 * Barcode object whose content is either its own text entries or the text of another text object
 * it references. setText, setTextInfo and copyTo each recompute a cached multi-line flag from the
 * current text, and getText pulls fresh text from the referenced object before each read. The
 * reference is kept both as a live object and as a stored id, and getReferenceId prefers the live
 * object.
 */
package com.daltemex.icon.data.objects;

import com.daltemex.icon.data.addressbook.Address;
import com.daltemex.icon.data.commons.BaseTextData;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.commons.Font;
import com.daltemex.icon.data.commons.TextInfo;

import java.util.ArrayList;

public class BarcodeData extends BaseTextData {
	private String Type;
	private String Size;
	/**
	 * Stored id of the referenced object; it is read back only when no live referencedObject is
	 * set.
	 */
	private String ReferenceId;
	private Enums.TextAlignment textAlignment;
	private String ContentType;
	private ArrayList<TextInfo> TextInfo = new ArrayList<TextInfo>();
	/**
	 * Cached result of the multi-line check, refreshed whenever the text changes through this
	 * class.
	 */
	private boolean hasMoreThanOneLine = false;
	private BaseTextData referencedObject = null;

	public boolean getIs2DBarcode() {
		// Type must be set first; PDF417 and QR_Code are the only values counted as
		// two-dimensional.
		return Type.equals("PDF417") || Type.equals("QR_Code") ? true : false;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		this.Type = type;
		raiseOnPropertyChanged();
	}

	public String getSize() {
		return Size;
	}

	public void setSize(String size) {
		this.Size = size;
		raiseOnPropertyChanged();
	}

	public String getReferenceId() {
		// The live object's current id wins over the stored one, so a change to that object's id
		// shows up here.
		if (referencedObject != null) {
			return referencedObject.getId();
		} else {
			return ReferenceId;
		}
	}

	public void setReferenceId(String reference_id) {

		this.ReferenceId = reference_id;
		raiseOnPropertyChanged();
	}

	/**
	 * Keeps the stored id in step with the object and asks for a new bitmap only when the id
	 * actually changes; clearing the object clears the id too.
	 */
	public void setReferencedObject(BaseTextData data) {
		referencedObject = data;
		if (referencedObject != null) {
			if (!referencedObject.getId().equals(ReferenceId))
				setNeedRecreateBitmap(true);
			ReferenceId = referencedObject.getId();
		} else
			ReferenceId = null;
		raiseOnPropertyChanged();
	}

	public Enums.TextAlignment getTextAlignment() {
		return textAlignment;
	}

	public void parseTextAlignment(String value) {
		// Any value other than "Bottom" or "Top" maps to None, so "Center" gives None; a null
		// value fails in the string switch.
		switch (value) {
		case "Bottom":
			textAlignment = Enums.TextAlignment.Bottom;
			break;
		case "Top":
			textAlignment = Enums.TextAlignment.Top;
			break;
		default:
			textAlignment = Enums.TextAlignment.None;
			break;
		}
	}

	public String getContentType() {
		return ContentType;
	}

	public void setContentType(String contentType) {
		ContentType = contentType;
		raiseOnPropertyChanged();
	}

	/**
	 * Defaults to a size-10 font, Medium size, text below the barcode, centered alignment and
	 * auto-fit scaling.
	 */
	public BarcodeData() {
		super();
		Font.setSize(10);
		Size = "Medium";
		textAlignment = Enums.TextAlignment.Bottom;
		horizontalAlignment = Enums.HorizontalAlignment.Center;
		verticalAlignment = Enums.VerticalAlignment.Center;
		objectType = Enums.ObjectType.Barcode;
		scalingMode = Enums.ScalingMode.AutoFit;
	}

	public void setText(String value) {
		// Creates the first entry on demand, using the object's current font and foreground.
		if (TextInfo.size() == 0) {
			TextInfo tmp = new TextInfo();
			tmp.setFont(Font);
			tmp.setForeground(Foreground);
			tmp.setText("");
			TextInfo.add(tmp);
		}
		// Example: "A\nB" splits into two parts, so the flag is true; "A\n" is trimmed to "A"
		// first, so the flag is false. A null value fails here, before any text is stored.
		hasMoreThanOneLine = value.trim().split("\n").length > 1;
		// Only the first entry receives the text; any other entries keep their old text.
		TextInfo.get(0).setText(value);
		raiseOnPropertyChanged();
	}

	@Override
	public void setPlaceholderText(String text) {
		placeholderText = text;
	}

	@Override
	public String getPlaceholderString() {
		return placeholderText;
	}

	/**
	 * Builds a placeholder entry with a new font that copies only the size and family of the
	 * object's font.
	 */
	private TextInfo getPlaceholderText() {
		TextInfo result = new TextInfo();
		result.setText(getPlaceholderString());
		Font placeholderFont = new Font();
		placeholderFont.setSize(getFont().getSize());
		placeholderFont.setFamily(getFont().getFamily());
		result.setFont(placeholderFont);
		result.setForeground(getForeground());
		return result;
	}

	@Override
	public void setTextInfo(ArrayList<TextInfo> value) {
		// In merge-edit mode with placeholder text active, an empty list gets a placeholder entry
		// added to the caller's own list.
		TextInfo = value;
		if (isMergeEditMode() && isPlaceholderText && value.size() == 0) {
			value.add(getPlaceholderText());
			TextInfo = value;
		}

		StringBuilder builder = new StringBuilder();
		// All entries are joined before counting lines, so a line break anywhere in the joined
		// text sets the flag.
		for (TextInfo obj : value)
			builder.append(obj.getText());
		hasMoreThanOneLine = builder.toString().trim().split("\n").length > 1;
		raiseOnPropertyChanged();
	}

	@Override
	public void setAddress(Address address) {
		// Barcode content becomes the address's printable string, passed through setText.
		setText(address.getPrintableString());
		raiseOnPropertyChanged();
	}

	public boolean getHasMoreThanOneLine() {
		return hasMoreThanOneLine;
	}

	@Override
	public ArrayList<TextInfo> getTextInfos() {
		return TextInfo;
	}

	@Override
	public String getText() {
		// Copying the referenced text through setText on every read also refreshes the multi-line
		// flag and raises a property change.
		if (referencedObject != null) {
			setText(referencedObject.getText());
		}
		if (TextInfo.size() == 0)
			return "";
		// A null first entry text is stored back as "", so later reads return an empty string.
		if (TextInfo.get(0).getText() == null)
			TextInfo.get(0).setText("");

		// With merge tokens present, the texts of all entries are joined; otherwise only the first
		// entry counts.
		if (isHasMergeTokens()) {
			ArrayList<TextInfo> textInfoList = TextInfo;
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < textInfoList.size(); i++)
				builder.append(textInfoList.get(i).getText());
			return builder.toString();
		}

		return TextInfo.get(0).getText();
	}

	public void copyTo(BarcodeData destination) {
		super.copyTo(destination);
		destination.Type = Type;
		destination.Size = Size;
		// The live referencedObject is not copied; the destination keeps only the stored id.
		destination.ReferenceId = ReferenceId;
		destination.textAlignment = textAlignment;
		destination.ContentType = ContentType;

		// Every entry is cloned, so the destination gets the same text entries as the source.
		ArrayList<TextInfo> tmp = new ArrayList<TextInfo>();
		for (int i = 0; i < TextInfo.size(); i++) {
			tmp.add(TextInfo.get(i).clone());
		}
		// The flag is recomputed from the copied entries rather than copied from this object.
		destination.hasMoreThanOneLine = isHasMoreThanOneLine(tmp);
		destination.TextInfo = tmp;
	}

	/**
	 * Applies the same rule as setText: join, trim, split on "\n", more than one part.
	 */
	private boolean isHasMoreThanOneLine(ArrayList<TextInfo> elements) {
		String result = "";
		for (int i = 0; i < elements.size(); i++) {
			result += elements.get(i).getText();
		}
		return result.trim().split("\n").length > 1;

	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ ((ContentType == null) ? 0 : ContentType.hashCode());
		result = prime * result
				+ ((ReferenceId == null) ? 0 : ReferenceId.hashCode());
		result = prime * result + ((Size == null) ? 0 : Size.hashCode());
		result = prime * result
				+ ((textAlignment == null) ? 0 : textAlignment.hashCode());
		result = prime * result
				+ ((TextInfo == null) ? 0 : TextInfo.hashCode());
		result = prime * result + ((Type == null) ? 0 : Type.hashCode());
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
		BarcodeData other = (BarcodeData) obj;
		if (ContentType == null) {
			if (other.ContentType != null)
				return false;
		} else if (!ContentType.equals(other.ContentType))
			return false;
		if (ReferenceId == null) {
			if (other.ReferenceId != null)
				return false;
		} else if (!ReferenceId.equals(other.ReferenceId))
			return false;
		if (Size == null) {
			if (other.Size != null)
				return false;
		} else if (!Size.equals(other.Size))
			return false;
		if (textAlignment == null) {
			if (other.textAlignment != null)
				return false;
		} else if (textAlignment != other.textAlignment)
			return false;
		if (TextInfo == null) {
			if (other.TextInfo != null)
				return false;
		} else if (!TextInfo.equals(other.TextInfo))
			return false;
		if (Type == null) {
			if (other.Type != null)
				return false;
		} else if (!Type.equals(other.Type))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "BarcodeData [Type=" + Type + ", Size=" + Size
				+ ", ReferenceId=" + ReferenceId + ", TextAlignment="
				+ textAlignment + ", TextInfo=" + TextInfo + ", Foreground="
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
	public boolean isBarcodeData() {
		return true;
	}

}
