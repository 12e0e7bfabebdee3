/*
 * Java entry points to native routines that render a Bitmap into a printer output file at the
 * given path, returning an int status, and that process a Bitmap. The native library must be
 * loaded before any call, or the JVM throws UnsatisfiedLinkError.
 */
package com.daltemex.icon.core;

import android.graphics.Bitmap;

public class PrintWrapper {

    public static native int preparePrn(
            Bitmap bmpOrig,
            String sFullPrnPath,
            int iResolutionWidth,
            int iResolutionLength,
            int iResolutionWidthVal,
            int iResolutionLengthVal,
            boolean bIsODevice,
            boolean bEnableDithering,
            boolean bTuneDithering,
            boolean bCounterClockwise,
            String sLicCode,
            boolean bTopOb,
            boolean bContainer);

    /**
     * Takes the same inputs as preparePrn minus bEnableDithering, with the license code moved
     * last, so argument order differs between the two.
     */
    public static native int preparePrnV3(
            Bitmap bmpOrig,
            String  sFullPrnPath,
            int iResolutionWidth,
            int iResolutionLength,
            int iResolutionWidthVal,
            int iResolutionLengthVal,
            boolean bIsODevice,
            boolean bTuneDithering,
            boolean bCounterClockwise,
            boolean bTopOb,
            boolean bContainer,
            String sLicCode);


    public static native void processImage(Bitmap bitmap);
}
