/*
 * Caches localized UI strings from Android resources in a lazily created singleton, so other code
 * can read them through getters without a Context. initLocalizationStrings must run before those
 * getters are used; until then most message fields are null, while the placeholder and permission
 * fields are empty strings. It reloads only on the first call in the process, or when the device's
 * ISO3 language differs from the one stored in AppConfig. A reload also pushes error strings and
 * images into BarcodeHelper, resets cartridge data and rebuilds the static object-name map. The
 * static helpers and array builders read resources from the passed Context on every call instead
 * of using the cache.
 */
package com.daltemex.icon.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.daltemex.icon.R;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.data.labels.catalog.CartridgeInfo;
import com.daltemex.icon.data.labels.catalog.LabelCartridgeCompatible;
import com.daltemex.icon.gdata.objects.Barcodes.BarcodeHelper;

import java.util.HashMap;
import java.util.Locale;

public class LocalizationManager {

	/**
	 * Created on the first getInstance call and then reused for the life of the class.
	 */
	private static LocalizationManager instance = null;

	public static LocalizationManager getInstance() {
		if (instance == null) {
			instance = new LocalizationManager();
		}
		return instance;
	}

	/**
	 * Maps data-type keys such as "TextData" to localized base names. It stays null until
	 * setupBaseObjectNames runs, so getBaseObjectLocalizedName needs initLocalizationStrings to
	 * have run first.
	 */
	private static HashMap<String, String> objectBaseNames;

	//#region LOCALIZATION

	// loaded strings
	private String msgDoorOpen;
	private String msgLoadError;
	private String msgNoCartridge;
	private String msgCartridgeEmpty;
	private String msgBadCartridge;
	private String msgPrintCanContinue;
	private String msgPrintError;
	private String msgInternetMarkeDoesNotFit;
	
	private String msgPrinterNotLocated;
	private String msgPleaseSelectPrinter;
	private String msgDeviceIsUnreachable;

	private String helpItemSoftwareHelp;
	private String helpItemGoToSupport;
	private String helpItemDaltemexSite;
	private String helpItemPrinterTips;

	private String dpostUnknownUserPassword;
	private String dpostUserTemporaryLocked;
	private String dpostDeleteLabelAlertTitle;

	/**
	 * Needed because the stored language persists across launches but these fields do not, so the
	 * first call in a new process must load even when the language matches.
	 */
	private boolean isLocManagerLoaded = false;

	// load all strings
	public void initLocalizationStrings(Context context) {

		String lastLanguage = AppConfig.getString("LASTDEVICELANGUAGE");

		// Reloads when the language changed or nothing is loaded yet. For example, stored "eng"
		// and device "deu" reloads; stored "eng", device "eng" and already loaded skips
		// everything.
		if (!Locale.getDefault().getISO3Language().equals(lastLanguage) || !getIsLocManagerLoaded()) {

			// Captured now but written back only at the end, so the next call compares against the
			// language these strings were actually loaded for.
			lastLanguage = Locale.getDefault().getISO3Language();
			
			permissionDeniedCameraRollTitle = context.getResources().getString(R.string.pi_camera_roll_permission_denied_title);
			permissionDeniedCameraRollMessage = context.getResources().getString(R.string.pi_camera_roll_permission_denied_msg);
			permissionDeniedPhotoTitle = context.getResources().getString(R.string.pi_camera_permission_denied_title);
			permissionDeniedPhotoMessage = context.getResources().getString(R.string.pi_camera_permission_denied_msg);
			permissionDeniedSaveTitle = context.getResources().getString(R.string.pi_write_external_permission_denied_title);
			permissionDeniedSaveMessage = context.getResources().getString(R.string.pi_write_external_permission_denied_msg);
			permissionDeniedSendEmailMessage = context.getResources().getString(R.string.pi_write_external_permission_denied_send_email_msg);
			permissionDeniedSaveDropboxMessage = context.getResources().getString(R.string.pi_write_external_permission_denied_save_dropbox_msg);
			permissionDeniedInstallFontMessage = context.getResources().getString(R.string.pi_write_external_permission_denied_install_font_msg);

			textPlaceholderText = context.getResources().getString(R.string.pi_text_object_placeholder_string);
			addressPlaceholderText = context.getResources().getString(R.string.pi_address_object_placeholder_string);
			datetimePlaceholderText = context.getResources().getString(R.string.pi_datetime_placeholder);
			
			msgDoorOpen = context.getResources().getString(R.string.door_open_alert_informative_text);
			msgLoadError = context.getResources().getString(R.string.load_error_alert_informative_text);
			msgNoCartridge = context.getResources().getString(R.string.cartridge_missed_alert_informative_text);
			msgBadCartridge = context.getResources().getString(R.string.bad_cartridge_alert_informative_text);
			msgPrintCanContinue = context.getResources().getString(R.string.pi_print_can_continue_message);
			msgCartridgeEmpty = context.getResources().getString(R.string.load_error_state_message);
			msgPrintError = context.getResources().getString(R.string.Printer_Error);

			
			msgPrinterNotLocated = context.getResources().getString(R.string.software_cannot_be_launched_alert_title);
			msgPleaseSelectPrinter = context.getResources().getString(R.string.Please_select_a_printer);
			msgDeviceIsUnreachable = context.getResources().getString(R.string.Network_device_is_unreachable);
			
			helpItemSoftwareHelp = context.getResources().getString(R.string.help_title);
			helpItemGoToSupport = context.getResources().getString(R.string.pi_goto_daltemex_support_title);
			helpItemDaltemexSite = context.getResources().getString(R.string.pi_goto_daltemex_site_title);
			helpItemPrinterTips = context.getResources().getString(R.string.pi_printer_tips_title);
			
			dpostUnknownUserPassword = context.getResources().getString(R.string.pi_unknow_user_or_invalide_pwd);
			dpostUserTemporaryLocked = context.getResources().getString(R.string.pi_user_locked);
			msgInternetMarkeDoesNotFit = context.getResources().getString(R.string.pi_internetmarke_does_not_fit);
			dpostDeleteLabelAlertTitle = context.getResources().getString(R.string.pi_dpost_delete_warning);

			// Both arrays are handed to BarcodeHelper whole, in their resource order, on every
			// reload.
			String[] errorCodeStrings = context.getResources().getStringArray(R.array.errorCodeStrings);
			String[] errorTitleStrings = context.getResources().getStringArray(R.array.errorTitleStrings);

			// The two images are decoded only once, guarded by BarcodeHelper's flag, while the
			// strings below are replaced on each reload.
			if (!BarcodeHelper.sharedinstance().getIsErrorImagesLoaded()) {
				Bitmap erImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.error_error);
				BarcodeHelper.sharedinstance().setErrorImage(erImg);
				erImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.error_caution);
				BarcodeHelper.sharedinstance().setCautionImage(erImg);
			}

			BarcodeHelper.sharedinstance().setErrorCodeString(errorCodeStrings);
			BarcodeHelper.sharedinstance().setErrorTitleStrings(errorTitleStrings);

			// Cartridge data is reset before LabelCartridgeCompatible is re-initialized from the
			// context, and this order is kept on each reload.
			CartridgeInfo.resetCartridges();
			// refresh LabelCartridgeCompatible
			LabelCartridgeCompatible.init(context);
            // Rebuilds the static name map so object base names follow the new language.
            setupBaseObjectNames(context);
			
			//get font data
			SharedPreferences sp = AppConfig.getDefaultSharedPreferences(context);
			// Read from the default shared preferences, with the literal default used when the key
			// is absent.
			defaultFontName = sp.getString("pref_Font", "Roboto Serif");

			String defaultFontSizeStr = sp.getString("pref_FontSize", "4");
			// The preference is stored as text, so "4" becomes 4.0f. A non-integer value throws
			// NumberFormatException here, which leaves the language unsaved and the loaded flag
			// false, so the next call retries the whole reload.
			int defaultFontSizeInt = Integer.valueOf(defaultFontSizeStr).intValue();
			defaultFontSize = defaultFontSizeInt;
			fontSizeMask = context.getResources().getString(R.string.pi_font_size_mask);
			//------------------
			AppConfig.putString("LASTDEVICELANGUAGE", lastLanguage);
			AppConfig.save();
		}
		// Set even when the reload was skipped, because the stored language matched and the fields
		// were already filled.
		isLocManagerLoaded = true;
	}
	//-------------------------
	// -- layout strings
	
	private String textPlaceholderText = "";
	private String addressPlaceholderText = "";
	private String datetimePlaceholderText = "";
	

	private String permissionDeniedSaveTitle = "";
	private String permissionDeniedSaveMessage = "";
	private String permissionDeniedSendEmailMessage = "";
	private String permissionDeniedSaveDropboxMessage = "";
	private String permissionDeniedInstallFontMessage = "";

	private String permissionDeniedCameraRollTitle = "";
	private String permissionDeniedCameraRollMessage = "";
	private String permissionDeniedPhotoTitle = "";
	private String permissionDeniedPhotoMessage = "";
	
	//Fonts
	private String defaultFontName;
	private String fontSizeMask;

	private float defaultFontSize;

	

	
	//-------------------------
	public void setDefaultFontName(String defaultFontName) {
		this.defaultFontName = defaultFontName;
	}

	public void setDefaultFontSize(float defaultFontSize) {
		this.defaultFontSize = defaultFontSize;
	}

	

	
	public String getDefaultFontName() {
		return defaultFontName;
	}
	public float getDefaultFontSize() {
		return defaultFontSize;
	}

	public String getFontSizeMask(){
		return fontSizeMask;
	}

	public String getMsgPrintCanContinue() {
		return msgPrintCanContinue;
	}

	public String getDpostUnknownUserPassword(){
		return dpostUnknownUserPassword;
	}

	public String getDpostUserTemporaryLocked(){
		return dpostUserTemporaryLocked;
	}

	public String getDpostDeleteLabelAlertTitle(){
		return dpostDeleteLabelAlertTitle;
	}

	/**
	 * Builds display text for a date object's mode. For example, "DaysFromToday" with value "3"
	 * gives the today string + " + 3 " + the days string. "SelectedDate" returns value unchanged,
	 * and any other name falls back to the today string. A null dateInfoName throws
	 * NullPointerException from the string switch.
	 */
	public String getDatetimeDateInfoDisplayValue(Context context, String dateInfoName, String value){

        String display = value;

        switch(dateInfoName){

            case "Today":
                display = getResourceStringById(R.string.pi_templates_and_labels_pane_today, context);
                break;

            case "DaysFromToday":

                String days = getResourceStringById(R.string.pi_datetime_days, context);
                String today = getResourceStringById(R.string.pi_templates_and_labels_pane_today, context);

                display = today + " + " + value + " " + days;

                break;

            case "SelectedDate":

                display = value;

                break;

            default:
                display = getResourceStringById(R.string.pi_templates_and_labels_pane_today, context);
                break;
        }

        return display;
    }

	/**
	 * Index order is fixed as help, support, site, tips. Each entry is null until
	 * initLocalizationStrings has run.
	 */
	public String[] getHelpMenuItemsTitles(){
		return new String[]
				{
						helpItemSoftwareHelp,
						helpItemGoToSupport,
						helpItemDaltemexSite,
						helpItemPrinterTips
				};
	}

	public String getPermissionDeniedCameraRollTitle(){
		return permissionDeniedCameraRollTitle;
	}
	public String getPermissionDeniedCameraRollMessage(){
		return permissionDeniedCameraRollMessage;
	}
	
	public String getMsgInternetMarkeDoesNotFit(){
		return msgInternetMarkeDoesNotFit;
	}


	public String getPermissionDeniedPhotoTitle(){
		return permissionDeniedPhotoTitle;
	}
	public String getPermissionDeniedPhotoMessage(){
		return permissionDeniedPhotoMessage;
	}
	
	//-------------------------
	public String getPermissionDeniedSaveTitle(){
		return permissionDeniedSaveTitle;
	}
	public String getPermissionDeniedSaveMessage(){
		return permissionDeniedSaveMessage;
	}
	public String getPermissionDeniedSendEmailMessage(){
		return permissionDeniedSendEmailMessage;
	}
	public String getPermissionDeniedSaveDropboxMessage(){
		return permissionDeniedSaveDropboxMessage;
	}
	public String getPermissionDeniedInstallFontMessage(){
		return permissionDeniedInstallFontMessage;
	}
	//-------------------------
	private static void setupBaseObjectNames(Context context) {
		objectBaseNames = null;
		if (objectBaseNames == null) {
			// Rebuilt on each call, so names follow the current language. The "InternetmarkeData"
			// entry is a fixed literal rather than a resource string.
			objectBaseNames = new HashMap<String, String>();
			objectBaseNames.put("TextData", context.getResources().getString(R.string.text_id));
			objectBaseNames.put("AddressData", context.getResources().getString(R.string.address_id));
			objectBaseNames.put("CounterData", context.getResources().getString(R.string.counter_id));
			objectBaseNames.put("DateTimeData", context.getResources().getString(R.string.date_time_id));
			objectBaseNames.put("BarcodeData", context.getResources().getString(R.string.barcode_id));
			objectBaseNames.put("RectangleData", context.getResources().getString(R.string.rectangle_id));
			objectBaseNames.put("CircleData", context.getResources().getString(R.string.circle_id));
			objectBaseNames.put("LineData", context.getResources().getString(R.string.line_id));
			objectBaseNames.put("ImageData", context.getResources().getString(R.string.image_id));
			objectBaseNames.put("InternetmarkeData", "INTERNETMARKE");
		}
	}

	/**
	 * Returns null for a key not in the map.
	 */
	public static String getBaseObjectLocalizedName(String baseDataType) {
		return objectBaseNames.get(baseDataType);
	}

    /**
     * The table variant drops the third option. Indexes 0 and 1 mean the same mode in both arrays.
     */
    public static String[] getLocalizedTextScaleTitles(Context context, boolean isForTable) {
        String shrinkToFit = context.getResources().getString(R.string.pi_text_scaling_mode_shrink_to_fit);
        String autoFit = context.getResources().getString(R.string.pi_text_scaling_mode_auto_fit);

        String[] localizedArr;

        if (isForTable) {
            localizedArr = new String[] {
                    shrinkToFit, autoFit
            };
        }
        else {
            localizedArr = new String[] {
                    shrinkToFit, autoFit, context.getResources().getString(R.string.pi_text_scaling_mode_none)
            };
        }

        return localizedArr;
    }
	
	public String[] getLocalizedClipArtCategories(Context context) {
		String[] localizedArr = new String[] {
				context.getResources().getString(R.string.places),
				context.getResources().getString(R.string.occasions),
				context.getResources().getString(R.string.warnings),
		};
		
		return localizedArr;
	}

	public String[] getImageReplaceMenus(Context context) {
		String[] localizedArr = new String[] {
				context.getResources().getString(R.string.clip_art_title),
				context.getResources().getString(R.string.pi_images_title),
				context.getResources().getString(R.string.pi_photo_title)
		};

		return localizedArr;
	}

	public String[] getTextObjectsLocalizedNames(Context context){
		
		String[] localizedArr = new String[] {
			context.getResources().getString(R.string.pi_text_user_friendly_name), 
			context.getResources().getString(R.string.pi_address_user_friendly_name), 
			context.getResources().getString(R.string.pi_counter_user_friendly_name), 
			context.getResources().getString(R.string.pi_date_time_user_friendly_name)
		};	
		
        return localizedArr;
	}

    public String[] getShapeObjectsLocalizedNames(Context context){

        String[] localizedArr = new String[] {
                context.getResources().getString(R.string.pi_rectangle_user_friendly_name),
                context.getResources().getString(R.string.pi_circle_user_friendly_name),
                context.getResources().getString(R.string.pi_line_horizontal_user_friendly_name),
                context.getResources().getString(R.string.pi_line_vertical_user_friendly_name),
        };
        return localizedArr;
    }

    /**
     * Resolves directly from the given Context, so the result reflects its current configuration,
     * not the cached fields.
     */
    public static String getResourceStringById(int resourceId, Context context) {
		return context.getResources().getString(resourceId);
	}

	public static String getResourceString(String resourceName, Context context) {
		// getIdentifier returns 0 when no string resource has that name, and getString(0) then
		// throws Resources.NotFoundException.
		int id = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
		return context.getResources().getString(id);
	}

	public String getMsgDoorOpen() {
		return msgDoorOpen;
	}

	public String getMsgLoadError() {
		return msgLoadError;
	}

	public String getMsgNoCartridge() {
		return msgNoCartridge;
	}

	public String getMsgPrintError() {
		return msgPrintError;
	}

	public String getMsgCartridgeIsEmpty() {
		return msgCartridgeEmpty;
	}

	public String getMsgPleaseSelectPrinter() {
		return msgPleaseSelectPrinter;
	}

	public String getMsgDeviceIsUnreachable() {
		return msgDeviceIsUnreachable;
	}

	public String getMsgPrinterNotLocated() {
		return msgPrinterNotLocated;
	}

	public String getMsgBadCartridge() {
		return msgBadCartridge;
	}


	private boolean getIsLocManagerLoaded(){
		return isLocManagerLoaded;
	}

	// return localized name for subcategory
	public String getSubcategoryLocalizedName(String key, Context context) {
		// The key is used directly as a string resource name, so an unknown key throws as
		// described for getResourceString.
		return getResourceString(key,context);
	}

	//--------------------------
	public String getTextPlaceHolderText(){
		return textPlaceholderText;
	}

	public String getAddressPlaceHolderText(){
		return addressPlaceholderText;
	}

	public String getDatetimePLaceholderText(){
		return datetimePlaceholderText;
	}

	//-----------------------------

	public String getMergeFieldSuffix(){

		// Fixed text, not read from resources, and it ends with a space.
		return "Field ";
	}
	//#endregion
}
