/*
 * Integer indices for the labels-and-templates categories, plus identifiers for action bar menu
 * items.
 */
package com.daltemex.icon.constants;

public class MenuConstant {
    /**
     * Values run from 0 to 9 without gaps, one per category.
     */
    public static final int MENU_LABELS_AND_TEMPLATES_FAVORITES = 0;
    public static final int MENU_LABELS_AND_TEMPLATES_ADDRESS = 1;
    public static final int MENU_LABELS_AND_TEMPLATES_SHIPPING = 2;
    public static final int MENU_LABELS_AND_TEMPLATES_FILING = 3;
    public static final int MENU_LABELS_AND_TEMPLATES_MULTIPROSE = 4;
    public static final int MENU_LABELS_AND_TEMPLATES_NAME_AND_VISITORS_BADGES = 5;
    public static final int MENU_LABELS_AND_TEMPLATES_CONTINUOUS_LABELS = 6;
    public static final int MENU_LABELS_AND_TEMPLATES_DROPBOX = 7;
    public static final int MENU_LABELS_AND_TEMPLATES_SAVED_LABELS = 8;
    public static final int MENU_LABELS_AND_TEMPLATES_DPOST = 9;

    /**
     * Declared as CharSequence rather than String, so comparisons with a String need equals on the
     * string form or a toString call.
     */
    public static final CharSequence ACTION_BAR_MENU_SAVE_AS = "ACTION_BAR_MENU_SAVE_AS";
    public static final CharSequence ACTION_BAR_MENU_SAVE_AS_TEMPLATE = "ACTION_BAR_MENU_SAVE_AS_TEMPLATE";
    public static final CharSequence ACTION_BAR_MENU_SAVE_TO_DROPBOX = "ACTION_BAR_MENU_SAVE_TO_DROPBOX";
    public static final CharSequence ACTION_BAR_MENU_SAND_AS_EMAIL = "ACTION_BAR_MENU_SAND_AS_EMAIL";
    public static final CharSequence ACTION_BAR_MENU_SHOW_SETTINGS = "ACTION_BAR_MENU_SHOW_SETTINGS";

}
