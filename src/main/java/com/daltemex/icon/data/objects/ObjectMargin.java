/*
 * Plain holder for four margin values with a copying clone; only the right margin is
 * range-checked.
 */
package com.daltemex.icon.data.objects;

public class ObjectMargin {

    private float Left;
    private float Top;
    private float Right;
    private float Bottom;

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

    public float getRight() {
        return Right;
    }
    public void setRight(float right) {
        // A negative right margin is clamped to 0, so -5 is stored as 0; the other sides accept
        // any value.
        Right = right < 0 ? 0 : right;
    }

    public float getBottom() {
        return Bottom;
    }
    public void setBottom(float bottom) {
        Bottom = bottom;
    }

    public ObjectMargin clone(){
        // Builds a separate instance, so edits to the clone leave this one unchanged.
        ObjectMargin ou = new ObjectMargin();
        ou.Left = this.Left;
        ou.Top = this.Top;
        ou.Right = this.Right;
        ou.Bottom = this.Bottom;
        return ou;
    }
}
