/*
 * Keeps the settings in a static in-memory map that init fills from the private "AppConfig"
 * preferences file. Getters read only that map and check the stored value's type, put methods
 * change only the map, and save writes the whole map back. save does nothing until init has set
 * the preferences handle, so init must come first. The permission helpers pair the platform's
 * grant check with stored flags that record a request was made, and those flags are saved as soon
 * as they are set. The public static fields hold run-time flags shared across the app.
 */
package com.daltemex.icon.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import com.daltemex.icon.data.fonts.GFont;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.util.FilesManager;
import com.daltemex.icon.util.LocalizationManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's own settings and run-time flags. Settings are read from memory; put calls change
 * them there at once, and save writes them to the "AppConfig" preferences file.
 */
public class AppConfig {

    public static boolean isTablet = false;
    public static boolean isSplashWasActive = false;
    /**
     * Set by the application's static initializer, before init runs.
     */
    public static boolean isFailedToLoadPrintingLib = false;
    public static float pixelInDP = 1;

    private static final String SETTINGS_FILE_NAME = "AppConfig";
    private static final String WORKING_DIR_NAME = "DaltemexIcon";
    private static final String CAMERA_PERMISSION_REQUESTED = "CAMERA_PERMISSION_REQUESTED";
    private static final String CONTACTS_PERMISSION_REQUESTED = "CONTACTS_PERMISSION_REQUESTED";
    private static final String WRITE_EXTERNAL_PERMISSION_REQUESTED = "WRITE_EXTERNAL_PERMISSION_REQUESTED";

    /**
     * Null until init runs, and save returns without writing while it is null.
     */
    private static SharedPreferences settings;
    /**
     * The live settings: what getAll returned at the last init, plus every put since then. Keys
     * leave the map only in init, so save rewrites every key it holds.
     */
    private static final Map<String, Object> values = new HashMap<String, Object>();
    /**
     * True when the store held no settings at the last init. With clear set, this is always true.
     */
    private static boolean newApplication;

    /**
     * Loads the stored settings. With clear set, every stored setting is removed first. A store
     * with no settings at all marks a new application.
     */
    public static synchronized void init(Context context, boolean clear) {
        settings = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        if (clear) {
            // The clear comes before getAll, so with clear set the map starts empty and the app
            // counts as new.
            settings.edit().clear().commit();
        }
        // The map is emptied before it is loaded, so values put after a previous init but never
        // saved do not survive a second init.
        values.clear();
        values.putAll(settings.getAll());
        newApplication = values.isEmpty();
    }

    public static boolean isNewApplication() {
        return newApplication;
    }

    /**
     * Loads what the screens need before the first label is shown: the localized strings (before
     * any text object is made), the label catalog, the internal folders and the fonts.
     */
    public static void initApplicationData(Context context) {
        LocalizationManager.getInstance().initLocalizationStrings(context);
        Catalog.load(context);
        FilesManager.createInternalFolderStructure(context);
        GFont.init();
    }

    public static synchronized void save() {
        if (settings == null) return;
        SharedPreferences.Editor editor = settings.edit();
        // Each value is written with the editor method for its boxed type, and anything else goes
        // in as its String.valueOf text. For example, putInt("k", 3) is stored as the int 3, and
        // putString("k", "3") as the text "3".
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else {
                editor.putString(entry.getKey(), String.valueOf(value));
            }
        }
        // apply writes in the background and reports no result or error to the caller.
        editor.apply();
    }

    /**
     * This is the app's default preferences file, separate from the "AppConfig" store, and its
     * values are not in the in-memory map.
     */
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The app's folder in external storage, without a trailing separator.
     */
    public static String getApplicationWorkingDir() {
        // With the external root at <root>, this gives <root>/DaltemexIcon.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + WORKING_DIR_NAME;
    }

    public static void createExternalFoldersStructure(Context context) {
        FilesManager.createExternalFolderStructure(context);
    }

    //region settings
    public static synchronized boolean getBoolean(String key, boolean defaultValue) {
        Object value = values.get(key);
        // A value stored with another type gives the default. After putInt("k", 1),
        // getBoolean("k", true) returns true.
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public static synchronized int getInt(String key) {
        Object value = values.get(key);
        // An unset key and a non-Integer value both give 0, so a stored 0 can't be told apart from
        // a missing one.
        return value instanceof Integer ? (Integer) value : 0;
    }

    public static synchronized float getFloat(String key) {
        Object value = values.get(key);
        return value instanceof Float ? (Float) value : 0;
    }

    /**
     * An unset key gives "".
     */
    public static String getString(String key) {
        return getString(key, "");
    }

    public static synchronized String getString(String key, String defaultValue) {
        Object value = values.get(key);
        // Numbers are not converted to text. After putInt("k", 7), getString("k") returns the
        // default.
        return value instanceof String ? (String) value : defaultValue;
    }

    public static synchronized void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public static synchronized void putInt(String key, int value) {
        values.put(key, value);
    }

    public static synchronized void putFloat(String key, float value) {
        values.put(key, value);
    }

    public static synchronized void putString(String key, String value) {
        values.put(key, value);
    }

    /**
     * With saveNow set, all settings are written at once.
     */
    public static void putString(String key, String value, boolean saveNow) {
        putString(key, value);
        // save writes every pending change in the map, not only this key.
        if (saveNow) {
            save();
        }
    }
    //endregion

    //region permissions
    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isWriteToExternalPermissionGranted(Context context) {
        // True when either write or read storage access is granted, so a read-only grant also
        // counts.
        return isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean isReadContactsGranted(Context context) {
        return isGranted(context, Manifest.permission.READ_CONTACTS);
    }

    public static boolean isCameraPermissionGranted(Activity activity) {
        return isGranted(activity, Manifest.permission.CAMERA);
    }

    public static boolean getWriteExternalPermissionRequested() {
        return getBoolean(WRITE_EXTERNAL_PERMISSION_REQUESTED, false);
    }

    public static boolean getContactsPermissionRequested() {
        return getBoolean(CONTACTS_PERMISSION_REQUESTED, false);
    }

    public static boolean getCameraPermissionIsRequested() {
        return getBoolean(CAMERA_PERMISSION_REQUESTED, false);
    }

    public static void setWriteToExternalPermissionRequested() {
        // Saved at once, so the flag is kept even if no later save runs.
        putBoolean(WRITE_EXTERNAL_PERMISSION_REQUESTED, true);
        save();
    }

    public static void setContactsPermissionRequested() {
        putBoolean(CONTACTS_PERMISSION_REQUESTED, true);
        save();
    }

    public static void setCameraPermissionRequested() {
        putBoolean(CAMERA_PERMISSION_REQUESTED, true);
        save();
    }
    //endregion
}
