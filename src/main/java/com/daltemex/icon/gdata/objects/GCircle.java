/*
 * Circle shape object: a GShape built from CircleData that always reports itself as a shape.
 */
package com.daltemex.icon.gdata.objects;

import com.daltemex.icon.data.objects.CircleData;
import com.daltemex.icon.gdata.GBaseManager;

public class GCircle extends GShape {
    public GCircle(GBaseManager manager, CircleData dObject, float scale) {
        super(manager, dObject, scale);
    }

    @Override
    public boolean isShapeObject() {
        return true;
    }
}
