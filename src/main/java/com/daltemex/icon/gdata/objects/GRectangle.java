/*
 * A shape that GShape draws as a rectangle instead of an oval, because GShape checks for this
 * class in its constructor.
 */
package com.daltemex.icon.gdata.objects;

import com.daltemex.icon.data.objects.RectangleData;
import com.daltemex.icon.gdata.GBaseManager;

public class GRectangle extends GShape {

	public GRectangle(GBaseManager baseManager, RectangleData dObject, float scale) {
		super(baseManager, dObject, scale);
	}

	@Override
	public boolean isShapeObject() {
		return true;
	}

}
