/*
 * Base RecyclerView adapter for label template previews, each scaled to fit a panel of a given
 * width and height. Subclasses fill labels and, when binding, must call calculateScale before
 * setTemplateForLabelView, because the scale is handed over through the shared scale field.
 * Computed scales are cached by template file name until the panel height changes. Rows report
 * taps and long presses through the OnItemClick and OnLongClick callbacks, and the last
 * long-pressed row stays shaded grey until resetSelection is called.
 */
package com.daltemex.icon.adapters;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltemex.icon.R;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.util.Utility;
import com.daltemex.icon.views.ViewLabelReadOnly;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings({"deprecation", "all"})
public class AdtBaseTemplates extends RecyclerView.Adapter<AdtBaseTemplates.LabelViewHolder>
{
    // Templates shown, filled by subclasses; getItemCount and getItem read this list directly.
    protected ArrayList<Label> labels = new ArrayList<>();

    protected LayoutInflater inflater;
    // Result of the last calculateScale call, read by the next setTemplateForLabelView.
    protected float scale;
    // Scale cache keyed by template file name, valid only for the current panel height.
    HashMap<String, Float> processedScales = new HashMap<>();
    protected float panelHeight;
    private float panelWidth;
    protected Activity activity;
    ProgressBar progressBar;
    boolean isVisible = false;
    // Set by a long press so that the click which follows it is ignored.
    private boolean longClickRaised;

    private OnLongClick onLongClick;
    private OnItemClick onItemClick;
    // Adapter position of the long-pressed row, or -1 when no row is highlighted.
    private int longItemIndex = -1;

    public Label getItem(int position)
    {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    public void setVisible(boolean aVisible)
    {
        isVisible = aVisible;
    }

    AdtBaseTemplates(Activity activity, ProgressBar progressBar, float gvSubcategoryLayoutWidth, float parentHeight)
    {
        this.activity = activity;
        this.progressBar = progressBar;
        inflater = LayoutInflater.from(this.activity);
        panelWidth = gvSubcategoryLayoutWidth;
        // On a tablet in portrait, each panel uses only half of the parent height.
        if (AppConfig.isTablet && this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            panelHeight = parentHeight / 2;
        else
            panelHeight = parentHeight;
    }

    /**
     * Updates the panel height, e.g. after a configuration change.
     * */
    public void setParentHeight(float parentHeight)
    {
        // A zero height is ignored, so the previous height and cache are kept.
        if (parentHeight == 0) return;

        // Applies the same halving as the constructor: on a portrait tablet a parent height of
        // 1200 becomes 600. The cache is cleared only if the result differs from the stored
        // height.
        if (AppConfig.isTablet && this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            parentHeight = parentHeight / 2;

        //cached scales are only valid for the old height
        if (panelHeight != parentHeight)
        {
            processedScales.clear();
            panelHeight = parentHeight;
        }
    }

    void setTemplateForLabelView(ViewLabelReadOnly label, Label template)
    {
        label.setReadonlyTemplate(template, scale);
    }

    // Looks the template's file name up in the cache. On a miss it calls Utility.calculateScale
    // with the panel size and stores the result, so each file is measured once per panel height.
    void calculateScale(Label template)
    {
        String templatePath = template.getFileName();
        if (processedScales.containsKey(templatePath))
        {
            scale = processedScales.get(templatePath);
            return;
        }
        scale = Utility.calculateScale(template, activity, panelWidth, panelHeight);
        processedScales.put(templatePath, scale);
        
    }

    public void setOnLongClick(OnLongClick onLongClick)
    {
        this.onLongClick = onLongClick;
    }
    public void setOnItemClick(OnItemClick onItemClick)
    {
        this.onItemClick = onItemClick;
    }

    private View.OnClickListener getOnItemClick(final int index)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The long-press handler returns false, so Android also delivers a click for the
                // same press. This flag swallows that one click.
                if (longClickRaised)
                {
                    longClickRaised = false;
                    return;
                }
                if (onItemClick != null)
                {
                    onItemClick.onClick(index);
                }
            }
        };
    }

    @Override
    public LabelViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.adt_labels_subcategory, viewGroup, false);
        // In this adapter the row shows the delimiter and hides the modification date.
        v.findViewById(R.id.vwDelimiter).setVisibility(View.VISIBLE);
        v.findViewById(R.id.adtLabelsSubcategoryTxtLabelModificationDate).setVisibility(View.GONE);
        return new LabelViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final LabelViewHolder labelViewHolder, final int index)
    {
        // The click listener captures the index bound here, while the long-press handler asks the
        // holder for its current position.
        labelViewHolder.itemView.setOnClickListener(getOnItemClick(index));
        labelViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                if (onLongClick != null)
                {
                    // The holder's current adapter position is used because the bound index may be
                    // stale after changes.
                    int position = labelViewHolder.getAdapterPosition();
                    longClickRaised = true;
                    longItemIndex = position;
                    onLongClick.onLongClick(position);
                    // Rebinds every row, so the previously highlighted row goes back to
                    // transparent.
                    notifyDataSetChanged();
                    view.setSelected(true);
                }
                // Returning false leaves the event unconsumed, which is why longClickRaised is
                // needed.
                return false;
            }
        });

        // The highlight is decided at bind time, so recycled views always get the right
        // background.
        if (longItemIndex == index)
        {
            int backgroundColor = ContextCompat.getColor(labelViewHolder.itemView.getContext(), android.R.color.darker_gray);
            labelViewHolder.itemView.setBackgroundColor(backgroundColor);
        }
        else
        {
            labelViewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    // Clears the highlight from every row.
    public void resetSelection()
    {
        longItemIndex = -1;
        notifyDataSetChanged();
    }

    public interface OnLongClick
    {
        void onLongClick(int position);
    }
    public interface OnItemClick
    {
        void onClick(int position);
    }

    @Override
    public int getItemCount()
    {
        return labels.size();
    }

    // Caches a row's views; the name and date text views are left for subclasses to fill.
    static class LabelViewHolder extends RecyclerView.ViewHolder
    {
        TextView tvLabelName;
        TextView tvLabelModificationDate;
        ViewLabelReadOnly viewLabel;

        LabelViewHolder(View v)
        {
            super(v);
            viewLabel = (ViewLabelReadOnly) v.findViewById(R.id.adtLabelsSubcategoryViewTemplate);
            tvLabelModificationDate = (TextView) v.findViewById(R.id.adtLabelsSubcategoryTxtLabelModificationDate);
            tvLabelName = (TextView) v.findViewById(R.id.adtLabelsSubcategoryTxtLabelName);
        }
    }
}
