/*
 * Holds one line of styled text runs and measures, aligns and draws it. Callers fill items,
 * measure with calculateBounds or calculateBoundsForVertical, set alignment, and then call draw.
 * Each measuring and drawing step calls preparePaint, which reconfigures the shared TextPaint for
 * the current run's font, colour and size, so the paint reflects the last run processed. draw
 * places the runs left to right and records each run's rectangle in itemsSizes. It returns the top
 * position for the next line.
 */
package com.daltemex.icon.gdata.objects;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.commons.TextInfo;
import com.daltemex.icon.data.fonts.GFont;

import java.util.ArrayList;

public class GTextLine {

	/**
	 * Lower limit on the computed text size, so a very small zoom still yields a drawable size.
	 */
	private final float minimalDrawTextSize = 1.8F;

	public ArrayList<TextInfo> items;
	private ArrayList<RectF> itemsSizes;
	int LineNumber = 0;

	public float height;
	private float biggerDescent;
	public float width;
	/**
	 * Offset added to the baseline in draw; set by the vertical alignment and additional shifts,
	 * and ignored when draw is told not to use it.
	 */
	private float vertShift;
	private float left;
	public float top;
	/**
	 * The top value passed to draw, before ascent and shift are applied; the merge token is
	 * positioned from it.
	 */
	public float actualTop;

	private Paint paintMergeToken;
	private RectF mergeToken;

	GTextLine() {
		this.items = new ArrayList<TextInfo>();
		this.itemsSizes = new ArrayList<RectF>();
		this.LineNumber = 0;
		this.height = 0;
		this.biggerDescent = 0;
		this.width = 0;
		this.vertShift = 0;
		this.left = 0;
		this.top = 0;
		this.actualTop = 0;

        this.paintMergeToken = new Paint();
        this.mergeToken = new RectF();
        this.paintMergeToken.setStyle(Paint.Style.FILL);
        this.paintMergeToken.setColor(Color.parseColor("#C7D7F1"));
	}

	void setHorizontalAlignment(Enums.HorizontalAlignment horizontalAlignment,
			RectF rect, float actualShift, float scale) {

		switch (horizontalAlignment) {
		case Left:
            this.left = rect.left;
			break;
		case Center:
            // The stored width is multiplied by scale before comparing with the rect; rect left 0
            // and width 200 with width 80 at scale 2 give left 20.
            this.left = rect.left + (rect.width() - this.width * scale) / 2f;
			break;
		case CenterBlock:
            // Uses the caller's actualShift instead of this line's own width, so every line of a
            // block centres by the same amount.
            this.left = rect.left + (rect.width() - actualShift) / 2f;
			break;
		case Right:
            this.left = rect.left + (rect.width() - this.width * scale);
			break;
		default:
			break;
		}
	}

	void setVerticalAlignment(Enums.VerticalAlignment verticalAlignment,
                              float visibleTextRegionHeight, float withReciprocalHeight) {

		switch (verticalAlignment) {
		case Top:
            this.vertShift = 0;
			break;
		case Center:
            // Centres the text in the region; a region of 100 with text 60 gives a shift of 20.
            this.vertShift = (visibleTextRegionHeight - withReciprocalHeight) / 2f;
			break;
		case Bottom:
            this.vertShift = visibleTextRegionHeight - withReciprocalHeight;
			break;
		default:
			break;
		}
	}

	void setAdditionalVertShift(float dy) {
        this.vertShift += dy;
	}

	void calculateBoundsForVertical(TextPaint textPaint, float scaleMM,
			float scale) {
        this.height = 0;
        this.width = 0;
		for (TextInfo textInfo : this.items) {
			String text = textInfo.getText();
			
			for (int j = 0; j < text.length(); j++) {
				String symbol = String.valueOf(text.charAt(j));

				preparePaint(textPaint, textInfo, scaleMM, scale);

				Rect bounds = new Rect();
				// A blank character in a single-run line is measured as "S" so the line still gets
				// a nonzero height.
				if (this.items.size() == 1 && symbol.trim().length() == 0) {
					symbol = "S";
				}
				textPaint.getTextBounds(symbol, 0, 1, bounds);
				// Once a glyph's bounds are taller than the stored height, the height becomes the
				// font spacing; the width is the widest single character, giving the column width.
				if (this.height < bounds.height()) {
                    this.height = textPaint.getFontSpacing();
				}
				if (textPaint.measureText(symbol) > this.width) {
                    this.width = textPaint.measureText(symbol);
				}
			}
		}
	}

	void calculateBounds(TextPaint textPaint, float scaleMM, float scale,
			boolean autosize) {
        this.height = 0;
        this.width = 0;
		for (TextInfo textInfo : this.items) {
			String text;

			if (autosize) {
				// Autosize trims each run so leading and trailing spaces do not add to the
				// measured width.
				text = textInfo.getText().trim();
			} else {
				text = textInfo.getText();
			}

			preparePaint(textPaint, textInfo, scaleMM, scale);
			Rect bounds = new Rect();
			// An empty single-run line is measured as "W" so it still has a height.
			if (text.length() == 0 && this.items.size() == 1) {
	            text = "W";
	        }

			textPaint.getTextBounds(text, 0, text.length(), bounds);

			Paint.FontMetrics metrics = textPaint.getFontMetrics();
			// Line height is the tallest top-to-descent span of any run; biggerDescent keeps the
			// largest bottom metric, which draw uses for the merge token's height.
			float currentTextHeight = (metrics.descent - metrics.top);

			if (this.height < currentTextHeight) {
                this.height = currentTextHeight;
			}
			if (this.biggerDescent < metrics.bottom) {
                this.biggerDescent = metrics.bottom;
			}

            // Width is the sum of the runs' advances, in paint units.
            this.width += textPaint.measureText(text);
		}
	}

	public ArrayList<RectF> getTextInfosDimensions() {
		return this.itemsSizes;
	}

	private void preparePaint(TextPaint textPaint, TextInfo textInfo,
			float scaleMM, float scale) {
		// Every property is set for each run because the TextPaint is shared by all runs and
		// lines.
		textPaint.setFakeBoldText(textInfo.getFont().getBold());
		textPaint.setColor(textInfo.getForeground().getARGB());

		textPaint.setUnderlineText(textInfo.getFont().getUnderline());
		textPaint.setAntiAlias(true);
		textPaint.setDither(true);

		Typeface typeface = GFont.getTypefaceByName(textInfo.getFont()
				.getFamily());
		if (textInfo.getFont().getItalic()) {
			textPaint.setTypeface(Typeface.create(typeface, Typeface.ITALIC));
		} else {
			textPaint.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
		}
		// Size is scaleMM times twips times scale; 0.01 × 200 × 1.5 gives 3.0, while anything
		// below 1.8 is raised to 1.8.
		float textSize = scaleMM * textInfo.getFont().getSizeTWIPS() * scale;
		if (textSize < this.minimalDrawTextSize) {
			textSize = this.minimalDrawTextSize;
		}
		textPaint.setTextSize(textSize);
	}

	public float draw(Canvas canvas, TextPaint textPaint, float top,
			float scale, float scaleMM, boolean needVerticalShift) {
		float left = 0;
		this.vertShift = needVerticalShift ? this.vertShift : 0;

		for (TextInfo textInfo : this.items) {
			String text = textInfo.getText();

			preparePaint(textPaint, textInfo, scaleMM, scale);

			Paint.FontMetrics metrics = textPaint.getFontMetrics();
			this.actualTop = top;
			// ascent is negative, so subtracting it moves the baseline down; top 50, ascent -12
			// and shift 5 give a baseline of 67.
			this.top = (top - metrics.ascent) + this.vertShift;

			Rect bounds = new Rect();
			int length = text.length();
			boolean hasText = text.trim().length() > 0;
			textPaint.getTextBounds(text, 0, length, bounds);
			RectF rectf = new RectF();

			if (textInfo.getShouldDrawMergeToken()) {

                // The merge token starts 4 below actualTop and spans the run's glyph width; its
                // height is the glyph height plus biggerDescent minus 2.
                this.mergeToken.left = this.left + left;
                this.mergeToken.top = this.actualTop + 4;
                this.mergeToken.right = this.mergeToken.left + bounds.width();
                this.mergeToken.bottom = this.mergeToken.top + bounds.height() + this.biggerDescent - 2;

				canvas.drawRoundRect(this.mergeToken, 10, 10,
						this.paintMergeToken);
			}
			// The text is drawn after the token so it appears on top of the highlight.
			canvas.drawText(text, this.left + left, this.top, textPaint);

			// Whitespace-only runs add null so that the indexes in itemsSizes stay aligned with
			// items.
			if (hasText) {
				rectf.left = this.left + left;
				rectf.top = top;
				rectf.right = rectf.left + bounds.width();
				rectf.bottom = rectf.top + this.height;

				this.itemsSizes.add(rectf);
			} else {
				this.itemsSizes.add(null);
			}

			// The next run starts after this run's full advance, which includes trailing spaces.
			left += textPaint.measureText(text);
		}
		// The next line's top is this top plus the line height multiplied by scale.
		return top + this.height * scale;
	}

	@Override
	public String toString() {
		// Joins the runs' text with no separator.
		String s = "";
		for (int i = 0; i < this.items.size(); i++) {
			s += this.items.get(i).getText();
		}
		return s;
	}
}
