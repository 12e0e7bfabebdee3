/*
 * Holds the graphic objects of one label and keeps them in step with the label's data elements. It
 * builds one GObject per BaseData element on setup, and its add, clone, paste, delete and reorder
 * operations change both the gObjects list and the BaseLabel element list. List order is drawing
 * order, so later entries are painted on top and are hit-tested first. Touch points are mapped
 * into label space through the clip rectangle saved by drawLabelObjects and through scalePercent,
 * so they cannot be converted before the first draw. Printing switches every object to the print
 * scale with setPrintScale(false), renders, crops and rotates a bitmap in getPrintableBitmap, then
 * restores the earlier scale with setPrintScale(true).
 */
package com.daltemex.icon.gdata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.daltemex.icon.core.ImageCache;
import com.daltemex.icon.core.Screen;
import com.daltemex.icon.data.commons.BaseData;
import com.daltemex.icon.data.commons.BaseTextData;
import com.daltemex.icon.data.commons.ColorWithAlpha;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.labels.BaseLabel;
import com.daltemex.icon.data.labels.ContinuousLabelEsselte;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.data.labels.catalog.CartridgeInfo;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.data.objects.AddressData;
import com.daltemex.icon.data.objects.BarcodeData;
import com.daltemex.icon.data.objects.CircleData;
import com.daltemex.icon.data.objects.CounterData;
import com.daltemex.icon.data.objects.DateTimeData;
import com.daltemex.icon.data.objects.ImageData;
import com.daltemex.icon.data.objects.InternetmarkeData;
import com.daltemex.icon.data.objects.LineData;
import com.daltemex.icon.data.objects.RectangleData;
import com.daltemex.icon.data.objects.TextData;
import com.daltemex.icon.gdata.elements.GBounds;
import com.daltemex.icon.gdata.objects.Barcodes.GBarcode;
import com.daltemex.icon.gdata.objects.GAddress;
import com.daltemex.icon.gdata.objects.GCircle;
import com.daltemex.icon.gdata.objects.GCounter;
import com.daltemex.icon.gdata.objects.GDateTime;
import com.daltemex.icon.gdata.objects.GImage;
import com.daltemex.icon.gdata.objects.GInternetMarke;
import com.daltemex.icon.gdata.objects.GLabelPaper;
import com.daltemex.icon.gdata.objects.GLine;
import com.daltemex.icon.gdata.objects.GRectangle;
import com.daltemex.icon.gdata.objects.GText;
import com.daltemex.icon.printer.PrintOptions;
import com.daltemex.icon.printer.printers.Printers;
import com.daltemex.icon.util.BufferManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class GBaseManager {
	/**
	 * Static slot shared by all instances; nothing in this class assigns or reads it.
	 */
	public static GBaseManager currentManager;
	/**
	 * Set by resizeObject and moveObject and cleared only by resetTouchFlags, so a touch sequence
	 * must end with resetTouchFlags or the flags stay set.
	 */
	private boolean isResizingNow = false;
	private boolean isMovingNow = false;
	private static final float PRINTER_DPI = 300.0F;
	public static int appColorMain;
	public static int appColorAdditional;
	protected Context context;
	/**
	 * Only the first constructor replaces this default; the other two constructors keep 160.
	 */
	public float deviceDensity = 160.0F;
	/**
	 * Becomes false only when setObjectForResizer receives an InternetMarke object, which gets no
	 * resize handles.
	 */
	boolean showResizeHandlers = true;
	// TWIPs (1440 per inch) to printer dots at 300 dpi
	private static float getPrintScale() {
		return 0.20833333F;
	}
	/**
	 * Printable area in TWIPs, taken from the label info and swapped to the rotated bounds for
	 * portrait labels so its width and height match the on-screen orientation.
	 */
	GBounds drawingArea;
	/**
	 * Pan offsets in label units, kept within limits by setXOffset and setYOffset and reset to
	 * zero by centerLabel except on continuous labels.
	 */
	float translateX = 0.0F; 
	float translateY = 0.0F;
	/**
	 * View zoom factor: view coordinates are divided by it to get label coordinates, and label
	 * coordinates are multiplied by it for menus.
	 */
	float scalePercent = 1.0F;
	protected float parentWidth = 0.0F;
	float parentHeight = 0.0F;
	/**
	 * Factor from TWIPs to pixels used by the paper and every object; it is swapped for the print
	 * scale while printing.
	 */
	protected float scale;
	boolean isPortrait = false;
	/**
	 * Canvas clip bounds captured on every drawLabelObjects call; while it is null, point
	 * conversion returns null and taps count as outside the label.
	 */
	private Rect rectClip;
	/**
	 * Paper size times scale, cached by initLabel and recomputed after printing only for
	 * non-continuous labels; continuous sizes are computed on demand from TWIPs instead.
	 */
	private float labelWidth;
	private float labelHeight;
	private OnPasteCanceled onPasteCanceled;
	GLabelPaper labelPaper;
	protected Enums.LabelType labelType = Enums.LabelType.DieCut;
	private float minObjectSizeForHideMiddleControl = 0.0F;
	protected Label label;
	/**
	 * Holds the on-screen scale while the print scale is active, so setPrintScale(true) can put it
	 * back.
	 */
	private float scaleBeforePrint = 0.0F;
	/**
	 * Extra pan distance allowed past a continuous or custom-size label; the first two
	 * constructors divide it by scale, so a scale of 0.5 gives 200 units.
	 */
	private float offset = 100.0F;
	protected boolean isLock = true;
	/**
	 * Drawing order of the objects: index 0 is painted first, and on non-continuous labels an
	 * InternetMarke object is always moved to the last place.
	 */
	ArrayList<GObject<?>> gObjects = new ArrayList<>();
	/**
	 * Set only when isOnAllowedObject finds an editable object under the point.
	 */
	PointF draggablePoint;
	/**
	 * The single object being edited; in select-all mode more objects can be selected while this
	 * stays null.
	 */
	GObject<?> editingGObject;
	/**
	 * Cleared by afterTouchUp, so the drop permission lasts only for one touch.
	 */
	private boolean isMergeAllowDrop = false;
	boolean isMergeTemplate = false;
	boolean isReadOnlyLabel = false;
	OnEditingObjectCoordinatesChanged onChangedCoords;
	boolean isSelectAllMode = false;
	Rect rectBoundsForPrint = new Rect();
	/**
	 * Scratch point reused by convertPointToLabel; callers get a fresh copy, so later conversions
	 * never change a point already returned.
	 */
	private PointF pointWithTrans = new PointF();
	/**
	 * Keyed by the id of the element being copied, it remembers where that element was last
	 * pasted, so repeated pastes of one source step 100 units further each time;
	 * resetPasteCoordinates clears it.
	 */
	private HashMap<String, PointF> dictionaryLocations = new HashMap<>();
	boolean isResizingLabel = false;

	/**
	 * Editable manager: reads the device density and divides the pan offset by scale before setup,
	 * so the offset stays constant in screen pixels.
	 */
	public GBaseManager(Context context, Label label, float scale, boolean isLock) {
		this.isReadOnlyLabel = false;
		this.isLock = isLock;
		this.context = context;
		this.deviceDensity = Screen.getDeviceDensity(context);
		float minObject = Screen.mmToPixelsX(context, 1.5F);
		float minSideForShowResizingHand = 6.5F;
		this.offset /= scale;
		this.setupManager(label, scale, minObject, Screen.mmToPixelsX(context, minSideForShowResizingHand));
	}

	/**
	 * Same as the first constructor, but the caller chooses read-only mode and the device density
	 * is not read.
	 */
	public GBaseManager(Context context, Label label, float scale, boolean isLock, boolean isReadOnlyLabel) {
		this.isReadOnlyLabel = isReadOnlyLabel;
		this.isLock = isLock;
		this.context = context;
		float minObject = Screen.mmToPixelsX(context, 1.5F);
		float minSideForShowResizingHand = 6.5F;
		this.offset /= scale;
		this.setupManager(label, scale, minObject, Screen.mmToPixelsX(context, minSideForShowResizingHand));
	}

	/**
	 * Context-free manager, always read-only, with zero minimum sizes; the offset is not divided
	 * by scale here and stays 100.
	 */
	public GBaseManager(Label label, float scale) {
		this.isReadOnlyLabel = true;
		float minObject = 0.0F;
		float minSideForShowResizingHand = 0.0F;
		this.setupManager(label, scale, minObject, minSideForShowResizingHand);
	}

	/**
	 * Evicts the memory-cache entry of every GImage, using the same key that getImageCacheID gives
	 * when images are cached; the loop runs once and returns.
	 */
	public void clearAllGImageCache() {
		Iterator iterator = this.gObjects.iterator();

		while(true) {
			GObject obj;
			while(iterator.hasNext()) {
				obj = (GObject)iterator.next();
				if(obj instanceof GImage) {
					String imageID = this.getImageCacheID(obj);
					ImageCache.sharedInstance().removeFromMemoryCache(imageID);
				}
			}

			return;
		}
	}

	/**
	 * Requires the paper, which initLabel creates during setup.
	 */
	public float getLabelOuterBound() {
		return this.labelPaper.getOuterBound();
	}

	/**
	 * Shrinks the zoom so the whole label fits above the keyboard and returns true when it did.
	 * For example, label height 800, scalePercent 1 and height 600: 800 > 600, factor 0.75, new
	 * scalePercent 0.75. parentHeight takes the new height even when no scaling happens.
	 */
	public boolean onKeyboardShow(int height) {
		boolean isScalingNow = false;
		this.parentHeight = (float)height;
		float labelNewHeight = this.getLabelHeight();
		int scaledLabelHeight = (int)(labelNewHeight * this.scalePercent);
		if(scaledLabelHeight > height) {
			float scale = this.parentHeight / (float)scaledLabelHeight;
			this.setScalePercent(this.scalePercent * scale);
			isScalingNow = true;
		}

		return isScalingNow;
	}

	/**
	 * Reads the data elements rather than gObjects and casts each element with merge tokens to
	 * BaseTextData, so only text-based elements may report merge tokens.
	 */
	public ArrayList<BaseTextData> getMergeAppliedObjects() {
		ArrayList<BaseTextData> list = new ArrayList<>();
		Iterator iterator = this.label.getBaseLabel().getLabelElements().iterator();

		while(true) {
			BaseData obj;
			do {
				if(!iterator.hasNext()) {
					return list;
				}

				obj = (BaseData)iterator.next();
			} while(obj.isHasMergeTokens() == false);

			BaseTextData textData = (BaseTextData)obj;
			list.add(textData);
		}
	}

	/**
	 * Also tells the paper; drawLabelObjects uses the flag to stop reporting selection and to draw
	 * merge frames.
	 */
	public void setIsMergeTemplate(boolean b) {
		this.isMergeTemplate = b;
		this.labelPaper.setIsMergeTemaplte(b);
	}

	/**
	 * Puts every element into merge edit mode and turns each editable text element without merge
	 * tokens into a placeholder that keeps its current text. The text is saved with
	 * setPlaceholderText before clearTextInfo runs, so clearing does not lose it.
	 */
	public void prepareLabelForMergeEdit() {
		for(GObject<?> gObject : this.gObjects) {
			BaseData data = (BaseData)gObject.getDObject();
			data.setIsMergeEditMode(true);
			if(gObject.getDObject() instanceof BaseTextData) {
				BaseTextData textData = (BaseTextData)gObject.getDObject();
				if(!textData.isHasMergeTokens()) {
					if(textData.getEditable()) {
						// Skips elements already marked as placeholders, so calling this twice
						// does not overwrite the saved text with cleared text.
						if(textData.isPlaceholderText == false) {
							textData.setPlaceholderText(textData.getText());
							// Barcodes keep their data but get a white background and the
							// placeholder flag; other text types have their text info cleared
							// instead.
							if(textData.objectType == Enums.ObjectType.Barcode) {
								textData.isPlaceholderText = true;
								ColorWithAlpha background = new ColorWithAlpha("#FFFFFF");
								textData.setBackground(background);
							} else {
								textData.clearTextInfo();
							}
						}
					} else if(data.objectType == Enums.ObjectType.Barcode) {
						textData.isPlaceholderText = true;
					}
				}
			}
		}
	}

	/**
	 * Returns null when no cartridge is known. Otherwise it renders the label into a bitmap sized
	 * to the printable rectangle, crops continuous and custom-size margins, rotates the result for
	 * the print direction, and doubles its height when high resolution is on. Objects draw at the
	 * scale they hold, so setPrintScale(false) has to run first for the bitmap to be in printer
	 * dots.
	 */
	public PrintInfo getPrintableBitmap() {
		// Local width, not the field: the paper's scaled width in landscape, its scaled height in
		// portrait.
		int labelWidth = (int)(this.label.isOrientationLandscape()?this.labelPaper.getScaledWidth():this.labelPaper.getScaledHeight());
		CartridgeInfo cartridge = Printers.getInstance().getCartridgeInfo();
		// The cartridge is read from the shared printer state, not from this label.
		if(cartridge == null) {
			return null;
		} else {
			boolean isDieCutOnContinuous = cartridge.isCartridgeContinues() && !this.getIsContinuous();
			PrintInfo pi = this.label.getBaseLabel().getLabelInfo().getPrintableArea(this.label.isOrientationLandscape(), this.label.getBaseLabel().labelType == Enums.LabelType.Continuous, this.label.getBaseLabel().labelType == Enums.LabelType.CustomSize, labelWidth);
			Rect printBitmapRect = pi.getPrintingRect();
			pi.setDueCutOnContinuous(isDieCutOnContinuous);
			// The bitmap is right by bottom pixels and the canvas is shifted by minus left and
			// minus top, so the point (left, top) of the label lands at the bitmap origin.
			Bitmap bt = Bitmap.createBitmap(printBitmapRect.right, printBitmapRect.bottom, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bt);
			c.translate((float)(-printBitmapRect.left), (float)(-printBitmapRect.top));
			this.drawObjectsForPrint(c);
			// Only continuous and custom-size labels go through margin cropping; die-cut bitmaps
			// keep their full size.
			if(this.labelType == Enums.LabelType.Continuous || this.labelType == Enums.LabelType.CustomSize) {
				bt = this.cutoffLargeContinuousMargins(bt, pi);
			}

			Bitmap rotatedBitmap = this.rotateBitmapForPrint(bt, pi);
			// The stretch runs when either the global print option or this manager's
			// shoulOnHighResolution asks for it; this class always answers false.
			if(!PrintOptions.getInstance().useHightResolution() && !this.shoulOnHighResolution()) {
				pi.setPrintBitmap(rotatedBitmap);
				return pi;
			}
			return this.processBitmapIfUseHighResolution(rotatedBitmap, pi);
		}
	}

	/**
	 * Paints the paper, then each object in list order so later objects print over earlier ones,
	 * then the drawAdditional hook. isPrintingNow is true only while each object draws. An
	 * InternetMarke in its zero state is left out of the printout.
	 */
	private void drawObjectsForPrint(Canvas c) {
		if(this.labelPaper != null) {
			this.labelPaper.draw(c);
		}

		Iterator iterator = this.gObjects.iterator();

		while(iterator.hasNext()) {
			GObject obj = (GObject)iterator.next();
			boolean isInternetMarkeInStateZero = obj instanceof GInternetMarke && ((InternetmarkeData)obj.getDObject()).isZeroState();
			if(isInternetMarkeInStateZero == false) {
				obj.isPrintingNow = true;
				obj.draw(c);
				obj.isPrintingNow = false;
			}
		}

		this.drawAdditional(c);
	}

	/**
	 * Stretches the bitmap to twice its height with the same width, for example 960 by 400 becomes
	 * 960 by 800. The source bitmap is recycled, so callers must use only the returned PrintInfo
	 * bitmap.
	 */
	private PrintInfo processBitmapIfUseHighResolution(Bitmap rotatedBitmap, PrintInfo pi) {
		Rect destRect = new Rect();
		destRect.left = 0;
		destRect.top = 0;
		destRect.right = rotatedBitmap.getWidth();
		destRect.bottom = rotatedBitmap.getHeight() * 2;
		Bitmap destBitmap = Bitmap.createBitmap(destRect.right, destRect.bottom, Bitmap.Config.ARGB_8888);
		Canvas largeCanvas = new Canvas(destBitmap);
		largeCanvas.drawBitmap(rotatedBitmap, (Rect)null, destRect, new Paint());
		rotatedBitmap.recycle();
		pi.setPrintBitmap(destBitmap);
		return pi;
	}

	/**
	 * Portrait and LandscapeRotated turn 90 degrees, Landscape turns 180 degrees, and other print
	 * types keep their orientation.
	 */
	private Bitmap rotateBitmapForPrint(Bitmap bt, PrintInfo pi) {
		Matrix matrix = new Matrix();
		switch(pi.getPrintType()) {
			case Portrait:
			case LandscapeRotated:
				matrix.postRotate(90.0F);
				break;
			case Landscape:
				matrix.postRotate(180.0F);
				break;
			default:
				break;
		}

		return Bitmap.createBitmap(bt, 0, 0, bt.getWidth(), bt.getHeight(), matrix, false);
	}

	// Trims the side margins of full-width continuous bitmaps, keeping at most 960 dots
	private Bitmap cutoffLargeContinuousMargins(Bitmap bt, PrintInfo pi) {
		byte margin = 39;
		byte margin9k = 57;
		boolean is9kWidthCont = false;

		switch(pi.getPrintType()) {
			case Portrait:
			case ContinuousPortrait:
				int leftRightMargin = pi.getLeftRightMargin();
				int newHeight = bt.getHeight();
				// Only these two exact widths are cropped; any other width leaves the bitmap
				// unchanged even though newWidth is computed. For width 1075: 1075 minus 2 times
				// 57 is 961, clamped to 960, cut from x = 57. For width 1039: 1039 minus 2 times
				// 39 is 961, also clamped to 960.
				if(bt.getWidth() == 1075) {
					leftRightMargin = margin9k;
					is9kWidthCont = true;
				} else if(bt.getWidth() == 1039) {
					leftRightMargin = margin;
					is9kWidthCont = true;
				}

				int newWidth = bt.getWidth() - leftRightMargin * 2;
				if(newWidth > 960) {
					newWidth = 960;
				}

				if(is9kWidthCont) {
					bt = Bitmap.createBitmap(bt, leftRightMargin, 0, newWidth, newHeight);
				}
				break;
			// Same rule as the portrait case, applied to the height and the top and bottom
			// margins.
			case LandscapeRotated:
			case Landscape:
				int topBottomMargin = pi.getTopBottomMargin();
				int newWidth1 = bt.getWidth();
				if(bt.getHeight() == 1075) {
					topBottomMargin = margin9k;
					is9kWidthCont = true;
				} else if(bt.getHeight() == 1039) {
					topBottomMargin = margin;
					is9kWidthCont = true;
				}

				int newHeight2 = bt.getHeight() - topBottomMargin * 2;
				if(newHeight2 > 960) {
					newHeight2 = 960;
				}

				if(is9kWidthCont) {
					bt = Bitmap.createBitmap(bt, 0, topBottomMargin, newWidth1, newHeight2);
				}
				break;
			default:
				break;
		}

		return bt;
	}

	/**
	 * Resets pan and zoom, copies the label type and orientation, and loads the drawing area
	 * before initLabel builds the objects.
	 */
	protected void setupManager(Label label, float scale, float minObject, float minSideForShowResizingHand) {
		this.label = label;
		this.scale = scale;
		this.translateX = 0.0F;
		this.translateY = 0.0F;
		this.scalePercent = 1.0F;
		this.labelType = this.label.getBaseLabel().labelType;
		this.isPortrait = !this.label.isOrientationLandscape();
		this.drawingArea = label.getBaseLabel().getLabelInfo().getDrawingAreaTWIP();
		// A portrait label uses the rotated drawing area, so later fit checks compare widths with
		// widths.
		if(this.isPortrait) {
			this.drawingArea = this.drawingArea.rotated();
		}

		this.initLabel(label.getBaseLabel());
	}

	/**
	 * Clears the list first, so a reload never duplicates objects. The paper must exist before the
	 * cached label size is read.
	 */
	protected void initLabel(BaseLabel baseLabel) {
		this.gObjects.clear();
		this.labelPaper = new GLabelPaper(this, baseLabel, this.scale);
		this.labelWidth = this.labelPaper.getLabelWidth() * this.scale;
		this.labelHeight = this.labelPaper.getLabelHeight() * this.scale;
		if(baseLabel.getLabelElements() != null) {
			this.initObjectsWithLabel(baseLabel);
			// Barcode links are resolved only after every object exists, because a barcode may
			// refer to an element that comes later in the list.
			this.setupReferencedIdsAfterLabelLoad();
		}
	}

	/**
	 * Links each barcode that has a non-empty reference id to its target element, or clears the
	 * link when no element with that id exists.
	 */
	private void setupReferencedIdsAfterLabelLoad() {
		for(GObject<?> gObj : this.gObjects) {
			BaseData dObj = (BaseData)gObj.getDObject();
			if(dObj instanceof BarcodeData) {
				BarcodeData barcodeObj = (BarcodeData)dObj;
				if(barcodeObj.getReferenceId() != null && barcodeObj.getReferenceId().length() > 0) {
					this.linkBarcodeToObjectById(barcodeObj);
				}
			}
		}
	}

	public int getObjectsCount() {
		return this.gObjects.size();
	}

	/**
	 * Creates one GObject per data element in element order, so the drawing order matches the
	 * stored order; each one goes through addObject, which keeps any InternetMarke last on
	 * non-continuous labels.
	 */
	private void initObjectsWithLabel(BaseLabel baseLabel) {
		Iterator iterator = baseLabel.getLabelElements().iterator();

		while(true) {
			while(true) {
				while(iterator.hasNext()) {
					BaseData bd = (BaseData)iterator.next();
					Object gObject = null;
					switch(bd.objectType) {
						case Text:
							gObject = new GText(this, (TextData)bd, this.scale);
							break;
						case Address:
							gObject = new GAddress(this, (AddressData)bd, this.scale);
							break;
						case Counter:
							gObject = new GCounter(this, (CounterData)bd, this.scale);
							break;
						case DateTime:
							gObject = new GDateTime(this, (DateTimeData)bd, this.scale);
							break;
						case Barcode:
							gObject = new GBarcode(this, (BarcodeData)bd, this.scale);
							break;
						case Rectangle:
							gObject = new GRectangle(this, (RectangleData)bd, this.scale);
							break;
						case Circle:
							gObject = new GCircle(this, (CircleData)bd, this.scale);
							break;
						case Line:
							gObject = new GLine(this, (LineData)bd, this.scale);
							break;
						case Image:
							gObject = new GImage(this, (ImageData)bd, this.scale);
							break;
						// On editable managers an InternetMarke gets a zero-distance move right
						// after creation; read-only managers skip this.
						case InternetMarke:
							gObject = new GInternetMarke(this, (InternetmarkeData)bd, this.scale);
							if(!this.isReadOnlyLabel) {
								((GObject)gObject).move(0.0F, 0.0F);
							}
					}

					this.addObject((GObject)gObject);
				}

				return;
			}
		}
	}

	/**
	 * Returns the topmost editable object whose scaled rectangle strictly contains the point,
	 * scanning from the end of the list. The point is compared as given, with no conversion
	 * through scalePercent or the clip rectangle.
	 */
	public GObject<?> isOnAllowedObject(PointF draggablePoint) {
		GObject obj = null;

		for(int i = this.gObjects.size() - 1; i >= 0; --i) {
			GObject go = (GObject)this.gObjects.get(i);
			Rect r = go.getScaledRect();
			BaseData bd = (BaseData)go.getDObject();
			// Strict comparisons mean a point exactly on an edge is not a hit, and non-editable
			// objects are never returned.
			if(r.left < draggablePoint.x && r.right > draggablePoint.x && r.top < draggablePoint.y && r.bottom > draggablePoint.y && bd.getEditable()) {
				obj = go;
				this.draggablePoint = draggablePoint;
				break;
			}
		}

		return obj;
	}

	public boolean getIsPortrait() {
		return this.isPortrait;
	}

	public boolean getIsContinuous() {
		return this.labelType == Enums.LabelType.Continuous;
	}

	public boolean getIsReadOnlyLabel() {
		return this.isReadOnlyLabel;
	}

	public float getScale() {
		return this.scale;
	}

	public void setIsSelectAllMode(boolean isSelectAllMode) {
		this.isSelectAllMode = isSelectAllMode;
	}

	public boolean getIsSelectAllMode() {
		return this.isSelectAllMode;
	}

	public void afterTouchUp() {
		this.isMergeAllowDrop = false;
	}

	/**
	 * Calls must alternate: false switches to print scale, true restores. On switch, the objects
	 * get the print scale first and then the still-unchanged on-screen scale is saved; calling
	 * false twice would save the print scale as the value to restore. Example: 0.5, then
	 * 0.20833333 while printing, then 0.5 again.
	 */
	public void setPrintScale(boolean isRestore) {
		// Restore puts the saved scale back before resetScaleWithValue reads it, so objects get
		// the old value.
		if(isRestore) {
			this.scale = this.scaleBeforePrint;
		}

		this.resetScaleWithValue(isRestore?this.scale:getPrintScale(), !isRestore);
		if(isRestore) {
			if(!this.getIsContinuous()) {
				this.labelWidth = this.labelPaper.getLabelWidth() * this.scale;
				this.labelHeight = this.labelPaper.getLabelHeight() * this.scale;
			}

			this.labelPaper.isPrintingNow = false;
		} else {
			// Saved only after resetScaleWithValue, while scale still holds the on-screen value.
			this.scaleBeforePrint = this.scale;
			this.scale = getPrintScale();
			this.labelPaper.isPrintingNow = true;
		}
	}

	/**
	 * Gives the paper and every object the same scale and sets each object's printing flag.
	 */
	private void resetScaleWithValue(float scale, boolean isPrinting) {
		this.labelPaper.setScale(scale);
		Iterator iterator = this.gObjects.iterator();

		while(iterator.hasNext()) {
			GObject gObject = (GObject)iterator.next();
			gObject.setScale(scale);
			gObject.isPrintingNow = isPrinting;
		}

	}

	/**
	 * Converts the touch to label space and walks from the top object down. Normally the first
	 * object containing the point becomes selected and editing, and all others are deselected. In
	 * select-all mode each object containing the point toggles, the rest keep their state, and
	 * editingGObject stays null. Example: objects 0, 1 and 2 all contain the point; normally 2 is
	 * selected and 0 and 1 are cleared.
	 */
	public GObject<?> setSelectedObject(PointF touchPoint) {
		touchPoint = this.convertPointToLabel(touchPoint);
		boolean isFoundObject = false;
		this.editingGObject = null;
		int i = this.gObjects.size() - 1;

		while(i >= 0) {
			GObject obj = (GObject)this.gObjects.get(i);
			if(obj.contains(touchPoint)) {
				// Select-all mode toggles every hit, not only the topmost one.
				if(this.isSelectAllMode) {
					obj.isSelected = !obj.isSelected;
				} else if(isFoundObject) {
					obj.isSelected = false;
				} else {
					obj.isSelected = true;
					this.editingGObject = obj;
					isFoundObject = true;
				}
			} else if(!this.isSelectAllMode) {
				obj.isSelected = false;
			}

			--i;
		}

		return this.editingGObject;
	}

	/**
	 * A null object leaves the handle setting and the resizer view unchanged.
	 */
	public void setObjectForResizer(GObject<?> gObject) {
		if(gObject != null) {
			this.showResizeHandlers = ((BaseData)gObject.dObject).objectType != Enums.ObjectType.InternetMarke;
			this.resetResizerView(this.showResizeHandlers);
		}

	}

	protected void resetResizerView(boolean isShow) {
	}

	/**
	 * Classifies a view point. Any editing object wins regardless of the point; otherwise the
	 * point divided by scalePercent is tested strictly inside the paper placed at (minus
	 * clip.left, minus clip.top), then against the label resizer, and finally falls to
	 * OutsideLabel.
	 */
	public Enums.TappedArea isTappedOnLabel(float x, float y) {
		if(this.rectClip != null && this.labelPaper != null) {
			// Example: scalePercent 2, clip left minus 50 and paper width 400: x must be between
			// 100 and 900 for the tap to count as on the label.
			return this.editingGObject != null?Enums.TappedArea.OnObject:(x / this.scalePercent > (float)(-this.rectClip.left) && x / this.scalePercent < (-this.rectClip.left + this.labelPaper.getScaledWidth()) && y / this.scalePercent > (float)(-this.rectClip.top) && y / this.scalePercent < (-this.rectClip.top + this.labelPaper.getScaledHeight())?Enums.TappedArea.OnLabel:(this.isPressedOnLabelResizer(x, y)?Enums.TappedArea.OnLabelResizer:Enums.TappedArea.OutsideLabel));
		} else {
			return Enums.TappedArea.OutsideLabel;
		}
	}

	public boolean isPressedOnLabelResizer(float x, float y) {
		return false;
	}

	boolean getIsMergeAllowDrop() {
		return this.isMergeAllowDrop;
	}

	public void setMergeAllowDrop(boolean isMergeAllowDrop) {
		this.isMergeAllowDrop = isMergeAllowDrop;
	}

	public void setOnEditingObjectCoordinatesChanged(OnEditingObjectCoordinatesChanged onChangedCoords) {
		this.onChangedCoords = onChangedCoords;
	}

	/**
	 * Only read-only managers push the new scale to their objects; editable managers store it and
	 * leave the objects as they are.
	 */
	public void setScale(float scale) {
		this.scale = scale;
		if(this.isReadOnlyLabel) {
			Iterator iterator = this.gObjects.iterator();

			while(iterator.hasNext()) {
				GObject gObject = (GObject)iterator.next();
				gObject.setScale(scale);
			}

		}
	}

	/**
	 * Recentres only when a dimension actually changed, so repeated layout passes with the same
	 * size keep the current pan.
	 */
	public void setViewSize(float width, float height) {
		if(this.parentWidth != width || this.parentHeight != height) {
			this.parentWidth = width;
			this.parentHeight = height;
			this.centerLabel();
		}
	}

	/**
	 * Pans horizontally within limits. A label narrower than the view cannot pan and snaps to
	 * zero. Otherwise the drag is divided by scalePercent and moves under one unit are ignored.
	 * Die-cut labels pan between the bound and its negation; continuous and custom-size labels get
	 * a wider bound that covers the full overflow plus offset.
	 */
	public void setXOffset(float distanceX) {
		float labelW = this.labelWidth * this.scalePercent;
		if(this.labelType == Enums.LabelType.Continuous || this.labelType == Enums.LabelType.CustomSize) {
			labelW = this.label.getBaseLabel().getLabelWidthTWIPS() * this.scale * this.scalePercent;
		}

		// For continuous and custom-size labels the width comes from the label's TWIP size times
		// scale, not from the cached labelWidth.
		if(labelW < this.parentWidth) {
			this.translateX = 0.0F;
		} else {
			// Example: view 1000, label 1400, scalePercent 1, die-cut: bound is minus 200; a drag
			// of minus 300 from 0 stops at minus 200, and a drag of plus 50 from there gives minus
			// 150.
			float resultOffset = distanceX / this.scalePercent;
			if(Math.abs(resultOffset) < 1.0F) {
				return;
			}

			float elementsOffset;
			// The bound is always zero or negative here because the label is at least as wide as
			// the view.
			if(this.labelType != Enums.LabelType.Continuous && this.labelType != Enums.LabelType.CustomSize) {
				elementsOffset = (this.parentWidth - labelW) / 2.0F / this.scalePercent;
			} else {
				elementsOffset = (this.parentWidth - labelW) / this.scalePercent - this.offset;
			}

			// A negative drag clamps at the bound, a positive drag clamps at its negation, and
			// zero leaves the pan unchanged.
			if(resultOffset < 0.0F) {
				if(this.translateX + resultOffset < elementsOffset) {
					this.translateX = elementsOffset;
				} else {
					this.translateX += resultOffset;
				}
			} else if(resultOffset > 0.0F) {
				if(this.translateX + resultOffset > Math.abs(elementsOffset)) {
					this.translateX = -elementsOffset;
				} else {
					this.translateX += resultOffset;
				}
			}
		}

	}

	/**
	 * Vertical counterpart of setXOffset, with the same clamping rules applied to heights.
	 */
	public void setYOffset(float distanceY) {
		float labelH = this.labelHeight * this.scalePercent;
		if(this.labelType == Enums.LabelType.Continuous || this.labelType == Enums.LabelType.CustomSize) {
			labelH = this.label.getBaseLabel().getLabelHeightTWIPS() * this.scale * this.scalePercent;
		}

		if(labelH < this.parentHeight) {
			this.translateY = 0.0F;
		} else {
			float resultOffset = distanceY / this.scalePercent;
			if(Math.abs(resultOffset) < 1.0F) {
				return;
			}

			float elementsOffset;
			if(this.labelType != Enums.LabelType.Continuous && this.labelType != Enums.LabelType.CustomSize) {
				elementsOffset = (this.parentHeight - labelH) / 2.0F / this.scalePercent;
			} else {
				elementsOffset = (this.parentHeight - labelH) / this.scalePercent - this.offset;
			}

			if(resultOffset < 0.0F) {
				if(this.translateY + resultOffset < elementsOffset) {
					this.translateY = elementsOffset;
				} else {
					this.translateY += resultOffset;
				}
			} else if(resultOffset > 0.0F) {
				if(this.translateY + resultOffset > Math.abs(elementsOffset)) {
					this.translateY = -elementsOffset;
				} else {
					this.translateY += resultOffset;
				}
			}
		}

	}

	/**
	 * Zero before the first draw.
	 */
	public int getClipHeight() {
		return this.rectClip == null?0:this.rectClip.height();
	}

	public GBounds getDrawingArea() {
		return this.drawingArea;
	}

	public Label getLabel() {
		return this.label;
	}

	/**
	 * Prepares the paper again and resets the pan on every label type except continuous, where the
	 * current pan is kept.
	 */
	public void centerLabel() {
		if(this.labelPaper != null) {
			this.labelPaper.prepare();
		}

		// Custom-size labels are reset here even though they pan like continuous labels.
		if(this.labelType != Enums.LabelType.Continuous) {
			this.translateX = 0.0F;
			this.translateY = 0.0F;
		}

	}

	/**
	 * These draw and size hooks do nothing in this class.
	 */
	public void applyScaleAndTransition(Canvas canvas) {
	}

	public void draw(Canvas c) {
	}

	public void drawAdditional(Canvas c) {
	}

	public void changeContinuousLabelWidth(float width, float height) {
	}

	public Rect getClipRect() {
		return this.rectClip;
	}

	/**
	 * The cache key joins the label file name, the R or W access mode and the element id; for
	 * example, file "Shop", editable, id "7" gives "Shop::W::7". Read-only and editable managers
	 * of one label therefore keep separate cache entries.
	 */
	public String getImageCacheID(GObject<?> obj) {
		String imageID = ((BaseData)obj.dObject).getId();
		return this.label.getFileNameWithoutExtension() + "::" + (this.isReadOnlyLabel?"R":"W") + "::" + imageID;
	}

	/**
	 * Draws the paper and the objects in list order and returns the last selected object in that
	 * order, or null in merge-template mode.
	 */
	GObject<?> drawLabelObjects(Canvas c) {
		// Saved on every draw; convertPointToLabel, convertPointForMenu and isTappedOnLabel all
		// depend on this value.
		this.rectClip = c.getClipBounds();
		if(this.labelPaper != null) {
			this.labelPaper.draw(c);
		}

		GObject selectedGObject = null;
		Iterator iterator = this.gObjects.iterator();

		while(true) {
			GObject obj;
			do {
				if(!iterator.hasNext()) {
					return selectedGObject;
				}

				obj = (GObject)iterator.next();
				// In merge-template mode selection is never reported, so no resizer is shown.
				if(obj.isSelected && !this.isMergeTemplate) {
					selectedGObject = obj;
				}

				obj.draw(c);
			} while(!this.isMergeTemplate || !obj.isAllowPaste() || !((BaseData)obj.getDObject()).getEditable());

			// Merge frames are drawn right after their object, so they sit above it, only for
			// editable, paste-allowed objects in a merge template.
			obj.drawMergeFrame(c);
		}
	}

	public void resetTouchFlags() {
		this.isResizingNow = false;
		this.isMovingNow = false;
	}

	/**
	 * True when any selected object is an InternetMarke.
	 */
	public boolean isInternetMarkeIsInSelection() {
		ArrayList<GObject<?>> selectedObjects = this.getSelectedObjects();
		Iterator iterator = selectedObjects.iterator();

		GObject obj;
		do {
			if(!iterator.hasNext()) {
				return false;
			}

			obj = (GObject)iterator.next();
		} while(!(obj instanceof GInternetMarke));

		return true;
	}

	private ArrayList<GObject<?>> getSelectedObjects() {
		ArrayList<GObject<?>> list = new ArrayList<>();

		for(int i = 0; i < this.gObjects.size(); ++i) {
			GObject<?> obj = this.gObjects.get(i);
			if(obj.isSelected) {
				list.add(obj);
			}
		}

		return list;
	}

	/**
	 * Sending to back is disabled when an InternetMarke is selected. One selected object must not
	 * already be at index 0; several must form one unbroken run in the list that does not start at
	 * 0. Example: selected indices 2 and 3 are enabled; 0 and 1 are not; 1 and 3 are not
	 * contiguous.
	 */
	public boolean isSendToBackEnabled() {
		boolean isEnabled = false;
		ArrayList<GObject<?>> selectedObjects = this.getSelectedObjects();
		if(this.label != null && selectedObjects.size() != 0) {
			Iterator iterator = selectedObjects.iterator();

			while(iterator.hasNext()) {
				GObject obj = (GObject)iterator.next();
				if(obj instanceof GInternetMarke) {
					return false;
				}
			}

			// The list comes from getSelectedObjects, which keeps list order, so index checks
			// follow drawing order.
			if(selectedObjects.size() == 1) {
				isEnabled = this.gObjects.indexOf(selectedObjects.get(0)) != 0;
			} else {
				isEnabled = this.isObjectsOneByOne(selectedObjects) && this.getMinIndexOfSelectedObjects(selectedObjects) > 0;
			}
		}

		return isEnabled;
	}

	public boolean isBringSendVisible() {
		return !this.getIsContinuous();
	}

	/**
	 * Mirror of isSendToBackEnabled: one object must not be last, and several must form one
	 * unbroken run that ends before the last index.
	 */
	public boolean isBringToFrontEnabled() {
		boolean isEnabled = false;
		ArrayList<GObject<?>> selectedObjects = this.getSelectedObjects();
		boolean isMax;
		if(this.label != null && selectedObjects.size() != 0) {
			Iterator iterator = selectedObjects.iterator();

			while(iterator.hasNext()) {
				GObject obj = (GObject)iterator.next();
				if(obj instanceof GInternetMarke) {
					return false;
				}
			}

			if(selectedObjects.size() == 1) {
				isMax = this.gObjects.indexOf(selectedObjects.get(0)) < this.gObjects.size() - 1;
				isEnabled = isMax;
			} else {
				isMax = this.isObjectsOneByOne(selectedObjects) && this.getMaxIndexOfSelectedObjects(selectedObjects) < this.gObjects.size() - 1;
				isEnabled = isMax;
			}
		}

		return isEnabled;
	}

	/**
	 * Starts at minus 1 as an unset marker, so the first index always replaces it; an empty
	 * selection returns minus 1.
	 */
	private int getMinIndexOfSelectedObjects(ArrayList<GObject<?>> selectedObjects) {
		int min = -1;

		int i;
		for(Iterator iterator = selectedObjects.iterator(); iterator.hasNext(); min = i < min || min == -1?i:min) {
			GObject obj = (GObject)iterator.next();
			i = this.gObjects.indexOf(obj);
		}

		return min;
	}

	/**
	 * Starts at 0, so an empty selection reports index 0.
	 */
	private int getMaxIndexOfSelectedObjects(ArrayList<GObject<?>> selectedObjects) {
		int max = 0;

		int i;
		for(Iterator iterator = selectedObjects.iterator(); iterator.hasNext(); max = max < i?i:max) {
			GObject obj = (GObject)iterator.next();
			i = this.gObjects.indexOf(obj);
		}

		return max;
	}

	/**
	 * The selection is in list order, so it counts as contiguous when each next index is exactly
	 * one more, for example 2, 3 and 4 but not 2 and 4. Zero or one object always counts as
	 * contiguous.
	 */
	private boolean isObjectsOneByOne(ArrayList<GObject<?>> selectedObjects) {
		for(int i = 0; i < selectedObjects.size() - 1; ++i) {
			GObject object = (GObject)selectedObjects.get(i);
			int indexOfObj = this.gObjects.indexOf(object);
			object = (GObject)selectedObjects.get(i + 1);
			if(indexOfObj + 1 != this.gObjects.indexOf(object)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Removes the selected elements from the label data by id and the objects from gObjects, then
	 * appends both again in their previous relative order, so the whole run moves on top. The data
	 * elements are added back with an index of minus 1.
	 */
	public void bringToFront() {
		ArrayList<GObject<?>> selObjects = this.getSelectedObjects();

		GObject obj;
		for(Iterator selIterator = selObjects.iterator(); selIterator.hasNext(); this.getLabel().getBaseLabel().removeElementByID(((BaseData)obj.getDObject()).getId())) {
			obj = (GObject)selIterator.next();
		}

		// Re-adding happens only when the object list actually changed.
		boolean isRemoved = this.gObjects.removeAll(selObjects);
		if(isRemoved) {
			Iterator iterator = selObjects.iterator();

			while(iterator.hasNext()) {
				GObject o = (GObject)iterator.next();
				this.addObject(o);
				this.getLabel().getBaseLabel().addObjectAtIndex((BaseData)o.getDObject(), -1);
			}
		}

	}

	/**
	 * Removes the selected objects and their data, then inserts them at indices 0, 1, 2 and so on
	 * in their old order. Example: selected objects at 3 and 4 end at 0 and 1 in both lists.
	 */
	public void sendToBack() {
		ArrayList<GObject<?>> selObjects = this.getSelectedObjects();

		GObject obj;
		for(Iterator selIterator = selObjects.iterator(); selIterator.hasNext(); this.getLabel().getBaseLabel().removeElementByID(((BaseData)obj.getDObject()).getId())) {
			obj = (GObject)selIterator.next();
		}

		boolean isRemoved = this.gObjects.removeAll(selObjects);
		if(isRemoved) {
			// Each insertion also runs processObjectsAfterAdd, so an InternetMarke stays last on
			// non-continuous labels.
			for(int i = 0; i < selObjects.size(); ++i) {
				GObject object = (GObject)selObjects.get(i);
				this.addObjectAtIndex(object, i);
				this.getLabel().getBaseLabel().addObjectAtIndex((BaseData)object.getDObject(), i);
			}
		}

	}

	public void setLock(boolean b) {
		this.isLock = b;
	}

	public void switchLock() {
		this.isLock = !this.isLock;
	}

	/**
	 * Die-cut labels use the cached size; continuous and custom-size labels recompute it from
	 * TWIPs on every call, so a changed label length shows up at once.
	 */
	public float getLabelWidth() {
		return this.labelType != Enums.LabelType.Continuous && this.labelType != Enums.LabelType.CustomSize?this.labelWidth:this.label.getBaseLabel().getLabelWidthTWIPS() * this.scale;
	}

	public float getLabelHeight() {
		return this.labelType != Enums.LabelType.Continuous && this.labelType != Enums.LabelType.CustomSize?this.labelHeight:this.label.getBaseLabel().getLabelHeightTWIPS() * this.scale;
	}

	public GObject<?> getEditingGObject() {
		return this.editingGObject;
	}

	public boolean isResizingNow() {
		return this.isResizingNow;
	}

	public boolean isMovingNow() {
		return this.isMovingNow;
	}

	public float getScalePercentage() {
		return this.scalePercent;
	}

	/**
	 * No range check; callers decide the allowed zoom.
	 */
	public void setScalePercent(float scalePercent) {
		this.scalePercent = scalePercent;
	}

	/**
	 * Only raises the resizing flag in this class; the move hook below does the same for moving.
	 */
	public void resizeObject(PointF p, float dx, float dy) {
		this.isResizingNow = true;
	}

	public void moveObject(float dx, float dy) {
		this.isMovingNow = true;
	}

	/**
	 * Clears only the editing object; other objects selected in select-all mode keep their
	 * selection.
	 */
	private void unselectAllObjects() {
		if(this.editingGObject != null) {
			this.editingGObject.setSelected(false);
			this.editingGObject = null;
		}

	}

	protected boolean isPressedOnObject(GObject<?> o, PointF p) {
		return false;
	}

	public void resetResizerMode() {
	}

	public float getMinObjectSizeForHideMiddleControl() {
		return this.minObjectSizeForHideMiddleControl;
	}

	public boolean checkPressedControlId(PointF p) {
		return false;
	}

	public boolean isPressedResizerControl(PointF p) {
		return false;
	}

	/**
	 * Maps a view point to label coordinates: divide by scalePercent, then add the clip origin.
	 * Example: point (300, 200), scalePercent 2, clip origin (minus 50, minus 20) gives (100, 80).
	 * Returns null for a null point or before the first draw.
	 */
	public PointF convertPointToLabel(PointF point) {
		if(point == null) {
			return null;
		} else if(this.rectClip == null) {
			return null;
		} else {
			this.pointWithTrans.x = point.x / this.scalePercent + (float)this.rectClip.left;
			this.pointWithTrans.y = point.y / this.scalePercent + (float)this.rectClip.top;
			PointF p = new PointF();
			p.x = this.pointWithTrans.x;
			p.y = this.pointWithTrans.y;
			return p;
		}
	}

	/**
	 * Inverse of convertPointToLabel, truncated to integers, and it changes the given point in
	 * place. Example: (100, 80) with clip origin (minus 50, minus 20) and scalePercent 2 gives
	 * (300, 200).
	 */
	public Point convertPointForMenu(Point point) {
		if(this.rectClip == null) {
			return null;
		} else {
			point.x = (int)((point.x - this.rectClip.left) * this.scalePercent);
			point.y = (int)((point.y - this.rectClip.top) * this.scalePercent);
			return point;
		}
	}

	public boolean isLock() {
		return this.isLock;
	}

	/**
	 * Fixed size limits in this class: 1280 wide and 800 high.
	 */
	public int getOptimalImageWidth() {
		return 1280;
	}

	public int getOptimalImageHeight() {
		return 800;
	}

	/**
	 * Collects the ids of text, address, date-time and counter objects, the kinds a barcode can
	 * link to, in case-insensitive order. Example: "b", "A", "c" become "A", "b", "c".
	 */
	public String[] getObjectsIdsForLinktoBarcode() {
		ArrayList<String> list = new ArrayList<>();
		Iterator iterator = this.gObjects.iterator();

		while(iterator.hasNext()) {
			GObject o = (GObject)iterator.next();
			if(o instanceof GText || o instanceof GAddress || o instanceof GDateTime || o instanceof GCounter) {
				list.add(((BaseData)o.getDObject()).getId());
			}
		}

		// Ignoring case keeps ids that differ only in case next to each other in the picker.
		Collections.sort(list, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return lhs.compareToIgnoreCase(rhs);
			}
		});
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Links the barcode to the first object whose element id equals its reference id. The match is
	 * cast to BaseTextData, so ids used for references must belong to text-based elements.
	 */
	private void linkBarcodeToObjectById(BarcodeData barcodeObj) {
		String id = barcodeObj.getReferenceId();
		boolean foundReferencedObj = false;
		Iterator iterator = this.gObjects.iterator();

		while(iterator.hasNext()) {
			GObject gObject = (GObject)iterator.next();
			BaseData data = (BaseData)gObject.getDObject();
			if(data.getId().equals(id)) {
				BaseTextData textData = (BaseTextData)data;
				foundReferencedObj = true;
				barcodeObj.setReferencedObject(textData);
				break;
			}
		}

		// With no match the link is set to null, so a reference to a deleted element does not keep
		// the old target.
		if(!foundReferencedObj) {
			barcodeObj.setReferencedObject((BaseTextData)null);
		}

	}

	/**
	 * Requires the editing object to be a barcode. Unlike linkBarcodeToObjectById, an id with no
	 * match leaves the current link unchanged.
	 */
	public void linkCurrentBarcodeToObjectById(String id) {
		BarcodeData barcodeObj = (BarcodeData)this.editingGObject.getDObject();
		Iterator iterator = this.gObjects.iterator();

		while(iterator.hasNext()) {
			GObject gObject = (GObject)iterator.next();
			BaseData d = (BaseData)gObject.getDObject();
			if(d.getId().equals(id)) {
				BaseTextData baseTextData = (BaseTextData)d;
				barcodeObj.setReferencedObject(baseTextData);
				break;
			}
		}

	}

	protected Enums.OnPasteAction canAddObjectOnPaste(GObject<?> go) {
		return Enums.OnPasteAction.AddWithoutChanges;
	}

	public int getAdditionalPrintLen() {
		return 0;
	}

	public boolean shoulOnHighResolution() {
		return false;
	}

	public float getAvailableSpaceOnLabel(boolean subtractMarkeHeight) {
		return 0.0F;
	}

	/**
	 * Decides whether an InternetMarke of the given size, or of its real image size when objSize
	 * is null, fits in the free area. Both dimensions must be no larger than the space; equal
	 * sizes fit.
	 */
	public boolean isInternetarkeFitOnLabel(Point objSize, GObject<?> go) {
		// Default limits, used in any direction the checks below leave unset.
		float availabeHeight = 153070.0F;
		float availabeWidth = 153070.0F;
		// On continuous labels the fixed side comes from the drawing area, and the length side
		// comes from getAvailableSpaceOnLabel unless the label grows automatically. That method
		// returns 0 in this class, so a non-automatic continuous label accepts no stamp here.
		if(this.getIsContinuous()) {
			ContinuousLabelEsselte continuousLabel = (ContinuousLabelEsselte)this.getLabel().getBaseLabel();
			if(this.getIsPortrait()) {
				availabeWidth = this.getDrawingArea().width;
				if(!continuousLabel.isContinuousAuto()) {
					availabeHeight = this.getAvailableSpaceOnLabel(continuousLabel.hasInternetMarke());
				}
			} else {
				if(!continuousLabel.isContinuousAuto()) {
					availabeWidth = this.getAvailableSpaceOnLabel(continuousLabel.hasInternetMarke());
				}

				availabeHeight = this.getDrawingArea().height;
			}
		} else {
			GBounds areaSize = this.getDrawingArea();
			availabeWidth = areaSize.width;
			availabeHeight = areaSize.height;
		}

		// A null size needs go to be a GInternetMarke, whose real image size is read through the
		// context.
		if(objSize == null) {
			objSize = new Point();
			objSize.x = (int)((GInternetMarke)go).getRealImageSize(this.context).x;
			objSize.y = (int)((GInternetMarke)go).getRealImageSize(this.context).y;
		}

		// Example: space 1000 by 500 and a stamp 800 by 500 fits; a stamp 800 by 501 does not.
		return !(availabeHeight < (float)objSize.y) && !(availabeWidth < (float)objSize.x);
	}

	/**
	 * Pastes every buffered object that passes the InternetMarke and image rules, selects each
	 * pasted object, and relinks barcodes. The result holds the reason for the last rejected
	 * object; a later successful paste does not reset it.
	 */
	public Enums.PasteObjectResult pasteObjectsFromBuffer() {
		Enums.PasteObjectResult result = Enums.PasteObjectResult.OK;
		ArrayList objectsBufferList = BufferManager.getSharedInstance().getBufferedObjects();
		if(this.editingGObject != null) {
			this.editingGObject.isSelected = false;
		}

		// These label facts are read once before the loop, so objects pasted in this call do not
		// change the later checks.
		boolean isContainsInternetMarke = this.label.getBaseLabel().hasInternetMarke();
		boolean isContainsImageObject = this.label.getBaseLabel().hasImageObjectOnLabel();
		boolean hasVariableElem = this.label.getBaseLabel().getAddressInsertableObjects(true).size() > 0;
		String labelCategory = Catalog.getCurrentLabel().getBaseLabel().getLabelInfo().getCategory();
		// The category comes from the catalog's current label, not from this manager's label, and
		// must match one of these four names exactly.
		boolean isMarkeNotAllowedCategory = labelCategory.equals("Address") || labelCategory.equals("Filing") || labelCategory.equals("Multipurpose") || labelCategory.equals("NameBadges");

		// Rejection checks run in a fixed order, and the first one that applies decides the reason
		// recorded for that object.
		Iterator iterator = objectsBufferList.iterator();

		while(iterator.hasNext()) {
			GObject fromObject = (GObject)iterator.next();
			boolean isInternetMarke = fromObject instanceof GInternetMarke;
			// The size check passes a null size, so the stamp's real image size is used.
			if(isInternetMarke && !this.isInternetarkeFitOnLabel((Point)null, fromObject)) {
				result = Enums.PasteObjectResult.InternetMarkeDoesNotFit;
				continue;
			}

			if(isInternetMarke && isContainsInternetMarke) {
				result = Enums.PasteObjectResult.OneMoreInternetMarke;
				continue;
			}

			if(isInternetMarke && isMarkeNotAllowedCategory) {
				result = Enums.PasteObjectResult.CantAddInternetMarkeOnThisTypeOfLabel;
				continue;
			}

			if(isInternetMarke && isContainsImageObject) {
				result = Enums.PasteObjectResult.HasImageOnLabel;
				continue;
			}

			if(fromObject instanceof GImage && isContainsInternetMarke) {
				result = Enums.PasteObjectResult.HasMarkeOnLabel;
				continue;
			}

			if(fromObject.dObject instanceof BaseTextData && ((BaseTextData)fromObject.getDObject()).isVariable() && hasVariableElem && isContainsInternetMarke) {
				result = Enums.PasteObjectResult.HasVariableObject;
				continue;
			}

			// The clone is offset from its source and added before canAddObjectOnPaste runs, so
			// the hook sees it in the list.
			GObject<?> pasted = this.cloneSelectedObject(fromObject, false, true, true);
			this.addObject(pasted);
			// The base class always returns AddWithoutChanges, so neither branch below triggers
			// unless a subclass changes the answer.
			Enums.OnPasteAction action = this.canAddObjectOnPaste(pasted);
			boolean interruptLoad = false;
			// AddWithChanges keeps this object but ends the loop before selecting it, so later
			// buffered objects are not pasted. CannotAdd takes the GObject and its data back out
			// of the label and returns at once, so the barcode relinking below does not run.
			switch(action) {
				case AddWithChanges:
					interruptLoad = true;
					break;
				case CannotAdd:
					this.gObjects.remove(pasted);
					this.getLabel().getBaseLabel().removeElementByID(((BaseData)pasted.getDObject()).getId());
					if(this.onPasteCanceled != null) {
						this.onPasteCanceled.onPasteCanceled();
					}

					return result;
				default:
					break;
			}

			if(interruptLoad) {
				break;
			}

			// Every pasted object is selected; outside select-all mode the editing object ends as
			// the last one pasted.
			pasted.isSelected = true;
			if(!this.isSelectAllMode) {
				this.editingGObject = pasted;
				this.setObjectForResizer(this.editingGObject);
			}
		}

		// Pasted barcodes and pasted targets may refer to each other, so every barcode with a
		// reference is relinked after the loop.
		for(GObject<?> gObject : this.gObjects) {
			if(gObject instanceof GBarcode) {
				BarcodeData barcodeObj = (BarcodeData)gObject.getDObject();
				if(barcodeObj.getReferenceId() != null && barcodeObj.getReferenceId().length() > 0) {
					this.linkBarcodeToObjectById(barcodeObj);
				}
			}
		}

		return result;
	}

	/**
	 * Leaves select-all mode, asks the label data to create an element of the type, wraps it in
	 * the matching GObject, and makes it the only editing object. The extra data must be image
	 * bytes for images and a position for InternetMarke; other types ignore it.
	 */
	public GObject<?> addObjectWithType(Enums.GObjectType objectType, Object extraData) {
		if(this.isSelectAllMode) {
			this.setIsSelectAllMode(false);
		}

		GObject<?> obj = null;
		switch(objectType) {
			case TEXT_OBJECT:
				obj = this.addTextObject();
				break;
			case ADDRESS_OBJECT:
				obj = this.addAddressObject();
				break;
			case COUNTER_OBJECT:
				obj = this.addCounterObject();
				break;
			case DATETIME_OBJECT:
				obj = this.addDateTimeObject();
				break;
			case BARCODE_CODE39_OBJECT:
			case BARCODE_CODE39MOD42_OBJECT:
			case BARCODE_CODE2OF5_OBJECT:
			case BARCODE_CODE128A_OBJECT:
			case BARCODE_CODE128B_OBJECT:
			case BARCODE_CODE128C_OBJECT:
			case BARCODE_CODE128AUTO_OBJECT:
			case BARCODE_EAN8_OBJECT:
			case BARCODE_EAN13_OBJECT:
			case BARCODE_UPCA_OBJECT:
			case BARCODE_UPCE_OBJECT:
			case BARCODE_CODABAR_OBJECT:
			case BARCODE_ITF14_OBJECT:
			case BARCODE_PDF417:
			case BARCODE_QRCODE:
				obj = this.addBarcodeObjectWithType(objectType);
				break;
			case RECTANGLE_OBJECT:
				obj = this.addRectangleObject();
				break;
			case CIRCLE_OBJECT:
				obj = this.addCircleObject();
				break;
			case HOR_LINE_OBJECT:
				obj = this.addLineObject(0);
				break;
			case VERT_LINE_OBJECT:
				obj = this.addLineObject(1);
				break;
			case IMAGE_OBJECT:
				obj = this.addImageObject((byte[])extraData);
				break;
			case INTERNETMARKE_OBJECT:
				obj = this.addInternetMarkeObject((PointF)extraData);
				break;
			default:
				break;
		}

		// Only the previous editing object loses its selection; objects selected some other way
		// keep it.
		this.unselectAllObjects();
		this.editingGObject = obj;
		this.editingGObject.setSelected(true);
		return obj;
	}

	/**
	 * Inserts at the index and then re-applies the InternetMarke ordering rule.
	 */
	protected void addObjectAtIndex(GObject<?> go, int index) {
		this.gObjects.add(index, go);
		this.processObjectsAfterAdd();
	}

	/**
	 * Every branch appends to the end; the InternetMarke ordering rule runs afterwards.
	 */
	protected void addObject(GObject<?> go) {
		if(this.getIsContinuous()) {
			if(this.gObjects.size() == 0) {
				this.gObjects.add(go);
			} else {
				this.gObjects.add(this.gObjects.size(), go);
			}
		} else {
			this.gObjects.add(go);
		}

		this.processObjectsAfterAdd();
	}

	// Keeps the InternetMarke object on top of all other objects
	private void processObjectsAfterAdd() {
		// Skipped on continuous labels. Otherwise, when the label data holds an InternetMarke, the
		// first InternetMarke object found is moved to the end. Example: [Marke, Text, Rect]
		// becomes [Text, Rect, Marke].
		if(!this.getIsContinuous()) {
			if(this.label.getBaseLabel().hasInternetMarke()) {
				GObject<?> obj = null;
				Iterator o = this.gObjects.iterator();

				while(o.hasNext()) {
					GObject gObject = (GObject)o.next();
					if(gObject instanceof GInternetMarke) {
						obj = gObject;
						break;
					}
				}

				// Removing and then appending keeps exactly one entry for the stamp.
				if(obj != null) {
					this.gObjects.remove(obj);
					this.gObjects.add(obj);
				}
			}
		}
	}

	/**
	 * Each add helper creates the data element in the label first and then wraps it, so both lists
	 * grow together.
	 */
	private GObject<?> addTextObject() {
		TextData dObj = (TextData)this.label.getBaseLabel().addObjectWithType(Enums.GObjectType.TEXT_OBJECT, (Object)null);
		GText go = new GText(this, dObj, this.scale);
		this.addObject(go);
		return go;
	}

	private GObject<?> addAddressObject() {
		AddressData dObj = (AddressData)this.label.getBaseLabel().addObjectWithType(Enums.GObjectType.ADDRESS_OBJECT, (Object)null);
		GAddress go = new GAddress(this, dObj, this.scale);
		this.addObject(go);
		return go;
	}

	private GObject<?> addCounterObject() {
		CounterData dObj = (CounterData)this.label.getBaseLabel().addObjectWithType(Enums.GObjectType.COUNTER_OBJECT, (Object)null);
		GCounter go = new GCounter(this, dObj, this.scale);
		this.addObject(go);
		return go;
	}

	private GObject<?> addDateTimeObject() {
		DateTimeData dObj = (DateTimeData)this.label.getBaseLabel().addObjectWithType(Enums.GObjectType.DATETIME_OBJECT, (Object)null);
		GDateTime go = new GDateTime(this, dObj, this.scale);
		this.addObject(go);
		return go;
	}

	private GObject<?> addBarcodeObjectWithType(Enums.GObjectType objectType) {
		BarcodeData dObj = (BarcodeData)this.label.getBaseLabel().addObjectWithType(objectType, (Object)null);
		GBarcode go = new GBarcode(this, dObj, this.scale);
		this.addObject(go);
		return go;
	}

	private GObject<?> addRectangleObject() {
		RectangleData dObj = (RectangleData)this.label.getBaseLabel().addObjectWithType(Enums.GObjectType.RECTANGLE_OBJECT, (Object)null);
		GRectangle go = new GRectangle(this, dObj, this.scale);
		this.addObject(go);
		return go;
	}

	private GObject<?> addCircleObject() {
		CircleData dObj = (CircleData)this.label.getBaseLabel().addObjectWithType(Enums.GObjectType.CIRCLE_OBJECT, (Object)null);
		GCircle go = new GCircle(this, dObj, this.scale);
		this.addObject(go);
		return go;
	}

	/**
	 * Type 0 makes a horizontal line; any other value makes a vertical one.
	 */
	private GObject<?> addLineObject(int type) {
		LineData dObj = (LineData)this.label.getBaseLabel().addObjectWithType(type == 0?Enums.GObjectType.HOR_LINE_OBJECT:Enums.GObjectType.VERT_LINE_OBJECT, (Object)null);
		GLine go = new GLine(this, dObj, this.scale);
		this.addObject(go);
		return go;
	}

	private GObject<?> addImageObject(byte[] imgData) {
		ImageData dObj = (ImageData)this.label.getBaseLabel().addObjectWithType(Enums.GObjectType.IMAGE_OBJECT, imgData);
		GImage go = new GImage(this, dObj, this.scale);
		this.addObject(go);
		return go;
	}

	private GObject<?> addInternetMarkeObject(PointF position) {
		InternetmarkeData dObj = (InternetmarkeData)this.label.getBaseLabel().addObjectWithType(Enums.GObjectType.INTERNETMARKE_OBJECT, position);
		GInternetMarke go = new GInternetMarke(this, dObj, this.scale);
		this.addObject(go);
		return go;
	}

	/**
	 * Clones every selected object in list order with no offsets, for the copy buffer. Each
	 * clone's data is also passed to the label's addObject, but the clones are not placed in
	 * gObjects.
	 */
	public ArrayList<GObject<?>> cloneSelectedObjects() {
		ArrayList<GObject<?>> list = new ArrayList<>();

		for(GObject<?> obj : this.gObjects) {
			if(obj.isSelected) {
				list.add(this.cloneSelectedObject(obj, false, false, false));
			}
		}

		return list;
	}

	/**
	 * After this, the next paste of any source goes back to one step from the clone's position.
	 */
	public void resetPasteCoordinates() {
		this.dictionaryLocations.clear();
	}

	/**
	 * Clones the element data, registers it with the label, optionally offsets it, and wraps it in
	 * the GObject type that matches its kind. When isDuplication is true the editing object's data
	 * is cloned instead of goToClone.
	 */
	private GObject<?> cloneSelectedObject(GObject<?> goToClone, boolean isDuplication, boolean isPasteClipboard, boolean isAddOffsets) {
		Object resultGObj = null;
		BaseData dataToClone = (BaseData)(isDuplication?this.editingGObject.getDObject():goToClone.getDObject());
		BaseData dataClone = this.label.getBaseLabel().cloneData(dataToClone);
		dataClone = this.label.getBaseLabel().addObject(dataClone, isPasteClipboard);
		if(isAddOffsets) {
			PointF p1 = null;
			// The first paste of a source sits 100 units right and down from the clone, and each
			// further paste adds 100 more to the stored point, which changes in place. Example:
			// source at (500, 300) pastes at (600, 400), then (700, 500).
			if(this.dictionaryLocations.containsKey(dataToClone.getId())) {
				p1 = this.dictionaryLocations.get(dataToClone.getId());
				p1.x += 100.0F;
				p1.y += 100.0F;
			} else {
				p1 = new PointF(dataClone.getLeft() + 100.0F, dataClone.getTop() + 100.0F);
				this.dictionaryLocations.put(dataToClone.getId(), p1);
			}

			dataClone.setLeft(p1.x);
			dataClone.setTop(p1.y);
		}

		switch(dataClone.objectType) {
			case Text:
				resultGObj = new GText(this, (TextData)dataClone, this.scale);
				break;
			case Address:
				resultGObj = new GAddress(this, (AddressData)dataClone, this.scale);
				break;
			case Counter:
				resultGObj = new GCounter(this, (CounterData)dataClone, this.scale);
				break;
			case DateTime:
				resultGObj = new GDateTime(this, (DateTimeData)dataClone, this.scale);
				break;
			case Barcode:
				resultGObj = new GBarcode(this, (BarcodeData)dataClone, this.scale);
				break;
			case Rectangle:
				resultGObj = new GRectangle(this, (RectangleData)dataClone, this.scale);
				break;
			case Circle:
				resultGObj = new GCircle(this, (CircleData)dataClone, this.scale);
				break;
			case Line:
				resultGObj = new GLine(this, (LineData)dataClone, this.scale);
				break;
			case Image:
				resultGObj = new GImage(this, (ImageData)dataClone, this.scale);
				break;
			case InternetMarke:
				resultGObj = new GInternetMarke(this, (InternetmarkeData)dataClone, this.scale);
		}

		// Pasted objects get a zero-distance move right after creation, the same step
		// initObjectsWithLabel applies to InternetMarke objects.
		if(isPasteClipboard) {
			((GObject)resultGObj).move(0.0F, 0.0F);
		}

		return (GObject)resultGObj;
	}

	/**
	 * Clears the link of every barcode whose reference id equals the given id.
	 */
	private void unbindReferencedObject(String id) {
		Iterator iterator = this.gObjects.iterator();

		while(iterator.hasNext()) {
			GObject o = (GObject)iterator.next();
			if(o.getDObject() instanceof BarcodeData) {
				BarcodeData barcodeData = (BarcodeData)o.getDObject();
				String referenceId = barcodeData.getReferenceId();
				if(referenceId != null && referenceId.equals(id)) {
					barcodeData.setReferencedObject((BaseTextData)null);
				}
			}
		}

	}

	/**
	 * True when a selected barcode refers to the id; such a barcode is being deleted in the same
	 * call.
	 */
	private boolean hasReferenceInSelectedObjectsBarcode(String id) {
		Iterator iterator = this.gObjects.iterator();

		BarcodeData barcodeData;
		do {
			GObject o;
			do {
				do {
					if(!iterator.hasNext()) {
						return false;
					}

					o = (GObject)iterator.next();
				} while(!o.isSelected);
			} while(!(o instanceof GBarcode));

			barcodeData = (BarcodeData)o.getDObject();
		} while(barcodeData.getReferenceId() == null || !barcodeData.getReferenceId().equals(id));

		return true;
	}

	/**
	 * Deletes every selected object and its data element, using the iterator's remove so the list
	 * can shrink during the walk. Cached images are evicted. Barcodes that refer to a deleted
	 * non-barcode text element are unlinked, unless a selected barcode refers to it.
	 */
	public void deleteSelectedObjects() {
		Iterator iterator = this.gObjects.iterator();

		while(iterator.hasNext()) {
			GObject go = (GObject)iterator.next();
			if(go.isSelected) {
				String objId = ((BaseData)go.dObject).getId();
				this.getLabel().getBaseLabel().removeElementByID(objId);
				if(go instanceof GImage) {
					String imageID = this.getImageCacheID(go);
					ImageCache.sharedInstance().removeFromMemoryCache(imageID);
				}

				// Barcodes are text data too, but only non-barcode elements trigger unlinking of
				// barcodes that point at them.
				if(go.getDObject() instanceof BaseTextData) {
					BaseData baseData = (BaseData)go.getDObject();
					if(!(baseData instanceof BarcodeData) && !this.hasReferenceInSelectedObjectsBarcode(objId)) {
						this.unbindReferencedObject(baseData.getId());
					}
				}

				go.isSelected = false;
				iterator.remove();
			}
		}

		// An empty label leaves select-all mode.
		if(this.gObjects.size() == 0) {
			this.setIsSelectAllMode(false);
		}

	}

	/**
	 * Makes the given object the editing object and deletes it, so on success editingGObject ends
	 * null.
	 */
	public boolean removeObject(GObject<?> go) {
		this.editingGObject = go;
		return this.deleteSelectedObject();
	}

	/**
	 * Removes the editing object's data element from the label, then its GObject, evicting any
	 * cached image and clearing barcode links. Returns false and keeps editingGObject when that
	 * object is not in the list.
	 */
	public boolean deleteSelectedObject() {
		boolean isDeleted = false;
		if(this.editingGObject != null) {
			this.getLabel().getBaseLabel().removeElement(this.editingGObject.dObject);
			Iterator objs = this.gObjects.iterator();

			while(objs.hasNext()) {
				GObject go = (GObject)objs.next();
				if(this.editingGObject == go) {
					if(go instanceof GImage) {
						String imageID = this.getImageCacheID(go);
						ImageCache.sharedInstance().removeFromMemoryCache(imageID);
					}

					// A deleted barcode drops its own link; a deleted text element unlinks every
					// barcode that points at it.
					if(go.getDObject() instanceof BaseTextData) {
						BaseData baseData = (BaseData)go.getDObject();
						if(baseData instanceof BarcodeData) {
							BarcodeData barcodeData = (BarcodeData)baseData;
							barcodeData.setReferencedObject((BaseTextData)null);
						} else {
							this.unbindReferencedObject(baseData.getId());
						}
					}

					go.isSelected = false;
					this.gObjects.remove(go);
					isDeleted = true;
					break;
				}
			}

			if(isDeleted) {
				this.editingGObject = null;
			}
		}

		return isDeleted;
	}

	public void setOnPasteCanceled(OnPasteCanceled onPasteCanceled) {
		this.onPasteCanceled = onPasteCanceled;
	}

	public void onKeyboardHide() {
	}

	public void processInsertedAddresses() {
	}

	public void setLastEditedObjectById(String id) {
	}

	/**
	 * Called when canAddObjectOnPaste answers CannotAdd, after the rejected object has been taken
	 * out again.
	 */
	public abstract static interface OnPasteCanceled {
		public abstract void onPasteCanceled();
	}

	/**
	 * Stored by setOnEditingObjectCoordinatesChanged; nothing in this class calls it.
	 */
	public abstract static interface OnEditingObjectCoordinatesChanged {
		public abstract void changed();
	}
}
