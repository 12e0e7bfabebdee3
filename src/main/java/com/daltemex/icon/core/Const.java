/*
 * Shared constants: time spans in milliseconds, byte sizes in bytes, and single characters for
 * newline and left and right arrows.
 */
package com.daltemex.icon.core;

public class Const {
    /**
     * HOUR and DAY build on MIN, so DAY is 86,400,000 ms.
     */
    public static final long MIN = 60*1000;
    public static final long HOUR = 60*MIN;
    public static final long DAY = 24*HOUR;

    public static final long SEC = 1000;

    public static final int KB = 1024;
    public static final int MB = 1024*KB;
    public static final int GB = 1024*MB;

    public static final char NL = '\n';
    public static final char AR_L = '⇠';
    public static final char AR_R = '⇢';
}
