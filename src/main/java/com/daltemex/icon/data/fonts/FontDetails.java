/*
 * Reads a TrueType file's family name straight from its bytes. It reads the offset header first,
 * then the table directory up to the name table, then the name records until it finds a non-empty
 * name ID 1 string. RandomAccessFile reads big-endian, which matches the font format, and seek
 * moves between the record list and the string storage. Any exception is swallowed, and the method
 * returns whatever fontName holds at that point.
 */
package com.daltemex.icon.data.fonts;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class FontDetails {

    private String fontName;

    public String getFontName(String fileName) {
        try (RandomAccessFile ttfFile = new RandomAccessFile(fileName, "r")) {
            TableOffset t = new TableOffset();

            // Read the .ttf file with the help of TTF Structs
            // First read the TableOffset
            t.uMajorVersion = ttfFile.readShort();
            t.uMinorVersion = ttfFile.readShort();
            t.uNumOfTables = ttfFile.readShort();
            t.uSearchRange = ttfFile.readShort();
            t.uEntrySelector = ttfFile.readShort();
            t.uRangeShift = ttfFile.readShort();
            // Only version 1.0, the TrueType marker, passes; any other first four bytes return
            // null before any table is read.
            if (t.uMajorVersion != 1 || t.uMinorVersion != 0) {
                ttfFile.close();
                return null;
            }

            // Second read the Tabledirectory
            TableDirectory tb = new TableDirectory();
            boolean isNameTableFound = false;
            // Each directory entry is 16 bytes: a 4-byte tag and three 4-byte fields. When the
            // name entry is found, the loop stops with tb holding it; otherwise tb ends holding
            // the last entry and the flag stays false.
            for (int i = 0; i < t.uNumOfTables; i++) {
                // Read .ttf file tables
                tb.szTag[0] = (char) ttfFile.readByte();
                tb.szTag[1] = (char) ttfFile.readByte();
                tb.szTag[2] = (char) ttfFile.readByte();
                tb.szTag[3] = (char) ttfFile.readByte();

                tb.uCheckSum = readLong(ttfFile);
                tb.uOffset = readLong(ttfFile);
                tb.uLength = readLong(ttfFile);

                if (new String(tb.szTag).contains("name")) {
                    isNameTableFound = true;
                    break;
                }
            } // for

            // Third read the font name
            TableHeader th = new TableHeader();
            NameRecord nr = new NameRecord();
            if (isNameTableFound) {
                // The name table starts with a format, a record count and a storage offset. The
                // string offset in each 12-byte record is counted from the table start plus that
                // storage offset.
                ttfFile.seek(tb.uOffset);
                th.uFSelector = ttfFile.readShort();
                th.uNRCount = ttfFile.readShort();
                th.uStorageOffset = ttfFile.readShort();
                for (int i = 0; i < th.uNRCount; i++) {
                    nr.uPlatformID = ttfFile.readShort();
                    nr.uEncodingID = ttfFile.readShort();
                    nr.uLanguageID = ttfFile.readShort();
                    nr.uNameID = ttfFile.readShort();
                    nr.uStringLength = ttfFile.readShort();
                    nr.uStringOffset = ttfFile.readShort();

                    // name ID 1 holds the font family name
                    if (nr.uNameID == 1) {
                        long pos = ttfFile.getFilePointer();
                        // Example: a name table at 1000 with storage offset 30 and string offset
                        // 12 gives file position 1042.
                        ttfFile.seek(tb.uOffset + nr.uStringOffset + th.uStorageOffset);
                        byte[] nameBuf = new byte[nr.uStringLength];
                        ttfFile.read(nameBuf);
                        // Platforms 0 and 3 store names as UTF-16BE; other platforms are decoded
                        // with the platform default charset.
                        boolean isUnicode = nr.uPlatformID == 0 || nr.uPlatformID == 3;
                        fontName = isUnicode ? new String(nameBuf, StandardCharsets.UTF_16BE) : new String(nameBuf);
                        if (fontName.length() > 0)
                            break;
                        else {
                            // An empty name restores the position after this record, so the next
                            // record is read in sequence.
                            ttfFile.seek(pos);
                        }
                    }
                }
            }// if
            ttfFile.close();
        } catch (Exception e) {
        }
        return fontName;
    }

    /**
     * Reads four bytes as a signed int and widens the value to long, keeping the sign.
     */
    private long readLong(RandomAccessFile raf) throws IOException {
        return raf.readInt();
    }

    class TableOffset {

        public Short uMajorVersion;
        public Short uMinorVersion;
        public Short uNumOfTables;
        public Short uSearchRange;
        public Short uEntrySelector;
        public Short uRangeShift;

    }// TableOffset

    class TableHeader {

        public Short uFSelector;
        public Short uNRCount;
        public Short uStorageOffset;

    }// TableHeader

    class TableDirectory {

        public char[] szTag;
        public Long uCheckSum;
        public Long uOffset;
        public Long uLength;
        public static final int size = 16;

        TableDirectory() {

            szTag = new char[4];

        }

    }// TableDirectory

    class NameRecord {

        public Short uEncodingID;
        public Short uLanguageID;
        public Short uNameID;
        public Short uPlatformID;
        public Short uStringLength;
        public Short uStringOffset;
    }// NameRecord
}
