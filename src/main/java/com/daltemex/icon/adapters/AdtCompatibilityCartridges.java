/*
 * Lists the cartridge ids from Catalog.getCompatibleCartridges. Each row shows the id together
 * with the name and measure that LabelCartridgeCompatible looks up for it. Rows are recycled
 * through a holder kept in the view's tag.
 */
package com.daltemex.icon.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltemex.icon.R;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.data.labels.catalog.LabelCartridgeCompatible;

import java.util.ArrayList;

@SuppressWarnings({"deprecation", "all"})
public class AdtCompatibilityCartridges extends BaseAdapter
{
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<String> compatibleList;

    public AdtCompatibilityCartridges(Activity activity)
    {
        context = activity;
        inflater = LayoutInflater.from(activity);
        // Fetched once, in the constructor; getCount, getItem and getView all read this list.
        compatibleList = Catalog.getCompatibleCartridges();
    }

    @Override
    public int getCount() {
        return compatibleList.size();
    }
    @Override
    public Object getItem(int position) {
        return compatibleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // This new holder is filled only for a newly inflated row. A recycled row replaces it with
        // the holder stored in its tag.
        CartridgeHolder holder = new CartridgeHolder();

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.adt_compatible_cartridges, null);
            holder.id = (TextView)convertView.findViewById(R.id.adtCompatibleCartridgesTxtCartridgeId);
            holder.name = (TextView)convertView.findViewById(R.id.adtCompatibleCartridgesTxtCartridgeName);
            holder.size = (TextView)convertView.findViewById(R.id.adtCompatibleCartridgesTxtCartridgeSize);
            convertView.setTag(holder);
        }
        else holder = (CartridgeHolder)convertView.getTag();

        //fill view with data
        String id = compatibleList.get(position);
        // The id is shown as it is and is also the key for the name and measure lookups.
        holder.id.setText(id);
        holder.name.setText(LabelCartridgeCompatible.getCartridgeName(id, context));
        CharSequence measure = LabelCartridgeCompatible.getCartridgeMeasure(id, context);
        holder.size.setText(measure);

        return convertView;
    }

    class CartridgeHolder
    {
        TextView id;
        TextView name;
        TextView size;
    }
}
