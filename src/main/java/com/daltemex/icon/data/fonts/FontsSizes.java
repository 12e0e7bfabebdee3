/*
 * Keeps the fixed list of twenty offered font sizes as a lazily built singleton. Two parallel
 * arrays serve a picker: index strings as values, and sizes formatted through the localization
 * font-size mask as labels. setFontMask rereads the mask and rebuilds the labels, so the labels
 * change only when it runs.
 */
package com.daltemex.icon.data.fonts;

import com.daltemex.icon.util.LocalizationManager;

import java.util.ArrayList;

public class FontsSizes {

    /**
     * An index into the size list, not a size; index 4 holds 12.
     */
    public static final String DEFAULT_SIZE_INDEX = "4";

    private static FontsSizes store = null;
    private String fontMask;
    private ArrayList<Integer> sizes = new ArrayList<Integer>();
    private String[] entries;
    private String[] entriesValues = null;

    private FontsSizes() {
        add(8);
        add(9);
        add(10);
        add(11);
        add(12);
        add(14);
        add(16);
        add(18);
        add(20);
        add(22);
        add(24);
        add(26);
        add(28);
        add(36);
        add(48);
        add(72);
        add(96);
        add(144);
        add(192);
        add(256);

        fontMask = LocalizationManager.getInstance().getFontSizeMask();

        entries = new String[sizes.size()];
        entriesValues = new String[sizes.size()];
        for (int n = 0; n < sizes.size(); n++) {
            // Entry values are the index as text, e.g. "0" for size 8 and "19" for size 256.
            entries[n] = String.valueOf(n);
        }
        for (int n = 0; n < sizes.size(); n++) {
            entriesValues[n] = getSizeReadable(n);
        }
    }

    public synchronized static FontsSizes getInstance() {
        if (store == null) {
            store = new FontsSizes();
            store.setFontMask();
        }
        return store;
    }

    public synchronized static int getDefaultFontSize() {
        // The localization value is truncated to an int and used as an index. For example, 4
        // yields 12, and an index outside 0–19 makes ArrayList.get throw.
        int idx = (int) LocalizationManager.getInstance().getDefaultFontSize();
        return getInstance().getSize(idx);
    }

    public synchronized static String getDefaultFontSizeReadable() {
        int idx = (int) LocalizationManager.getInstance().getDefaultFontSize();
        return getInstance().getSizeReadable(idx);
    }

    public void setFontMask() {
        fontMask = LocalizationManager.getInstance().getFontSizeMask();
        for (int n = 0; n < sizes.size(); n++) {
            entriesValues[n] = getSizeReadable(n);
        }
    }

    public int getSize(int idx) {
        return sizes.get(idx);
    }

    public String getSizeReadable(int idx) {
        return String.format(fontMask, (sizes.get(idx)));
    }

    /**
     * The fraction is dropped before the lookup: 10.5 finds 10 at index 2, while 13 is not listed
     * and gives -1.
     */
    public int indexOfFontSize(float size) {
        Integer value = (int) size;
        return sizes.indexOf(value);
    }

    public String[] getSizesList() {
        return entries;
    }

    public String[] getSizesListReadable() {
        return entriesValues;
    }

    public int size() {
        return sizes.size();
    }

    private void add(int size) {
        sizes.add(size);
    }
}
