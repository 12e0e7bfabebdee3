/*
 * A mutable colour held as four separate int channels, converted to and from Android's packed ARGB
 * int through android.graphics.Color. Equality and hashing use the four channels only. clone
 * returns an independent copy, which the shape classes rely on when copying.
 */
package com.daltemex.icon.data.commons;

import android.graphics.Color;

public class ColorWithAlpha {

	/**
	 * All channels start at 0, which is transparent black.
	 */
	public ColorWithAlpha() {
	}

	/**
	 * Alpha comes first in the argument order.
	 */
	public ColorWithAlpha(int alpha, int r, int g, int b) {
		Alpha = alpha;
		Red = r;
		Green = g;
		Blue = b;
	}

	public ColorWithAlpha(String value) {

		// Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException
		// for an unknown colour. The six-digit form gets alpha 255; for example, "#FF0000" gives
		// alpha 255, red 255, green 0, blue 0.
		int color = Color.parseColor(value);
		setARGB(color);
	}

	public int getARGB() {

		// The setters do not clamp, so each channel should stay in 0..255 for the packed value to
		// make sense.
		return android.graphics.Color.argb(Alpha, Red, Green, Blue);

	}

	public void setARGB(int color) {
		Alpha = Color.alpha(color);
		Red = Color.red(color);
		Green = Color.green(color);
		Blue = Color.blue(color);
	}

	private int Red = 0;

	public int getRed() {
		return Red;
	}

	public void setRed(int value) {
		Red = value;
	}

	private int Green = 0;

	public int getGreen() {
		return Green;
	}

	public void setGreen(int value) {
		Green = value;
	}

	private int Blue = 0;

	public int getBlue() {
		return Blue;
	}

	public void setBlue(int value) {
		Blue = value;
	}

	private int Alpha = 0;

	public int getAlpha() {
		return Alpha;
	}

	public void setAlpha(int value) {
		Alpha = value;
	}

	@Override
	public ColorWithAlpha clone() {
		return new ColorWithAlpha(Alpha, Red, Green, Blue);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Alpha;
		result = prime * result + Blue;
		result = prime * result + Green;
		result = prime * result + Red;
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
		ColorWithAlpha other = (ColorWithAlpha) obj;
		if (Alpha != other.Alpha)
			return false;
		if (Blue != other.Blue)
			return false;
		if (Green != other.Green)
			return false;
		if (Red != other.Red)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "ColorWithAlpha [Red=" + Red + ", Green=" + Green + ", Blue=" + Blue + ", Alpha=" + Alpha + "]";
	}

}
