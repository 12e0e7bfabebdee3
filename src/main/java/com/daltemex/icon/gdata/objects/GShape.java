/*
 * Draws a filled shape from BaseFillData, as a rectangle for GRectangle instances and as an oval
 * otherwise, with an optional border. prepare caches the fill and border colours, scaled line
 * width, border visibility and target rect; the constructor calls it, and draw uses those cached
 * values. When printing with a fill or border colour other than white, black or transparent, the
 * shape is drawn into an off-screen bitmap the size of the scaled object. That bitmap is processed
 * by PrintWrapper and copied to the object's scaled position. Otherwise the shape is drawn
 * directly on the canvas.
 */
package com.daltemex.icon.gdata.objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.daltemex.icon.core.PrintWrapper;
import com.daltemex.icon.data.commons.BaseFillData;
import com.daltemex.icon.gdata.GBaseManager;
import com.daltemex.icon.gdata.GObject;

class GShape extends GObject<BaseFillData> {

	private Paint paint;

	private int fillColor;
	private int borderColor;
	private boolean canDrawBorder;
	private float lineWidth;

	private RectF rect;

	private boolean isRectangle;

	GShape(GBaseManager baseManager, BaseFillData dObject, float scale) {
		super(baseManager, dObject, scale);
		// Must be set before prepare and draw run; it is the only switch between rectangle and
		// oval drawing.
		this.isRectangle = this instanceof GRectangle;
		this.internalInit();
		this.prepare();
	}

	private void internalInit() {
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	public void prepare() {
		this.fillColor = this.dObject.getFill().getARGB();
		this.borderColor = this.dObject.getLine().getARGB();
		this.lineWidth = this.scaled(this.dObject.getLineWidth());
		this.canDrawBorder = this.dObject.getBorderIsVisible();
		// Continuous mode draws within the bounds including margins; otherwise it uses the plain
		// scaled bounds.
		if (this.isContinuous) {
			this.rect = this.getScaledRectFWithMargins();
		} else {
			this.rect = this.getScaledRectF();
		}
	}
	
	@Override
	protected boolean needDither() {
		
		// && binds tighter than ||, so processing is needed when either the fill or the border
		// colour is something other than pure white, black or transparent.
		return this.fillColor != Color.WHITE
				&& this.fillColor != Color.BLACK
				&& this.fillColor != Color.TRANSPARENT
				|| this.borderColor != Color.WHITE
				&& this.borderColor != Color.BLACK
				&& this.borderColor != Color.TRANSPARENT;
	}

	private void drawForPrint(Canvas canvas) {

		// Bitmap dimensions are the scaled size truncated to whole pixels.
		int rectHegiht = (int) this.getScaledHeight();
		int rectWidth = (int) this.getScaledWidth();
		
		Bitmap shapeBitmap = Bitmap.createBitmap(rectWidth, rectHegiht,
				Bitmap.Config.ARGB_8888);
		Canvas forShapeBitmap = new Canvas(shapeBitmap);
		// The shape is drawn at the bitmap's origin, filling the whole bitmap.
		this.drawPrint(forShapeBitmap);
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setFilterBitmap(true);
		Rect from = new Rect();
		from.left = 0;
		from.top = 0;
		from.right = rectWidth;
		from.bottom = rectHegiht;
		Bitmap preparedBitmap = Bitmap.createBitmap(rectWidth, rectHegiht,
				Bitmap.Config.ARGB_8888);
		Canvas preparedCanvas = new Canvas(preparedBitmap);
		preparedCanvas.drawBitmap(shapeBitmap, null, from, paint);
		shapeBitmap.recycle();

		// Print processing runs on the filtered copy, before it is placed on the target canvas.
		PrintWrapper.processImage(preparedBitmap);

		Paint bitmapPaint = new Paint();
		Rect to = new Rect();
		// The destination has the same size as the bitmap at the scaled top-left corner, so the
		// copy is not stretched.
		to.left = this.getScaledRect().left;
		to.top = this.getScaledRect().top;
		to.right = to.left + rectWidth;
		to.bottom = to.top + rectHegiht;
		canvas.drawBitmap(preparedBitmap, null, to, bitmapPaint);

		preparedBitmap.recycle();
	}

	private void drawPrint(Canvas canvas) {
		super.draw(canvas);

		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setColor(this.fillColor);
		// For print the rect covers the whole bitmap canvas, replacing the cached target rect.
		this.rect = new RectF();
		this.rect.left = 0;
		this.rect.top = 0;
		this.rect.right = canvas.getWidth();
		this.rect.bottom = canvas.getHeight();
		if (this.isRectangle) {
			canvas.drawRect(this.rect, this.paint);
		} else {
			canvas.drawOval(this.rect, this.paint);
		}

		if (this.canDrawBorder) {
			// The stroke is centred on its path, so insetting by half the line width keeps the
			// border inside the shape; a line width of 4 gives an inset of 2 on each side.
			float borderWidth = (float) (this.lineWidth / 2.0);
			this.rect.left += borderWidth;
			this.rect.top += borderWidth;
			this.rect.right -= borderWidth;
			this.rect.bottom -= borderWidth;
			this.paint.setStyle(Paint.Style.STROKE);
			this.paint.setColor(this.borderColor);
			this.paint.setStrokeWidth(this.lineWidth);
			if (this.isRectangle) {
				canvas.drawRect(this.rect, this.paint);
			} else {
				canvas.drawOval(this.rect, this.paint);
			}
		}

	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		if (this.needDither() && isPrintingNow) {
			this.drawForPrint(canvas);
		} else {
			this.paint.setStyle(Paint.Style.FILL);
			this.paint.setColor(this.fillColor);
			if (this.isRectangle) {
				canvas.drawRect(this.rect, this.paint);
			} else {
				canvas.drawOval(this.rect, this.paint);
			}

			if (this.canDrawBorder) {
				// Same half-width inset as the print path; it is applied to the rect cached by
				// prepare.
				float borderWidth = (float) (this.lineWidth / 2.0);
				this.rect.left += borderWidth;
				this.rect.top += borderWidth;
				this.rect.right -= borderWidth;
				this.rect.bottom -= borderWidth;
				this.paint.setStyle(Paint.Style.STROKE);
				this.paint.setColor(this.borderColor);
				this.paint.setStrokeWidth(this.lineWidth);
				if (this.isRectangle) {
					canvas.drawRect(this.rect, this.paint);
				} else {
					canvas.drawOval(this.rect, this.paint);
				}
			}
		}

	}

}
