/*
 * Adds a scaling mode to the base data, parsed from its name by setScalingMode. equals and
 * hashCode extend the base comparison with the rotation name and the scaling mode.
 */
package com.daltemex.icon.data.commons;

public class BaseObjectData extends BaseData {
	
	/**
	 * Stays ShrinkToFit until setScalingMode is called.
	 */
	protected Enums.ScalingMode scalingMode = Enums.ScalingMode.ShrinkToFit;
	
	public Enums.ScalingMode getScalingMode() {
		return scalingMode;
	}

	public void setScalingMode(String scalingMode) {
		// Matching is case-sensitive. An unknown name falls back to None, not to the field's
		// ShrinkToFit default. A null name throws NullPointerException before any listener is
		// notified.
		switch (scalingMode) {
		case "None":
			this.scalingMode = Enums.ScalingMode.None;
			break;
		case "Fill":
			this.scalingMode = Enums.ScalingMode.Fill;
			break;
		case "Proportional":
			this.scalingMode = Enums.ScalingMode.Proportional;
			break;
		case "AutoFit":
			this.scalingMode = Enums.ScalingMode.AutoFit;
			break;
		case "ShrinkToFit":
			this.scalingMode = Enums.ScalingMode.ShrinkToFit;
			break;
		default:
			this.scalingMode = Enums.ScalingMode.None;
			break;
		}
		
		raiseOnPropertyChanged();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// The rotation name first takes part in equality at this level. rotateAngleDegrees is left
		// out because setRotateAngle derives it from the name.
		result = prime * result + ((RotateAngle == null) ? 0 : RotateAngle.hashCode());
		result = prime * result + ((scalingMode != null) ? scalingMode.hashCode() : 0);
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
		BaseObjectData other = (BaseObjectData) obj;
		if (RotateAngle == null) {
			if (other.RotateAngle != null)
				return false;
		} else if (!RotateAngle.equals(other.RotateAngle))
			return false;
		if (scalingMode == null) {
			if (other.scalingMode != null)
				return false;
		} else if (!scalingMode.equals(other.scalingMode))
			return false;
		return true;
	}
	
}
