/*
 * Holds one label's list of drawable elements and its metadata, and mediates every change to that
 * list so that a shared dirty flag tracks edits. Each element gets a property listener that sets
 * changesWereMade, and adding, inserting or removing elements sets it too. A cached reference to
 * the stamp element (InternetmarkeData) backs a group of slave-item helpers for selected, printed
 * and address entries. Most of those helpers read the cached field directly, so hasInternetMarke
 * or getInternetmarkeData must run first or they report false, zero or empty. Other helpers build
 * new objects, clone labels, apply address-book entries, handle merge tokens and format the label
 * size.
 */
package com.daltemex.icon.data.labels;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Build;
import android.preference.PreferenceManager;

import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.data.addressbook.Address;
import com.daltemex.icon.data.addressbook.AddressBook;
import com.daltemex.icon.data.commons.BaseData;
import com.daltemex.icon.data.commons.BaseTextData;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.commons.TextInfo;
import com.daltemex.icon.data.labels.catalog.LabelInfo;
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
import com.daltemex.icon.util.LocalizationManager;

import java.util.ArrayList;
import java.util.Locale;

public class BaseLabel {

	public static final String	ORIENTATION_LANDSCAPE = "Landscape";
	public static final String	ORIENTATION_PORTRAIT = "Portrait";

	/**
	 * Chooses Continuous-specific branches in the add, clone and dimension methods; copyTo carries
	 * it to the destination label.
	 */
	public Enums.LabelType labelType = Enums.LabelType.DieCut;
	protected String build;
	protected String categoryID = "";
	/**
	 * Dirty flag: set by element listeners and by add or remove calls, and copied as-is by copyTo.
	 */
	protected boolean changesWereMade = false;
	protected String device;
	protected String Id;
	private ArrayList<BaseData> LabelElements;
	private LabelInfo labelInfo;
	protected String labelversion;
	protected String Orientation;
	protected String osversion;
	protected String platform;
	/**
	 * Default for the space metadata; copyTo always writes "preserve" to the destination
	 * regardless of this value.
	 */
	protected String space = "preserve";



	public boolean getChangesWereMade() {
		return this.changesWereMade;
	}

	public void setChangesWereMade(boolean value) {
		this.changesWereMade = value;
	}

	public ArrayList<BaseData> getLabelElements() {
		return this.LabelElements;
	}

	/**
	 * The list must not be null, because assignPropertyChanged iterates it right away to register
	 * listeners. The cached stamp reference is left as it was.
	 */
	public void setLabelElements(ArrayList<BaseData> labelElements) {
		this.LabelElements = labelElements;
		this.assignPropertyChanged();
	}

	/**
	 * Registers, on each current element, a listener whose only effect is to mark this label as
	 * changed.
	 */
	public void assignPropertyChanged() {

		for (BaseData baseEntireData : this.LabelElements) {
			baseEntireData.setOnPropertyChanged(new BaseData.OnPropertyChanged() {

				@Override
				public void onChanged() {

					changesWereMade = true;
				}
			});
		}
	}

	/**
	 * Clears the stamp's payload and item lists, blanks its type and subtype, and sets a fixed
	 * width and height. It does nothing until the cached stamp field has been filled.
	 */
	public void transformStampToZero() {

		if (this.internetmarkeData != null) {
			this.internetmarkeData.setBase64Data("");

			this.internetmarkeData.setDataExtendedItems(null);
			this.internetmarkeData.setAddressItems(null);
			this.internetmarkeData.setSelectedItems(null);
			this.internetmarkeData.setPrintedItems(null);
			this.internetmarkeData.setType("");
			this.internetmarkeData.setWidth((float) 1999);
			this.internetmarkeData.setHeight((float) 1445);
			this.internetmarkeData.setSubtype("");
		}
	}

	/**
	 * When no slave is marked selected, the index stored in AppConfig is checked instead, with -1
	 * mapped to 0. Otherwise the result is true if any selected index is already printed. Example:
	 * selected flags [false, true, true] give indexes [1, 2], and printed [true, false, true]
	 * returns true at index 2.
	 */
	public boolean hasAlreadyPrintedItems() {

		if (this.internetmarkeData != null && this.internetmarkeData.getPrintedItems() != null) {
			// getCountOfSelectedSlaveLabels returns [0] when the selection list is null, so this
			// list is empty only when a selection list exists with no true entries.
			final ArrayList<Integer> indexes = this.getCountOfSelectedSlaveLabels();
			if (indexes.size() == 0) {
				int selectedIndex = AppConfig.getInt("SELECTED_DPOST_SLAVE_INDEX");
				if (selectedIndex == -1) {
					selectedIndex = 0;
				}

				return this.internetmarkeData.getPrintedItems().get(selectedIndex);
			}
			else {
				for (int i = 0; i < indexes.size(); i++) {
					int index = indexes.get(i);
					if (this.internetmarkeData.getPrintedItems().get(index)) {
						return true;
					}
				}

				return false;
			}
		}
		else {
			return false;
		}
	}

	/**
	 * Replaces the entry at index with the given address by removing it and inserting the new one,
	 * so the list keeps its size. The index must already exist in a non-empty list, and the dirty
	 * flag is set only when a replacement happens.
	 */
	public void applyAddressItem(int index, String address) {

		if (this.internetmarkeData != null && this.internetmarkeData.getAddressItems() != null) {
			if (this.internetmarkeData != null && this.internetmarkeData.getAddressItems() != null
					&& this.internetmarkeData.getAddressItems().size() > 0) {
				this.internetmarkeData.getAddressItems().remove(index);
				this.internetmarkeData.getAddressItems().add(index, address);

				this.changesWereMade = true;
			}
		}

	}

	/**
	 * Returns the stamp's address list only when it has entries; a missing stamp or an empty list
	 * yields null.
	 */
	public ArrayList<String> getAddressItems() {
		if (this.internetmarkeData != null && this.internetmarkeData.getAddressItems().size() != 0) {
			return this.internetmarkeData.getAddressItems();
		}
		else {
			return null;
		}
	}

	public boolean hasAddressItems() {
		if (this.internetmarkeData != null) {

			if (this.internetmarkeData.getAddressItems() != null && this.internetmarkeData.getAddressItems().size() > 0) {
				return true;
			}
			else {
				return false;
			}
		}

		return false;
	}

	/**
	 * Scans in list order and caches the first stamp found, which fills the field the slave-item
	 * helpers read. A label without a stamp keeps any earlier cached value.
	 */
	public boolean hasInternetMarke() {
		for (BaseData baseEntireData : this.LabelElements) {
			if (baseEntireData.objectType == Enums.ObjectType.InternetMarke) {
				this.internetmarkeData = (InternetmarkeData) baseEntireData;
				return true;
			}
		}

		return false;
	}

	public boolean hasImageObjectOnLabel() {
		for (BaseData baseEntireData : this.LabelElements) {
			if (baseEntireData.objectType == Enums.ObjectType.Image) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Calls hasInternetMarke first, so the cache is refreshed before the zero-state flag is read.
	 */
	public boolean isZeroDPostLabel() {
		if (this.hasInternetMarke()) {
			if (this.internetmarkeData != null) {
				boolean isZero = this.internetmarkeData.isZeroState();
				return isZero;
			}
			else {
				return false;
			}
		}

		return false;
	}

	/**
	 * Cached stamp element, shared by all slave-item helpers; it is filled only by
	 * hasInternetMarke and getInternetmarkeData.
	 */
	private InternetmarkeData internetmarkeData;

	/**
	 * Scans only while the cache is empty. The loop does not stop at a match, so when several
	 * stamps exist the last one in list order is cached, whereas hasInternetMarke caches the
	 * first.
	 */
	public InternetmarkeData getInternetmarkeData() {
		if (this.internetmarkeData == null) {
			for (BaseData baseEntireData : this.LabelElements) {
				if (baseEntireData.objectType == Enums.ObjectType.InternetMarke) {
					this.internetmarkeData = (InternetmarkeData) baseEntireData;
				}
			}
		}

		return this.internetmarkeData;
	}

	/**
	 * Returns the positions of true entries in the selection list. Example: [true, false, true]
	 * gives [0, 2]. A null selection list gives [0], and a list with no true entries gives an
	 * empty result.
	 */
	public ArrayList<Integer> getCountOfSelectedSlaveLabels() {
		final ArrayList<Integer> result = new ArrayList();

		if (this.internetmarkeData == null) {
			this.getInternetmarkeData();
		}

		if (this.internetmarkeData.getSelectedItems() == null) {
			result.add(0);
			return result;
		}

		for (int i = 0; i < this.internetmarkeData.getSelectedItems().size(); i++) {
			if (this.internetmarkeData.getSelectedItems().get(i)) {
				result.add(i);
			}
		}

 		return result;
	}

	public boolean getIsPrintedItem(int index) {
		if (this.internetmarkeData != null) {
			if (this.internetmarkeData.getPrintedItems() == null) {
				return false;
			}

			// An index past the last printed entry counts as not printed; for example, size 3 with
			// index 5 returns false.
			if ((((this.internetmarkeData.getPrintedItems().size() - 1))) < index) {
				return false;
			}
			else {
				return this.internetmarkeData.getPrintedItems().get(index);
			}
		}
		else {
			return false;
		}
	}

	public boolean getIsSelectedItem(int index) {
		if (this.internetmarkeData != null) {

			if (this.internetmarkeData.getSelectedItems() == null) {
				return false;
			}

			// An index past the end is clamped to the last entry; for example, size 3 with index 7
			// reads entry 2.
			if (index > (this.internetmarkeData.getSelectedItems().size() - 1)) {
				index = this.internetmarkeData.getSelectedItems().size() - 1;
			}

			return this.internetmarkeData.getSelectedItems().get(index);
		}
		else {
			return false;
		}
	}

	/**
	 * Uses getInternetmarkeData, so it fills the cache itself. An empty selection list passes the
	 * loop and returns true, while a null list returns false.
	 */
	public boolean isAllSlaveSelected() {
		if (this.getInternetmarkeData() != null) {
			if (this.internetmarkeData.getSelectedItems() == null) {
				return false;
			}
			else {
				for (boolean value : this.internetmarkeData.getSelectedItems()) {
					if (value == false) {
						return false;
					}
				}

				return true;
			}
		}

		return false;
	}

	public void setSelectedItems(ArrayList<Boolean> value) {
		if (this.internetmarkeData == null) {
			return;
		}

		this.internetmarkeData.setSelectedItems(value);
	}

	/**
	 * The slave count is the size of the stamp's extended-data list, with 0 when the stamp or that
	 * list is missing.
	 */
	public int getSlaveItemsCount() {
		if (this.internetmarkeData == null) {
			return 0;
		}

		if (this.internetmarkeData.getDataExtendedItems() == null) {
			return 0;
		}

		return this.internetmarkeData.getDataExtendedItems().size();
	}

	/**
	 * Without a stamp, returns a new empty list; otherwise returns whatever the stamp holds, which
	 * can be null.
	 */
	public ArrayList<Boolean> getSelectedItems() {
		final ArrayList<Boolean> result = new ArrayList();

		if (this.internetmarkeData == null) {
			return result;
		}
		else {
			return this.internetmarkeData.getSelectedItems();
		}
	}

	/**
	 * Rebuilds the selection with one entry per printed item, all set to value. Example: 4 printed
	 * entries and true give [true, true, true, true]. Both the printed and the selection lists
	 * must be non-null.
	 */
	public void applyValueToAllSelectedItems(boolean value) {

		this.internetmarkeData.getSelectedItems().clear();

		final ArrayList<Boolean> newState = new ArrayList();

		for (int i = 0; i < this.internetmarkeData.getPrintedItems().size(); i++) {
			newState.add(value);
		}

		this.internetmarkeData.setSelectedItems(newState);
	}

	/**
	 * Replaces one flag by removing and re-inserting it at the same position. An index outside the
	 * list leaves it unchanged.
	 */
	public void setSelectedItemValue(int index, boolean value) {
		if (this.internetmarkeData != null) {
			for (int i = 0; i < this.internetmarkeData.getSelectedItems().size(); i++) {
				if (index == i) {
					this.internetmarkeData.getSelectedItems().remove(i);
					this.internetmarkeData.getSelectedItems().add(i, value);
					return;
				}
			}

		}
	}

	/**
	 * Each addX helper already appends the object and registers its listener; this method then
	 * gives the object a unique id and places it with bySlice true. data must be a byte array for
	 * images and a PointF size for the stamp. The stamp helper names and places its object itself,
	 * so for a stamp these two steps run twice.
	 */
	public BaseData addObjectWithType(Enums.GObjectType objectType, Object data) {

		BaseData newObject = null;

		switch (objectType) {
			case TEXT_OBJECT:
				newObject = this.addTextObject();
				break;

			case ADDRESS_OBJECT:
				newObject = this.addAddressObject();
				break;

			case COUNTER_OBJECT:
				newObject = this.addCounterObject();
				break;

			case DATETIME_OBJECT:
				newObject = this.addDateTimeObject();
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
				newObject = this.addBarcodeObject(objectType);
				break;

			case RECTANGLE_OBJECT:
				newObject = this.addRectangleObject();
				break;

			case CIRCLE_OBJECT:
				newObject = this.addCircleObject();
				break;

			case HOR_LINE_OBJECT:
				newObject = this.addLineObject(0);
				break;

			case VERT_LINE_OBJECT:
				newObject = this.addLineObject(1);
				break;

			case IMAGE_OBJECT:
				newObject = this.addImageObject((byte[]) data);
				break;

			case INTERNETMARKE_OBJECT:
				newObject = this.addInternetMarkeObject((PointF) data, null, null);
				break;
		}

		this.setUniqueName(newObject);

		this.placeObjectOnLabel(newObject, true);

		return newObject;
	}

	/**
	 * The id is assigned before the object is added, so its name is chosen only against the
	 * existing elements. With placeOnLabel false the object is named and passed to
	 * placeObjectOnLabel but is not put in the list.
	 */
	public BaseData addObject(BaseData newObject, boolean placeOnLabel) {

		this.setUniqueName(newObject);

		if (placeOnLabel) {
			this.addObject(newObject);
		}

		this.placeObjectOnLabel(newObject, placeOnLabel);

		return newObject;
	}

	/**
	 * Index -1 appends through the private addObject, which skips processObjectsAfterAdd. Any
	 * other index inserts at that position and then moves the stamp back to the end of the list.
	 */
	public void addObjectAtIndex(BaseData newObject, int index) {

		if (index == -1) {
			this.addObject(newObject);
		}
		else {
			this.LabelElements.add(index, newObject);

			newObject.setOnPropertyChanged(new BaseData.OnPropertyChanged() {

				@Override
				public void onChanged() {

					changesWereMade = true;
				}
			});

			changesWereMade = true;

			this.processObjectsAfterAdd();
		}
	}

	/**
	 * For Continuous labels, both branches append at the end, exactly as the die-cut branch does.
	 * Every added object gets the dirty-flag listener, and the flag is set.
	 */
	private void addObject(BaseData newObject) {

		if (this.labelType == Enums.LabelType.Continuous) {
			
			if (this.LabelElements.size() == 0) {
				this.LabelElements.add(newObject);
			}
			else { 
				this.LabelElements.add(this.LabelElements.size(), newObject);
			}
		}
		else {
			this.LabelElements.add(newObject);
		}

		newObject.setOnPropertyChanged(new BaseData.OnPropertyChanged() {

			@Override
			public void onChanged() {

				changesWereMade = true;
			}
		});

		this.changesWereMade = true;
	}

	/**
	 * Moves the first stamp element to the last position so that inserting at an index never
	 * leaves an element after it. The listener is registered again and the flag is set.
	 */
	private void processObjectsAfterAdd() {

		if (this.hasInternetMarke()) {
			BaseData dpostObject = null;

			for (BaseData object : this.LabelElements) {
				if (object.objectType == Enums.ObjectType.InternetMarke) {
					dpostObject = object;
					break;
				}
			}

			if (dpostObject != null) {

				this.LabelElements.remove(dpostObject);
				this.LabelElements.add(dpostObject);

				dpostObject.setOnPropertyChanged(new BaseData.OnPropertyChanged() {

					@Override
					public void onChanged() {

						changesWereMade = true;
					}
				});

				this.changesWereMade = true;
			}
		}

	}

	/**
	 * Encodes each merge token inline as "[$$name$$]=[$$index$$]" so the index survives saving.
	 * processLabelObjectMerge performs the reverse step.
	 */
	public void processLabelBeforeMergeSave() {

		for (BaseData baseEntireData : this.getLabelElements()) {
			if (baseEntireData instanceof BaseTextData) {
				final BaseTextData textObject = (BaseTextData) baseEntireData;

				if (textObject.isHasMergeTokens()) {
					for (TextInfo item : textObject.getTextInfos()) {
						if (item.getIsMergeToken()) {
							item.setText("[$$" + item.getText() + "$$]=[$$" + item.mergeIndex + "$$]");
						}
					}
				}
			}
		}
	}

	/**
	 * Decodes the form written by processLabelBeforeMergeSave. For example, "[$$City$$]=[$$2$$]"
	 * splits on "=", and stripping three characters from each end gives the text "City" and the
	 * mergeIndex 2. Texts without the markers are written back unchanged. The id must name a
	 * BaseTextData element, because any other type makes the cast throw.
	 */
	public void processLabelObjectMerge(String objecId) {
		for (BaseData baseEntireData : this.getLabelElements()) {
			if (baseEntireData.getId().equals(objecId)) {
				final BaseTextData textObject = (BaseTextData) baseEntireData;

				for (TextInfo item : textObject.getTextInfos()) {
					String text = item.getText();

					if (text.startsWith("[$$") && text.endsWith("$$]")) {
						String[] comp = text.split("=");
						text = comp[0].substring(3, comp[0].length() - 3);

						item.mergeIndex = Integer.parseInt(comp[1].substring(3, comp[1].length() - 3));

						item.setIsMergeToken(true);
						item.setShoulDrawMergeToken(true);
					}

					item.setText(text);
				}

				textObject.setHasMergeTokens(true);
			}
		}

	}

	//
	// Building methods
	//

	public TextData addTextObject() {
		// For Continuous labels, text-bearing objects are created with AutoFit scaling; the same
		// rule appears in the address, counter and date-time builders.
		TextData newObject = new TextData();

		if (this.labelType == Enums.LabelType.Continuous) {
			newObject.setScalingMode("AutoFit");
		}

		this.addObject(newObject);

		return newObject;
	}

	public AddressData addAddressObject() {
		AddressData newObject = new AddressData();

		if (this.labelType == Enums.LabelType.Continuous) {
			newObject.setScalingMode("AutoFit");
		}

		this.addObject(newObject);

		return newObject;
	}

	public CounterData addCounterObject() {
		CounterData newObject = new CounterData();

		if (this.labelType == Enums.LabelType.Continuous) {
			newObject.setScalingMode("AutoFit");
		}

		this.addObject(newObject);
		return newObject;
	}

	public DateTimeData addDateTimeObject() {
		DateTimeData newObject = new DateTimeData();

		if (this.labelType == Enums.LabelType.Continuous) {
			newObject.setScalingMode("AutoFit");
		}

		this.addObject(newObject);
		return newObject;
	}

	public RectangleData addRectangleObject() {

		RectangleData newObject = new RectangleData();

		this.addObject(newObject);
		return newObject;
	}

	public CircleData addCircleObject() {

		CircleData newObject = new CircleData();

		this.addObject(newObject);

		return newObject;
	}

	/**
	 * 0 means horizontal with zero height; any other value means vertical with zero width.
	 */
	public LineData addLineObject(int orientation) {

		LineData newObject = new LineData();

		String orientationString = "Horizontal";
		if (orientation != 0)
			orientationString = "Vertical";

		newObject.setOrientation(orientationString);

		if (orientation == 0) {
			newObject.setHeight((float) 0);
		}
		else {
			newObject.setWidth((float) 0);
		}

		this.addObject(newObject);
		return newObject;
	}

	public ImageData addImageObject(byte[] data) {

		ImageData newObject = new ImageData();

		if (data != null) {
			newObject.setDataByteArray(data);
		}

		this.addObject(newObject);
		return newObject;
	}

	/**
	 * size must be non-null because its x and y become the stamp's dimensions. Unlike the other
	 * builders, this one also assigns a unique id and places the object.
	 */
	public InternetmarkeData addInternetMarkeObject(PointF size, ArrayList<String> items,
													ArrayList<String> addressItems) {
		InternetmarkeData newObject = new InternetmarkeData();

		newObject.setWidth(size.x);
		newObject.setHeight(size.y);

		newObject.setDataExtendedItemsWithData(items, addressItems);

		this.addObject(newObject);

		this.setUniqueName(newObject);

		this.placeObjectOnLabel(newObject, true);

		return newObject;
	}

	/**
	 * Updates the first stamp found with new items and size. If none exists, null is returned and
	 * also passed to placeObjectOnLabel.
	 */
	public InternetmarkeData changeInternetMarkeContent(PointF size, ArrayList<String> items,
														ArrayList<String> addressItems) {
		InternetmarkeData internetMarkeObject = null;
		for (BaseData baseEntireData : this.LabelElements) {
			if (baseEntireData.objectType == Enums.ObjectType.InternetMarke) {
				internetMarkeObject = (InternetmarkeData) baseEntireData;
				break;
			}
		}

		if (internetMarkeObject != null) {
			internetMarkeObject.setDataExtendedItemsWithData(items, addressItems);

			internetMarkeObject.setWidth(size.x);
			internetMarkeObject.setHeight(size.y);
		}

		this.placeObjectOnLabel(internetMarkeObject, false);

		return internetMarkeObject;
	}

	/**
	 * Each barcode type gets a type string and sample text; a type not listed keeps BarcodeData's
	 * defaults.
	 */
	public BarcodeData addBarcodeObject(Enums.GObjectType objectType) {
		BarcodeData newObject = new BarcodeData();

		switch (objectType) {
			case BARCODE_CODE39_OBJECT:
				newObject.setType("Code39");
				newObject.setText("ABCD");
				break;

			case BARCODE_CODE39MOD42_OBJECT:
				newObject.setType("Code39Mod43");
				newObject.setText("ABCD");
				break;

			case BARCODE_CODE2OF5_OBJECT:
				newObject.setType("Interleaved2of5");
				newObject.setText("1234");
				break;

			case BARCODE_CODE128A_OBJECT:
				newObject.setType("Code128A");
				newObject.setText("AB12");
				break;

			case BARCODE_CODE128B_OBJECT:
				newObject.setType("Code128B");
				newObject.setText("Ab12");
				break;

			case BARCODE_CODE128C_OBJECT:
				newObject.setType("Code128C");
				newObject.setText("1234");
				break;

			case BARCODE_CODE128AUTO_OBJECT:
				newObject.setType("Code128Auto");
				newObject.setText("Ab12");
				break;

			case BARCODE_EAN8_OBJECT:
				newObject.setType("EAN_8");
				newObject.setText("0123456");
				break;

			case BARCODE_EAN13_OBJECT:
				newObject.setType("EAN_13");
				newObject.setText("012345678901");
				break;

			case BARCODE_UPCA_OBJECT:
				newObject.setType("UPC_A");
				newObject.setText("12345678901");
				break;

			case BARCODE_UPCE_OBJECT:
				newObject.setType("UPC_E");
				newObject.setText("1234567");
				break;

			case BARCODE_CODABAR_OBJECT:
				newObject.setType("Codabar");
				newObject.setText("12-34");
				break;

			case BARCODE_ITF14_OBJECT:
				newObject.setType("ITF_14");
				newObject.setWidth((float) 3912);
				newObject.setText("1234567890123");
				break;

			case BARCODE_PDF417:
				newObject.setType("PDF417");
				newObject.setText("ABCD1234");
				// PDF417 grows from the default size: 80 is added to the width and 40 to the
				// height.
				newObject.setWidth(newObject.getWidth() + 80);
				newObject.setHeight(newObject.getHeight() + 40);
				break;

			case BARCODE_QRCODE:
				newObject.setType("QR_Code");
				newObject.setText("http://www.labelmaker.example");
				// The height is increased first and the width is then set to the new height,
				// making the QR code square; swapping these two lines would break that.
				newObject.setHeight(newObject.getHeight() + 400);
				newObject.setWidth(newObject.getHeight());
				break;
		}

		this.addObject(newObject);
		return newObject;
	}

	/**
	 * Metadata such as platform, OS version, build and device comes from the running device, not
	 * from this label. setLabelInfo also copies the category from the label info, so the label
	 * info must be non-null. When copyActualObjects is false, or the source has no list, the
	 * destination gets an empty list.
	 */
	public void copyTo(BaseLabel destLabel, boolean copyActualObjects) {
		destLabel.setLabelInfo(this.getLabelInfo());
		destLabel.Id = this.Id;

		destLabel.space = "preserve";
		destLabel.labelversion = "1.0";
		destLabel.platform = "Android";
		destLabel.osversion = Build.VERSION.RELEASE;
		destLabel.build = AppConfig.getString("APP_VERSION_NAME", "");
		destLabel.device = Build.MANUFACTURER + " " + Build.MODEL;
		destLabel.Orientation = this.Orientation;

		destLabel.labelType = this.labelType;

		if (this.LabelElements != null && copyActualObjects) {
			destLabel.LabelElements = new ArrayList();

			for (BaseData baseEntireData : this.LabelElements) {
				final BaseData outputData = this.cloneData(baseEntireData);
				// The private addObject sets the destination's dirty flag on every clone; the
				// assignment after the loop then replaces it with the source's flag.
				destLabel.addObject(outputData);
			}
		}
		else {

			destLabel.LabelElements = new ArrayList();
		}

		destLabel.changesWereMade = this.changesWereMade;
	}

	/**
	 * Builds a new instance of the same concrete type and copies fields through that type's
	 * copyTo. An object type not listed leaves targetData null. For Continuous labels, the auto
	 * flag and a cloned margin are copied as well.
	 */
	public BaseData cloneData(BaseData sourceData) {
		BaseData targetData = null;

		switch (sourceData.objectType) {
			case Text:
				TextData sourceTextData = (TextData) sourceData;
				TextData destTextData = new TextData();
				sourceTextData.copyTo(destTextData);
				targetData = destTextData;
				break;

			case Address:
				AddressData sourceAddressData = (AddressData) sourceData;
				AddressData destAddressData = new AddressData();
				sourceAddressData.copyTo(destAddressData);
				targetData = destAddressData;
				break;

			case Counter:
				CounterData sourceCounterData = (CounterData) sourceData;
				CounterData destCounterData = new CounterData();
				sourceCounterData.copyTo(destCounterData);
				targetData = destCounterData;
				break;

			case DateTime:
				DateTimeData sourceDateTimeData = (DateTimeData) sourceData;
				DateTimeData destDateTimeData = new DateTimeData();
				sourceDateTimeData.copyTo(destDateTimeData);
				targetData = destDateTimeData;
				break;

			case Barcode:
				BarcodeData sourceBarcodeData = (BarcodeData) sourceData;
				BarcodeData destBarcodeData = new BarcodeData();
				sourceBarcodeData.copyTo(destBarcodeData);
				targetData = destBarcodeData;
				break;

			case Rectangle:
				RectangleData sourceRectangleData = (RectangleData) sourceData;
				RectangleData destRectangleData = new RectangleData();
				sourceRectangleData.copyTo(destRectangleData);
				targetData = destRectangleData;
				break;

			case Circle:
				CircleData sourceCircleData = (CircleData) sourceData;
				CircleData destCircleData = new CircleData();
				sourceCircleData.copyTo(destCircleData);
				targetData = destCircleData;
				break;

			case Line:
				LineData sourceLineData = (LineData) sourceData;
				LineData destLineData = new LineData();
				sourceLineData.copyTo(destLineData);
				targetData = destLineData;
				break;

			case Image:
				ImageData sourceImageData = (ImageData) sourceData;
				ImageData destImageData = new ImageData();
				sourceImageData.copyTo(destImageData);
				targetData = destImageData;
				break;

			case InternetMarke:
				InternetmarkeData sourceInternetmarkeData = (InternetmarkeData) sourceData;
				InternetmarkeData destInternetmarkeData = new InternetmarkeData();
				sourceInternetmarkeData.copyTo(destInternetmarkeData);
				targetData = destInternetmarkeData;
				break;
		}

		if (this.labelType == Enums.LabelType.Continuous) {
			targetData.setIsAuto(sourceData.getIsAuto());
			targetData.setObjectMargin(sourceData.getObjectMargin().clone());
		}

		return targetData;
	}

	public String getCategoryID() {
		return this.categoryID;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}

	public String getId() {
		return this.Id;
	}

	public void setId(String Id) {
		this.Id = Id;
	}

	public LabelInfo getLabelInfo() {
		return this.labelInfo;
	}

	/**
	 * Also overwrites categoryID with the label info's category, so labelInfo must not be null.
	 */
	public void setLabelInfo(LabelInfo labelInfo) {
		this.labelInfo = labelInfo;
		this.categoryID = labelInfo.getCategory();
	}

	public String getLabelVersion() {
		return this.labelversion;
	}

	public void setLabelVersion(String value) {
		this.labelversion = value;
	}

	public String getPlatform() {
		return this.platform;
	}

	public void setPlatform(String value) {
		this.platform = value;
	}

	public String getOSVersion() {
		return this.osversion;
	}

	public void setOSVersion(String value) {
		this.osversion = value;
	}

	public String getBuild() {
		return this.build;
	}

	public void setBuild(String value) {
		this.build = value;
	}

	public String getSpace() {
		return this.space;
	}

	public void setSpace(String value) {
		this.space = value;
	}

	public String getDevice() {
		return this.device;
	}

	public void setDevice(String value) {
		this.device = value;
	}

	public String getOrientation() {
		return this.Orientation;
	}

	public void setOrientation(String value) {
		this.Orientation = value;
	}

	/**
	 * Removes only the first element with a matching id, and returns right after removing so the
	 * loop never continues over a changed list. The flag is set only when a match is found.
	 */
	public boolean removeElementByID(String id) {
		for (BaseData baseEntireData : this.LabelElements) {
			if (baseEntireData.getId().equals(id)) {
				this.changesWereMade = true;
				return this.LabelElements.remove(baseEntireData);
			}
		}

		return false;
	}

	/**
	 * The flag is set even when the object was not in the list.
	 */
	public boolean removeElement(Object baseEntireData) {
		this.changesWereMade = true;
		return this.LabelElements.remove(baseEntireData);

	}

	/**
	 * Works only when the address book has checked entries and the label has a stamp that is not
	 * in zero state. With no selected slaves, the first address goes to the slave index stored in
	 * AppConfig, with negatives mapped to 0. Otherwise addresses are paired in order with the
	 * selected indexes: three addresses and selected [1, 4] write address 0 to slave 1 and address
	 * 1 to slave 4. The same addresses are then applied to the label's text objects.
	 */
	public void applyAddressToDPostSlaves() {

		final ArrayList<Address> checkedAddressed = AddressBook.getCheckedAddresses();
		if (checkedAddressed.size() == 0) {
			return;
		}

		if (this.hasInternetMarke() && (this.isZeroDPostLabel() == false)) {
			final ArrayList<Integer> indexes = this.getCountOfSelectedSlaveLabels();

			if (indexes.size() == 0) {
				int selectedIndex = AppConfig.getInt("SELECTED_DPOST_SLAVE_INDEX");
				if (selectedIndex < 0) {
					selectedIndex = 0;
				}

				this.applyAddressItem(selectedIndex, checkedAddressed.get(0).getPrintableString());
			}
            else {
				final int minCount = Math.min(checkedAddressed.size(), indexes.size());

				for (int i = 0; i < minCount; i++) {
					final int itemIndex = indexes.get(i);

					this.applyAddressItem(itemIndex, checkedAddressed.get(i).getPrintableString());
				}
			}

			this.setAddress(checkedAddressed);
		}
	}

	/**
	 * Pairs addresses with insertable objects in order, up to the shorter list's length, and marks
	 * each filled object as having an applied address.
	 */
	public void setAddress(ArrayList<Address> checkedAddressed) {
		final ArrayList<BaseTextData> addressObjects = this.getAddressInsertableObjects(false);
		if ((addressObjects != null) && (addressObjects.size() > 0)) {
			final int count = Math.min(checkedAddressed.size(), addressObjects.size());

			for (int i = 0; i < count; i++) {
				final BaseTextData addressObject = addressObjects.get(i);
				addressObject.setAddress(checkedAddressed.get(i));
				addressObject.isAddressWasApplied = true;
			}
		}
	}

	public ArrayList<CounterData> getCounterFields() {
		final ArrayList<CounterData> result = new ArrayList();;

		for (BaseData baseEntireData : this.LabelElements) {
			if (baseEntireData.objectType == Enums.ObjectType.Counter) {
				result.add((CounterData) baseEntireData);
			}
		}

		return result;
	}

	/**
	 * Adds step times index to each counter's current value. Example: value 10, step 2 and index 3
	 * give 16. Because it builds on the current value, repeated calls add up.
	 */
	public void incrementCounterFieldsWithRowIndex(int index) {
		for (BaseData baseEntireData : this.LabelElements) {
			if (baseEntireData.objectType == Enums.ObjectType.Counter) {
				final CounterData counterData = ((CounterData) baseEntireData);

				counterData.setValue(counterData.getValue() + (counterData.getStep() * index));
			}
		}
	}

	public void incrementCounterFields() {
		for (BaseData baseEntireData : this.LabelElements) {
			if (baseEntireData.objectType == Enums.ObjectType.Counter) {
				final CounterData counterData = ((CounterData) baseEntireData);

				counterData.incrementValue();
			}
		}
	}

	/**
	 * In this class the TWIPS size getters return 1 and the radius getters return 0, and the
	 * setters do nothing.
	 */
	public float getLabelWidthTWIPS() {
		return 1;
	}

	public void setLabelWidthTWIPS(final float width) {

	}

	public float getLabelHeightTWIPS() {
		return 1;
	}

	public void setLabelHeightTWIPS(final float height) {

	}

	public float getRadiusX() {
		return 0;
	}

	public float getRadiusY() {
		return 0;
	}

    /**
     * Starts from the localized name of the object's class and counts up from 2 until the name is
     * unused by any other element. Example: with "Rect" and "Rect 2" taken, the result is "Rect
     * 3". The object's own id is excluded, so renaming an element already in the list can keep its
     * current name.
     */
    protected void setUniqueName(BaseData object) {

		final String baseName = LocalizationManager.getBaseObjectLocalizedName(object.getClass().getSimpleName());

        final ArrayList<String> names = new ArrayList();
		for (BaseData baseEntireData : this.LabelElements) {
			if (baseEntireData != object) {
				names.add(baseEntireData.getId());
			}
		}

        String newId = baseName;
        int i = 2;

        while (names.contains(newId) == true) {
            newId = baseName + " " + String.valueOf(i); // e.g. "Rect 3"
            i++;
        }

		object.setId(newId);
	}

	/**
	 * True when no other element uses id; the object's own id does not count against it.
	 */
	public boolean isIDUnique(BaseData object, String id) {

		for (BaseData baseEntireData : this.LabelElements) {
			if (baseEntireData.getId().equals(id) && (baseEntireData != object)) {
				return false;
			}
		}

		return true;
	}

	public boolean isLabelHasImageObject() {
		for (BaseData baseEntireData : this.LabelElements) {
			if (baseEntireData.objectType == Enums.ObjectType.Image) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns only AddressData elements that are editable.
	 */
	public ArrayList<BaseTextData> getAddressObjects() {
		final ArrayList<BaseTextData> result = new ArrayList();

		for (BaseData baseEntireData : this.LabelElements) {

			if (baseEntireData instanceof AddressData) {
				if (baseEntireData.getEditable()) {
					result.add((BaseTextData) baseEntireData);
				}
			}
		}

		return result;
	}

	/**
	 * Collects targets in three tiers: editable AddressData, then editable TextData, then editable
	 * 2D barcodes. With addressOnly false it returns as soon as a tier leaves the result
	 * non-empty. With addressOnly true all three tiers are collected into one list.
	 */
	public ArrayList<BaseTextData> getAddressInsertableObjects(boolean addressOnly) {
		final ArrayList<BaseTextData> result = new ArrayList();

		for (BaseData baseEntireData : this.LabelElements) {

			if (baseEntireData instanceof AddressData) {
				if (baseEntireData.getEditable()) {
					result.add((BaseTextData) baseEntireData);
				}
			}
		}

		if (result.size() > 0 && (addressOnly == false)) {

			return result;
		}

		for (BaseData baseEntireData : this.LabelElements) {
			if ((baseEntireData.getEditable()) && (baseEntireData instanceof TextData)) {
					result.add((BaseTextData) baseEntireData);
			}
		}

		if (result.size() > 0 && (addressOnly == false)) {

			return result;
		}

		for (BaseData baseEntireData : this.LabelElements) {
			if ((baseEntireData.getEditable()) && (baseEntireData instanceof BarcodeData)) {
				if (((BarcodeData) baseEntireData).getIs2DBarcode()) {
					result.add((BaseTextData) baseEntireData);
				}
			}
		}

		if (result.size() > 0 && (addressOnly == false)) {

			return result;
		}

		return result;
	}

	/**
	 * Returns the first non-empty line of the first TextData that has one. For example,
	 * "\nHello\nWorld" gives "Hello". Failing that, other text elements that opt into label-name
	 * generation are searched the same way, and "" is returned when nothing matches.
	 */
	public String getFirstLineFromObject() {
		for (BaseData baseEntireData : this.LabelElements) {
			if (baseEntireData instanceof TextData) {
				final String baseDataString = ((BaseTextData) baseEntireData).getText();
				final String[] data = baseDataString.split("\n");

				for (String value : data) {
					if (value.length() > 0) {
						return value;
					}
				}
			}
		}

		for (BaseData baseEntireData : this.LabelElements) {
			if (baseEntireData instanceof BaseTextData) {
				if (((BaseTextData) baseEntireData).includedInLabelNameGeneration() && !(baseEntireData instanceof TextData)) {
					final String baseDataString = ((BaseTextData) baseEntireData).getText();
					final String[] data = baseDataString.split("\n");

					for (String value : data) {
						if (value.length() > 0) {
							return value;
						}
					}
				}
			}
		}

		return "";
	}

	protected boolean isEmptyLabel() {
		if (this.LabelElements.size() == 0) {
			return true;
		}

		return false;
	}

	/**
	 * In this class, this method, setLabelLength and placeObjectOnLabel do nothing.
	 */
	public void setObjectBounds(BaseData newObject, boolean bySlice) {

	}

	public void setLabelLength(float length) {

	}

	public void placeObjectOnLabel(BaseData newObject, boolean bySlice) {

	}

	/**
	 * A Continuous label must be a ContinuousLabelEsselte instance, or the cast throws.
	 */
	public boolean isContinuousAuto() {
		if (this.labelType == Enums.LabelType.Continuous) {
			final ContinuousLabelEsselte isCLabel = (ContinuousLabelEsselte) this;
			return isCLabel.getIsAutoLabel();
		}

		return false;
	}

	@Override
	public String toString() {
		return "AbstractLabel [labelInfo=" + this.labelInfo + "]";
	}

	/**
	 * Inches are shown when the unit preference contains "true", or when it is unset and the
	 * locale is US; otherwise millimetres are shown. Die-cut labels show width and height,
	 * Continuous and CustomSize labels show only the height, and any other type yields "Unknown".
	 */
	public CharSequence getDimensionsString(Context context) {
		CharSequence dimensions = "Unknown";

		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		final String valueUnit = preferences.getString("pref_usemetric", "");
		final boolean isAmerican = context.getResources().getConfiguration().locale
				.equals(Locale.US);

		if (valueUnit.contains(DEFAULT_METRIC) || (isAmerican && valueUnit.isEmpty())) {
			switch (this.labelType) {
				case DieCut:
					dimensions = this.labelInfo.getUserFriendlyWidthINCH() + "\" x "
							+ this.labelInfo.getUserFriendlyHeightINCH() + "\"";
					break;

				case Continuous:
				case CustomSize:
					dimensions = this.labelInfo.getUserFriendlyHeightINCH() + "\"";
					break;
			}
		}
		else {
			switch (this.labelType) {
				case DieCut:
					dimensions = this.labelInfo.getUserFriendlyWidthMM() + "mm x "
							+ this.labelInfo.getUserFriendlyHeightMM() + "mm";
					break;

				case Continuous:
				case CustomSize:
					dimensions = this.labelInfo.getUserFriendlyHeightMM() + "mm";
					break;
			}
		}

		return dimensions;
	}

	private static final String DEFAULT_METRIC = "true";

	/**
	 * The orientation must equal one of the two constants; any other string throws, and a null
	 * orientation fails at the equals call.
	 */
	public boolean isOrientationLandscape(){

		if (this.getOrientation().equals(ORIENTATION_LANDSCAPE)) {
			return true;
		}
		else if (this.getOrientation().equals(ORIENTATION_PORTRAIT)) {
			return false;
		}
		else {
			throw new IllegalArgumentException("Illegal Orientation field data. Must be Landscape or Portrait");
		}
	}
}
