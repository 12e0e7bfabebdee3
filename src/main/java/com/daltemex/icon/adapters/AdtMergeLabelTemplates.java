/*
 * Feeds a list view with label thumbnails for the merge screen, in one of two modes. In catalog
 * mode initData loads labels on a background thread by subcategory type, then hands the list, the
 * continuous flag, the date flag and a new scale to the UI thread. Each catalog row shows one
 * label with its name, an optional date, and a grey background when it matches the merge manager's
 * editable template. In preview mode initAdapterWithLabel fixes one reference label and
 * setDatarows supplies the rows, and each row draws a clone of that label with one row's merge
 * fields applied. Both modes share the scale field, which calculateScale recomputes before each
 * row is drawn.
 */
package com.daltemex.icon.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltemex.icon.DPost.DPostManager;
import com.daltemex.icon.R;
import com.daltemex.icon.core.Converter;
import com.daltemex.icon.core.Screen;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.labels.BaseLabel;
import com.daltemex.icon.data.labels.ContinuousLabelEsselte;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.gdata.GContinuousManager;
import com.daltemex.icon.merge.MergeDatarowItem;
import com.daltemex.icon.merge.MergeManager;
import com.daltemex.icon.util.Utility;
import com.daltemex.icon.views.ViewLabelReadOnly;

import java.util.ArrayList;

public class AdtMergeLabelTemplates extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private ProgressBar progressBar;
    /**
     * Available row width in pixels; calculateScale subtracts 20dp from it before dividing by the
     * label width in twips.
     */
    private float parentWidth = 0;

    /**
     * Labels shown in catalog mode; each load replaces the whole list on the UI thread instead of
     * changing it in place.
     */
    private ArrayList<Label> datasourceLabels = new ArrayList<>();
    /**
     * Merge rows for preview mode; getCount reads their size whenever preview mode is on, so
     * setDatarows must have been called by then.
     */
    private ArrayList<MergeDatarowItem> initialDataRows;

    /**
     * Pixels per twip, shared by every row; each calculateScale call overwrites it, so it always
     * holds the value for the label measured last.
     */
    private float scale = 0;
    private boolean isContinuous = false;
    private boolean needShowModificationDate = true;
    private boolean needShowLabelName = true;
    /**
     * Selects the mode: initAdapterWithLabel sets it to true and initData sets it to false, and
     * getCount and getView branch on it.
     */
    private boolean useLabelPreview = false;
    private boolean isInited = false;
    private OnLabelsLoadedEvent onLabelsLoadedEvent;

    /**
     * Reference label for preview mode; getView clones it for each row, so merge fields, stamps
     * and counters never touch this instance.
     */
    private Label ethalonLabel = null;

    /**
     * Main constrcutor of classm, contains basic initialisation
     *
     * @param a       parent activity
     * @param p       progressBar
     * @param _parentWidth width of parent
     */
    public AdtMergeLabelTemplates(Activity a, ProgressBar p, float _parentWidth) {
        activity = a;
        inflater = activity.getLayoutInflater();
        progressBar = p;
        parentWidth = _parentWidth;
    }

    public boolean isInited() {
        return isInited;
    }

    public float getParentWidth() {
        return parentWidth;
    }

    public void setParentWidth(float value) {
        parentWidth = value;
        // Only the first label is measured here; continuous labels are skipped because getView
        // measures each row's own label anyway.
        if (!this.isContinuous && datasourceLabels.size() > 0)
            calculateScale(datasourceLabels.get(0));
    }

    public void setProgressVisibility(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Method called for initialisattion of adapter with label
     *
     * @param _label - label used for datasource
     */
    public void initAdapterWithLabel(Label _label) {
        useLabelPreview = true;
        ethalonLabel = _label;
        // Here the continuous flag comes from the base label's class, whereas initData decides it
        // from the category string.
        isContinuous = ethalonLabel.getBaseLabel() instanceof ContinuousLabelEsselte;
        if (!this.isContinuous)
            calculateScale(_label);
        // Preview rows hide name and date; getView reads these flags only when it inflates a new
        // row, so recycled rows keep the visibility they were created with.
        needShowModificationDate = false;
        needShowLabelName = false;
        setProgressVisibility(false);
        this.isInited = true;
    }

    public void setDatarows(ArrayList<MergeDatarowItem> values) {
        initialDataRows = values;
        notifyDataSetChanged();
    }

    /**
     * Method initData initializes adapter
     *
     * @param mergeSubcategoryType - current type of loaded data
     * @param category             - name of category
     * @param subcategory          - curent subcategory
     */
    public void initData(final Enums.MergeSubcategoryType mergeSubcategoryType
            , final String category
            , final String subcategory) {
        useLabelPreview = false;
        progressBar.setVisibility(View.VISIBLE);

        // Exact, case-sensitive match on the category; for CurrentLabel the background load may
        // replace this with the current label's own type.
        isContinuous = category.equals("Continuous");

        // Loading runs off the UI thread. The load listener is also called on this thread, with 0
        // when nothing was loaded. The loaded list, flags and scale are applied on the UI thread
        // together with the refresh and hiding the progress bar.
        new Thread(new Runnable() {

            @Override
            public void run() {
                ArrayList<Label> loaded = new ArrayList<>();
                // The worker fills local copies and never writes the shared fields; they are
                // published only inside the UI-thread block below.
                boolean continuous = isContinuous;
                boolean showDate = true;

                switch (mergeSubcategoryType) {
                    case Templates:
                        // Templates and the current label hide the modification date, while
                        // favorites and saved labels keep it shown.
                        showDate = false;
                        loaded = Catalog.loadTemplatesWithAllowPasteObjects(activity, category, subcategory);
                        break;
                    case Favorites:
                        loaded = Catalog.loadFovoritesOnyWithEditableObjects(activity.getBaseContext());
                        break;
                    case Saved:
                        loaded = Catalog.loadSavedOnlyWithEditableObjects(activity.getBaseContext());
                        break;
                    case CurrentLabel:
                        showDate = false;
                        loaded = new ArrayList<>();
                        Label currentLabel = MergeManager.getInstance().getCurrentEditedLabel();
                        // An empty list results when there is no current label or it has no paste
                        // objects, and the listener then receives 0.
                        if (currentLabel != null && currentLabel.hasAllowPasteObjects()) {
                            loaded.add(MergeManager.getInstance().getCurrentEditedLabel());
                            // Only in this case does the continuous flag follow the label itself
                            // rather than the category name.
                            continuous = (MergeManager.getInstance().getCurrentEditedLabel().getBaseLabel() instanceof ContinuousLabelEsselte);
                        }
                        break;
                    default:
                        break;
                }

                //send event about loaded labels
                if (onLabelsLoadedEvent != null)
                    onLabelsLoadedEvent.onLabelsFinishLoading(loaded.size());

                // Final copies let the inner UI-thread runnable capture the results, since the
                // locals above are reassigned.
                final ArrayList<Label> result = loaded;
                final boolean resultContinuous = continuous;
                final boolean resultShowDate = showDate;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        datasourceLabels = result;
                        isContinuous = resultContinuous;
                        needShowModificationDate = resultShowDate;
                        // A continuous list or an empty one leaves the previous scale in place;
                        // getView recomputes it for each row.
                        if (!isContinuous)
                            if (datasourceLabels.size() > 0)
                                calculateScale(datasourceLabels.get(0));
                        notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);

                    }
                });

            }

        }, "Loading labels").start();

    }

    @Override
    public int getCount() {

        // In preview mode the row count is the number of merge rows, not the number of loaded
        // labels.
        if (useLabelPreview)
            return initialDataRows.size();
        else
            return datasourceLabels.size();

    }

    @Override
    public Label getItem(int position) {
        // Always reads the catalog list, even in preview mode, where rows come from
        // initialDataRows instead.
        return datasourceLabels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A fresh holder is only used for a newly inflated view; a recycled view brings back the
        // holder stored in its tag.
        MenuHolder holder = new MenuHolder();

        if (view == null) {
            view = inflater.inflate(R.layout.adt_labels_subcategory,
                    parent, false);
            view.setClickable(false);

            holder.labelName = (TextView) view.findViewById(R.id.adtLabelsSubcategoryTxtLabelName);
            // Visibility and text colour are set only here, at inflation, and are not reapplied
            // when a view is recycled.
            holder.labelName.setVisibility(needShowLabelName ? View.VISIBLE : View.GONE);
            holder.labelName.setTextColor(Color.WHITE);
            holder.labelModificationDate = (TextView) view.findViewById(R.id.adtLabelsSubcategoryTxtLabelModificationDate);
            holder.labelModificationDate.setVisibility(needShowModificationDate ? View.VISIBLE : View.GONE);
            holder.labelView = (ViewLabelReadOnly) view.findViewById(R.id.adtLabelsSubcategoryViewTemplate);

            view.setTag(holder);
        } else {
            holder = (MenuHolder) view.getTag();
        }

        Label localLabel;
        if (useLabelPreview) {
            MergeDatarowItem datarow = initialDataRows.get(position);
            localLabel = this.ethalonLabel.clone();
            // Merge fields are applied to the clone, so each row shows the reference label filled
            // with its own data row.
            MergeManager.getInstance().applyMergeFieldsToLabel(localLabel, datarow);

            // A stamp is added only when the base label has an InternetMarke and a stamp was
            // bought; the row position goes along with it.
            if (localLabel.getBaseLabel().hasInternetMarke() && DPostManager.getInstance().isStampWasBought())
                DPostManager.getInstance().applyDPostStamp(localLabel, position, false);

            // Row 0 keeps the label's own counter values; later rows pass their index so counters
            // can follow the row.
            if (position > 0)
                localLabel.incrementCountersWithRowIndex(position);

        } else {
            localLabel = datasourceLabels.get(position);
            holder.labelName.setText(localLabel.getLabelName(activity));
            if (needShowModificationDate)
                if (localLabel.getModificationDate() != null)
                    holder.labelModificationDate.setText(Utility.getUserFriendlyDateFormat(activity, localLabel.getModificationDate()));

            // A label is highlighted in grey when its file name equals the editable template's;
            // otherwise, or with no editable template, the background is reset to transparent for
            // recycled views.
            if (MergeManager.getInstance().getEditableTemplate() != null) {
                if (localLabel.getFileName().equals(MergeManager.getInstance().getEditableTemplate().getFileName()))
                    view.setBackgroundColor(Color.parseColor("#888888"));
                else
                    view.setBackgroundColor(Color.TRANSPARENT);
            } else
                view.setBackgroundColor(Color.TRANSPARENT);

        }

        // In continuous preview a GContinuousManager is built on the cloned label at one-to-one
        // scale before the label is measured; every other case measures the label directly.
        if (isContinuous && useLabelPreview) {
            GContinuousManager manager = new GContinuousManager(view.getContext()
                    , localLabel
                    , Catalog.getOneToOneScale()
                    , false
                    , null);

            calculateScale(localLabel);
        } else {
            calculateScale(localLabel);
        }

        // The label is drawn with the shared scale just computed for this row.
        holder.labelView.setReadonlyTemplate(localLabel, scale);
        return view;
    }

    /**
     * Scale in pixels per twip for the label's displayed width. This is the width in landscape,
     * and the larger of height and width otherwise. The formula
     * reduces to (parentWidth - 20dp in px) / twips. Example: parentWidth 1000px, 20dp = 40px,
     * width 2880 twips gives 960 / 2880 ≈ 0.333.
     */
    private void calculateScale(Label localLabel) {
        BaseLabel bl = localLabel.getBaseLabel();
        float labelWidthTwips = bl.getLabelWidthTWIPS();

        if (!localLabel.isOrientationLandscape()) {
            labelWidthTwips = bl.getLabelHeightTWIPS();
            labelWidthTwips = labelWidthTwips < bl.getLabelWidthTWIPS() ? bl.getLabelWidthTWIPS() : labelWidthTwips;
        }
        float lw = Converter.twipToMm(labelWidthTwips);
        float lwp = Screen.mmToPixelsX(activity, lw);
        scale = (parentWidth - Utility.dpToPixel(activity, 20)) / lwp * (lwp / labelWidthTwips);
    }

    public interface OnLabelsLoadedEvent {
        /**
         * Method called when labels where loaded
         *
         * @param labelsCount - count of labels
         */
        void onLabelsFinishLoading(int labelsCount);
    }

    public void setOnLabelsLoadedEvent(OnLabelsLoadedEvent value) {
        onLabelsLoadedEvent = value;
    }
}
