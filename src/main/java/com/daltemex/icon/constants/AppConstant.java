/*
 * Shared constants: broadcast action names for printer, network, Wi-Fi and Dropbox events, timing
 * values, activity request codes, menu indices, custom label length limits, the default template
 * asset path, the printer port, a region code and a photo size limit.
 */
package com.daltemex.icon.constants;

public class AppConstant {

    /**
     * Each action string carries the package name as a prefix, so it cannot clash with action
     * names broadcast by other apps.
     */
    public static final String ACTION_PRINTERS_LIST_CHANGED = "com.daltemex.icon.ACTION_PRINTERS_LIST_CHANGED";
    public static final String ACTION_PRINTER_ERROR_OCCURED = "com.daltemex.icon.ACTION_PRINTER_ERROR_OCCURED";
    public static final String ACTION_PRINTER_CANT_GET_STATUS = "com.daltemex.icon.ACTION_PRINTER_CANT_GET_STATUS";
    public static final String ACTION_PRINTING_FINISHED = "com.daltemex.icon.ACTION_PRINTING_FINISHED";
    public static final String ACTION_NETWORK_SCANNING_BEGAN = "com.daltemex.icon.ACTION_NETWORK_SCANNING_BEGAN";
    public static final String ACTION_NETWORK_SCANNING_COMPLETED = "com.daltemex.icon.ACTION_NETWORK_SCANNING_COMPLETED";
    public static final String ACTION_PRINTER_SELECTED = "com.daltemex.icon.ACTION_PRINTER_SELECTED";
    public static final String ACTION_PRINTING_STATUS = "com.daltemex.icon.ACTION_PRINTING_STATUS";
    public static final String ACTION_PRINTER_STATUS_CHANGED = "com.daltemex.icon.ACTION_PRINTER_STATUS_CHANGED";
    public static final String ACTION_WIFI_STATE_CHANGED = "com.daltemex.icon.ACTION_WIFI_STATE_CHANGED";

    /*DROPBOX ACTIONS*/
    public static final String ACTION_DROPBOX_FIRST_SYNC_BEGAN = "com.daltemex.icon.ACTION_DROPBOX_FIRST_SYNC_BEGAN";
    public static final String ACTION_DROPBOX_FIRST_SYNC_COMPLETED = "com.daltemex.icon.ACTION_DROPBOX_FIRST_SYNC_COMPLETED";
    public static final String ACTION_FILE_FROM_DROPBOX_REMOVED = "com.daltemex.icon.ACTION_FILE_FROM_DROPBOX_REMOVED";
    public static final String ACTION_DROPBOX_UPDATE_DATASOURCE = "com.daltemex.icon.ACTION_DROPBOX_UPDATE_DATASOURCE";
    public static final String ACTION_DROPBOX_REMOTE_CHANGES_APPEARS = "com.daltemex.icon.ACTION_DROPBOX_REMOTE_CHANGES_APPEARS";
    public static final String ACTION_DROPBOX_ACCOUNT_CHANGED = "com.daltemex.icon.ACTION_DROPBOX_ACCOUNT_CHANGED";
    public static final String ACTION_DROPBOX_FILE_REMOVED = "com.daltemex.icon.ACTION_DROPBOX_FILE_REMOVED";

    /**
     * Declared as int, while the status interval below is a long.
     */
    public static final int CONNECTION_TIMEOUT = 2000;

    public static final long PRINTER_UPDATE_STATUS_TIME_INTERVAL = 4000;

    /**
     * Request codes are compared against each other when results come back, so each must differ
     * from the rest; the camera code at 1888 sits next to the font chooser code at 1889.
     */
    public static final int REQUEST_CODE_FONT_CHOOSER = 1889;
    public static final int REQUEST_OPEN_SETTTINGS = 1500;
    public static final int REQUEST_CODE_CLOSE = 1600;

    public static final int REQUEST_ADD_INTERNETMARKE = 5000;

    /**
     * Top-level menu indices, separate from the category indices in MenuConstant.
     */
    public static final int MENU_LABELS_AND_TEMPLATES = 0;
    public static final int MENU_ADDRESS_BOOK = 1;

    /**
     * Lower and upper custom label length bounds, one pair per unit system; for example 1.10 in ×
     * 25.4 = 27.94 mm, which the metric minimum rounds to 28.0.
     */
    public static final float MINCUSTOMSIZELENGTHINCH = (float) 1.10;
    public static final float MAXCUSTOMSIZELENGTHINCH = (float) 106.30;
    public static final float MINCUSTOMSIZELENGTHMM = (float) 28.0;
    public static final float MAXCUSTOMSIZELENGTHMM = (float) 2800.0;
    /**
     * A twip is 1/1440 inch, so 153070 / 1440 ≈ 106.30 in, the same value as the inch maximum
     * above.
     */
    public static final int MAXLABELLENGTHTWIP = 153070;
    /**
     * Kept as a string rather than a float.
     */
    public static final String MINLEADERTRAILERSTRING = "1.27";
    public static final int REQUEST_CODE_CAMERA = 1888;

    public static final String DEFAULT_TEMPLATE= "templates/Standard Address Label - Address.DaltemexLbl";

    /**
     * 9100 is the conventional port for raw TCP printing.
     */
    public static final int DALTEMEX_PRINTER_PORT = 9100;
    public static final String DE_REGION = "DE";

    /**
     * Evaluates to 512000 (500 × 1024); the product is computed as int and then widened to long.
     */
    public static final long MAX_PHOTO_SIZE = 500 * 1024;

    public static final String APP_KEY ="YOUR_DROPBOX_APP_KEY";

}
