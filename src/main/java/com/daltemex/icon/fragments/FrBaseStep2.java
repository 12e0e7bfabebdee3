package com.daltemex.icon.fragments;

import android.view.DragEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.daltemex.icon.R;
import com.daltemex.icon.activities.AcMergeBase;
import com.daltemex.icon.adapters.AdtMergeFields;
import com.daltemex.icon.gdata.GBaseManager;
import com.daltemex.icon.merge.MergeManager;
import com.daltemex.icon.views.ViewLabel;
import com.daltemex.icon.views.ViewLabelMerge;

/**
 * Abstraction of the "step 2" of the merge labels editor. Next-Prev Buttons, Checkbox for First row is field,
 * ListView with available fields, label view are setup there.
 */
public class FrBaseStep2 extends FrBaseStep {

    /**
     * The AdtMergeFields fields to display in the left list view
     */
    protected AdtMergeFields adtMergeFields;
    /**
     * A label view that will render label template and allow fields manipulations
     */
    protected ViewLabelMerge vwLabel;
    /**
     * "Next" button
     */
    protected ImageButton btnNext;
    /**
     * "Prev" Button
     */
    protected ImageButton btnPrev;
    /**
     * A check box to determine if first row is to be recognised as field names
     */
    protected CheckBox chkFirstAsFieldName;
    /**
     * A list view to display field names
     */
    protected ListView lvFields;
    /**
     * Number of percents of label scale
     */
    private TextView tvScale;

    /**
     * Binds this step's views from the inflated layout, so it must run after the view exists. Both
     * navigation buttons cast the host to AcMergeBase: true moves forward and false moves back.
     */
    protected void init() {
        btnNext = (ImageButton) view.findViewById(R.id.btnMergeNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AcMergeBase method = (AcMergeBase) getActivity();
                method.onNavigationClick(true);
            }
        });
        btnPrev = (ImageButton) view.findViewById(R.id.btnMergePrev);
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AcMergeBase method = (AcMergeBase) getActivity();
                method.onNavigationClick(false);
            }
        });
        chkFirstAsFieldName = (CheckBox) view.findViewById(R.id.chkFirstRowAsFieldName);
        chkFirstAsFieldName
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        // adtMergeFields is only created when the step becomes visible, so a check
                        // change before that is ignored. The flag is stored before reinit() so the
                        // adapter and the label read the new mode.
                        if (adtMergeFields != null) {
                            MergeManager.getInstance()
                                    .setUseFirstRowAsFieldNames(isChecked);
                            adtMergeFields.reinit();
                            vwLabel.onFirstAsFiledNameChange();
                        }
                    }
                });

        tvScale = (TextView) view.findViewById(R.id.tvScale);

        vwLabel = (ViewLabelMerge) view.findViewById(R.id.vwViewLabel);
        vwLabel.setOnDragListener(new FieldDragListener());
        vwLabel.setScaleCallback(new ViewLabel.ScaleCallback() {
            @Override
            public void onChangeScale(int roundedPercent, float scale) {
                MergeManager.getInstance().setTemplateScale(scale);
                tvScale.setText(roundedPercent + "%");
            }
        });
        lvFields = (ListView) view.findViewById(R.id.lvFields);
    }

    /**
     * Used as the "step became visible" hook: each time, the checkbox, template and field list are
     * reloaded from MergeManager.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            chkFirstAsFieldName.setChecked(MergeManager.getInstance()
                    .getUseFirstRowIsFieldNames());
            vwLabel.setTemplateLabel(MergeManager.getInstance()
                    .getEditableTemplate(), MergeManager.getInstance().getScale());

            // The view's manager is handed to MergeManager before prepareLabelForMergeEdit runs,
            // so that call works on the manager this view draws.
            if (MergeManager.getInstance().needSwitch()) {
                MergeManager.getInstance().setGManager(vwLabel.getGManager());
                MergeManager.getInstance().prepareLabelForMergeEdit();
            }

            // A new adapter is built on each show so the field names match the current first-row
            // setting.
            adtMergeFields = new AdtMergeFields(inflater,
                    MergeManager.getInstance().getFieldNames());
            lvFields.setAdapter(adtMergeFields);

            // The fit-to-view scale is computed only on the first show. Later shows restore the
            // scale saved by the scale callback, so the user's zoom is kept.
            if (!MergeManager.getInstance().isScaleCalculatedFirstTime()) {
                MergeManager.getInstance().setScaleCalculatedFirstTime(true);
                calculateScaleToFitLabel();
            } else {
                // restore scale
                vwLabel.getGManager().setScalePercent(
                        MergeManager.getInstance().getTemplateScale());
            }

            //make the label's manager the current one
            GBaseManager.currentManager = vwLabel.getGManager();
            // The scale is a fraction and the cast truncates: 0.756 is shown as "75%".
            tvScale.setText((int) (vwLabel.getGManager().getScalePercentage() * 100) + "%");
        }
    }

    /**
     * Finds the percentage we would need in order to draw a label in the view completely, without cropping any
     * part of it.
     */
    private void calculateScaleToFitLabel() {
        // Only ever shrinks: a label 800 wide in a view 400 wide gets 0.5. A label that already
        // fits keeps its scale and is never enlarged.
        float width = vwLabel.getWidth();
        float labelwidth = vwLabel.getGManager().getLabelWidth();
        if (labelwidth > width) {
            float ratio = width / labelwidth;
            vwLabel.getGManager().setScalePercent(ratio);
        }
    }

    /**
     * A Dragg'n'drop event listener to enable field drag'n'drop onto the label (instance of ViewLabel) on the merge
     * screen
     *
     */
    public class FieldDragListener implements View.OnDragListener {
        /**
         * A drop is accepted only if the last location event was over an allowed object. The flag
         * is cleared on start, exit and end.
         */
        boolean canDrop = false;

        public FieldDragListener() {
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            vwLabel.getGManager().setMergeAllowDrop(false);

            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    canDrop = false;
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    canDrop = vwLabel.getIsDraggableViewOnAllowedObject(event.getX(), event.getY());
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    canDrop = false;
                    break;
                case DragEvent.ACTION_DROP:
                    if (canDrop) {
                        // Gets the item containing the dragged data
                        TextView item = (TextView) event.getLocalState();
                        // The dragged view must be a TextView whose tag is a decimal field index,
                        // or the cast or parse throws.
                        int fieldIndex = Integer.parseInt(item.getTag().toString());
                        String key = item.getText().toString();
                        vwLabel.setDataFieldValue(key, fieldIndex, event.getX(), event.getY());
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    canDrop = false;
                    break;
            }
            // Returning true, including for ACTION_DRAG_STARTED, keeps this view receiving the
            // rest of the drag's events.
            return true;
        }
    }
}
