/*
 * A plain name and value pair with public, unchecked fields.
 */
package com.daltemex.icon.merge;

public class MergeFieldValuePair {

	public String fieldName;
	public String fieldValue;

}
