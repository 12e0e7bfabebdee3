/*
 * Phone variant of the merge flow that adds a navigation drawer. The drawer shows either a
 * segmented category control with a subcategory list, or, for a single merge item, a data-row list
 * with a select-all checkbox. Choosing a category reloads the subcategory adapter and clicks the
 * remembered subcategory in code, which stores the choice in MergeManager and hands it to the
 * step-one fragment. Checking rows or changing copy counts sends the checked rows to the
 * step-three preview and keeps the select-all checkbox and its count label in sync. A flag stops
 * the checkbox listener from reacting to changes made in code. Back first closes an open drawer,
 * then lets step three refuse.
 */
package com.daltemex.icon.activities;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.daltemex.icon.R;
import com.daltemex.icon.adapters.AdtMergeDataRows;
import com.daltemex.icon.adapters.AdtMergeSubcategories;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.data.labels.catalog.LabelInfo;
import com.daltemex.icon.fragments.FrBaseStep3;
import com.daltemex.icon.fragments.FrMergePhoneStep1;
import com.daltemex.icon.fragments.FrMergePhoneStep2;
import com.daltemex.icon.fragments.FrMergePhoneStep3;
import com.daltemex.icon.merge.MergeDatarowItem;
import com.daltemex.icon.merge.MergeManager;
import com.daltemex.icon.merge.MergeSubcategoryInfo;
import com.daltemex.icon.uicontrollers.SegmentControlMerge;

import java.util.ArrayList;

public class AcMergePhone extends AcMergeBase {

    private DrawerLayout drawerLayout;
    private FrameLayout drawerPanel;

    private ListView lvSubcategories;
    private LinearLayout llDataRowsContainer;
    private CheckBox chkSelectAllDatarows;
    private ListView lvDatarows;
    private SegmentControlMerge segmentMerge;

    /**
     * adapter backs the subcategory list; adtMergeDataRows stays null until
     * changeDrawerContentVisibility(true) creates it.
     */
    private AdtMergeSubcategories     adapter;
    private AdtMergeDataRows          adtMergeDataRows;

    /**
     * Index of the last handled segment button; starting at -1 lets the first check made in
     * setupRadioButtons pass the repeat guard.
     */
    private int clickedCategory = -1;
    /**
     * True only while setupCheckValue sets the select-all checkbox, so the checkbox listener
     * ignores that change.
     */
    private boolean isCheckeTriggredFroCode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must provide an action bar, since the result is used without a null check.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        // Instantiate a PagerAdapter.
        ScreenSlidePagerAdapter mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());

        // The adapter must be set before the drawer setup below, because the listeners installed
        // there reach fragments through mPager.getAdapter().
        mPager.setAdapter(mPagerAdapter);

        // Drawer layout
        drawerPanel = (FrameLayout) findViewById(R.id.acMainNavigationDrawerPanel);

        drawerLayout = (DrawerLayout) findViewById(R.id.acMainDrawerLayout);
        drawerLayout.setDrawerShadow(R.drawable.ic_drawer_shadow, Gravity.START);

        ActionBarDrawerToggle drawerToggle = getActionBarDrawerToggle();
        drawerToggle.setDrawerIndicatorEnabled(true);
        // The toggle draws the drawer indicator on the home button; its open and close callbacks
        // do nothing.
        drawerLayout.setDrawerListener(drawerToggle);

        // keep the drawer no wider than the smaller screen dimension
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Example: on a 1080x1920 screen minSize is 1080, so if the menu width dimension exceeds
        // 1080 px, the panel is narrowed to 1080.
        int minSize = Math.min(size.x, size.y);

        Resources resources = getResources();
        // getDimension returns pixels as a float, truncated here to an int.
        int defaultDrawerSize = (int)resources.getDimension(R.dimen.DaltemexMenuWidthSize);

        if (defaultDrawerSize > minSize) {
            ViewGroup.LayoutParams p = drawerPanel.getLayoutParams();
            p.width = minSize;

            drawerPanel.setLayoutParams(p);
        }

        lvSubcategories = (ListView) drawerPanel.findViewById(R.id.lvSubcategories);
        lvSubcategories.setOnItemClickListener(getOnSubcategoriesItemClickListener());

        adapter = new AdtMergeSubcategories(getLayoutInflater());
        lvSubcategories.setAdapter(adapter);
        llDataRowsContainer = (LinearLayout) drawerPanel.findViewById(R.id.llDataRowsContainer);
        chkSelectAllDatarows = (CheckBox) drawerPanel.findViewById(R.id.chkSelectAllDatarows);
        // Checked before the listener is attached, so this first state change triggers nothing.
        chkSelectAllDatarows.setChecked(true);

        chkSelectAllDatarows.setOnCheckedChangeListener(getOnCheckedChangeListener());

        lvDatarows = (ListView) drawerPanel.findViewById(R.id.lvDatarows);
        // Must run last: checking the saved category clicks a subcategory, which needs
        // lvSubcategories and adapter already set up.
        setupRadioButtons();
    }

    private CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ignores changes made before the data-row adapter exists and changes made by
                // setupCheckValue.
                if (adtMergeDataRows != null && !isCheckeTriggredFroCode) {
                    adtMergeDataRows.setCheckAllItems(isChecked);

                    // The rows are read right after all items are marked, then the label and
                    // checkbox are updated and the step-three preview is rebuilt; the cast assumes
                    // step three is on screen.
                    ArrayList<MergeDatarowItem> items = adtMergeDataRows.getCheckedDatarows();
                    setupSelectAllText();
                    setupCheckValue();

                    FrMergePhoneStep3 fr = (FrMergePhoneStep3) mPager.getAdapter().instantiateItem(mPager,
                            mPager.getCurrentItem());
                    fr.resetTeplatesPreviewWithItems(items);
                }
            }
        };
    }

    // we are setting trigger when value changed only by program (ignoring it!)
    private void setupCheckValue() {
        if (adtMergeDataRows != null) {
            // Sets the checkbox from the adapter's state: all rows checked gives checked, anything
            // else gives unchecked.
            boolean isAllChecked = adtMergeDataRows.isAllItemsChecked();
            isCheckeTriggredFroCode = true;

            chkSelectAllDatarows.setChecked(isAllChecked);

            isCheckeTriggredFroCode = false;
        }
    }

    private void setupSelectAllText() {
        // The count is read before the null check, so adtMergeDataRows must already exist when
        // this is called.
        int countChecked = adtMergeDataRows.getCheckedItemsCountTopLevel();

        if (chkSelectAllDatarows == null) {
            return;
        }
        setupCheckValue();

        String title = chkSelectAllDatarows.getText().toString();

        String newTitle = "";

        // Keeps the text before the first "(" and replaces the count: "Select all (3)" with 5
        // checked becomes "Select all (5)", and a label with no parentheses gets "(5)" appended
        // with no space.
        if (title.contains("(") && title.contains(")")) {
            newTitle = title.substring(0, title.indexOf("(")) +
                    "(" + String.valueOf(countChecked) + ")";
        } else {
            newTitle = title + "(" + String.valueOf(countChecked) + ")";
        }

        chkSelectAllDatarows.setText(newTitle);
    }

    /**
     * Requires the data-row adapter created by changeDrawerContentVisibility(true).
     */
    public ArrayList<MergeDatarowItem> getCheckedDatarows() {
        return adtMergeDataRows.getCheckedDatarows();
    }

    public void enableDrawerSwipe(boolean isEnabled) {
        // LOCK_MODE_LOCKED_CLOSED keeps the drawer closed and blocks swipe opening.
        drawerLayout.setDrawerLockMode(isEnabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void afterInternetmarkeWasBought() {
        // Greys out and disables the checkbox and row list once a stamp is bought; the adapter
        // flag and notify make each row redraw as disabled.
        chkSelectAllDatarows.setEnabled(false);
        chkSelectAllDatarows.setAlpha(0.5f);

        lvDatarows.setEnabled(false);
        lvDatarows.setAlpha(0.5f);

        adtMergeDataRows.isEnable = false;
        adtMergeDataRows.notifyDataSetChanged();
    }

    public void changeDrawerContentVisibility(boolean isOneMergeItem) {
        // true shows the data rows and hides the category controls; each call builds a new row
        // adapter from MergeManager's rows with the first field.
        if (isOneMergeItem) {
            llDataRowsContainer.setVisibility(View.VISIBLE);
            lvSubcategories.setVisibility(View.GONE);
            segmentMerge.setVisibility(View.GONE);

            ArrayList<MergeDatarowItem> ds = MergeManager.getInstance().getDataRowsWithFirstField();
            adtMergeDataRows = new AdtMergeDataRows(getLayoutInflater());

            adtMergeDataRows.setOnDataRowCheckChanged(new AdtMergeDataRows.OnDataRowCheckChanged() {
                @Override
                public void onDatrowCheckChanged(View view, boolean isChecked) {
                    // The callback passes a row view rather than an index, so the position is
                    // found from the list.
                    int position = lvDatarows.getPositionForView(view);
                    adtMergeDataRows.getItem(position).setChecked(isChecked);
                    ArrayList<MergeDatarowItem> datarowItems = adtMergeDataRows.getCheckedDatarows();

                    // Each row toggle rebuilds the step-three preview from all checked rows, then
                    // updates the label and the select-all state.
                    FrMergePhoneStep3 fr = (FrMergePhoneStep3) mPager.getAdapter().instantiateItem(mPager,
                            mPager.getCurrentItem());
                    fr.resetTeplatesPreviewWithItems(datarowItems);

                    setupSelectAllText();
                    setupCheckValue();
                }
            });

            adtMergeDataRows.setOnCopiesCountChanged(new AdtMergeDataRows.OnCopiesCountChanged() {
                @Override
                public void onCountChanged() {
                    FrMergePhoneStep3 fr = (FrMergePhoneStep3) mPager.getAdapter().instantiateItem(mPager,
                            mPager.getCurrentItem());
                    // A change in copy count rebuilds the preview with the current checked rows.
                    fr.resetTeplatesPreviewWithItems(adtMergeDataRows.getCheckedDatarows());
                }
            });
            adtMergeDataRows.reinitDatasource(ds);

            lvDatarows.setAdapter(adtMergeDataRows);
            // Sets the count label and select-all state for the new list.
            setupSelectAllText();
        } else {
            llDataRowsContainer.setVisibility(View.GONE);
            lvSubcategories.setVisibility(View.VISIBLE);
            segmentMerge.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean canProcessBack() {
        // With the drawer open, back only closes it and is consumed.
        if (drawerLayout.isDrawerOpen(drawerPanel)) {
            drawerLayout.closeDrawer(drawerPanel);
            return false;
        }
        // On step three the fragment decides whether back is allowed.
        if (mPager.getCurrentItem() == 2) {
            FrBaseStep3 fr = (FrBaseStep3) mPager.getAdapter().instantiateItem(mPager,
                    mPager.getCurrentItem());

            return fr.canGoBack();
        }

        return true;
    }

    private void setupRadioButtons() {
        segmentMerge = (SegmentControlMerge) drawerPanel.findViewById(R.id.rgSermentControlMerge);
        segmentMerge.clearCheck();
        segmentMerge.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checkedId of -1 finds no view, indexOfChild then gives -1, and the index falls
                // back to 0.
                RadioButton radioButton = (RadioButton) segmentMerge.findViewById(checkedId);

                int index = segmentMerge.indexOfChild(radioButton);

                if (index < 0) {
                    index = 0;
                }

                // Re-selecting the same button does nothing, so a repeat check does not reload the
                // list.
                if (clickedCategory == index) {
                    return;
                }
                clickedCategory = index;

                // The first four buttons load a one-entry list from their source, the rest load
                // catalog subcategories; the number passed is chosen by button id.
                switch (checkedId) {
                    case R.id.rbDropboxCat:
                        adapter.reinitDatasource(loadOneMergeItem(2));
                        break;
                    case R.id.rbCurrentLabel:
                        adapter.reinitDatasource(loadOneMergeItem(0));
                        break;
                    case R.id.rbFavoritesCat:
                        adapter.reinitDatasource(loadOneMergeItem(1));
                        break;
                    case R.id.rbSavedCat:
                        adapter.reinitDatasource(loadOneMergeItem(3));
                        break;
                    case R.id.rbFilingCat:
                        adapter.reinitDatasource(loadSmallMergeData(3));
                        break;
                    case R.id.rbMultipurposeCat:
                        adapter.reinitDatasource(loadSmallMergeData(4));
                        break;
                    case R.id.rbShippingCat:
                        adapter.reinitDatasource(loadSmallMergeData(2));
                        break;
                    case R.id.rbAddressCat:
                        adapter.reinitDatasource(loadSmallMergeData(1));
                        break;
                    case R.id.rbNameBadgeCat:
                        adapter.reinitDatasource(loadSmallMergeData(5));
                        break;
                    case R.id.rbContinuousCat:
                        adapter.reinitDatasource(loadSmallMergeData(6));
                        break;
                    default:
                        adapter.reinitDatasource(loadOneMergeItem(0));
                        break;
                }

                // Switching to another category resets the remembered subcategory to the first
                // entry; staying in the same category keeps it.
                if (MergeManager.getInstance().getSelectedCategoryId() != index) {
                    MergeManager.getInstance().setSelectedSubcategoryPosition(0);
                }
                MergeManager.getInstance().setSelectedCategoryId(index);

                int position = MergeManager.getInstance().getSelectedSubcategoryPosition();

                // Clicks the remembered row in code so the item-click listener runs; the listener
                // ignores the view, so a row that is not laid out yet is passed as null without
                // harm.
                lvSubcategories.performItemClick(lvSubcategories.getChildAt(position),
                        position,
                        lvSubcategories.getItemIdAtPosition(position));
            }
        });

        int selectedCategoryId = MergeManager.getInstance().getSelectedCategoryId();

        // Checks the saved category's button after the listener is attached, so this first check
        // loads its subcategories.
        RadioButton rbToCheck = (RadioButton) segmentMerge.getChildAt(selectedCategoryId);
        segmentMerge.check(rbToCheck.getId());
    }

    private ArrayList<MergeSubcategoryInfo> loadOneMergeItem(int type) {
        ArrayList<MergeSubcategoryInfo> items = new ArrayList<>();
        // Wraps a single source type in a one-entry list.
        items.add(new MergeSubcategoryInfo(type, getBaseContext()));

        return items;
    }

    private ArrayList<MergeSubcategoryInfo> loadSmallMergeData(int type) {
        ArrayList<LabelInfo> labelInfoList = Catalog.getSubcategoriesInfo(type);
        ArrayList<MergeSubcategoryInfo> list = new ArrayList<>();
        for (LabelInfo info : labelInfoList) {
            // Each catalog entry becomes one subcategory row built with the list's context.
            list.add(new MergeSubcategoryInfo(info, lvSubcategories.getContext()));
        }

        return list;
    }

    private ListView.OnItemClickListener getOnSubcategoriesItemClickListener() {
        return new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position and info are stored in MergeManager so later category checks can
                // restore them; the cast assumes step one is on screen.
                MergeManager.getInstance().setSelectedSubcategoryPosition(position);
                MergeSubcategoryInfo subcategoryInfo = adapter.getItem(position);
                MergeManager.getInstance().setSelectedMergeSubInfo(subcategoryInfo);

                adapter.setSelectedIndex(position);

                FrMergePhoneStep1 fr = (FrMergePhoneStep1) mPager.getAdapter().instantiateItem(mPager,
                        mPager.getCurrentItem());
                fr.afterSubcategorySelected(subcategoryInfo);
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button toggles the drawer.
                if (drawerLayout.isDrawerOpen(drawerPanel)) {
                    drawerLayout.closeDrawer(drawerPanel);
                } else {
                    drawerLayout.openDrawer(drawerPanel);
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private ActionBarDrawerToggle getActionBarDrawerToggle() {
        // The two string resources are the toggle's open and close accessibility descriptions.
        return new ActionBarDrawerToggle(this, drawerLayout,
                R.string.pi_ok,
                R.string.pi_cancel) {
            @Override
            public void onDrawerClosed(View drawerView) { }

            @Override
            public void onDrawerOpened(View drawerView) { }
        };
    }

    /**
     * MergeManager already holds the path set in the base onActivityResult; the step-one fragment
     * reads it, and the cast assumes step one is on screen.
     */
    protected void afterFileSelected() {
        FrMergePhoneStep1 fr = (FrMergePhoneStep1) mPager.getAdapter().instantiateItem(mPager,
                mPager.getCurrentItem());
        fr.setPathToFile();
    }

    /**
     * A simple pager adapter that represents the three merge step fragments, in
     * sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions past 2 give null; getCount keeps the pager within 0 to 2.
            switch (position) {
                case 0:
                    return new FrMergePhoneStep1();
                case 1:
                    return new FrMergePhoneStep2();
                case 2:
                    return new FrMergePhoneStep3();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return AcMergeBase.number_of_pages;
        }
    }
}
