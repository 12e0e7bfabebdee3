/*
 * Circle shape object that uses the shared fill data unchanged and only sets its object type to
 * Circle; its string form lists the geometry, fill and line fields.
 */
package com.daltemex.icon.data.objects;

import com.daltemex.icon.data.commons.BaseFillData;
import com.daltemex.icon.data.commons.Enums;

public class CircleData extends BaseFillData {

	public CircleData() {
		super();
		objectType = Enums.ObjectType.Circle;
	}

	@Override
	public String toString() {
		return "CircleData [Id=" + Id + ", Left=" + Left + ", Top=" + Top
				+ ", Width=" + Width + ", Height=" + Height + ", Fill=" + Fill
				+ ", LineWidth=" + LineWidth + ", Line=" + Line
				+ ", Editable=" + Editable + "]";
	}
}
