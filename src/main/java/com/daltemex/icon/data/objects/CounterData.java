/*
 * Numbering text object that builds its text from an optional prefix, an integer value padded to a
 * set width, and an optional suffix. incrementValue moves the value by the step, and getText
 * always returns the freshly formatted result, so each read shows the current number. Each setter
 * except incrementValue raises a property change.
 */
package com.daltemex.icon.data.objects;

import com.daltemex.icon.data.commons.BaseTextData;
import com.daltemex.icon.data.commons.Enums;

public class CounterData extends BaseTextData {

	/**
	 * Prefix and suffix start empty; null or empty values are left out of the output.
	 */
	private String TextBefore = "";
	private String TextAfter = "";

	/**
	 * Counting starts at 1 and goes up by 1 unless changed.
	 */
	private int Value = 1;
	private int Step = 1;

	/**
	 * Values are padded to three characters with zeros by default.
	 */
	private int PrintWidth = 3;
	private boolean PrintLeadingZeros = true;

	public CounterData() {
		super();
		objectType = Enums.ObjectType.Counter;
	}

	public String getTextBefore() {
		return TextBefore;
	}

	public void setTextBefore(String textBefore) {
		this.TextBefore = textBefore;
		raiseOnPropertyChanged();
	}

	public String getTextAfter() {
		return TextAfter;
	}

	public void setTextAfter(String textAfter) {
		this.TextAfter = textAfter;
		raiseOnPropertyChanged();
	}

	public int getValue() {
		return Value;
	}

	public void setValue(int value) {
		this.Value = value;
		raiseOnPropertyChanged();
	}

	public int getStep() {
		return Step;
	}

	public void setStep(int step) {
		this.Step = step;
		raiseOnPropertyChanged();
	}

	public int getPrintWidth() {
		return PrintWidth;
	}

	public void setPrintWidth(int printWidth) {
		this.PrintWidth = printWidth;
		raiseOnPropertyChanged();
	}

	@Override
	public String getText() {
		return getFullText();
	}

	public void incrementValue() {
		// Adds the step without raising a property change; a negative step counts down, and int
		// overflow wraps around.
		Value += Step;
	}

	/**
	 * Example with width 3: a value of 7 gives "007" with zeros or "  7" without. 1234 gives
	 * "1234", because the width only pads and never cuts. -5 with zeros gives "-05", since the
	 * sign counts toward the width.
	 */
	public String getFullText() {
		StringBuilder builder = new StringBuilder();

		if (TextBefore != null && !TextBefore.equals("")) {
			builder.append(TextBefore);
		}
		if (PrintLeadingZeros) {
			builder.append(String.format("%0" + PrintWidth + "d", Value));
		} else {
			builder.append(String.format("%1$" + PrintWidth + "s", Value));
		}

		if (TextAfter != null && !TextAfter.equals("")) {
			builder.append(TextAfter);
		}

		return builder.toString();
	}

	public boolean getPrintLeadingZeros() {
		return PrintLeadingZeros;
	}

	public void setPrintLeadingZeros(boolean printLeadingZeros) {
		this.PrintLeadingZeros = printLeadingZeros;
		raiseOnPropertyChanged();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + (PrintLeadingZeros ? 1231 : 1237);
		result = prime * result + PrintWidth;
		result = prime * result + Step;
		result = prime * result
				+ ((TextAfter == null) ? 0 : TextAfter.hashCode());
		result = prime * result
				+ ((TextBefore != null) ? TextBefore.hashCode() : 0);
		result = prime * result + Value;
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
		CounterData other = (CounterData) obj;
		if (PrintLeadingZeros != other.PrintLeadingZeros)
			return false;
		if (PrintWidth != other.PrintWidth)
			return false;
		if (Step != other.Step)
			return false;
		if (TextAfter == null) {
			if (other.TextAfter != null)
				return false;
		} else if (!TextAfter.equals(other.TextAfter))
			return false;
		if (TextBefore == null) {
			if (other.TextBefore != null)
				return false;
		} else if (!TextBefore.equals(other.TextBefore))
			return false;
		if (Value != other.Value)
			return false;
		return true;
	}

	public void copyTo(CounterData destination) {
		// Copies every counter field on top of the shared text-data copy, including the current
		// value, so the destination continues from the same number.
		super.copyTo(destination);
		destination.TextBefore = TextBefore;
		destination.TextAfter = TextAfter;
		destination.PrintWidth = PrintWidth;
		destination.PrintLeadingZeros = PrintLeadingZeros;
		destination.Step = Step;
		destination.Value = Value;
	}

	@Override
	public String toString() {
		return "CounterData [Id=" + Id + ", Left=" + Left + ", Top=" + Top
				+ ", Width=" + Width + ", Height=" + Height + ", Editable="
				+ Editable + ", RotateAngle=" + RotateAngle + ", Foreground="
				+ Foreground + ", Background=" + Background + ", Reflected="
				+ Reflected + ", HorizontalAlignment=" + horizontalAlignment
				+ ", VerticalAlignment=" + verticalAlignment
				+ ", IsTextVertical=" + IsTextVertical + ", ScalingMode="
				+ scalingMode + ", Font=" + Font + ", TextBefore=" + TextBefore
				+ ", TextAfter=" + TextAfter + ", Value=" + Value + ", Step="
				+ Step + ", PrintWidth=" + PrintWidth + ", PrintLeadingZeros="
				+ PrintLeadingZeros + "]";
	}

	@Override
	public boolean includedInLabelNameGeneration() {
		return false;
	}
}
