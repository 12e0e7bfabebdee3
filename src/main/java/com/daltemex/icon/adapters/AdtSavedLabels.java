/*
 * Shows saved or favorite labels in a recycler list built on the base templates adapter, with a
 * favorite toggle on each row of the saved list. initData loads one of the two catalogs off the UI
 * thread, then on the UI thread replaces the list, filters favorites by region and sorts by the
 * type stored in app settings for that category. sortLabelsBy writes the chosen type back to
 * settings and reorders, and the removal methods update the catalog before refreshing. Each bind
 * measures the row's label and draws it.
 */
package com.daltemex.icon.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.daltemex.icon.R;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.gdata.GContinuousManager;
import com.daltemex.icon.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * class AdtSavedLabels adapter for list of saved labels
 */
public class AdtSavedLabels extends AdtBaseTemplates {
    /**
     * Decides which settings key holds the sort type and whether rows get a favorite button.
     */
    private boolean isFavoritesCategory = false;

    /**
     * Main constructor
     *
     * @param a      activity
     * @param p      proressBar
     * @param _scale scale
     */
    public AdtSavedLabels(Activity a, ProgressBar p, float parentWidth, final float _scale) {
        super(a, p, parentWidth, _scale);
    }

    /**
     * Method initialize adapter
     *
     * @param _isFavoritesCategory true if need loadfavourites
     */
    public void initData(final boolean _isFavoritesCategory) {
        isFavoritesCategory = _isFavoritesCategory;
        progressBar.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {

            @Override
            public void run() {
                final ArrayList<Label> loaded = new ArrayList<Label>();

                if (_isFavoritesCategory) {
                    loaded.addAll(Catalog.loadFavoritesLabels(activity.getBaseContext()));
                } else {
                    loaded.addAll(Catalog.loadSavedLabels(activity.getBaseContext()));
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing and refilling keeps the same list object, so any other holder
                        // of it sees the new contents.
                        labels.clear();
                        labels.addAll(loaded);
                        // Region filtering applies only to favorites; saved labels are shown
                        // unfiltered.
                        if (_isFavoritesCategory) {
                            verifyLabels();
                        }
                        notifyDataSetChanged();
                        // The stored sort type is read here, and sortLabelsBy writes the same
                        // value back before sorting.
                        int sortType = AppConfig.getInt(_isFavoritesCategory
                                ? "FAVORITESLABELSSORTTYPE"
                                : "SAVEDLABELSSORTTYPE");
                        sortLabelsBy(sortType);
                        progressBar.setVisibility(View.GONE);
                    }
                });

            }

        }, "Load saved templates ").start();
    }

    private void verifyLabels() {
        ArrayList<Label> labelsToRemove = new ArrayList<>();
        for (Label l : labels) {
            boolean hasDpost = l.getBaseLabel().hasInternetMarke();
            String selectedRegion = AppConfig.getString("selected_region");
            // A label with an InternetMarke is dropped whenever the stored region is anything
            // other than "DE"; labels without one always stay.
            if (hasDpost && !selectedRegion.equals("DE")) {
                labelsToRemove.add(l);
            }
        }
        // Removal happens after the loop, because removing while iterating the same list would
        // throw a ConcurrentModificationException.
        labels.removeAll(labelsToRemove);
    }

    /**
     * Method sorting templates by Date or name
     *
     * @param sortType type of Sorting
     */
    public void sortLabelsBy(final int sortType) {
        if (isFavoritesCategory)
            AppConfig.putInt("FAVORITESLABELSSORTTYPE", sortType);
        else
            AppConfig.putInt("SAVEDLABELSSORTTYPE", sortType);

        // The sort choice is saved before sorting, so the next load reuses it.
        AppConfig.save();

        // 0 means newest modification date first. Any other value sorts by file name without
        // extension, ignoring case. Labels with a null date are placed after all dated labels.
        if (sortType == 0) {
            Collections.sort(labels, new Comparator<Label>() {
                @Override
                public int compare(Label lhs, Label rhs) {
                    // Example: A dated later than B, and C with no date, sorts as A, B, C; two
                    // undated labels compare equal and keep their order.
                    if (lhs.getModificationDate() == null)
                        return rhs.getModificationDate() == null ? 0 : 1;
                    if (rhs.getModificationDate() == null)
                        return -1;

                    return rhs.getModificationDate().compareTo(lhs.getModificationDate());
                }
            });
        } else {
            Collections.sort(labels, new Comparator<Label>() {
                @Override
                public int compare(Label lhs, Label rhs) {
                    // Names compare without their extension and regardless of case, so "alpha.x"
                    // precedes "Beta.x".
                    return lhs.getFileNameWithoutExtension().compareToIgnoreCase(rhs.getFileNameWithoutExtension());
                }
            });
        }

        notifyDataSetChanged();
    }

    /**
     * Method for removing label from favorites
     *
     * @param template template for removal
     */
    public void removeFavorite(Label template) {
        String fileName = template.getFileName();

        // Only the catalog changes here; the adapter's own list keeps the label until the next
        // load.
        Catalog.checkLabelsAtSaved(fileName);
        Catalog.removeFromFavorites(fileName,false);

        notifyDataSetChanged();
    }

    /**
     * Method for removing label
     *
     * @param template template for removal
     */
    public void removeLabel(Label template) {
        // The label leaves the shown list first, then the catalog removes it from the saved
        // labels.
        labels.remove(template);
        Catalog.removeFromSaved(template);
        notifyDataSetChanged();
    }

    private void setFavoriteImage(ImageButton button, boolean isGrayscale) {
        Drawable favoriteStartImage = button.getBackground();
        // The button's background drawable is converted in place by the flag and then set back on
        // the button.
        Utility.convertDrawableToGrayScale(favoriteStartImage, isGrayscale);
        button.setBackground(favoriteStartImage);
    }

    private void setupFavoritesImageButton(View view, final Label label) {
        final ImageButton imgFavorite = (ImageButton) view.findViewById(R.id.imgBtnFavorite);

        // Only the saved list shows the button; in favorites its layout visibility is left
        // unchanged.
        if (!isFavoritesCategory) {
            imgFavorite.setVisibility(View.VISIBLE);

            imgFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Catalog.switchFavoriteItem(label);
                    // After toggling, the image is redrawn with the new favorite state passed as
                    // the grayscale flag.
                    setFavoriteImage(imgFavorite, Catalog.hasFileInFavourites(label.getFileName()));
                }
            });

            setFavoriteImage(imgFavorite, Catalog.hasFileInFavourites(label.getFileName()));
        }
    }

    @Override
    public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adt_labels_subcategory, parent, false);
        // The delimiter and date are shown for every row created by this adapter.
        view.findViewById(R.id.vwDelimiter).setVisibility(View.VISIBLE);
        view.findViewById(R.id.adtLabelsSubcategoryTxtLabelModificationDate).setVisibility(View.VISIBLE);

        return new LabelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LabelViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        final Label label = labels.get(position);

        // When the base adapter reports that it is not visible, the bind stops after the base
        // class's own binding.
        if(!isVisible)
            return;

        setupFavoritesImageButton(holder.itemView, label);

        if (label.getBaseLabel().labelType == Enums.LabelType.Continuous) {
            // Continuous labels get a GContinuousManager at one-to-one scale before they are
            // measured.
            new GContinuousManager(holder.itemView.getContext(), label, Catalog.getOneToOneScale(), false, null);
        }

        // The label is measured before drawing, so each row uses a scale based on its own label.
        calculateScale(label);
        holder.tvLabelName.setText(label.getFileNameWithoutExtension());
        holder.tvLabelModificationDate.setText(Utility.getUserFriendlyDateFormat(activity, label.getModificationDate()));
        setTemplateForLabelView(holder.viewLabel,label);
    }
}
