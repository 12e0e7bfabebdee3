/*
 * Shows one label in a ViewLabel, lets the user edit its objects through pop-up controllers and a
 * floating context menu, and starts printing it. onCreateView reads the template source from
 * AppConfig and calls setLabel. setLabel either reuses Catalog's current label or loads a new one
 * on a worker thread, and fillLabelView then binds it to the view on the UI thread. The `label`
 * field, the GBaseManager held by labelView, and the static Catalog/GBaseManager slots form the
 * state shared with the activity and the print service. print runs a chain of guards, opens
 * DlgPrinting and starts SrvPrint. Three local broadcast receivers, registered in onCreateView and
 * unregistered in onDestroy, report status, errors and completion back to this fragment.
 */
package com.daltemex.icon.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daltemex.icon.DPost.DPostManager;
import com.daltemex.icon.R;
import com.daltemex.icon.activities.AcMain;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.data.addressbook.Address;
import com.daltemex.icon.data.addressbook.AddressBook;
import com.daltemex.icon.data.commons.BaseTextData;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.labels.BaseLabel;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.data.labels.catalog.LabelCartridgeCompatible;
import com.daltemex.icon.dialogs.DlgPrinting;
import com.daltemex.icon.gdata.GBaseManager;
import com.daltemex.icon.gdata.GContinuousManager;
import com.daltemex.icon.gdata.GObject;
import com.daltemex.icon.printer.PrintOptions;
import com.daltemex.icon.printer.discovery.ConnectivityReceiver;
import com.daltemex.icon.printer.printers.PrinterStatus;
import com.daltemex.icon.printer.printers.Printers;
import com.daltemex.icon.services.SrvPrint;
import com.daltemex.icon.uicontrollers.BaseController;
import com.daltemex.icon.uicontrollers.CompatibleCartridgesController;
import com.daltemex.icon.uicontrollers.ContinuousLabelSettingsController;
import com.daltemex.icon.uicontrollers.CustomSizeLabelSettingsController;
import com.daltemex.icon.uicontrollers.FloatingContextMenuController;
import com.daltemex.icon.uicontrollers.HelpMenuController;
import com.daltemex.icon.uicontrollers.ObjectAddingController;
import com.daltemex.icon.uicontrollers.ObjectPropertiesController;
import com.daltemex.icon.uicontrollers.PrintOptionsController;
import com.daltemex.icon.util.BufferManager;
import com.daltemex.icon.util.UIHelper;
import com.daltemex.icon.views.ViewLabel;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FrLabel extends Fragment implements View.OnClickListener {

    /**
     * Refreshes the cartridge and status area only while the fragment is resumed, because
     * checkPrinterStatus writes to views and reads the activity.
     */
    private class RcvPrinterStatusChanged extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(isResumed())
                checkPrinterStatus();
        }
    }
    /**
     * Re-enables the print button before the isResumed check, so the button is restored even if
     * the broadcast arrives while paused. Closing the dialog, restarting status polling and
     * restamping need a live activity, so they run only when resumed.
     */
    private class RcvPrintingFinished extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            setPrintButtonEnable(true);
            if(!isResumed()) return;
            if(dlgPrinting != null)
                dlgPrinting.dismiss();

            ConnectivityReceiver.startStatusUpdate(getActivity());

            Label label = getCurrentLabel();

            // A label carrying an InternetMarke is restamped for the slave entry stored under
            // SELECTED_DPOST_SLAVE_INDEX. A negative stored index is clamped to 0, so a stored -1
            // restamps the first entry. The activity's slave adapter is then refreshed to show the
            // new stamp.
            if (label != null && label.getBaseLabel().hasInternetMarke()) {
                int selectedIndex = AppConfig.getInt("SELECTED_DPOST_SLAVE_INDEX");
                if (selectedIndex < 0)
                    selectedIndex = 0;

                DPostManager.getInstance().applyDPostStamp(label, selectedIndex, false);
                ((AcMain)getActivity()).updateDPostSlaveAdapter();
            }
        }
    }
    /**
     * The short error text and the status restart are shown only while resumed. The print button
     * is re-enabled in every case so that a failed job never leaves it disabled.
     */
    private class RcvPrinterErrorOccured extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(isResumed()) {
                updateUIWithPrinterError();
                ConnectivityReceiver.startStatusUpdate(context);
            }

            setPrintButtonEnable(true);
        }
    }

    //region Variables
    private static final String IS_LOCKED = "IS_LOCKED";
    private ImageButton btnLock, btnPrint;
    private Button btnOneToOneSize,btnContLabelSettings;
    private ProgressBar progress,progressСartridgeStatus;
    private ViewLabel labelView;
    private ViewGroup container;
    /**
     * scaleDefault holds the catalog's one-to-one scale captured in onCreateView. scale is the
     * value passed to setTemplateLabel, and switchOneToOneScale resets it to scaleDefault.
     */
    private float scaleDefault, scale;
    private String fileName;
    /**
     * isFromAssets and isDPLabel choose which loader setLabel's worker thread calls. isLoading
     * keeps setLabel from starting a second load. hasErrorDuringLoad is set by a failed load and
     * cleared by fillLabelView after it shows one corrupted-file toast.
     */
    private boolean isFromAssets, isLocked,isDPLabel, isLoading,hasErrorDuringLoad = false;
    private TextView txtSizeInPercent;
    private TextView txtLabelName, txtPrinterStatus, txtLabelsWillPrint, frLabelTxtSelectedAddresses, frLabelTxtCopies;
    private TextView textСartridgeStatus;
    private ImageButton frLabelBtnBringToFront, frLabelBtnSendToBack, frLabelBtnUpdateManual;

    /**
     * These two controllers are kept so forceShowCameraRoll and doAdditionalOnPopUpDismiss can
     * reach whichever pop-up is currently open.
     */
    ObjectAddingController objectAddingController;
    PrintOptionsController printOptionsControler;
    /**
     * Set by showGObjectProperties and cleared in doAdditionalOnPopUpDismiss after it validates
     * the entered ID, so each properties pop-up gets a fresh controller.
     */
    private ObjectPropertiesController objectPropertiesController;

    private AcMain.OnFrLabelClicked onFrLabelClicked;
    private OnLabelLoadedToView _onLabelLoadedToView;
    private OnLockSwitched onLockSwitchedListener;

    private LinearLayout layoutCartridgeStatus, layoutPrinterMessage;
    private FrameLayout layoutCopies, layoutSelectedAddresses;
    /**
     * Null means no context menu is shown. showFloatingContextMenu and hideFloatingContextMenu use
     * that null check to toggle the menu.
     */
    private FloatingContextMenuController floatingContextMenu;

    /**
     * The label being edited. After setLabel it is also Catalog's current label, and resetLabel
     * replaces it.
     */
    private Label label;
    private RcvPrintingFinished receiverPrintingFinished;
    private RcvPrinterErrorOccured receiverPrinterErrorOccured;
    private RcvPrinterStatusChanged receiverPrinterStatus;

    private LinearLayout llBottomView;
    /**
     * Progress dialog for the running print job. It can outlive a pause: onResume re-registers its
     * receivers if SrvPrint is still running, and drops it otherwise.
     */
    private DlgPrinting dlgPrinting;
    /**
     * Root view inflated in onCreateView, also used as the anchor for several pop-ups.
     */
    private View view;
    //endregion

    ViewLabel.KeyboardListener keyboardListener = new ViewLabel.KeyboardListener() {
        // Maps each keyboard mode reported by ViewLabel to a UI change and always returns true.
        // Modes without edit only toggle the bottom bar; edit modes go through onKeyboardShow and
        // onKeyboardHide.
        @Override
        public boolean onKeyboardStateChanged(final Enums.KeyboardActionMode mode) {

            // `new Handler()` binds to the calling thread's Looper, so ViewLabel must report
            // keyboard changes on the UI thread.
            final Handler handler = new Handler();
            switch (mode) {
                case PreShowKeyboard:
                    preShowKeyboard();
                    break;
                case ShowKeyboardForEdit:
                    onKeyboardShow();
                    break;
                case HideKeyboardForEdit:
                    onKeyboardHide(true);
                    break;
                case ShowKeyboardNoneEdit:

                    // The 10 ms delay runs the hide after the current layout message instead of
                    // inside the callback.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            llBottomView.setVisibility(View.GONE);
                        }
                    }, 10);
                    break;
                case HideKeyboardNoneEdit:
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // On phones onKeyboardShow hides the action bar, so in phone landscape
                            // it is shown again here when a keyboard without edit closes.
                            if (labelView.getIsPhoneLandscape())
                            {
                                ((AppCompatActivity) getActivity()).getSupportActionBar().show();
                            }

                            llBottomView.setVisibility(View.VISIBLE);
                        }
                    }, 10);
                    break;
            }
            return true;
        }

    };


    /**
     * The lock state travels in the arguments bundle so that a re-created fragment gets the same
     * value back in onCreate.
     */
    public static FrLabel newInstance(boolean isLocked) {

        FrLabel frLabel = new FrLabel();
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_LOCKED, isLocked);
        frLabel.setArguments(bundle);

        return frLabel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance, because getArguments() is null for a fragment
        // built without arguments.
        isLocked = getArguments().getBoolean(IS_LOCKED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the framework attaches the returned view itself. The
        // container is kept only as the parent for the floating context menu.
        view = inflater.inflate(R.layout.fr_label, container, false);
        this.container = container;
        labelView = (ViewLabel) view.findViewById(R.id.frLabelViewLabel);
        labelView.setKeyboardListener(keyboardListener);
        // Any edit to variable text refreshes the activity's DPost slave list so it shows the new
        // content.
        labelView.setVariableContentChanged(new ViewLabel.VariableContentChanged() {
            @Override
            public void onEvent() {
                ((AcMain) getActivity()).updateDPostSlaveAdapter();
            }
        });
        progress = (ProgressBar) view.findViewById(R.id.frLabelProgressBar);
        progressСartridgeStatus = (ProgressBar) view.findViewById(R.id.frLabelProgressBarCartridgeStatus);
        textСartridgeStatus = (TextView) view.findViewById(R.id.frLabelTxtCartridgeStatus);
        btnLock = (ImageButton) view.findViewById(R.id.frLabelBtnLock);

        // These views are looked up only on tablets, so on phones btnOneToOneSize and
        // txtLabelsWillPrint stay null. Code that uses them checks AppConfig.isTablet first.
        if(AppConfig.isTablet) {
            btnOneToOneSize = (Button) view.findViewById(R.id.frLabelBtnOneToOneSize);
            txtLabelsWillPrint = (TextView) view.findViewById(R.id.frLabelTxtLabelsWillPrint);
        }
        btnContLabelSettings = (Button)view.findViewById(R.id.btnContLabelSettings);
        ImageButton btnCompatibleCartridges = (ImageButton) view.findViewById(R.id.frLabelBtnCompatibleCartridges);
        ImageButton btnPrinterSettings = (ImageButton) view.findViewById(R.id.frLabelBtnPrinterSettings);
        btnPrint = (ImageButton) view.findViewById(R.id.frLabelBtnPrinter);
        frLabelBtnBringToFront = (ImageButton) view.findViewById(R.id.frLabelBtnBringToFront);
        frLabelBtnBringToFront.setOnClickListener(getOnBringToFrontClick());
        frLabelBtnSendToBack = (ImageButton) view.findViewById(R.id.frLabelBtnSendToBack);
        frLabelBtnSendToBack.setOnClickListener(getOnSendToBackClick());
        frLabelBtnUpdateManual = (ImageButton)view.findViewById(R.id.frLabelBtnNewUpdateManual);
        frLabelBtnUpdateManual.setOnClickListener(getOnUpdateManualClick());
        ImageView imgAddressBook = (ImageView) view.findViewById(R.id.frLabelImgAddressBook);
        txtLabelName = (TextView) view.findViewById(R.id.frLabelTxtLabelName);
        txtPrinterStatus = (TextView) view.findViewById(R.id.frLabelTxtPrinterStatus);
        txtSizeInPercent = (TextView) view.findViewById(R.id.frLabelTxtSizeInPercent);
        frLabelTxtSelectedAddresses = (TextView) view.findViewById(R.id.frLabelTxtSelectedAddresses);
        frLabelTxtCopies = (TextView) view.findViewById(R.id.frLabelTxtCopies);

        layoutPrinterMessage = (LinearLayout) view.findViewById(R.id.frLabelLinearLayoutPrinterMessage);
        layoutCartridgeStatus = (LinearLayout) view.findViewById(R.id.frLabelLayoutCartridgeStatus);
        layoutCopies = (FrameLayout) view.findViewById(R.id.frLabelLayoutCopies);
        layoutSelectedAddresses = (FrameLayout) view.findViewById(R.id.frLabelLayoutSelectedAddresses);

        // The template source comes from three AppConfig keys written by fillLabelView or by other
        // parts of the app. setLabel's worker reads the resulting fields.
        fileName = AppConfig.getString("LABEL_TEMPLATE_FILE_NAME", null);
        isFromAssets = AppConfig.getBoolean("LABEL_TEMPLATE_FROM_ASSETS", false);
        isDPLabel = AppConfig.getBoolean("LAST_EDITED_LABEL_DPOST", false);
        scale = scaleDefault = Catalog.getOneToOneScale();

        // Restores the object that was being edited, which AcMain keeps in a static field across
        // fragment instances.
        if (AcMain.lastEditedObjectId != null && !AcMain.lastEditedObjectId.isEmpty()) {
            labelView.setLastEditedObjectId(AcMain.lastEditedObjectId);
        }

        btnLock.setOnClickListener(this);
        btnLock.setImageResource(isLocked ? R.drawable.btn_lock_on : R.drawable.btn_lock_off);
        if (AppConfig.isTablet && btnOneToOneSize != null)
            btnOneToOneSize.setOnClickListener(this);
        btnCompatibleCartridges.setOnClickListener(this);
        btnPrinterSettings.setOnClickListener(this);
        btnPrint.setOnClickListener(this);
        imgAddressBook.setOnClickListener(this);
        btnContLabelSettings.setOnClickListener(this);

        // The cartridge panel stays hidden until checkPrinterStatus reports a usable capacity.
        layoutCartridgeStatus.setVisibility(View.GONE);
        layoutPrinterMessage.setVisibility(View.VISIBLE);

        // Cleared before setLabel below, otherwise its isLoading guard would skip the load.
        isLoading = false;

        // A label is loaded only on a fresh creation; when a saved state exists, setLabel is not
        // called here.
        if (savedInstanceState == null) {
            setLabel();
        }

        llBottomView = (LinearLayout)view.findViewById(R.id.llBottomView);


        // The scale callback keeps the percent text in step with pinch zoom. The touch listener
        // drives the floating context menu.
        labelView.setScaleCallback(getScaleCallback());
        labelView.setOnLabelViewTouchListener(getOnLabelViewTouchListener());
        // Registered once per created view and paired with unregistrReceivers in onDestroy.
        registerReceivers();

        return view;
    }

    /**
     * Creates the three receivers and registers them with LocalBroadcastManager. Only local
     * broadcasts carrying exactly these action strings reach them, not system-wide ones.
     */
    private void registerReceivers() {
        IntentFilter intentFilterPrinterStatus = new IntentFilter("com.daltemex.icon.ACTION_PRINTER_STATUS_CHANGED");
        receiverPrinterStatus = new RcvPrinterStatusChanged();

        // Intent Filter section
        IntentFilter intentFilterPrintingFinished = new IntentFilter("com.daltemex.icon.ACTION_PRINTING_FINISHED");
        receiverPrintingFinished = new RcvPrintingFinished();

        IntentFilter intentFilterPrinterError = new IntentFilter("com.daltemex.icon.ACTION_PRINTER_ERROR_OCCURED");
        receiverPrinterErrorOccured = new RcvPrinterErrorOccured();
        // Registering
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiverPrinterErrorOccured, intentFilterPrinterError);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiverPrinterStatus, intentFilterPrinterStatus);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiverPrintingFinished, intentFilterPrintingFinished);
    }
    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) and applies it directly to the
     * manual-update button.
     */
    public void setUpdateButtonVisibility(int visibilityShow)
    {
        frLabelBtnUpdateManual.setVisibility(visibilityShow);
    }
    /**
     * After moving the object, both z-order buttons are re-evaluated, because the object may now
     * be at the front or back.
     */
    private View.OnClickListener getOnBringToFrontClick()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processBringToFront();
                setBringToFrontSendToBackEnabled();
            }
        };
    }
    private View.OnClickListener getOnSendToBackClick()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processSendToBack();
                setBringToFrontSendToBackEnabled();
            }
        };
    }
    /**
     * Picks the manual-update text by the current printer's getIsV3 flag, so a current printer
     * must exist when the button is tapped.
     */
    private View.OnClickListener getOnUpdateManualClick(){
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Printers.getInstance().getCurrentPrinter().getIsV3())
                    showUpdateManualForV3();
                else
                    showUpdateManualV1V2();
            }
        };
    }
    private void showUpdateManualForV3() {
        new AlertDialog.Builder(getActivity())

                .setTitle(getResources().getString(R.string.update_title))
                .setMessage(getResources().getString(R.string.update_v3_manual_text))
                .setPositiveButton(android.R.string.ok, getOnClickListenerDialog())
                .create()
                .show();
    }
    private void showUpdateManualV1V2() {
        new AlertDialog.Builder(getActivity())

                .setTitle(getResources().getString(R.string.update_title))
                .setMessage(getResources().getString(R.string.update_v1v2_manula_text))
                .setPositiveButton(android.R.string.ok, getOnClickListenerDialog())
                .create()
                .show();
    }
    /**
     * Hides the bottom bar and z-order buttons after 50 ms. finishEditObject shows them again
     * after 200 ms.
     */
    public void preShowKeyboard()
    {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                llBottomView.setVisibility(View.GONE);
                frLabelBtnBringToFront.setVisibility(View.GONE);
                frLabelBtnSendToBack.setVisibility(View.GONE);
            }
        },50);
    }
    /**
     * On phones the action bar is hidden and its height is added to the label view's height,
     * giving the visible area the manager fits into above the keyboard. For example, a 56 px bar
     * and an 800 px view pass 856. If the manager reports a change by returning true, its new
     * scale is applied to the view before the edit text is prepared.
     */
    public void onKeyboardShow() {
        GBaseManager gBaseManager = getGManager();
        if(gBaseManager == null) return;

        AppCompatActivity baseActivity = ((AppCompatActivity) getActivity());

        int actionHeight = 0;
        if(!AppConfig.isTablet) {
            final ActionBar actionBar = baseActivity.getSupportActionBar();
            actionBar.hide();
            actionHeight = actionBar.getHeight();
        }



        final int visibilityAreaHeight = actionHeight + labelView.getHeight();

        if (gBaseManager.onKeyboardShow(visibilityAreaHeight)) {
            labelView.setScale(getGManager().getScalePercentage());
            labelView.invalidate();
        }
        labelView.prepareEditText();
    }

    /**
     * Commits or discards the text edit first. After 100 ms it restores the bottom bar and pushes
     * the view's size, once the layout has had time to settle with the keyboard gone.
     * gBaseManager.onKeyboardHide itself runs immediately, before that delayed block.
     */
    public void onKeyboardHide(boolean isSaveChanges) {
        GBaseManager gBaseManager = getGManager();
        if(gBaseManager == null) return;

        AppCompatActivity baseActivity = ((AppCompatActivity) getActivity());

        if(!AppConfig.isTablet) {
            final ActionBar actionBar = baseActivity.getSupportActionBar();
            actionBar.hide();
            actionBar.show();
        }


        labelView.finishEditTextObject(isSaveChanges);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                llBottomView.setVisibility(View.VISIBLE);
                // Uses getGManager() at run time rather than the captured manager, so it targets
                // whatever manager the view holds 100 ms later.
                getGManager().setViewSize(labelView.getWidth(), labelView.getHeight());
                labelView.invalidate();

            }
        }, 100);

        gBaseManager.onKeyboardHide();


    }

    public void clearAllGImageCache() {
        if(getGManager() != null) getGManager().clearAllGImageCache();
    }

    public void setLastEditedObjectId(String objectId) {
        if (labelView != null)
            labelView.setLastEditedObjectId(objectId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    // The width is captured before the relayout. The layout listener pushes the new size only once
    // the width differs by more than 20 px (for example 1080 to 1920), then removes itself.
    // Smaller changes leave it registered, and it checks again on the next layout.
    final float width = labelView.getWidth();
        labelView.isRotatingDevice = true;
    checkPrinterStatus();
    super.onConfigurationChanged(newConfig);
        labelView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Wait until the view is laid out with the new width
                    if (Math.abs(labelView.getWidth() - width) > 20) {
                        getGManager().setViewSize(labelView.getWidth(), labelView.getHeight());
                        labelView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
    // The context menu is closed and the editing buttons are restored after rotation, because the
    // menu's position was computed for the old layout.
    hideFloatingContextMenu();
        finishEditObject();

        labelView.invalidate();


}

    /**
     * Refreshes the copy and address badges, reapplies the stored zoom and commits any pending
     * text edit. It then either reconnects the print dialog to a running job or drops the dialog
     * if SrvPrint has stopped.
     */
    @Override
    public void onResume() {
        super.onResume();
        showCopiesCount();
        showAddressCount();
        setupZoomValue();

        if (labelView != null) {
            // post queues the size update behind the pending layout pass, so getWidth and
            // getHeight return laid-out values rather than 0.
            labelView.post(new Runnable() {
                @Override
                public void run() {
                    if (labelView.getGManager() != null) {
                        labelView.getGManager().setViewSize(labelView.getWidth(), labelView.getHeight());
                        labelView.invalidate();
                    }
                }
            });
        }

        onKeyboardHide(true);

        if (dlgPrinting != null && SrvPrint.isPrintServiceRunning) {
            dlgPrinting.registerReceivers();
        } else
        if (dlgPrinting != null && !SrvPrint.isPrintServiceRunning) {
            dlgPrinting.dismiss();
            dlgPrinting = null;
        }
    }

    /**
     * Unregisters the dialog's receivers, pairing with the re-register in onResume. The current
     * zoom is saved as LABEL_PERCENT_SCALE for setupZoomValue to restore.
     */
    @Override
    public void onPause() {
        super.onPause();

        if(dlgPrinting != null) dlgPrinting.unregisterReceivers();

        if (labelView != null && labelView.getGManager() != null) {
            AppConfig.putFloat("LABEL_PERCENT_SCALE", labelView.getGManager().getScalePercentage());
        }

    }

    @Override
    public void onDestroy() {
        // The fragment's receivers are removed before super.onDestroy, while getActivity() can
        // still give a context to LocalBroadcastManager.
        unregistrReceivers();
        super.onDestroy();
    }
    private void showDPostInternetmarkeDoesntFit()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.pi_dpost_warning_title))
                .setMessage(getResources().getString(R.string.pi_internetmarke_not_fit))
                .setPositiveButton(android.R.string.ok, getOnClickListenerDialog())
                .create()
                .show();
    }

    /**
     * Dispatches by view id. frLabelBtnOneToOneSize is wired only on tablets, so that case is
     * reached only there.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.frLabelBtnLock:
                switchLock(false);
                break;
            case R.id.frLabelBtnOneToOneSize:
                switchOneToOneScale();
                break;
            case R.id.frLabelBtnCompatibleCartridges:
                showCompatibleCartridges(v);
                break;
            case R.id.frLabelBtnPrinterSettings:
                showPrintOptions(v);
                break;
            case R.id.frLabelBtnPrinter:
                // checkInternetMarke is true here, so a label whose InternetMarke was already
                // printed shows the warning before printing.
                print(true, false);
                break;
            case R.id.frLabelImgAddressBook:
                ((AcMain) getActivity()).openAddressBook(true);
                break;
            // One button opens either the custom-size settings or the continuous settings, chosen
            // by labelType. fillLabelView and resetLabel hide it for DieCut labels.
            case R.id.btnContLabelSettings:
                if(label.getBaseLabel().labelType == Enums.LabelType.CustomSize)
                    showCustomSizeLabelSettings(v);
                else
                    showContinuousLabelSettings();
                break;
        }
    }

    /**
     * The zoom is stored as a fraction and shown truncated to a whole percent: 0.75 shows "75%"
     * and 0.333 shows "33%".
     */
    private void setupZoomValue() {
        float zoom= AppConfig.getFloat("LABEL_PERCENT_SCALE");

        if (labelView != null && labelView.getGManager() != null) {

            labelView.getGManager().setScalePercent(zoom);
            txtSizeInPercent.setText ((int) (zoom*100) + "%");

        }
    }

    /**
     * Only the copies badge is refreshed when the pop-up background is removed.
     */
    public void removePopupBackground() {
        showCopiesCount();

    }

    /**
     * The properties controller validates the entered ID and is then dropped. The print options
     * controller is told it was dismissed but is kept.
     */
    public void doAdditionalOnPopUpDismiss() {

        if (objectPropertiesController != null) {
            objectPropertiesController.validateEnteredID();
            objectPropertiesController = null;
        }

        if (printOptionsControler != null) {
            printOptionsControler.onDismiss();
        }
    }

    /**
     * Runs after the activity places an InternetMarke. It writes the selected address into the
     * label, tells the host whether properties are available, opens the object menu, closes the
     * pop-up and updates the z-order buttons.
     */
    public void afterInternetMarkeAdded() {
        fillAddressInfo(false);
        labelView.invalidate();
        onFrLabelClicked.onEvent(isPropertiesEnable());

            // showFloatingContextMenu toggles, so if a menu is already open this call only closes
            // it.
            showFloatingContextMenu(Enums.TappedArea.OnObject);


        ((AcMain) getActivity()).forceHidePopUp();
        setBringToFrontSendToBackEnabled();
    }

    private void showInternetMarkeAlreadyOnLabelAlert()
    {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.pi_dpost_warning_title))
                .setMessage(getString(R.string.pi_warning_two_internetmarke))
                .setPositiveButton(android.R.string.ok, getOnClickListenerDialog())
                .create().show();
    }
    /**
     * Cancel re-enables the print button. OK goes through getOnProceedAlreadyPrinted, which prints
     * again without this check.
     */
    private void showDPostInternetmarkeAlreadyPrinted() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle(getResources().getString(R.string.pi_dpost_warning_title))
                .setMessage(getResources().getString(R.string.pi_marke_was_printed_before))
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setPrintButtonEnable(true);
                    }
                })
                .setPositiveButton(android.R.string.ok, getOnProceedAlreadyPrinted())
                .create()
                .show();
    }
    private void showDPostMoreThanOneVariable()
    {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.pi_dpost_warning_title))
                .setMessage(getString(R.string.pi_more_than_one_address_object_message))
                .setPositiveButton(android.R.string.ok, getOnClickListenerDialog())
                .create().show();
    }
    private void showDPostTwoOrMoreVariable()
    {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.pi_dpost_warning_title))
                .setMessage(getString(R.string.pi_cant_add_internetmarke_more_than_one_variable))
                .setPositiveButton(android.R.string.ok, getOnClickListenerDialog())
                .create().show();
    }
    private void showInternetMarkeCantBeAddedIfImageExists() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.pi_dpost_warning_title))
                .setMessage(getString(R.string.pi_cant_add_internetmarke_to_image))
                .setPositiveButton(android.R.string.ok, getOnClickListenerDialog())
                .create().show();
    }

    private void showInternetMarkeCantAddOnThisLabelAlert() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.pi_error))
                .setMessage(getString(R.string.pi_dpost_paste_on_wrong_label_alert))
                .setPositiveButton(android.R.string.ok, getOnClickListenerDialog())
                .create().show();
    }

    /**
     * Builds the object-adding pop-up. The selection handler enforces the InternetMarke rules
     * before or after adding, then refreshes the addresses, the layout and the menus.
     */
    public void showAddNewObjectMenu() {
        objectAddingController = new ObjectAddingController(getActivity());
        objectAddingController.setOnNewObjectSelectedListener(new ObjectAddingController.OnNewObjectSelectedListener() {

            @Override
            public void onNewObjectItemSelected(Enums.GObjectType selectedType, Object data) {

                GBaseManager gBaseManager = getGManager();

                if(gBaseManager == null) return;

                // These three facts are read before anything is added, so they describe the label
                // as it was before this selection.
                boolean hasInternetMarke = getGManager().getLabel().getBaseLabel().hasInternetMarke();

                int addressCount = getGManager().getLabel().getBaseLabel().getAddressInsertableObjects(true).size();
                boolean hasAddressObject = addressCount > 0;

                boolean hasImageObject = getGManager().getLabel().getBaseLabel().isLabelHasImageObject();

                GObject gObject = null;
                // An InternetMarke needs a signed-in DPost session. It is refused if the label
                // already has one, has two or more address objects, or contains an image;
                // otherwise the activity starts product selection. gObject stays null on this
                // path, so no context menu opens.
                if (selectedType == Enums.GObjectType.INTERNETMARKE_OBJECT) {

                    if(DPostManager.getInstance().getIsSignedIn()) {
                        if (hasInternetMarke)
                            showInternetMarkeAlreadyOnLabelAlert();
                        else {
                            if(addressCount >= 2)
                                showDPostTwoOrMoreVariable();
                            else if (hasImageObject)
                                showInternetMarkeCantBeAddedIfImageExists();
                            else
                                ((AcMain) getActivity()).runDPostProductSelection(true);

                        }
                    }else{
                        ((AcMain) getActivity()).showNotLoggedDPostAlert();
                    }

                }
                else if (selectedType == Enums.GObjectType.IMAGE_OBJECT && hasInternetMarke) {
                    ((AcMain) getActivity()).showImageCantBeAddedIfInternetMarkeExists();
                } else {

                    // A null result means the manager could not place the object. The alert is
                    // shown and the method returns before the pop-up is closed.
                    gObject = gBaseManager.addObjectWithType(selectedType, data);
                    if (gObject == null) {
                        showCannotInsertObjectAlert();
                        return;
                    }

                    // Only BaseTextData can be variable; any other object type counts as not
                    // variable.
                    boolean isVariableObject = ((gObject.getDObject() instanceof BaseTextData) ? ((BaseTextData) gObject.getDObject()).isVariable() : false);

                    // A new variable text object is taken out again when the label already has an
                    // InternetMarke and an address object. For example, with one address object
                    // and a stamp, the added variable text is removed and the alert is shown.
                    if(isVariableObject && hasInternetMarke && hasAddressObject){
                        gBaseManager.removeObject(gObject);
                        gObject = null;
                        showDPostMoreThanOneVariable();
                    }
                }

                fillAddressInfo(false);
                // Continuous labels are laid out again so the layout includes the change made
                // above.
                if (gBaseManager instanceof GContinuousManager)
                {
                    ((GContinuousManager) gBaseManager).layoutContinuousLabel(Enums.ContinuousLayoutMode.Unknown);
                }
                labelView.invalidate();

                onFrLabelClicked.onEvent(isPropertiesEnable());
                if (gObject != null) {
                    // On a label that has both an InternetMarke and an address object, a newly
                    // added paste-allowed object is made non-editable before the menu opens.
                    if (gObject.isAllowPaste() && hasInternetMarke && hasAddressObject)
                        ((BaseTextData) gObject.getDObject()).setEditable(false);

                    showFloatingContextMenu(Enums.TappedArea.OnObject);
                }



                ((AcMain) getActivity()).forceHidePopUp();
                setBringToFrontSendToBackEnabled();

            }
        });

        ((AcMain) getActivity()).showPopUpWithContent(view, objectAddingController, Gravity.END|Gravity.TOP, false);
    }

    private void showCannotInsertObjectAlert()
    {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pi_cant_insert_object_message_text)
                .setMessage(R.string.pi_cant_insert_object_informative_text)
                .setPositiveButton(android.R.string.ok, getOnClickListenerDialog())
                .create().show();
    }

    public void showHelpMenu() {
        HelpMenuController helpMenuController = new HelpMenuController(getActivity());
        ((AcMain) getActivity()).showPopUpWithContent(view, helpMenuController, Gravity.END|Gravity.TOP, false);
    }

    /**
     * Forwards to whichever of the two pop-up controllers currently exists.
     */
    public void forceShowCameraRoll() {
        if (objectPropertiesController != null)
            objectPropertiesController.forceShowCameraRoll();

        if (objectAddingController != null)
            objectAddingController.forceShowCameraRoll();
    }

    /**
     * Editing is allowed unless the label has an InternetMarke and the selected object is not one
     * of its address-insertable objects. If the label has no address objects, isAddressObject
     * stays true and editing stays allowed. The controller receives the inverse as its read-only
     * flag.
     */
    public void showGObjectProperties() {
        hideFloatingContextMenu();
        GObject selectedObject = labelView.getGManager().getEditingGObject();

        boolean hasInternetMarke = getGManager().getLabel().getBaseLabel().hasInternetMarke();
        boolean isEnableEditing = true;


        if (hasInternetMarke)
        {
            boolean isAddressObject = true;
            ArrayList<BaseTextData> addressObjectCollection = getGManager().getLabel().getBaseLabel().getAddressInsertableObjects(true);
            if (addressObjectCollection.size() > 0)
            {
                isAddressObject = addressObjectCollection.contains(selectedObject.getDObject());
            }
            isEnableEditing = hasInternetMarke && isAddressObject;
        }

        objectPropertiesController = new ObjectPropertiesController(getActivity(), selectedObject, labelView, !isEnableEditing);
        // On tablets the pop-up height follows the content height of the selected tab.
        objectPropertiesController.setOnSwitchBetweenTabs(new ObjectPropertiesController.OnSwitchBetweenTabs() {
            @Override
            public void onSwitch(int newContentHeight,boolean animate) {
                if (AppConfig.isTablet)
                    ((AcMain) getActivity()).changePopupHeight(newContentHeight, animate);
            }
        });

        ((AcMain) getActivity()).showPopUpWithContent(labelView, objectPropertiesController, Gravity.END|Gravity.TOP, false);

    }

    /**
     * The controller is told whether the label has any counter fields and whether it carries an
     * InternetMarke.
     */
    public void showPrintOptions(View parent) {
        int counterFields =  label.getBaseLabel().getCounterFields().size();

        boolean isDPost = label.getBaseLabel().hasInternetMarke();
        printOptionsControler = new PrintOptionsController(getActivity(),
                (counterFields > 0),isDPost);
        // A forced dismiss refreshes the copies badge before closing the pop-up, then notifies the
        // controller.
        printOptionsControler.setOnForceDismissListener(new BaseController.OnForceDismiss() {
            @Override
            public void onForceDismiss() {
                AcMain acMain = (AcMain) getActivity();
                showCopiesCount();
                acMain.forceHidePopUp();
                printOptionsControler.onDismiss();
            }
        });

        ((AcMain) getActivity()).showPopUpWithContent(parent, printOptionsControler, Gravity.END|Gravity.BOTTOM, true);
    }

    private void showCustomSizeLabelSettings(View parent) {
        CustomSizeLabelSettingsController customOptionControler = new CustomSizeLabelSettingsController(getActivity(), labelView);
        ((AcMain) getActivity()).showPopUpWithContent(parent, customOptionControler, Gravity.END|Gravity.BOTTOM, false);
    }
    private void showContinuousLabelSettings() {
        ContinuousLabelSettingsController continuousOptionControler = new ContinuousLabelSettingsController(getActivity(), labelView);
        ((AcMain) getActivity()).showPopUpWithContent(view, continuousOptionControler, Gravity.END|Gravity.BOTTOM, false);
    }

    private void showCompatibleCartridges(View parent) {

        CompatibleCartridgesController compatibleCartridgesController;

        compatibleCartridgesController = new CompatibleCartridgesController(getActivity());
        compatibleCartridgesController.setOnForceDismissListener(new BaseController.OnForceDismiss() {
            @Override
            public void onForceDismiss() {
                AcMain acMain = (AcMain) getActivity();
                acMain.forceHidePopUp();

            }
        });

        ((AcMain) getActivity()).showPopUpWithContent(view, compatibleCartridgesController, Gravity.START|Gravity.BOTTOM, true);


    }

    /**
     * Returns the field as is; it is null until setLabel or resetLabel assigns it.
     */
    public Label getCurrentLabel() {
        return label;
    }

    /**
     * Returns null when the view is not created yet; most callers below check for null, but
     * processBringToFront and processSendToBack do not.
     */
    public GBaseManager getGManager() {
        return (labelView != null ? labelView.getGManager() : null);
    }

    /**
     * Requires a created manager; the change is then redrawn.
     */
    public void processBringToFront()
    {
        getGManager().bringToFront();
        labelView.invalidate();
    }

    public void processSendToBack()
    {
        getGManager().sendToBack();
        labelView.invalidate();
    }

    //region Loading Label
    private void setLabel() {

        // Shows the spinner and hides the label at once, even when a load is already running and
        // the isLoading guard skips the rest.
        progress.setVisibility(View.VISIBLE);
        labelView.setVisibility(View.INVISIBLE);
        if (!isLoading) {
            isLoading = true;


            // An existing catalog label is bound synchronously, with no worker thread.
            if (Catalog.isHaveCurrentLabel()) {
                label = Catalog.getCurrentLabel();

                if(label != null) {
                    fillLabelView(false);
                    return;
                }
            }

            // The new label is registered in Catalog before loading starts, so Catalog returns
            // this instance while the worker fills it.
            label = new Label();
            Catalog.setCurrentLabel(label);

            label.setFileName(fileName);
            // The worker runs one loader chosen by isFromAssets, then isDPLabel, then the regular
            // file. If the DPost or regular loader fails, it flags the error, clears isLoading and
            // the catalog, and calls fillLabelView(true) on the UI thread, which reloads the
            // standard asset template.
            Thread t =new Thread(new Runnable() {
                @Override
                public void run() {

                    if (isFromAssets) {
                        label.loadFromAssets(getActivity());

                    } else if (isDPLabel) {
                        if (!label.loadDPostTempalte(getActivity(), fileName)) //Problems during loading of template
                        {
                            hasErrorDuringLoad = true;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    isLoading = false;
                                    Catalog.setCurrentLabel(null);
                                    fillLabelView(true);

                                }
                            });

                            return;
                        }
                    } else if (!label.load(getActivity(), AcMain.isLoadingLastEditedLabel)) { //Problem during loading of template, fall back to the standard one
                        hasErrorDuringLoad = true;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                isLoading = false;
                                Catalog.setCurrentLabel(null);
                                fillLabelView(true);

                            }
                        });

                        return;
                    }

                    // If the activity is gone after loading, the loaded label is left unbound.
                    if (getActivity() == null) return;

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The load listener fires before the label is bound to the view.
                            if (_onLabelLoadedToView != null) {
                                _onLabelLoadedToView.OnEvent();
                            }
                            fillLabelView(false);
                        }
                    });
                }
            },"Load Template");
            t.start();
        }

    }

    public void updateLabelName()
    {
        setLabelNameText();
    }
    /**
     * Returns silently without a label or base label. Otherwise the name text is the localized
     * label name, a space, and the dimensions string.
     */
    private void setLabelNameText() {
        if (null == label
                || null == label.getBaseLabel())
        {
            return;
        }

        String dimensionString = label.getBaseLabel().labelType == Enums.LabelType.CustomSize ?
                label.getLocalizedLabelName(getActivity().getBaseContext()) + " " + label.getDimensionsString(getActivity().getBaseContext()) :
                label.getLocalizedLabelName(getActivity().getBaseContext()) + " " + label.getDimensionsString(getActivity().getBaseContext());

        txtLabelName.setText(dimensionString);

    }
    /**
     * Both buttons end in fillLabelView(true), which loads the standard template. OK first saves
     * the current label through DPostManager; Cancel does not save.
     */
    private void showDPSaveLabelOnRegionChange() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle(getResources().getString(R.string.pi_dpost_warning_title))
                .setMessage(getResources().getString(R.string.pi_region_was_changed_from_germany))
                .setNegativeButton(android.R.string.cancel, getOnSaveLabelWithInternetMarkeCancel())
                .setPositiveButton(android.R.string.ok, getOnSaveLabelWithInternetMarkeOK())
                .create()
                .show();
    }
    private DialogInterface.OnClickListener getOnSaveLabelWithInternetMarkeCancel()
        {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fillLabelView(true);
                    dialog.dismiss();
                }
            };
        }
    private DialogInterface.OnClickListener getOnSaveLabelWithInternetMarkeOK()
    {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DPostManager.getInstance().saveLabel(getActivity(), getCurrentLabel(), false, false);
                fillLabelView(true);
                dialog.dismiss();
            }
        };
    }

    /**
     * Requires a created manager. The region dialog is shown only for labels that carry an
     * InternetMarke.
     */
    public void saveCurrentLabelIfHasInternetMarke() {
        if (getGManager().getLabel().getBaseLabel().hasInternetMarke()) {
            showDPSaveLabelOnRegionChange();
        }
    }

    /**
     * Shows the corrupted-file toast at most once per failed load. With false, it binds the loaded
     * label, marks it unchanged and reveals it. With true, it makes the standard asset template
     * the persisted source and restarts setLabel, which loads only while isLoading is false.
     */
    @SuppressLint("ShowToast")
    public void fillLabelView(boolean isDefaultType) {
        if (hasErrorDuringLoad) {
            hasErrorDuringLoad = false;
            Context context = getActivity().getBaseContext();
            Toast.makeText(context, context.getResources().getString(R.string.pi_file_corrupted_error), Toast.LENGTH_SHORT).show();
        }
        if (!isDefaultType) {
            labelView.setTemplateLabel(label, scale,false);
            label.getBaseLabel().setChangesWereMade(false);
            labelView.getGManager().setOnPasteCanceled(getOnPasteCanceledListener());
            // The settings button is hidden for DieCut labels and shown for every other type.
            boolean isContAvailable  = (label.getBaseLabel().labelType == Enums.LabelType.DieCut) ? true : false;
            btnContLabelSettings.setVisibility (isContAvailable?View.GONE:View.VISIBLE);
            progress.setVisibility(View.INVISIBLE);
            labelView.setVisibility(View.VISIBLE);
            setLabelNameText();
            isLoading = false;
        } else {
            // The fallback path and flag are saved to AppConfig so later launches also start from
            // the standard template, and the fields are updated for the setLabel call below.
            AppConfig.putString("LABEL_TEMPLATE_FILE_NAME","templates/Standard Address Label - Address.DaltemexLbl");
            AppConfig.putBoolean("LABEL_TEMPLATE_FROM_ASSETS", true);
            AppConfig.save();
            fileName="templates/Standard Address Label - Address.DaltemexLbl";
            isFromAssets = true;
            // Clearing the catalog forces setLabel onto the worker-thread load instead of reusing
            // the failed label.
            Catalog.setCurrentLabel(null);
            setLabel();

        }
        setBringToFrontSendToBackEnabled();
    }
    //endregion

    private void showPrintLibNotLoadedAlert() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pi_error)
                .setMessage("Unable to load printing library. Please contact support team.")
                .setPositiveButton(android.R.string.ok, getOnClickListenerDialog())
                .create().show();

    }
    /**
     * The print button is disabled first so repeated taps cannot start two jobs. Every guard that
     * stops printing shows its alert and re-enables the button, except the already-printed check,
     * whose dialog re-enables it on Cancel. The order is: library loaded, pending address-book
     * changes, printer manager present, printer selected, status known and error-free, cartridge
     * compatible with the label id, then the InternetMarke reprint check.
     */
    public void print(boolean checkInternetMarke, boolean forceStartPrinting) {

        if (AppConfig.isFailedToLoadPrintingLib) {
            showPrintLibNotLoadedAlert();
            return;
        }
        this.setPrintButtonEnable(false);
        // While address-book changes are pending, the activity processes the DPost labels instead.
        // shouldPrint records that a print was requested, and this call returns without printing.
        if (AddressBook.cancelApplyChanges) {
            ((AcMain) getActivity()).processDPostLabelsWithAddressBookValuesOnHide(true);
            AddressBook.shouldPrint = true;
            this.setPrintButtonEnable(true);
            return;
        }
        AddressBook.cancelApplyChanges = false;

        if(Printers.getInstance() == null){
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(R.string.pi_printer);
            alert.setMessage(getResources().getString(R.string.pi_no_wifi_connection));
            alert.setPositiveButton(android.R.string.ok, getOnClickListenerDialog());
            alert.create().show();
            this.setPrintButtonEnable(true);
            return;
        }
        if (!Printers.getInstance().isPrinterSelected()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(R.string.pi_printer);
            alert.setMessage(R.string.Please_select_a_printer);
            alert.setPositiveButton(android.R.string.ok, getOnClickListenerDialog());
            alert.create().show();
            this.setPrintButtonEnable(true);
            return;
        }

        PrinterStatus printerStatus = Printers.getInstance().getPrinterStatus();
        // With no status yet, it returns quietly with the button enabled and no alert.
        if(printerStatus==null) {
            this.setPrintButtonEnable(true);
            return;
        }
        if (printerStatus.isError()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(R.string.pi_printer);
            alert.setMessage(printerStatus.getError());
            alert.setPositiveButton(android.R.string.ok, getOnClickListenerDialog());
            alert.create().show();
            this.setPrintButtonEnable(true);
            return;
        }
        if (!Printers.getInstance().isCompatibleCartridge(label.getId()))
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(R.string.pi_printer);
            alert.setMessage(R.string.printer_virtual_mapping_alert_title);
            alert.setPositiveButton(android.R.string.ok, getOnClickListenerDialog());
            alert.create().show();
            this.setPrintButtonEnable(true);
            return;
        }

        // The reprint warning runs only when checkInternetMarke is true. Its OK path calls
        // print(false, false) to skip this check.
        if (label.getBaseLabel().hasInternetMarke() && label.getBaseLabel().hasAlreadyPrintedItems() && checkInternetMarke) {
            showDPostInternetmarkeAlreadyPrinted();
            return;
        }

        // With no checked addresses, the job is limited to the displayed label, and the setting is
        // saved.
        if (!AddressBook.hasSelected()) {
            PrintOptions.getInstance().setPrintOnlyDisplayedLabel(true);
            AppConfig.save();
        }

        // The dialog is shown first so it exists when SrvPrint's broadcasts arrive. The service is
        // started 100 ms later by runPrintService.
        showPrintDialog();
        runPrintService();

    }
    /**
     * The TimerTask runs on the Timer's own background thread. It publishes the manager and label
     * through static GBaseManager.currentManager and Catalog for SrvPrint to read, then starts the
     * service. The fragment must still be attached 100 ms later, because getActivity() is used as
     * the context.
     */
    private void runPrintService() {
        new Timer().schedule(
            new TimerTask() {
                @Override
                public void run() {
                    GBaseManager.currentManager = getGManager();
                    Catalog.setCurrentLabel(getCurrentLabel());

                    Intent svc = new Intent(getActivity(), SrvPrint.class);
                    getActivity().startService(svc);
                }
            },
            100
        );
    }

    /**
     * Sets the percent text to 100% and resets scale to the catalog default. The view's own scale
     * is set to 1f.
     */
    private void switchOneToOneScale() {
        txtSizeInPercent.setText("100%");
        scale = scaleDefault;
        labelView.setScale(1f);
    }

    /**
     * With false, it toggles through labelView.switchLock and stops if the view refuses. With
     * true, it skips the toggle and only syncs the button image, the field and the listener to the
     * view's current lock, as resetLabel needs after setIsLocked.
     */
    private void switchLock(boolean isForceTrue) {
        if (!isForceTrue && !labelView.switchLock()) {
            return;
        }
        isLocked = labelView.isLock();
        if (labelView.isLock()) {
            btnLock.setImageResource(R.drawable.btn_lock_on);
        } else {
            btnLock.setImageResource(R.drawable.btn_lock_off);
        }

        hideFloatingContextMenu();

        if (onLockSwitchedListener != null)
            onLockSwitchedListener.onLockSwitched(isPropertiesEnable(), isLocked);
        labelView.invalidate();
    }

    /**
     * Shows the printer manager's short error text in the message area instead of the cartridge
     * panel.
     */
    private void updateUIWithPrinterError()
    {
        layoutCartridgeStatus.setVisibility(View.GONE);
        layoutPrinterMessage.setVisibility(View.VISIBLE);
        txtPrinterStatus.setText(Printers.getInstance().getPrinterStatusErrorShortString());
    }
    /**
     * An error or a capacity of -1 shows the error text and disables printing. Otherwise printing
     * is enabled and the bar runs from 0 to capacity with the remaining amount. For a continuous
     * cartridge with capacity 500 and used 12 that is 500 - 120 = 380; for other cartridges it is
     * 500 - 12 = 488.
     */
    private void checkPrinterStatus() {
        PrinterStatus printerStatus = Printers.getInstance().getPrinterStatus();
        if(printerStatus==null) return;

        int capicity = printerStatus.getCapicity();
        if (printerStatus.isError() || capicity == -1) {
            layoutCartridgeStatus.setVisibility(View.GONE);
            layoutPrinterMessage.setVisibility(View.VISIBLE);
            txtPrinterStatus.setText(printerStatus.getError());
            setPrintButtonEnable(false);
        } else {
            setPrintButtonEnable(true);
            layoutCartridgeStatus.setVisibility(View.VISIBLE);
            layoutPrinterMessage.setVisibility(View.GONE);

            progressСartridgeStatus.setMax(capicity);
            if(Printers.getInstance().getCartridgeInfo()!=null) {

                if (Printers.getInstance().getCartridgeInfo().isCartridgeContinues()) {
                    int used = printerStatus.getUsed();
                    int remains = printerStatus.getCapicity() - used * 10;
                    progressСartridgeStatus.setProgress(remains);
                }
                else
                {
                    progressСartridgeStatus.setProgress(printerStatus.getCapicity() - printerStatus.getUsed());
                }
                String sku = printerStatus.getSku();
                textСartridgeStatus.setText(LabelCartridgeCompatible.getCartridgeName(sku,getActivity()));
            }
            else
            {
                // Without cartridge info, the bar keeps its new maximum, printing stays enabled,
                // and only a toast is shown.
                Toast.makeText(getActivity(), "Can't get cartridge info", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only updates the percent text; the second argument is not used here.
     */
    private ViewLabel.ScaleCallback getScaleCallback() {
        return new ViewLabel.ScaleCallback() {
            @Override
            public void onChangeScale(int percentScale, float needCooridnatesInNewScale) {
                txtSizeInPercent.setText(percentScale + "%");
            }
        };
    }

    /**
     * The print button is disabled when this listener is created, which happens while the warning
     * dialog is built, not when OK is tapped. OK then reprints without the InternetMarke check.
     */
    private DialogInterface.OnClickListener getOnProceedAlreadyPrinted() {
        setPrintButtonEnable(false);
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                print(false, false);
                dialog.dismiss();
            }
        };
    }

    /**
     * Shared OK listener that only dismisses the dialog.
     */
    private DialogInterface.OnClickListener getOnClickListenerDialog() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
    }

    public void setOnLockSwitchedListener(OnLockSwitched onLockSwitchedListener) {
        this.onLockSwitchedListener = onLockSwitchedListener;
    }

    public void setOnLabelLoadedToView(OnLabelLoadedToView onLabelLoadedToView) {
        this._onLabelLoadedToView = onLabelLoadedToView;
    }

    public void setOnChildViewClicked(AcMain.OnFrLabelClicked onFrLabelClicked) {
        this.onFrLabelClicked = onFrLabelClicked;
    }

    /**
     * Properties are unavailable without a manager or an editing object. They are also unavailable
     * for a shape object while the label is locked.
     */
    public boolean isPropertiesEnable() {

        if (labelView == null || labelView.getGManager() == null)
            return false;

        GObject gObject = labelView.getGManager().getEditingGObject();

        if (gObject == null) return false;
        else {
            if (gObject.isShapeObject() && isLocked) return false;
        }

        return true;
    }

    public void invalidateLabelView() {
        labelView.invalidate();
    }

    /**
     * The text is set to 100% directly before centering; the manager's scale is not read here.
     */
    public void invalidateLabelAndCenter() {
        if (labelView != null) {
            txtSizeInPercent.setText("100%");

            getGManager().centerLabel();
            labelView.invalidate();


        }
    }

    /**
     * Returns false after consuming Back to end a text edit without saving. Returns true to let
     * the caller handle Back normally.
     */
    public boolean onBackButtonPressed() {
        if (labelView != null && labelView.getIsInEditMode()) {
            labelView.finishEditTextObject(false);
            return false;
        }

        return true;
    }

    /**
     * The 200 ms delay runs after preShowKeyboard's 50 ms hide, so these views end up visible.
     */
    public void finishEditObject() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (labelView != null) {

                    llBottomView.setVisibility(View.VISIBLE);
                    frLabelBtnBringToFront.setVisibility(View.VISIBLE);
                    frLabelBtnSendToBack.setVisibility(View.VISIBLE);
                }
            }
        }, 200);
    }

    /**
     * Returns whether a menu was actually open and closed, which showFloatingContextMenu uses to
     * toggle.
     */
    public boolean hideFloatingContextMenu() {
        if (floatingContextMenu != null) {
            floatingContextMenu.hideFloatingContextMenu();
            floatingContextMenu = null;
            return true;
        }
        return false;
    }
    /**
     * Acts as a toggle: a tap while a menu is open only closes it. A new menu is built from the
     * lock state, whether the label has objects, select-all mode, the tapped area, and whether the
     * selection holds an InternetMarke.
     */
    private void showFloatingContextMenu(final Enums.TappedArea tappedArea) {
        if (floatingContextMenu != null) {
            floatingContextMenu.hideFloatingContextMenu();
            floatingContextMenu = null;
            return;
        }

        if (hideFloatingContextMenu()) return;
        final boolean hasInternetMarke = getGManager().isInternetMarkeIsInSelection();

        floatingContextMenu = new FloatingContextMenuController(getActivity(), container, isLocked,
                getGManager().getObjectsCount() > 0, getGManager().getIsSelectAllMode(),
                tappedArea, hasInternetMarke);
        floatingContextMenu.setOnContextMenuActionClick(new OnContextMenuActionClick() {

            @Override
            public void OnContextMenuItemClick(Enums.ContextMenuAction clickedMenuItem) {
                switch (clickedMenuItem) {
                    // Copy clones the selection into the shared buffer; the flag passed is true
                    // for labels that are not continuous. The paste offsets are reset before the
                    // menu closes.
                    case Copy:
                        ArrayList clonedSelectedObjects = labelView.getGManager().cloneSelectedObjects();
                        BufferManager.getSharedInstance().setBufferedObjects(clonedSelectedObjects, !getGManager().getIsContinuous());
                        getGManager().resetPasteCoordinates();
                        hideFloatingContextMenu();
                        break;
                    case Paste:
                        // Each refused paste result maps to its alert. The view is redrawn
                        // whatever the result.
                        Enums.PasteObjectResult pasteObjectResult = labelView.getGManager().pasteObjectsFromBuffer();
                            hideFloatingContextMenu();
                        if (pasteObjectResult == Enums.PasteObjectResult.OneMoreInternetMarke)
                            showInternetMarkeAlreadyOnLabelAlert();
                        else if (pasteObjectResult == Enums.PasteObjectResult.HasVariableObject)
                            showDPostMoreThanOneVariable();
                        else if (pasteObjectResult == Enums.PasteObjectResult.InternetMarkeDoesNotFit)
                            showDPostInternetmarkeDoesntFit();
                        else if (pasteObjectResult == Enums.PasteObjectResult.CantAddInternetMarkeOnThisTypeOfLabel)
                            showInternetMarkeCantAddOnThisLabelAlert();
                        else if (pasteObjectResult == Enums.PasteObjectResult.HasImageOnLabel) {
                            showInternetMarkeCantBeAddedIfImageExists();
                        }
                        else if (pasteObjectResult == Enums.PasteObjectResult.HasMarkeOnLabel) {
                            ((AcMain) getActivity()).showImageCantBeAddedIfInternetMarkeExists();
                        }
                            labelView.invalidate();
                        break;
                    // Cut clones into the buffer first, then deletes, so the buffer holds the
                    // objects before they leave the label.
                    case Cut:
                        ArrayList clonedObjects = labelView.getGManager().cloneSelectedObjects();
                        BufferManager.getSharedInstance().setBufferedObjects(clonedObjects, !getGManager().getIsContinuous());
                        getGManager().deleteSelectedObjects();
                        getGManager().resetPasteCoordinates();
                        labelView.invalidate();
                        hideFloatingContextMenu();
                        break;
                    case Delete:
                        if (getGManager() != null) {
                            contextMenuDelete();
                        }
                        break;
                    case Edit:
                        showGObjectProperties();
                        break;
                    // Select-all re-opens the menu in select-all mode, which places it with the
                    // label coordinates.
                    case SelectAll:
                        getGManager().setIsSelectAllMode(true);
                        hideFloatingContextMenu();
                        showFloatingContextMenu(Enums.TappedArea.OnObject);
                        getGManager().resetPasteCoordinates();
                        labelView.invalidate();
                        break;
                    case Unselect:
                        getGManager().setIsSelectAllMode(false);
                        hideFloatingContextMenu();
                        getGManager().resetPasteCoordinates();
                        labelView.invalidate();
                        break;
                }
                // After every action the z-order buttons are refreshed. The sequential count drops
                // back to 1 once no counter fields remain, for example after the last counter is
                // deleted.
                setBringToFrontSendToBackEnabled();
                if (label.getBaseLabel().getCounterFields().size() == 0)
                    PrintOptions.getInstance().setSequentialCount(1);
            }
        });


        // The menu is shown 100 ms later. It may have been hidden in the meantime, which the null
        // check covers.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (floatingContextMenu == null) return;

                // Select-all mode and taps on the label place the menu over the label; taps on an
                // object place it by that object's rectangle.
                if (getGManager().getIsSelectAllMode() ) {
                    Point point = getFloatingContextMenuCoordinatesForLabel();
                    floatingContextMenu.showFloatingContextMenu(point.x, point.y);
                } else if (tappedArea == Enums.TappedArea.OnObject) {
                    GObject gObject = labelView.getGManager().getEditingGObject();
                    Point point = getFloatingContextMenuCoordinatesForObject(gObject);
                    floatingContextMenu.showFloatingContextMenu(point.x, point.y);
                } else {
                    Point point =  getFloatingContextMenuCoordinatesForLabel();
                    floatingContextMenu.showFloatingContextMenu(point.x, point.y);
                }

            }
        }, 100);


    }

    /**
     * In select-all mode every selected object is deleted, otherwise only the editing one. The
     * addresses are then refilled in case an address object was removed.
     */
    public void contextMenuDelete() {
        if (getGManager().getIsSelectAllMode()) {
            getGManager().deleteSelectedObjects();
        } else {
            getGManager().deleteSelectedObject();
        }

        fillAddressInfo(false);

        getGManager().resetPasteCoordinates();
        labelView.invalidate();
        onFrLabelClicked.onEvent(isPropertiesEnable());
        hideFloatingContextMenu();
    }

    /**
     * Центрирование контекстного меню
     */
    private Point getFloatingContextMenuCoordinatesForLabel() {
        // x centers the menu over the scaled clip width and y sits at half the scaled height. For
        // example, width 400, height 300, scale 0.5 and a 100x40 menu give x = 100 - 50 = 50 and y
        // = 75. If top is -200, the scaled top area of 100 is at least 40, so y = 200*0.5 - 40 =
        // 60.
        Point pos = floatingContextMenu.getFloatingMenuSize();
        GBaseManager manager = getGManager();
        float scale = manager.getScalePercentage();
        Rect clipRect = manager.getClipRect();


        float x = (clipRect.width() * scale) / 2f - pos.x / 2;
        float y = (clipRect.height() * scale) / 2f;

        if(clipRect.top < 0){
            int topClipAreaScaled = Math.abs((int)(clipRect.top*scale));
            if(topClipAreaScaled >= pos.y){
                y =  Math.abs(clipRect.top)*scale - pos.y;
            }
        }

        return new Point((int) x, (int) y);
    }
    /**
     * Anchors the menu at the top center of the object's scaled rectangle, converted to menu
     * coordinates, with the menu placed above it. If that would go above 0, the menu goes below
     * the object, or halfway between both edges when below would overflow the view. For example, a
     * converted top of 30 with a 40 px menu gives 30 - 40 < 0, so the menu moves below.
     */
    private Point getFloatingContextMenuCoordinatesForObject(GObject gObject) {
        if (gObject == null) return new Point(0, 0);

        Rect objectRect = gObject.getScaledRect();
        Point pos = floatingContextMenu.getFloatingMenuSize();
        int needX = objectRect.left + objectRect.width() / 2;
        int needY = objectRect.top;
        Point convertedPoint = new Point(needX, needY);
        convertedPoint = getGManager().convertPointForMenu(convertedPoint);

        if (convertedPoint.y - pos.y < 0) {
            needY = objectRect.top + objectRect.height();

            int bottomY = getGManager().convertPointForMenu(new Point(needX, needY)).y;
            if (bottomY + pos.y > labelView.getHeight()) {
                convertedPoint.y = (convertedPoint.y + bottomY) / 2;
            } else {
                convertedPoint.y = bottomY;
            }
        } else {
            convertedPoint.y -= pos.y;
        }

        int clipHeight = getGManager().getClipHeight();
        // A y outside 0 to clipHeight falls back to half the clip height, for example 150 for a
        // clip of 300.
        if(convertedPoint.y > clipHeight || convertedPoint.y < 0){
            convertedPoint.y = clipHeight/2;
        }

        // x is clamped so the menu stays inside the view: 0 at the left edge, view width minus
        // menu width at the right edge, and centered on the anchor otherwise.
        if (convertedPoint.x - pos.x / 2 < 0) {
            convertedPoint.x = 0;
        } else if (getGManager().convertPointForMenu(new Point(objectRect.left + objectRect.width() / 2, objectRect.top)).x + pos.x/2 > labelView.getWidth()) {
            convertedPoint.x = labelView.getWidth() - pos.x;
        } else {
            convertedPoint.x = convertedPoint.x - pos.x/2;
        }

        return convertedPoint;
    }


    /**
     * With an InternetMarke and address items, the address picked by SELECTED_DPOST_SLAVE_INDEX is
     * written to the first address object, and the method returns early, skipping the copies badge
     * and continuous update. The index must lie within the address list. Otherwise the checked
     * address-book entries are applied, a non-zero DPost label is saved, the inserted addresses
     * are processed, and the view is optionally redrawn.
     */
    public void fillAddressInfo(boolean invalalidate) {
        BaseLabel baseLabel = label.getBaseLabel();
        if (baseLabel.hasInternetMarke() && baseLabel.hasAddressItems()) {
            ArrayList<String> addresses = baseLabel.getAddressItems();

            int selectedDPostIndex = AppConfig.getInt("SELECTED_DPOST_SLAVE_INDEX");

            if (selectedDPostIndex < 0)
                selectedDPostIndex = 0;

            ArrayList<BaseTextData> addressObjects = label.getBaseLabel().getAddressInsertableObjects(false);

            if (addressObjects != null && addressObjects.size() > 0)
                addressObjects.get(0).setDPostValue(addresses.get(selectedDPostIndex));
            return;
        } else {
            ArrayList<Address> addresses = AddressBook.getCheckedAddresses();
            label.getBaseLabel().setAddress(addresses);

            if (label.getBaseLabel().hasInternetMarke() && !label.getBaseLabel().isZeroDPostLabel()) {
                DPostManager.getInstance().saveLabel(getActivity(), label, false, false);
            }

            labelView.getGManager().processInsertedAddresses();


            if (invalalidate)
                labelView.invalidate();
        }
        showCopiesCount();
        // Continuous labels update their layout after the addresses change.
        if (getGManager() != null && getGManager() instanceof GContinuousManager) {
            ((GContinuousManager) getGManager()).updateContinuousLayout();
        }
    }

    /**
     * Marke labels count their selected slave labels instead of the print count. Otherwise, unless
     * only the displayed label prints, the count is multiplied by the checked addresses per
     * address object, rounded. For example, count 2, 2 address objects and 5 checked gives
     * round(2.5) = 3, so 6; a sequential count of 2 then makes 12. With fewer checked addresses
     * than objects, the multiplier stays 1.
     */
    public void showCopiesCount() {

        if(label == null || label.getBaseLabel() == null)
        {
            layoutCopies.setVisibility(View.GONE);
            return;
        }

        int copiesCount = PrintOptions.getInstance().getCount();
        boolean hasInternetMarke = (label.getBaseLabel() != null) ? label.getBaseLabel().hasInternetMarke() : false ;
        if (hasInternetMarke) copiesCount = label.getBaseLabel().getCountOfSelectedSlaveLabels().size();
        else if (!PrintOptions.getInstance().isPrintOnlyDisplayedLabel()) {

            double addressesCount = label.getBaseLabel().getAddressInsertableObjects(false).size();
            double checkedAddressesCount = AddressBook.getCheckedAddressesCount();

            int multiplyVal = 1;
            if (addressesCount != 0 && !(addressesCount > checkedAddressesCount))
                multiplyVal = (int) Math.round(checkedAddressesCount / addressesCount);

            copiesCount *= multiplyVal;
        }

        int additionalCopiesCount = PrintOptions.getInstance().getSequentialCount();
        copiesCount = copiesCount * additionalCopiesCount;

        // Phones show a badge only for more than one copy. Tablets hide the badge and use the text
        // line instead.
        if (!AppConfig.isTablet) {
            if (copiesCount > 1) {
                frLabelTxtCopies.setText("" + copiesCount);
                layoutCopies.setVisibility(View.VISIBLE);
            } else {
                layoutCopies.setVisibility(View.GONE);
            }
        }else{
            layoutCopies.setVisibility(View.GONE);
            changeCopiesCount(copiesCount);
        }
    }
    /**
     * Uses the plural string formatted with the count for more than one copy, else the
     * single-label string. Only tablets have the text view that receives it.
     */
    public void changeCopiesCount(int copiesCount)
    {
        String textLabels = (copiesCount > 1) ?
                String.format(getActivity().getResources().getString(R.string.print_multiple_labels_string),
                        new Object[]{Integer.valueOf(copiesCount)}) :
                getActivity().getResources().getString(R.string.print_one_label_string);
        if (AppConfig.isTablet)
            txtLabelsWillPrint.setText(textLabels);
    }

    /**
     * The badge is shown only when at least one address is checked, and shows that number.
     */
    public void showAddressCount() {
        int selectedAddresses = AddressBook.getCheckedAddressesCount();
        if (selectedAddresses > 0) {
            frLabelTxtSelectedAddresses.setText("" + selectedAddresses);
            layoutSelectedAddresses.setVisibility(View.VISIBLE);
        } else {
            layoutSelectedAddresses.setVisibility(View.GONE);
        }
    }

    public void showLastPrintedLabel() {
        labelView.invalidate();
    }

    /**
     * A label without a base label falls back to the standard template. Otherwise the old
     * manager's image cache is cleared before the new label is bound, and the lock becomes
     * isDefaultMode. switchLock(true) syncs the button without toggling, and the counts reset to
     * 1. The changes flag is cleared last, after all the setup calls above.
     */
    public void resetLabel(Label label, boolean isDefaultMode, boolean resetScale) {
        if (label.getBaseLabel() == null) {
            fillLabelView(true);
            return;
        }
        this.label = label;
        isLocked = isDefaultMode;
        if (labelView != null && labelView.getGManager() != null)
            labelView.getGManager().clearAllGImageCache();
        boolean btnContEnabled = (this.label.getBaseLabel().labelType == Enums.LabelType.DieCut) ? false : true;
        btnContLabelSettings.setVisibility(btnContEnabled ? View.VISIBLE : View.GONE);
        labelView.setLastEditedObjectId(AcMain.lastEditedObjectId);
        labelView.setTemplateLabel(label, scale, false);
        labelView.getGManager().setOnPasteCanceled(getOnPasteCanceledListener());
        labelView.setIsLocked(isLocked);
        label.getBaseLabel().assignPropertyChanged();
        switchLock(true);

        if (resetScale) {
            switchOneToOneScale();
        }

        fillAddressInfo(false);
        PrintOptions.getInstance().setCount(1);
        showCopiesCount();
        showAddressCount();
        setLabelNameText();
        setBringToFrontSendToBackEnabled();
        PrintOptions.getInstance().setSequentialCount(1);
        label.getBaseLabel().setChangesWereMade(false);
    }

    /**
     * Shows the cannot-insert alert when the manager cancels a paste.
     */
    private GBaseManager.OnPasteCanceled getOnPasteCanceledListener() {
        return new GBaseManager.OnPasteCanceled() {
            @Override
            public void onPasteCanceled() {
                showCannotInsertObjectAlert();
            }
        };
    }

    /**
     * Each receiver is unregistered only if its field is set, with getActivity() as the context.
     */
    public void unregistrReceivers() {
        if (receiverPrinterStatus != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiverPrinterStatus);
            receiverPrinterStatus = null;
        }
        if (receiverPrinterErrorOccured != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiverPrinterErrorOccured);

        }

        if (receiverPrintingFinished != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiverPrintingFinished);
            receiverPrintingFinished = null;
        }
    }

    /**
     * Taps on an object or on the label toggle the menu. A tap outside the label leaves select-all
     * mode and closes the menu. In every case the host is told whether properties are available,
     * and the z-order buttons are refreshed.
     */
    private ViewLabel.OnLabelViewTouchListener getOnLabelViewTouchListener() {
        return new ViewLabel.OnLabelViewTouchListener() {
            @Override
            public void onTouch(Enums.TappedArea tappedArea) {
                switch (tappedArea) {
                    case OnObject:
                        showFloatingContextMenu(tappedArea);
                        break;

                    case OnLabel:
                        showFloatingContextMenu(tappedArea);
                        break;
                    case OutsideLabel:
                        resetSelectAllMode();
                        hideFloatingContextMenu();
                        break;

                }

                onFrLabelClicked.onEvent(isPropertiesEnable());
                setBringToFrontSendToBackEnabled();
            }
        };
    }

    public interface OnLabelLoadedToView {
        void OnEvent();
    }

    public interface OnLockSwitched {
        void onLockSwitched(boolean isPropertiesEnable, boolean isLocked);
    }

    public interface OnContextMenuActionClick {
        void OnContextMenuItemClick(Enums.ContextMenuAction clickedMenuItem);
    }
    /**
     * Posts to the main Looper so it can be called from receivers, the timer thread and dialog
     * callbacks. The posts run in call order, so the last call decides the button's state.
     */
    private void setPrintButtonEnable(final boolean isEnabled) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UIHelper.setEnableView(btnPrint, isEnabled);
            }
        });
    }

    /**
     * Both buttons are hidden when the manager says z-order does not apply. Otherwise each is
     * enabled or dimmed on its own: alpha 64 of 255, about a quarter, and not clickable.
     */
    private void setBringToFrontSendToBackEnabled()
    {
        if(getGManager() == null) return;

        if(getGManager().isBringSendVisible() ) {
            frLabelBtnBringToFront.setVisibility(View.VISIBLE);
            frLabelBtnSendToBack.setVisibility(View.VISIBLE);
        }else {
            frLabelBtnBringToFront.setVisibility(View.GONE);
            frLabelBtnSendToBack.setVisibility(View.GONE);

            return;
        }


        boolean isBringFrontEnabled = getGManager().isBringToFrontEnabled();
        boolean isSendBackEnabled = getGManager().isSendToBackEnabled();

        frLabelBtnBringToFront.setImageAlpha(isBringFrontEnabled ? 255 : 64);
        frLabelBtnBringToFront.setEnabled(isBringFrontEnabled);

        frLabelBtnSendToBack.setImageAlpha(isSendBackEnabled ? 255 : 64);
        frLabelBtnSendToBack.setEnabled(isSendBackEnabled);
    }

    /**
     * Leaves select-all mode when a manager exists.
     */
    private void resetSelectAllMode()
    {
        if (getGManager() != null)
            getGManager().setIsSelectAllMode(false);
    }

    /**
     * Hands the error text to the dialog on the UI thread, and only when both the dialog and the
     * activity exist.
     */
    private void setMessageToPrintDialog(final String errorMessage)
    {
        if(dlgPrinting != null)
            if(getActivity() != null){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dlgPrinting.setErrorMessage(errorMessage);
                    }
                });
            }
    }

    /**
     * Any earlier dialog is dismissed before a new one replaces it. The dialog cannot be cancelled
     * by the user, and its dismiss callback re-enables the print button. Exceptions while showing
     * are only printed.
     */
    private void showPrintDialog()
    {
        try{
            if (dlgPrinting != null){
                dlgPrinting.dismiss();
                dlgPrinting = null;
            }
            dlgPrinting = new DlgPrinting();
            dlgPrinting.setMessage("Printing started...");
            dlgPrinting.setOnDismiss(new DlgPrinting.OnDismiss() {
                @Override
                public void onDismissEvent() {
                    setPrintButtonEnable(true);
                }
            });
            dlgPrinting.setCancelable(false);
            dlgPrinting.show(getFragmentManager(), "Printing");
            setPrintButtonEnable(false);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when there is no manager, or when getEditingGObject throws.
     */
    public GObject<?> getLastEditingGObject() {
        if ( labelView != null && labelView.getGManager() != null)
        {
            try
            {
                return labelView.getGManager().getEditingGObject();
            }
            catch (Exception ex)
            {
                return null;
            }
        }
        return null;
    }
}
