/*
 * Builds the fixed left-menu list of label and template categories and draws each entry as an
 * icon, a title and an optional separator. Items are added once in the constructor, in display
 * order. getCount drops the last item unless the selected region is "DE". Positions and menu ids
 * are separate keys: getItemId and getTitle take a position, but getItem takes a menu id. getView
 * reuses rows through the MenuHolder stored as the view tag.
 */
package com.daltemex.icon.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltemex.icon.R;
import com.daltemex.icon.constants.MenuConstant;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.data.LeftMenuItem;

import java.util.ArrayList;

public class AdtMenu extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<LeftMenuItem> menuItems = new ArrayList<LeftMenuItem>();

    public AdtMenu(Activity context) {

        inflater = LayoutInflater.from(context);
        fillMenuItems(context);
    }

    private void fillMenuItems(Activity context) {

        // The list order is the display order. The last entry must stay last, because getCount
        // removes exactly one item from the end outside region "DE".
        menuItems.add(new LeftMenuItem(MenuConstant.MENU_LABELS_AND_TEMPLATES_FAVORITES, R.string.pi_favorites, R.drawable.ic_cat_favorites, false, context));
        menuItems.add(new LeftMenuItem(MenuConstant.MENU_LABELS_AND_TEMPLATES_ADDRESS, R.string.address, R.drawable.ic_cat_addres, true, context));
        menuItems.add(new LeftMenuItem(MenuConstant.MENU_LABELS_AND_TEMPLATES_SHIPPING, R.string.shipping, R.drawable.ic_cat_shipping, false, context));
        menuItems.add(new LeftMenuItem(MenuConstant.MENU_LABELS_AND_TEMPLATES_FILING, R.string.filing, R.drawable.ic_cat_filing, false, context));
        menuItems.add(new LeftMenuItem(MenuConstant.MENU_LABELS_AND_TEMPLATES_MULTIPROSE, R.string.multipurpose, R.drawable.ic_cat_multipurpose, false, context));
        menuItems.add(new LeftMenuItem(MenuConstant.MENU_LABELS_AND_TEMPLATES_NAME_AND_VISITORS_BADGES, R.string.name_badges, R.drawable.ic_cat_namebadges, false, context));
        menuItems.add(new LeftMenuItem(MenuConstant.MENU_LABELS_AND_TEMPLATES_CONTINUOUS_LABELS, R.string.continuous, R.drawable.ic_cat_continuous, true, context));
        menuItems.add(new LeftMenuItem(MenuConstant.MENU_LABELS_AND_TEMPLATES_DROPBOX, R.string.dropbox, R.drawable.ic_cat_dropbox, true, context));
        menuItems.add(new LeftMenuItem(MenuConstant.MENU_LABELS_AND_TEMPLATES_SAVED_LABELS, R.string.pi_saved_labels, R.drawable.ic_cat_saved, false, context));
        menuItems.add(new LeftMenuItem(MenuConstant.MENU_LABELS_AND_TEMPLATES_DPOST, R.string.pi_dpost_category_caption, R.drawable.ic_dpost_cat, true, context));
    }

    public CharSequence getTitle(int position) {

        return menuItems.get(position).getName();
    }

    @Override
    public int getCount() {

        // Example: with region "FR", 9 of the 10 items are shown and the final entry is hidden.
        String region = AppConfig.getString("selected_region");
        if (region.equals("DE")) {

            return menuItems.size();
        } else {

            return menuItems.size() - 1;
        }
    }

    @Override
    public Object getItem(int id) {

        for (LeftMenuItem item : menuItems) {

            if (item.getId() == id)
                return item;
        }

        throw new IllegalArgumentException("Left menu item is not found.");
    }

    @Override
    public long getItemId(int position) {
        return menuItems.get(position).getId();
    }

    class MenuHolder {
        TextView text;
        ImageView image;
        FrameLayout separator;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new holder is created on every call, but it is replaced by the stored one when a row
        // is reused.
        MenuHolder holder = new MenuHolder();

        LeftMenuItem item = menuItems.get(position);

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.adt_menu, null);

            holder.text = (TextView) convertView.findViewById(R.id.adtMenuTextView);
            holder.image = (ImageView) convertView.findViewById(R.id.adtMenuImageView);
            holder.separator = (FrameLayout) convertView.findViewById(R.id.adtMenuSeparator);

            convertView.setTag(holder);
        } else {
            holder = (MenuHolder) convertView.getTag();
        }

        holder.text.setText(item.getName());
        holder.image.setImageDrawable(item.getDrawable());

        // Visibility is set both ways, because a reused row may still show the previous item's
        // separator.
        if (item.isHaveSeparator()) {
            holder.separator.setVisibility(View.VISIBLE);
        } else {
            holder.separator.setVisibility(View.GONE);
        }

        return convertView;
    }
}
