/*
 * Runs the main label-editing screen: an activity with a start drawer driven by
 * LeftPanelController and a content area holding an FrLabel fragment, to which it forwards
 * options-menu actions, permission and activity results, popups and broadcasts. onCreate wires the
 * drawer, menu switcher and receivers. onResume picks the label to show (incoming intent data, the
 * last edited label or a bundled template) by writing AppConfig keys, then calls showCurrentLabel.
 * onPause saves lock and drawer state and starts LabelSaver, whose keys the next onResume reads.
 * Labels whose base label hasInternetMarke are kept in step with DPostManager and with checked
 * AddressBook entries.
 */
package com.daltemex.icon.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.daltemex.icon.DPost.DPostManager;
import com.daltemex.icon.R;
import com.daltemex.icon.adapters.AdtLinearList;
import com.daltemex.icon.constants.AppConstant;
import com.daltemex.icon.constants.Paths;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.core.FileIO;
import com.daltemex.icon.core.FilePath;
import com.daltemex.icon.core.Screen;
import com.daltemex.icon.data.addressbook.AddressBook;
import com.daltemex.icon.data.commons.BaseData;
import com.daltemex.icon.data.commons.Enums.CurrentLeftPanelState;
import com.daltemex.icon.data.commons.Enums.HelpAction;
import com.daltemex.icon.data.commons.Enums.LabelStorage;
import com.daltemex.icon.data.commons.Enums.MergeLoadErrorType;
import com.daltemex.icon.data.commons.Enums.PermissionDeniedAlertType;
import com.daltemex.icon.data.commons.Enums.SaveActionType;
import com.daltemex.icon.data.commons.Enums.SaveLocation;
import com.daltemex.icon.data.fonts.GFont;
import com.daltemex.icon.data.labels.BaseLabel;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.fragments.FrLabel;
import com.daltemex.icon.gdata.GBaseManager;
import com.daltemex.icon.gdata.GObject;
import com.daltemex.icon.merge.MergeManager;
import com.daltemex.icon.printer.discovery.ConnectivityReceiver;
import com.daltemex.icon.printer.printers.Printers;
import com.daltemex.icon.uicontrollers.BaseController;
import com.daltemex.icon.uicontrollers.LeftPanelController;
import com.daltemex.icon.uicontrollers.MenuSwitcher;
import com.daltemex.icon.util.DropboxManager;
import com.daltemex.icon.util.FilesManager;
import com.daltemex.icon.util.LocalizationManager;
import com.daltemex.icon.util.PrintAutomationManager;
import com.daltemex.icon.util.Utility;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class AcMain extends AppCompatActivity {
    /**
     * Reset to false at the start of each onResume and set to true only when the stored
     * last-edited file name contains no '/'. It is static, so it is shared by every instance and
     * readable without a reference to this activity.
     */
    public static boolean isLoadingLastEditedLabel;
    /**
     * Id of the data object behind the GObject that was being edited when the activity last
     * paused, or empty when none was. showCurrentLabel hands it to a reused fragment, and onResume
     * uses it to re-enable the properties menu item. It is cleared on a new intent and after a
     * stamp purchase, so a stale id is not applied to a different label.
     */
    public static String lastEditedObjectId = "";
    /**
     * Controller and anchor view of the most recent popup. correctPopupIfVisible uses them to
     * rebuild the popup with the same content after a configuration change.
     */
    private BaseController baseController;
    /**
     * Radio button of the merge start dialog that picks the recent-file mode. It is replaced each
     * time the dialog view is built, and the dialog's OK handler reads its checked state.
     */
    private RadioButton btnOpenRecent;
    /**
     * Progress dialog shown by showNotLoggedDPostAlert while DPostManager is authenticating. The
     * post-execute callback registered in onCreate dismisses it; it stays null until first shown.
     */
    private ProgressDialog dialogProgressAuth;
    private DrawerLayout drawerLayout;
    private FrameLayout drawerPanel;
    /**
     * The toggle is created in onCreate, registered as the drawer listener, then synced in
     * onPostCreate and fed configuration changes. Its drawer callbacks keep the menu items in step
     * with the drawer.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Non-null only while an external file is loading. loadExternalFile ignores calls while it is
     * set, and the upload callback clears it, so only one external load runs at a time.
     */
    private FilesManager filesManager;
    private FrLabel frLabel;
    /**
     * Set in onCreate and cleared by the first onPrepareOptionsMenu that has a fragment. This lets
     * the first menu preparation after creation leave the drawer as onResume set it; later
     * preparations close it.
     */
    private boolean isRaisedOnCreate;
    /**
     * Both menu item fields are captured in onPrepareOptionsMenu and stay null until the menu is
     * prepared. This is why the visibility setters check for null before touching them.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private MenuItem menuItemAddNewGObject;
    private MenuItem menuItemObjectProperties;
    /**
     * Switches between the labels/templates entry and the address-book entry of the left menu.
     * setupMenuSwitcher creates it in onCreate, so the methods that call setActive rely on
     * onCreate having run.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private MenuSwitcher menuSwitcher;
    private View parentPopupView;
    private PopupWindow popUp;
    private BroadcastReceiver receiverPrinterSelected;
    private BroadcastReceiver receiverFileFromDropboxRemoved;
    private BroadcastReceiver receiverTestOpenLabel;
    private BroadcastReceiver receiverTestSetPrinter;
    private BroadcastReceiver receiverTestPrint;
    private BroadcastReceiver receiverWiFiStateChanged;
    private LeftPanelController leftPanelController;
    /**
     * True from the moment onResume loads intent data until the next onResume. The fragment's
     * label-loaded listener force-saves labels that carry a stamp only while it is set.
     */
    private boolean openedExternalFile;
    /**
     * Popup size in pixels from the last showPopUpWithContent. changePopupHeight returns to these
     * values when asked to restore the initial size.
     */
    private int initialPopupHeight;
    private int initialPopupWidth;
    /**
     * Carries the caller's add-object flag across the camera permission request, so that a grant
     * can start takePhotoFromCamera with the same value.
     */
    private boolean isAddObjectAction;
    /**
     * Lock state of the label view. It is stored under IS_LOCKED in onPause and read back with a
     * default of true in onResume. The fragment's lock listener updates it, and it decides whether
     * the add-object menu item is enabled.
     */
    public boolean isLocked;
    /**
     * Id of the most recent options item chosen, -1 before any. onResume refreshes the DPost
     * master adapter when the last action was the merge item, which covers the return from the
     * merge screens.
     */
    private int lastActionId;
    /**
     * File name picked in the recent-merge list. Empty means no pick; in that case the dialog's OK
     * in recent mode returns without doing anything.
     */
    private String selectedMergeFile;
    /**
     * Request codes 100 to 106 are distinct, so onRequestPermissionsResult can tell which action
     * to resume. Four of them ask for the same write permission and differ only in the action run
     * after a grant.
     */
    private final int PERMISSION_WRITE_RESULT = 100;
    private final int PERMISSION_WRITE_SEND_EMAIL_RESULT = 101;
    private final int PERMISSION_WRITE_SAVE_DROPBOX_RESULT = 102;
    private final int PERMISSION_WRITE_INSTALL_FONT_RESULT = 103;
    private final int PERMISSION_CAMERA_RESULT = 104;
    private final int PERMISSION_READ_CONTACTS_RESULT = 105;
    private final int PERMISSION_READ_EXTERNAL_RESULT = 106;
    /**
     * On screen-off it hides the fragment's floating context menu; on screen-on it redraws and
     * recenters the label. It is registered on the context in onCreate; unregisterReceivers
     * unregisters it and sets it to null, so a second call skips it.
     */
    private BroadcastReceiver screenOnOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            if (i.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (frLabel != null) {
                    frLabel.hideFloatingContextMenu();
                }
            } else if (i.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                if (frLabel != null) {
                    frLabel.invalidateLabelAndCenter();
                }
            }
        }
    };

    /**
     * lastActionId starts at -1 so no menu item matches before the user picks one.
     * selectedMergeFile starts empty so the merge dialog starts with no choice. initialPopupHeight
     * is left at the int default of 0.
     */
    public AcMain() {
        super();
        this.isRaisedOnCreate = false;
        this.isLocked = false;
        this.initialPopupWidth = 0;
        this.leftPanelController = null;
        this.openedExternalFile = false;
        this.lastActionId = -1;
        this.selectedMergeFile = "";
    }

    /**
     * Receiver for the local TEST_OPEN_LABEL action. The FILE extra is turned into a string path
     * and loaded through setLabelFromTest; intents without that extra are ignored.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private BroadcastReceiver getReceiverTestOpenLabel() {
        return new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("FILE")) {
                    String path = intent.getExtras().get("FILE").toString();
                    setLabelFromTest(path);
                }
            }
        };
    }

    /**
     * Receiver for the local TEST_SETPRINTER action. It passes the IPADDRESS extra as a string to
     * Printers via setPrinterByIPTest; intents without the extra are ignored.
     */
    private BroadcastReceiver getReceiverTestSetPrinter() {
        return new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("IPADDRESS")) {
                    String ipAddress = intent.getExtras().get("IPADDRESS").toString();
                    setPrinterByIPTest(ipAddress);
                }
            }
        };
    }

    /**
     * Receiver for the local TEST_PRINT action. It ignores the intent's contents and prints the
     * current label with both flags false if the fragment exists.
     */
    private BroadcastReceiver getReceiverTestPrint() {
        return new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (frLabel != null) {
                    frLabel.print(false, false);
                }
            }
        };
    }

    /**
     * Set-up order matters here. The drawer views must be looked up before LeftPanelController is
     * built, the controller must exist before the drawer toggle (whose callbacks use it), and
     * receivers are registered before AppConfig and the DPost and Dropbox managers are
     * initialised. onDestroy undoes each registration.
     */
    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_main);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        drawerPanel = (FrameLayout) findViewById(R.id.acMainNavigationDrawerPanel);
        drawerLayout = (DrawerLayout) findViewById(R.id.acMainDrawerLayout);
        // On phones the drawer is narrowed to the shorter screen side when the menu width
        // dimension is larger, so it fits in both orientations. Example: a 1080x1920 screen with a
        // 1200px dimension gives a width of 1080; a 900px dimension leaves the layout alone.
        if (!AppConfig.isTablet) {
            Display display = getWindowManager().getDefaultDisplay();
            android.graphics.Point size = new Point();
            display.getSize(size);
            int screenWidth = Math.min(size.x, size.y);
            int dimensionWidth = (int) getResources().getDimension(R.dimen.DaltemexMenuWidthSize);
            if (dimensionWidth > screenWidth) {
                ViewGroup.LayoutParams layoutParams = drawerPanel.getLayoutParams();
                layoutParams.width = screenWidth;
                drawerPanel.setLayoutParams(layoutParams);
            }
        }
        LayoutInflater inflater = getLayoutInflater();
        leftPanelController = new LeftPanelController(this, inflater, drawerPanel, drawerLayout);
        drawerLayout.setDrawerShadow(R.drawable.ic_drawer_shadow, Gravity.START);
        drawerToggle = getActionBarDrawerToggle();
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.addDrawerListener(drawerToggle);
        setupMenuSwitcher();
        // Marks that onCreate has run, so the first onPrepareOptionsMenu does not close the drawer
        // that onResume may have reopened.
        isRaisedOnCreate = true;
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on/off broadcasts are registered on the activity context, not on
        // LocalBroadcastManager, because they come from the system.
        registerReceiver(screenOnOffReceiver, screenFilter);
        IntentFilter wiFiStateChangedFilter = new IntentFilter();
        wiFiStateChangedFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wiFiStateChangedFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Wi-Fi state and network changes are forwarded to the ConnectivityReceiver singleton.
        // This receiver is unregistered first in onDestroy.
        receiverWiFiStateChanged = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                ConnectivityReceiver connectivityReceiver = ConnectivityReceiver.getInstance();
                connectivityReceiver.onReceive(context);
            }
        };
        super.registerReceiver(receiverWiFiStateChanged, wiFiStateChangedFilter);
        registerActivityReceivers();
        registerTestReceivers();
        // Locks the current orientation until the window gains focus; onWindowFocusChanged then
        // releases it back to the sensor.
        freezeOrientation();
        AppConfig.initApplicationData(this);
        DropboxManager.getInstance().init(this);
        DPostManager.getInstance().init(this);
        // When DPostManager finishes its background work, the authentication progress dialog
        // opened by showNotLoggedDPostAlert is dismissed if it exists.
        DPostManager.getInstance().setOnPostExecute(() -> {
            if (dialogProgressAuth != null) {
                dialogProgressAuth.dismiss();
            }
        });
    }

    /**
     * Registers two local-broadcast receivers, which unregisterReceivers removes. On printer
     * selection the update button is hidden at once; a worker thread then checks the firmware and
     * shows the update alert or keeps the button hidden. A removed Dropbox file is passed on to
     * the left panel.
     */
    private void registerActivityReceivers() {
        IntentFilter printerSelectedIntentFilter = new IntentFilter("com.daltemex.icon.ACTION_PRINTER_SELECTED");
        receiverPrinterSelected = new BroadcastReceiver() {
            public void onReceive(final Context context, Intent intent) {
                if (frLabel != null) {
                    frLabel.setUpdateButtonVisibility(View.GONE);
                }
                // checkFirmwareUpdate runs on a separate thread. Only the view changes that follow
                // are posted back with runOnUiThread, because views must be touched on the UI
                // thread.
                new Thread(() -> {
                    if (Utility.checkFirmwareUpdate(context)) {
                        runOnUiThread(() -> showHasFWUpdateAlert());
                    } else {
                        runOnUiThread(() -> hideUpdateButton());
                    }
                }).start();
            }
        };
        IntentFilter deletedFileFromDropboxIntentFilter = new IntentFilter("com.daltemex.icon.ACTION_FILE_FROM_DROPBOX_REMOVED");
        receiverFileFromDropboxRemoved = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (leftPanelController != null) {
                    leftPanelController.onDropboxFileRemoved();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(this.receiverFileFromDropboxRemoved, deletedFileFromDropboxIntentFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(this.receiverPrinterSelected, printerSelectedIntentFilter);
    }

    /**
     * The three local test actions each get their own receiver. unregisterTestReceivers in
     * onDestroy removes them.
     */
    private void registerTestReceivers() {
        IntentFilter testOpenLabelIntentFilter = new IntentFilter("TEST_OPEN_LABEL");
        receiverTestOpenLabel = getReceiverTestOpenLabel();
        IntentFilter setPrinterIntentFilter = new IntentFilter("TEST_SETPRINTER");
        receiverTestSetPrinter = getReceiverTestSetPrinter();
        IntentFilter testPrint = new IntentFilter("TEST_PRINT");
        receiverTestPrint = getReceiverTestPrint();
        LocalBroadcastManager.getInstance(this).registerReceiver(this.receiverTestOpenLabel, testOpenLabelIntentFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(this.receiverTestSetPrinter, setPrinterIntentFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(this.receiverTestPrint, testPrint);
    }

    private void unregisterTestReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverTestOpenLabel);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverTestSetPrinter);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverTestPrint);
    }

    public void switchKeyboardModeToResize() {
        getWindow().setSoftInputMode(16);
    }

    public void switchKeyboardModeToPan() {
        getWindow().setSoftInputMode(32);
    }

    /**
     * Shows the fragment's update button and a short toast with the firmware message. Any
     * exception while reading resources or showing the toast is printed and swallowed.
     */
    public void showHasFWUpdateAlert() {
        try {
            String message = getResources().getString(R.string.pi_fw_update_message);
            if (frLabel != null) {
                frLabel.setUpdateButtonVisibility(View.VISIBLE);
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideUpdateButton() {
        if (frLabel != null) {
            frLabel.setUpdateButtonVisibility(View.GONE);
        }
    }

    /**
     * setIntent makes the next onResume's getIntent see the new data and load it as an external
     * file. Clearing lastEditedObjectId keeps the previous label's selection from being restored
     * into the newly opened one.
     */
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        AcMain.lastEditedObjectId = "";
        isLocked = true;
    }

    /**
     * The sensor variants let the screen flip 180 degrees within the current orientation but not
     * switch between portrait and landscape. It is used while the activity starts and after the
     * camera returns.
     */
    public void freezeOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Runs at most one external load at a time, guarded by filesManager. When allowShowEditDialog
     * is true the callback posts the label switch to the UI thread; otherwise it runs
     * storeFileNameAndShowLabel on the callback's own thread. In both cases the path is stored as
     * a non-asset file.
     */
    private void loadExternalFile(Intent intent) {
        if (filesManager == null) {
            filesManager = new FilesManager();
            filesManager.setFileDidUploadlistener(new OnFileDidUpload() {
                @Override
                public void onFileDidUploaded(boolean allowShowEditDialog, final String path) {
                    if (allowShowEditDialog) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                storeFileNameAndShowLabel(path, false);
                            }
                        });
                    } else {
                        storeFileNameAndShowLabel(path, false);
                    }
                    // Clearing the manager after each upload lets the next incoming intent start a
                    // new load.
                    filesManager = null;
                }
            });
            filesManager.loadFileFromWebOrFileSystem(intent, getApplicationContext());
        }
    }

    /**
     * Runs on every return to the screen. It restarts printer discovery, reloads the lock state,
     * and then chooses between two paths: an intent carrying data is loaded as an external file
     * and the method returns early; otherwise the last edited label or a default template is shown
     * and the drawer, menus, fonts, address book and merge state are restored.
     */
    public void onResume() {
        super.onResume();
        openedExternalFile = false;
        PrintAutomationManager.startTestServer(this);
        // Merge data from a previous merge session is dropped on each resume. The merge item
        // stores a fresh clone before opening its dialog.
        MergeManager.clearData();
        // Dropbox is processed on resume only while no account is linked. The left panel is then
        // told to update its Dropbox state.
        if (!DropboxManager.getInstance().getIsLinked()) {
            DropboxManager.getInstance().processDropboxOnResume(getBaseContext());
            leftPanelController.processDropboxLinked();
        }
        isLoadingLastEditedLabel = false;
        LocalizationManager.getInstance().initLocalizationStrings(getBaseContext());
        isLocked = AppConfig.getBoolean("IS_LOCKED", true);
        ConnectivityReceiver.startBrowsePrinters(this);
        ConnectivityReceiver.startStatusUpdate(this);
        Intent intent = getIntent();
        // External-file path. When the splash screen did not run, contacts (if permitted) and app
        // data are initialised here instead. The early return skips the last-edited logic below,
        // so the incoming file is not overwritten by the stored template name.
        if (intent != null && intent.getData() != null) {
            if (!AppConfig.isSplashWasActive) {
                if (AppConfig.isReadContactsGranted(this)) {
                    AddressBook.readContacts(getBaseContext());
                }
                AppConfig.initApplicationData(this);
            }
            openedExternalFile = true;
            loadExternalFile(intent);
            setGObjectMenuItemsVisibility(isLocked);
            return;
        }
        String labelFileName;
        boolean labelFromAssets;
        // LAST_EDITED_LABEL_FILE_NAME is written by LabelSaver during onPause. A bare file name
        // sets isLoadingLastEditedLabel to true, and a name containing '/' sets it to false. The
        // stored name and its from-assets flag become the template keys that the fragment loads
        // from.
        labelFileName = AppConfig.getString("LAST_EDITED_LABEL_FILE_NAME");
        if (labelFileName != null && labelFileName.length() != 0) {
            isLoadingLastEditedLabel = !labelFileName.contains("/");
            labelFromAssets = AppConfig.getBoolean("LAST_EDITED_LABEL_FROM_ASSETS", false);
            AppConfig.putString("LABEL_TEMPLATE_FILE_NAME", labelFileName);
            AppConfig.putBoolean("LABEL_TEMPLATE_FROM_ASSETS", labelFromAssets);
            AppConfig.save();
        } else {
            AppConfig.putString("LABEL_TEMPLATE_FILE_NAME", "templates/Standard Address Label - Address.DaltemexLbl");
            AppConfig.putBoolean("LABEL_TEMPLATE_FROM_ASSETS", true);
            AppConfig.save();
        }
        showCurrentLabel();
        // NEED_OPEN_LEFT_PANEL is saved in onPause from the drawer state. When it is true the
        // drawer reopens and the properties item is disabled, matching what onDrawerOpened does.
        boolean leftPanelOpened = AppConfig.getBoolean("NEED_OPEN_LEFT_PANEL", false);
        boolean leftPanelOpend = false;
        if (leftPanelOpened) {
            this.drawerLayout.openDrawer(this.drawerPanel);
            setPropertiesMenuVisibility(false);
            leftPanelOpend = true;
        } else {
            this.drawerLayout.closeDrawer(this.drawerPanel);
        }
        if (leftPanelController != null) {
            leftPanelController.setupDefaultValuesForBlankCreation();
        }
        if (leftPanelController.getIsLoadedAddressBook() == true) {
            Toast.makeText(getApplicationContext(), R.string.Contacts_was_changed,
                    Toast.LENGTH_SHORT).show();
        }
        // The properties item is re-enabled only when an object was being edited at pause time and
        // the drawer stayed closed.
        if (lastEditedObjectId != null && !lastEditedObjectId.isEmpty()) {
            if (!leftPanelOpened) {
                if (!leftPanelOpend) {
                    setPropertiesMenuVisibility(true);
                }
            }
        }
        // A non-empty FILE_SELECTED value is cleared before installing, so the same font file is
        // not installed again on the next resume.
        String fileInstall = AppConfig.getString("FILE_SELECTED");
        if (fileInstall.length() > 0) {
            AppConfig.putString("FILE_SELECTED", "", true);
            this.installFont(fileInstall);
        }
        if (leftPanelController != null && leftPanelController.isAddressBookPanelOpened()) {
            openAddressBook(leftPanelOpened);
        }
        // Returning from the merge screens, the DPost master adapter is refreshed because a merge
        // may have changed labels. The merge flag in DPostManager is then reset.
        if (lastActionId == R.id.actionShowMerge) {
            leftPanelController.updateDPostMasterAdapter(false, null);
        }
        DPostManager.getInstance().setIsMerge(false);
        DPostManager.getInstance().loadCachedSalesProducts(this);
    }

    /**
     * onPause ends any in-place edit before reading the last edited object, so the id reflects the
     * finished edit. The label itself is written by LabelSaver on a background thread. IS_LOCKED
     * and the drawer state are stored synchronously for the next onResume.
     */
    public void onPause() {
        super.onPause();
        ConnectivityReceiver.stopBrowsePrinters();
        ConnectivityReceiver.stopStatusUpdate(false);
        if (frLabel != null) {
            frLabel.finishEditObject();
            frLabel.hideFloatingContextMenu();
            GObject editingGobject = frLabel.getLastEditingGObject();
            if (editingGobject != null) {
                // The data object is cast to BaseData to read its id. A GObject without a data
                // object gives an empty id.
                BaseData dGobject = (BaseData) editingGobject.getDObject();
                AcMain.lastEditedObjectId = dGobject != null ? dGobject.getId() : "";
            } else {
                AcMain.lastEditedObjectId = "";
            }
            (new LabelSaver()).execute();
        }
        AppConfig.putBoolean("IS_LOCKED", isLocked);
        AppConfig.putBoolean("NEED_OPEN_LEFT_PANEL", drawerLayout.isDrawerOpen(Gravity.START));
        AppConfig.save();
        Catalog.saveFavoritesLabelsList(getBaseContext());
        FilesManager.saveDeletedTemplates(getBaseContext());
    }

    /**
     * Copies the selected items from the given label into the label on screen. This happens only
     * when the given label has a stamp, both labels have the same file name without extension, and
     * the on-screen label has a stamp too. The copies count is then refreshed.
     */
    public void applySelectionForDPost(Label label) {
        if (label.getBaseLabel().hasInternetMarke() && this.frLabel != null) {
            Label currentLabel = this.frLabel.getCurrentLabel();
            if (currentLabel.getFileNameWithoutExtension().equals(label.getFileNameWithoutExtension())) {
                if (currentLabel.getBaseLabel().hasInternetMarke()) {
                    currentLabel.getBaseLabel().setSelectedItems(label.getBaseLabel().getSelectedItems());
                    frLabel.showCopiesCount();
                }
            }
        }
    }

    /**
     * Releases the orientation lock set by freezeOrientation once the window has focus, so
     * rotation works again after start-up or after returning from the camera.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Asks for read access to external storage. A grant is handled under
     * PERMISSION_READ_EXTERNAL_RESULT, which makes the fragment show the camera roll.
     */
    public void requestCameraRollPermission() {
        android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, PERMISSION_READ_EXTERNAL_RESULT);
    }

    /**
     * Stores the add-object flag first, because the permission result callback is the one that
     * starts the camera with it.
     */
    public void requestCameraPermission(boolean isAddObjectAction) {
        this.isAddObjectAction = isAddObjectAction;
        android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.CAMERA
        }, PERMISSION_CAMERA_RESULT);
    }

    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_CAMERA_RESULT: {
                AppConfig.setCameraPermissionRequested();
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhotoFromCamera(isAddObjectAction);
                }
                return;
            }
            case PERMISSION_WRITE_RESULT: {
                AppConfig.setWriteToExternalPermissionRequested();
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (canWriteExternalStorage(PermissionDeniedAlertType.Write_External_Access_Denied)) {
                        leftPanelController.showSaveDialog(SaveActionType.SaveAs);
                    }
                }
                return;
            }
            case PERMISSION_WRITE_SEND_EMAIL_RESULT: {
                AppConfig.setWriteToExternalPermissionRequested();
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (canWriteExternalStorage(PermissionDeniedAlertType.Write_External_Access_Denied_SendEmail)) {
                        startSendEmailIntent();
                    }
                }
                return;
            }
            case PERMISSION_WRITE_SAVE_DROPBOX_RESULT: {
                AppConfig.setWriteToExternalPermissionRequested();
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (canWriteExternalStorage(PermissionDeniedAlertType.Write_External_Access_Denied_Save_Dropbox)) {
                        leftPanelController.showSaveDialog(SaveActionType.SaveToDropbox);
                    }
                }
                return;
            }
            case PERMISSION_WRITE_INSTALL_FONT_RESULT: {
                AppConfig.setWriteToExternalPermissionRequested();
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (canWriteExternalStorage(PermissionDeniedAlertType.Write_External_Access_Denied_Install_Font)) {
                        installFontFromDevice();
                    }
                }
                return;
            }
            case PERMISSION_READ_CONTACTS_RESULT: {
                AppConfig.setContactsPermissionRequested();
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openAddressBook(true);
                }
                return;
            }
            case PERMISSION_READ_EXTERNAL_RESULT: {
                AppConfig.setWriteToExternalPermissionRequested();
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (frLabel != null) {
                        frLabel.forceShowCameraRoll();
                    }
                }
            }
        }
    }

    /**
     * The context-registered Wi-Fi receiver is removed here. The screen, printer, Dropbox and test
     * receivers go through unregisterReceivers and unregisterTestReceivers before super.onDestroy.
     */
    public void onDestroy() {
        unregisterReceiver(receiverWiFiStateChanged);
        ConnectivityReceiver.stopBrowsePrinters();
        ConnectivityReceiver.stopStatusUpdate(false);
        unregisterReceivers();
        unregisterTestReceivers();
        super.onDestroy();
    }

    /**
     * Picks the title and message for the denied permission; the write-related types share the
     * save title. Types without a case leave both texts empty. OK only closes the dialog. The
     * second button opens the application settings screen with REQUEST_OPEN_SETTTINGS, which
     * onActivityResult has no case for.
     */
    public void showPermissionDeniedDialog(final PermissionDeniedAlertType permissionDeniedAlertType) {
        String message = "";
        String title = "";
        switch (permissionDeniedAlertType) {
            case Photo_Access_Denied: {
                message = LocalizationManager.getInstance().getPermissionDeniedPhotoMessage();
                title = LocalizationManager.getInstance().getPermissionDeniedPhotoTitle();
                break;
            }
            case Write_External_Access_Denied: {
                message = LocalizationManager.getInstance().getPermissionDeniedSaveMessage();
                title = LocalizationManager.getInstance().getPermissionDeniedSaveTitle();
                break;
            }
            case Write_External_Access_Denied_SendEmail: {
                message = LocalizationManager.getInstance().getPermissionDeniedSendEmailMessage();
                title = LocalizationManager.getInstance().getPermissionDeniedSaveTitle();
                break;
            }
            case Write_External_Access_Denied_Save_Dropbox: {
                message = LocalizationManager.getInstance().getPermissionDeniedSaveDropboxMessage();
                title = LocalizationManager.getInstance().getPermissionDeniedSaveTitle();
                break;
            }
            case Write_External_Access_Denied_Install_Font: {
                message = LocalizationManager.getInstance().getPermissionDeniedInstallFontMessage();
                title = LocalizationManager.getInstance().getPermissionDeniedSaveTitle();
                break;
            }
            case CameraRoll_Access_Denied: {
                message = LocalizationManager.getInstance().getPermissionDeniedCameraRollMessage();
                title = LocalizationManager.getInstance().getPermissionDeniedCameraRollTitle();
                break;
            }
            default:
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setPositiveButton(getResources().getString(R.string.pi_ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setNegativeButton("Settings", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_APPLICATION_SETTINGS);
                startActivityForResult(intent,
                        AppConstant.REQUEST_OPEN_SETTTINGS);
            }
        });
        builder.setMessage(message);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * While DPostManager is authenticating, a cancellable progress dialog is shown, which the
     * DPostManager callback from onCreate dismisses. Otherwise a warning says the login is not
     * set, and OK opens AcDPostAuth.
     */
    public void showNotLoggedDPostAlert() {
        if (DPostManager.getInstance().isAuthentificating()) {
            dialogProgressAuth = ProgressDialog.show(this, "", getResources().getString(R.string.pi_dpost_authinticating_message), true);
            dialogProgressAuth.setCanceledOnTouchOutside(true);
            dialogProgressAuth.setCancelable(true);

        } else {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.pi_dpost_warning_title))
                    .setMessage(getResources().getString(R.string.pi_dpost_login_pwd_not_set))
                    .setPositiveButton(android.R.string.ok, getOnDPostNotLoggedAlertClick())
                    .create()
                    .show();
        }
    }

    private DialogInterface.OnClickListener getOnDPostNotLoggedAlertClick() {
        return new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(getBaseContext(), AcDPostAuth.class);
                startActivity(intent);
                dialogInterface.dismiss();
            }
        };
    }

    public void setPrinterByIPTest(String ipAddress) {
        Printers.getInstance().setPrinterByIpAddress(getBaseContext(), ipAddress);
    }

    /**
     * The label file is loaded on the calling thread, and only the swap into the fragment is
     * posted to the UI thread. It needs frLabel to be non-null when the post runs.
     */
    public void setLabelFromTest(String file) {
        final Label label = new Label();
        label.load(getBaseContext(), file);
        runOnUiThread(new Runnable() {

            public void run() {
                frLabel.resetLabel(label, false, false);
            }
        });
    }

    /**
     * A new fragment is built when Catalog has no current label or no fragment exists yet;
     * storeFileNameAndShowLabel nulls the catalog label, which makes it take this branch. The new
     * fragment's listeners drive the properties and add-object menu items and the lock state.
     * Otherwise the existing fragment gets the saved object id and is reset to the catalog label.
     */
    private void showCurrentLabel() {
        Label currentLabel = Catalog.getCurrentLabel();
        if (currentLabel == null || this.frLabel == null) {
            frLabel = FrLabel.newInstance(false);
            leftPanelController.setFrLabel(frLabel);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.acMainNavigationDrawerContent, frLabel);
            transaction.setTransition(4099);
            setPropertiesMenuVisibility(false);
            frLabel.setOnChildViewClicked(new OnFrLabelClicked() {
                @Override
                public void onEvent(boolean isPropertyEnable) {
                    setPropertiesMenuVisibility(isPropertyEnable);
                }
            });
            frLabel.setOnLockSwitchedListener(new FrLabel.OnLockSwitched() {
                @Override
                public void onLockSwitched(boolean isPropertyEnable, boolean isLocked) {
                    AcMain.this.isLocked = isLocked;
                    setPropertiesMenuVisibility(isPropertyEnable);
                    setGObjectMenuItemsVisibility(isLocked);
                }
            });
            // Runs each time a label reaches the view. Only while an external file is being
            // opened, labels with a stamp that are not zero DPost labels are force-saved through
            // DPostManager without updating adapters.
            frLabel.setOnLabelLoadedToView(new FrLabel.OnLabelLoadedToView() {

                @Override
                public void OnEvent() {
                    if (frLabel != null && openedExternalFile) {
                        if (frLabel.getCurrentLabel() != null && frLabel.getCurrentLabel().getBaseLabel() != null) {
                            if (frLabel.getCurrentLabel().getBaseLabel().hasInternetMarke()) {
                                if (!frLabel.getCurrentLabel().getBaseLabel().isZeroDPostLabel()) {
                                    boolean isCanUpdateAdapters = false;
                                    DPostManager.getInstance().saveLabelForced(getApplicationContext(), frLabel.getCurrentLabel(), isCanUpdateAdapters, false);
                                }
                            }
                        }
                    }
                }
            });
            // The transaction is committed only after all listeners are attached, so the
            // fragment's first callbacks reach this activity.
            transaction.commit();
        } else {
            frLabel.setLastEditedObjectId(lastEditedObjectId);
            this.frLabel.resetLabel(currentLabel, false, false);
        }
    }

    /**
     * Registers the image, text and layout view ids for the two left-menu entries, the active and
     * inactive icons and the text styles of each, and starts with labels and templates active.
     */
    private void setupMenuSwitcher() {
        menuSwitcher = new MenuSwitcher(this, getMenuSwitcherCallback());
        menuSwitcher.addMenu(R.id.menuLeftImgLabelsAndTemplates, R.id.menuLeftTxtLabelsAndTemplates,
                R.id.menuLeftLayoutLabelsAndTemplates);
        menuSwitcher.addMenu(R.id.menuLeftImgAddressBook, R.id.menuLeftTxtAddressBook,
                R.id.menuLeftLayoutAddressBook);
        menuSwitcher.setImg(AppConstant.MENU_LABELS_AND_TEMPLATES, R.drawable.btn_home,
                R.drawable.btn_home_off);
        menuSwitcher.setImg(AppConstant.MENU_ADDRESS_BOOK, R.drawable.btn_addr_book,
                R.drawable.btn_addr_book_off);
        menuSwitcher.setTxtAppearance(AppConstant.MENU_LABELS_AND_TEMPLATES, R.style.DaltemexMenuButtonActiveText,
                R.style.DaltemexMenuButtonInactiveText);
        menuSwitcher.setTxtAppearance(AppConstant.MENU_ADDRESS_BOOK, R.style.DaltemexMenuButtonActiveText,
                R.style.DaltemexMenuButtonInactiveText);
        menuSwitcher.setActive(AppConstant.MENU_LABELS_AND_TEMPLATES);
    }

    /**
     * Any selection first hides the left panel's actions. Labels/templates runs the
     * address-to-slave check before switching panels. Address book goes through openAddressBook,
     * which handles the contacts permission and opens the drawer.
     */
    private MenuSwitcher.Callback getMenuSwitcherCallback() {
        return new MenuSwitcher.Callback() {

            public void onSelect(int pos) {
                if (leftPanelController != null) {
                    leftPanelController.hideActions();
                }
                switch (pos) {
                    case AppConstant.MENU_LABELS_AND_TEMPLATES: {
                        processDPostLabelsWithAddressBookValuesOnHide(false);
                        leftPanelController.selectedMenuLabelsAndTemplates();
                        break;
                    }
                    case AppConstant.MENU_ADDRESS_BOOK: {
                        openAddressBook(true);
                        break;
                    }
                }
            }
        };
    }

    /**
     * Assumes a popup has been shown at least once; popUp is null before that.
     */
    public void forceHidePopUp() {
        popUp.dismiss();
    }

    /**
     * Either restores the size stored by showPopUpWithContent or sets a new height converted from
     * dp to pixels by Utility. The width always stays at the initial width.
     */
    public void changePopupHeight(int newHeightDp, boolean isReturnToInitial) {
        if (isReturnToInitial) {
            popUp.update(initialPopupWidth, initialPopupHeight);
        } else {
            int newHeight = Utility.getDPIValueFromInt(newHeightDp, getBaseContext());
            popUp.update(initialPopupWidth, newHeight);
        }
    }

    /**
     * Opens the current printer's address as an http page in whatever app handles ACTION_VIEW.
     * onMenuOpened enables this item only when a current printer exists.
     */
    private void openPrinterControlPanel() {
        final String addressURL = "http://" + Printers.getInstance().getCurrentPrinter().getAddress();
        Uri urlToOpen = Uri.parse(addressURL);
        Intent intent = new Intent(Intent.ACTION_VIEW, urlToOpen);
        startActivity(intent);
    }

    /**
     * Maps each help action to a web address and opens it with ACTION_VIEW. The software help
     * entry wraps the help document's address in a document viewer page. The website entry appends
     * the language from Utility.getAcceptedLanguage.
     */
    public void showHelpMenuSelectedItem(HelpAction action) {
        Uri urlToOpen = null;
        switch (action) {
            case DaltemexSoftwareHelp: {
                String urlPdf = "http://files.vendor.example/help/app_help_en.pdf";
                urlToOpen = Uri.parse("http://docs.google.com/gview?embedded=true&url=" + urlPdf);
                break;
            }
            case DaltemexSupport: {
                urlToOpen = Uri.parse("http://www.vendor.example/support/");
                break;
            }
            case DaltemexCom: {
                urlToOpen = Uri.parse("http://www.vendor.example/" + Utility.getAcceptedLanguage(this));
                break;
            }
            case PrinterTips: {
                urlToOpen = Uri.parse("http://bit.ly/1zfZizB");
                break;
            }
            default:
                break;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, urlToOpen);
        startActivity(intent);
    }

    /**
     * Delegates to the fragment, so it must only be called once frLabel exists.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public Label getCurrentLabel() {
        return frLabel.getCurrentLabel();
    }

    /**
     * Phones on API 24 only. A visible popup is dismissed and shown again at the bottom, not
     * expanded, with the saved anchor and controller. This recomputes the offset that
     * showPopUpWithContent derives from the screen height for that API level.
     */
    public void correctPopupIfVisible() {
        final int SDK_INT = Build.VERSION.SDK_INT;
        if (!AppConfig.isTablet) {
            if (popUp != null) {
                if (popUp.isShowing()) {
                    if (SDK_INT == 24) { // Android N
                        popUp.dismiss();
                        showPopUpWithContent(parentPopupView, baseController, Gravity.BOTTOM, false);
                    }
                }
            }
        }
    }

    /**
     * On tablets the popup keeps the controller's size converted to pixels and sits 10px from the
     * edges. A BOTTOM|END gravity is lifted by 100dp; any other gravity is placed at the anchor's
     * y position plus 10. On phones it is full width at the bottom, with a height of MATCH_PARENT
     * when expanded or a third of the screen otherwise. The fragment must exist because its
     * context menu is hidden first and its popup background is reset on dismiss.
     */
    public void showPopUpWithContent(View parentView, BaseController controller, int gravity,
                                     boolean isFullyExpandedPopUp) {
        final int SDK_INT = Build.VERSION.SDK_INT;
        this.parentPopupView = parentView;
        this.baseController = controller;
        int offsetX = 0;
        int offsetY = 0;
        int borderMargin = 10;
        if (AppConfig.isTablet) {
            offsetX = borderMargin;
            offsetY = borderMargin;
        }
        int[] locations = {0, 0};
        parentView.getLocationOnScreen(locations);
        frLabel.hideFloatingContextMenu();
        int popUpContentWidth = Utility.getDPIValueFromInt(controller.getContentViewWidth(), getBaseContext());
        initialPopupWidth = popUpContentWidth;
        int contentViewHeight = controller.getContentViewHeight();
        initialPopupHeight = Utility.getDPIValueFromInt(contentViewHeight, getBaseContext());
        int toolsPanelHeight = Utility.getDPIValueFromInt(100, getBaseContext());

        int calculatedWidth = 0;
        int calculatedHeight = 0;
        if (!AppConfig.isTablet) {
            if (isFullyExpandedPopUp) { // Occupy the whole screen
                // -1 is MATCH_PARENT, so an expanded popup fills the screen height.
                calculatedHeight = -1;
            } else { // Occupy 1/3 of screen height
                // Example: a screen height of 1920 gives 640. The value is also stored as the
                // initial height, so changePopupHeight can return to it.
                calculatedHeight = Screen.getHeight(getBaseContext()) / 3;
                initialPopupHeight = calculatedHeight;
            }
        }
        if (!AppConfig.isTablet) {
            gravity = Gravity.BOTTOM;
            calculatedWidth = -1;
        } else {
            if (gravity == (Gravity.BOTTOM | Gravity.END)) {
                offsetY = toolsPanelHeight;
            } else {
                offsetY = (locations[1] + borderMargin);
            }
        }
        popUp = new PopupWindow();
        popUp.setFocusable(true);
        popUp.setOutsideTouchable(true);
        // Below API 23 an explicit background drawable is set on the popup.
        if (SDK_INT < 23) {
            Drawable bkg = android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.popup_background_layout);
            popUp.setBackgroundDrawable(bkg);
        }
        if (!AppConfig.isTablet) {
            popUp.setWidth(calculatedWidth);
            popUp.setHeight(calculatedHeight);
            // On API 24 phones the offset is the screen height minus the stored height. Example:
            // 1920 - 640 = 1280. For an expanded popup the stored height is still the controller's
            // converted height, not -1.
            if (SDK_INT == 24) {
                offsetY = Screen.getHeight(getBaseContext()) - initialPopupHeight;
            }
        }
        if (AppConfig.isTablet) {
            popUp.setWidth(initialPopupWidth);
            popUp.setHeight(initialPopupHeight);
        }
        popUp.setContentView(controller.getContentView());
        popUp.showAtLocation(parentView, gravity, offsetX, offsetY);
        popUp.setOnDismissListener(new PopupWindow.OnDismissListener() {

            public void onDismiss() {
                frLabel.removePopupBackground();
                frLabel.doAdditionalOnPopUpDismiss();
            }
        });
        popUp.update();

        // The dim is applied to the popup window after it is shown, through the parent of its
        // content view. Until then that parent does not exist. Assigning flags replaces any flags
        // the window had with FLAG_DIM_BEHIND alone, and 0.3 sets the dim strength.
        View container = (View) popUp.getContentView().getParent();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.3f;
        wm.updateViewLayout(container, p);
    }

    public void updateLabelName() {
        if (frLabel != null) {
            frLabel.updateLabelName();
        }
    }

    /**
     * Runs each time the overflow menu opens. The control-panel item is usable only with a current
     * printer; disabled icons are drawn at alpha 64 of 255. For labels with a stamp, Save As is
     * disabled. Otherwise Dropbox follows the linked-account state and Save As is re-enabled,
     * because the same item objects persist between openings.
     */
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (menu != null) {
            MenuItem menuItemPrinterControlPanel = menu.findItem(R.id.actionShowPrinterControlPanel);
            menuItemPrinterControlPanel.setEnabled(Printers.getInstance().getCurrentPrinter() != null);
            menuItemPrinterControlPanel.getIcon().setAlpha(menuItemPrinterControlPanel.isEnabled() ? 255 : 64);
            if (frLabel != null) {
                Label label = frLabel.getCurrentLabel();
                if (label.getBaseLabel().hasInternetMarke()) {
                    MenuItem menuItemSaveAs = menu.findItem(R.id.actionSaveAs);
                    if (menuItemSaveAs != null) {
                        menuItemSaveAs.setEnabled(false);
                        menuItemSaveAs.getIcon().setAlpha(64);
                    }
                } else {
                    boolean isDropboxLinked = DropboxManager.getInstance().hasLinkedAccount();
                    MenuItem menuItemSaveToDropbox = menu.findItem(R.id.actionSaveToDropbox);
                    menuItemSaveToDropbox.setEnabled(isDropboxLinked);
                    menuItemSaveToDropbox.getIcon().setAlpha(isDropboxLinked ? 255 : 64);

                    MenuItem menuItemSaveAs = menu.findItem(R.id.actionSaveAs);
                    menuItemSaveAs.setEnabled(true);
                    menuItemSaveAs.getIcon().setAlpha(255);
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Inflates the main menu and puts an icon into each item's title through showIconForMenuItem.
     * Every listed id must exist in the menu, or findItem returns null there.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        showIconForMenuItem(menu, R.id.actionSaveAs, R.drawable.ic_menu_save);
        showIconForMenuItem(menu, R.id.actionSaveAsTemplate, R.drawable.ic_menu_save_template);
        showIconForMenuItem(menu, R.id.actionSaveToDropbox, R.drawable.ic_menu_dropbox);
        showIconForMenuItem(menu, R.id.actionSendAsEmail, R.drawable.ic_menu_email);
        showIconForMenuItem(menu, R.id.actionShowSettings, R.drawable.ic_menu_settings);
        showIconForMenuItem(menu, R.id.actionInstallFont, R.drawable.ic_menu_font);
        showIconForMenuItem(menu, R.id.actionShowMerge, R.drawable.ic_merge);
        showIconForMenuItem(menu, R.id.actionShowPrinterControlPanel, R.drawable.ico_menu_control_panel);
        showIconForMenuItem(menu, R.id.actionHelp, R.drawable.btn_help_sign);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Puts a space in front of the title and covers that first character with an ImageSpan, so the
     * icon appears in place of the space. Example: "Save" becomes " Save", drawn as the icon
     * followed by Save. The condensed title keeps the plain text with the leading space.
     */
    private void showIconForMenuItem(Menu menu, int idMenuItem, int idImageResource) {
        MenuItem item = menu.findItem(idMenuItem);
        ImageSpan imageSpan = new ImageSpan(this, idImageResource);
        final String space = " ";
        String modifiedTitle = space + item.getTitle();
        item.setTitleCondensed(modifiedTitle);
        SpannableString sb = new SpannableString(modifiedTitle);
        sb.setSpan(imageSpan, 0, 1, 0);
        item.setTitle(sb);
    }

    public void updateDPostSlaveAdapter() {
        if (leftPanelController != null) {
            leftPanelController.updateDPostSlaveAdapter();
        }
    }

    /**
     * Every item, including home, is recorded in lastActionId before dispatch. Save As, Send as
     * Email, Install Font and Save to Dropbox go through canWriteExternalStorage; when that starts
     * a permission request, onRequestPermissionsResult finishes the action. Save as Template needs
     * no permission check. Merge stores a clone of the current label and the view scale in
     * MergeManager before its dialog opens.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        lastActionId = item.getItemId();
        switch (item.getItemId()) {
            case R.id.actionShowSettings: {
                Intent intent = new Intent(this,
                        AppConfig.isTablet ? AcAppPreferences.class : AcAppPreferencesPhone.class);
                startActivityForResult(intent,
                        AppConstant.REQUEST_CODE_CLOSE);
                return true;
            }
            case android.R.id.home: {
                leftPanelController.homeMenuItemPressed();
                return true;
            }
            case R.id.actionShowGObjectSettings: {
                editGObject();
                return true;
            }
            case R.id.actionSaveAs: {
                if (canWriteExternalStorage(PermissionDeniedAlertType.Write_External_Access_Denied)) {
                    leftPanelController.showSaveDialog(SaveActionType.SaveAs);
                }
                return true;
            }
            case R.id.actionSaveAsTemplate: {
                if (leftPanelController != null) {
                    leftPanelController.showSaveDialog(SaveActionType.SaveAsTemplate);
                }
                return true;
            }
            case R.id.actionSendAsEmail: {
                if (canWriteExternalStorage(PermissionDeniedAlertType.Write_External_Access_Denied_SendEmail)) {
                    startSendEmailIntent();
                }
                return true;
            }
            case R.id.actionInstallFont: {
                if (canWriteExternalStorage(PermissionDeniedAlertType.Write_External_Access_Denied_Install_Font)) {
                    installFontFromDevice();
                }
                return true;
            }
            case R.id.actionHelp: {
                if (frLabel != null) {
                    frLabel.showHelpMenu();
                }
                return true;
            }
            case R.id.actionSaveToDropbox: {
                if (canWriteExternalStorage(PermissionDeniedAlertType.Write_External_Access_Denied_Save_Dropbox)) {
                    leftPanelController.showSaveDialog(SaveActionType.SaveToDropbox);
                }
                return true;
            }
            case R.id.actionAddGObject: {
                if (frLabel != null) {
                    frLabel.showAddNewObjectMenu();
                }
                return true;
            }
            case R.id.actionShowPrinterControlPanel: {
                openPrinterControlPanel();
                return true;
            }
            case R.id.actionShowMerge: {
                if (frLabel != null) {
                    Label label = frLabel.getCurrentLabel().clone();
                    MergeManager.getInstance().setCurrentEditedLabel(label);
                    MergeManager.getInstance().setScale(frLabel.getGManager().getScale());
                    showMergeStartDialog();
                }
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the merge start view. When there are no recent merge files, the recent-file radio
     * button is disabled and the list is hidden with no adapter. Otherwise the list shows the
     * files, records the tapped name in selectedMergeFile, and starts enabled only if the recent
     * button is already checked.
     */
    private View prepareMergeStartView() {
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.merge_start_dialog, null);
        RadioGroup radioGroup = (RadioGroup) linearLayout.findViewById(R.id.rgChooser);
        String[] filesList = FilesManager.getMergeFiles(getBaseContext());
        boolean hasMerge = filesList != null && filesList.length > 0;
        btnOpenRecent = (RadioButton) linearLayout.findViewById(R.id.rbOpenRecent);
        btnOpenRecent.setEnabled(hasMerge);
        ListView lv = (ListView) linearLayout.findViewById(R.id.lvRecentMerge);
        lv.setVisibility(hasMerge ? View.VISIBLE : View.GONE);
        if (hasMerge) {
            final AdtLinearList adtRecent = new AdtLinearList(getBaseContext());
            adtRecent.setListSource(filesList, null, -1);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedMergeFile = adtRecent.getItem(position);
                    adtRecent.setSelectedPosition(position);
                }
            });
            lv.setAdapter(adtRecent);
            lv.setEnabled(btnOpenRecent.isChecked());
        }
        // Choosing recent mode enables the list at full opacity. Any other choice clears the
        // highlighted row and selectedMergeFile and dims the list to half opacity, so OK cannot
        // use a stale pick.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbOpenRecent) {
                    lv.setEnabled(true);
                    lv.setAlpha(1f);
                } else {
                    ((AdtLinearList) lv.getAdapter()).setSelectedPosition(-1);
                    selectedMergeFile = "";
                    lv.setEnabled(false);
                    lv.setAlpha(0.5f);
                }
            }
        });
        return linearLayout;
    }

    /**
     * Error dialog for merge start. Both buttons only close it, leaving the merge dialog open.
     */
    private void showMergeStartErrorAlert(String message) {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.pi_error))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * The OK listener is attached to the button in onShow instead of through the builder. This
     * stops the dialog from closing on its own, so it stays open when no recent file is picked or
     * loading fails. It closes only after the merge activity starts.
     */
    private void showMergeStartDialog() {
        this.selectedMergeFile = "";
        View view = prepareMergeStartView();
        final AlertDialog adb = new AlertDialog.Builder(this)
                .setView(view)
                .setTitle("Merge")
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        adb.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button button = adb.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MergeManager.getInstance().init(getApplicationContext());
                        MergeLoadErrorType errorType = MergeLoadErrorType.NoError;
                        // The picked name is matched against a fresh file list, so a file removed
                        // since the dialog opened counts as no pick. In that case the click
                        // returns with the dialog still open.
                        if (btnOpenRecent.isChecked()) {
                            String[] list = FilesManager.getMergeFiles(getBaseContext());
                            String mergeFile = "";
                            for (String item : list) {
                                if (item.equals(selectedMergeFile)) {
                                    mergeFile = item;
                                    break;
                                }
                            }
                            if (mergeFile == null || mergeFile.length() == 0) {
                                return;
                            }
                            String content = FilesManager.getMergeFileContent(getBaseContext(), mergeFile);
                            errorType = MergeManager.getInstance().loadRecentMerge(content);
                        }
                        // In new-merge mode errorType stays NoError, so the merge screen opens
                        // directly. A load error names the data file's short name in the message.
                        if (errorType == MergeLoadErrorType.NoError) {
                            Intent intent = new Intent(getBaseContext(),
                                    AppConfig.isTablet ? AcMergeTablet.class : AcMergePhone.class);
                            startActivityForResult(intent, AppConstant.REQUEST_CODE_CLOSE);
                            adb.dismiss();
                        } else {
                            String shortName = FilePath.getFileName(MergeManager.getInstance().getPathToDataFile());
                            String message = getApplicationContext().getResources().getString(R.string.pi_merge_no_xlsx_file_found);
                            message = String.format(message, shortName);
                            showMergeStartErrorAlert(message);
                        }
                    }
                });
            }
        });
        adb.show();
    }

    /**
     * Called each time the menu is about to show. It keeps references to the two editable items,
     * ends any in-place edit, and closes the drawer except on the first pass after onCreate. The
     * properties item follows the fragment's state. Returning true keeps the menu displayable.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        menuItemObjectProperties = menu.findItem(R.id.actionShowGObjectSettings);
        menuItemAddNewGObject = menu.findItem(R.id.actionAddGObject);
        if (this.frLabel != null) {
            frLabel.finishEditObject();
            if (!isRaisedOnCreate) {
                drawerLayout.closeDrawer(drawerPanel);
            }
            isRaisedOnCreate = false;
            setPropertiesMenuVisibility(frLabel.isPropertiesEnable());
        }
        return true;
    }

    /**
     * The hardware menu key ends editing and refreshes the properties item before the default
     * handling opens the menu.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (frLabel != null) {
                frLabel.hideFloatingContextMenu();
                frLabel.finishEditObject();
                setPropertiesMenuVisibility(frLabel.isPropertiesEnable());
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The camera result sets NEED_RETAKE_IMAGE_FROM_CAMERA whatever the result code, and locks the
     * orientation again. Closing settings or merge redraws the label, resets the left panel when
     * the catalog reloaded, and saves the label when the region changed. A stamp purchase installs
     * the edited label from DPostManager. Other request codes are not handled here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        switch (requestCode) {
            case AppConstant.REQUEST_CODE_CAMERA:
                AppConfig.putBoolean("NEED_RETAKE_IMAGE_FROM_CAMERA", true);
                AppConfig.save();
                freezeOrientation();
                break;
            case AppConstant.REQUEST_CODE_CLOSE:
                if (frLabel != null) {
                    frLabel.invalidateLabelView();
                }
                if (Catalog.catalogWasReloaded) {
                    Catalog.catalogWasReloaded = false;
                    leftPanelController.resetLeftPanel();
                }
                if (Catalog.regionWasChangedFromDE) {
                    Catalog.regionWasChangedFromDE = false;
                    if (frLabel != null) {
                        frLabel.saveCurrentLabelIfHasInternetMarke();
                    }
                }
                leftPanelController.processDropboxLinked();
                break;
            case AppConstant.REQUEST_ADD_INTERNETMARKE:
                // Handled only when DPostManager reports a bought stamp, and that flag is reset at
                // once so a later return does not apply it again. A clone of the edited label
                // becomes the catalog's current label and goes to the master adapter. The object
                // id is cleared because the label was replaced.
                if (DPostManager.getInstance().isStampWasBought()) {
                    DPostManager.getInstance().setIsStampWasBought(false);
                    if (frLabel != null) {
                        if (DPostManager.getInstance().isAddingObject) {
                            frLabel.afterInternetMarkeAdded();
                        }
                        lastEditedObjectId = "";
                        Label labelFromDPost = DPostManager.getInstance().getEditedLabel().clone();
                        Catalog.setCurrentLabel(labelFromDPost);
                        leftPanelController.updateDPostMasterAdapter(true, labelFromDPost);
                    }
                }
                break;
        }
    }

    /**
     * Prepares DPostManager and opens product selection. The add-object flag, a non-merge mode,
     * the fragment's drawing manager as the current one, a clone of the label and the view scale
     * are all set before the activity starts. The result comes back under
     * REQUEST_ADD_INTERNETMARKE. frLabel must exist.
     */
    public void runDPostProductSelection(boolean isAddingObject) {
        DPostManager.getInstance().isAddingObject = isAddingObject;
        DPostManager.getInstance().setIsMerge(false);
        GBaseManager.currentManager = frLabel.getGManager();
        Label currentLabel = frLabel.getCurrentLabel().clone();
        DPostManager.getInstance().setData(currentLabel, frLabel.getGManager().getScale());
        Intent intent = new Intent(this, AcDPostProductSelection.class);
        startActivityForResult(intent, AppConstant.REQUEST_ADD_INTERNETMARKE);
    }

    /**
     * Copies the font into the fonts folder on a worker thread. A file that does not load as a
     * font is not copied. Fonts are reloaded only when the copy succeeded, and the result toast is
     * shown on the UI thread. A null or empty name does nothing.
     */
    private void installFont(final String fontFileName) {
        if (fontFileName != null && fontFileName.length() > 0) {
            (new Thread(new Runnable() {

                public void run() {
                    // The target is the file's own name inside the fonts folder, as built by
                    // FileIO.getFileName.
                    String fontName = FileIO.getFileName("fonts", FilePath.getFileName(fontFileName));
                    // Because && short-circuits, the copy is not attempted for a file that GFont
                    // does not support.
                    final boolean result = new GFont(fontFileName).isSupported() && FileIO.copy(fontFileName, fontName);
                    if (result) {
                        GFont.init();
                    }
                    AcMain.this.runOnUiThread(new Runnable() {

                        public void run() {
                            if (result) {
                                Toast.makeText(getBaseContext(), R.string.Install_font_success, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getBaseContext(), R.string.Install_font_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }, "Copy font file thread")).start();
        }
    }

    /**
     * Returns the label held by the fragment's drawing manager, or null when the fragment or its
     * manager does not exist yet.
     */
    public Label getCurrentEditedLabel() {
        if (frLabel != null && frLabel.getGManager() != null) {
            return frLabel.getGManager().getLabel();
        }
        return null;
    }

    /**
     * Opens the app's file chooser limited to .ttf files, under REQUEST_CODE_FONT_CHOOSER.
     */
    private void installFontFromDevice() {
        Intent fileChooser = new Intent(this, AcFileChooser.class);
        ArrayList<String> ext = new ArrayList<>();
        ext.add(".ttf");
        fileChooser.putStringArrayListExtra("EXTENSIONS", ext);
        startActivityForResult(fileChooser, AppConstant.REQUEST_CODE_FONT_CHOOSER);
    }

    /**
     * Shares the current label as an email attachment. The label's file name and storage are
     * captured first and put back after saving to the temporary folder, so the label keeps
     * pointing at its own file. The file is then copied to the download folder of external
     * storage; default templates are copied from assets. The FileProvider authority must match the
     * provider declared for the package. Callers check write permission first.
     */
    private void startSendEmailIntent() {
        Label currentLabel = Catalog.getCurrentLabel();
        String fileName = currentLabel.getFileName();
        LabelStorage labelStorage = currentLabel.getLabelStorage();
        String localizaedLabelName;
        // Default templates use the localized catalog name as the file name; other labels use
        // their own file name without extension.
        if (currentLabel.labelStorage == LabelStorage.DefaultTemplate) {
            localizaedLabelName = Catalog.getLocalizaedLabelName(getBaseContext(), currentLabel, false);
        } else {
            localizaedLabelName = currentLabel.getFileNameWithoutExtension();
        }
        currentLabel.save(getBaseContext(), localizaedLabelName, SaveLocation.TMPFolder);
        File sd = Environment.getExternalStorageDirectory();
        File dir = new File(sd.getAbsolutePath() + "/download");
        dir.mkdirs();
        String pathToFile = dir + File.separator + localizaedLabelName + ".DaltemexLbl";
        if (currentLabel.labelStorage == LabelStorage.DefaultTemplate) {
            FileIO.copyAsset(getBaseContext(), currentLabel.getFileName(), pathToFile);
        } else {
            FileIO.copy(currentLabel.getFileName(), pathToFile);
        }
        currentLabel.setFileName(fileName);
        currentLabel.setlabelStorage(labelStorage);
        File file = new File(pathToFile);
        if (file.getPath().length() == 0) {
            return;
        }
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".util.GenericFileProvider", file);
        String subject = getApplicationContext().getResources().getString(R.string.pi_email_subject_title);
        String message = getApplicationContext().getResources().getString(R.string.pi_email_message);
        String chooser = getApplicationContext().getResources().getString(R.string.pi_choose_email);
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The recipient list holds one empty address, so the user fills it in inside the mail app.
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, chooser));
    }

    /**
     * Does nothing until onPrepareOptionsMenu has captured the item. The icon is turned gray or
     * back to color to match the enabled state.
     */
    private void setPropertiesMenuVisibility(boolean enable) {
        if (menuItemObjectProperties != null) {
            Drawable icon = menuItemObjectProperties.getIcon();
            this.menuItemObjectProperties.setEnabled(enable);
            Utility.convertDrawableToGrayScale(icon, enable);
        }
    }

    /**
     * An open drawer always disables adding objects. With the drawer closed, the item is enabled
     * only when the label is unlocked, and its icon is colored to match.
     */
    public void setGObjectMenuItemsVisibility(boolean isLocked) {
        if (menuItemAddNewGObject != null) {
            Drawable icon = menuItemAddNewGObject.getIcon();
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                menuItemAddNewGObject.setEnabled(false);
                Utility.convertDrawableToGrayScale(icon, false);
            } else {
                menuItemAddNewGObject.setEnabled(!isLocked);
                Utility.convertDrawableToGrayScale(icon, !isLocked);
            }
        }
    }

    /**
     * Shown instead of the camera when the current label already has a stamp; OK only closes the
     * dialog.
     */
    public void showImageCantBeAddedIfInternetMarkeExists() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.pi_dpost_warning_title))
                .setMessage(getResources().getString(R.string.pi_image_cannot_be_added_to_internetmarke))
                .setPositiveButton(android.R.string.ok, getOnClickListenerDialog())
                .create()
                .show();
    }

    private DialogInterface.OnClickListener getOnClickListenerDialog() {
        return new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        };
    }

    /**
     * Labels with a stamp cannot take an image, so the warning is shown and nothing else happens.
     * IS_ADDING_NEW_OBJECT is saved before the camera starts so its result can be handled later.
     * Any exception while building or starting the capture intent, such as no app handling it,
     * shows the camera-disabled alert.
     */
    public void takePhotoFromCamera(boolean isAddingObject) {
        if (frLabel.getCurrentLabel().getBaseLabel().hasInternetMarke()) {
            showImageCantBeAddedIfInternetMarkeExists();
            return;
        }
        try {
            AppConfig.putBoolean("IS_ADDING_NEW_OBJECT", isAddingObject);
            AppConfig.save();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri outputFileUri = Paths.getUriToInternalImageFile(this, intent);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, AppConstant.MAX_PHOTO_SIZE);
            startActivityForResult(intent, AppConstant.REQUEST_CODE_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
            showCameraDisabledAlert();
        }
    }

    /**
     * Ends any in-place edit before opening the properties of the selected object.
     */
    private void editGObject() {
        if (frLabel != null) {
            frLabel.finishEditObject();
            frLabel.showGObjectProperties();
        }
    }

    private void showCameraDisabledAlert() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.pi_error))
                .setMessage(getResources().getString(R.string.pi_camera_app_disabled_message))
                .setPositiveButton(getString(R.string.pi_ok), null)
                .create()
                .show();
    }

    /**
     * Asked when the number of checked addresses equals the number of selected slave labels. The
     * third button stores DONT_ASK_EQUEAL through value 0 and then applies the addresses.
     */
    private void showDPostAlertUpdateAddress() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.pi_warning_address_update_title))
                .setMessage(getResources().getString(R.string.pi_selected_addresses_will_be_applied))
                .setPositiveButton(getString(R.string.pi_yes), getOnDPostAlertOkClick())
                .setNegativeButton(getString(R.string.pi_no), getOnDPostAlertCancelClick())
                .setNeutralButton(getResources().getString(R.string.pi_dont_show_again), getOnDPostAlertDontAskClick(0))
                .create()
                .show();
    }

    /**
     * Asked when fewer addresses than slave labels are checked. The third button stores
     * DONT_ASK_NOT_EQUEAL through value 1.
     */
    private void showDPostAlertSlavesCountBigger() {
        int countOfSlaves = frLabel.getCurrentLabel().getBaseLabel().getCountOfSelectedSlaveLabels().size();
        int counOfAddresses = AddressBook.getCheckedAddressesCount();
        String message = getResources().getString(R.string.pi_slaves_ammount_bigger);
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.pi_warning_address_update_title))
                .setMessage(message)
                .setPositiveButton(getString(R.string.pi_yes), getOnDPostAlertOkClick())
                .setNegativeButton(getString(R.string.pi_no), getOnDPostAlertCancelClick())
                .setNeutralButton(getResources().getString(R.string.pi_dont_show_again), getOnDPostAlertDontAskClick(1))
                .create()
                .show();
    }

    /**
     * Asked when more addresses than slave labels are checked. It shares DONT_ASK_NOT_EQUEAL with
     * the fewer-addresses case, so one answer silences both.
     */
    private void showDPostAlertAdddressesCountBigger() {
        int countOfSlaves = frLabel.getCurrentLabel().getBaseLabel().getCountOfSelectedSlaveLabels().size();
        int counOfAddresses = AddressBook.getCheckedAddressesCount();
        String message = getResources().getString(R.string.pi_addresses_ammount_bigger);
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.pi_warning_address_update_title))
                .setMessage(message)
                .setPositiveButton(getString(R.string.pi_yes), getOnDPostAlertOkClick())
                .setNegativeButton(getString(R.string.pi_no), getOnDPostAlertCancelClick())
                .setNeutralButton(getResources().getString(R.string.pi_dont_show_again), getOnDPostAlertDontAskClick(1))
                .create()
                .show();
    }

    /**
     * Stores the chosen don't-ask flag: 0 means equal counts, any other value means unequal. It
     * then does the same work as OK: apply addresses to the slaves, save through DPostManager,
     * refresh both adapters, redraw, and run any pending print. Unlike OK it leaves
     * AddressBook.changesWasMade and cancelApplyChanges unchanged.
     */
    private DialogInterface.OnClickListener getOnDPostAlertDontAskClick(final int value) {
        return new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                if (value == 0) {
                    AppConfig.putBoolean("DONT_ASK_EQUEAL", true);
                } else {
                    AppConfig.putBoolean("DONT_ASK_NOT_EQUEAL", true);
                }
                AppConfig.save();
                frLabel.getCurrentLabel().getBaseLabel().applyAddressToDPostSlaves();
                boolean isCanUpdateAdapters = false;
                DPostManager.getInstance().saveLabel(getApplicationContext(), frLabel.getCurrentLabel(), isCanUpdateAdapters, false);
                leftPanelController.updateDPostMasterAdapter(false, null);
                leftPanelController.updateDPostSlaveAdapter();
                frLabel.invalidateLabelView();
                if (AddressBook.shouldPrint) {
                    AddressBook.shouldPrint = false;
                    frLabel.print(true, false);
                }
                dialogInterface.dismiss();
            }
        };
    }

    /**
     * Declining clears changesWasMade and flips cancelApplyChanges. A print that was waiting on
     * this answer still runs, without the address changes applied.
     */
    private DialogInterface.OnClickListener getOnDPostAlertCancelClick() {
        return new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                AddressBook.changesWasMade = false;
                if (AddressBook.cancelApplyChanges) {
                    AddressBook.cancelApplyChanges = false;
                } else {
                    AddressBook.cancelApplyChanges = true;
                }
                if (AddressBook.shouldPrint) {
                    AddressBook.shouldPrint = false;
                    frLabel.print(true, false);
                }
            }
        };
    }

    /**
     * Applies the checked addresses to the slave labels, saves the label through DPostManager
     * without adapter updates, refreshes the master and slave adapters, and clears both
     * AddressBook flags. A print waiting on this answer then runs.
     */
    private DialogInterface.OnClickListener getOnDPostAlertOkClick() {
        return new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                frLabel.getCurrentLabel().getBaseLabel().applyAddressToDPostSlaves();
                boolean isCanUpdateAdapters = false;
                DPostManager.getInstance().saveLabel(getApplicationContext(), frLabel.getCurrentLabel(), isCanUpdateAdapters, false);
                leftPanelController.updateDPostMasterAdapter(false, null);
                leftPanelController.updateDPostSlaveAdapter();
                frLabel.invalidateLabelView();
                AddressBook.changesWasMade = false;
                AddressBook.cancelApplyChanges = false;
                if (AddressBook.shouldPrint) {
                    AddressBook.shouldPrint = false;
                    frLabel.print(true, false);
                }
                dialogInterface.dismiss();
            }
        };
    }

    /**
     * Closing the drawer sets the add-object item from the label's lock state and may start the
     * address-to-slave prompt.
     * Opening it disables both menu items.
     */
    private ActionBarDrawerToggle getActionBarDrawerToggle() {
        return new ActionBarDrawerToggle(this, drawerLayout, R.string.pi_ok, R.string.pi_ok) {

            public void onDrawerClosed(View view) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                leftPanelController.hideActions();
                // The title goes back to the app name unless the panel is at the Categories level.
                if (leftPanelController.getDrawnLevel() != CurrentLeftPanelState.Categories) {
                    setTitle(R.string.app_name);
                }
                leftPanelController.onDrawerClosed();
                if (frLabel != null) {
                    setPropertiesMenuVisibility(frLabel.isPropertiesEnable());
                }
                // The lock state is read from the drawing manager. Without a fragment or manager
                // it counts as unlocked, which enables adding objects.
                setGObjectMenuItemsVisibility(frLabel != null && frLabel.getGManager() != null && frLabel.getGManager().isLock());
                // With false, the address prompt runs only when AddressBook.changesWasMade is set.
                processDPostLabelsWithAddressBookValuesOnHide(false);
            }

            public void onDrawerOpened(View view) {
                if (frLabel != null) {
                    frLabel.hideFloatingContextMenu();
                }
                leftPanelController.setCurrentTitle(true);
                leftPanelController.onDrawerOpen();
                getSupportActionBar().setSubtitle(null);
                setPropertiesMenuVisibility(false);
                setGObjectMenuItemsVisibility(true);
            }
        };
    }

    /**
     * Handles labels with a stamp that contain address items, once the address book has changed or
     * the caller passes true, and at least one address is checked. Equal counts apply silently if
     * DONT_ASK_EQUEAL is set, and fewer addresses if DONT_ASK_NOT_EQUEAL is set; otherwise the
     * matching dialog appears. Example: 3 checked and 2 slaves with the flag set applies silently
     * only when changesWasMade is true. Called with true and changesWasMade false, the dialog
     * appears.
     */
    public void processDPostLabelsWithAddressBookValuesOnHide(boolean isFromOnPause) {
        if (frLabel != null && frLabel.getCurrentLabel() != null && frLabel.getCurrentLabel().getBaseLabel() != null) {
            boolean hasInternetMarke = frLabel.getCurrentLabel().getBaseLabel().hasInternetMarke();
            if (hasInternetMarke == true) {
                if (AddressBook.changesWasMade == true || isFromOnPause) {
                    boolean hasAddressItems = frLabel.getCurrentLabel().getBaseLabel().hasAddressItems();
                    int countAddressBook = AddressBook.getCheckedAddresses().size();
                    int countSlaves = frLabel.getCurrentLabel().getBaseLabel().getCountOfSelectedSlaveLabels().size();
                    if (hasInternetMarke == true && hasAddressItems == true) {
                        if (countAddressBook > 0) {
                            boolean isCanDontAskEquealAgainAlert = AppConfig.getBoolean("DONT_ASK_EQUEAL", false);
                            boolean isCanDontAskNotEquealAgainAlert = AppConfig.getBoolean("DONT_ASK_NOT_EQUEAL", false);
                            if (countAddressBook == countSlaves) {
                                if (isCanDontAskEquealAgainAlert == true) {
                                    frLabel.getCurrentLabel().getBaseLabel().applyAddressToDPostSlaves();
                                    frLabel.invalidateLabelView();
                                } else {
                                    showDPostAlertUpdateAddress();
                                }
                            } else if (countAddressBook < countSlaves) {
                                if (isCanDontAskNotEquealAgainAlert == true) {
                                    frLabel.getCurrentLabel().getBaseLabel().applyAddressToDPostSlaves();
                                    frLabel.invalidateLabelView();
                                } else {
                                    showDPostAlertSlavesCountBigger();
                                }
                            } else if (countAddressBook > countSlaves) {
                                if (isCanDontAskNotEquealAgainAlert == true && AddressBook.changesWasMade == true) {
                                    frLabel.getCurrentLabel().getBaseLabel().applyAddressToDPostSlaves();
                                    frLabel.invalidateLabelView();
                                } else {
                                    showDPostAlertAdddressesCountBigger();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Syncs the drawer indicator after the drawer has restored its open or closed state.
     */
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    /**
     * Passes the new configuration to the drawer toggle, rebuilds the popup where needed, and lets
     * the left panel adjust.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
        correctPopupIfVisible();
        if (leftPanelController != null) {
            leftPanelController.onConfigurationChanged();
        }
    }

    /**
     * The fragment gets the back press first and can consume it. If the drawer is open at a deeper
     * level outside the address book, the panel goes one level up. Otherwise an open drawer
     * closes. Only then is the activity finished.
     */
    @Override
    public void onBackPressed() {
        if (frLabel != null) {
            boolean isCanPerformDefaultAction = frLabel.onBackButtonPressed();
            if (isCanPerformDefaultAction == false) {
                return;
            }
        }
        if (leftPanelController != null) {
            if (leftPanelController.isDrawerOpened()) {
                CurrentLeftPanelState curState = leftPanelController.getDrawnLevel();
                if (curState != CurrentLeftPanelState.Categories && leftPanelController.isAddressBookPanelOpened() == false) {
                    leftPanelController.homeMenuItemPressed();
                    return;
                }
            }
            if (leftPanelController.isDrawerOpened()) {
                leftPanelController.closeDrawer();
                return;
            }
        }
        finish();
    }

    /**
     * The screen receiver is set to null after unregistering, so a second call skips it. The
     * fragment's own receivers are removed here as well.
     */
    private void unregisterReceivers() {
        if (screenOnOffReceiver != null) {
            unregisterReceiver(this.screenOnOffReceiver);
            screenOnOffReceiver = null;
        }
        if (receiverPrinterSelected != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverPrinterSelected);
        }
        if (receiverFileFromDropboxRemoved != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverFileFromDropboxRemoved);
        }
        if (frLabel != null) {
            frLabel.unregistrReceivers();
        }
    }

    public interface OnBeginRefreshAddressBook {

        void onBeginRefreshAddressBook();
    }

    public interface OnEndRefreshAddressBook {

        void onEndRefreshAddressBook();
    }

    public interface OnDropboxFolderSelected {

        void onDropboxFolderSelected(String str);
    }

    public interface OnDropboxLabelSelected {

        void onDropboxLabelSelected(Label label);
    }

    /**
     * The boolean passed to onEvent enables or disables the properties menu item.
     */
    public interface OnFrLabelClicked {

        void onEvent(boolean z);
    }

    /**
     * The boolean tells whether the path must be handled on the UI thread; the string is the
     * loaded file's path.
     */
    public interface OnFileDidUpload {
        void onFileDidUploaded(boolean z, String str);
    }

    /**
     * Three cases. If permission is granted, the external folders are created and it returns true.
     * If it was never asked, it requests write permission with a code that matches the alert type
     * and returns false, and the result handler repeats the action. If it was asked before and
     * refused, it shows the explanation dialog and returns false. Example: a first Send as Email
     * requests code 101, and a grant runs startSendEmailIntent.
     */
    public boolean canWriteExternalStorage(PermissionDeniedAlertType permissionDeniedAlert) {
        boolean isExternalPermissionGranted = AppConfig.isWriteToExternalPermissionGranted(this);
        boolean wasRequestedExternalPermission = AppConfig.getWriteExternalPermissionRequested();
        if (isExternalPermissionGranted) {
            AppConfig.createExternalFoldersStructure(getApplicationContext());
            return true;
        }
        if (isExternalPermissionGranted == false && wasRequestedExternalPermission == false) {
            int requestCode = PERMISSION_WRITE_RESULT;
            switch (permissionDeniedAlert) {
                case Write_External_Access_Denied_SendEmail: {
                    requestCode = PERMISSION_WRITE_SEND_EMAIL_RESULT;
                    break;
                }
                case Write_External_Access_Denied_Save_Dropbox: {
                    requestCode = PERMISSION_WRITE_SAVE_DROPBOX_RESULT;
                    break;
                }
                case Write_External_Access_Denied_Install_Font: {
                    requestCode = PERMISSION_WRITE_INSTALL_FONT_RESULT;
                    break;
                }
                default:
                    break;
            }
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, requestCode);
        } else if (isExternalPermissionGranted == false && wasRequestedExternalPermission == true) {
            showPermissionDeniedDialog(permissionDeniedAlert);
            return false;
        }
        return false;
    }

    /**
     * Lets other code mark the address-book or labels entry as active without running the
     * switcher's selection callback.
     */
    public void setActiveMenuSwitcher(boolean isAdressBookActive) {
        if (isAdressBookActive) {
            menuSwitcher.setActive(AppConstant.MENU_ADDRESS_BOOK);
        } else {
            menuSwitcher.setActive(AppConstant.MENU_LABELS_AND_TEMPLATES);
        }
    }

    /**
     * If contacts are permitted, they are read and the address book is shown normally. If
     * permission was never asked, it is requested and the address book is shown in its
     * no-permission state until the result arrives. If it was asked and refused, only that state
     * is shown. A true argument opens the drawer. The address-book menu entry is always made
     * active.
     */
    public void openAddressBook(boolean isNeedCloseLeftDrawer) {
        boolean isReadContactsGranted = AppConfig.isReadContactsGranted(this);
        boolean wasRequestedPermission = AppConfig.getContactsPermissionRequested();
        if (isReadContactsGranted) {
            readContacts();
            leftPanelController.selectAddressBook(false);
        } else if (isReadContactsGranted == false && wasRequestedPermission == false) {
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_CONTACTS
            }, PERMISSION_READ_CONTACTS_RESULT);
            leftPanelController.selectAddressBook(true);
        } else if (isReadContactsGranted == false && wasRequestedPermission == true) {
            leftPanelController.selectAddressBook(true);
        }
        if (isNeedCloseLeftDrawer) {
            drawerLayout.openDrawer(drawerPanel);
        }
        menuSwitcher.setActive(AppConstant.MENU_ADDRESS_BOOK);
    }

    /**
     * Shows the progress frame while contacts load on a new thread, then hides it and refreshes
     * the list on the UI thread. When the address book is already loaded, the frame is hidden at
     * once and no refresh is made.
     */
    private void readContacts() {
        final Activity ac = this;
        this.leftPanelController.changeProgressFrameVisibility(true);
        if (AddressBook.isAddressBookLoaded == true) {
            this.leftPanelController.changeProgressFrameVisibility(false);
        } else {
            new Thread() {

                public void run() {
                    AddressBook.readContacts(ac);
                    onContactsFinishedSynchronize();
                }
            }.start();
        }
    }

    private void onContactsFinishedSynchronize() {
        runOnUiThread(new Runnable() {

            public void run() {
                leftPanelController.changeProgressFrameVisibility(false);
                leftPanelController.refreshAddressBook();
            }
        });
    }

    /**
     * Both this method and changeCopiesCount ask the fragment to show the copies count.
     */
    public void showCopiesCount() {
        frLabel.showCopiesCount();
    }

    public void changeCopiesCount() {
        frLabel.showCopiesCount();
    }

    public void showAddressCount() {
        frLabel.showAddressCount();
    }

    /**
     * Labels with both a stamp and address items are left alone unless isShowError is true.
     * Otherwise the fragment fills in the address information, and both DPost adapters are
     * refreshed.
     */
    public void fillAddressInfo(boolean isShowError) {
        boolean isDPostLabel;
        BaseLabel baseLabel = frLabel.getCurrentLabel().getBaseLabel();
        boolean hasInternetMarke = baseLabel.hasInternetMarke();
        boolean hasAddressItems = baseLabel.hasAddressItems();
        isDPostLabel = hasInternetMarke && hasAddressItems;
        if (isDPostLabel && isShowError == false) {
            return;
        }
        frLabel.fillAddressInfo(true);
        leftPanelController.updateDPostSlaveAdapter();
        leftPanelController.updateDPostMasterAdapter(false, null);
    }

    public void showLastPrintedLabel() {
        frLabel.showLastPrintedLabel();
    }

    /**
     * Opens a file as the current label. The DPost flag is cleared and the catalog's current label
     * is set to null, so showCurrentLabel builds a new fragment. The path and its from-assets flag
     * become the template keys that fragment loads from.
     */
    private void storeFileNameAndShowLabel(String path, boolean isFromAssets) {
        AppConfig.putBoolean("LAST_EDITED_LABEL_DPOST", false);
        AppConfig.save();
        Catalog.setCurrentLabel(null);
        AppConfig.putString("LABEL_TEMPLATE_FILE_NAME", path);
        AppConfig.putBoolean("LABEL_TEMPLATE_FROM_ASSETS", isFromAssets);
        AppConfig.save();
        showCurrentLabel();
    }

    /**
     * Started from onPause. It writes the current label and the LAST_EDITED_* keys that the next
     * onResume uses to choose what to show.
     */
    class LabelSaver extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Works on a clone and stops early when the clone or its base label is null. The
         * last-edited name is the file name without extension plus the label extension, and
         * from-assets is true for default templates. A label with a stamp that is not a zero DPost
         * label is also saved through DPostManager. Its from-assets flag is then overwritten with
         * false and LAST_EDITED_LABEL_DPOST with true.
         */
        protected Void doInBackground(Void... arg0) {
            Label currentLabel = frLabel.getCurrentLabel();
            if (currentLabel != null) {
                Label clonedLabel = currentLabel.clone();
                if (clonedLabel == null || clonedLabel.getBaseLabel() == null) {
                    return null;
                }
                if (clonedLabel != null) {
                    clonedLabel.saveLastEditedLabel(getApplicationContext(), clonedLabel.getFileNameWithoutExtension());
                    AppConfig.putString("LAST_EDITED_LABEL_FILE_NAME", clonedLabel.getFileNameWithoutExtension() + ".DaltemexLbl");
                    AppConfig.putBoolean("LAST_EDITED_LABEL_FROM_ASSETS", clonedLabel.labelStorage == LabelStorage.DefaultTemplate);
                    AppConfig.save();
                }
                AppConfig.putBoolean("LAST_EDITED_LABEL_DPOST", false);
                if (clonedLabel.getBaseLabel().hasInternetMarke() && false == clonedLabel.getBaseLabel().isZeroDPostLabel()) {
                    boolean isCanUpdateAdapters = false;
                    DPostManager.getInstance().saveLabel(getApplicationContext(), clonedLabel, isCanUpdateAdapters, false);
                    AppConfig.putString("LAST_EDITED_LABEL_FILE_NAME", clonedLabel.getFileNameWithoutExtension() + ".DaltemexLbl");
                    AppConfig.putBoolean("LAST_EDITED_LABEL_FROM_ASSETS", false);
                    AppConfig.putBoolean("LAST_EDITED_LABEL_DPOST", true);
                }
                AppConfig.save();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
