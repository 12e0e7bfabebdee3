/*
 * Sets up process-wide state when the app starts. onCreate turns on crash reporting, initializes
 * AppConfig and fills its device fields, writes first-run defaults and loads print and debug
 * settings. It then installs a printer discovery backend chosen by Android version. The static
 * block loads the native printing library when the class loads, before onCreate runs, and records
 * a failure in AppConfig instead of stopping.
 */
package com.daltemex.icon;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.gdata.GBaseManager;
import com.daltemex.icon.printer.PrintOptions;
import com.daltemex.icon.printer.printers.Printers;
import com.daltemex.icon.printer.printers.PrintersJmDNS;
import com.daltemex.icon.printer.printers.PrintersNSD;
import com.daltemex.icon.util.DebugManager;
import com.daltemex.icon.util.Utility;

import java.util.Locale;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * ACRA reads this annotation once ACRA.init runs, and on a crash it shows a dialog built from
 * these string resources.
 */
@ReportsCrashes(mailTo = "crash-reports@mail.example",
        mode = ReportingInteractionMode.DIALOG,
        resToastText = R.string.crash_toast_text,
        resDialogText = R.string.crash_dialog_text,
        resDialogIcon = android.R.drawable.ic_dialog_info,
        resDialogTitle = R.string.crash_dialog_title,
        resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
        resDialogOkToast = R.string.crash_dialog_ok_toast
)

public class AppDaltemexIcon extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first so that a crash anywhere later in onCreate is already reported;
        // AppConfig.init must come before any AppConfig field or put below.
        ACRA.init(this);
        AppConfig.init(getBaseContext(), false);
        AppConfig.isTablet = getBaseContext().getResources().getBoolean(R.bool.isTablet);
        AppConfig.pixelInDP = Utility.getDPIValueFromInt(1, getBaseContext());
        GBaseManager.appColorMain = getResources().getColor(R.color.Daltemex_Color_MainGreen);

        // On a new installation, the object adding menu index starts at 0 and is saved at once.
        if (AppConfig.isNewApplication()) {
            AppConfig.putInt("OBJECT_ADDING_MENU_INDEX", 0);
            AppConfig.save();
        }

        PrintOptions.getInstance().load();

        DebugManager.getInstance().init();

        // isFirstLaunch reads and clears its flag in one call, so the defaults are written only on
        // the first start that finds no stored flag.
        if (isFirstLaunch(getBaseContext())) {
            setupDefaultAppPreferences(getBaseContext());
        }

        // API levels below 21 use the JmDNS backend; Lollipop and later use the NSD backend.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Printers.initInstance(new PrintersJmDNS());
        } else {
            Printers.initInstance(new PrintersNSD());
        }
    }

    /**
     * Locale.equals compares language, country and variant, so only en_US matches Locale.US. For
     * example, en_US gives region US and non-metric, de_DE gives DE and metric, and es_US gives US
     * from getCountry with metric.
     */
    private static void setupDefaultAppPreferences(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        // region and units follow the device locale
        Locale currentLocale = context.getResources().getConfiguration().locale;
        if (currentLocale.equals(Locale.US)) {
            AppConfig.putString("selected_region", "US");
            AppConfig.putBoolean("is_metric_selected", false);
        } else {
            AppConfig.putString("selected_region", currentLocale.getCountry());
            AppConfig.putBoolean("is_metric_selected", true);
        }
        AppConfig.putInt("SAVEDLABELSSORTTYPE", 0);
        AppConfig.putInt("FAVORITESLABELSSORTTYPE", 0);
        AppConfig.save();

        editor.putString("pref_region", currentLocale.equals(Locale.US) ? "US" : currentLocale.getCountry());
        // Stored as the text "true" for en_US and "false" for every other locale.
        editor.putString("pref_usemetric", currentLocale.equals(Locale.US) ? "true" : "false");
        editor.apply();
    }

    /**
     * Returns true when the key is absent, and writes false before returning, so every later call
     * returns false.
     */
    private static boolean isFirstLaunch(Context context) {
        SharedPreferences isFirstLaunchPrefs = context.getSharedPreferences("isfirstLaunch", MODE_PRIVATE);
        boolean isFirstLaunch = isFirstLaunchPrefs.getBoolean("isFirstLaunch", true);
        SharedPreferences.Editor editor = isFirstLaunchPrefs.edit();
        editor.putBoolean("isFirstLaunch", false);
        editor.apply();
        return isFirstLaunch;
    }

    static {
        // A missing library sets the flag and the app keeps starting.
        try {
            System.loadLibrary("DaltemexIconPrinting");
        } catch (UnsatisfiedLinkError e) {
            AppConfig.isFailedToLoadPrintingLib = true;
            e.printStackTrace();
        }
    }
}
