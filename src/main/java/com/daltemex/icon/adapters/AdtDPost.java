/*
 * Feeds a RecyclerView of read-only label previews in one of two modes. After
 * initAdapterWithValues or reloadAdapter, it lists template files from the private dpost_templates
 * directory, and each row loads its own Label. After initAdapterWithLabel, it shows one row per
 * slave entry of a single shared label instead; each row is a clone stamped for its position, with
 * a selection switch and print state. Previews are scaled to the parent size. Scales are cached
 * per label file name in processedScales and handed to the view through the shared scale field.
 * Clicks, long clicks, selection and favourite taps go to the registered listeners and to
 * DPostManager, Catalog and AppConfig.
 */
package com.daltemex.icon.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltemex.icon.DPost.DPostManager;
import com.daltemex.icon.R;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.core.FilePath;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.gdata.GContinuousManager;
import com.daltemex.icon.util.Utility;
import com.daltemex.icon.views.ViewLabelReadOnly;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class AdtDPost extends RecyclerView.Adapter<AdtDPost.DPostLabelViewHolder> {

    private ArrayList<SourceItem> datasourceItems;
    private OnItemMasterClick onItemMasterClick;
    private OnItemSlaveClick onItemSlaveClick;
    private OnLongClick onLongClick;
    private Activity activity;
    private float parentWidth, parentHeight;
    private float scale = 1.0f;
    /**
     * Position of the item last long-pressed, read by removeLabel; -1 means none. It is reset by
     * removeLabel after a deletion and by reloadAdapter.
     */
    private int longClickItemIndex = -1;
    /**
     * Scale per label file name, so a template's scale is computed once. Loading a new list,
     * changing the parent height or setting a slave label clears it.
     */
    private HashMap<String, Float> processedScales = new HashMap<>();
    private Label ethalonLabel;
    private SimpleDateFormat dateFormat;
    private OnSelecteionChanged onSelecteionChanged;

    /**
     * Set by a long press and consumed by the next click, so the click that follows a long press
     * is ignored.
     */
    private boolean longClickRaised;

    public AdtDPost(Activity activity, float parentWidth, float parentHeight) {
        this.dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
        this.activity = activity;
        this.parentWidth = parentWidth;
        // On a tablet in portrait, the usable height is halved before any scale is computed, e.g.
        // 1600 becomes 800.
        if (AppConfig.isTablet && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            parentHeight = parentHeight / 2;

        this.parentHeight = parentHeight;
    }

    public void setOnSelecteionChanged(OnSelecteionChanged onSelecteionChanged) {
        this.onSelecteionChanged = onSelecteionChanged;
    }

    public void setOnLongClick(OnLongClick onLongClick) {
        this.onLongClick = onLongClick;
    }

    public void setOnItemSlaveClick(OnItemSlaveClick onItemSlaveClick) {
        this.onItemSlaveClick = onItemSlaveClick;
    }

    public void setOnItemClick(OnItemMasterClick onItemClick) {
        this.onItemMasterClick = onItemClick;
    }

    public void setParentHeight(float value) {
        // Zero is ignored. A different height drops every cached scale, since each one depends on
        // it; an equal value keeps the cache.
        if (value == 0)
            return;

        if (this.parentHeight != value) {
            this.processedScales.clear();
            this.parentHeight = value;
        }
    }

    @Override
    public DPostLabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adt_dpost_master_labels, parent, false);

        // Visibility is fixed at creation from the mode in effect at that moment: the selection
        // switch and print state text show only in slave mode.
        v.findViewById(R.id.tbSelectLabel).setVisibility(ethalonLabel == null ? View.GONE : View.VISIBLE);
        v.findViewById(R.id.tvPrintState).setVisibility(ethalonLabel == null ? View.GONE : View.VISIBLE);

        final DPostLabelViewHolder vh = new DPostLabelViewHolder(v);
        return vh;
    }

    private static void setFavoriteImage(ImageButton image, boolean hasTemplateInFavorites) {
        Drawable bd = image.getBackground();
        Utility.convertDrawableToGrayScale(bd, hasTemplateInFavorites);
        image.setBackground(bd);
    }

    private void onFavouritesClick(ImageButton imgBtnFavorite, String dPostFileName) {
        Label template = new Label();

        boolean ok = template.loadDPostTempalte(activity, dPostFileName);
        if (ok) {
            Catalog.switchFavoriteItem(template);

            boolean hasTemplateInFavorites = Catalog.hasFileInFavourites(template.getFileName());
            setFavoriteImage(imgBtnFavorite, hasTemplateInFavorites);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final DPostLabelViewHolder dPostLabelViewHolder, final int position) {
        dPostLabelViewHolder.itemView.setOnClickListener(getOnItemClick(position));
        dPostLabelViewHolder.itemView.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning false leaves the event unconsumed, so a click can still follow
                        // the release; longClickRaised makes getOnItemClick skip that click. The
                        // position is remembered for removeLabel, and the file name is read from
                        // the master list.
                        if (onLongClick != null) {
                            longClickRaised = true;
                            longClickItemIndex = dPostLabelViewHolder.getAdapterPosition();

                            onLongClick.onLongClick(v, datasourceItems.get(longClickItemIndex).fileName);
                        }
                        return false;
                    }
                });

        dPostLabelViewHolder.btnFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the holder's current adapter position rather than the bind-time one, so the
                // file name stays correct after items move.
                onFavouritesClick(dPostLabelViewHolder.btnFavourite, datasourceItems.get(dPostLabelViewHolder.getAdapterPosition()).fileName);
            }
        });

        // The old listener is detached first, so the setChecked below, which only reflects stored
        // state, is not treated as a user toggle that saves the label.
        dPostLabelViewHolder.tbIsSelected.setOnCheckedChangeListener(null);
        dPostLabelViewHolder.itemView.setLongClickable(true);

        Label mainLabel = null;

        // Slave mode: a copy of the shared label gets the stamp for this position, so binding
        // leaves the shared label unchanged. Name, date and favourite are hidden, and the switch
        // and print state come from this position's flags.
        if (ethalonLabel != null) {
            mainLabel = ethalonLabel.clone();

            DPostManager.getInstance().applyDPostStamp(mainLabel, position, false);
            dPostLabelViewHolder.labelName.setVisibility(View.GONE);
            dPostLabelViewHolder.labelModificationDate.setVisibility(View.GONE);
            dPostLabelViewHolder.btnFavourite.setVisibility(View.GONE);
            dPostLabelViewHolder.imgPrintState.setVisibility(View.VISIBLE);
            dPostLabelViewHolder.tbIsSelected.setChecked(mainLabel.getBaseLabel().getIsSelectedItem(position));
            // Printed items show the already-printed text with the warnings icon; others show the
            // not-printed text with the info icon.
            String printStateText = mainLabel.getBaseLabel().getIsPrintedItem(position) ?
                    dPostLabelViewHolder.itemView.getResources().getString(R.string.pi_already_printed) :
                    dPostLabelViewHolder.itemView.getResources().getString(R.string.pi_not_printed_yet);

            int imgResId = mainLabel.getBaseLabel().getIsPrintedItem(position) ?
                    R.drawable.ico_art_warnings : R.drawable.btn_cartrg_info;

            dPostLabelViewHolder.imgPrintState.setImageResource(imgResId);
            dPostLabelViewHolder.labelPrintState.setText(printStateText);
        } else {
            SourceItem sourceItem = datasourceItems.get(position);
            dPostLabelViewHolder.labelName.setText(sourceItem.fileNameWithoutExtention);
            dPostLabelViewHolder.btnFavourite.setVisibility(View.VISIBLE);
            dPostLabelViewHolder.labelName.setVisibility(View.VISIBLE);

            dPostLabelViewHolder.labelModificationDate.setText(sourceItem.formatedModificationDate);
            dPostLabelViewHolder.labelModificationDate.setVisibility(View.VISIBLE);


            // Master mode: each bind loads the template from its file, but the scale comes from
            // the cache after the first load of that file name.
            mainLabel = new Label();
            mainLabel.loadDPostTempalte(activity.getBaseContext(), sourceItem.fileName);

            final Context context = dPostLabelViewHolder.itemView.getContext();
            calculateScaleForLabel(context, mainLabel);
        }

        dPostLabelViewHolder.tbIsSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Acts only in slave mode: the toggle is written into the shared label at the
                // current position, marked as a change and saved at once through DPostManager
                // before the selection listener is told.
                if (ethalonLabel != null) {

                    int pos = dPostLabelViewHolder.getAdapterPosition();
                    ethalonLabel.getBaseLabel().setSelectedItemValue(pos, isChecked);

                    ethalonLabel.getBaseLabel().setChangesWereMade(true);
                    DPostManager.getInstance().saveLabel(dPostLabelViewHolder.itemView.getContext(), ethalonLabel, false, false);

                    if (onSelecteionChanged != null)
                        onSelecteionChanged.onChanged(null);
                }
            }
        });

        // scale was set just above by calculateScaleForLabel in master mode, or once by
        // initAdapterWithLabel in slave mode.
        dPostLabelViewHolder.labelView.setReadonlyTemplate(mainLabel, scale);

        boolean hasTemplateInFavorites = Catalog.hasFileInFavourites(mainLabel.getFileName());
        setFavoriteImage(dPostLabelViewHolder.btnFavourite, hasTemplateInFavorites);
    }

    private void calculateScaleForLabel(Context context, Label mainLabel) {
        // For continuous labels, a GContinuousManager is built at one-to-one scale and discarded
        // before the scale is computed; other label types go straight to calculateScale.
        if (mainLabel.getBaseLabel().labelType == Enums.LabelType.Continuous) {
            new GContinuousManager(context, mainLabel, Catalog.getOneToOneScale(), false, null);
            calculateScale(mainLabel);
        } else
            calculateScale(mainLabel);
    }

    @NonNull
    private View.OnClickListener getOnItemClick(final int position) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (longClickRaised) {
                    longClickRaised = false;
                    return;
                }

                if (onItemMasterClick != null) {
                    SourceItem sourceItem = datasourceItems.get(position);
                    onItemMasterClick.onClick(sourceItem.fileName);

                    AppConfig.putInt("SELECTED_DPOST_SLAVE_INDEX", -1);
                } else {
                    AppConfig.putInt("SELECTED_DPOST_SLAVE_INDEX", position);
                    DPostManager.getInstance().applyDPostStamp(ethalonLabel, position, false);

                    if (!ethalonLabel.getBaseLabel().getIsSelectedItem(position))
                        return;

                    onItemSlaveClick.onClick(ethalonLabel);
                    AdtDPost.this.notifyDataSetChanged();
                }

                AppConfig.save();
            }
        };
    }

    public void removeLabel() {
        // Deletes the long-pressed template file and, on success, removes its favourite entry,
        // keyed by absolute path. datasourceItems is left as is, and the index is reset only when
        // the file existed.
        if (longClickItemIndex > -1) {
            SourceItem si = datasourceItems.get(longClickItemIndex);

            File dirPath = activity.getDir("dpost_templates", Context.MODE_PRIVATE);
            File file = new File(dirPath, si.fileName);
            if (file.exists()) {
                boolean success = file.delete();
                if (success) {
                    if (Catalog.hasFileInFavourites(file.getAbsolutePath())) {
                        Catalog.removeFromFavorites(file.getAbsolutePath(), false);
                    }
                }

                longClickItemIndex = -1;
            }
        }
    }

    public void reloadAdapter(String[] fileNames) {
        // Rebuilds the list, reapplies the persisted sort type and forgets any long-press index,
        // since positions may have changed.
        initAdapterWithValues(fileNames);
        sortLabelsBy(AppConfig.getInt("DPOSTLABELSSORTTYPE"));
        AdtDPost.this.notifyDataSetChanged();
        longClickItemIndex = -1;
    }

    public void sortLabelsBy(int sortType) {
        // The chosen order is persisted so that reloadAdapter applies it again.
        AppConfig.putInt("DPOSTLABELSSORTTYPE", sortType);
        AppConfig.save();

        if (sortType == 0) // by date
        {
            // Newest first: rhs is compared to lhs, so a later date sorts earlier. An item with a
            // null date on the left compares as equal.
            Collections.sort(datasourceItems, new Comparator<SourceItem>() {

                @Override
                public int compare(SourceItem lhs, SourceItem rhs) {
                    if (lhs == null || lhs.modificationDate == null)
                        return 0;

                    return rhs.modificationDate.compareTo(lhs.modificationDate);
                }
            });
        } else // by name
        {
            // Any other sort type orders by file name ascending, ignoring case, e.g. "apple"
            // before "Banana".
            Collections.sort(datasourceItems, new Comparator<SourceItem>() {

                @Override
                public int compare(SourceItem lhs, SourceItem rhs) {
                    return lhs.fileName.compareToIgnoreCase(rhs.fileName);
                }
            });
        }

        AdtDPost.this.notifyDataSetChanged();
    }

    private void calculateScale(Label label) {
        // A cache hit reuses the stored value; a miss computes the scale from the parent size and
        // stores it. Either way the result lands in the shared scale field that onBindViewHolder
        // reads.
        String key = label.getFileName();

        if (processedScales.containsKey(key)) {
            scale = processedScales.get(key);
            return;
        }

        scale = Utility.calculateScale(label, activity, parentWidth, parentHeight);
        processedScales.put(key, scale);
    }

    @Override
    public int getItemCount() {
        // Slave mode takes precedence: the count comes from the shared label, and the master list
        // is ignored. Before any list is loaded, the count is 0.
        if (ethalonLabel != null) {
            return ethalonLabel.getBaseLabel().getSlaveItemsCount();
        }

        if (datasourceItems == null)
            return 0;

        return datasourceItems.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void initAdapterWithValues(String[] fileNames) {
        // Builds a fresh list from the names, skipping any name with no file in dpost_templates.
        // Each item keeps the raw name, the name without extension, the modification date and that
        // date formatted as month name, day, year.
        datasourceItems = new ArrayList<>();

        for (String fileName : fileNames) {
            SourceItem sourceItem;

            File dirPath = activity.getDir("dpost_templates", Context.MODE_PRIVATE);
            File file = new File(dirPath, fileName);
            if (file.exists()) {
                Date lastModDate = new Date(file.lastModified());
                String fileNameWithoutExtention = FilePath.getFileNameWithoutExtension(fileName);
                String formatedModificationDate = dateFormat.format(lastModDate);

                sourceItem = new SourceItem(fileName,
                        fileNameWithoutExtention, lastModDate, formatedModificationDate);
                datasourceItems.add(sourceItem);
            }
        }

        // Cached scales are dropped so each file's scale is recomputed on its next bind.
        this.processedScales.clear();
    }

    /**
     * One row of master mode; modificationDate drives the date sort, and formatedModificationDate
     * is the text shown.
     */
    private class SourceItem {
        String fileName;
        String fileNameWithoutExtention;
        String formatedModificationDate;

        Date modificationDate;

        SourceItem(String fileName, String fileNameWithoutExtention, Date modificationDate, String formatedModificationDate) {
            this.fileName = fileName;
            this.fileNameWithoutExtention = fileNameWithoutExtention;
            this.formatedModificationDate = formatedModificationDate;
            this.modificationDate = modificationDate;
        }

    }

    public void initAdapterWithLabel(Context context, Label label) {
        // Switches to slave mode; the scale is computed once here for the shared label and reused
        // by every row.
        this.ethalonLabel = label;
        this.processedScales.clear();
        calculateScaleForLabel(context, ethalonLabel);
    }

    /**
     * Holds the row's views, looked up once by id in the inflated adt_dpost_master_labels layout.
     */
    static class DPostLabelViewHolder extends RecyclerView.ViewHolder {
        TextView labelName;
        TextView labelModificationDate;
        TextView labelPrintState;
        SwitchCompat tbIsSelected;
        ImageView imgPrintState;

        ImageButton btnFavourite;

        ViewLabelReadOnly labelView;

        DPostLabelViewHolder(View item) {
            super(item);

            labelName = (TextView) item.findViewById(R.id.adtLabelsSubcategoryTxtLabelName);
            labelModificationDate = (TextView) item.findViewById(R.id.adtLabelsSubcategoryTxtLabelModificationDate);
            labelPrintState = (TextView) item.findViewById(R.id.tvPrintState);
            btnFavourite = item.findViewById(R.id.imgBtnFavorite);
            tbIsSelected = item.findViewById(R.id.tbSelectLabel);

            labelView = (ViewLabelReadOnly) item.findViewById(R.id.adtLabelsSubcategoryViewTemplate);
            imgPrintState = (ImageView) item.findViewById(R.id.imgSign);
        }
    }

    public interface OnSelecteionChanged {
        void onChanged(Object sender);
    }


    public interface OnLongClick {
        void onLongClick(View v, String fileNameWithExt);
    }

    public interface OnItemSlaveClick {
        void onClick(Label label);
    }

    public interface OnItemMasterClick {
        void onClick(String fileWithExt);
    }
}
