/*
 * Holds a rounded rectangle's position, size and corner radii as plain floats, with value
 * equality, a readable string form and a field-by-field copy.
 */
package com.daltemex.icon.data.labels.objects.diecut.esselte.commons;

public class Rectangle {

	private float Left;
	private float Top;
	private float Width;
	private float Height;
	private float RadiusX;
	private float RadiusY;

	public float getLeft() {
		return Left;
	}

	public void setLeft(float left) {
		Left = left;
	}

	public float getTop() {
		return Top;
	}

	public void setTop(float top) {
		Top = top;
	}

	public float getWidth() {
		return Width;
	}

	public void setWidth(float w) {
		Width = w;
	}

	public float getHeight() {
		return Height;
	}

	public void setHeight(float h) {
		Height = h;
	}

	public float getRadiusX() {
		return RadiusX;
	}

	public void setRadiusX(float rx) {
		RadiusX = rx;
	}

	public float getRadiusY() {
		return RadiusY;
	}

	public void setRadiusY(float ry) {
		RadiusY = ry;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each float enters the hash as its raw bits, the same way equals compares them, so equal
		// rectangles always hash alike; under this rule NaN matches NaN, while 0.0 and -0.0 count
		// as different.
		result = prime * result + Float.floatToIntBits(Height);
		result = prime * result + Float.floatToIntBits(Left);
		result = prime * result + Float.floatToIntBits(RadiusX);
		result = prime * result + Float.floatToIntBits(RadiusY);
		result = prime * result + Float.floatToIntBits(Top);
		result = prime * result + Float.floatToIntBits(Width);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Rectangle other = (Rectangle) obj;
		// Fields are compared by bit pattern rather than with ==, so the result agrees with
		// hashCode.
		if (Float.floatToIntBits(Height) != Float.floatToIntBits(other.Height))
			return false;
		if (Float.floatToIntBits(Left) != Float.floatToIntBits(other.Left))
			return false;
		if (Float.floatToIntBits(RadiusX) != Float.floatToIntBits(other.RadiusX))
			return false;
		if (Float.floatToIntBits(RadiusY) != Float.floatToIntBits(other.RadiusY))
			return false;
		if (Float.floatToIntBits(Top) != Float.floatToIntBits(other.Top))
			return false;
		if (Float.floatToIntBits(Width) != Float.floatToIntBits(other.Width))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Rectangle [Left=" + Left + ", Top=" + Top + ", Width=" + Width
				+ ", Height=" + Height + ", RadiusX=" + RadiusX + ", RadiusY="
				+ RadiusY + "]";
	}

	/**
	 * Builds a fresh instance and copies all six fields, so it does not rely on Object.clone,
	 * which would need the class to implement Cloneable.
	 */
	@Override
	protected Rectangle clone() {
		Rectangle cloned = new Rectangle();
		cloned.Left = Left;
		cloned.Top = Top;
		cloned.Width = Width;
		cloned.Height = Height;
		cloned.RadiusX = RadiusX;
		cloned.RadiusY = RadiusY;
		return cloned;
	}

}
