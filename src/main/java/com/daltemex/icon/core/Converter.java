package com.daltemex.icon.core;

import android.content.Context;

/**
 * Unit conversions for label geometry. Labels are measured in twips: 1440 twips make an inch and
 * 20 twips a point, so one millimetre is 1440 / 25.4 ≈ 56.69 twips.
 */
public class Converter {
    public static final float TWIPS_PER_INCH = 1440.0f;
    public static final float TWIPS_PER_POINT = 20.0f;
    public static final float MM_PER_INCH = 25.4f;

    public static float inchToTwip(float inch) {
        return inch * TWIPS_PER_INCH;
    }

    public static float twipToInch(float twip) {
        return twip / TWIPS_PER_INCH;
    }

    public static float mmToTwip(float mm) {
        return mm * TWIPS_PER_INCH / MM_PER_INCH;
    }

    public static float twipToMm(float twip) {
        return twip * MM_PER_INCH / TWIPS_PER_INCH;
    }

    public static float ptToTwip(float pt) {
        return pt * TWIPS_PER_POINT;
    }

    public static float twipToPt(float twip) {
        return twip / TWIPS_PER_POINT;
    }

    /**
     * Screen pixels to twips at the device density, the inverse of the one-to-one render scale
     * (densityDpi / 1440 pixels per twip).
     */
    public static float pixelsToTWIP(int pixels, Context context) {
        return pixels * TWIPS_PER_INCH / Screen.getDeviceDensity(context);
    }
}
