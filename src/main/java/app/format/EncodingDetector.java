/*
 * Guesses a file's character encoding from up to its first 512 bytes. A byte-order mark selects a
 * UTF-32 or UTF-16 variant or UTF-8; otherwise windows-1251 is returned once those bytes decode,
 * and UTF-8 is the fallback.
 */
package app.format;

import java.io.File;
import java.io.FileInputStream;

public class EncodingDetector
{
    static int bufferSize = 512;

    public static String detectEncoding(String file_name)
    {
        byte[] bytes = new byte[bufferSize];
        int blen = 0;

        File file = new File(file_name);

        try {
            FileInputStream fis;
            fis = new FileInputStream(file);
            blen = fis.read(bytes);
            fis.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // A failed open or read leaves blen at 0, and read returns -1 for an empty file, so both
        // give UTF-8.
        if (blen <= 0 || blen > bufferSize) return "UTF-8";
        // UTF-32 checks must come first, because the UTF-32LE mark FF FE 00 00 begins with the
        // UTF-16LE mark FF FE.
        if (blen > 3 && bytes[0] == 0 && bytes[1] == 0 && bytes[2] == (byte)0xFE && bytes[3] == (byte) 0xFF) return "UTF-32BE";
        if (blen > 3 && bytes[0] == (byte)0xFF && bytes[1] == (byte)0xFE && bytes[2] == (byte) 0 && bytes[3] == (byte) 0) return "UTF-32LE";
        if (blen > 1 && bytes[0] == (byte)0xFE && bytes[1] == (byte) 0xFF) return "UTF-16BE";
        if (blen > 1 && bytes[0] == (byte)0xFF && bytes[1] == (byte) 0xFE) return "UTF-16LE";
        if (blen > 2 && bytes[0] == (byte)0xEF && bytes[1] == (byte)0xBB && bytes[2] == (byte) 0xBF) return "UTF-8";
        if (0 < 4)
        {
            try
            {
                // Decoding only the bytes actually read keeps the zero-filled tail of the buffer
                // out of the test.
                byte[] r = copyBytes(blen, bytes);
                new String(r, "windows-1251");
                return "windows-1251";
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return "UTF-8";
    }

    /* Copies the first bytesReadSize bytes into a new array of that length */

    private static byte[] copyBytes(int bytesReadSize, byte[] bytes)
    {
        // The caller never passes more than bufferSize here, because larger counts return earlier.
        byte[] r = new byte[bytesReadSize];
        for (int i = 0; i < bytesReadSize; i++) {
            r[i] = bytes[i];
        }
        return r;
    }
}
