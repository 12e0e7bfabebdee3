/*
 * Shows an array of strings as a single-choice list. Each row has an optional leading icon, an
 * optional disclosure arrow and a check mark on the selected position. setListSource must run
 * before the list asks for its count, because values is null until then. When needApplyTypeface is
 * set, each row's text is drawn in the typeface that GFont returns for that row's own string.
 */
package com.daltemex.icon.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltemex.icon.R;
import com.daltemex.icon.data.fonts.GFont;

public class AdtLinearList extends BaseAdapter {

    private LayoutInflater inflater;
    private String[] values;
    /**
     * When not null, this array is indexed by row position, so it needs at least as many entries
     * as values.
     */
    private int[] imagesIds;
    private boolean needShowArrow = false;
    private boolean needApplyTypeface = false;
    private int selectedPosition;

    public AdtLinearList(Context context) {

        inflater = LayoutInflater.from(context);
    }

    /**
     * Unlike setSelectedPosition, this does not call notifyDataSetChanged, so the caller must
     * refresh the list.
     */
    public void setListSource(String[] values, int[] imagesIds, int selectedPosition) {

        this.values = values;
        this.imagesIds = imagesIds;
        this.selectedPosition = selectedPosition;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setNeedApplyTypeface(boolean needApplyTypeface) {

        this.needApplyTypeface = needApplyTypeface;
    }

    public void setNeedShowArrow(boolean needShowArrow) {
        this.needShowArrow = needShowArrow;
    }

    @Override
    public int getCount() {
        return this.values.length;
    }

    @Override
    public String getItem(int position) {
        return this.values[position];
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are recycled, so every control below is set again on each call.
        if (convertView == null) {
            int itemLayout = R.layout.view_linear_item;
            convertView = inflater.inflate(itemLayout, null);
        }

        TextView txtTitle = (TextView) convertView.findViewById(R.id.txtListItemTitle);
        txtTitle.setGravity(Gravity.CENTER_VERTICAL);

        String value = this.values[position];

        // When the flag is off, the typeface is left as the row already has it.
        if (needApplyTypeface) {

            Typeface currentFont = GFont.getTypefaceByName(value);
            txtTitle.setTypeface(currentFont);

        }

        txtTitle.setText(value);

        if (imagesIds != null) {
            txtTitle.setCompoundDrawablesWithIntrinsicBounds(imagesIds[position], 0, 0, 0);
        }

        // The arrow is only ever made visible here, never hidden.
        if (needShowArrow) {
            ImageView imgAccessory = (ImageView) convertView.findViewById(R.id.imgDisclosure);
            imgAccessory.setVisibility(View.VISIBLE);
        }

        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkMark);

        // Unselected rows use INVISIBLE rather than GONE, so the check box keeps its space and row
        // text stays aligned.
        if (position == selectedPosition) {
            checkBox.setChecked(true);
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setChecked(false);
            checkBox.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

}
