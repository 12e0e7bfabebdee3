package com.daltemex.icon.core;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Display size and density of the device, in pixels and dots per inch.
 */
public class Screen {

    private static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * The density in dots per inch (160 on an mdpi screen).
     */
    public static float getDeviceDensity(Context context) {
        return getMetrics(context).densityDpi;
    }

    public static int getWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int getHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    /**
     * Millimetres to pixels along the x axis, at the screen's physical horizontal density.
     */
    public static float mmToPixelsX(Context context, float mm) {
        return mm / Converter.MM_PER_INCH * getMetrics(context).xdpi;
    }
}
