/*
 * Lists merge data rows, each with a check box and a copies stepper made of minus, plus and an
 * editable count, and reports changes through two listener interfaces. The owner supplies rows
 * through reinitDatasource and reads the selection back through getCheckedDatarows, which expands
 * each checked row into one entry per copy. Each row's stepper controls carry their position as a
 * tag, so the shared click and editor listeners can find the backing item. isSetFromGetView
 * suppresses check callbacks raised while binding. isEnable disables row selection and makes the
 * stepper listeners ignore clicks.
 */
package com.daltemex.icon.adapters;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.daltemex.icon.R;
import com.daltemex.icon.merge.MergeDatarowItem;
import com.daltemex.icon.uicontrollers.SegmentImageButton;

import java.util.ArrayList;

public class AdtMergeDataRows extends BaseAdapter {

    public interface OnDataRowCheckChanged {
        void onDatrowCheckChanged(View view, boolean isChecked);
    }

    public interface OnCopiesCountChanged {
        void onCountChanged();
    }

    private ArrayList<MergeDatarowItem> datarows = new ArrayList<MergeDatarowItem>();
    private LayoutInflater inflater;
    /**
     * True only around the setChecked call in getView, so the check listener can tell binding
     * apart from a user tap.
     */
    private boolean isSetFromGetView = false;
    private OnDataRowCheckChanged onDataRowCheckChanged;
    private OnCopiesCountChanged onCopiesCountChanged;
    /**
     * Read by isEnabled and by the stepper click listener. When it is false, getView turns the
     * controls off but never turns them back on.
     */
    public boolean isEnable = true;

    public AdtMergeDataRows(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * The given list is stored as it is, so later changes the caller makes to it show up here.
     */
    public void reinitDatasource(ArrayList<MergeDatarowItem> datarows) {
        this.datarows = datarows;
        notifyDataSetChanged();
    }

    /**
     * Updates every row, then redraws once. The redraw does not reach the check listener, because
     * getView sets isSetFromGetView around setChecked.
     */
    public void setCheckAllItems(boolean isChecked) {
        for (MergeDatarowItem data : datarows)
            data.setChecked(isChecked);
        notifyDataSetChanged();
    }

    /**
     * An empty list counts as all checked and returns true.
     */
    public boolean isAllItemsChecked() {
        for (MergeDatarowItem data : datarows) {
            if (!data.getChecked())
                return false;
        }
        return true;
    }

    /**
     * Counts rows, not copies. Two checked rows with 3 copies each give 2 here but 6 entries from
     * getCheckedDatarows.
     */
    public int getCheckedItemsCountTopLevel() {
        int result = 0;
        for (MergeDatarowItem data : datarows)
            if (data.getChecked())
                result++;
        return result;
    }

    /**
     * Each new entry carries only the row index and the checked flag, repeated getCopiesCount
     * times. A row with 0 copies adds nothing.
     */
    public ArrayList<MergeDatarowItem> getCheckedDatarows() {
        ArrayList<MergeDatarowItem> newArraylist = new ArrayList<>();

        for (MergeDatarowItem data : datarows) {
            if (data.getChecked()) {
                for (int i = 0; i < data.getCopiesCount(); i++) {
                    MergeDatarowItem newDataRow = new MergeDatarowItem();
                    newDataRow.setRowIndex(data.getRowIndex());
                    newDataRow.setChecked(data.getChecked());

                    newArraylist.add(newDataRow);
                }
            }
        }
        return newArraylist;
    }

    @Override
    public boolean isEnabled(int position) {
        return isEnable;
    }

    @Override
    public int getCount() {
        return datarows.size();
    }

    @Override
    public MergeDatarowItem getItem(int position) {
        return datarows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    private class ViewHolder {
        CheckBox chkDataRow;
        SegmentImageButton btnMinus;
        SegmentImageButton btnPlus;
        EditText editText;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adt_merge_datarow, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.chkDataRow = (CheckBox) convertView.findViewById(R.id.chkDataRow);
            viewHolder.btnMinus = (SegmentImageButton) convertView.findViewById(R.id.btnStepperMinus);
            viewHolder.btnPlus = (SegmentImageButton) convertView.findViewById(R.id.btnStepperPlus);
            viewHolder.editText = (EditText) convertView.findViewById(R.id.etEditValue);

            // Listeners are attached once per inflated row. Later binds only update the position
            // tags they read.
            viewHolder.chkDataRow.setOnCheckedChangeListener(getCheckListener());
            viewHolder.btnMinus.setOnClickListener(getOnClickListener(viewHolder.editText));
            viewHolder.btnPlus.setOnClickListener(getOnClickListener(viewHolder.editText));
            viewHolder.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    // Only the Done action commits the typed count. Returning false lets the
                    // editor's default handling of the action run as well.
                    if (i == EditorInfo.IME_ACTION_DONE) {
                        validateEnteredValue(textView);
                    }
                    return false;
                }
            });

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (!isEnable) {
            viewHolder.chkDataRow.setEnabled(false);
            viewHolder.btnMinus.setEnabled(false);
            viewHolder.btnPlus.setEnabled(false);
            viewHolder.editText.setEnabled(false);
        }

        // Tags are reset on every bind, because a recycled row may now show a different position.
        viewHolder.btnMinus.setTag(position);
        viewHolder.btnPlus.setTag(position);
        viewHolder.editText.setTag(position);

        MergeDatarowItem data = datarows.get(position);

        viewHolder.chkDataRow.setText(data.getDisplayValue());

        isSetFromGetView = true;
        viewHolder.chkDataRow.setChecked(data.getChecked());
        isSetFromGetView = false;

        viewHolder.editText.setText(String.valueOf(data.getCopiesCount()));

        return convertView;
    }

    private void validateEnteredValue(View view) {

        EditText editText = (EditText) view;
        // Empty text counts as 1. Otherwise the text is parsed, so "3" sets the count to 3.
        int newCount = editText.getText().toString().length() > 0 ? Integer.valueOf(editText.getText().toString()) : 1;
        this.getItem(Integer.valueOf(editText.getTag().toString())).setCopiesCount(newCount);
        // onCopiesCountChanged is called without a null check, so setOnCopiesCountChanged must be
        // called before counts can change.
        this.onCopiesCountChanged.onCountChanged();
        notifyDataSetChanged();
    }

    private View.OnClickListener getOnClickListener(final EditText editText) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!isEnable)
                    return;
                // The position comes from the tag set in getView, not from a captured variable, so
                // recycled rows update the right item.
                int position = Integer.valueOf(view.getTag().toString());
                final MergeDatarowItem datarowSource = getItem(position);

                // Both stepper buttons share this listener, and the view id decides which way the
                // count moves.
                switch (view.getId()) {
                    case R.id.btnStepperMinus:
                        datarowSource.decrementCopiesCount();
                        break;
                    case R.id.btnStepperPlus:
                        datarowSource.incrementCopiesCount();
                        break;
                    default:
                        break;
                }

                final SegmentImageButton imgBtn = (SegmentImageButton)view;
                // The button shows as checked for 100 ms, and the reset is posted to the main
                // looper.
                imgBtn.setChecked(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                imgBtn.setChecked(false);
                            }
                        });
                    }
                }, 100);

                onCopiesCountChanged.onCountChanged();
                notifyDataSetChanged();
            }
        };
    }

    private CompoundButton.OnCheckedChangeListener getCheckListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // Callbacks are skipped when no listener is set and while getView is binding, so
                // only user taps are reported.
                if (null == onDataRowCheckChanged || isSetFromGetView)
                    return;
                onDataRowCheckChanged.onDatrowCheckChanged(compoundButton, b);
            }
        };
    }

    public void setOnDataRowCheckChanged(OnDataRowCheckChanged listener) {
        onDataRowCheckChanged = listener;
    }

    public void setOnCopiesCountChanged(OnCopiesCountChanged listener) {
        onCopiesCountChanged = listener;
    }
}
