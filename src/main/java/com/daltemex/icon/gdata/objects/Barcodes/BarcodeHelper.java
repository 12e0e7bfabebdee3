/*
 * Holds shared lookup data for barcode drawing: a fixed ordered set of barcode type keys with
 * display names, the character-to-pattern tables for Code 39, its mod 43 check values, Interleaved
 * 2 of 5 digits, and Code 128 sets C and B, plus error and caution images and per-code error
 * texts. The one instance comes from sharedinstance, which fills the name dictionary and then
 * derives the key list from it, so type keys and display names share the same indexes. Each
 * encoding table stays null until its getter first runs, then is created and filled once and the
 * same map is returned on every later call. Error images and the title and body string arrays are
 * pushed in by callers, and getErrorText later reads the arrays by error code.
 */
package com.daltemex.icon.gdata.objects.Barcodes;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One instance per process, reached only through sharedinstance because the class declares no
 * constructor of its own.
 */
public class BarcodeHelper {
    /**
     * Built on the first sharedinstance call and then kept for the life of the process; no method
     * here resets it.
     */
    private static BarcodeHelper barcodeHelper = null;
    /**
     * The first call creates the instance and runs setupBarcodesDictionary before setupKeys,
     * because setupKeys copies the key set of the dictionary and would dereference null if the
     * order were swapped. Later calls skip the block and return the same object, so every table
     * and setter works on one shared state.
     */
    public static BarcodeHelper sharedinstance()
    {
        if (barcodeHelper == null) {
            barcodeHelper = new BarcodeHelper();
            barcodeHelper.setupBarcodesDictionary();
            barcodeHelper.setupKeys();
        }
        return barcodeHelper;
    }
    /**
     * Type keys in dictionary insertion order, so list position i matches position i of
     * getBarcodeNamesList; for example index 0 is "Code39" and index 14 is "QR_Code".
     */
    private List<String> keys = null;
    /**
     * Display names cached as an array the first time getBarcodeNamesList runs, in the same order
     * as keys.
     */
    private String[] barcodeNames = null;
    /**
     * Insertion-ordered map from type key to display name; the LinkedHashMap keeps its iteration
     * order equal to the put order, which the index-based lookups depend on.
     */
    private LinkedHashMap<String, String> barcodeUserFriendlyNames = null;
    /**
     * Flipped to true by either image setter and never set back to false.
     */
    private boolean isErrorImagesLoaded = false;
    public String errorMsgToManyLines = "";

    /**
     * True unless the whole string is one or more ASCII digits 0 to 9: "123" gives false, "12a"
     * gives true, and the empty string also gives true because the pattern needs at least one
     * digit. A null argument throws a NullPointerException from matches.
     */
    public boolean getContainsNonDigits(String text)
    {
        return (!text.matches("[0-9]+"));
    }

    private HashMap<Character, String> Code39CodeTable = null;
    /**
     * Returns the live map, so any change a caller makes to it is seen by every other user of the
     * shared instance.
     */
    public HashMap<Character, String> getCode39CodeTable()
    {
        // The map must be assigned before SetupCode39Table runs, because that method writes
        // straight into this field.
        if (Code39CodeTable == null) {
            Code39CodeTable = new HashMap<Character, String>();
            SetupCode39Table();
        }
        return Code39CodeTable;
    }

    private HashMap<Character, Integer> CheckSumCodeTable = null;
    /**
     * Built on demand like the other tables; SetupCode39Mod43Table fills the field assigned just
     * above.
     */
    public HashMap<Character, Integer> getCheckSumCode39Table()
    {
        if (CheckSumCodeTable == null){
            CheckSumCodeTable = new HashMap<Character, Integer>();
            SetupCode39Mod43Table();
        }
        return CheckSumCodeTable;
    }

    private HashMap<Character, String> InterleavedCodeTable = null;
    /**
     * Lazily built digit table for Interleaved 2 of 5; the same live map is returned on each call.
     */
    public HashMap<Character, String> getInterleavedCodeTable()
    {
        if (InterleavedCodeTable == null) {
            InterleavedCodeTable = new HashMap<Character, String>();
            SetupInterleavedCodeTable();
        }
        return InterleavedCodeTable;
    }

    private HashMap<String, Tuple<String, Integer>> Code128CTable = null;
    /**
     * Lazily built Code 128 C table keyed by two-digit strings and named control entries; the map
     * is created first because SetupCode128CTable writes into this field.
     */
    public HashMap<String, Tuple<String, Integer>> getCode128CTable()
    {
        if (Code128CTable == null) {
            Code128CTable = new HashMap<String, Tuple<String, Integer>>();
            SetupCode128CTable();
        }
        return Code128CTable;
    }

    private HashMap<String, Tuple<String, Integer>> Code128BTable = null;
    /**
     * Lazily built Code 128 B table keyed by single printable characters and named control
     * entries, created the same way as the C table.
     */
    public HashMap<String, Tuple<String, Integer>> getCode128BTable()
    {
        if (Code128BTable == null) {
            Code128BTable = new HashMap<String, Tuple<String, Integer>>();
            SetupCode128BTable();
        }
        return Code128BTable;
    }


    /**
     * Copies the dictionary keys into a list so callers can look types up by position; it needs
     * barcodeUserFriendlyNames to be filled already.
     */
    private void setupKeys()
    {
        if (keys == null) {
            keys = new ArrayList<>();
            // The key set of a LinkedHashMap iterates in insertion order, so the list order is the
            // put order in setupBarcodesDictionary.
            keys.addAll(barcodeUserFriendlyNames.keySet());
        }
    }

    /**
     * Fills the type dictionary once; the null check makes a second call leave the existing
     * entries and their order alone.
     */
    private void setupBarcodesDictionary()
    {
        if (barcodeUserFriendlyNames == null) {
            // Fifteen entries follow, and their put order sets every index handed out by
            // getBarcodeTypeByIndex, getBarcodeTypeIndexByName and getBarcodeNamesList, so
            // inserting or moving one shifts the indexes of all entries after it.
            barcodeUserFriendlyNames = new LinkedHashMap<>();
            barcodeUserFriendlyNames.put("Code39", "Code 39");
            barcodeUserFriendlyNames.put("Code39Mod43", "Code 39 / Mod 43");
            barcodeUserFriendlyNames.put("Interleaved2of5", "Code 2 of 5");
            barcodeUserFriendlyNames.put("Code128A", "Code 128 Type A");
            barcodeUserFriendlyNames.put("Code128B", "Code 128 Type B");
            barcodeUserFriendlyNames.put("Code128C", "Code 128 Type C");
            barcodeUserFriendlyNames.put("Code128Auto", "Code 128 Auto");
            barcodeUserFriendlyNames.put("EAN_8", "EAN 8");
            barcodeUserFriendlyNames.put("EAN_13", "EAN 13");
            barcodeUserFriendlyNames.put("UPC_A", "UPC A");
            barcodeUserFriendlyNames.put("UPC_E", "UPC E");
            barcodeUserFriendlyNames.put("Codabar", "Codabar");
            barcodeUserFriendlyNames.put("ITF_14", "ITF-14");
            barcodeUserFriendlyNames.put("PDF417", "PDF 417");
            barcodeUserFriendlyNames.put("QR_Code", "QR Code");
        }
    }

    /**
     * Returns the display name for a type key, for example "Code128C" gives "Code 128 Type C", and
     * null for a key not in the dictionary.
     */
    public String getUserFriendlyNameByTypeString(String typeString)
    {
        return this.barcodeUserFriendlyNames.get(typeString);
    }

    /**
     * Index to type key, for example 5 gives "Code128C"; an index outside 0 to 14 throws
     * IndexOutOfBoundsException from the list.
     */
    public String getBarcodeTypeByIndex(int index)
    {
        return keys.get(index);
    }

    /**
     * Reverse of getBarcodeTypeByIndex that matches on the type key, not the display name, and
     * returns -1 when the key is absent, for example "Code 128 Type C" gives -1 while "Code128C"
     * gives 5.
     */
    public int getBarcodeTypeIndexByName(String name)
    {
        return keys.indexOf(name);
    }

    /**
     * Returns the display names in key order, so entry i names the type returned by
     * getBarcodeTypeByIndex(i); the array is built once and the same array object is handed out
     * afterwards.
     */
    public String[] getBarcodeNamesList()
    {
        if (barcodeNames == null) {
            Collection<String> list = this.barcodeUserFriendlyNames.values();
            // values() of the LinkedHashMap follows insertion order, which keeps this array
            // aligned with the keys list.
            this.barcodeNames = list.toArray(new String[list.size()]);
        }
        return this.barcodeNames;
    }

    /**
     * Maps each of the ten digits to a five-letter string of 'n' and 'w', and each string holds
     * exactly two 'w' letters. Only digits are keys, so a lookup of any other character returns
     * null.
     */
    private void SetupInterleavedCodeTable(){
        this.InterleavedCodeTable.put('0', "nnwwn");
        this.InterleavedCodeTable.put('1', "wnnnw");
        this.InterleavedCodeTable.put('2', "nwnnw");
        this.InterleavedCodeTable.put('3', "wwnnn");
        this.InterleavedCodeTable.put('4', "nnwnw");
        this.InterleavedCodeTable.put('5', "wnwnn");
        this.InterleavedCodeTable.put('6', "nwwnn");
        this.InterleavedCodeTable.put('7', "nnnww");
        this.InterleavedCodeTable.put('8', "wnnwn");
        this.InterleavedCodeTable.put('9', "nwnwn");
    }

    /**
     * Assigns the 43 characters 0-9, A-Z, '-', '.', space, '$', '/', '+' and '%' the distinct
     * values 0 to 42, digits first and then letters in order, so '7' is 7 and 'K' is 20.
     */
    private void SetupCode39Mod43Table(){
        this.CheckSumCodeTable.put('0', 0);
        this.CheckSumCodeTable.put('1', 1);
        this.CheckSumCodeTable.put('2', 2);
        this.CheckSumCodeTable.put('3', 3);
        this.CheckSumCodeTable.put('4', 4);
        this.CheckSumCodeTable.put('5', 5);
        this.CheckSumCodeTable.put('6', 6);
        this.CheckSumCodeTable.put('7', 7);
        this.CheckSumCodeTable.put('8', 8);
        this.CheckSumCodeTable.put('9', 9);
        this.CheckSumCodeTable.put('A', 10);
        this.CheckSumCodeTable.put('B', 11);
        this.CheckSumCodeTable.put('C', 12);
        this.CheckSumCodeTable.put('D', 13);
        this.CheckSumCodeTable.put('E', 14);
        this.CheckSumCodeTable.put('F', 15);
        this.CheckSumCodeTable.put('G', 16);
        this.CheckSumCodeTable.put('H', 17);
        this.CheckSumCodeTable.put('I', 18);
        this.CheckSumCodeTable.put('J', 19);
        this.CheckSumCodeTable.put('K', 20);
        this.CheckSumCodeTable.put('L', 21);
        this.CheckSumCodeTable.put('M', 22);
        this.CheckSumCodeTable.put('N', 23);
        this.CheckSumCodeTable.put('O', 24);
        this.CheckSumCodeTable.put('P', 25);
        this.CheckSumCodeTable.put('Q', 26);
        this.CheckSumCodeTable.put('R', 27);
        this.CheckSumCodeTable.put('S', 28);
        this.CheckSumCodeTable.put('T', 29);
        this.CheckSumCodeTable.put('U', 30);
        this.CheckSumCodeTable.put('V', 31);
        this.CheckSumCodeTable.put('W', 32);
        this.CheckSumCodeTable.put('X', 33);
        this.CheckSumCodeTable.put('Y', 34);
        this.CheckSumCodeTable.put('Z', 35);
        // '*' is a key of the Code 39 pattern table but gets no value here, so looking it up in
        // this table returns null.
        this.CheckSumCodeTable.put('-', 36);
        this.CheckSumCodeTable.put('.', 37);
        this.CheckSumCodeTable.put(' ', 38);
        this.CheckSumCodeTable.put('$', 39);
        this.CheckSumCodeTable.put('/', 40);
        this.CheckSumCodeTable.put('+', 41);
        this.CheckSumCodeTable.put('%', 42);
    }

    /**
     * Maps 44 characters to nine-letter strings of 'n' and 'w', and every string holds exactly
     * three 'w' letters. Lower-case letters are not keys, so a lookup for them returns null.
     */
    private void SetupCode39Table(){
        this.Code39CodeTable.put('0', "nnnwwnwnn");
        this.Code39CodeTable.put('1', "wnnwnnnnw");
        this.Code39CodeTable.put('2', "nnwwnnnnw");
        this.Code39CodeTable.put('3', "wnwwnnnnn");
        this.Code39CodeTable.put('4', "nnnwwnnnw");
        this.Code39CodeTable.put('5', "wnnwwnnnn");
        this.Code39CodeTable.put('6', "nnwwwnnnn");
        this.Code39CodeTable.put('7', "nnnwnnwnw");
        this.Code39CodeTable.put('8', "wnnwnnwnn");
        this.Code39CodeTable.put('9', "nnwwnnwnn");
        this.Code39CodeTable.put('A', "wnnnnwnnw"); //A
        this.Code39CodeTable.put('B', "nnwnnwnnw"); //B
        this.Code39CodeTable.put('C', "wnwnnwnnn"); //C
        this.Code39CodeTable.put('D', "nnnnwwnnw"); //D
        this.Code39CodeTable.put('E', "wnnnwwnnn"); //E
        this.Code39CodeTable.put('F', "nnwnwwnnn"); //F
        this.Code39CodeTable.put('G', "nnnnnwwnw"); //G
        this.Code39CodeTable.put('H', "wnnnnwwnn"); //H
        this.Code39CodeTable.put('I', "nnwnnwwnn"); //I
        this.Code39CodeTable.put('J', "nnnnwwwnn"); //J
        this.Code39CodeTable.put('K', "wnnnnnnww"); //K
        this.Code39CodeTable.put('L', "nnwnnnnww"); //L
        this.Code39CodeTable.put('M', "wnwnnnnwn"); //M
        this.Code39CodeTable.put('N', "nnnnwnnww"); //N
        this.Code39CodeTable.put('O', "wnnnwnnwn"); //O
        this.Code39CodeTable.put('P', "nnwnwnnwn"); //P
        this.Code39CodeTable.put('Q', "nnnnnnwww"); //Q
        this.Code39CodeTable.put('R', "wnnnnnwwn"); //R
        this.Code39CodeTable.put('S', "nnwnnnwwn"); //S
        this.Code39CodeTable.put('T', "nnnnwnwwn"); //T
        this.Code39CodeTable.put('U', "wwnnnnnnw"); //U
        this.Code39CodeTable.put('V', "nwwnnnnnw"); //V
        this.Code39CodeTable.put('W', "wwwnnnnnn"); //W
        this.Code39CodeTable.put('X', "nwnnwnnnw"); //X
        this.Code39CodeTable.put('Y', "wwnnwnnnn"); //Y
        this.Code39CodeTable.put('Z', "nwwnwnnnn"); //Z
        this.Code39CodeTable.put('-', "nwnnnnwnw"); //-
        this.Code39CodeTable.put('.', "wwnnnnwnn"); //.
        this.Code39CodeTable.put(' ', "nwwnnnwnn"); //  blank
        // This entry exists only in the pattern table and not in the check value table above.
        this.Code39CodeTable.put('*', "nwnnwnwnn"); // *
        this.Code39CodeTable.put('$', "nwnwnwnnn"); //$
        this.Code39CodeTable.put('/', "nwnwnnnwn");  // /
        this.Code39CodeTable.put('+', "nwnnnwnwn");
        this.Code39CodeTable.put('%', "nnnwnwnwn");
    }

    /**
     * Keys "00" to "99" carry the value equal to the pair read as a number, for example "42" gives
     * 42, followed by named control entries with values 100 to 106, 107 entries in all. Every
     * pattern string is eleven characters long except STOP, which has thirteen.
     */
    private void SetupCode128CTable() {
        this.Code128CTable.put("00", new Tuple<String,Integer>("11011001100", 0));
        this.Code128CTable.put("01", new Tuple<String,Integer>("11001101100", 1));
        this.Code128CTable.put("02", new Tuple<String,Integer>("11001100110", 2));
        this.Code128CTable.put("03", new Tuple<String,Integer>("10010011000", 3));
        this.Code128CTable.put("04", new Tuple<String,Integer>("10010001100", 4));
        this.Code128CTable.put("05", new Tuple<String,Integer>("10001001100", 5));
        this.Code128CTable.put("06", new Tuple<String,Integer>("10011001000", 6));
        this.Code128CTable.put("07", new Tuple<String,Integer>("10011000100", 7));
        this.Code128CTable.put("08", new Tuple<String,Integer>("10001100100", 8));
        this.Code128CTable.put("09", new Tuple<String,Integer>("11001001000", 9));
        this.Code128CTable.put("10", new Tuple<String,Integer>("11001000100", 10));
        this.Code128CTable.put("11", new Tuple<String,Integer>("11000100100", 11));
        this.Code128CTable.put("12", new Tuple<String,Integer>("10110011100", 12));
        this.Code128CTable.put("13", new Tuple<String,Integer>("10011011100", 13));
        this.Code128CTable.put("14", new Tuple<String,Integer>("10011001110", 14));
        this.Code128CTable.put("15", new Tuple<String,Integer>("10111001100", 15));
        this.Code128CTable.put("16", new Tuple<String,Integer>("10011101100", 16));
        this.Code128CTable.put("17", new Tuple<String,Integer>("10011100110", 17));
        this.Code128CTable.put("18", new Tuple<String,Integer>("11001110010", 18));
        this.Code128CTable.put("19", new Tuple<String,Integer>("11001011100", 19));
        this.Code128CTable.put("20", new Tuple<String,Integer>("11001001110", 20));
        this.Code128CTable.put("21", new Tuple<String,Integer>("11011100100", 21));
        this.Code128CTable.put("22", new Tuple<String,Integer>("11001110100", 22));
        this.Code128CTable.put("23", new Tuple<String,Integer>("11101101110", 23));
        this.Code128CTable.put("24", new Tuple<String,Integer>("11101001100", 24));
        this.Code128CTable.put("25", new Tuple<String,Integer>("11100101100", 25));
        this.Code128CTable.put("26", new Tuple<String,Integer>("11100100110", 26));
        this.Code128CTable.put("27", new Tuple<String,Integer>("11101100100", 27));
        this.Code128CTable.put("28", new Tuple<String,Integer>("11100110100", 28));
        this.Code128CTable.put("29", new Tuple<String,Integer>("11100110010", 29));
        this.Code128CTable.put("30", new Tuple<String,Integer>("11011011000", 30));
        this.Code128CTable.put("31", new Tuple<String,Integer>("11011000110", 31));
        this.Code128CTable.put("32", new Tuple<String,Integer>("11000110110", 32));
        this.Code128CTable.put("33", new Tuple<String,Integer>("10100011000", 33));
        this.Code128CTable.put("34", new Tuple<String,Integer>("10001011000", 34));
        this.Code128CTable.put("35", new Tuple<String,Integer>("10001000110", 35));
        this.Code128CTable.put("36", new Tuple<String,Integer>("10110001000", 36));
        this.Code128CTable.put("37", new Tuple<String,Integer>("10001101000", 37));
        this.Code128CTable.put("38", new Tuple<String,Integer>("10001100010", 38));
        this.Code128CTable.put("39", new Tuple<String,Integer>("11010001000", 39));
        this.Code128CTable.put("40", new Tuple<String,Integer>("11000101000", 40));
        this.Code128CTable.put("41", new Tuple<String,Integer>("11000100010", 41));
        this.Code128CTable.put("42", new Tuple<String,Integer>("10110111000", 42));
        this.Code128CTable.put("43", new Tuple<String,Integer>("10110001110", 43));
        this.Code128CTable.put("44", new Tuple<String,Integer>("10001101110", 44));
        this.Code128CTable.put("45", new Tuple<String,Integer>("10111011000", 45));
        this.Code128CTable.put("46", new Tuple<String,Integer>("10111000110", 46));
        this.Code128CTable.put("47", new Tuple<String,Integer>("10001110110", 47));
        this.Code128CTable.put("48", new Tuple<String,Integer>("11101110110", 48));
        this.Code128CTable.put("49", new Tuple<String,Integer>("11010001110", 49));
        this.Code128CTable.put("50", new Tuple<String,Integer>("11000101110", 50));
        this.Code128CTable.put("51", new Tuple<String,Integer>("11011101000", 51));
        this.Code128CTable.put("52", new Tuple<String,Integer>("11011100010", 52));
        this.Code128CTable.put("53", new Tuple<String,Integer>("11011101110", 53));
        this.Code128CTable.put("54", new Tuple<String,Integer>("11101011000", 54));
        this.Code128CTable.put("55", new Tuple<String,Integer>("11101000110", 55));
        this.Code128CTable.put("56", new Tuple<String,Integer>("11100010110", 56));
        this.Code128CTable.put("57", new Tuple<String,Integer>("11101101000", 57));
        this.Code128CTable.put("58", new Tuple<String,Integer>("11101100010", 58));
        this.Code128CTable.put("59", new Tuple<String,Integer>("11100011010", 59));
        this.Code128CTable.put("60", new Tuple<String,Integer>("11101111010", 60));
        this.Code128CTable.put("61", new Tuple<String,Integer>("11001000010", 61));
        this.Code128CTable.put("62", new Tuple<String,Integer>("11110001010", 62));
        this.Code128CTable.put("63", new Tuple<String,Integer>("10100110000", 63));
        this.Code128CTable.put("64", new Tuple<String,Integer>("10100001100", 64));
        this.Code128CTable.put("65", new Tuple<String,Integer>("10010110000", 65));
        this.Code128CTable.put("66", new Tuple<String,Integer>("10010000110", 66));
        this.Code128CTable.put("67", new Tuple<String,Integer>("10000101100", 67));
        this.Code128CTable.put("68", new Tuple<String,Integer>("10000100110", 68));
        this.Code128CTable.put("69", new Tuple<String,Integer>("10110010000", 69));
        this.Code128CTable.put("70", new Tuple<String,Integer>("10110000100", 70));
        this.Code128CTable.put("71", new Tuple<String,Integer>("10011010000", 71));
        this.Code128CTable.put("72", new Tuple<String,Integer>("10011000010", 72));
        this.Code128CTable.put("73", new Tuple<String,Integer>("10000110100", 73));
        this.Code128CTable.put("74", new Tuple<String,Integer>("10000110010", 74));
        this.Code128CTable.put("75", new Tuple<String,Integer>("11000010010", 75));
        this.Code128CTable.put("76", new Tuple<String,Integer>("11001010000", 76));
        this.Code128CTable.put("77", new Tuple<String,Integer>("11110111010", 77));
        this.Code128CTable.put("78", new Tuple<String,Integer>("11000010100", 78));
        this.Code128CTable.put("79", new Tuple<String,Integer>("10001111010", 79));
        this.Code128CTable.put("80", new Tuple<String,Integer>("10100111100", 80));
        this.Code128CTable.put("81", new Tuple<String,Integer>("10010111100", 81));
        this.Code128CTable.put("82", new Tuple<String,Integer>("10010011110", 82));
        this.Code128CTable.put("83", new Tuple<String,Integer>("10111100100", 83));
        this.Code128CTable.put("84", new Tuple<String,Integer>("10011110100", 84));
        this.Code128CTable.put("85", new Tuple<String,Integer>("10011110010", 85));
        this.Code128CTable.put("86", new Tuple<String,Integer>("11110100100", 86));
        this.Code128CTable.put("87", new Tuple<String,Integer>("11110010100", 87));
        this.Code128CTable.put("88", new Tuple<String,Integer>("11110010010", 88));
        this.Code128CTable.put("89", new Tuple<String,Integer>("11011011110", 89));
        this.Code128CTable.put("90", new Tuple<String,Integer>("11011110110", 90));
        this.Code128CTable.put("91", new Tuple<String,Integer>("11110110110", 91));
        this.Code128CTable.put("92", new Tuple<String,Integer>("10101111000", 92));
        this.Code128CTable.put("93", new Tuple<String,Integer>("10100011110", 93));
        this.Code128CTable.put("94", new Tuple<String,Integer>("10001011110", 94));
        this.Code128CTable.put("95", new Tuple<String,Integer>("10111101000", 95));
        this.Code128CTable.put("96", new Tuple<String,Integer>("10111100010", 96));
        this.Code128CTable.put("97", new Tuple<String,Integer>("11110101000", 97));
        this.Code128CTable.put("98", new Tuple<String,Integer>("11110100010", 98));
        this.Code128CTable.put("99", new Tuple<String,Integer>("10111011110", 99));
        // From here the keys are names rather than digit pairs; they take the values 100 to 106,
        // and CODE_A, 200, START_A, START_B, START_C and STOP share both key and pattern with the
        // B table.
        this.Code128CTable.put("CODE_B", new Tuple<String,Integer>("10111101110", 100));
        this.Code128CTable.put("CODE_A", new Tuple<String,Integer>("11101011110", 101));
        this.Code128CTable.put("200", new Tuple<String,Integer>("11110101110", 102));
        this.Code128CTable.put("START_A", new Tuple<String,Integer>("11010000100", 103));
        this.Code128CTable.put("START_B", new Tuple<String,Integer>("11010010000", 104));
        this.Code128CTable.put("START_C", new Tuple<String,Integer>("11010011100", 105));
        // STOP is the only entry with a thirteen-character pattern, so code that assumes a fixed
        // pattern width must treat it apart.
        this.Code128CTable.put("STOP", new Tuple<String,Integer>("1100011101011", 106));
    }

    /**
     * Same 107 patterns in the same value order as the C table, keyed here by printable characters
     * and names; an equal value means an equal pattern string in both tables, for example value
     * 100 is "CODE_B" in the C table and "203" here, with one shared pattern.
     */
    private void SetupCode128BTable() {
        // Each printable character from space to '~' gets its character code minus 32: space is 0,
        // 'A' (65) is 33 and '~' (126) is 94. Keys are one-character Strings, not chars, so
        // lookups must pass String values.
        this.Code128BTable.put(" ", new Tuple<String,Integer>("11011001100", 0));
        this.Code128BTable.put("!", new Tuple<String,Integer>("11001101100", 1));
        this.Code128BTable.put("\"", new Tuple<String,Integer>("11001100110", 2));
        this.Code128BTable.put("#", new Tuple<String,Integer>("10010011000", 3));
        this.Code128BTable.put("$", new Tuple<String,Integer>("10010001100", 4));
        this.Code128BTable.put("%", new Tuple<String,Integer>("10001001100", 5));
        this.Code128BTable.put("&", new Tuple<String,Integer>("10011001000", 6));
        this.Code128BTable.put("'", new Tuple<String,Integer>("10011000100", 7));
        this.Code128BTable.put("(", new Tuple<String,Integer>("10001100100", 8));
        this.Code128BTable.put(")", new Tuple<String,Integer>("11001001000", 9));
        this.Code128BTable.put("*", new Tuple<String,Integer>("11001000100", 10));
        this.Code128BTable.put("+", new Tuple<String,Integer>("11000100100", 11));
        this.Code128BTable.put(",", new Tuple<String,Integer>("10110011100", 12));
        this.Code128BTable.put("-", new Tuple<String,Integer>("10011011100", 13));
        this.Code128BTable.put(".", new Tuple<String,Integer>("10011001110", 14));
        this.Code128BTable.put("/", new Tuple<String,Integer>("10111001100", 15));
        this.Code128BTable.put("0", new Tuple<String,Integer>("10011101100", 16));
        this.Code128BTable.put("1", new Tuple<String,Integer>("10011100110", 17));
        this.Code128BTable.put("2", new Tuple<String,Integer>("11001110010", 18));
        this.Code128BTable.put("3", new Tuple<String,Integer>("11001011100", 19));
        this.Code128BTable.put("4", new Tuple<String,Integer>("11001001110", 20));
        this.Code128BTable.put("5", new Tuple<String,Integer>("11011100100", 21));
        this.Code128BTable.put("6", new Tuple<String,Integer>("11001110100", 22));
        this.Code128BTable.put("7", new Tuple<String,Integer>("11101101110", 23));
        this.Code128BTable.put("8", new Tuple<String,Integer>("11101001100", 24));
        this.Code128BTable.put("9", new Tuple<String,Integer>("11100101100", 25));
        this.Code128BTable.put(":", new Tuple<String,Integer>("11100100110", 26));
        this.Code128BTable.put(";", new Tuple<String,Integer>("11101100100", 27));
        this.Code128BTable.put("<", new Tuple<String,Integer>("11100110100", 28));
        this.Code128BTable.put("=", new Tuple<String,Integer>("11100110010", 29));
        this.Code128BTable.put(">", new Tuple<String,Integer>("11011011000", 30));
        this.Code128BTable.put("?", new Tuple<String,Integer>("11011000110", 31));
        this.Code128BTable.put("@", new Tuple<String,Integer>("11000110110", 32));
        this.Code128BTable.put("A", new Tuple<String,Integer>("10100011000", 33));
        this.Code128BTable.put("B", new Tuple<String,Integer>("10001011000", 34));
        this.Code128BTable.put("C", new Tuple<String,Integer>("10001000110", 35));
        this.Code128BTable.put("D", new Tuple<String,Integer>("10110001000", 36));
        this.Code128BTable.put("E", new Tuple<String,Integer>("10001101000", 37));
        this.Code128BTable.put("F", new Tuple<String,Integer>("10001100010", 38));
        this.Code128BTable.put("G", new Tuple<String,Integer>("11010001000", 39));
        this.Code128BTable.put("H", new Tuple<String,Integer>("11000101000", 40));
        this.Code128BTable.put("I", new Tuple<String,Integer>("11000100010", 41));
        this.Code128BTable.put("J", new Tuple<String,Integer>("10110111000", 42));
        this.Code128BTable.put("K", new Tuple<String,Integer>("10110001110", 43));
        this.Code128BTable.put("L", new Tuple<String,Integer>("10001101110", 44));
        this.Code128BTable.put("M", new Tuple<String,Integer>("10111011000", 45));
        this.Code128BTable.put("N", new Tuple<String,Integer>("10111000110", 46));
        this.Code128BTable.put("O", new Tuple<String,Integer>("10001110110", 47));
        this.Code128BTable.put("P", new Tuple<String,Integer>("11101110110", 48));
        this.Code128BTable.put("Q", new Tuple<String,Integer>("11010001110", 49));
        this.Code128BTable.put("R", new Tuple<String,Integer>("11000101110", 50));
        this.Code128BTable.put("S", new Tuple<String,Integer>("11011101000", 51));
        this.Code128BTable.put("T", new Tuple<String,Integer>("11011100010", 52));
        this.Code128BTable.put("U", new Tuple<String,Integer>("11011101110", 53));
        this.Code128BTable.put("V", new Tuple<String,Integer>("11101011000", 54));
        this.Code128BTable.put("W", new Tuple<String,Integer>("11101000110", 55));
        this.Code128BTable.put("X", new Tuple<String,Integer>("11100010110", 56));
        this.Code128BTable.put("Y", new Tuple<String,Integer>("11101101000", 57));
        this.Code128BTable.put("Z", new Tuple<String,Integer>("11101100010", 58));
        this.Code128BTable.put("[", new Tuple<String,Integer>("11100011010", 59));
        this.Code128BTable.put("\\", new Tuple<String,Integer>("11101111010", 60));
        this.Code128BTable.put("]", new Tuple<String,Integer>("11001000010", 61));
        this.Code128BTable.put("^", new Tuple<String,Integer>("11110001010", 62));
        this.Code128BTable.put("_", new Tuple<String,Integer>("10100110000", 63));
        this.Code128BTable.put("`", new Tuple<String,Integer>("10100001100", 64));
        this.Code128BTable.put("a", new Tuple<String,Integer>("10010110000", 65));
        this.Code128BTable.put("b", new Tuple<String,Integer>("10010000110", 66));
        this.Code128BTable.put("c", new Tuple<String,Integer>("10000101100", 67));
        this.Code128BTable.put("d", new Tuple<String,Integer>("10000100110", 68));
        this.Code128BTable.put("e", new Tuple<String,Integer>("10110010000", 69));
        this.Code128BTable.put("f", new Tuple<String,Integer>("10110000100", 70));
        this.Code128BTable.put("g", new Tuple<String,Integer>("10011010000", 71));
        this.Code128BTable.put("h", new Tuple<String,Integer>("10011000010", 72));
        this.Code128BTable.put("i", new Tuple<String,Integer>("10000110100", 73));
        this.Code128BTable.put("j", new Tuple<String,Integer>("10000110010", 74));
        this.Code128BTable.put("k", new Tuple<String,Integer>("11000010010", 75));
        this.Code128BTable.put("l", new Tuple<String,Integer>("11001010000", 76));
        this.Code128BTable.put("m", new Tuple<String,Integer>("11110111010", 77));
        this.Code128BTable.put("n", new Tuple<String,Integer>("11000010100", 78));
        this.Code128BTable.put("o", new Tuple<String,Integer>("10001111010", 79));
        this.Code128BTable.put("p", new Tuple<String,Integer>("10100111100", 80));
        this.Code128BTable.put("q", new Tuple<String,Integer>("10010111100", 81));
        this.Code128BTable.put("r", new Tuple<String,Integer>("10010011110", 82));
        this.Code128BTable.put("s", new Tuple<String,Integer>("10111100100", 83));
        this.Code128BTable.put("t", new Tuple<String,Integer>("10011110100", 84));
        this.Code128BTable.put("u", new Tuple<String,Integer>("10011110010", 85));
        this.Code128BTable.put("v", new Tuple<String,Integer>("11110100100", 86));
        this.Code128BTable.put("w", new Tuple<String,Integer>("11110010100", 87));
        this.Code128BTable.put("x", new Tuple<String,Integer>("11110010010", 88));
        this.Code128BTable.put("y", new Tuple<String,Integer>("11011011110", 89));
        this.Code128BTable.put("z", new Tuple<String,Integer>("11011110110", 90));
        this.Code128BTable.put("{", new Tuple<String,Integer>("11110110110", 91));
        this.Code128BTable.put("|", new Tuple<String,Integer>("10101111000", 92));
        this.Code128BTable.put("}", new Tuple<String,Integer>("10100011110", 93));
        this.Code128BTable.put("~", new Tuple<String,Integer>("10001011110", 94));
        // The keys for values 95 to 106 are names and numeric strings used as they stand; the
        // digit-string keys here cannot collide with printable characters because each is more
        // than one character long.
        this.Code128BTable.put("2004", new Tuple<String,Integer>("10111101000", 95));
        this.Code128BTable.put("202", new Tuple<String,Integer>("10111100010", 96));
        this.Code128BTable.put("201", new Tuple<String,Integer>("11110101000", 97));
        this.Code128BTable.put("SHIFT", new Tuple<String,Integer>("11110100010", 98));
        this.Code128BTable.put("CODE_C", new Tuple<String,Integer>("10111011110", 99));
        this.Code128BTable.put("203", new Tuple<String,Integer>("10111101110", 100));
        this.Code128BTable.put("CODE_A", new Tuple<String,Integer>("11101011110", 101));
        this.Code128BTable.put("200", new Tuple<String,Integer>("11110101110", 102));
        this.Code128BTable.put("START_A", new Tuple<String,Integer>("11010000100", 103));
        this.Code128BTable.put("START_B", new Tuple<String,Integer>("11010010000", 104));
        this.Code128BTable.put("START_C", new Tuple<String,Integer>("11010011100", 105));
        this.Code128BTable.put("STOP", new Tuple<String,Integer>("1100011101011", 106));
    }

    /**
     * Reports true once either setErrorImage or setCautionImage has been called, even if the other
     * image is still null.
     */
    public boolean getIsErrorImagesLoaded()
    {
        return isErrorImagesLoaded;
    }

    /**
     * Stays null until setErrorImage is called; the getter returns whatever was stored, null
     * included.
     */
    private Bitmap _errorImage = null;
    public Bitmap getErrorImage(){return this._errorImage;}

    /**
     * Stores the given bitmap reference and marks the images as loaded, even when the argument is
     * null.
     */
    public void setErrorImage(Bitmap image)
    {
        // Set before storing the image; both setters share this single flag, so it does not show
        // which image is present.
        this.isErrorImagesLoaded = true;
        this._errorImage = image;
    }

    /**
     * Stays null until setCautionImage is called.
     */
    private Bitmap _cautionImage = null;
    public Bitmap getCautionImage(){return this._cautionImage;}

    /**
     * Stores the bitmap reference and, like setErrorImage, sets the shared loaded flag.
     */
    public void setCautionImage(Bitmap image)
    {
        this.isErrorImagesLoaded = true;
        this._cautionImage = image;
    }

    /**
     * Both arrays start with 17 null slots, and getErrorText turns those nulls into empty strings
     * until real arrays are supplied.
     */
    private String[] _errorCodeStrings = new String[17];
    private String[] _errorTitleStrings = new String[17];
    /**
     * Replaces the body-text array with the caller's array reference; its length then bounds which
     * error codes getErrorText can look up.
     */
    public void setErrorCodeString(String[] errorCodeStrings){
        this._errorCodeStrings = errorCodeStrings;
    }
    /**
     * Replaces the title array the same way; it should have at least as many slots as the body
     * array, since getErrorText indexes both with one value.
     */
    public void setErrorTitleStrings(String[] errorTitleStrings){
        this._errorTitleStrings = errorTitleStrings;
    }

    /**
     * Looks up the title and body for an error code at the same position in both arrays and
     * returns them as a (title, body) pair.
     */
    public Tuple<String,String> getErrorText(GLinearBarcode.BarcodeErrorCode errorCode)
    {
        // The code's integer value is used directly as an array index, so a value at or past
        // either array's length throws ArrayIndexOutOfBoundsException, and a null array from a
        // setter throws NullPointerException.
        int index = errorCode.getValue();
        String title = this._errorTitleStrings[index];
        String body = this._errorCodeStrings[index];

        // A null or empty slot becomes "", so neither part of the returned tuple is ever null.
        if(title == null || title.isEmpty())
        {
            title = "";
        }
        if (body == null || body.isEmpty()){
            body = "";
        }
        // Title first and body second in the tuple, for example a title slot holding "Error" and a
        // null body slot give ("Error", "").
        return new Tuple<String,String>(title,body);
    }
}
