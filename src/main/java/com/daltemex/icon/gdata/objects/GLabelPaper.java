/*
 * Draws the label sheet as a white rounded rectangle that serves as the background of a label. For
 * continuous or custom-size labels that are not merge templates, it first paints a grey roll strip
 * that runs far past the label's end. Size and corner radii come from the BaseLabel in twips and
 * are converted to scaled units in prepare. draw always calls prepare first, so the drawn
 * rectangles match the label's current size. Orientation decides whether the strip extends
 * downward or to the right.
 */
package com.daltemex.icon.gdata.objects;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.labels.BaseLabel;
import com.daltemex.icon.gdata.GBaseManager;
import com.daltemex.icon.gdata.GObject;

public class GLabelPaper extends GObject<BaseLabel> {

	private Paint paint;

	private RectF rectangle;
	private float labelWidth;
	private float labelHeight;
	private float radiusX;
	private float radiusY;
	/**
	 * Scaled corner radii, recomputed from radiusX and radiusY on each prepare; the unscaled
	 * values are read only once, in the constructor.
	 */
	private float radX = 0;
	private float radY = 0;
	private boolean isMergeTempalte;

	// continuous specific paints and related
	private Rect rectContinuousOuter;
	private Rect rectContinuousInner;
	private Paint paintContinuousLayoutOuter;
	private Paint paintContinuousLayoutInner;
	
	// continuous specific const
	private int outerBound = 20;
	/**
	 * Extra length in canvas units added past the label's far edge so the roll strip runs beyond
	 * the visible area; zoom does not change it.
	 */
	private int infiniteLength = 4000;
	
	public void setIsMergeTemaplte(boolean isMergeTempalte) {
		this.isMergeTempalte = isMergeTempalte;
	}
	
	private BaseLabel baseLabel;

	public GLabelPaper(GBaseManager baseManager, BaseLabel baseLabel,
			float scale) {
		super(baseManager, baseLabel, scale);

		rectContinuousOuter = new Rect();
		rectContinuousInner = new Rect();
		this.baseLabel = baseLabel;

		// Converted once per instance and truncated to int; for example, with pixelInDP 2 the 20
		// becomes 10.
		outerBound = (int) (outerBound / AppConfig.pixelInDP);
		
		labelWidth = baseLabel.getLabelWidthTWIPS();
		labelHeight = baseLabel.getLabelHeightTWIPS();
		radiusX = baseLabel.getRadiusX();
		radiusY = baseLabel.getRadiusY();
		// Bounds start at the origin, so the rectangle only needs its right and bottom edges set
		// in prepare.
		setBounds(0, 0, labelWidth, labelHeight);
		rectangle = new RectF();

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);

		paintContinuousLayoutOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintContinuousLayoutOuter.setStyle(Paint.Style.FILL);
		paintContinuousLayoutOuter
				.setColor(0xFFD4D4D4);

		paintContinuousLayoutInner = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintContinuousLayoutInner.setStyle(Paint.Style.FILL);
		paintContinuousLayoutInner
				.setColor(0xFFF1F1F1);

	}

	public float getOuterBound() {
		return outerBound;
	}
	
	@Override
	public float getScaledWidth() {
		return this.labelWidth * this.scale;
	}

	@Override
	public float getScaledHeight() {
		return this.labelHeight * this.scale;
	}

	@Override
	public void prepare() {
		
		// continuous and custom size labels can change their size, so re-read it
		if (this.baseLabel.labelType == Enums.LabelType.Continuous
				|| this.baseLabel.labelType == Enums.LabelType.CustomSize) {
			// Re-read on every prepare so that a resized roll label is drawn at its new size;
			// other label types keep the size read in the constructor.
			this.labelWidth = baseLabel.getLabelWidthTWIPS();
			this.labelHeight = baseLabel.getLabelHeightTWIPS();
			setBounds(0, 0, labelWidth, labelHeight);
		}
		
		this.radX = scaled(this.radiusX);
		this.radY = scaled(this.radiusY);
		// left and top stay 0 from the new RectF, so the sheet always starts at the canvas origin.
		rectangle.right = scaled(this.bounds.width);
		rectangle.bottom = scaled(this.bounds.height);
	}

	public float getLabelWidth() {
		return this.labelWidth;
	}

	public float getLabelHeight() {
		return this.labelHeight;
	}

	@Override
	public void draw(Canvas canvas) {
		this.prepare();

		// The roll layout is painted before the sheet so the white round rectangle covers the
		// inner strip where the label sits.
		if ((this.baseLabel.labelType == Enums.LabelType.Continuous
				|| this.baseLabel.labelType == Enums.LabelType.CustomSize)  && !this.isMergeTempalte) {
			drawContinuousLayout(canvas);
		}

		canvas.drawRoundRect(rectangle, radX, radY, paint);
	}

	private void drawContinuousLayout(Canvas canvas) {
		if (this.baseLabel.isOrientationLandscape()) {
			drawLandscapeContinousLayout(canvas);
		} else {
			drawPortraitContinuousLayout(canvas);
		}
	}

	// we render layout for rolls with portrait orientation
	private void drawPortraitContinuousLayout(Canvas canvas) {

		// Portrait roll: the outer strip extends outerBound past both sides and infiniteLength
		// below; for a 300 by 200 sheet with outerBound 10 it is (-10, 0, 310, 4200).
		rectContinuousOuter.left = -outerBound;
		rectContinuousOuter.top = 0;
		rectContinuousOuter.bottom = (int) (this.rectangle.bottom + this.infiniteLength);
		rectContinuousOuter.right = (int) (this.rectangle.right + outerBound);
		
		canvas.drawRect(rectContinuousOuter, paintContinuousLayoutOuter);

		// Inner strip is exactly the label width, so only the two side margins of the outer strip
		// stay visible.
		rectContinuousInner.left = 0;
		rectContinuousInner.top = 0;
		rectContinuousInner.bottom = (int) (this.rectangle.bottom + this.infiniteLength);
		rectContinuousInner.right = (int) this.rectangle.right;
		canvas.drawRect(rectContinuousInner, paintContinuousLayoutInner);
	}

	// we render layout for rolls with landscape orientation
	private void drawLandscapeContinousLayout(Canvas canvas) {
		
		// Landscape roll mirrors the portrait case: margins above and below, with the strip
		// running infiniteLength to the right.
		rectContinuousOuter.left = 0;
		rectContinuousOuter.top = -outerBound;
		rectContinuousOuter.bottom = (int) (this.rectangle.bottom + outerBound);
		rectContinuousOuter.right = (int) (this.rectangle.right + this.infiniteLength);

		canvas.drawRect(rectContinuousOuter, paintContinuousLayoutOuter);

		rectContinuousInner.left = 0;
		rectContinuousInner.top = 0;
		rectContinuousInner.bottom = (int) this.rectangle.bottom;
		rectContinuousInner.right = (int) (this.rectangle.right + this.infiniteLength);

		canvas.drawRect(rectContinuousInner, paintContinuousLayoutInner);
	}
}
