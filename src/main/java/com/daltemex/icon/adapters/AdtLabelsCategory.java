/*
 * Adapts the subcategories of one catalog category into list rows, each showing a localized name,
 * a size string and a scaled label preview. The constructor loads the subcategory list once.
 * setPanelWidth stores the panel width and derives one scale that every row's preview shares.
 * Until setPanelWidth is called, panelWidth is 0 and scale stays 1. getView builds each row from
 * the stored width, the scale and that row's label info.
 */
package com.daltemex.icon.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltemex.icon.R;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.data.labels.catalog.LabelInfo;
import com.daltemex.icon.util.LocalizationManager;
import com.daltemex.icon.util.Utility;
import com.daltemex.icon.views.ViewCategoryLabel;

import java.util.ArrayList;

public class AdtLabelsCategory extends BaseAdapter {

    private ArrayList<LabelInfo> subcategories;

    private LayoutInflater inflater;
    private Activity activity;
    private float panelWidth;
    /**
     * One factor shared by all previews, set by calculateMaxWidthInPixels.
     */
    private float scale = 1;

    public AdtLabelsCategory(Activity activity, int indexCategory) {

        this.activity = activity;

        inflater = LayoutInflater.from(activity);
        subcategories = Catalog.getSubcategoriesInfo(indexCategory);
    }

    public void setPanelWidth(float widthInPixels) {
        this.panelWidth = widthInPixels;
        calculateMaxWidthInPixels();
    }

    @Override
    public int getCount() {
        return subcategories.size();
    }

    @Override
    public Object getItem(int position) {
        return subcategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class MenuHolder {
        TextView labelName;
        TextView labelSize;
        ViewCategoryLabel labelView;
    }

    /**
     * Chooses the scale so the widest label fits the panel width minus 20 dp. The list must hold
     * at least one entry, because get(0) is read first. Example: the widest label is 100 mm and
     * converts to 600 px on the display, and the panel is 660 px with 20 dp equal to 60 px, so
     * scale = (660 - 60) / 600 = 1.
     */
    private void calculateMaxWidthInPixels() {

        // Continuous categories keep scale 1 and skip the width search.
        if (subcategories.get(0) != null && subcategories.get(0).getCategory().contains("Continuous"))
            scale = 1;
        else {
            // find max label width
            float maxWidthMM = 0;
            for (int i = 0; i < subcategories.size(); ++i) {
                if (subcategories.get(i).getWidth() > maxWidthMM)
                    maxWidthMM = subcategories.get(i).getWidth();
            }

            // Label widths are in millimetres, so the display metrics turn the maximum into screen
            // pixels before it is compared with the panel width.
            float maxWidhPX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, maxWidthMM, activity.getResources().getDisplayMetrics());

            float availableWidth = panelWidth - Utility.dpToPixel(activity, 20);

            scale = availableWidth/maxWidhPX;
        }
    }

    @SuppressLint({"InflateParams", "ViewHolder"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MenuHolder holder = new MenuHolder();

        // A new row is inflated on every call, so convertView is not reused.
        convertView = inflater.inflate(R.layout.adt_labels_category, null);
        holder.labelName = (TextView) convertView.findViewById(R.id.adtLabelsCategoryTxtLabelName);
        holder.labelSize = (TextView) convertView.findViewById(R.id.adtLabelsCategoryTxtLabelSize);
        holder.labelView = (ViewCategoryLabel) convertView.findViewById(R.id.adtLabelsCategoryViewLabel);

        convertView.setTag(holder);

        LabelInfo labelInfo = this.subcategories.get(position);

        String size;

        // Continuous labels show only their height. Other labels show width x height, and the two
        // are swapped when getIsRevertWidthHeight is true. For example, width 62 and height 29
        // with the swap gives "29 x 62 mm".
        if (labelInfo.getCategory().equals("Continuous")) {

            // Catalog.getIsUseMetric picks millimetres with a " mm" suffix or inches with an inch
            // mark.
            if (Catalog.getIsUseMetric()) {
                size = labelInfo.getUserFriendlyHeightMM() + " mm";
            } else {
                size = labelInfo.getUserFriendlyHeightINCH() + "\"";
            }

        } else {

            if (Catalog.getIsUseMetric()) {

                if (labelInfo.getIsRevertWidthHeight()) {
                    size = labelInfo.getUserFriendlyHeightMM() + " x " + labelInfo.getUserFriendlyWidthMM() + " mm";
                } else {
                    size = labelInfo.getUserFriendlyWidthMM() + " x " + labelInfo.getUserFriendlyHeightMM() + " mm";
                }

            } else {
                if (labelInfo.getIsRevertWidthHeight()) {
                    size = labelInfo.getUserFriendlyHeightINCH() + "\" x " + labelInfo.getUserFriendlyWidthINCH() + "\"";
                } else {
                    size = labelInfo.getUserFriendlyWidthINCH() + "\" x " + labelInfo.getUserFriendlyHeightINCH() + "\"";
                }
            }
        }

        // The panel width and scale are handed to the preview before its label info is set.
        holder.labelView.setPanelWidth(panelWidth);
        holder.labelView.setScale(scale);

        // The name is resolved through LocalizationManager with the row's own context.
        String name = LocalizationManager.getInstance().getSubcategoryLocalizedName(labelInfo.getLocalizedSubcategoryName(), convertView.getContext());

        holder.labelName.setText(name);
        holder.labelSize.setText(size);
        holder.labelView.setLabelInfo(labelInfo);

        return convertView;
    }
}
