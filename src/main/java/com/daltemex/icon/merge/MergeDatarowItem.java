/*
 * Holds one row of merge data as offered for printing. It keeps the sheet row it came from, a
 * display value, a checked flag and a copy count held between 1 and 99.
 */
package com.daltemex.icon.merge;

import java.util.ArrayList;

public class MergeDatarowItem {

	private String displayValue;
	private boolean isChecked = true;
    private int copiesCount = 1;

    public int getCopiesCount() {
        return copiesCount;
    }

    /**
     * Out-of-range values are clamped rather than rejected: 0 becomes 1 and 150 becomes 99.
     */
    public void setCopiesCount(int copiesCount) {
        if (copiesCount < 1)
            copiesCount = 1;
        if (copiesCount > 99)
            copiesCount = 99;
        this.copiesCount = copiesCount;
    }

    /**
     * Stepping up from 99 leaves it at 99, and stepping down from 1 leaves it at 1.
     */
    public void incrementCopiesCount()
    {
        copiesCount++;
        if (copiesCount > 99) copiesCount = 99;
    }

    public void decrementCopiesCount()
    {
        copiesCount--;
        if (copiesCount < 1) copiesCount = 1;
    }

	/**
	 * Stays -1 until set; MergeManager sets it to the sheet row index that applyFileValues reads.
	 */
	private int rowIndex=-1;
	private ArrayList<MergeFieldValuePair> fieldValuePairs=new ArrayList<MergeFieldValuePair>();	
	
	public MergeDatarowItem()
	{
		fieldValuePairs.clear();		
	}
	
	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}	

	public String getDisplayValue() {
		return displayValue;
	}

	/**
	 * Package-private; MergeManager.prepareDataRows fills it from the first non-empty
	 * dropped-field cell.
	 */
	void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}

    public boolean getChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
    

}
