/*
 * Shows the Dropbox file list in a RecyclerView. Each synced label file appears as a scaled
 * read-only preview, and each folder appears as a plain name row. reloadLabels takes the list from
 * DropboxManager and sorts it by the stored sort type. On each bind the adapter loads the label,
 * decides whether to collapse the row, computes a scale cached per file name and hands label and
 * scale to the row's preview view. Click and long-click listeners report positions to callers,
 * while longItemIndex marks the highlighted row and is redrawn with notifyDataSetChanged.
 */
package com.daltemex.icon.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltemex.icon.R;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.data.DBFile;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.gdata.GContinuousManager;
import com.daltemex.icon.merge.MergeManager;
import com.daltemex.icon.util.DropboxManager;
import com.daltemex.icon.util.LocalizationManager;
import com.daltemex.icon.util.Utility;
import com.daltemex.icon.views.ViewLabelReadOnly;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class AdtDropbox extends RecyclerView.Adapter<AdtDropbox.DropboxLabelViewHolder> {


    /**
     * Callback for a long press on a row. The adapter wires it only outside merge mode and calls
     * it only when a listener has been set.
     */
    @FunctionalInterface
    public interface OnLongClick{
        /**
         * @param position position that long click has been raised on
         */
        void onLongClick(int position);
    }

    /**
     * Callback for a tap. In merge mode it runs after the highlight moves, and it is skipped once
     * for the tap that follows a long press.
     */
    @FunctionalInterface
    public interface OnItemClick{
        /**
         * @param position clicked item position
         */
        void onClick(int position);
    }

    private OnItemClick onItemClick;

    /**
     * When true, rows whose label cannot be loaded or does not allow pasting objects are collapsed
     * instead of shown.
     */
    private boolean loadOnlyEdatableObjectsLabel;

    private ArrayList<DBFile> dbFiles = new ArrayList<>();
    /**
     * Panel size used by Utility.calculateScale to fit each label preview into the available area.
     */
    private float panelWidth;
    private float panelHeight;
    private Activity activity;
    /**
     * Scale of the most recently computed label; calculateScaleForLabel overwrites it before every
     * preview bind reads it.
     */
    private float scale = 0;
    /**
     * Adapter position highlighted in light gray and marked selected; -1 matches no row.
     */
    private int longItemIndex = -1;
    /**
     * In merge mode long presses are not wired, and a tap moves the highlight instead.
     */
    public boolean isMerge = false;
    private boolean longClickRaised; //used this to ignore onClick if onLongClick is raised

    /**
     * Scale per label file name, cleared on reload and on a height change because the values
     * depend on the panel size.
     */
    private HashMap<String,Float> processedScales = new HashMap<>();
    private OnLongClick onLongClick;


    public AdtDropbox(Activity activity,float width,float spaceHeight, boolean loadOnlyEdatableObjectsLabel) {
        super();
        this.activity = activity;
        this.panelWidth=width;
        // Tablets in portrait give each preview half of the supplied height.
        if (AppConfig.isTablet && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT  )
            this.panelHeight=spaceHeight/2;
        else
            this.panelHeight=spaceHeight;
        reloadLabels();
        this.loadOnlyEdatableObjectsLabel = loadOnlyEdatableObjectsLabel;
    }

    public void reloadLabels() {
        // Sorting below works on this returned list in place and also writes the sort type back to
        // AppConfig.
        this.dbFiles = DropboxManager.getInstance().getDropBoxFilesList();
        sortLabelsBy(AppConfig.getInt("DROPBOXLABELSSORTTYPE"));
        this.processedScales.clear();
        notifyDataSetChanged();
    }

    /**
     * sets interface for {@link AdtDropbox.OnLongClick#onLongClick(int)} implementation
     * @param onLongClick
     */
    public void setOnLongClick(OnLongClick onLongClick) {
        this.onLongClick = onLongClick;
    }

    /**
     * sets interface for {@link AdtDropbox.OnItemClick#onClick(int)} implementation
     * @param onItemClick
     */
    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Empties the shown list without fetching anything; reloadLabels fills it again.
     */
    public void reloadEmpty() {
        this.dbFiles.clear();
        notifyDataSetChanged();
    }

    public void setParentHeight(float height)
    {
        // A zero height is ignored, so the last known height is kept.
        if (height==0) return;
        if (this.panelHeight!=height) {
            // Only a real height change clears cached scales; rows are not redrawn here, so new
            // scales apply on the next bind.
            this.processedScales.clear();
            this.panelHeight = height;
        }
    }

    public void setParentWidth(float width)
    {
        if (width==0) return;
        if (this.panelWidth!=width) {
            this.panelWidth = width;
            // Unlike the height setter, this redraws rows without clearing processedScales.
            notifyDataSetChanged();
        }
    }

    public DBFile getItemAtPosition(int position) {
        return dbFiles.get(position);
    }


    @NonNull
    @Override
    public DropboxLabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem= LayoutInflater.from(parent.getContext()).inflate(R.layout.adt_labels_subcategory,parent,false);
        // The delimiter and modification date views are forced visible for every Dropbox row.
        listItem.findViewById(R.id.vwDelimiter).setVisibility(View.VISIBLE);
        listItem.findViewById(R.id.adtLabelsSubcategoryTxtLabelModificationDate).setVisibility(View.VISIBLE);
        return new DropboxLabelViewHolder(listItem);
    }

    @Override
    public int getItemCount() {
        return this.dbFiles.size();
    }

    /**
     * Persists the sort type before sorting, so the next reloadLabels reuses it. Type 0 sorts by
     * newest modification date, and any other value sorts by name.
     */
    public void sortLabelsBy(int type) {
        AppConfig.putInt("DROPBOXLABELSSORTTYPE", type);
        AppConfig.save();

        if (type==0)
            Collections.sort(dbFiles, new Comparator<DBFile>() {
                @Override
                public int compare(DBFile lhs, DBFile rhs) {
                    // Folders come first and compare as equal to each other; files without a date
                    // come last.
                    if (lhs.isFolder() != rhs.isFolder()) return lhs.isFolder() ? -1 : 1;
                    if (lhs.isFolder()) return 0;
                    // Arguments are swapped so newer dates sort first, and a file with a date
                    // comes before one without a date.
                    if (lhs.getModificationDate()==null || rhs.getModificationDate()==null)
                        return lhs.getModificationDate()==null ? (rhs.getModificationDate()==null ? 0 : 1) : -1;
                    return rhs.getModificationDate().compareTo(lhs.getModificationDate());
                }
            });
        else
            Collections.sort(dbFiles, new Comparator<DBFile>() {
                @Override
                public int compare(DBFile lhs, DBFile rhs) {
                    // Folders still come first and keep their relative order because
                    // Collections.sort is stable; files sort by name, ignoring case.
                    if (lhs.isFolder() != rhs.isFolder()) return lhs.isFolder() ? -1 : 1;
                    if (lhs.isFolder()) return 0;
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });
        notifyDataSetChanged();
    }

    /**
     * The listener uses the position captured at bind time. The long-press handler returns false,
     * so the same touch can also produce a click, and longClickRaised discards that one click.
     */
    private View.OnClickListener getOnItemClick(int position) {
        return view -> {
            if (longClickRaised){ longClickRaised=false;return;}
            if (isMerge) {
                longItemIndex = position;
                notifyDataSetChanged();
            }
            if (onItemClick != null) onItemClick.onClick(position);
        };
    }


    @Override
    public void onBindViewHolder(DropboxLabelViewHolder dbLabelViewHolder, int position) {

        // Listeners are reattached on every bind because a recycled holder still carries the
        // previous row's listener.
        dbLabelViewHolder.itemView.setOnClickListener(getOnItemClick(position));
        if (!isMerge)
        dbLabelViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onLongClick != null) {
                    // Reads the live adapter position rather than the bound one, so it stays right
                    // after list changes that caused no rebind.
                    int currentPosition = dbLabelViewHolder.getAdapterPosition();
                    longClickRaised=true;

                    longItemIndex=currentPosition;
                    onLongClick.onLongClick(currentPosition);
                    notifyDataSetChanged();
                    v.setSelected(true);
                }
                return false;
            }

        });

        // Reset before branching, since a recycled holder may still show an earlier error text.
        dbLabelViewHolder.tvErrorText.setVisibility(View.GONE);

        DBFile file = dbFiles.get(position);
        // Undoes any collapse from an earlier bind of this recycled view; later branches may hide
        // it again.
        showItem(dbLabelViewHolder.itemView);

        // CHECK FOR FOLDER VS FILE
        if (file.isFolder()) {
            // Folders show only their name, reusing the error text view, with no preview, date,
            // background or selection.
            dbLabelViewHolder.progress.setVisibility(View.GONE);
            dbLabelViewHolder.viewLabel.setVisibility(View.GONE);
            dbLabelViewHolder.tvLabelDate.setVisibility(View.GONE);
            dbLabelViewHolder.tvErrorText.setVisibility(View.GONE);
            dbLabelViewHolder.tvErrorText.setVisibility(View.VISIBLE);
            dbLabelViewHolder.tvErrorText.setText(file.getName());
            dbLabelViewHolder.tvLabelName.setText("");
            dbLabelViewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
            dbLabelViewHolder.itemView.setSelected(false);

        } else {

            dbLabelViewHolder.tvLabelDate.setVisibility(View.VISIBLE);
            // Unsynced files show a spinner until a later bind finds them synced.
            if (!file.getIsFileSynched()) {

                dbLabelViewHolder.progress.setVisibility(View.VISIBLE);
                dbLabelViewHolder.viewLabel.setVisibility(View.GONE);
                dbLabelViewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);

            } else {
                // The label is loaded during the bind itself. A null label, or one missing its
                // base label or label info, is treated as corrupted.
                Label label = DropboxManager.getInstance().loadLabelForFile(file,activity);
                if ((label == null) || (label.getBaseLabel()==null) || (label.getBaseLabel().getLabelInfo()==null))
                {
                    // In editable-only mode a broken file is collapsed to zero height instead of
                    // being listed with an error.
                    if (loadOnlyEdatableObjectsLabel) hideItem(dbLabelViewHolder.itemView);
                    else {
                        dbLabelViewHolder.tvErrorText.setVisibility(View.VISIBLE); // show error message.
                        dbLabelViewHolder.tvErrorText.setText(LocalizationManager.getResourceStringById(R.string.pi_file_corrupted_error,activity));
                        dbLabelViewHolder.viewLabel.setVisibility(View.GONE);
                    }
                    dbLabelViewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);

                } else {

                    // In editable-only mode, labels that do not allow pasting objects are
                    // collapsed.
                    if (!label.hasAllowPasteObjects() && loadOnlyEdatableObjectsLabel) {
                        hideItem(dbLabelViewHolder.itemView);
                    } else{
                        // Labels containing an InternetMarke element are collapsed unless the
                        // selected region is DE.
                        if (label.getBaseLabel().hasInternetMarke() && !AppConfig.getString("selected_region").equals("DE"))
                            hideItem(dbLabelViewHolder.itemView);
                        else
                            dbLabelViewHolder.itemView.setVisibility(View.VISIBLE);

                    // The preview is still drawn after a collapse, since hideItem only changes
                    // visibility and height.
                    dbLabelViewHolder.viewLabel.setVisibility(View.VISIBLE);
                    dbLabelViewHolder.tvErrorText.setVisibility(View.GONE);

                        // Leaves the computed value in the scale field, which the next preview
                        // call reads.
                        calculateScaleForLabel(dbLabelViewHolder.itemView.getContext(), label);

                    dbLabelViewHolder.viewLabel.setReadonlyTemplate(label, scale);
                    }

                    //file is processed
                    if (MergeManager.getInstance().getEditableTemplate() != null) {
                        if (label.getFileName().equals(MergeManager.getInstance().getEditableTemplate().getFileName())) {
                            dbLabelViewHolder.itemView.setBackgroundColor(Color.parseColor("#888888"));
                        } else
                            dbLabelViewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        dbLabelViewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
                // The spinner is hidden for every synced file, whether it loaded or was found
                // corrupted.
                dbLabelViewHolder.progress.setVisibility(View.GONE);
            }
            dbLabelViewHolder.tvLabelDate.setText(Utility.getUserFriendlyDateFormat(activity,file.getModificationDate()));
            dbLabelViewHolder.tvLabelName.setText(this.dbFiles.get(position).getNameWithoutExtension());

            // Every path above has already set the background; only the highlight overrides it.
            if (longItemIndex == position)
                dbLabelViewHolder.itemView.setBackgroundColor(Color.LTGRAY);

            // The selected state follows the highlight index, so only the highlighted row is
            // selected.
            dbLabelViewHolder.itemView.setSelected(longItemIndex == position);
        }

    }

    /**
     * reset current selected position
     */
    public void resetSelection() {
        // -1 matches no position, so the redraw clears the gray highlight.
        longItemIndex=-1;
        notifyDataSetChanged();
    }

    /**
     * Reverses hideItem by restoring visibility and wrap-content height; a view that is already
     * visible is left as is.
     */
    private void showItem(View v) {
        if (v.getVisibility()==View.GONE) {
            v.setVisibility(View.VISIBLE);
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) v.getLayoutParams();
            param.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            v.setLayoutParams(param);
        }
    }

    /**
     * Sets height 0 as well as GONE, and acts only on views that are currently visible.
     */
    private void hideItem(View v) {
        if (v.getVisibility()==View.VISIBLE) {
            v.setVisibility(View.GONE);
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) v.getLayoutParams();
            param.height = 0;
            v.setLayoutParams(param);
        }
    }

    /**
     * Computes the preview scale from the label and the current panel size, stores it in scale and
     * caches it under the label's file name.
     */
    private void calculateScaleForLabel(Context ctx, Label loadedLabel) {
        String actualLabelTitle = loadedLabel.getFileName();
        //check if label already scaled before
        if (processedScales.containsKey(actualLabelTitle)) {
            scale = processedScales.get(actualLabelTitle);
        }

        //----------------- Scale calculation for continuous labels --------------------
        if (loadedLabel.getBaseLabel().labelType == Enums.LabelType.Continuous) {

            new GContinuousManager(
                    ctx,
                    loadedLabel, Catalog.getOneToOneScale(),
                    false, null);
        }

        //----------------- Scale calculation for all labels --------------------
        scale = Utility.calculateScale(loadedLabel, activity, panelWidth, panelHeight);
        processedScales.put(actualLabelTitle, scale);
    }

    /**
     * Holds the row views found once at creation, so binding needs no repeated lookups.
     */
    static class DropboxLabelViewHolder extends RecyclerView.ViewHolder {
        ViewLabelReadOnly viewLabel;
        TextView tvLabelName;
        TextView tvLabelDate;
        ProgressBar progress;
        TextView tvErrorText;

        DropboxLabelViewHolder(View item){
            super(item);
            viewLabel=(ViewLabelReadOnly) item.findViewById(R.id.adtLabelsSubcategoryViewTemplate);
            tvLabelName=(TextView)item.findViewById(R.id.adtLabelsSubcategoryTxtLabelName);
            tvLabelDate=(TextView)item.findViewById(R.id.adtLabelsSubcategoryTxtLabelModificationDate);

            progress = (ProgressBar) item.findViewById(R.id.pbLabelLoading);
            tvErrorText = (TextView) item.findViewById(R.id.tvErrorText);
        }
    }
}
