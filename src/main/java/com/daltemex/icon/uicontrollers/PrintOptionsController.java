/*
 * Builds and runs a popup panel of print settings: copy and sequence counts, three toggles (print
 * only the displayed label, cut after each label, high resolution) and the chosen printer. Each
 * control writes straight into the shared PrintOptions singleton and reads back from it to refresh
 * its text, while printer details come from the Printers singleton. A ViewSwitcher holds only the
 * settings page until the printer frame is tapped; then a printer list page is inflated, added as
 * a second child and shown, and picking a printer or pressing back removes it again. Local
 * broadcasts keep the panel current: two receivers registered in the constructor refresh printer
 * details, and two more, registered while the list is open, show or hide a scanning indicator. The
 * dismiss paths must unregister them.
 */
package com.daltemex.icon.uicontrollers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.TextViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.daltemex.icon.R;
import com.daltemex.icon.adapters.AdtPrinter;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.data.labels.catalog.CartridgeInfo;
import com.daltemex.icon.printer.PrintOptions;
import com.daltemex.icon.printer.discovery.ConnectivityReceiver;
import com.daltemex.icon.printer.discovery.NetworkPrinterScanner;
import com.daltemex.icon.printer.printers.PrinterInfo;
import com.daltemex.icon.printer.printers.Printers;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for the copy and sequence buttons, the printer frame, the list
 * refresh button and the back button, dispatching on view id in onClick.
 */
public class PrintOptionsController extends BaseController implements View.OnClickListener {

    private Activity activity;
    /**
     * Starts as the singleton and is fetched again on every setupData call, so the select thread
     * uses whatever instance setupData last saw.
     */
    private Printers printers = Printers.getInstance();
    private LayoutInflater inflater;
    private ViewSwitcher viewSwitcher;             // Switches two views that are showing on window(Printer controls, and printers list)

    /**
     * Null until the printer list is first shown, which is why both constructor receivers check it
     * before touching it.
     */
    private AdtPrinter adapter;

    private CheckBox checkBoxPrintOnlySelected;
    private FrameLayout flCutAfterEachLabel;
    private CheckBox  checkBoxCutAfterEachLabel;
    private CheckBox  checkBoxUseHighResolution;



    private TextView  txtPrinterName;
    private TextView  txtPrinterInfo;
    private TextView  txtPrinterNotSelected;

    private TextView  txtNumberCopies;
    private TextView  txtSeqNumberCopies;
    private TextView  txtPrintForEachSelectedAddress;

    private LinearLayout layoutPrinterDetails;

    private ImageButton btnBack;
    private BroadcastReceiver receiverPrintersListChanged;
    private BroadcastReceiver receiverPrinterStatusFailedToGet;


    @SuppressLint("InflateParams")
    public PrintOptionsController(Activity activity, boolean hasSequentialsLabelVariables, boolean isFingerErase) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        contentView = inflater.inflate(R.layout.dlg_printer_options, null);
        contentViewWidth = 500;
        if(AppConfig.isTablet)
        {
            contentView.setBackgroundResource(R.drawable.popup_background_layout);
        }

        viewSwitcher = (ViewSwitcher) contentView.findViewById(R.id.vwSwitcherPinters);

        // when isFingerErase = true
        // on printer setup UI, copies count contol is not appearing.
        if(isFingerErase){
            ((FrameLayout) contentView.findViewById(R.id.frNumberOfCopies)).setVisibility(View.GONE);
        }

        // These locals are read inside the long-click timers below, so they must stay effectively
        // final.
        Button btnCopiesMinus   = (Button) contentView.findViewById(R.id.dlgPrinterOptionsBtnCopiesMinus);
        Button btnCopiesPlus    = (Button) contentView.findViewById(R.id.dlgPrinterOptionsBtnCopiesPlus);
        if(isFingerErase) {
            btnCopiesMinus.setEnabled(false);
            btnCopiesPlus.setEnabled(false);
        }

        checkBoxPrintOnlySelected = (CheckBox) contentView.findViewById(R.id.dlgPrinterOptionsCheckBoxPrintOnlySelected);

        FrameLayout flPrintOnlyDisplayed = (FrameLayout)contentView.findViewById(R.id.flPrintOnlyDisplayed);
        flPrintOnlyDisplayed.setVisibility(isFingerErase?View.GONE:View.VISIBLE);
        flPrintOnlyDisplayed.setOnClickListener(getOnCheckBoxCellClickListener());

        // Sequence controls appear only when the label has sequential variables and finger erase
        // is off; their buttons get listeners either way.
        boolean showSequential = hasSequentialsLabelVariables && !isFingerErase;
        ((FrameLayout) contentView.findViewById(R.id.frSequentialContainer)).setVisibility(showSequential ? View.VISIBLE : View.GONE);
        ((Button) contentView.findViewById(R.id.btnSeqCopiesMinus)).setOnClickListener(this);
        ((Button) contentView.findViewById(R.id.btnSeqCopiesPlus)).setOnClickListener(this);

        flCutAfterEachLabel = (FrameLayout)contentView.findViewById(R.id.flCutAfterEachLabel);
        flCutAfterEachLabel.setOnClickListener(getOnCheckBoxCellClickListener());


        FrameLayout flUseHighResolution = (FrameLayout)contentView.findViewById(R.id.flUseHighResolution);
        flUseHighResolution.setOnClickListener(getOnCheckBoxCellClickListener());

        checkBoxCutAfterEachLabel   = (CheckBox)contentView.findViewById(R.id.dlgPrinterOptionsCheckBoxCutAfterEachLabel);
        checkBoxUseHighResolution   = (CheckBox)contentView.findViewById(R.id.chkHighResolution);



        txtPrinterName = (TextView) contentView.findViewById(R.id.dlgPrinterOptionsTxtPrinterName);
        txtPrinterInfo = (TextView) contentView.findViewById(R.id.dlgPrinterOptionsTxtPrinterInfo);
        txtPrinterNotSelected = (TextView) contentView.findViewById(R.id.dlgPrinterOptionsTxtPrinterNotSelected);

        txtNumberCopies = (TextView) contentView.findViewById(R.id.dlgPrinterOptionsTxtNumberCopies);
        txtSeqNumberCopies = (TextView) contentView.findViewById(R.id.tvSeqCopiesCount);

        ((FrameLayout) contentView.findViewById(R.id.flRemove1)).setVisibility(isFingerErase ? View.GONE : View.VISIBLE);
        ((FrameLayout) contentView.findViewById(R.id.flRemove2)).setVisibility(isFingerErase ? View.GONE : View.VISIBLE);

        txtPrintForEachSelectedAddress = (TextView) contentView.findViewById(R.id.dlgPrinterOptionsTxtPrintForEachSelectedAddress);

        layoutPrinterDetails = (LinearLayout) contentView.findViewById(R.id.dlgPrinterOptionsLayoutPrinterDetails);

        FrameLayout favoriteList = (FrameLayout) contentView.findViewById(R.id.dlgPrinterOptionsFrameLayoutPrinterSelect);
        favoriteList.setOnClickListener(this);

        btnCopiesMinus.setOnClickListener(this);
        btnCopiesPlus.setOnClickListener(this);

        // Holding plus starts a Timer that first fires after 100 ms, then every 200 ms, so a
        // one-second hold adds about five copies (at 100, 300, 500, 700 and 900 ms). Ticks run on
        // the timer thread, which is why setupCopiesCount posts to the UI thread. The first tick
        // after release cancels the timer, and returning true keeps a normal click from also
        // firing.
        btnCopiesPlus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (btnCopiesPlus.isPressed()) {
                            PrintOptions.getInstance().incCount();
                            setupCopiesCount();
                        } else {
                            timer.cancel();
                        }
                    }
                }, 100, 200);
                return true;
            }
        });

        // Mirrors the plus long press, decrementing instead on the same 100 ms delay and 200 ms
        // period.
        btnCopiesMinus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (btnCopiesMinus.isPressed()) {
                            PrintOptions.getInstance().decCount();
                            setupCopiesCount();
                        } else {
                            timer.cancel();
                        }
                    }
                }, 100, 200);
                return true;
            }
        });

        // Listeners are attached before the stored values are applied, so if a stored value
        // differs from the checkbox's current state the listener fires and writes that same value
        // back, also refreshing the copies display.
        checkBoxPrintOnlySelected.setOnCheckedChangeListener(getCheckedStateListener());
        checkBoxPrintOnlySelected.setChecked(PrintOptions.getInstance().isPrintOnlyDisplayedLabel());

        checkBoxCutAfterEachLabel.setOnCheckedChangeListener(getCutStateListener());
        checkBoxCutAfterEachLabel.setChecked(PrintOptions.getInstance().isCutAfterEvryLabel());

        checkBoxUseHighResolution.setOnCheckedChangeListener(getUseHightResolutionStateListener());
        checkBoxUseHighResolution.setChecked(PrintOptions.getInstance().useHightResolution());

        btnBack = (ImageButton) contentView.findViewById(R.id.btnBackTo);

        // The tag encodes what back does: 0 dismisses the whole panel (phones on the settings
        // page), and 1 returns from the printer list. Tablets start at 1, and phones switch to 1
        // only while the list is open.
        if(!AppConfig.isTablet)
        {
            btnBack.setVisibility(View.VISIBLE);
            btnBack.setImageResource(R.drawable.btn_hide_panel);
            btnBack.setTag(0);
        }
        else
            btnBack.setTag(1);

        btnBack.setOnClickListener(this);

        // When the printer list changes, the details are refreshed and, if the list page was ever
        // built, the adapter reloads its data through init.
        receiverPrintersListChanged = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setupData();
                if (adapter != null) {
                    adapter.init();
                }
            }
        };

        // When a printer's status cannot be read, only a redraw of the existing adapter rows is
        // requested, not a reload.
        receiverPrinterStatusFailedToGet = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setupData();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };

        // Details are filled before the receivers are registered, so the panel opens showing the
        // current printer and cartridge state.
        setupData();
        IntentFilter filter = new IntentFilter("com.daltemex.icon.ACTION_PRINTERS_LIST_CHANGED");
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiverPrintersListChanged, filter);
        IntentFilter filter2 = new IntentFilter("com.daltemex.icon.ACTION_PRINTER_CANT_GET_STATUS");
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiverPrinterStatusFailedToGet, filter2);

        setupCopiesCount();
        setupSeqCopiesCount();
    }

    /**
     * Synchronized because it runs from the constructor and from both broadcast receivers. It
     * shows the details block or the "not selected" text depending on the selection. A continuous
     * cartridge then locks the cut option on. Any exception is printed and swallowed, leaving the
     * views as they were.
     */
    private synchronized void setupData() {
        try {
            printers = Printers.getInstance();
            if (printers == null)
                return;

            if (printers.isPrinterSelected()) {
                layoutPrinterDetails.setVisibility(View.VISIBLE);
                txtPrinterNotSelected.setVisibility(View.INVISIBLE);
                // With a selection flagged but no current printer object, this returns before the
                // cartridge step, so the name and info keep their previous text and the cut lock
                // is not updated.
                if (printers.getCurrentPrinter() == null)
                    return;
                if (printers.getCurrentPrinter() != null) {
                    txtPrinterName.setText(printers.getCurrentPrinter().getReadableName());
                    txtPrinterInfo.setText(printers.getCurrentPrinter().getPrinterInfo());
                }

            } else {
                layoutPrinterDetails.setVisibility(View.INVISIBLE);
                txtPrinterNotSelected.setVisibility(View.VISIBLE);
            }

            CartridgeInfo info = Printers.getInstance().getCartridgeInfo();

            // A missing cartridge info is treated like a non-continuous cartridge, and the cut
            // option is made clickable again.
            if (info != null && info.isCartridgeContinues()) {
                checkBoxCutAfterEachLabel.setClickable(false);
                // This setChecked also fires the cut listener when the state changes, so the
                // option is stored in PrintOptions and not only shown.
                checkBoxCutAfterEachLabel.setChecked(true);
                flCutAfterEachLabel.setClickable(false);
            } else {
                checkBoxCutAfterEachLabel.setClickable(true);
                flCutAfterEachLabel.setClickable(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One listener serves all three checkbox rows, so tapping anywhere in a row flips its
     * checkbox. It reads the current state, flips it and applies it. Because setChecked also fires
     * the checkbox's own change listener, the flipped value reaches PrintOptions through that
     * listener as well as through the direct call here.
     */
    private View.OnClickListener getOnCheckBoxCellClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                switch(view.getId()){
                    case R.id.flPrintOnlyDisplayed: {
                        boolean checkChanged = !checkBoxPrintOnlySelected.isChecked();
                        checkBoxPrintOnlySelected.setChecked(checkChanged);
                        setPrintOnlyDisplayedValue(checkChanged);
                        break;
                    }
                    case R.id.flCutAfterEachLabel: {
                        boolean checkChanged = !checkBoxCutAfterEachLabel.isChecked();
                        checkBoxCutAfterEachLabel.setChecked(checkChanged);
                        setCutAfterEachLabel(checkChanged);
                        break;
                    }
                    case R.id.flUseHighResolution: {
                        boolean checkChanged = !checkBoxUseHighResolution.isChecked();
                        checkBoxUseHighResolution.setChecked(checkChanged);
                        // The high-resolution row writes the option directly, since high
                        // resolution has no separate setter with a display refresh to go through.
                        PrintOptions.getInstance().setUseHighResolution(checkChanged);
                        break;
                    }
                }



            }
        };
    }

    /**
     * Stores the cut option and redraws the copies area so it matches the current options.
     */
    private void setCutAfterEachLabel(boolean checkChanged) {
        PrintOptions.getInstance().setCutAfterEvryLabel(checkChanged);
        setupCopiesCount();
    }

    /**
     * Stores the print-only-displayed option and redraws the copies area, whose "print for each
     * selected address" label style depends on this option.
     */
    private void setPrintOnlyDisplayedValue(boolean checkChanged) {
        PrintOptions.getInstance().setPrintOnlyDisplayedLabel(checkChanged);
        setupCopiesCount();
    }

    private CompoundButton.OnCheckedChangeListener getCheckedStateListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                setPrintOnlyDisplayedValue(checked);
            }
        };
    }

    private CompoundButton.OnCheckedChangeListener getCutStateListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                setCutAfterEachLabel(checked);
            }
        };
    }

    /**
     * Formats the sequence count with at least three digits, padded with zeros. It sets the text
     * directly, with no thread hop, because its only callers are the constructor and onClick.
     */
    private void setupSeqCopiesCount() {
        txtSeqNumberCopies.setText(String.format("%03d", PrintOptions.getInstance().getSequentialCount()));
    }

    /**
     * Posts to the UI thread so the long-press timer threads can call it. The count is zero-padded
     * to at least three digits, so 7 shows as "007" and 1234 stays "1234". The address label turns
     * inactive while only the displayed label is printed and green otherwise.
     */
    private void setupCopiesCount() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtNumberCopies.setText(String.format("%03d", PrintOptions.getInstance().getCount()));
                if (PrintOptions.getInstance().isPrintOnlyDisplayedLabel()) {
                    TextViewCompat.setTextAppearance(txtPrintForEachSelectedAddress, R.style.DaltemexSettingsTextMainInactive);
                } else {
                    TextViewCompat.setTextAppearance(txtPrintForEachSelectedAddress, R.style.DaltemexSettingsTextMainGreen);
                }
            }
        });
    }

    private CompoundButton.OnCheckedChangeListener getUseHightResolutionStateListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                PrintOptions.getInstance().setUseHighResolution(checked);
            }
        };
    }

    /**
     * Unregisters the two receivers registered in the constructor and the scanning receivers.
     */
    @Override
    public void onDismiss() {
        // LocalBroadcastManager.getInstance resolves to one instance per application, so the
        // view's context reaches the same manager the activity registered with.
        LocalBroadcastManager.getInstance(contentView.getContext()).unregisterReceiver(receiverPrintersListChanged);
        LocalBroadcastManager.getInstance(contentView.getContext()).unregisterReceiver(receiverPrinterStatusFailedToGet);
        LocalBroadcastManager.getInstance(contentView.getContext()).unregisterReceiver(rcvScanningCompleted);
        LocalBroadcastManager.getInstance(contentView.getContext()).unregisterReceiver(rcvScanningBegan);
    }

    /**
     * Plus and minus change the count through PrintOptions and then redraw from it, so the display
     * shows whatever value PrintOptions keeps after the change.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlgPrinterOptionsFrameLayoutPrinterSelect:
                showPrintersList();
                break;
            case R.id.dlgPrinterOptionsBtnCopiesPlus:
                PrintOptions.getInstance().incCount();
                setupCopiesCount();
                break;
            case R.id.dlgPrinterOptionsBtnCopiesMinus:
                PrintOptions.getInstance().decCount();
                setupCopiesCount();
                break;
            case R.id.dlgPrinterOptionsBtnUpdatePrinterList:
                updatePrinterList();
                break;
            case R.id.btnSeqCopiesPlus:
                PrintOptions.getInstance().incSeqCount();
                setupSeqCopiesCount();
                break;
            case R.id.btnSeqCopiesMinus:
                PrintOptions.getInstance().decSeqCount();
                setupSeqCopiesCount();
                break;
            // The back case continues into default, which only breaks, so nothing else runs after
            // onBackToClick.
            case R.id.btnBackTo:
                onBackToClick();
            default:
                break;
        }

    }


    /**
     * Tag 0 unregisters all four receivers and asks the owner to dismiss the panel. Tag 1 closes
     * the printer list page, drops only the two scanning receivers and keeps the panel open.
     */
    private void onBackToClick()
    {
        // Tags are always set as the Integers 0 or 1, so going through toString and parseInt gives
        // back those values.
        switch (Integer.parseInt(btnBack.getTag().toString())) {
            case 0:
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiverPrintersListChanged);
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiverPrinterStatusFailedToGet);
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(rcvScanningCompleted);
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(rcvScanningBegan);
                onForceDismissListener.onForceDismiss();
                break;
            case 1:

                // On a tablet, back exists only to leave the list, so it is hidden. On a phone it
                // reverts to the hide-panel icon with tag 0, so the next press dismisses.
                if(AppConfig.isTablet)
                    btnBack.setVisibility(View.GONE);
                else
                {
                    btnBack.setImageResource(R.drawable.btn_hide_panel);
                    btnBack.setTag(0);
                }
                // Showing the settings page before removing the list brings the child count back
                // to one, which lets the guard in showPrintersList allow the list to open again.
                viewSwitcher.showPrevious();
                viewSwitcher.removeView(viewPrintersList);
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(rcvScanningCompleted);
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(rcvScanningBegan);
                break;
        }
    }



    /**
     * The progress indicator is shown before browsing restarts, and it stays up until the
     * scanning-completed broadcast hides it.
     */
    private void updatePrinterList() {
        updateProgressView(View.VISIBLE);
        ConnectivityReceiver.restartBrowsePrinters(activity);
    }

    /**
     * Shows or hides the progress bar and scanning text together. The refresh button is disabled
     * exactly while they are visible, so a new scan cannot be started mid-scan. Null checks cover
     * calls made before the list page exists.
     */
    private void updateProgressView(final int visibility) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null)
                    progressBar.setVisibility(visibility);
                if (tvScanning != null)
                    tvScanning.setVisibility(visibility);
                if (btnUpdatePrinterList != null)
                    btnUpdatePrinterList.setEnabled(visibility != View.VISIBLE);
            }
        });
    }

    /**
     * The list page and its widgets are created only by showPrintersList, so they stay null until
     * the list is first opened.
     */
    private View viewPrintersList;
    private Button btnUpdatePrinterList;

    private TextView tvScanning;
    private ProgressBar progressBar;

    @SuppressLint("InflateParams")
    private void showPrintersList() {
        // Two children means the list page is already shown, so a repeated tap does nothing.
        if (viewSwitcher != null && viewSwitcher.getChildCount() == 2) {
            return;
        }

        // With no connected network, the list is not built and a short toast is shown instead.
        if (isOnline(activity)) {

            btnBack.setImageResource(R.drawable.btn_navig_back);

            // On a tablet the tag is already 1, so only the icon and visibility need changing.
            if(!AppConfig.isTablet)
                btnBack.setTag(1);

            btnBack.setVisibility(View.VISIBLE);

            viewPrintersList = inflater.inflate(R.layout.dlg_printers, null);

            btnUpdatePrinterList = (Button) viewPrintersList.findViewById(R.id.dlgPrinterOptionsBtnUpdatePrinterList);
            btnUpdatePrinterList.setOnClickListener(this);
            tvScanning = (TextView) viewPrintersList.findViewById(R.id.tvScanningText);
            progressBar = (ProgressBar) viewPrintersList.findViewById(R.id.progressScanning);

            // New receivers are created and registered each time the list opens. The back path
            // unregisters them before the next opening.
            rcvScanningCompleted = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateProgressView(View.GONE);
                }
            };
            rcvScanningBegan = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateProgressView(View.VISIBLE);
                }
            };
            IntentFilter iF = new IntentFilter("com.daltemex.icon.ACTION_NETWORK_SCANNING_BEGAN");
            LocalBroadcastManager.getInstance(activity).registerReceiver(rcvScanningBegan, iF);
            IntentFilter iF2 = new IntentFilter("com.daltemex.icon.ACTION_NETWORK_SCANNING_COMPLETED");
            LocalBroadcastManager.getInstance(activity).registerReceiver(rcvScanningCompleted, iF2);

            // Reads the scanner's static flag so a scan already running shows its progress right
            // away, without waiting for a began broadcast.
            if (NetworkPrinterScanner.isScanning)
                updateProgressView(View.VISIBLE);
            else
                updateProgressView(View.GONE);

            ListView viewPrintersListView = (ListView) viewPrintersList.findViewById(R.id.viewPrintersListView);
            // A fresh adapter is created per opening and kept in the field so the constructor's
            // receivers can refresh it.
            adapter = new AdtPrinter(activity);
            adapter.init();
            viewPrintersListView.setAdapter(adapter);
            viewPrintersListView.setOnItemClickListener(getOnPrinterSelectListener()
            );
            viewSwitcher.addView(viewPrintersList);
            viewSwitcher.showNext();
        } else
            Toast.makeText(activity,
                    activity.getResources().getString(R.string.pi_no_wifi_connection),
                    Toast.LENGTH_SHORT).show();
    }

    private BroadcastReceiver rcvScanningCompleted;
    private BroadcastReceiver rcvScanningBegan;

    /**
     * Rows that are null, or whose status cannot be read, are ignored. Otherwise the details are
     * shown at once from the chosen item, the printer is set on a separate thread so this click
     * handler does not wait for it, and onBackToClick (tag 1 while the list is open) returns to
     * the settings page.
     */
    private AdapterView.OnItemClickListener getOnPrinterSelectListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final PrinterInfo printer = (PrinterInfo) adapter.getItem(position);
                if (printer == null || !printer.isCanGetStatus()) {
                    return;
                }

                txtPrinterName.setText(printer.getReadableName());
                txtPrinterInfo.setText(printer.getPrinterInfo());
                layoutPrinterDetails.setVisibility(View.VISIBLE);
                txtPrinterNotSelected.setVisibility(View.INVISIBLE);


                Thread selectPrinterThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        printers.setCurrentPrinter(activity, printer);
                    }
                }, "Thread for destination the printer");
                selectPrinterThread.start();

                onBackToClick();
            }
        };
    }

    /**
     * Returns false when there is no connectivity service or no active network, and otherwise
     * reports whether the active network is connected.
     */
    private boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo;
        if (cm != null)
            netInfo = cm.getActiveNetworkInfo();
        else netInfo = null;
        return netInfo != null && netInfo.isConnected();
    }

}
