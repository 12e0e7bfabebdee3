/*
 * Shows the DPost labels in a RecyclerView panel added to the given container, in one of two modes
 * chosen by whether a reference label is passed. With no label, the adapter lists the DPost folder
 * contents with date/name sorting; a tap loads a template and hands it to the selection callback,
 * and a long press starts a contextual action mode for renaming or deleting that file. With a
 * label, the adapter shows that label's child entries under a header whose select-all switch and
 * the per-item selections keep each other in sync, and each switch change saves the label. The
 * owner must call setOnDPostLabelSelected before the user taps an item, because the click handlers
 * call that listener directly.
 */
package com.daltemex.icon.uicontrollers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.daltemex.icon.DPost.DPostManager;
import com.daltemex.icon.R;
import com.daltemex.icon.activities.AcMain;
import com.daltemex.icon.adapters.AdtDPost;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.core.FilePath;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.util.LocalizationManager;

class DPostController extends BaseLeftController
{
    /**
     * Callback through which a tapped folder template or child entry is passed back to the owner
     * of this panel.
     */
    interface OnDPostLabelSelected
    {
        void onDPostLabelSelected(Label l);
    }

    private RecyclerView recyclerView;

    private LinearLayout layoutContainer;

    private AdtDPost adapter;

    private OnDPostLabelSelected onDPostLabelSelected;

    private SwitchCompat btnSelectAll;

    /**
     * Set only while the switch is being updated to mirror child selections, so the switch
     * listener can tell that programmatic change apart from a user toggle.
     */
    private boolean isChildSelectionChanged = false;

    /**
     * Reference label whose children are listed; null means the panel lists the DPost folder
     * instead. Replaced by reinitAdapterWithLabel.
     */
    private Label ethalonLabel;

    @SuppressLint("InflateParams")
    DPostController(final Activity activity,
                    LayoutInflater inflater,
                    ViewGroup container,
                    float maxWidth,
                    float maxHeight,
                    Label ethalonLabel)
    {
        super(activity, inflater, container);

        this.ethalonLabel = ethalonLabel;

        // Inflated without a parent and added to the container at the end of the constructor,
        // after both modes have finished configuring it.
        layoutContainer = (LinearLayout) inflater.inflate(R.layout.view_dpost_labels, null);

        recyclerView = layoutContainer.findViewById(R.id.rvDPostLabels);
        recyclerView.setHasFixedSize(true);
        adapter = new AdtDPost(activity, maxWidth, maxHeight);

        if (this.ethalonLabel != null)
        {
            adapter.initAdapterWithLabel(activity, this.ethalonLabel);
            adapter.setOnItemSlaveClick(new AdtDPost.OnItemSlaveClick() {
                @Override
                public void onClick(Label l) {
                    onDPostLabelSelected.onDPostLabelSelected(l);
                }
            });

            adapter.setOnSelecteionChanged(new AdtDPost.OnSelecteionChanged() {
                @Override
                public void onChanged(Object data) {
                    // Without this flag, setChecked below would fire the switch listener, which
                    // would apply the new state to every selected item and save the label after a
                    // single child changed.
                    isChildSelectionChanged = true;
                    btnSelectAll.setChecked(DPostController.this.ethalonLabel.getBaseLabel().isAllSlaveSelected());
                    isChildSelectionChanged = false;
                }
            });
        }
        else
        {
            adapter.initAdapterWithValues(DPostManager.getInstance().getDPostFolderContent(activity));
            adapter.setOnItemClick(new AdtDPost.OnItemMasterClick()
            {
                @Override
                public void onClick(String fileName)
                {
                    // Closes any open rename/delete action mode before opening a label, so that
                    // mode does not stay active on a list item.
                    if (mActionMode != null)
                        mActionMode.finish();

                    Label l = new Label();
                    l.loadDPostTempalte(activity, fileName);
                    onDPostLabelSelected.onDPostLabelSelected(l);
                }
            });

            adapter.setOnLongClick(new AdtDPost.OnLongClick()
            {
                @Override
                public void onLongClick(View v, String fileName)
                {
                    // Only one item can be in action mode at a time; a long press while it is
                    // active is ignored.
                    if (mActionMode != null)
                        return;

                    Label label = new Label();
                    label.loadDPostTempalte(activity, fileName);
                    // Stored on the inherited fields for the action mode started next; the name is
                    // kept without its extension as the initial text for a rename.
                    longClickedLabel = label;
                    initialLabelName = FilePath.getFileNameWithoutExtension(fileName);

                    mActionMode = activity.startActionMode(mActionModeCallback);
                    if (mActionMode != null)
                        mActionMode.invalidate();

                    v.setSelected(true);
                }
            });
        }

        recyclerView.setAdapter(adapter);

        RelativeLayout sortGroup = layoutContainer.findViewById(R.id.rlSortGroup);
        if (this.ethalonLabel == null)
        {
            sortGroup.setVisibility(View.VISIBLE);

            RadioButton rbSortByDate = layoutContainer.findViewById(R.id.rbSortByDate);
            RadioButton rbSortByName = layoutContainer.findViewById(R.id.rbSortByName);
            rbSortByDate.setOnClickListener(getOnSortClickListener());
            rbSortByName.setOnClickListener(getOnSortClickListener());

            // The stored value uses the same codes as the sort listener below: 0 sorts by date, 1
            // by name; other values leave both radio buttons unchecked and are still passed to the
            // adapter.
            int sortType = AppConfig.getInt("DPOSTLABELSSORTTYPE");
            switch (sortType)
            {
                case 0: rbSortByDate.setChecked(true); break;
                case 1: rbSortByName.setChecked(true); break;
            }

            adapter.sortLabelsBy(sortType);
        }
        else
        {
            sortGroup.setVisibility(View.GONE);

            LinearLayout header = layoutContainer.findViewById(R.id.rlHeader);
            header.setVisibility(View.VISIBLE);

            btnSelectAll = layoutContainer.findViewById(R.id.tbSelectAll);
            btnSelectAll.setChecked(ethalonLabel.getBaseLabel().isAllSlaveSelected());
            btnSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (!isChildSelectionChanged)
                    {
                        Label current = DPostController.this.ethalonLabel;
                        // Order matters: the selection is applied to the base label, passed on to
                        // the activity, marked as changed, saved, and only then is the list
                        // refreshed so the rows show the new state.
                        current.getBaseLabel().applyValueToAllSelectedItems(isChecked);

                        ((AcMain) activity).applySelectionForDPost(current);

                        current.getBaseLabel().setChangesWereMade(true);

                        DPostManager.getInstance().saveLabel(activity, current, false, false);

                        adapter.notifyDataSetChanged();
                    }
                }
            });

            layoutContainer.setBackground(ContextCompat.getDrawable(activity, R.drawable.dpost_login_background));
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        container.addView(layoutContainer);
    }

    /**
     * On a tablet in portrait the height handed to the adapter is halved, for example 800 becomes
     * 400; in every other case it is passed through unchanged, and all rows are then rebound with
     * it.
     */
    public void recalculateScalesOnRotation(float maxHeight)
    {
        float currentMaxHeight = maxHeight;
        if (AppConfig.isTablet && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            currentMaxHeight = currentMaxHeight / 2;

        adapter.setParentHeight(currentMaxHeight);
        adapter.notifyDataSetChanged();
    }

    private void showDPostDeleteInternetMarkeWarning()
    {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.pi_dpost_warning_title))
                .setMessage(LocalizationManager.getInstance().getDpostDeleteLabelAlertTitle())
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.ok, getOnDPostDeleteOkClick())
                .create()
                .show();
    }

    private DialogInterface.OnClickListener getOnDPostDeleteOkClick()
    {
        return new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The adapter removes the label first, and the list is then rebuilt from the
                // folder so it shows what is left on disk.
                adapter.removeLabel();
                adapter.reloadAdapter(DPostManager.getInstance().getDPostFolderContent(activity));
            }
        };
    }

    @Override
    protected void onActionDeleteClick() {
        showDPostDeleteInternetMarkeWarning();
    }

    @Override
    protected void onActionRename() {
        showRenameDialog(Enums.SaveActionType.SaveToDPost);
    }

    @Override
    protected void afterFileWasRenamed() {
        reloadAdapter();
    }

    /**
     * Both radio buttons share this listener and are told apart by view id.
     */
    private View.OnClickListener getOnSortClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch(v.getId())
                {
                    case R.id.rbSortByDate:
                        adapter.sortLabelsBy(0);
                        break;
                    case R.id.rbSortByName:
                        adapter.sortLabelsBy(1);
                        break;
                }
            }
        };
    }

    /**
     * Lets the same panel switch to another reference label; swapAdapter with false keeps the
     * existing item views instead of removing and recycling them first.
     */
    void reinitAdapterWithLabel(Context context, Label label)
    {
        this.ethalonLabel = label;
        adapter.initAdapterWithLabel(context, label);
        recyclerView.swapAdapter(adapter, false);
    }

    void notifyAdapter()
    {
        adapter.notifyDataSetChanged();
    }

    /**
     * Re-reads the DPost folder, for example after a rename, so the list matches the files on
     * disk.
     */
    void reloadAdapter()
    {
        adapter.reloadAdapter(DPostManager.getInstance().getDPostFolderContent(activity));
    }

    void setOnDPostLabelSelected(OnDPostLabelSelected ds)
    {
        this.onDPostLabelSelected = ds;
    }

    View getCurrentView()
    {
        return layoutContainer;
    }

    void removeFromParent()
    {
        // Detaches the panel from the container it was added to in the constructor.
        parentContainer.removeView(layoutContainer);
    }

}
