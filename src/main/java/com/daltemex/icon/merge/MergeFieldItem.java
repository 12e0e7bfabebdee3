/*
 * Pairs a column's header text with its positional name, which is the merge field suffix plus a
 * 1-based column number.
 */
package com.daltemex.icon.merge;

public class MergeFieldItem {
	
	private String readableFieldName="";
	private String indexedFieldName="";
	
	public String getReadableFieldName() {
		return readableFieldName;
	}

	public String getIndexedFieldName() {
		return indexedFieldName;
	}
		
	public MergeFieldItem(String readableFieldName,String indexedFieldName)
	{
		this.readableFieldName=readableFieldName;
		this.indexedFieldName=indexedFieldName;
	}
	
}
