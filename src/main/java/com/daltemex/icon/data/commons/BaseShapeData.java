/*
 * Adds an outline colour and width to the base data. LineWidth is stored at 20 times the width the
 * user sees. borderWidth remembers the last non-zero width, so hiding and showing the border
 * brings it back. Shapes are never editable, because BaseData checks for this class.
 */
package com.daltemex.icon.data.commons;

public class BaseShapeData extends BaseData {
	protected int LineWidth = 20;
	// LineWidth == 0 - invisible
	protected ColorWithAlpha Line = new ColorWithAlpha(255, 0, 0, 0);
	/**
	 * Holds the width to restore when setBorderIsVisible(true) is called.
	 */
	private int borderWidth = 20; // save border width value

	private boolean IsBorderVisible = true;

	// Line width for the user interface
	public int getUserFriendlyLineWidth() {
		// A hidden line (0) is shown to the user as 1. Otherwise the value uses integer division:
		// 60 gives 3, and 50 gives 2.
		if (LineWidth == 0)
			return 1;
		return (LineWidth / 20);
	}

	public int getLineWidth() {
		return LineWidth;
	}

	public void setLineWidth(int value) {
		// setLineWidth(3) stores 60 in both fields. IsBorderVisible is not changed, so a hidden
		// border stays hidden by its flag.
		LineWidth = value * 20;
		borderWidth = LineWidth;

		raiseOnPropertyChanged();
	}

	public ColorWithAlpha getLine() {
		// In merge edit mode each call returns a new grey colour instead of Line, so changes made
		// to the returned object are not kept.
		if (isMergeEditMode()) {
			return new ColorWithAlpha("#B5B5B5");
		} else
			return Line;
	}

	public boolean getBorderIsVisible() {
		return IsBorderVisible && (LineWidth > 0);
	}

	public void setBorderIsVisible(boolean value) {
		IsBorderVisible = value;
		// hide the line, or restore its saved width
		if (value == false) {
			// This guard keeps a second hide from overwriting the saved width with 0. Trace: width
			// 60, hide gives saved 60 and LineWidth 0; hide again leaves saved at 60; show
			// restores 60.
			if (LineWidth != 0)
				borderWidth = LineWidth;
			LineWidth = 0;
		} else {
			LineWidth = borderWidth;
		}

		raiseOnPropertyChanged();
	}

	public void setLine(ColorWithAlpha value) {
		// Unlike the other setters, this one does not notify the listener.
		Line = value;
	}

	public void copyTo(BaseShapeData newItem) {
		super.copyTo(newItem);
		newItem.LineWidth = LineWidth;
		newItem.Line = Line.clone();
		newItem.borderWidth = borderWidth;
		newItem.IsBorderVisible = IsBorderVisible;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((IsBorderVisible) ? 1231 : 1237);
		result = prime * result + ((Line == null) ? 0 : Line.hashCode());
		result = prime * result + LineWidth;
		result = prime * result + borderWidth;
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
		BaseShapeData other = (BaseShapeData) obj;
		if (IsBorderVisible != other.IsBorderVisible)
			return false;
		if (Line == null) {
			if (other.Line != null)
				return false;
		} else if (!Line.equals(other.Line))
			return false;
		if (LineWidth != other.LineWidth)
			return false;
		if (borderWidth != other.borderWidth)
			return false;
		return true;
	}

}
