/*
 * Grid adapter for a fixed palette that can include a transparent first entry. When hasTransparent
 * is false, getCount, getItem and getView all shift positions by one so the transparent entry is
 * skipped. An opaque cell's background is a shape tinted with its color and outlined in the main
 * green when it equals the current color. The transparent cell instead switches between a normal
 * drawable and a selected one.
 */
package com.daltemex.icon.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daltemex.icon.R;

@SuppressWarnings({"deprecation", "all"})
public class AdtColorPicker extends BaseAdapter
{
    private boolean hasTransparent = false;
    // Index 0 is the transparent entry; the remaining entries are used in both modes.
    private String[] colorValues =
    {
        "#00000000", "#FF000000", "#FF292929", "#FF4A4A4A",
        "#FF6D6D6D", "#FF919191", "#FFB5B5B5", "#FFDADADA", "#FFFFFFFF"
    };

    // Compared as an ARGB int with each cell's parsed color.
    private int selectedColor = -1;
    private int mainGreen = -1;
    private LayoutInflater inflater;
    private Context context;

    public AdtColorPicker(Context context, boolean hasTransparent)
    {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.hasTransparent = hasTransparent;
        mainGreen = ContextCompat.getColor(this.context, R.color.Daltemex_Color_MainGreen);
    }

    public void setCurrentColor(int currentColor)
    {
        this.selectedColor = currentColor;
    }

    @Override
    public int getCount() {
        // For example, the grid has 9 cells with the transparent entry and 8 without it.
        return hasTransparent ? colorValues.length : colorValues.length - 1;
    }

    @Override
    public Object getItem(int position)
    {
        // Without transparency, position 0 maps to colorValues[1], the first opaque color.
        String color = hasTransparent ? colorValues[position] : colorValues[position + 1];
        return Color.parseColor(color);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private void setupBackgroundForView(View v, int position)
    {
        // mutate gives the shape its own state, so tinting one cell does not change other cells
        // made from the same drawable. The transparent cell uses its drawable unchanged.
        Drawable gr = position == 0 && hasTransparent ? ContextCompat.getDrawable(context, R.drawable.color_picker_transparent_item_view) : ContextCompat.getDrawable(context, R.drawable.color_picker_item_view).mutate();
        v.setBackground(gr);
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ColorHolder holder = new AdtColorPicker.ColorHolder();
        // The shift is applied once here, so every later use of position indexes colorValues
        // directly.
        if (!hasTransparent) ++position;
        int current = Color.parseColor(colorValues[position]);

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.adt_color_picker_item, null);
            holder.colorView = convertView.findViewById(R.id.vwColorItem);
            setupBackgroundForView(holder.colorView, position);
            convertView.setTag(holder);
        }
        else
        {
            // Recycled cells still get a new background, because a cell may move between the
            // transparent and opaque drawables.
            holder = (ColorHolder)convertView.getTag();
            setupBackgroundForView(holder.colorView, position);
        }
        //fill view with data
        if (holder.colorView.getBackground() instanceof GradientDrawable)
        {
            // An opaque cell gets its own color, with a 5-pixel main-green stroke when it matches
            // the current color and a thinner grey stroke otherwise.
            GradientDrawable background = (GradientDrawable)holder.colorView.getBackground();
            background.setColor(current);
            if (current == selectedColor)
            {
                background.setStroke(5, mainGreen);
            }
            else
            {
                background.setStroke(3, Color.parseColor("#C4CDE0"));
            }
        }
        else
        {
            // Only the transparent cell reaches this branch. It shows as selected when the current
            // color has zero alpha.
            Drawable background = Color.alpha(selectedColor) == 0 ?
                ContextCompat.getDrawable(context, R.drawable.color_picker_transparent_selected_item_view) :
                ContextCompat.getDrawable(context, R.drawable.color_picker_transparent_item_view);

            holder.colorView.setBackground(background);
        }
        // Stores the parsed color on the cell view as its tag.
        holder.colorView.setTag(current);
        return convertView;
    }

    class ColorHolder
    {
        View colorView;
    }
}
