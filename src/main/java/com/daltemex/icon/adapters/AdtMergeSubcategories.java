/*
 * Binds subcategory entries, each a localized name and a dimension string, to list rows and
 * colours one selected position with the app's main colour. Callers replace the whole list with
 * reinitDatasource and move the highlight with setSelectedIndex, and both refresh the list.
 */
package com.daltemex.icon.adapters;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltemex.icon.R;
import com.daltemex.icon.gdata.GBaseManager;
import com.daltemex.icon.merge.MergeSubcategoryInfo;

import java.util.ArrayList;

/**
 * class AdtMergeSubcategories adapter for list of subcategories for merge Activity
 */
public class AdtMergeSubcategories extends BaseAdapter {
    private ArrayList<MergeSubcategoryInfo> mergeInfos = new ArrayList<>();
    private LayoutInflater inflater;
    private String subcategoryName = "";
    /**
     * Starts at 0, so the first row is highlighted until changed; -1 matches no row and turns the
     * highlight off.
     */
    private int selectedIndex = 0;

    /**
     * Inititalization of class
     * @param _inflater    activity inflater
     */
    public AdtMergeSubcategories(LayoutInflater _inflater){
        inflater = _inflater;
    }

    /**
     * Method for reinitialisation of datasource
     * @param values infos for subcategories
     */
    public void reinitDatasource(ArrayList<MergeSubcategoryInfo> values) {
        // Keeps the caller's list reference, so later changes to that list show on the next
        // refresh.
        mergeInfos = values;
        this.notifyDataSetChanged();
    }

    public String getSubcategoryName() {
        return subcategoryName;
    }

    @Override
    public int getCount() {
        return mergeInfos.size();
    }

    @Override
    public MergeSubcategoryInfo getItem(int position) {
        return mergeInfos.get(position);
    }

    /**
     * Method for setting selected index of category
     * @param index index
     */
    public void setSelectedIndex(int index){
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so layout parameters from the row's root are not applied
            // by the inflater.
            convertView = inflater.inflate(R.layout.adt_merge_subcategories, null);
            holder = new ViewHolder();
            holder.subcategoryName = (TextView) convertView.findViewById(R.id.tvSubcategoryName);
            holder.dimension = (TextView) convertView.findViewById(R.id.tvDimension);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        MergeSubcategoryInfo mi = mergeInfos.get(position);
        holder.subcategoryName.setText(mi.localizedSubcategoryName);
        holder.dimension.setText(mi.dimensionString);

        // Both colours are set on every bind, because a recycled row may still carry the highlight
        // from its previous position.
        if (selectedIndex!= -1 && position==selectedIndex) {
            holder.subcategoryName.setTextColor(GBaseManager.appColorMain);
            holder.dimension.setTextColor(GBaseManager.appColorMain);
        }else {
            holder.subcategoryName.setTextColor(Color.WHITE);
            holder.dimension.setTextColor(Color.WHITE);
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    class ViewHolder{
        TextView subcategoryName, dimension;
    }
}
