/*
 * Drives the last merge step: it wires the print, previous, printer-selection and Internet Marke
 * purchase buttons, keeps their enabled state in step with the chosen printer, the template
 * preview list and whether a stamp was bought, and starts the print service. Printer state is read
 * from the Printers singleton and label state from the MergeManager and DPostManager singletons.
 * updateButtunsState and updateViewsOnWifiChanged re-read that state when init runs, when a
 * printer is picked, when the wifi-state broadcast registered in onResume arrives, and after a
 * stamp purchase. Printing refreshes the printer status on a worker thread, then checks it and the
 * cartridge on the UI thread before saving merge data, starting SrvPrint and finishing the
 * activity.
 */
package com.daltemex.icon.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.daltemex.icon.DPost.DPostManager;
import com.daltemex.icon.R;
import com.daltemex.icon.activities.AcDPostAuth;
import com.daltemex.icon.activities.AcMergeBase;
import com.daltemex.icon.adapters.AdtMergeLabelTemplates;
import com.daltemex.icon.adapters.AdtPrinter;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.gdata.GBaseManager;
import com.daltemex.icon.merge.MergeDatarowItem;
import com.daltemex.icon.merge.MergeManager;
import com.daltemex.icon.printer.discovery.ConnectivityReceiver;
import com.daltemex.icon.printer.printers.PrinterInfo;
import com.daltemex.icon.printer.printers.PrinterStatus;
import com.daltemex.icon.printer.printers.Printers;
import com.daltemex.icon.services.SrvPrint;
import com.daltemex.icon.util.FilesManager;
import com.daltemex.icon.util.UIHelper;
import com.daltemex.icon.util.Utility;

import java.util.ArrayList;

/**
 * Abstraction of the "step 3" of the merge labels editor. Buy Internet Marke Button, Print Button, Prev Button,
 * left list view with available templates, selection of a printer, a ListView with available printers are setup
 * here.
 */
public class FrBaseStep3 extends FrBaseStep {

    /**
     * "Buy Internet Marke" button
     */
    protected Button btnBuyInternetMarke;
    /**
     * button to select a printer
     */
    protected Button btnPrinterSelection;
    /**
     * "Prev" Button
     */
    protected ImageButton btnPrev;
    /**
     * "Print" button
     */
    protected ImageButton btnPrint;
    /**
     * To show busy state like spinner
     */
    protected ProgressBar progressBar;
    /**
     * List that shows the template previews; it is looked up in init from the fragment's view.
     */
    protected ListView lvTemplatePreviews;
    /**
     * Printer-selection popup, null until showPrinterSelection first runs;
     * updateViewsOnWifiChanged touches the popup's views only once it is non-null.
     */
    protected PopupWindow popUp;
    protected LinearLayout llBottomView;
    /**
     * Same object as Printers.getInstance() at construction time; the code reads printer state
     * through both this field and the singleton call.
     */
    protected Printers printers;
    /**
     * Printer list inside the popup, assigned only in showPrinterSelection.
     */
    protected ListView lvPrintersList;
    /**
     * Printer adapter built in showPrinterSelection; the wifi receiver re-inits it only when it is
     * non-null, that is, after the popup has been opened once.
     */
    protected AdtPrinter adapter;
    protected boolean isViewVisible;
    /**
     * Shown in place of lvPrintersList when no printers are known; it belongs to the popup layout,
     * so it exists only after showPrinterSelection.
     */
    protected RelativeLayout rlPrintersNotFound;
    /**
     * Preview adapter whose item count gates printing: when it is non-null and empty, print is
     * disabled; updateAdapterForDPost acts only when it is non-null.
     */
    protected AdtMergeLabelTemplates adtMergePreviewTemplate;
    /**
     * Set to true once an Internet Marke was bought for the label; going back is not allowed afterwards.
     */
    private boolean internetMarkewasBought;
    /**
     * A broadcast receiver to receive the intent event when network state change (wifi on/off - meaning the connecting
     * or disconnecting from a printer source network)
     */
    private BroadcastReceiver receiver;

    /**
     * Caches the Printers singleton and starts with the view marked not visible.
     */
    public FrBaseStep3() {
        printers = Printers.getInstance();
        isViewVisible = false;
    }

    /**
     * Hook run as the last step of updateAdapterForDPost, after the stamped label is shown and
     * back navigation is blocked; empty here.
     */
    public void afterInternetmarkeWasBought() {
    }

    /**
     * Result is handed to MergeManager.setCheckedDataRows both before a stamp purchase and before
     * printing; this implementation returns null.
     */
    public ArrayList<MergeDatarowItem> getCheckedDataRows() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter matches the app's own wifi-state action string, so the receiver reacts only
        // to that broadcast.
        IntentFilter intentFilter = new IntentFilter(
                "com.daltemex.icon.ACTION_WIFI_STATE_CHANGED");

        intentFilter.addAction("com.daltemex.icon.ACTION_WIFI_STATE_CHANGED");
        // A new receiver is built on each resume; on a wifi change it reapplies the printer button
        // text and button states, then reloads the printer adapter if the popup has been opened.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setupPrintersView(false);
                if (adapter != null) {
                    adapter.init();
                }
            }
        };
        // Registration is skipped while detached from an activity; onPause unregisters under the
        // same condition, keeping register and unregister paired per resume/pause cycle.
        if (getActivity() != null) {
            getActivity().registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Placement hooks read by showPrinterSelection: bottom gravity, width 0 and y offset 0 here,
     * with the x offset fixed at 50 there.
     */
    public int getPopupGravity() {
        return Gravity.BOTTOM;
    }

    public int getPopupWidth() {
        return 0;
    }

    public int getPopupYOffset() {
        return 0;
    }

    /**
     * Needs the inflated view and a non-null MergeManager editable template, since its base label
     * is read to decide whether the purchase button is used.
     */
    protected void init() {
        btnPrint = (ImageButton) view.findViewById(R.id.btnMergePrint);
        btnPrint.setOnClickListener(getOnPrintClickListener());

        btnBuyInternetMarke = (Button) view.findViewById(R.id.btnBuyInternetMarke);
        // Only labels with an Internet Marke make the purchase button visible and clickable;
        // otherwise it keeps its layout state and has no listener.
        if (MergeManager.getInstance().getEditableTemplate().getBaseLabel()
                .hasInternetMarke()) {
            btnBuyInternetMarke.setVisibility(View.VISIBLE);
            btnBuyInternetMarke.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // Without a DPost sign-in the alert is shown instead, and its OK button opens
                    // AcDPostAuth.
                    if (DPostManager.getInstance().getIsSignedIn()) {
                        // When MergeManager holds no graphics manager, a read-only one is built
                        // from the selected template at one-to-one scale and made current, so the
                        // DPost flow has a manager to work on.
                        if (MergeManager.getInstance().getGManager() == null) {

                            GBaseManager.currentManager = Utility.getGManagerReadOnlyWithLabel(MergeManager
                                            .getInstance().getSelectedTemplate(), getContext(),
                                    Catalog.getOneToOneScale());
                        }

                        // Checked rows, template and scale are handed over before the product
                        // selection starts, so that flow sees the current merge data.
                        MergeManager.getInstance().setCheckedDataRows(getCheckedDataRows());
                        DPostManager.getInstance().setData(MergeManager.getInstance()
                                .getSelectedTemplate(), MergeManager.getInstance().getScale());

                        if (getActivity() != null) {
                            ((AcMergeBase) getActivity()).runDPostProductSelection();
                        }
                    } else {
                        showNotLoggedDPostAlert();
                    }
                }
            });
        }
        btnPrinterSelection = (Button) view.findViewById(R.id.btnMergeSelectPrinter);
        btnPrinterSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrinterSelection();
            }
        });

        btnPrev = (ImageButton) view.findViewById(R.id.btnMergePrev);
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ((AcMergeBase) getActivity()).onNavigationClick(false);
                }
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.pbLabelLoading);
        llBottomView = (LinearLayout) view.findViewById(R.id.llBottomView);

        lvTemplatePreviews = (ListView) view.findViewById(R.id.lvTemplatePreviews);
        // With false, the printer button text and button states are applied immediately on the
        // calling thread.
        setupPrintersView(false);
        updateButtunsState();
    }

    /**
     * Called once the DPost flow returns; nothing changes unless the preview adapter exists and
     * DPostManager reports a bought stamp. It then swaps the selected template for DPost's edited
     * label, reloads the preview, greys out buying, makes MergeManager's graphics manager current
     * and blocks going back.
     */
    public void updateAdapterForDPost() {
        if (adtMergePreviewTemplate != null && DPostManager.getInstance().isStampWasBought()) {
            internetMarkewasBought = true;
            MergeManager.getInstance().setSelectedTemplate(DPostManager.getInstance().getEditedLabel());
            adtMergePreviewTemplate.initAdapterWithLabel(DPostManager.getInstance().getEditedLabel());
            adtMergePreviewTemplate.notifyDataSetChanged();

            btnBuyInternetMarke.setEnabled(false);
            btnBuyInternetMarke.setAlpha(0.5f);

            // Makes MergeManager's stored graphics manager the current one so later drawing uses
            // the stamped label.
            GBaseManager.currentManager = MergeManager.getInstance().getGManager();

            // going back is not allowed once the stamp was bought
            ImageButton prev = (ImageButton) view.findViewById(R.id.btnMergePrev);
            prev.setEnabled(false);
            prev.setAlpha(0.5f);

            // Re-runs the button-state logic, which now sees the bought stamp and can enable
            // printing.
            updateViewsOnWifiChanged();
            afterInternetmarkeWasBought();
        }
    }

    /**
     * True until updateAdapterForDPost has recorded a purchase; after that it stays false for this
     * fragment.
     */
    public boolean canGoBack() {
        return !internetMarkewasBought;
    }

    /**
     * OK opens the DPost sign-in screen and then closes the alert.
     */
    private DialogInterface.OnClickListener getOnDPostNotLoggedAlertClick() {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent start = new Intent(getContext(), AcDPostAuth.class);
                startActivity(start);
                dialog.dismiss();
            }
        };
    }

    public void showNotLoggedDPostAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.getContext());
        alertDialog.setTitle(getResources().getString(R.string.pi_dpost_warning_title));
        alertDialog.setMessage(getResources().getString(R.string.pi_dpost_login_pwd_not_set));
        alertDialog.setPositiveButton(android.R.string.ok, getOnDPostNotLoggedAlertClick());
        alertDialog.create().show();
    }

    /**
     * Three outcomes: no Printers instance shows a no-wifi alert, no selected printer asks the
     * user to pick one, otherwise the status check and print path run.
     */
    protected View.OnClickListener getOnPrintClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (Printers.getInstance() == null) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle(R.string.pi_printer);
                    alertDialog.setMessage(getResources().getString(R.string.pi_no_wifi_connection));
                    alertDialog.setPositiveButton(android.R.string.ok, getOnClickListenerDialog());
                    alertDialog.create().show();

                } else if (!Printers.getInstance().isPrinterSelected()) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle(R.string.pi_printer);
                    alertDialog.setMessage(R.string.Please_select_a_printer);
                    alertDialog.setPositiveButton(android.R.string.ok, getOnClickListenerDialog());
                    alertDialog.create().show();
                } else {
                    // The status is refreshed on a worker thread, and the checks below run on the
                    // UI thread after updatePrinterStatus has returned. getPrinterStatus below
                    // therefore reads the refreshed status. Print stays disabled meanwhile.
                    UIHelper.setEnableView(btnPrint, false);
                    askStatusOnce(getContext(), new Runnable() {
                        @Override
                        public void run() {
                            // Print was disabled before the status request, so button states are
                            // recomputed first; a null status then ends the click with no message.
                            updateButtunsState();
                            PrinterStatus status = Printers.getInstance().getPrinterStatus();
                            if (status == null) {
                                return;
                            }
                            if (status.isError()) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                alertDialog.setTitle(R.string.pi_printer);
                                alertDialog.setMessage(status.getError());
                                alertDialog.setPositiveButton(android.R.string.ok,
                                        getOnClickListenerDialog());
                                alertDialog.create().show();
                            } else {
                                // Without an editable template there is no id for the cartridge
                                // check, so printing stops here.
                                if (MergeManager.getInstance().getEditableTemplate() == null) {
                                    return;
                                }
                                // Cartridge compatibility is checked against the editable
                                // template's id; a mismatch shows an alert and nothing is printed.
                                if (!Printers.getInstance().isCompatibleCartridge(MergeManager
                                        .getInstance().getEditableTemplate().getId())) {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                            getActivity());
                                    alertDialog.setTitle(R.string.pi_printer);
                                    alertDialog
                                            .setMessage(R.string.printer_virtual_mapping_alert_title);

                                    alertDialog.setPositiveButton(android.R.string.ok,
                                            getOnClickListenerDialog());
                                    alertDialog.create().show();
                                } else {
                                    // Merge data is serialized and written to a file before the
                                    // print service starts.
                                    String result = MergeManager.getInstance().saveData();
                                    FilesManager.saveMergeData(getContext(), result);

                                    MergeManager.getInstance().setCheckedDataRows(getCheckedDataRows());
                                    // A read-only manager at one-to-one scale is built from the
                                    // selected template only when MergeManager has none; otherwise
                                    // its stored manager becomes current.
                                    if (MergeManager.getInstance().getGManager() == null) {
                                        GBaseManager.currentManager = Utility.getGManagerReadOnlyWithLabel(MergeManager
                                                        .getInstance().getSelectedTemplate(), getContext(),
                                                Catalog.getOneToOneScale());
                                    } else {
                                        GBaseManager.currentManager = MergeManager.getInstance().getGManager();
                                    }
                                    Intent intent = new Intent(getActivity(), SrvPrint.class);
                                    // The flag tells SrvPrint that this is a merge print job.
                                    intent.putExtra("IS_MERGE_PRINTING", true);
                                    if (getActivity() != null) {
                                        getActivity().startService(intent);
                                    }

                                    // Both buttons are disabled before the activity finishes so a
                                    // second tap cannot start another job.
                                    UIHelper.setEnableView(btnPrev, false);
                                    UIHelper.setEnableView(btnPrint, false);
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * onDone is posted to the UI thread once updatePrinterStatus has finished, also
     * when it throws.
     */
    private void askStatusOnce(final Context con, final Runnable onDone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Printers.getInstance().updatePrinterStatus(con);
                } finally {
                    // If the fragment has been detached by then, onDone is dropped and no result
                    // is shown.
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(onDone);
                    }
                }
            }
        }).start();
    }

    /**
     * Listener for the information alerts; it only closes the dialog.
     */
    private DialogInterface.OnClickListener getOnClickListenerDialog() {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        };
    }

    /**
     * Each call inflates a new popup layout and builds a fresh printer adapter, replacing any
     * earlier popUp, lvPrintersList and rlPrintersNotFound.
     */
    public void showPrinterSelection() {

        ScrollView sv = (ScrollView) this.inflater.inflate(R.layout.merge_printer_selection_view,
                null);
        rlPrintersNotFound = (RelativeLayout) sv.findViewById(R.id.rlNoPrinterLocated);
        Button btnUpdate = (Button) sv.findViewById(R.id.btnUpdatePrinters);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePrinterList();
            }
        });

        int width = getPopupWidth();
        // Height is 200 converted by Utility.getDPIValueFromInt for the current context; width
        // comes from the getPopupWidth hook.
        int height = Utility.getDPIValueFromInt(200, getContext());

        popUp = new PopupWindow(sv, width, height);
        popUp.setFocusable(true);
        popUp.setOutsideTouchable(true);

        lvPrintersList = (ListView) sv.findViewById(R.id.viewPrintersListView);
        adapter = new AdtPrinter(getActivity());
        adapter.init();
        lvPrintersList.setAdapter(adapter);
        lvPrintersList.setOnItemClickListener(getOnPrinterSelectListener());

        // Below API level 23 the popup background drawable is set explicitly.
        if (Build.VERSION.SDK_INT < 23) {
            Drawable dr = ContextCompat.getDrawable(getContext(), R.drawable
                    .popup_background_layout);
            popUp.setBackgroundDrawable(dr);
        }
        int yOffset = getPopupYOffset();
        int gravity = getPopupGravity();
        popUp.showAtLocation(sv, gravity, 50, yOffset);
        popUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popUp.dismiss();
            }
        });
        // popUp is non-null now, so this call also toggles between the printer list and the
        // not-found layout.
        setupPrintersView(false);
        popUp.update();

        // The content view's parent is the popup's window container; its window params get
        // FLAG_DIM_BEHIND with dim amount 0.3 to darken the screen behind the popup.
        View container = (View) popUp.getContentView().getParent();

        if (getActivity() != null) {

            WindowManager wm = (WindowManager) getActivity().getSystemService
                    (Context.WINDOW_SERVICE);
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) container
                    .getLayoutParams();
            p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            p.dimAmount = 0.3f;
            if (wm != null) {
                wm.updateViewLayout(container, p);
            }
        }
    }

    /**
     * The button shows the tapped printer's name at once; setCurrentPrinter runs on a worker
     * thread, and both the view update and the adapter refresh are posted back to the UI thread.
     */
    private AdapterView.OnItemClickListener getOnPrinterSelectListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final PrinterInfo printer = (PrinterInfo) adapter.getItem(position);
                btnPrinterSelection.setText(printer.getReadableName());

                Thread thr = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        printers.setCurrentPrinter(getActivity(), printer);
                        // True because this runs off the UI thread, so the view update is posted
                        // rather than run inline.
                        setupPrintersView(true);

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }, "Thread for destination the printer");
                thr.start();
            }
        };
    }

    /**
     * Example: Internet Marke label, printer selected, stamp not yet bought, previews present:
     * canPrint is false, so buying is enabled and print disabled. Once a stamp is bought, buying
     * is greyed out and print is enabled. Without Internet Marke, print follows hasPrinter unless
     * the preview adapter exists and is empty.
     */
    protected void updateButtunsState() {
        // A selected printer counts only while the printer list is non-empty.
        boolean hasPrinter = !printers.isEmpty() && printers.isPrinterSelected();
        boolean hasIM = MergeManager.getInstance().getEditableTemplate().getBaseLabel()
                .hasInternetMarke();

        // btnPrint is null until init has run; the return comes after the template has already
        // been read.
        if (btnPrint == null) {
            return;
        }

        UIHelper.setEnableView(btnPrint, hasPrinter);

        if (hasIM) {
            boolean canPrint = hasPrinter && DPostManager.getInstance().isStampWasBought();

            if (adtMergePreviewTemplate != null && adtMergePreviewTemplate.getCount() > 0) {
                boolean enable = !DPostManager.getInstance().isStampWasBought();

                btnBuyInternetMarke.setAlpha(enable ? 1f : 0.5f);
                btnBuyInternetMarke.setEnabled(enable);

                if (canPrint) {
                    UIHelper.setEnableView(btnPrint, true);
                } else {
                    UIHelper.setEnableView(btnPrint, false);
                }

            } else {
                UIHelper.setEnableView(btnBuyInternetMarke, false);
                UIHelper.setEnableView(btnPrint, false);
            }

            // In the Internet Marke branch the final print state is always canPrint, whatever the
            // preview check above set.
            UIHelper.setEnableView(btnPrint, canPrint);

        } else {
            UIHelper.setEnableView(btnPrint, hasPrinter);

            if (adtMergePreviewTemplate != null && adtMergePreviewTemplate.getCount() == 0) {
                UIHelper.setEnableView(btnPrint, false);
            }
        }

    }

    /**
     * Pass true when calling from a worker thread so the view update is posted to the UI thread;
     * false runs it inline. Nothing runs when refreshList is true and the fragment is detached.
     */
    private void setupPrintersView(boolean refreshList) {
        if (refreshList) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateViewsOnWifiChanged();
                    }
                });
            }
        } else {
            updateViewsOnWifiChanged();
        }

    }

    /**
     * Button text is the selected printer's name, a prompt to pick one if printers are known, or
     * the no-printer message if the list is empty.
     */
    private void updateViewsOnWifiChanged() {
        updateButtunsState();

        if (Printers.getInstance().isPrinterSelected()) {
            btnPrinterSelection.setText(Printers.getInstance().getCurrentPrinter().getReadableName());
        } else {
            if (Printers.getPrintersInfos().size() > 0) {
                String promt = this.getContext().getResources()
                        .getString(R.string.Please_select_a_printer);
                btnPrinterSelection.setText(promt);
            } else {
                String promt = this.getContext().getResources()
                        .getString(R.string.software_cannot_be_launched_alert_title);
                btnPrinterSelection.setText(promt);
            }
        }

        // Popup views exist only after showPrinterSelection, so they are updated only when popUp
        // is set.
        if (popUp != null) {
            if (printers.isEmpty()) {
                rlPrintersNotFound.setVisibility(View.VISIBLE);
                lvPrintersList.setVisibility(View.GONE);
            } else {
                rlPrintersNotFound.setVisibility(View.GONE);
                lvPrintersList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Restarts printer discovery through ConnectivityReceiver; the list is not refreshed directly
     * here.
     */
    private void updatePrinterList() {
        ConnectivityReceiver.restartBrowsePrinters(getActivity());
    }

    /**
     * Empty hook here.
     */
    public void setupListViews() {

    }
}
