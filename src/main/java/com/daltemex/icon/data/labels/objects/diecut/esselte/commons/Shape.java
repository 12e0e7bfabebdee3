/*
 * Wraps a single optional Rectangle and delegates equality, hashing and copying to it; null is a
 * valid state and is handled in each of those methods.
 */
package com.daltemex.icon.data.labels.objects.diecut.esselte.commons;

public class Shape {

	private Rectangle Rectangle;

	public Rectangle getRectangle() {
		return Rectangle;
	}

	public void setRectangle(Rectangle rectangle) {
		this.Rectangle = rectangle;
	}

	@Override
	public Shape clone() {
		Shape cloned = new Shape();
		// Copies the rectangle too, so later changes to either shape's rectangle do not reach the
		// other.
		cloned.Rectangle = (Rectangle == null) ? null : Rectangle.clone();
		return cloned;
	}

	public void setDimensions(float width, float height, float radius_x,
			float radius_y) {
		// Always replaces the rectangle with a new one, so Left and Top go back to 0 and any
		// rectangle given earlier through setRectangle is no longer held.
		Rectangle = new Rectangle();
		Rectangle.setWidth(width);
		Rectangle.setHeight(height);
		Rectangle.setRadiusX(radius_x);
		Rectangle.setRadiusY(radius_y);

	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((Rectangle == null) ? 0 : Rectangle.hashCode());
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
		Shape other = (Shape) obj;
		if (Rectangle == null) {
			if (other.Rectangle != null)
				return false;
		} else if (!Rectangle.equals(other.Rectangle))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Shape [Rectangle=" + Rectangle + "]";
	}

}
