/*
 * Loads the templates of one category and subcategory on a background thread into the inherited
 * labels list, then binds each row with its name and, for some label types, a per-label scale.
 * initData clears the list, shows the progress bar and starts a load tagged with a generation
 * number. A load whose generation is no longer current returns without touching the list, and
 * loadLock keeps two such loads from running at once. reloadData repeats the load for the stored
 * ids without that check. Each finished load calls notifyDataSetChanged and hides the progress bar
 * on the UI thread.
 */
package com.daltemex.icon.adapters;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ProgressBar;

import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.gdata.GContinuousManager;

public class AdtLabelsTemplates extends AdtBaseTemplates {

    private boolean isContinuous = false;
    private String categoryId = "";
    private String subcategoryId = "";
    /**
     * Serialises initData loads so that their replacements of labels and their scale calculations
     * never overlap.
     */
    private final Object loadLock = new Object();
    // Written on the UI thread only, so initData never waits for a load that holds loadLock.
    private volatile int loadGeneration = 0;

    public AdtLabelsTemplates(Activity activity, ProgressBar progressBar, float panelWidth, float panelHeight) {

        super(activity, progressBar, panelWidth, panelHeight);
    }

    public void initData(final String categoryId, final String subcategoryId) {

        this.categoryId = categoryId;
        this.subcategoryId = subcategoryId;
        // The stored ids and this flag are reused later by reloadData and by the scale choice
        // after loading.
        this.isContinuous = categoryId.equals("Continuous");

        progressBar.setVisibility(View.VISIBLE);

        labels.clear();
        processedScales.clear();

        // Example: two quick calls give generations 1 and 2. If the first thread only gets
        // loadLock after the second call, it sees 2 != 1 and returns, so the first selection never
        // overwrites the second.
        final int generation = ++loadGeneration;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (loadLock) {
                    // Only the load of the latest selection may replace the list.
                    if (generation != loadGeneration)
                        return;

                    // labels is replaced by the returned list rather than filled in place.
                    labels = Catalog.loadTemplates(activity, categoryId, subcategoryId);

                    if (!isContinuous && labels.size() > 0) {
                        // For non-continuous categories, the first loaded label is passed to
                        // calculateScale.
                        calculateScale(labels.get(0));
                    }
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }, "Load templates in category");
        thread.start();
    }

    public void reloadData() {

        labels.clear();

        // Unlike initData, this load takes no lock, has no generation check and does not show the
        // progress bar. processedScales is cleared after the thread starts.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                labels = Catalog.loadTemplates(activity, categoryId, subcategoryId);

                if (!isContinuous && labels.size() > 0) {
                    calculateScale(labels.get(0));
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }, "Load templates in category");
        thread.start();

        processedScales.clear();
    }

    @Override
    public void setParentHeight(float newPanelHeight) {

        // A zero height is ignored, so the current panelHeight and cached scales stay as they are.
        if (newPanelHeight == 0)
            return;

        // On a tablet in portrait orientation, the height is halved, for example 1600 becomes 800.
        if (AppConfig.isTablet && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            newPanelHeight /= 2;

        // Only a real change clears the cached scales and redraws the list.
        if (panelHeight != newPanelHeight) {
            processedScales.clear();
            panelHeight = newPanelHeight;
            notifyDataSetChanged();
        }
    }

    public void removeTemplate(Label label) {

        labels.remove(label);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(LabelViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // When the inherited isVisible flag is false, the row keeps only what the base class
        // bound.
        if (!isVisible)
            return;

        Label label = labels.get(position);

        holder.tvLabelName.setText(label.getLabelName(activity));

        // Continuous and CustomSize labels get calculateScale for each row. Other types are drawn
        // without it.
        if (label.getBaseLabel().labelType == Enums.LabelType.Continuous) {
            // the manager is created only for its effect on the label before scaling
            new GContinuousManager(holder.itemView.getContext(), label, Catalog.getOneToOneScale(), false, null);
            calculateScale(label);
        } else if (label.getBaseLabel().labelType == Enums.LabelType.CustomSize) {
            calculateScale(label);
        }

        setTemplateForLabelView(holder.viewLabel, label);
    }
}
