/*
 * Holds print settings in one shared instance: copy count, sequential count, and flags for
 * printing only the displayed label, cutting after each label and high resolution. Only the
 * print-only-displayed flag goes through AppConfig. load resets the copy count and reads that
 * flag, and save writes the flag back and commits the config. The other settings last only as long
 * as the instance.
 */
package com.daltemex.icon.printer;

import com.daltemex.icon.core.AppConfig;

public class PrintOptions {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static PrintOptions instance;
    private int count = 1;
    private int sequentialCount = 1;
    private boolean isPrintOnlyDisplayedLabel = true;
    private boolean isCutAfterEvryLabel = true;
    private boolean useHightResolution = false;

    public static PrintOptions getInstance() {
        if (instance == null) {
            instance = new PrintOptions();
        }
        return instance;
    }

    public void load() {
        count = 1;
        isPrintOnlyDisplayedLabel = AppConfig.getBoolean("PRINT_ONLY_DISPLAYED", true);
    }

    public void save() {
        AppConfig.putBoolean("PRINT_ONLY_DISPLAYED", isPrintOnlyDisplayedLabel);
        AppConfig.save();
    }

    public int getSequentialCount() {
        return sequentialCount;
    }
    /**
     * Stored as given; only decSeqCount and incSeqCount keep it within 1..99.
     */
    public void setSequentialCount(int _seqCount) {
        sequentialCount = _seqCount;
    }

    public int getCount() {
        return count;
    }
    public void setCount(int _count) {
        // Values below 1 become 1, so 0 or -3 give 1; unlike incCount there is no upper bound
        // here.
        this.count = _count < 1 ? 1 : _count;
    }
    public boolean isPrintOnlyDisplayedLabel() {
        return isPrintOnlyDisplayedLabel;
    }
    public void setPrintOnlyDisplayedLabel(boolean isPrintOnlyDisplayedLabel) {
        this.isPrintOnlyDisplayedLabel = isPrintOnlyDisplayedLabel;
    }

    public void decSeqCount() {
        // Decrements first and then clamps, so a count of 1 stays 1.
        sequentialCount--;
        if (sequentialCount < 1)
            sequentialCount = 1;
    }
    public void incSeqCount() {
        // Stops at 99; a larger value already set through setSequentialCount is left unchanged.
        if (sequentialCount < 99)
            sequentialCount++;
    }

    public void decCount()
    {
        count--;
        if (count < 1)
            count = 1;
    }
    public void incCount()
    {
        if (count < 99)
            count++;
    }

    public boolean isCutAfterEvryLabel() {
        return isCutAfterEvryLabel;
    }
    public void setCutAfterEvryLabel(boolean cutAfterEvryLabel) {
        isCutAfterEvryLabel = cutAfterEvryLabel;
    }
    public boolean useHightResolution() { return useHightResolution; }
    public void setUseHighResolution(boolean highres) { useHightResolution = highres; };



};
