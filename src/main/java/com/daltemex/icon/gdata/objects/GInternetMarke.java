/*
 * Draws an InternetmarkeData image whose pixels arrive as a base64 string. prepare decodes that
 * string at full resolution when the data is flagged or no bitmap exists. draw uses a shared
 * zero-state bitmap from DPostManager when the data is in zero state or decoding produced nothing.
 * It draws a caution icon with a localized message when the data's own width or height exceeds the
 * bounds. Otherwise it scales the image to a chosen width, keeps its aspect ratio and centres it;
 * getRealImageSize reports the matching size for each of these cases.
 */
package com.daltemex.icon.gdata.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.Base64;

import com.daltemex.icon.DPost.DPostManager;
import com.daltemex.icon.core.Converter;
import com.daltemex.icon.data.objects.InternetmarkeData;
import com.daltemex.icon.gdata.GBaseManager;
import com.daltemex.icon.gdata.GObject;
import com.daltemex.icon.gdata.elements.GBounds;
import com.daltemex.icon.gdata.objects.Barcodes.BarcodeHelper;
import com.daltemex.icon.util.LocalizationManager;

public class GInternetMarke extends GObject<InternetmarkeData> {
	private Bitmap bitmap;

	/**
	 * Placeholder size in the same units as bounds, multiplied by scale. It is used only to centre
	 * the zero-state bitmap on continuous labels.
	 */
	private final float zeroStateWidth = 2040f;
	private final float zeroStateHeight = 1517f;
	/**
	 * Width and height taken from the data at construction. isMarkeFit compares them against the
	 * bounds, and portrait continuous layout uses twipWidth as the drawn width.
	 */
	private float twipWidth = 0;
	private float twipHeight = 0;

	// helper drawing objects
	private Paint crossPaint;
	private RectF dst = new RectF();
	private InternetmarkeData internetmarkeData;
	private boolean isReadOnly = false;

    /**
     * Static, so changing it affects the decode configuration of every instance prepared
     * afterwards.
     */
    public static Bitmap.Config preferedConfig = Bitmap.Config.ARGB_8888;

	public GInternetMarke(GBaseManager gManager, InternetmarkeData d, float scale) {
		super(gManager, d, scale);
		twipWidth = d.getWidth();
		twipHeight = d.getHeight();

		internetmarkeData = d;

		isReadOnly = gManager.getIsReadOnlyLabel();
		// prepare runs before crossPaint exists; this order works because prepare only decodes and
		// never draws.
		prepare();
		if (crossPaint == null) {
			crossPaint = new Paint();
			crossPaint.setStyle(Paint.Style.STROKE);
			crossPaint.setAntiAlias(true);
			crossPaint.setDither(true);
			crossPaint.setStrokeJoin(Paint.Join.ROUND);
			crossPaint.setStrokeWidth(50); // default: hairline width (really thin)
		}
	}

	@Override
	public void prepare() {
		if (dObject.getNeedRecreateBitmap() || bitmap == null) {
			dObject.setNeedRecreateBitmap(false);
			// A decode that yields null leaves bitmap null, and draw then shows the zero-state
			// bitmap instead.
			byte[] encodeByte = Base64.decode(internetmarkeData.getBase64Data(), 0);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inPreferredConfig = preferedConfig;

            bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length, options);
		}
	}

	private boolean isMarkeFit() {
		// The image fits when neither dimension exceeds the bounds; equal sizes count as fitting.
		return !(twipWidth > bounds.width || twipHeight > bounds.height);
	}

	private GBounds getCurrentBounds() {
		return isContinuous ? boundsWithMargin: bounds;
	}

	/**
	 * Zero-state data and a decoded bitmap both report the bounds size. With no bitmap, it reports
	 * the pixel size of the shared zero-state bitmap, converted to twips for the given context.
	 */
	public PointF getRealImageSize(Context context) {
		PointF result = new PointF();

		if (internetmarkeData != null && internetmarkeData.isZeroState()) {
			// print zero state
			result.x = bounds.width;
			result.y = bounds.height;
		} else {
			if (bitmap == null) {
				// print zero state
				Bitmap zeroStateBitmap = DPostManager.getInstance().zeroStateBitmap;
				float widthTwip = Converter.pixelsToTWIP(zeroStateBitmap.getWidth(), context);
				float heightTwip = Converter.pixelsToTWIP(zeroStateBitmap.getHeight(), context);
				result.x = widthTwip;
				result.y = heightTwip;
			} else {
				// print marke
				result.x = bounds.width;
				result.y = bounds.height;
			}
		}
		return result;
	}

	@Override
	public void draw(Canvas _canvas) {
		super.draw(_canvas);

		if (internetmarkeData.isZeroState() || bitmap == null) {
			// no data -> print zero state
			float valueWidth = getCurrentBounds().left * scale;
			float valueHeight = getCurrentBounds().top * scale;
			float valueR = getCurrentBounds().width * scale;
			float valueB = getCurrentBounds().height * scale;

			if (isContinuous) {
				// Continuous labels centre the fixed-size placeholder inside the current bounds.
				// Example: width 3000 at scale 1 starts it 480 units in from the left. Other
				// labels stretch it over the whole bounds.
				float startX = valueWidth + (valueR - zeroStateWidth * scale) / 2;
				float startY = valueHeight + (valueB - zeroStateHeight * scale) / 2;

				dst.left = startX;
				dst.top = startY;
				dst.right = startX + zeroStateWidth * scale;
				dst.bottom = startY + zeroStateHeight * scale;
			} else {
				dst.left = getCurrentBounds().left * scale;
				dst.top = getCurrentBounds().top * scale;
				dst.right = dst.left + getCurrentBounds().width * scale;
				dst.bottom = dst.top + getCurrentBounds().height * scale;
			}

			_canvas.drawBitmap(DPostManager.getInstance().zeroStateBitmap, null, dst, crossPaint);
			return;
		}

		if (!isMarkeFit()) {
			drawError(_canvas);
			return;
		}

		// Height follows from the chosen width and the bitmap's ratio. Example: a 400x300 bitmap
		// drawn 2000 wide becomes 1500 high.
		float bitmapAspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
		if (isPortrait) {
			float newWidth;
			float newHeight;
			if (isContinuous) {
				newWidth = twipWidth;
				newHeight = newWidth / bitmapAspectRatio;
			} else {
				newWidth = bounds.width;
				newHeight = newWidth / bitmapAspectRatio;
			}

			// The centring offset uses bounds rather than the current bounds, so with twipWidth
			// narrower than bounds the image shifts by half the difference.
			float valueWidth = getCurrentBounds().left * scale + (bounds.width - newWidth) / 2 * scale;
			float valueHeight = getCurrentBounds().top * scale + (bounds.height - newHeight) / 2 * scale;
			float valueR = valueWidth + newWidth * scale;
			float valueB = valueHeight + newHeight * scale;

			dst.left = valueWidth;
			dst.top = valueHeight;
			dst.right = valueR;
			dst.bottom = valueB;

			_canvas.drawBitmap(bitmap, null, dst, crossPaint);
		} else {
			// landscape
			float newWidth = bounds.width;
			float newHeight = newWidth / bitmapAspectRatio;

			float valueWidth = getCurrentBounds().left * scale + (bounds.width - newWidth) / 2 * scale;
			float valueHeight = getCurrentBounds().top * scale + (bounds.height - newHeight) / 2 * scale;

			float valueR = valueWidth + newWidth * scale;
			float valueB = valueHeight + newHeight * scale;

			dst.left = valueWidth;
			dst.top = valueHeight;
			dst.right = valueR;
			dst.bottom = valueB;

			if (isReadOnly) {
				_canvas.drawBitmap(bitmap, null, dst, crossPaint);
			} else {
				_canvas.drawBitmap(bitmap, null, dst, crossPaint);
			}
		}
	}

	@Override
	public boolean canResizeOnContinuous() {
		return false;
	}

	private TextPaint createTextPaint() {
		TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.LEFT);

		return textPaint;
	}

	/**
	 * Tries sizes upward from 1. At the first size that overflows lR or lB, it sets the paint one
	 * size smaller and returns the bounds measured at the overflowing size. Example: fitting up to
	 * 17 and overflowing at 18 sets 17. If every size up to 39 fits, the paint keeps 39 and the
	 * bounds get 10 extra on the right.
	 */
	private Rect checkErrorFontSize(final Paint paint, final String text, float lR, float lB) {
		Rect bounds = new Rect();
		float testTextSize = 1.0f;
		float maxTextSize = 40.0f;

		while (testTextSize < maxTextSize) {
			paint.setTextSize(testTextSize);
			paint.getTextBounds(text, 0, text.length(), bounds);

			if (bounds.width() > lR || bounds.height() > lB) {
				paint.setTextSize(testTextSize - 1.0f);// set last working font
				// size
				return bounds;// text no longer fits the given area
			} else {
				// text fits, increase font (+ gap)
				testTextSize += 1.0f;
			}
		}
		bounds.right += 10;// add some +10 gap
		return bounds;
	}

	private void drawError(Canvas _canvas) {
		RectF scaledRect = getScaledRectF();
		String text = " " + LocalizationManager.getInstance().getMsgInternetMarkeDoesNotFit();
		Bitmap bitmap = BarcodeHelper.sharedinstance().getCautionImage();
		// The icon side is half the shorter side of the scaled rectangle. Example: 200x100 gives a
		// 50 icon, which leaves 50 of vertical space for the text.
		int iconSize = (int) Math.min(scaledRect.width(), scaledRect.height()) / 2;

		TextPaint textPaint = createTextPaint();
		float vertSpace = scaledRect.height() - iconSize;
		Rect textBounds = checkErrorFontSize(textPaint, text, scaledRect.width(), vertSpace);

		// empty space minus the space needed by the text
		float vertTextPos = vertSpace - textBounds.height();
		// center text
		vertTextPos = vertTextPos / 2;

		// With the example above, vertSpace minus iconSize is 0, so the icon sits at the top of
		// the rectangle.
		float vertIconPos = vertSpace - iconSize;
		// center Icon
		vertIconPos = vertIconPos / 2;

		RectF iconRect = new RectF();
		iconRect.top = scaledRect.top + vertIconPos;
		iconRect.left = scaledRect.left + (scaledRect.width() - iconSize) / 2;
		iconRect.right = iconRect.left + iconSize;
		iconRect.bottom = iconRect.top + iconSize;

		_canvas.drawBitmap(bitmap, null, iconRect, crossPaint);

		float sX = scaledRect.left + (scaledRect.width() - textBounds.width()) / 2;
		// drawText takes a baseline, so adding the text height after the icon's bottom places the
		// text below the icon.
		float sY = iconRect.bottom + textBounds.height() + vertTextPos;

		_canvas.drawText(text, sX, sY, textPaint);
	}
}
