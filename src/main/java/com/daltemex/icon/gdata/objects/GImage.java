/*
 * Renders an ImageData element either on screen or, when isPrintingNow is set, through an
 * offscreen print pipeline. The constructor calls prepare, which gets the decoded bitmap from the
 * shared ImageCache (decoding and caching it on a miss) and then applies the flip and rotation
 * flags to a new bitmap held in the bitmap field. On screen, draw fits that bitmap into the
 * current bounds by scaling mode, clipping only for ScalingMode.None, and strokes an optional
 * border. The print path draws into a bitmap at the object's scaled size, adjusts contrast and
 * brightness, hands the result to PrintWrapper.processImage and copies it to the object's scaled
 * position.
 */
package com.daltemex.icon.gdata.objects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.daltemex.icon.core.ImageCache;
import com.daltemex.icon.core.PrintWrapper;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.objects.ImageData;
import com.daltemex.icon.gdata.GBaseManager;
import com.daltemex.icon.gdata.GObject;
import com.daltemex.icon.gdata.elements.GBounds;
import com.daltemex.icon.util.Utility;

public class GImage extends GObject<ImageData> {

	public Bitmap bitmap;
	private int borderColor;
	// helper drawing objects
	private Paint crossPaint;
	private Paint borderPaint;
	private GBaseManager gManager;
	private boolean isReadOnlyLabel;

	private RectF dst = new RectF();
	private Rect rectObjectBounds = new Rect();

	/**
	 * Width divided by height of the last bitmap read in loadBitmapFromCache, measured before
	 * flips and rotation; it stays 1.0 until a load succeeds.
	 */
	private float aspectRation = 1.0f;

	/**
	 * True only for the duration of the drawForPrint call made from draw, where it makes
	 * ScalingMode.None resample the bitmap to density 300.
	 */
	private boolean shouldApplyScaleToBitmap = false;

	public GImage(GBaseManager gManager, ImageData d, float scale) {
		super(gManager, d, scale);
		this.gManager = gManager;
		this.isReadOnlyLabel = gManager.getIsReadOnlyLabel();
		// prepare runs before internalInit creates the paints; this order holds only because
		// prepare never touches them.
		prepare();
		internalInit();
	}

	private void internalInit() {
		// set image drawing objects
		if (borderPaint == null) {
			borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			borderPaint.setStyle(Paint.Style.STROKE);
		}

		if (crossPaint == null) {
			crossPaint = new Paint();
			crossPaint.setStyle(Paint.Style.STROKE);
		}
	}

	/**
	 * Returns 1 when the image fits both limits; otherwise it divides the shorter side by its
	 * limit. Example: a 4000x3000 image with limits 1000x1000 is wider than high, so round(3000 /
	 * 1000) = 3.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;

		int height = options.outHeight;
		int width = options.outWidth;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				// wider than high: scale by height
				inSampleSize = Math.round((float) height / reqHeight);
			} else {
				// higher than wide: scale by width
				inSampleSize = Math.round((float) width / reqWidth);
			}
		}

		return inSampleSize;
	}

	/**
	 * Checks the shared memory cache first and only decodes on a miss, so instances with the same
	 * cache ID share one decoded bitmap. Any exception is printed and yields null, which leaves
	 * aspectRation unchanged.
	 */
	private Bitmap loadBitmapFromCache() {
		String imageCacheID = gManager.getImageCacheID(this);
		Bitmap bitmap = ImageCache.sharedInstance().getBitmapFromMemoryCache(imageCacheID);

		if (bitmap == null) {
			try {
				byte[] data = getDObject().getDataByteArray();
				final BitmapFactory.Options options = new BitmapFactory.Options();
				// A bounds-only decode fills outWidth and outHeight without allocating pixels;
				// calculateInSampleSize reads them before the real decode below.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				options.inJustDecodeBounds = false;

				if (isReadOnlyLabel) {
					// Read-only labels always decode at half resolution, whatever the image size.
					options.inSampleSize = 2;
				} else {
					int optW = gManager.getOptimalImageWidth();
					int optH = gManager.getOptimalImageHeight();
					options.inSampleSize = calculateInSampleSize(options, optW, optH);
				}

				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				// If the decode returns null, this call throws and the catch leaves bitmap null,
				// so nothing is added to the cache.
				bitmap.prepareToDraw();
				// The entry is stored before any flip or rotation, so later lookups by this ID get
				// the untransformed image.
				ImageCache.sharedInstance().addBitmapToMemoryCache(imageCacheID, bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (bitmap == null) {
			return null;
		} else {
			aspectRation = (float) bitmap.getWidth() / (float) bitmap.getHeight();
		}
		return bitmap;
	}

	public float getAspectRation() {
		return aspectRation;
	}

	@Override
	public void prepare() {
		borderColor = dObject.getBorderColor().getARGB();

		// The read-only path refetches the untransformed cached image on every call, so repeated
		// prepare calls do not stack flips and rotations onto an already transformed bitmap.
		if (isReadOnlyLabel) {
			//use only cache copy
			String imageCacheID = gManager.getImageCacheID(this);
			bitmap = ImageCache.sharedInstance().getBitmapFromMemoryCache(imageCacheID);
			if (bitmap == null) {
				bitmap = loadBitmapFromCache();
			}
			applyTransformToBitmap();
		} else {
			if (dObject.getNeedRecreateBitmap() || bitmap == null) {
				// The flag is cleared before loading; if the load fails, bitmap stays null and the
				// null check triggers another attempt on the next prepare.
				dObject.setNeedRecreateBitmap(false);
				bitmap = loadBitmapFromCache();
				applyTransformToBitmap();
			}
		}
	}

	/**
	 * Flips are built first and rotation is post-concatenated, so the image is mirrored and then
	 * rotated. Example: a horizontal flip of a 200-pixel-wide bitmap maps x 0..200 to -200..0, and
	 * the translate by 200 moves it back to 0..200. createBitmap sizes the result to the
	 * transformed bounds, so a 90-degree rotation swaps width and height.
	 */
	private void applyTransformToBitmap() {
		if (bitmap == null) {
			return;
		}

		Matrix matrix = new Matrix();
		if (dObject.getFlippedVertically() && dObject.getFlippedHorizontally()) {
			matrix.setScale(-1, -1);
			matrix.postTranslate(bitmap.getWidth(), bitmap.getHeight());
		} else if (dObject.getFlippedHorizontally()) {
			matrix.setScale(-1, 1);
			matrix.postTranslate(bitmap.getWidth(), 0f);
		} else if (dObject.getFlippedVertically()) {
			matrix.setScale(1, -1);
			matrix.postTranslate(0f, bitmap.getHeight());
		}
		if (dObject.getRotateAngleDegrees() != 0) {
			matrix.postRotate(dObject.getRotateAngleDegrees());
		}
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private GBounds getCurrentBounds() {
		return isContinuous ? boundsWithMargin: bounds;
	}

	/**
	 * Everything is drawn relative to the origin of an offscreen bitmap of the object's scaled
	 * size, not at the object's position. Only the final drawBitmap places it, at getScaledRect's
	 * top-left.
	 */
	private void drawForPrint(Canvas canvas) {
		int width = (int) getScaledWidth();
		int height = (int) getScaledHeight();

		Bitmap printBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas printCanvas = new Canvas(printBitmap);

		boolean borderVisible = dObject.getBorderIsVisible();
		float borderWidth;
		if (borderVisible) {
			borderWidth = dObject.getBorderWidth();
		} else {
			borderWidth = 0;
		}
		// The border width is truncated to whole pixels and halved with integer division. Example:
		// scale 2 and border 1.5 give bWidth 3 and an inset of 1, which keeps the centred stroke
		// inside the bitmap.
		int bWidth = (int) (scale * borderWidth);
		Enums.ScalingMode scalingMode = getDObject().getScalingMode();

		if (borderVisible) {
			dst.left = bWidth / 2;
			dst.top = bWidth / 2;
			if (scalingMode != Enums.ScalingMode.None) {
				dst.right = getScaledWidth() - bWidth / 2;
				dst.bottom = getScaledHeight() - bWidth / 2;
			}
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(scaled(borderWidth));
			printCanvas.drawRect(dst, borderPaint);
		}

		dst.left = bWidth;
		dst.top = bWidth;
		// A local reference, so the density-300 rescale below does not replace the bitmap field.
		Bitmap sourceBitmap = bitmap;
		switch (scalingMode) {
			case None:
				int optimalImageWith  = bitmap != null ? bitmap.getWidth() : 0;
				int optimalImageHeight = bitmap != null ? bitmap.getHeight() : 0;
				if(shouldApplyScaleToBitmap && bitmap != null) {
					//recalc image size for a target density of 300
					optimalImageWith = bitmap.getScaledWidth(300);
					optimalImageHeight = bitmap.getScaledHeight(300);
					sourceBitmap = Bitmap.createScaledBitmap(bitmap, optimalImageWith, optimalImageHeight, false);
				}
				// In None mode the destination is the bitmap's pixel size minus both scaled
				// borders, not the object's size.
				dst.right = dst.left + ((float)optimalImageWith - 2 * scaled(borderWidth));
				dst.bottom = dst.top + ((float)optimalImageHeight - 2 * scaled(borderWidth));
				break;
			case Proportional:
			case Fill:
				dst.right = (int) getScaledWidth() - bWidth;
				dst.bottom = (int) getScaledHeight() - bWidth;
				break;
			default:
				break;
		}

		if (sourceBitmap != null) {
			printCanvas.drawBitmap(sourceBitmap, null, dst, crossPaint);
		}

		//recreate bitmap
		Bitmap bm2 = Utility.changeBitmapContrastBrightness(printBitmap, 1.0f, 60);

		// The adjusted image is redrawn with bitmap filtering on. The flag is switched off again
		// afterwards, so on-screen draws with crossPaint stay unfiltered.
		Bitmap procBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas procBitmapCanvas = new Canvas(procBitmap);
		crossPaint.setFilterBitmap(true);
		Rect procRect = new Rect();
		procRect.left = 0;
		procRect.top = 0;
		procRect.right = width;
		procRect.bottom = height;

		procBitmapCanvas.drawBitmap(bm2, null, procRect, crossPaint);
		bm2.recycle();

		PrintWrapper.processImage(procBitmap);
		crossPaint.setFilterBitmap(false);

		Rect dst2 = new Rect();
		dst2.left = getScaledRect().left;
		dst2.top = getScaledRect().top;
		dst2.right = dst2.left + width;
		dst2.bottom = dst2.top + height;

		canvas.drawBitmap(procBitmap, null, dst2, crossPaint);
		procBitmap.recycle();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// The print flag is consumed here, so only the next draw after it is set takes the print
		// path.
		if (isPrintingNow) {
			isPrintingNow = false;
			shouldApplyScaleToBitmap = true;

			drawForPrint(canvas);

			shouldApplyScaleToBitmap = false;
			return;
		}

		if (bitmap == null) {
			return;
		}

		// save and restore confine the clipRect below to this object's drawing.
		canvas.save();

		float borderWidth;
		if (dObject.getBorderIsVisible()) {
			borderWidth = dObject.getBorderWidth();
		} else {
			borderWidth = 0;
		}

		Enums.ScalingMode scalingMode = getDObject().getScalingMode();
		// The image area is the current bounds inset by the border on each side, in scaled units.
		// Example: left 10, width 100, border 2 and scale 1.5 give left 18 and right 18 + 96 * 1.5
		// = 162.
		dst.left = (getCurrentBounds().left + borderWidth) * scale;
		dst.top = (getCurrentBounds().top + borderWidth) * scale;
		dst.right = dst.left + (getCurrentBounds().width - borderWidth * 2) * scale;
		dst.bottom = dst.top + (getCurrentBounds().height - borderWidth * 2) * scale;

		rectObjectBounds.left = (int) (getCurrentBounds().left * scale);
		rectObjectBounds.top = (int) (getCurrentBounds().top * scale);

		// dst.left plus (width - border) * scale equals (left + width) * scale, so the clip
		// reaches the object's outer edge. The ceil keeps a partial pixel. In the example above
		// the right edge is 165.
		rectObjectBounds.right = (int) Math.ceil(dst.left + (getCurrentBounds().width - borderWidth) * scale);
		rectObjectBounds.bottom = (int) Math.ceil(dst.top + (getCurrentBounds().height - borderWidth) * scale);
		boolean clipNeeded = true;

		// In None mode the bitmap is drawn at its pixel size and can exceed the bounds, so it is
		// clipped. Proportional and Fill draw into the inset rectangle computed above.
		switch (scalingMode) {
			case None:
				int optimalImageWith  = bitmap.getWidth();
				int optimalImageHeight = bitmap.getHeight();
				if(shouldApplyScaleToBitmap) {
					//recalc image size for a target density of 300
					optimalImageWith = bitmap.getScaledWidth(300);
					optimalImageHeight = bitmap.getScaledHeight(300);
					bitmap = Bitmap.createScaledBitmap(bitmap, optimalImageWith, optimalImageHeight, false);
				}
				dst.right = dst.left + ((float)optimalImageWith - 2 * scaled(borderWidth));
				dst.bottom = dst.top + ((float)optimalImageHeight - 2 * scaled(borderWidth));
				clipNeeded = true;
				break;
			case Proportional:
			case Fill:
				clipNeeded = false;
				break;
			default:
				clipNeeded = false;
				break;
		}
		if (clipNeeded) {
			canvas.clipRect(rectObjectBounds);
		}
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, null, dst, crossPaint);
		}

		// The border rectangle is inset by half the border width, so the centred stroke stays
		// inside the bounds. In None mode the right and bottom edges keep the values from the
		// image rectangle.
		if (dObject.getBorderIsVisible()) {
			dst.left = (int) ((getCurrentBounds().left + borderWidth / 2) * scale);
			dst.top = (int) ((getCurrentBounds().top + borderWidth / 2) * scale);
			if (scalingMode != Enums.ScalingMode.None) {
				dst.right = (int) (dst.left + (getCurrentBounds().width - borderWidth) * scale);
				dst.bottom = (int) (dst.top + (getCurrentBounds().height - borderWidth) * scale);
			}
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(scaled(borderWidth));
			canvas.drawRect(dst, borderPaint);
		}

		canvas.restore();
	}
}
