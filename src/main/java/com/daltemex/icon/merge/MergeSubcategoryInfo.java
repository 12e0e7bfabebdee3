/*
 * Describes one entry in the merge template picker, either a fixed source or a catalog
 * subcategory. An int chooses among four fixed entries with no dimension text. A LabelInfo yields
 * a Templates entry with a localized name and a size string in metric or inch units.
 */
package com.daltemex.icon.merge;

import android.content.Context;

import com.daltemex.icon.R;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.data.labels.catalog.LabelInfo;
import com.daltemex.icon.util.LocalizationManager;

public class MergeSubcategoryInfo {
	
	public String Category,ID;
	public boolean hasSubcategories=true;
	public String dimensionString;
	public String localizedSubcategoryName;
    public Enums.MergeSubcategoryType mergeSubcategoryType;

	/**
	 * Types 0 to 3 map to CurrentLabel, Favorites, Dropbox and SavedLabels; any other type leaves
	 * the name, ID and type fields null.
	 */
	public MergeSubcategoryInfo(int type, Context context)
	{
		switch (type) {
		case 0:
			Category="CurrentLabel";
			ID="CurrentLabel";
			localizedSubcategoryName=LocalizationManager.getResourceStringById(R.string.pi_current_label_title, context);
			dimensionString="";
            mergeSubcategoryType=  Enums.MergeSubcategoryType.CurrentLabel;
			break;
		case 1:
			Category="Favorites";
			ID="Favorites";
			localizedSubcategoryName=LocalizationManager.getResourceStringById(R.string.pi_favorites, context);
			dimensionString="";
            mergeSubcategoryType=  Enums.MergeSubcategoryType.Favorites;
			break;
        case 2:
                Category="Dropbox";
                ID="Dropbox";
                localizedSubcategoryName="Dropbox";
                dimensionString="";
                mergeSubcategoryType =  Enums.MergeSubcategoryType.Dropbox;
            break;
            case 3:
                Category="SavedLabels";
                ID="SavedLabels";
                localizedSubcategoryName=LocalizationManager.getResourceStringById(R.string.pi_saved_labels, context);
                dimensionString="";
                mergeSubcategoryType =  Enums.MergeSubcategoryType.Saved;
            break;
		default:
			break;
		}
		// Set for every type, so fixed entries never report subcategories; the LabelInfo
		// constructor keeps the default of true.
		hasSubcategories=false;
	}

	public MergeSubcategoryInfo(LabelInfo labelInfo, Context context)
	{
		this.Category=labelInfo.getCategory(); 
		this.ID=labelInfo.getID();
		setLocalizationSubcategoryName(labelInfo.getLocalizedSubcategoryName(), context);
		setDimensionString(labelInfo);
        this.mergeSubcategoryType = Enums.MergeSubcategoryType.Templates;
	}
	
	private void setLocalizationSubcategoryName(String subcategoryId, Context context)
	{		
		localizedSubcategoryName = LocalizationManager.getInstance().getSubcategoryLocalizedName(subcategoryId, context);
	}
	
	/**
	 * Continuous labels show only their height; other labels show width by height, swapped when
	 * the revert flag is set. With metric units, width 50 and height 30 give "50 x 30 mm", or "30
	 * x 50 mm" when reverted.
	 */
	private void setDimensionString(LabelInfo labelInfo)
	{
        if (labelInfo.getCategory().equals("Continuous")) {
            if (Catalog.getIsUseMetric()) {
                dimensionString = labelInfo.getUserFriendlyHeightMM() + " mm";
            } else {
                dimensionString = labelInfo.getUserFriendlyHeightINCH() + "\"";
            }
        } else {
            if (Catalog.getIsUseMetric()) {
                if (labelInfo.getIsRevertWidthHeight()) {
                    dimensionString = labelInfo.getUserFriendlyHeightMM() + " x " + labelInfo.getUserFriendlyWidthMM() + " mm";
                } else {
                    dimensionString = labelInfo.getUserFriendlyWidthMM() + " x " + labelInfo.getUserFriendlyHeightMM() + " mm";
                }
            } else {
                if (labelInfo.getIsRevertWidthHeight()) {
                    dimensionString = labelInfo.getUserFriendlyHeightINCH() + "\" x " +
                            labelInfo.getUserFriendlyWidthINCH() + "\"";
                } else {
                    dimensionString = labelInfo.getUserFriendlyWidthINCH() + "\" x " +
                            labelInfo.getUserFriendlyHeightINCH() + "\"";
                }
            }
        }
		
	}

}
