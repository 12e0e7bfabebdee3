/*
 * Runs a three-page product selection flow in a swipe pager, with a side drawer that lists address
 * book contacts. Both contact switches and taps on a contact refresh the third page's basket by
 * getting that page's fragment from the pager adapter. Contacts are read once on a background
 * thread after READ_CONTACTS is granted, and then the list adapter is refilled on the UI thread.
 * Back navigation moves through the pages in reverse order: the drawer is closed first and the
 * third page can block going back, and only page 0 finishes the activity.
 */
package com.daltemex.icon.activities;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.daltemex.icon.DPost.DPostManager;
import com.daltemex.icon.R;
import com.daltemex.icon.adapters.AdtAddressBook;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.data.addressbook.AddressBook;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.fragments.DPostProductSelectionStep1;
import com.daltemex.icon.fragments.DPostProductSelectionStep2;
import com.daltemex.icon.fragments.DPostProductSelectionStep3;
import com.daltemex.icon.views.DaltemexViewPager;

@SuppressWarnings("deprecation")
public class AcDPostProductSelection extends AppCompatActivity {
    /**
     * Shown while contacts permission is missing and hidden once it is granted, from readContacts.
     */
    private LinearLayout contPermission;
    private FrameLayout acMainNavigationDrawerContent;
    private AdtAddressBook adapter;
    private SwitchCompat showAllContactsButton, checkAllContactsButton;
    /**
     * The drawer is opened by showAddressBook, and its swipe gesture can be locked through
     * enableDrawerSwipe.
     */
    private DrawerLayout drawerLayout; //Holds the drawer with the contact list.
    protected DaltemexViewPager mPager; //Switches between Product selection etc

    //region +++ListenerAndCallbacks+++++++++++++++++++++++++++++++++++++++++++++
    private CompoundButton.OnCheckedChangeListener btnCheckAllContacts = new CompoundButton.OnCheckedChangeListener() {
        // While the adapter is refreshing, the switch is set back to its previous state and no
        // contacts are changed. Otherwise every contact's check state is set at once.
        // updateWohrenkorb casts the current pager page to DPostProductSelectionStep3, so it
        // expects the pager to be on page index 2.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (adapter.isRefreshing()) {
                checkAllContactsButton.setChecked(!isChecked);
                updateWohrenkorb();
            } else {
                AddressBook.setAllChecked(isChecked);
                adapter.notifyDataSetChanged();
                updateWohrenkorb();
            }
        }
    };

    /**
     * Switching between all contacts and only contacts with an address fills the adapter again and
     * unchecks every contact, because the checks made earlier belonged to the old list.
     */
    private CompoundButton.OnCheckedChangeListener btnShowAllContacts = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (adapter.isRefreshing()) {
                showAllContactsButton.setChecked(!isChecked);
                updateWohrenkorb();
            } else {
                if (isChecked) {
                    adapter.init(Enums.AddressBookSelectionType.AllContacts);
                } else {
                    adapter.init(Enums.AddressBookSelectionType.OnlyWithAddress);
                }
                AddressBook.setAllChecked(false);
                // The check-all listener is detached around this reset, so unchecking the switch
                // here does not run btnCheckAllContacts and its setAllChecked call a second time.
                checkAllContactsButton.setOnCheckedChangeListener(null);
                checkAllContactsButton.setChecked(false);
                checkAllContactsButton.setOnCheckedChangeListener(btnCheckAllContacts);
                adapter.notifyDataSetChanged();
                updateWohrenkorb();
            }
        }
    };
    /**
     * Request code that onRequestPermissionsResult uses to match the contacts permission dialog.
     */
    private final int PERMISSION_READ_CONTACTS_RESULT = 105;

    //endregion

    //region +++Overrides++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The stamp-bought flag on the manager is reset each time the flow starts.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_dpost_product_selection);

        DPostManager.getInstance().setIsStampWasBought(false);

        mPager = (DaltemexViewPager) findViewById(R.id.pager);
        // The page adapter is a local variable; the field named adapter is the address book list
        // adapter, assigned further down.
        DPostProductSelectionPageAdapter adapter = new DPostProductSelectionPageAdapter(getSupportFragmentManager());

        mPager.setAdapter(adapter);

        FrameLayout pane = (FrameLayout) findViewById(R.id.acMainNavigationDrawerPanel);
        drawerLayout = (DrawerLayout) findViewById(R.id.acMainDrawerLayout);
        acMainNavigationDrawerContent = (FrameLayout) findViewById(R.id.acMainNavigationDrawerContent);
        drawerLayout.setDrawerShadow(R.drawable.ic_drawer_shadow, Gravity.START);

        ActionBarDrawerToggle actionBarDrawerToggle = getActionBarDrawerToggle();

        actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        // The smaller screen side is used, so the drawer fits the portrait width whatever the
        // current orientation is. For example, on a 720 by 1280 screen with a menu dimension of
        // 800 px, the pane is narrowed to 720.
        if (!AppConfig.isTablet) {
            //We should check if the width of the content menu is larger from the width of the screen.
            //If the width of the content menu is larger, we should set it to the size of the screen.
            //Here we get the display (the width of the screen)
            Display mdisp = getWindowManager().getDefaultDisplay();
            Point mdispSize = new Point();
            mdisp.getSize(mdispSize);
            int maxX = Math.min(mdispSize.x, mdispSize.y);

            int menuWidth = (int) getResources().getDimension(R.dimen.DaltemexMenuWidthSize);
            if (menuWidth > maxX) {
                ViewGroup.LayoutParams lp = pane.getLayoutParams();
                lp.width = maxX;
                pane.setLayoutParams(lp);
            }
        }

        showAllContactsButton = (SwitchCompat) findViewById(R.id.acMainToggleButtonShowAllContacts);
        checkAllContactsButton = (SwitchCompat) findViewById(R.id.acMainToggleButtonCheckAllContacts);

        // The switches are set before their listeners are attached, so these starting values
        // trigger no refresh.
        showAllContactsButton.setChecked(true);
        checkAllContactsButton.setChecked(false);

        showAllContactsButton.setOnCheckedChangeListener(btnShowAllContacts);
        checkAllContactsButton.setOnCheckedChangeListener(btnCheckAllContacts);

        ListView lvAddresses = (ListView) findViewById(R.id.lvAddresses);

        contPermission = (LinearLayout) findViewById(R.id.contPermission);

        this.adapter = new AdtAddressBook(this);

        // The begin callback does nothing. The end callback redraws the list once the adapter
        // finishes refreshing.
        this.adapter.setOnBeginRefreshAddressBook(new AcMain.OnBeginRefreshAddressBook() {
            @Override
            public void onBeginRefreshAddressBook() {
            }
        });

        this.adapter.setOnEndRefreshAddressBook(new AcMain.OnEndRefreshAddressBook() {
            @Override
            public void onEndRefreshAddressBook() {
                AcDPostProductSelection.this.adapter.notifyDataSetChanged();
            }
        });

        // Starts with all contacts, matching the show-all switch that was set to checked above.
        this.adapter.init(Enums.AddressBookSelectionType.AllContacts);
        lvAddresses.setAdapter(this.adapter);
        lvAddresses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                updateWohrenkorb();
            }
        });

        // Loads the address book now if permission was already granted; otherwise only the
        // permission panel is shown.
        readContacts();

        if (!AppConfig.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * The read happens at most once across screens, guarded by AddressBook.isAddressBookLoaded.
     * The slow contacts query runs on a new thread, and only the adapter refill is posted back to
     * the UI thread.
     */
    private void readContacts() {

        if (AppConfig.isReadContactsGranted(this)) {
            if (!AddressBook.isAddressBookLoaded) {
                new Thread() {
                    @Override
                    public void run() {
                        AddressBook.readContacts(getBaseContext());
                        runOnUiThread(new Runnable() {
                            public void run() {
                                adapter.init(Enums.AddressBookSelectionType.AllContacts);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }.start();
            }
            contPermission.setVisibility(View.GONE);
        } else {
            contPermission.setVisibility(View.VISIBLE);
        }
    }
    //endregion

    //region +++Methods+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    public void updateWohrenkorb() {
        ((DPostProductSelectionStep3) mPager.getAdapter().instantiateItem(mPager, mPager.getCurrentItem())).updateWohrenkorb();
    }

    /**
     * The two string ids are the drawer's open and close descriptions. The view
     * acMainNavigationDrawerContent can be clicked only while the drawer is closed.
     */
    private ActionBarDrawerToggle getActionBarDrawerToggle() {
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.pi_ok, R.string.pi_ok) {
            public void onDrawerClosed(View view) {
                if(AcDPostProductSelection.this.getSupportActionBar() != null) {
                    AcDPostProductSelection.this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
                acMainNavigationDrawerContent.setClickable(true);
            }

            public void onDrawerOpened(View drawerView) {
                if(AcDPostProductSelection.this.getSupportActionBar() != null) {
                    AcDPostProductSelection.this.getSupportActionBar().setSubtitle(null);
                }
                acMainNavigationDrawerContent.setClickable(false);
            }
        };
        return actionBarDrawerToggle;
    }

    /**
     * The drawer is not opened in merge mode. The permission dialog is shown at most once, because
     * the request is recorded in onRequestPermissionsResult whatever the user answers.
     */
    public void showAddressBook() {
        if (!DPostManager.getInstance().getIsMerge()) {
            drawerLayout.openDrawer(Gravity.START);
            boolean readContactsGranted = AppConfig.isReadContactsGranted(this);
            boolean contactsPermissionRequested = AppConfig.getContactsPermissionRequested();

            if (!readContactsGranted && !contactsPermissionRequested) {
                android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_READ_CONTACTS_RESULT);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar;
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // When the user comes back, for example from system settings, to the third page with the
        // drawer open, contacts are read again in case permission was granted meanwhile.
        if (mPager.getCurrentItem() == 2) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                readContacts();
            }
        }
    }

    /**
     * The action bar hidden in onResume is shown again, so other screens get it back.
     */
    @Override
    public void onPause() {
        super.onPause();
        ActionBar actionBar;
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_READ_CONTACTS_RESULT) {
            // The request is marked as done before the grant is checked, so a denial also stops
            // showAddressBook from asking again.
            AppConfig.setContactsPermissionRequested();
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                readContacts();
            }
        }
    }

    public void enableDrawerSwipe(boolean enableDrawerSwipe) {
        drawerLayout.setDrawerLockMode(enableDrawerSwipe ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onBackPressed() {
        // On the third page the open drawer is closed first, and the page itself can refuse to go
        // back, for example while it is in the middle of its own step.
        if (mPager.getCurrentItem() == 2) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
                return;
            }

            if (!((DPostProductSelectionStep3) mPager.getAdapter().instantiateItem(mPager, mPager.getCurrentItem())).canGoBack()) {
                return;
            }
        }

        // Page 0 leaves the activity. Any other page goes back one, so page 2 goes to 1 and page 1
        // goes to 0.
        if (mPager.getCurrentItem() == 0) {
            finish();
            super.onBackPressed();
        } else {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }

    }

    public void showNext() {
        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
    }
    //endregion

    //region +++ Inner classes+++++++++++++++++++++++++++++++++++++++++++++++++++
    private class DPostProductSelectionPageAdapter extends FragmentStatePagerAdapter {
        /**
         * Uses the state adapter, so fragments of pages out of view can be destroyed and made
         * again from saved state.
         */
        public DPostProductSelectionPageAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * getCount allows only positions 0 to 2, so the null return is never asked for.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new DPostProductSelectionStep1();
                case 1:
                    return new DPostProductSelectionStep2();
                case 2:
                    return new DPostProductSelectionStep3();
            }
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
    //endregion
}
