/*
 * String keys for intent extras and saved settings covering printer jobs, label editing state,
 * menus, sort orders and preferences. Most values repeat the constant name, but several differ in
 * spelling or case, so code must always use the constant rather than retyping the key. Where a key
 * names a stored setting, changing its string would leave values already saved under the old key
 * unreachable.
 */
package com.daltemex.icon.constants;

public class Key {
    /**
     * Keys for printer host, job progress and job status data.
     */
    public static final String PRINTER_HOST = "PRINTER_HOST";
    public static final String PRINTER_MAX_PROGRESS = "PRINTER_MAX_PROGRESS";
    public static final String PRINTER_JOB_STATUS = "PRINTER_JOB_STATUS";
    public static final String PRINTER_EXTRA = "PRINTER_EXTRA";
    public static final String PRINTER_JOB_STATUS_TYPE = "PRINTER_JOB_STATUS_TYPE";
    public static final String PRINTER_JOB_STATUS_MESSAGE = "PRINTER_JOB_STATUS_MESSAGE";
    public static final String PRINTER_JOB_COPIES_COUNT = "PRINTER_JOB_COPIES_COUNT";

    public static final String PRINT_COPIES_COUNT = "PRINT_COPIES_COUNT";

    public static final String IS_LOCKED = "IS_LOCKED";

    /**
     * The value has underscores that the constant name lacks, so a lookup by the literal
     * "ISADDINGNEWOBJECT" would not find it.
     */
    public static final String ISADDINGNEWOBJECT = "IS_ADDING_NEW_OBJECT";

    public static final String DONT_ASK_EQUEAL = "DONT_ASK_EQUEAL";
    public static final String DONT_ASK_NOT_EQUEAL = "DONT_ASK_NOT_EQUEAL";

    public static final String LABEL_TEMPLATE_FILE_NAME = "LABEL_TEMPLATE_FILE_NAME";
    public static final String LABEL_TEMPLATE_FROM_ASSETS = "LABEL_TEMPLATE_FROM_ASSETS";
    public static final String LAST_EDITED_LABEL_FILE_NAME = "LAST_EDITED_LABEL_FILE_NAME";
    public static final String LAST_EDITED_LABEL_FROM_ASSETS = "LAST_EDITED_LABEL_FROM_ASSETS";
    public static final String LAST_EDITED_LABEL_DPOST = "LAST_EDITED_LABEL_DPOST";

    public static final String LASTDEVICELANGUAGE = "LASTDEVICELANGUAGE";

    public static final String NEEDRETAKEIMAGEFROMCAMERA = "NEED_RETAKE_IMAGE_FROM_CAMERA";
    /**
     * These values use mixed or lower case, unlike the upper-case keys around them; string keys
     * compare case-sensitively, so the exact spelling matters.
     */
    public static final String DROPBOXACCESSTOKEN = "DropboxAccessToken";
    public static final String USPSMAILERID = "usps_mailer_id";
    public static final String MENU_ID = "MENU_ID";
    public static final String MENU_NAME = "MENU_NAME";

    public static final String NEED_OPEN_LEFT_PANEL = "NEED_OPEN_LEFT_PANEL";

    /**
     * Preference keys share a "pref_" prefix. PREF_REGION_SELECTION ("pref_region") and
     * PREF_REGION ("pref_Region") differ only in the case of one letter, so they name two separate
     * entries.
     */
    public static final String PREF_USE_METRIC = "pref_usemetric";
    public static final String PREF_REGION_SELECTION = "pref_region";
    public static final String PREF_LINK_TO_DPOST = "pref_link_To-DPost";
    public static final String PREF_LINK_TO_DROPBOX = "pref_Lenk_To_Dropbox";
    public static final String PREF_DPOST = "pref_DPost";
    public static final String PREF_FONT = "pref_Font";
    public static final String PREF_FONT_SIZE = "pref_FontSize";
    public static final String PREF_REGION = "pref_Region";
    public static final String PREF_DEBUG = "pref_Debug_Log";
    public static final String PREF_USPS_MAILER_ID = "pref_USPSMailerID";

    /**
     * Key names for the DPost login and password entries.
     */
    public static final String DPOSTLOGIN = "DPost_Login";
    public static final String DPOSTPASSWORD = "DPost_Password";

    /**
     * SELECTED_REGION and ISMETRIC_SELECTED are distinct keys from PREF_REGION_SELECTION and
     * PREF_USE_METRIC.
     */
    public static final String SELECTED_REGION = "selected_region";
    public static final String CUT_AFTER_EVRY_LABEL = "CUT_AFTER_EVRY_LABEL";
    public static final String RESTART_PRINTER_DISCOVERY = "RESTART_PRINTER_DISCOVERY";
    public static final String LABEL_PERCENT_SCALE = "LABEL_PERCENT_SCALE";
    public static final String ISMETRIC_SELECTED = "is_metric_selected";


    public static final String OBJECT_ADDING_MENU_INDEX = "OBJECT_ADDING_MENU_INDEX";

    public static final String SELECTED_DPOST_SLAVE_INDEX = "SELECTED_DPOST_SLAVE_INDEX";
    /**
     * One sort-type key per label source: saved, Dropbox, DPost and favorites.
     */
    public static final String SAVEDLABELSSORTTYPE = "SAVEDLABELSSORTTYPE";
    public static final String DROPBOXLABELSSORTTYPE = "DROPBOXLABELSSORTTYPE";
    public static final String DPOSTLABELSSORTTYPE = "DPOSTLABELSSORTTYPE";
    public static final String FAVORITESLABELSSORTTYPE = "FAVORITESLABELSSORTTYPE";
    public static final String IMAGE_GALLERY_TYPE = "IMAGE_GALLERY_TYPE";

    /**
     * Keys for a printer command, a print-only-displayed flag and a print service entry.
     */
    public static final String PRINTER_COMMAND = "PRINTER_COMMAND";
    public static final String PRINT_ONLY_DISPLAYED = "PRINT_ONLY_DISPLAYED";
    public static final String PRINT_SERVICE_KEY = "PRINT_SERVICE_KEY";
}
