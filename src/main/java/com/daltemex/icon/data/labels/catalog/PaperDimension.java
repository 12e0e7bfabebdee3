/*
 * Plain holder for a paper's width, height and corner radii, with package-visible Left and Top
 * offsets that start at zero.
 */
package com.daltemex.icon.data.labels.catalog;

public class PaperDimension {
    public float Width;
    public float Height;
    public float RadiusX;
    public float RadiusY;
    int Left = 0;
    int Top = 0;

    public PaperDimension(float width, float height, float radiusX, float radiusY) {
        Width = width;
        Height = height;
        RadiusX = radiusX;
        RadiusY = radiusY;
    }
}
