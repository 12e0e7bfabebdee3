/*
 * Stores a float rectangle as its top-left corner plus width and height, and converts it to
 * Android Rect and RectF. Right and bottom are derived rather than stored, so setting them
 * rewrites width or height. The scaled, resized, rotated and cloned forms are new objects that
 * leave this one unchanged.
 */
package com.daltemex.icon.gdata.elements;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class GBounds  implements Cloneable {
	
	public float top = 0;
	public float left = 0;	
	public float width = 0;
	public float height = 0;

	public GBounds() {}
	public GBounds( 
			float top, float left, float width, float height) {
		this.top = top;
		this.left = left;
		this.width = width;
		this.height = height;
	}
	
	public GBounds rotated() {
		// Swaps the axes rather than turning about a centre: top 2, left 5, width 10, height 4
		// becomes top 5, left 2, width 4, height 10.
		return new GBounds( left, top, height, width );
	}
	
	public float getLeft() { return left; }
	public float getTop() { return top; }
	public float getBottom() { return top + height; }
	public float getRight() {return left + width; }
	public void setLeft(float left) { this.left = left; }
	public void setTop(float top) { this.top = top; }
	
	/**
	 * Uses the current left, so set left before right; changing left afterwards moves the right
	 * edge too.
	 */
	public void setRight(float right) {
		width = right - left;
	}
	public void setBottom(float bottom) {
		height = bottom - top;
	}
	
	public void setHeight(float height) {
		this.height = height;
	}
	
	public void setWidth(float width) {
		this.width = width;
	}
	public boolean contains ( Rect rect ) {
		return getRect().contains(rect);
	}
	public RectF getRectF() {
		return new RectF ( left, top, getRight(), getBottom()  );
	}
	public Rect getRect() {
		// Casting to int truncates toward zero, so left 1.7 and right 10.9 become 1 and 10.
		return new Rect ( (int) left, (int) top, (int) getRight(), (int) getBottom() );
	}
	public void setRectF(RectF rect ) {
		top = rect.top;
		left = rect.left;
		width = rect.right - rect.left;
		height = rect.bottom - rect.top;
	}
	public RectF getScaledRectF( float scale ) {
		return new RectF ( left * scale, top * scale, getRight() * scale, getBottom() * scale );
	}
	/**
	 * Scaling happens in float before truncation, so at scale 2 a left of 1.7 gives 3, not 2.
	 */
	public Rect getScaledRect( float scale ) {
		RectF rectf = getScaledRectF( scale );
		return new Rect ( (int) rectf.left, (int) rectf.top, (int) rectf.right, (int) rectf.bottom );
	}
	public GBounds getRotated( float angle ) {
		GBounds newBounds = new GBounds();
		RectF rect = getRectF();
		Matrix matrix = new Matrix();
		matrix.postRotate( angle,  left + (width / 2.0f), top + (height/2.0f ) );
		// mapRect keeps the axis-aligned box around the rotated corners, so angles other than
		// multiples of 90 degrees give a larger box.
		matrix.mapRect (rect, getRectF());
		newBounds.setRectF( rect );
		return newBounds;
	}
	public float getScaledWidth(float scale) {
		return width * scale;
	}
	public float getScaledHeight(float scale) {
		return height * scale;
	}
	public GBounds scale ( float scale ) {
		GBounds bounds = new GBounds();
		bounds.top = top * scale;
		bounds.left = left * scale;
		bounds.width = width * scale;
		bounds.height = height * scale;
		return bounds;
	}
	/**
	 * Moves each side outward by size: size 2 turns left 5, width 10 into left 3, width 14; a
	 * negative size shrinks it.
	 */
	public GBounds getResized ( float size ) {
		GBounds bounds = new GBounds();
		bounds.top = top - size;
		bounds.left = left - size;
		bounds.width = width + 2f * size;
		bounds.height = height + 2f * size;
		return bounds;
	}
	public float getCenterX() {
		return left + (width/2);
	}
	
	public float getCenterY() {
		return top + (height/2);
	}

	
	public float getScaledCenterX( float scale ) {
		return getCenterX() * scale;
	}

	public float getScaledCenterY( float scale ) {
		return getCenterY() * scale;
	}
	
	public float getHalfWidth() {
		return width / 2f;
	}

	public float getHalfHeight() {
		return height / 2f;
	}
	public float getScaledHalfWidth(float scale) {
		return getHalfWidth() * scale;
	}	
	public float getScaledHalfHeight(float scale) {
		return getHalfHeight() * scale;
	}	

	@Override
	public GBounds clone() {
		GBounds bounds = new GBounds();
		bounds.top = top;
		bounds.left = left;
		bounds.width = width;
		bounds.height = height;
		return bounds;
			
	}
	
	@Override
	public String toString() {
		return "GBounds [left=" + left + ", top=" + top + ", width=" + width
				+ ", height=" + height + "]";
	}
	
}
