package com.daltemex.icon.printer.printing;

public class CommandBytes {
    private static final byte ESC = 0x1B;

    /**
     * Built once when the class loads; isDaltemexPrinter sends this same ESC 'V' array.
     */
    public static final byte[] checkData = getVersionInformation();

    public static byte[] cut() {
        return new byte[]{ESC, 'E'};
    }

    static byte[] getUpdateStatus() {
        return new byte[]{ESC, 'U'};
    }

    public static byte[] getPrinterStatus() {
        return new byte[]{ESC, 'A'};
    }

    public static byte[] getVersionInformation() {
        return new byte[]{ESC, 'V'};
    }
}
