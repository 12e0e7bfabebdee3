/*
 * Shows the saved or favorite labels in a parent container as a sortable list, building the view
 * from a layout and attaching a RecyclerView backed by AdtSavedLabels. The constructor stores the
 * category flag in the inherited field and then builds the view, so later reloads and deletes use
 * the same category. A tap passes a clone of the item to the OnLabelSelected listener. A long
 * press stores the label and its name in inherited fields before onTemplateLongClick, and
 * onActionDeleteClick and onActionRename later act on that stored label. setOnLabelSelected must
 * be called before any item is tapped.
 */
package com.daltemex.icon.uicontrollers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.daltemex.icon.R;
import com.daltemex.icon.adapters.AdtBaseTemplates;
import com.daltemex.icon.adapters.AdtSavedLabels;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.labels.Label;

class SavedLabelsController extends BaseLeftController {

    /**
     * Root view of the list; stays null until the constructor inflates it.
     */
    private LinearLayout llSavedContainer;
    /**
     * Stays null when setup stops early, which is why most methods check it before use.
     */
    private AdtSavedLabels adtSavedLabels;

    private OnLabelSelected onLabelSelected;

    /**
     * The listener receives the result of clone() on the tapped item, not the adapter's own
     * instance.
     */
    interface OnLabelSelected {
        void onSelected(final Label clonedLabel);
    }

    SavedLabelsController(Activity activity, LayoutInflater inflater, ViewGroup container, boolean isFavoriteCategory) {
        super(activity, inflater, container);
        super.isFavoriteCategory = isFavoriteCategory;
        showSavedLabelsCategory(isFavoriteCategory);
    }

    public View getContentView() {
        return llSavedContainer;
    }

    /**
     * Detaches the root view from the parent container.
     */
    void removeFromParent() {
        parentContainer.removeView(llSavedContainer);
    }

    @SuppressLint("InflateParams")
    private void showSavedLabelsCategory(final boolean isFavoriteCategory) {
        if (llSavedContainer == null) {
            llSavedContainer = (LinearLayout) inflater.inflate(R.layout.view_saved_labels, null);
            // If the parent already holds two children, the new view is neither attached nor wired
            // and setup stops here, so adtSavedLabels stays null.
            if (parentContainer.getChildCount() == 2)
                return;

            parentContainer.addView(llSavedContainer);

            final SegmentImageButton rbSortByDate = (SegmentImageButton) llSavedContainer.findViewById(R.id.rbSortByDate);
            final SegmentImageButton rbSortByName = (SegmentImageButton) llSavedContainer.findViewById(R.id.rbSortByName);

            rbSortByDate.setOnClickListener(getOnSortClickListener());
            rbSortByName.setOnClickListener(getOnSortClickListener());

            // 0 = sort by date, 1 = sort by name
            switch (AppConfig.getInt(isFavoriteCategory ? "FAVORITESLABELSSORTTYPE" : "SAVEDLABELSSORTTYPE")) {
                // The favorite and saved categories read separate sort keys; any stored value
                // other than 0 or 1 leaves both buttons unchecked.
                case 0:
                    rbSortByDate.setChecked(true);
                    break;
                case 1:
                    rbSortByName.setChecked(true);
                    break;
            }
        }

        final RecyclerView rvLabels = (RecyclerView) llSavedContainer.findViewById(R.id.rvSavedLabels);
        rvLabels.setHasFixedSize(true);

        final ProgressBar acProgressBar = (ProgressBar) llSavedContainer.findViewById(R.id.acSavedLabelsProgressBar);

        // The parent's width and height are read once here; after a rotation, only the height is
        // updated, through recalculateScalesOnRotation.
        adtSavedLabels = new AdtSavedLabels(activity, acProgressBar, parentContainer.getWidth(), parentContainer.getHeight());
        adtSavedLabels.setVisible(true);
        adtSavedLabels.initData(isFavoriteCategory);
        adtSavedLabels.setOnItemClick(new AdtBaseTemplates.OnItemClick() {
            @Override
            public void onClick(int position) {
                final Label clonedLabel = adtSavedLabels.getItem(position).clone();
                onLabelSelected.onSelected(clonedLabel);
            }
        });

        adtSavedLabels.setOnLongClick(new AdtBaseTemplates.OnLongClick() {
            @Override
            public void onLongClick(int position) {
                // The label and name are stored before onTemplateLongClick so that the later
                // delete or rename acts on this item.
                longClickedLabel = adtSavedLabels.getItem(position);
                initialLabelName = longClickedLabel.getFileNameWithoutExtension();
                onTemplateLongClick(position);
            }
        });

        rvLabels.setLayoutManager(new LinearLayoutManager(activity));
        rvLabels.setLongClickable(true);
        rvLabels.setAdapter(adtSavedLabels);
    }

    /**
     * Passes the new parent height to the adapter and redraws every row so item scales match it.
     */
    public void recalculateScalesOnRotation(final float parentHeight) {
        adtSavedLabels.setParentHeight(parentHeight);
        adtSavedLabels.notifyDataSetChanged();
    }

    @Override
    public void resetSelection() {
        if (adtSavedLabels != null)
            adtSavedLabels.resetSelection();
    }

    void updateAdapterDatasource() {
        if (adtSavedLabels != null) {
            adtSavedLabels.notifyDataSetChanged();
        }
    }

    /**
     * The save action type is ignored; the data is reloaded the same way as in the overload
     * without arguments.
     */
    @Override
    protected void reloadAdapterDataSource(final Enums.SaveActionType saveActionType) {
        if (adtSavedLabels != null)
            adtSavedLabels.initData(isFavoriteCategory);
    }

    void reloadAdapterDataSource() {
        if (adtSavedLabels != null)
            adtSavedLabels.initData(isFavoriteCategory);
    }

    public void setVisibility(boolean visible) {
        if (adtSavedLabels != null)
            adtSavedLabels.setVisible(visible);
    }

    void setOnLabelSelected(OnLabelSelected onLabelSelected) {
        this.onLabelSelected = onLabelSelected;
    }

    @Override
    protected void onActionDeleteClick() {
        // Acts on the label stored by the last long press and removes it from the list that
        // matches the category.
        if (isFavoriteCategory)
            adtSavedLabels.removeFavorite(longClickedLabel);
        else
            adtSavedLabels.removeLabel(longClickedLabel);
    }

    @Override
    protected void onActionRename() {
        // Rename goes through the dialog with the SaveAs action type.
        showRenameDialog(Enums.SaveActionType.SaveAs);
    }

    /**
     * Both sort buttons use this listener and are told apart by view id.
     */
    private View.OnClickListener getOnSortClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sort codes passed to the adapter match the stored sort values read during
                // setup, 0 for date and 1 for name.
                switch (v.getId()) {
                    case R.id.rbSortByDate:
                        adtSavedLabels.sortLabelsBy(0);
                        break;
                    case R.id.rbSortByName:
                        adtSavedLabels.sortLabelsBy(1);
                        break;
                }
            }
        };
    }
}
