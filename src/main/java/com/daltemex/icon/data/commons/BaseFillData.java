/*
 * Adds a fill colour to shape data. setFill notifies the listener. copyTo clones the colour so the
 * copy does not share it. equals and hashCode extend the shape comparison with the fill.
 */
package com.daltemex.icon.data.commons;

public class BaseFillData extends BaseShapeData {
	/**
	 * The default is black with alpha 0, which is fully transparent.
	 */
	protected ColorWithAlpha Fill = new ColorWithAlpha(0, 0, 0,0);

	public ColorWithAlpha getFill() {
		return Fill;
	}

	public void setFill(ColorWithAlpha value) {
		Fill = value;
		raiseOnPropertyChanged();
	}

	public void copyTo(BaseFillData newItem) {
		super.copyTo(newItem);
		// clone is called directly, so this depends on Fill being non-null.
		newItem.Fill = Fill.clone();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((Fill == null) ? 0 : Fill.hashCode());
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
		BaseFillData other = (BaseFillData) obj;
		if (Fill == null) {
			if (other.Fill != null)
				return false;
		} else if (!Fill.equals(other.Fill))
			return false;
		return true;
	}

}
