/*
 * Shows a progress dialog that cannot be cancelled while a print job runs, and updates it from
 * local broadcasts sent with the printing status action. onCreateDialog builds the view and
 * registers the RcvPrintingStatus receiver. Each broadcast then does one of four things: refreshes
 * the copies count on AcMain, shows a status string, shows an error string, or dismisses the
 * dialog. The OK button stays hidden until setErrorMessage has been called. onDismiss unregisters
 * the receiver, resets the copy counts in PrintOptions to 1 and refreshes AcMain.
 */
package com.daltemex.icon.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltemex.icon.R;
import com.daltemex.icon.activities.AcMain;
import com.daltemex.icon.printer.PrintOptions;
import com.daltemex.icon.printer.printers.Printers;
import com.daltemex.icon.services.SrvPrint;
import com.daltemex.icon.util.LocalizationManager;

public class DlgPrinting
	        extends DialogFragment
{

	ProgressBar progressBar;
	private TextView dlgPrintingTxtProgress;
	private String title;
	private String message;
	private Button dialogButton;
	/**
	 * Set by setErrorMessage and read in onStart, so an error set before the dialog starts still
	 * makes the OK button visible.
	 */
	private boolean errorShown;
	/**
	 * Built in onCreateDialog together with the receiver; registerReceivers reuses it and does
	 * nothing before then because the receiver is still null.
	 */
	private IntentFilter filterPrintingStatus;

	// ---- RECEIVERS -------------------------------------------------
    class RcvPrintingStatus extends BroadcastReceiver
    {
		@Override
		public void onReceive(final Context context, Intent intent)
		{
			// A non-negative copies count marks a progress broadcast; -1, the default when the
			// extra is missing, means the intent carries a status type instead.
			int printedLabelsCounts = intent.getIntExtra("PRINTER_JOB_COPIES_COUNT", -1);
			if (printedLabelsCounts >= 0){
				//number on progress
				final AcMain acMain = (AcMain)getActivity();
				if (acMain != null){
					// Progress broadcasts only refresh the copies display in AcMain, and the early
					// return keeps them out of the status switch below.
					acMain.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							acMain.changeCopiesCount();
						}
					});
				}
				return;
			}

			final SrvPrint.PrintStatus printerStatus =
					(SrvPrint.PrintStatus) intent.getSerializableExtra("PRINTER_JOB_STATUS_TYPE");
			switch (printerStatus){
				case PrintingERROR:
					// The error text comes from the Printers singleton and goes through
					// setPrinterStatus, which also forwards it to the OnPrinterStatusReceived
					// listener.
					setPrinterStatus(Printers.getInstance().getPrinterStatusErrorString());
					if (!shouldAskPrinterStatus)
						shouldAskPrinterStatus = true;
					break;
				case PrintingDONE:
					// Dismissal runs onDismiss, which unregisters this receiver and resets the
					// copy counts.
					dismiss();
					break;
                case PrintingConnectionLOST:
					String cnnWasLost = LocalizationManager.getResourceStringById(R.string.pi_printing_cnn_was_lost, context);
					progressBar.setVisibility(View.GONE);
						dlgPrintingTxtProgress.setText(cnnWasLost);
					dismiss();
                    break;
				case PrepareFORPRINT:
					String prepareForPrint = LocalizationManager.getResourceStringById(R.string.pi_printing_started, context);
					dlgPrintingTxtProgress.setText(prepareForPrint);
					break;
			}

		}
	}

	//---- SETTERS  --------------------------------------------------
	public void setMessage(String message){
		this.message = message;
	}

	/**
	 * Works before or after the dialog's views exist: the null checks skip view updates until they
	 * are created, and errorShown lets onStart show the button later.
	 */
	public void setErrorMessage(String message) {
		this.message = message;
		errorShown = true;

		// A null or empty message still marks the error and reveals the OK button, but keeps the
		// current text and spinner.
		if (this.message != null && !this.message.isEmpty()) {
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);

			if (dlgPrintingTxtProgress != null) {
				dlgPrintingTxtProgress.setText(this.message);
			}
		}
		if (dialogButton != null)
			dialogButton.setVisibility(View.VISIBLE);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	//---- INNER  ---------------------------------------------------
	public interface OnDismiss{
		void onDismissEvent();
	}

	private OnDismiss _onDismiss ;
	public void setOnDismiss(OnDismiss onDismiss){
		_onDismiss = onDismiss;
	}

	public interface OnPrinterStatusReceived{
		void onPrinterStatusReceived(String printerStatus);
	}

	private OnPrinterStatusReceived onPrinterStatusReceived;

	public void setOnPrinterStatusReceived(OnPrinterStatusReceived onPrinterStatusReceived) {
		this.onPrinterStatusReceived = onPrinterStatusReceived;
	}

	//---- OVERRIDES  ----------------------------------------------------
	@Override
    public void onStart()
    {
        super.onStart();

        AlertDialog d = (AlertDialog) getDialog();
        if (d != null)
        {
            // The positive button is looked up here, once the dialog exists, and hidden unless an
            // error has already been set.
            dialogButton = d.getButton(Dialog.BUTTON_POSITIVE);
            dialogButton.setVisibility(errorShown ? View.VISIBLE : View.GONE);
        }
    }

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppBaseTheme);
    }

    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        final View view = this.getActivity().getLayoutInflater().inflate(R.layout.dlg_printing, null);

		progressBar = view.findViewById(R.id.dlgPrintingProgressBar);
		dlgPrintingTxtProgress = view.findViewById(R.id.dlgPrintingTxtProgress);

        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app with this
        // action reach the receiver.
        filterPrintingStatus = new IntentFilter("com.daltemex.icon.ACTION_PRINTING_STATUS");
        receiverPrintingStatus = new RcvPrintingStatus();
        progressBar.setIndeterminate(true);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiverPrintingStatus, filterPrintingStatus);

		// Title and message share one TextView, so when both are non-empty the message wins: a
		// title of Printing and a message of Label 2 leaves Label 2 shown.
		if (title != null && !title.isEmpty())
			dlgPrintingTxtProgress.setText(title);

		if (message !=null && !message.isEmpty()){
			dlgPrintingTxtProgress.setText(message);
		}


        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.PrintingProgressPaneString).setView(view)
                .setPositiveButton(R.string.pi_ok,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
								// Besides closing the dialog, OK notifies the OnDismiss listener
								// if one is set.
								dialog.dismiss();
                    			if(_onDismiss !=null)
									_onDismiss.onDismissEvent();
                            }
                        });
        AlertDialog alertDialog = dialogBuilder.create();
		// Back press and outside touches are both disabled, so the dialog closes only through OK,
		// a done or lost-connection broadcast, or a direct dismiss call.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		this.setCancelable(false);
        return alertDialog;
    }

    private RcvPrintingStatus receiverPrintingStatus;
    /**
     * Lets a host pause and resume status updates; both methods do nothing until onCreateDialog
     * has created the receiver.
     */
    public void registerReceivers()
    {
        if (receiverPrintingStatus != null)
        {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiverPrintingStatus, filterPrintingStatus);
        }
    }


    public void unregisterReceivers()
    {
        if (receiverPrintingStatus != null)
        {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiverPrintingStatus);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Unregistering first stops later status broadcasts from touching the views of the
        // dismissed dialog.
        unregisterReceivers();

        shouldAskPrinterStatus = false;

		final AcMain acMain = (AcMain)getActivity();
		if (acMain != null){
			acMain.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Copy and sequential counts return to 1 after each print run, and AcMain then
					// redraws its copies count and last printed label.
					PrintOptions.getInstance().setCount(1);
					PrintOptions.getInstance().setSequentialCount(1);

					acMain.showCopiesCount();
					acMain.showLastPrintedLabel();
				}
			});

		}
        super.onDismiss(dialog);
    }

    boolean shouldAskPrinterStatus = false;
    private void setPrinterStatus(final String printerStatus) {
        // Posting to the main looper runs the text update and the listener callback on the UI
        // thread, after the current broadcast handling returns.
        Handler printingProgressDialogHander = new Handler(Looper.getMainLooper());
        printingProgressDialogHander.post(new Runnable() {
            @Override
            public void run() {
                dlgPrintingTxtProgress.setText(printerStatus);
                if (onPrinterStatusReceived != null)
                    onPrinterStatusReceived.onPrinterStatusReceived(printerStatus);
            }
        });
    }

}
