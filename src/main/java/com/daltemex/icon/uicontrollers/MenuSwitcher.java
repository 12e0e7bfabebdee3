/*
 * Keeps a row of tab-like menu items, each tied to a clickable layout, an icon and a label looked
 * up in the activity by id. A click is matched to an item by comparing the view id with the item's
 * layout id. That item gets its active icon background and text style, the others get their
 * inactive ones, and the callback receives the item's index. setActive applies the same styling
 * without calling the callback.
 */
package com.daltemex.icon.uicontrollers;

import android.app.Activity;
import android.support.v4.widget.TextViewCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MenuSwitcher {

    private ArrayList<MenuItem> menus = new ArrayList<MenuItem>();
    private Activity activity;
    private Callback callback;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        MenuItem menu;

        public void onClick(View v) {
            for (int i = 0; i < menus.size(); i++) {
                menu = menus.get(i);
                // If two items share a layout id, both are activated and the callback fires once
                // for each.
                if (menu.layoutId == v.getId()) {
                    menu.setActive(true);
                    callback.onSelect(i);
                } else {
                    menu.setActive(false);
                }
            }

        }
    };

    public MenuSwitcher(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Looks up the views immediately, so the activity's layout must already be set. Items are
     * indexed in the order they are added.
     */
    public void addMenu(int imgId, int txtId, int layoutId) {
        menus.add(new MenuItem(imgId, txtId, layoutId, onClickListener));
    }

    public void setImg(int i, int activeImgId, int unactiveImgId) {
        // Only indexes past the end are caught here; a negative index reaches ArrayList.get and
        // fails there.
        if (i > menus.size() - 1) {
            throw new IllegalStateException("Max menu number is " + menus.size() + " but you try to use menu Id = " + i);
        } else {
            menus.get(i).setImg(activeImgId, unactiveImgId);
        }
    }

    public void setTxtAppearance(int i, int activeAppearanceId, int unactiveApperanceId) {
        if (i > menus.size() - 1) {
            throw new IllegalStateException("Max menu number is " + menus.size() + " but you try to use menu Id = " + i);
        } else {
            menus.get(i).setTxtAppearance(activeAppearanceId, unactiveApperanceId);
        }
    }

    public void setActive(int i) {
        MenuItem menu;
        for (int j = 0; j < menus.size(); j++) {
            menu = menus.get(j);
            if (j == i) {
                menu.setActive(true);
            } else {
                menu.setActive(false);
            }
        }
    }

    private class MenuItem {
        private int layoutId;
        private View v;
        private ImageView img;
        private int imgAtiveId;
        private int imgUnativeId;
        private int textApperanceActive;
        private int textApperanceUnactive;
        private TextView txt;


        public MenuItem(int imgId, int txtId, int layoutId, View.OnClickListener onClickListener) {
            this.layoutId = layoutId;
            v = activity.findViewById(layoutId);
            img = (ImageView) activity.findViewById(imgId);
            txt = (TextView) activity.findViewById(txtId);
            v.setOnClickListener(onClickListener);
        }

        public void setImg(int imgAtiveId, int imgUnativeId) {
            this.imgAtiveId = imgAtiveId;
            this.imgUnativeId = imgUnativeId;
        }

        public void setTxtAppearance(int textApperanceActive, int textApperanceUnactive) {
            this.textApperanceActive = textApperanceActive;
            this.textApperanceUnactive = textApperanceUnactive;
        }

        /**
         * Call setImg and setTxtAppearance first; until then both ids are 0, and
         * setBackgroundResource(0) clears the icon background.
         */
        public void setActive(boolean b) {
            if (b) {
                img.setBackgroundResource(imgAtiveId);
                TextViewCompat.setTextAppearance(txt,textApperanceActive);
            } else {
                img.setBackgroundResource(imgUnativeId);
                TextViewCompat.setTextAppearance(txt, textApperanceUnactive);
            }
        }
    }

    public interface Callback {
        void onSelect(int menuId);
    }
}
