/*
 * Holds the position, size, rotation, margin and edit flags of one label object, and tells a
 * single listener when most of them change. The Id, Left, Top, Width, Height, rotation, IsAuto and
 * Editable setters call raiseOnPropertyChanged after storing the value. setNeedRecreateBitmap,
 * setObjectMargin and the merge flags store silently. The margin setters turn absolute coordinates
 * into offsets from the current Left, Top, Width and Height, so those must be set first. copyTo,
 * equals and hashCode each cover a different subset of the fields.
 */
package com.daltemex.icon.data.commons;

import com.daltemex.icon.data.objects.ObjectMargin;

public class BaseData {
	protected String Id;
	protected float Left;
	protected float Top;
	protected float Width = 2400;
	protected float Height = 640;
	protected boolean Editable = false;
	protected boolean IsAuto = true;

	/**
	 * Each instance owns its own margin object. setObjectMargin replaces it by reference, and
	 * copyTo leaves the target's margin untouched.
	 */
	private ObjectMargin ObjectMargin = new ObjectMargin();

	private boolean hasMergeTokens = false;
	private boolean isMergeEditMode = false;

	/**
	 * Starts true. Nothing in this class resets it, and copyTo does not carry it over.
	 */
	protected boolean needRecreateBitmap = true;

	/**
	 * The name and the degree value are kept in step only by setRotateAngle.
	 */
	protected String RotateAngle = "Angle0";
	float rotateAngleDegrees = 0;
	/**
	 * Public and not part of equals, hashCode or copyTo.
	 */
	public  Enums.ObjectType objectType = Enums.ObjectType.Text;

	/**
	 * @return true if object has variables
	 */
	public boolean isHasMergeTokens() {
		return hasMergeTokens;
	}

	public void setHasMergeTokens(boolean hasMergeTokens) {
		this.hasMergeTokens = hasMergeTokens;
	}

	public String getRotateAngle() {
		return RotateAngle;
	}

	public boolean isMergeEditMode() {
		return isMergeEditMode;
	}

	public void setIsMergeEditMode(boolean isMergeEditMode) {
		this.isMergeEditMode = isMergeEditMode;
	}

	public float getRotateAngleDegrees(){
		return rotateAngleDegrees;
	}

	public void setRotateAngle(String value){
		RotateAngle = value;
		// The sign is opposite to the name: "Angle90" gives -90 and "Angle270" gives +90. Any
		// other string is still stored in RotateAngle but leaves the previous degree value in
		// place. A null value makes the switch throw NullPointerException after RotateAngle has
		// already been assigned.
		switch(value){
			case "Angle0":
				rotateAngleDegrees = 0;
				break;
			case "Angle90":
				rotateAngleDegrees = -90.0f;
				break;
			case "Angle180":
				rotateAngleDegrees = 180;
				break;
			case "Angle270":
				rotateAngleDegrees = 90.0f;
				break;
		}

		raiseOnPropertyChanged();
	}

	public boolean getNeedRecreateBitmap(){
		return this.needRecreateBitmap;
	}

	public void setNeedRecreateBitmap(boolean value){
		this.needRecreateBitmap = value;
	}

	public boolean getIsAuto(){
		return IsAuto;
	}

	public void setIsAuto(boolean value){
		this.IsAuto = value;

		raiseOnPropertyChanged();
	}

	public ObjectMargin getObjectMargin() {
		return ObjectMargin;
	}

	public void setObjectMargin(ObjectMargin value) {
		this.ObjectMargin = value;
	}

	public void setMarginLeft(float value){
		// The stored margin is relative to the object's Left. For example, Left 100 and value 150
		// give a left margin of 50.
		float newLeft =value - Left;
		ObjectMargin.setLeft(newLeft);
	}

	public void setMarginTop(float value){
		float newMarginTop =value - Top;
		ObjectMargin.setTop(newMarginTop);
	}

	public void setMarginWidth(float value){
		// The right margin is what remains of Width after the left margin and the inner width, so
		// setMarginLeft must run first. For example, Width 2400, left margin 50 and value 2000
		// give 350.
		float newMarginRight = Width - (ObjectMargin.getLeft() + value);
		ObjectMargin.setRight(newMarginRight);
	}

	public void setMarginHeight(float value){
		// Works like the width case. For example, Height 640, top margin 20 and value 500 give a
		// bottom margin of 120.
		float newMarginBottom = Height - (ObjectMargin.getTop() + value);
		ObjectMargin.setBottom(newMarginBottom);
	}

	public String getId() {
		return Id;
	}

	public void setId(String value) {
		// Notifies only on a real change: null to non-null, or non-null to a different value,
		// including null. The listener runs before Id is assigned, so getId inside the callback
		// still returns the old value.
		if (Id == null && value != null)
			raiseOnPropertyChanged();
		if (Id != null && !Id.equals(value))
			raiseOnPropertyChanged();
		Id = value;
	}

	public float getLeft() {
		return Left;
	}

	public void setLeft(float value) {
		// Notifies even when the new value equals the old one. The same holds for the Top, Width
		// and Height setters.
		Left = value;

		raiseOnPropertyChanged();

	}

	public float getTop() {
		return Top;
	}

	public void setTop(float value) {
		Top = value;

		raiseOnPropertyChanged();

	}

	public float getWidth() {
		return Width;
	}

	public void setWidth(float value) {
		Width = value;

		raiseOnPropertyChanged();

	}

	public float getHeight() {
		return Height;
	}

	public void setHeight(float value) {
		Height = value;

		raiseOnPropertyChanged();
	}

	public float getRight() {
		// For example, Left 100 and Width 2400 give 2500.
		return Left + Width;
	}

	public float getBottom() {
		return Top + Height;
	}

	public boolean getEditable() {
		// Shape objects always report false, whatever Editable holds.
		if (this instanceof BaseShapeData)
			return false;
		return Editable;
	}

	public boolean isVariable() {
		return getEditable();
	}

	public void setEditable(boolean value) {
		// For shapes the call is ignored, and no notification is sent.
		if (this instanceof BaseShapeData)
			return;

		Editable = value;

		raiseOnPropertyChanged();

	}

	/**
	 * Assigns fields directly, so the target's listener is not called. IsAuto, the margin,
	 * objectType, the merge edit mode and needRecreateBitmap are not copied.
	 */
	public void copyTo(BaseData newItem) {
		newItem.Id = Id;
		newItem.Left = Left;
		newItem.Top = Top;
		newItem.Width = Width;
		newItem.Height = Height;
		newItem.Editable = Editable;
		newItem.RotateAngle = RotateAngle;
		newItem.rotateAngleDegrees = rotateAngleDegrees;
		newItem.hasMergeTokens = hasMergeTokens;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode returns for true and false. The float
		// fields go through floatToIntBits, so hashing agrees with equals on NaN and on signed
		// zero.
		result = prime * result + ((Editable) ? 1231 : 1237);
		result = prime * result + Float.floatToIntBits(Height);
		result = prime * result + ((Id == null) ? 0 : Id.hashCode());
		result = prime * result + Float.floatToIntBits(Left);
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
		// Requires the exact same runtime class, so a subclass instance never equals a BaseData.
		// Rotation is not compared at this level.
		if (getClass() != obj.getClass())
			return false;
		BaseData other = (BaseData) obj;
		if (Editable != other.Editable)
			return false;
		if (Float.floatToIntBits(Height) != Float.floatToIntBits(other.Height))
			return false;
		if (Id == null) {
			if (other.Id != null)
				return false;
		} else if (!Id.equals(other.Id))
			return false;
		if (Float.floatToIntBits(Left) != Float.floatToIntBits(other.Left))
			return false;
		if (Float.floatToIntBits(Top) != Float.floatToIntBits(other.Top))
			return false;
		if (Float.floatToIntBits(Width) != Float.floatToIntBits(other.Width))
			return false;
		return true;
	}

	/**
	 * Only one listener is held. A later setOnPropertyChanged replaces it, and null turns
	 * notifications off.
	 */
	OnPropertyChanged onPropertyChanged;

	protected void raiseOnPropertyChanged() {
		if (onPropertyChanged != null)
			onPropertyChanged.onChanged();
	}

	public void setOnPropertyChanged(OnPropertyChanged value) {
		onPropertyChanged = value;
	}

	public interface OnPropertyChanged {
		void onChanged();
	}

	@Override
	public String toString() {
		return "BaseData [Id=" + Id + ", Left=" + Left + ", Top=" + Top + ", Width=" + Width + ", Height=" + Height
				+ ", Editable=" + Editable + "]";
	}

	public boolean isProportional() {
		return false;
	}
	
	public boolean isTextObject() {
		return false;
	}

}
