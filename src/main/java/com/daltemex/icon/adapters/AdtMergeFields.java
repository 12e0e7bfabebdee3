/*
 * Shows merge field names as list rows that can be dragged. Touching a name, or the wrapper around
 * it, starts a drag whose shadow and local state are the name's TextView, which carries its row
 * position as a tag. Each name is shown in its readable or indexed form, depending on
 * MergeManager's first-row-as-field-names setting. The list is kept by reference, so reinit only
 * redraws after the caller has changed it. getItem returns null and every id is 0, so the row is
 * identified through the tag on the dragged view.
 */
package com.daltemex.icon.adapters;

import android.content.ClipData;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltemex.icon.R;
import com.daltemex.icon.merge.MergeFieldItem;
import com.daltemex.icon.merge.MergeManager;

import java.util.ArrayList;

public class AdtMergeFields extends BaseAdapter {

    private ArrayList<MergeFieldItem> fieldNames;
    private LayoutInflater inflater;

    public AdtMergeFields(LayoutInflater inflater, ArrayList<MergeFieldItem> fieldNames) {
        this.inflater = inflater;
        this.fieldNames = fieldNames;
    }

    public void reinit() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fieldNames.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    private class ViewHolder {
        TextView tvFiledName;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adt_merge_field_view, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvFiledName = (TextView)convertView.findViewById(R.id.tvFieldName);
            // One listener serves both the text and its wrapper, so touching anywhere in the row
            // drags the same text view.
            FieldTouchListener touchListener = new FieldTouchListener();
            viewHolder.tvFiledName.setOnTouchListener(touchListener);

            convertView.setTag(viewHolder);

            RelativeLayout rlWrapper = (RelativeLayout) convertView.findViewById(R.id.rlFieldWrapper);
            rlWrapper.setOnTouchListener(touchListener);

        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        MergeFieldItem fieldItem = fieldNames.get(position);

        String displayName = "";
        if (MergeManager.getInstance().getUseFirstRowIsFieldNames())
            displayName = fieldItem.getReadableFieldName();

        else
            displayName = fieldItem.getIndexedFieldName();

        viewHolder.tvFiledName.setText(displayName);
        // The position is set on every bind, because recycled rows move between positions.
        viewHolder.tvFiledName.setTag(position);

        return convertView;
    }

    private final class FieldTouchListener implements View.OnTouchListener {

        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                ClipData data = ClipData.newPlainText("", "");

                View.DragShadowBuilder shadowBuilder;
                View clickedView = view;

                // A touch on the wrapper is redirected to its inner TextView, so the shadow and
                // local state are always the text view.
                if (view instanceof RelativeLayout) {
                    clickedView = view.findViewById(R.id.tvFieldName);
                }

                shadowBuilder = new View.DragShadowBuilder(clickedView);

                // API 24 and later use startDragAndDrop, and older versions use startDrag with the
                // same arguments.
                if (Build.VERSION.SDK_INT >= 24) {
                    clickedView.startDragAndDrop(data, shadowBuilder, clickedView, 0);
                } else {
                    clickedView.startDrag(data, shadowBuilder, clickedView, 0);//deprecated in api 24
                }

                // Only ACTION_DOWN is consumed, and every other action returns false.
                return true;
            } else return false;
        }
    }

}
