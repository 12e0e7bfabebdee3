/*
 * Draws a straight line described by LineData. prepare takes the endpoints from the scaled bounds.
 * In continuous mode it uses the bounds with margins and draws a centred vertical or horizontal
 * segment. Otherwise the line runs from the top-left to the bottom-right corner. The constructor
 * calls prepare, so the endpoints and the paint are ready before the first draw. When printing
 * with a colour other than white, black or transparent, the line is rendered into a bitmap,
 * processed by PrintWrapper and placed at the start point; otherwise it is drawn directly.
 */
package com.daltemex.icon.gdata.objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.daltemex.icon.core.PrintWrapper;
import com.daltemex.icon.data.objects.LineData;
import com.daltemex.icon.gdata.GBaseManager;
import com.daltemex.icon.gdata.GObject;

public class GLine extends GObject<LineData> {

	/**
	 * Margin added on each side of the scaled bounds in contains so that thin lines can still be
	 * hit by touch.
	 */
	private static final float PRESS_AREA = 10f;

	private Paint paint;
	private float startX;
	private float startY;
	private float stopX;
	private float stopY;

	public GLine(GBaseManager baseManager, LineData dObject, float scale) {
		super(baseManager, dObject, scale);
		this.internalInit();
		this.prepare();
	}

	private void internalInit() {

        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.paint.setStyle(Paint.Style.STROKE);

	}

	private RectF getCurrentScaledRect() {
		if (this.isContinuous) {
			return this.getScaledRectFWithMargins();
		} else {
			return this.getScaledRectF();
		}
	}

	@Override
	public void prepare() {
		float lineWidth = this.dObject.getLineWidth();
		RectF rectf = this.getCurrentScaledRect();
		if (this.isContinuous) {
			if (this.isVerticalLine()) {
                // Vertical continuous line: x is the rect's horizontal midpoint, so left 10 and
                // right 30 give x 20, running from top to bottom.
                this.startX = (rectf.left + rectf.right) / 2;
                this.stopX = (rectf.left + rectf.right) / 2;
                this.startY = rectf.top;
                this.stopY = rectf.bottom;
			} else {
                this.startX = rectf.left;
                this.stopX = rectf.right;
                this.startY = (rectf.top + rectf.bottom) / 2;
                this.stopY = (rectf.top + rectf.bottom) / 2;
			}
		} else {
            // Corner to corner of the rect; for a rect of zero height this is a horizontal line.
            this.startX = rectf.left;
            this.startY = rectf.top;
            this.stopX = rectf.right;
            this.stopY = rectf.bottom;
		}
		this.paint.setColor(this.dObject.getLine().getARGB());
		// The stroke width is scaled the same way as the geometry, so line thickness follows the
		// zoom.
		this.paint.setStrokeWidth(this.scaled(lineWidth));
	}

	@Override
	protected boolean needDither() {
		int argb = dObject.getLine().getARGB();
		// Only pure white, black and transparent skip the print bitmap path; any other colour
		// needs processing.
		return argb != Color.WHITE && argb != Color.BLACK
				&& argb != Color.TRANSPARENT;
	}

	public boolean isVerticalLine() {
		// Only the exact string "Vertical" counts; every other orientation value is treated as
		// horizontal.
		return this.dObject.getOrientation().equals("Vertical");
	}

	private void drawForPrint(Canvas canvas) {
		float realLineWidth = this.scaled(this.dObject.getLineWidth());

		int bWidth;
		int bHeight;
		// The start and stop fields keep their values; the bitmap uses local coordinates below.
		int startXX = (int) startX;
		int startYY = (int) startY;
		float lineStartX;
		float lineStartY;
		float lineStopX;
		float lineStopY;

		if (this.isVerticalLine()) {
			// Vertical: the bitmap is one stroke wide, with a minimum of 1 pixel, and the line
			// runs down its centre; a width of 3.6 gives a bitmap 3 wide and x 1.8.
			bWidth = Math.max(1, (int) realLineWidth);
			bHeight = (int) (stopY - startY);
			lineStartX = lineStopX = realLineWidth / 2;
			lineStartY = 0;
			lineStopY = bHeight;
		} else {
			bWidth = (int) (stopX - startX);
			bHeight = Math.max(1, (int) realLineWidth);
			lineStartX = 0;
			lineStopX = bWidth;
			lineStartY = lineStopY = realLineWidth / 2;
		}

		Bitmap lineBitmap = Bitmap.createBitmap(bWidth, bHeight,
				Bitmap.Config.ARGB_8888);
		Canvas forLineBitmap = new Canvas(lineBitmap);
		forLineBitmap.drawLine(lineStartX, lineStartY, lineStopX, lineStopY, this.paint);
		// The line pixels are processed for print before being copied onto the second bitmap with
		// a dithering paint.
		PrintWrapper.processImage(lineBitmap);

		Bitmap shapeBitmap = Bitmap.createBitmap(bWidth, bHeight,
				Bitmap.Config.ARGB_8888);
		Canvas forShapeBitmap = new Canvas(shapeBitmap);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setDither(true);
		forShapeBitmap.drawBitmap(lineBitmap, 0, 0, paint);

		lineBitmap.recycle();

		// Filtering is turned off so the processed pixels are copied to the canvas without
		// smoothing.
		paint.setFilterBitmap(false);
		canvas.drawBitmap(shapeBitmap, startXX, startYY, paint);

		shapeBitmap.recycle();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (this.needDither() && isPrintingNow) {
			this.drawForPrint(canvas);
		} else {
			canvas.drawLine(this.startX, this.startY, this.stopX, this.stopY,
					this.paint);
		}
	}

	@Override
	public boolean contains(PointF point) {
		// Hit testing uses the plain scaled rect even in continuous mode, widened by PRESS_AREA;
		// for example, bounds 0 to 100 accept x from -10 to 110.
		RectF rect = this.getScaledRectF();
		rect.left -= PRESS_AREA;
		rect.right += PRESS_AREA;
		rect.top -= PRESS_AREA;
		rect.bottom += PRESS_AREA;
		return rect.contains(point.x, point.y);
	}

	@Override
	public boolean isShapeObject() {
		return true;
	}

}
