package com.daltemex.icon.gdata;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.daltemex.icon.data.commons.Enums;

public class PrintInfo{

	/**
	 * Defaults to Landscape until setPrintType is called.
	 */
	private Enums.PrintType printType = Enums.PrintType.Landscape;
	private int leftRightMargin;
	private int topBottomMargin;

	private boolean isDueCutOnContinuous = false;
	private Bitmap printBitmap;
	/**
	 * Starts as an empty Rect, not null, so getPrintingRect returns a usable object before any
	 * setter call.
	 */
	private Rect printingRect = new Rect();

	/**
	 * @return the printType
	 */
	Enums.PrintType getPrintType() {
		return printType;
	}
	/**
	 * @param printType the printType to set
	 */
	public void setPrintType(final Enums.PrintType printType) {
		this.printType = printType;
	}

	public boolean getIsDieCutOnContinuous() {
        return isDueCutOnContinuous;
    }

    /**
     * set to true when die cuting on continuous roll.
     * @param isDueCut the isDueCutOnContinuous to set
     */
    void setDueCutOnContinuous(final boolean isDueCut) {
        this.isDueCutOnContinuous = isDueCut;
    }

    /**
	 * @return the leftRightMargin
	 */
	public int getLeftRightMargin() {
		return leftRightMargin;
	}
	/**
	 * @param leftRightMargin the leftRightMargin to set
	 */
	public void setLeftRightMargin(final int leftRightMargin) {
		this.leftRightMargin = leftRightMargin;
	}
	/**
	 * @return the topBottomMargin
	 */
	public int getTopBottomMargin() {
		return topBottomMargin;
	}
	/**
	 * @param topBottomMargin the topBottomMargin to set
	 */
	public void setTopBottomMargin(final int topBottomMargin) {
		this.topBottomMargin = topBottomMargin;
	}
    /**
     * @return the printBitmap
     */
    public Bitmap getPrintBitmap() {
        return printBitmap;
    }
    /**
     * @param printBitmap the printBitmap to set
     */
    void setPrintBitmap(final Bitmap printBitmap) {
        this.printBitmap = printBitmap;
    }
    /**
     * @param printingRect the printingRect to set
     */
    public void setPrintingRect(final Rect printingRect) {
        // Stores the caller's Rect itself, so later changes the caller makes to it show through
        // here.
        this.printingRect = printingRect;
    }
    /**
     * @return the printingRect
     */
    Rect getPrintingRect() {
        return printingRect;
    }
    /**
     * Returns the length of the label print (the bitmap height), in pixels
     */
    public int getLabelPrintLength() {
        // Throws NullPointerException until setPrintBitmap has stored a bitmap, since printBitmap
        // starts null.
        return printBitmap.getHeight();
    }
    /**
     * Returns the width of the label print (the bitmap width), in pixels
     */
    public int getLabelPrintWidth() {
        return printBitmap.getWidth();
    }
}
