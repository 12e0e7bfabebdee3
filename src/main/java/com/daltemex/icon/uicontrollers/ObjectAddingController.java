/*
 * Builds the panel for picking a kind of object to add to the current label: text, barcode, shape,
 * image, or the INTERNETMARKE section that is offered only in region DE. A radio group picks the
 * section, and setListSourceWithType saves that choice in AppConfig. It then either fills the
 * shared ListView with names and icons or swaps in a view built by an ImageSelectionController
 * inside the container. A list tap is turned from its position into a GObjectType and reported
 * through OnNewObjectSelectedListener with null data, while an image pick reports IMAGE_OBJECT
 * with its bytes. Both paths call the listener directly, so it must be set before the user can
 * tap.
 */
package com.daltemex.icon.uicontrollers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daltemex.icon.R;
import com.daltemex.icon.adapters.AdtLinearList;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.commons.Enums.GObjectType;
import com.daltemex.icon.data.commons.Enums.ObjectAddingType;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.gdata.objects.Barcodes.BarcodeHelper;
import com.daltemex.icon.util.LocalizationManager;

/**
 * The radio buttons use this class as their click listener, and onClick turns each button id into
 * a section.
 */
public class ObjectAddingController extends BaseController implements OnClickListener {
	/**
	 * Data is null for list items and the image bytes for IMAGE_OBJECT.
	 */
	public static interface OnNewObjectSelectedListener{
		public void onNewObjectItemSelected(GObjectType type, Object data);
	}
	
	/**
	 * Starts at UNKNOWN, so the constructor's first setListSourceWithType call gets past the
	 * same-section check for any other stored section.
	 */
	private Enums.ObjectAddingType currentAddingSectionId = Enums.ObjectAddingType.UNKNOWN;
	private OnNewObjectSelectedListener onNewObjectSelectedListener;
	private Activity activity;
    private LayoutInflater inflater;
    /**
     * Non-null only while the image section is showing: showImagesSelectionMenu creates it, and
     * showOtherSelectionMenuWithType drops it.
     */
    private ImageSelectionController imageSelectionController;
	
	private LinearLayout container;
	/**
	 * The view from the image controller that was added to the container, kept so it can be
	 * removed before it is replaced or when leaving the image section.
	 */
	private ViewGroup imageControllerView;
	private ListView mainListView;
	private TextView tvTitle;
	private ImageButton imgButtonBack;
	@SuppressLint("InflateParams") 
	public ObjectAddingController(Activity act){
		this.activity = act;
		inflater = LayoutInflater.from(this.activity);
		// Inflated with no parent, hence the lint suppression on the constructor.
		contentView = inflater.inflate(R.layout.view_add_new_object, null);
		contentViewHeight = 260;
		if(AppConfig.isTablet)
			contentView.setBackgroundResource(R.drawable.popup_background_layout);
		boolean mustHideMenu = false;
		// The current label's category decides mustHideMenu, which forces the text section and
		// keeps the INTERNETMARKE button hidden for four categories.
		String category = Catalog.getCurrentLabel().getBaseLabel().getLabelInfo().getCategory();
		if(category.equals("Address") || category.equals("Filing") || category.equals("Multipurpose") || category.equals("NameBadges"))
			mustHideMenu = true;
		
		container = (LinearLayout) contentView.findViewById(R.id.llContainer);
		imgButtonBack = (ImageButton) contentView.findViewById(R.id.btnBackTo);
		imgButtonBack.setOnClickListener(getOnBackClickListener());
		
		objectTypeSelector = (RadioGroup) contentView.findViewById(R.id.rgObjectTypeSelector);
		tvTitle = (TextView) contentView.findViewById(R.id.txtPropertiesTitle);
		int objectAddingLastMenuTypeInt = AppConfig.getInt("OBJECT_ADDING_MENU_INDEX");
		// The stored integer is read as an enum ordinal, while setListSourceWithType stores
		// getValue(), so the two numbers must agree for every section.
		ObjectAddingType startObjectAddingLastMenuType = ObjectAddingType.values()[objectAddingLastMenuTypeInt];
		// Falls back to text when the stored section is INTERNETMARKE outside region DE, or
		// whenever mustHideMenu is set. For example, a label in category "Address" with
		// BARCODE_OBJECTS stored still opens on text, and 0 is saved as the index.
		if((startObjectAddingLastMenuType == ObjectAddingType.INTERNETMARKE_OBJECT && 
			!AppConfig.getString("selected_region").equals("DE")) || mustHideMenu) {
			startObjectAddingLastMenuType = ObjectAddingType.TEXT_OBJECTS;
			AppConfig.putInt("OBJECT_ADDING_MENU_INDEX", 0);
			AppConfig.save();
		}
		mainListView = (ListView) container.findViewById(R.id.lvList);
		mainListView.setOnItemClickListener(getOnItemClickListener());
		
		// Every radio button gets this as its listener, and only the one matching the start
		// section is checked.
		RadioButton rbAddTextObjects = (RadioButton) contentView.findViewById(R.id.rbAddTextObjects);
		rbAddTextObjects.setOnClickListener(this);
        if (startObjectAddingLastMenuType == ObjectAddingType.TEXT_OBJECTS)
        	rbAddTextObjects.setChecked(true);
        
		RadioButton rbBarcodeObjects = (RadioButton) contentView.findViewById(R.id.rbAddBarcodeObjects);
        rbBarcodeObjects.setOnClickListener(this);
        if (startObjectAddingLastMenuType == ObjectAddingType.BARCODE_OBJECTS)
        	rbBarcodeObjects.setChecked(true);
        
        RadioButton rbShapeObjects = (RadioButton) contentView.findViewById(R.id.rbAddShapeObjects);
        rbShapeObjects.setOnClickListener(this);
        if (startObjectAddingLastMenuType == ObjectAddingType.SHAPE_OBJECTS)
        	rbShapeObjects.setChecked(true);
        
        RadioButton rbImageObjects = (RadioButton) contentView.findViewById(R.id.rbAddImageObjects);
        rbImageObjects.setOnClickListener(this);
        if (startObjectAddingLastMenuType == ObjectAddingType.IMAGE_OBJECT)
        	rbImageObjects.setChecked(true);
        
        RadioButton rbInternetMarke = (RadioButton)contentView.findViewById(R.id.rbAddInternetMarke);
        // Outside region DE, or when mustHideMenu is set, this button gets no listener and keeps
        // the visibility it has in the layout.
        if (AppConfig.getString("selected_region").equals("DE") && !mustHideMenu) {
        	rbInternetMarke.setOnClickListener(this);
        	rbInternetMarke.setVisibility(View.VISIBLE);
        	if (startObjectAddingLastMenuType == ObjectAddingType.INTERNETMARKE_OBJECT)
        		rbInternetMarke.setChecked(true);
        }
        // Runs after every view lookup because it uses mainListView, container and the header
        // views.
        setListSourceWithType(startObjectAddingLastMenuType);
	}
	
	/**
	 * The image controller may handle back itself and return true; otherwise the image menu is
	 * rebuilt from its top level.
	 */
	private android.view.View.OnClickListener getOnBackClickListener(){
		OnClickListener r = new OnClickListener() {
			public void onClick(View v) {
				if(imageSelectionController != null)
					if(imageSelectionController.backButtonProcessed())
						return;
				showImagesSelectionMenu();
			}
		};
		return r;
	}
	
	/**
	 * Positions follow the order of getShapeResourceImageIds and the localized shape names; any
	 * other position gives UNKNOWN_OBJECT, which the item click handler ignores.
	 */
	private Enums.GObjectType setupShapeObjectsType(int position){
		Enums.GObjectType curVal = Enums.GObjectType.UNKNOWN_OBJECT;
		switch (position) {
        case 0:
        	curVal = Enums.GObjectType.RECTANGLE_OBJECT;
            break;
        case 1:
        	curVal = Enums.GObjectType.CIRCLE_OBJECT;
            break;
        case 2:
        	curVal = Enums.GObjectType.HOR_LINE_OBJECT;
            break;
        case 3:
        	curVal = Enums.GObjectType.VERT_LINE_OBJECT;
            break;
		}
		return curVal;
	}
	
	/**
	 * Positions 0 to 14 line up with the 15 icons in getBarcodeResourceImageIds and with the name
	 * list from BarcodeHelper. For example, position 8 gives BARCODE_EAN13_OBJECT and position 14
	 * gives BARCODE_QRCODE.
	 */
	private Enums.GObjectType setupBarcodeObjectsType(int position){
		Enums.GObjectType curVal = Enums.GObjectType.UNKNOWN_OBJECT;
		switch (position) {
        case 0:
        	curVal = Enums.GObjectType.BARCODE_CODE39_OBJECT;
            break;
        case 1:
        	curVal = Enums.GObjectType.BARCODE_CODE39MOD42_OBJECT;
            break;
        case 2:
        	curVal = Enums.GObjectType.BARCODE_CODE2OF5_OBJECT;
            break;
        case 3:
        	curVal = Enums.GObjectType.BARCODE_CODE128A_OBJECT;
            break;
        case 4:
        	curVal = Enums.GObjectType.BARCODE_CODE128B_OBJECT;
            break;
        case 5:
        	curVal = Enums.GObjectType.BARCODE_CODE128C_OBJECT;
            break;
         case 6:
        	curVal = Enums.GObjectType.BARCODE_CODE128AUTO_OBJECT;
            break;
        case 7:
        	curVal = Enums.GObjectType.BARCODE_EAN8_OBJECT;
            break;
        case 8:
        	curVal = Enums.GObjectType.BARCODE_EAN13_OBJECT;
            break;
        case 9:
        	curVal = Enums.GObjectType.BARCODE_UPCA_OBJECT;
            break;
        case 10:
        	curVal = Enums.GObjectType.BARCODE_UPCE_OBJECT;
            break;
        case 11:
        	curVal = Enums.GObjectType.BARCODE_CODABAR_OBJECT;
            break;
        case 12:
        	curVal = Enums.GObjectType.BARCODE_ITF14_OBJECT;
            break;
        case 13:
        	curVal = Enums.GObjectType.BARCODE_PDF417;
            break;
        case 14:
        	curVal = Enums.GObjectType.BARCODE_QRCODE;
            break;
		}
		return curVal;
	}
	
	/**
	 * Positions follow getTextObjectsResourceImageIds: text, address, counter, date-time.
	 */
	private Enums.GObjectType setupTextObjectsType(int position){
		Enums.GObjectType curVal = Enums.GObjectType.UNKNOWN_OBJECT;
		switch (position) {
        case 0:
        	curVal = Enums.GObjectType.TEXT_OBJECT;
            break;
        case 1:
        	curVal = Enums.GObjectType.ADDRESS_OBJECT;
            break;
        case 2:
        	curVal = Enums.GObjectType.COUNTER_OBJECT;
            break;
        case 3:
        	curVal = Enums.GObjectType.DATETIME_OBJECT;
            break;
		}
		return curVal;
	}
	
	
	
	/**
	 * Tapping the radio button that is already checked returns here, so the list is not rebuilt
	 * and nothing is written to AppConfig.
	 */
	private void setListSourceWithType(ObjectAddingType objectAddingType){
		 if(currentAddingSectionId == objectAddingType)
			 return;
		 currentAddingSectionId = objectAddingType;
		 // Saved at once so that the next panel opens on this section.
		 AppConfig.putInt("OBJECT_ADDING_MENU_INDEX", currentAddingSectionId.getValue());
		 AppConfig.save();
		 switch (objectAddingType) {
		case IMAGE_OBJECT:
			showImagesSelectionMenu();
			break;
		default:
			showOtherSelectionMenuWithType(objectAddingType);
			break;
		}
	}
	
	private void showOtherSelectionMenuWithType(ObjectAddingType objectAddingType){
		// Leaving the image section drops the controller and removes its view, so the list is not
		// shown together with the image view.
		if(imageSelectionController != null){
			imageSelectionController = null;
			container.removeView(imageControllerView);
		}
		
		String[] sourceList = null;
		int[] imageResouceList = null;
		switch (objectAddingType) {
		case IMAGE_OBJECT:
			showImagesSelectionMenu();
			break;
		case TEXT_OBJECTS:
			sourceList = LocalizationManager.getInstance().getTextObjectsLocalizedNames(activity);
			imageResouceList = getTextObjectsResourceImageIds();
			break;
		case BARCODE_OBJECTS:
			sourceList = BarcodeHelper.sharedinstance().getBarcodeNamesList();
			imageResouceList = getBarcodeResourceImageIds();
			break;
		case SHAPE_OBJECTS:
			sourceList = LocalizationManager.getInstance().getShapeObjectsLocalizedNames(activity);
			imageResouceList = getShapeResourceImageIds();
			break;
        // With no break, this case falls through into default, which only breaks, so the
        // single-entry list is still used.
        case INTERNETMARKE_OBJECT:
        	sourceList = new String[]{"Internetmarke"};
        	imageResouceList = getInternetMarkeResourceIds();
        default:
        	break;
		}
		
		// The list is hidden only by the image menu, so showing it again also brings back the
		// radio group header.
		if(mainListView.getVisibility() == View.GONE){
			mainListView.setVisibility(View.VISIBLE);
			setHeaderViewMode(true);
		}
		// A new adapter is built on every switch, so no rows are left over from the previous
		// section.
		AdtLinearList adapter = new AdtLinearList(activity.getBaseContext());
		adapter.setListSource(sourceList, imageResouceList, -1);
		mainListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * true shows the section radio group and hides the back button and title; false does the
	 * reverse while the image controller shows a category.
	 */
	private void setHeaderViewMode(boolean init){
		objectTypeSelector.setVisibility((init) ? View.VISIBLE : View.GONE);
		imgButtonBack.setVisibility((init) ? View.GONE : View.VISIBLE);
		tvTitle.setVisibility((init) ? View.GONE : View.VISIBLE);		
	}
		
	/**
	 * Does nothing unless the image section is showing.
	 */
	public void forceShowCameraRoll(){
		if(imageSelectionController != null)
			imageSelectionController.forceShowGallery();
	}

	/**
	 * A fresh controller is built on every call, so Back always returns to the top level of image
	 * selection.
	 */
	private void showImagesSelectionMenu(){
		if(mainListView != null)
			mainListView.setVisibility(View.GONE);
		setHeaderViewMode(true);
		// The last argument passes whether the current label has an Internetmarke.
		imageSelectionController = new ImageSelectionController(activity, inflater, tvTitle, "", true, Catalog.getCurrentLabel().getBaseLabel().hasInternetMarke());
		imageSelectionController.setOnImageSelectedListener(new OnImageSelectedListener() {
			public void onImageSelected(byte[] image) {
				// Image picks skip the list path and go straight to the listener with the image
				// bytes as data.
				onNewObjectSelectedListener.onNewObjectItemSelected(Enums.GObjectType.IMAGE_OBJECT, image);
			}
		});
		
		// The image controller switches the header between the radio group and the back button
		// with title.
		imageSelectionController.setOnImageControllerCategorySelectedListener(new OnImageControllerCategorySelectedListener() {
			public void onImageControllerCategorySelectedListener(boolean isHeaderMode) {
				setHeaderViewMode(isHeaderMode);
			}
		});
		
		AdtLinearList adapter = new AdtLinearList(activity);
		// Removes the previous image view first, so repeated calls leave only one view in the
		// container.
		if(imageControllerView != null)
			container.removeView(imageControllerView);
		imageControllerView = imageSelectionController.prepareImageReplaceView(adapter);
		container.addView(imageControllerView);
	}
	
	/**
	 * Assigned in the constructor and toggled by setHeaderViewMode.
	 */
	private RadioGroup objectTypeSelector;
	/**
	 * One icon for the single "Internetmarke" list entry.
	 */
	private int[] getInternetMarkeResourceIds(){
		return new int[]{	
			R.drawable.menu_dpost
			};
	}
	
	private int[] getTextObjectsResourceImageIds(){
		return new int[]{	
			R.drawable.menu_ico_text_object,
			R.drawable.menu_ico_address_object,
			R.drawable.menu_ico_counter_object,
			R.drawable.menu_ico_datetime_object
			};
	}
	
	/**
	 * Fifteen entries, one per barcode position in setupBarcodeObjectsType, in the same order.
	 */
	private int[] getBarcodeResourceImageIds(){
		return new int[]{
			R.drawable.menu_ico_barcode_type_1_object,
			R.drawable.menu_ico_barcode_type_1_object,
			R.drawable.menu_ico_barcode_type_1_object,
			R.drawable.menu_ico_barcode_type_1_object,
			R.drawable.menu_ico_barcode_type_1_object,
			R.drawable.menu_ico_barcode_type_1_object,
			R.drawable.menu_ico_barcode_type_1_object,
			R.drawable.menu_ico_barcode_type_2_object,
			R.drawable.menu_ico_barcode_type_2_object,
			R.drawable.menu_ico_barcode_type_2_object,
			R.drawable.menu_ico_barcode_type_2_object,
			R.drawable.menu_ico_barcode_type_1_object,
			R.drawable.menu_ico_barcode_type_3_object,
			R.drawable.menu_ico_barcode_pdf,
			R.drawable.menu_ico_barcode_qr
		};
	}
	
	private int[] getShapeResourceImageIds(){
		return new int[]{	
			R.drawable.menu_ico_rectangle_object,
			R.drawable.menu_ico_circle_object,
			R.drawable.menu_ico_hor_line_object,
			R.drawable.menu_ico_vert_line_object
			};
	}

	public void setOnNewObjectSelectedListener(OnNewObjectSelectedListener listener){
		onNewObjectSelectedListener = listener;
	}

	/**
	 * Button ids not listed below leave UNKNOWN as the section passed on.
	 */
	public void onClick(View v) {
		Enums.ObjectAddingType objectAddingType = Enums.ObjectAddingType.UNKNOWN;
		switch (v.getId()) {
		case R.id.rbAddInternetMarke:
			objectAddingType = Enums.ObjectAddingType.INTERNETMARKE_OBJECT;
			break;
		case R.id.rbAddBarcodeObjects:
			objectAddingType = Enums.ObjectAddingType.BARCODE_OBJECTS;
			break;
		case R.id.rbAddImageObjects:
			objectAddingType = Enums.ObjectAddingType.IMAGE_OBJECT;
			break;
		case R.id.rbAddShapeObjects:
			objectAddingType = Enums.ObjectAddingType.SHAPE_OBJECTS;
			break;
		case R.id.rbAddTextObjects:
			objectAddingType = Enums.ObjectAddingType.TEXT_OBJECTS;
			break;
		}
		setListSourceWithType(objectAddingType);
	}
	
	/**
	 * How a position is read depends on the current section. The INTERNETMARKE list has one row,
	 * so any tap gives INTERNETMARKE_OBJECT. Taps in the image section return early because images
	 * are reported through OnImageSelectedListener.
	 */
	private OnItemClickListener getOnItemClickListener(){
		OnItemClickListener r = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GObjectType objectType = GObjectType.UNKNOWN_OBJECT;
				if(currentAddingSectionId == Enums.ObjectAddingType.TEXT_OBJECTS)
					objectType = setupTextObjectsType(position);
				if(currentAddingSectionId == Enums.ObjectAddingType.BARCODE_OBJECTS)
					objectType = setupBarcodeObjectsType(position);
				if(currentAddingSectionId == Enums.ObjectAddingType.SHAPE_OBJECTS)
					objectType = setupShapeObjectsType(position);
				if(currentAddingSectionId == Enums.ObjectAddingType.INTERNETMARKE_OBJECT)
                	objectType = GObjectType.INTERNETMARKE_OBJECT;
				if(currentAddingSectionId == Enums.ObjectAddingType.IMAGE_OBJECT)
					return;
				// Positions outside a mapping give UNKNOWN_OBJECT and are not reported.
				if(objectType == GObjectType.UNKNOWN_OBJECT)
					return;
                onNewObjectSelectedListener.onNewObjectItemSelected(objectType, null);
			}
		};
		return r;
	}
	
	/**
	 * Implemented here as anonymous classes that are passed to ImageSelectionController.
	 */
	interface OnImageSelectedListener{
		public void onImageSelected(byte[] title);
	}
	
	/**
	 * The flag is passed straight to setHeaderViewMode.
	 */
	interface OnImageControllerCategorySelectedListener{
		public void onImageControllerCategorySelectedListener(boolean init);
	}
}
