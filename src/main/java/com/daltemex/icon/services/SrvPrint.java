/*
 * Runs print jobs on a background service: each job renders a label, or a series of labels, into
 * numbered printer (prn) files and then sends all of them to the selected printer in one call. An
 * intent either test-prints a list of saved label files or starts a normal job. A normal job is
 * routed to Internet Marke stamping, data merge, or regular printing with copies, sequential
 * repeats and address-book pages. Every route sets the shared fields (label, copiesCount and the
 * static GBaseManager.currentManager) before calling createBitmap or createBitmapForMerge. Those
 * calls go through newPrinting to PrintWrapper and flag the final file, and then printFiles hands
 * the set to PrinterDriver. Progress and failures are reported to the UI as local broadcasts.
 */
package com.daltemex.icon.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.content.LocalBroadcastManager;

import com.daltemex.icon.DPost.DPostManager;
import com.daltemex.icon.R;
import com.daltemex.icon.constants.Paths;
import com.daltemex.icon.core.PrintWrapper;
import com.daltemex.icon.data.addressbook.Address;
import com.daltemex.icon.data.addressbook.AddressBook;
import com.daltemex.icon.data.commons.BaseTextData;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.gdata.GBaseManager;
import com.daltemex.icon.gdata.GContinuousManager;
import com.daltemex.icon.gdata.GCustomSizeManager;
import com.daltemex.icon.gdata.GDieCutManager;
import com.daltemex.icon.gdata.PrintInfo;
import com.daltemex.icon.gdata.objects.Barcodes.Tuple;
import com.daltemex.icon.merge.MergeManager;
import com.daltemex.icon.printer.PrintOptions;
import com.daltemex.icon.printer.discovery.ConnectivityReceiver;
import com.daltemex.icon.printer.printers.Printers;
import com.daltemex.icon.printer.printing.PrinterDriver;
import com.daltemex.icon.util.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * IntentService handles one intent at a time on a single worker thread, so the instance fields
 * below are reused across queued jobs and each print route reassigns the ones it uses.
 */
public class SrvPrint extends IntentService
{
    private AtomicInteger counter;

    private Printers printers = Printers.getInstance();

    /**
     * Static so other components can check it without binding. It is set only when a normal job
     * starts with a printer selected, and onDestroy clears it.
     */
    public static boolean isPrintServiceRunning;

    /**
     * Label currently being rendered. Each route assigns it before createBitmap or
     * createBitmapForMerge reads it.
     */
    private Label label;

    /**
     * For regular prints this is the PrintOptions copy count; for merge prints it is the number of
     * checked data rows.
     */
    private int copiesCount;

    /**
     * Number of address fields on the label, which is also how many addresses fit on one rendered
     * page.
     */
    private int addressFieldsCount;

    /**
     * Progress number sent with PrepareFORPRINT broadcasts. print resets it to 1, and
     * preparePrnFile increments it once per file.
     */
    private int printStep;

    /**
     * Set by createBitmapForMerge when a row fails to render; printMergeLabel checks it after each
     * row so the job ends before anything is sent.
     */
    private boolean mergeRowFailed;

    /**
     * Sent as the PRINTER_JOB_STATUS_TYPE extra of the status broadcast.
     */
    public enum PrintStatus
    {
        PrintingDONE,
        PrintingConnectionLOST,
        PrepareFORPRINT,
        PrintingERROR;
    }

    /**
     * One driver per service instance; printFiles points it at the current printer before every
     * send.
     */
    PrinterDriver printer = new PrinterDriver();

    public SrvPrint()
    {
        super("SrvPrint");
        counter = new AtomicInteger();
    }

    /**
     * A test intent needs a FILE_PATHES list extra. A normal intent does nothing, and broadcasts
     * nothing, when no printer is selected.
     */
    @Override
    protected void onHandleIntent(final Intent intent)
    {
        if (intent.getBooleanExtra("TEST_PRINTING", false))
        {
            if (intent.getExtras() != null && intent.getExtras().get("FILE_PATHES") instanceof ArrayList)
            {
                final ArrayList<String> files = (ArrayList<String>)intent.getExtras().get("FILE_PATHES");
                final String ipAddress = (String)intent.getExtras().get("PRINTER_IP_ADDRESS");
                if (files != null)
                    printTestMultipleFiles(files, ipAddress);
            }
        }
        else
        {
            final boolean isMergePrinting = intent.getBooleanExtra("IS_MERGE_PRINTING", false);
            if (printers.isPrinterSelected())
            {
                isPrintServiceRunning = true;

                processingCommand(getApplicationContext(), isMergePrinting);
            }
        }
    }

    /**
     * Loads each path as a Label, builds a 1:1-scale manager for its type, installs it as the
     * current manager and renders it to prn file k. If any file has no base label the method
     * returns and nothing is sent, including files already rendered.
     */
    private void printTestMultipleFiles(final ArrayList<String> filePathes, String ipAddress)
    {
        int count = 0;

        for (final String path : filePathes)
        {
            // The file's position is also its prn index: with three paths the files are 0, 1 and
            // 2, and only file 2 is flagged last.
            final int tmpCount = count++;

            Label label = new Label();
            label.load(getApplicationContext(), path);

            if (label.getBaseLabel() == null)
            {
                return;
            }

            com.daltemex.icon.gdata.GBaseManager manager = null;

            float scale = Catalog.getOneToOneScale();

            switch (label.getBaseLabel().labelType)
            {
                case Continuous:
                {
                    // Continuous and custom-size labels get the scissors splitter image, rotated
                    // by -90 degrees for portrait labels to match the label orientation.
                    Bitmap splitterBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                            R.drawable.scissors_highlighted);

                    if (!label.isOrientationLandscape())
                    {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(-90);
                        splitterBitmap = Bitmap.createBitmap(splitterBitmap, 0, 0, splitterBitmap.getWidth(), splitterBitmap.getHeight(), matrix, true);
                    }

                    manager = new GContinuousManager(getApplicationContext(), label, scale, false, splitterBitmap);
                }
                break;

                case DieCut:
                {
                    manager = new GDieCutManager(getApplicationContext(), label, scale, false);
                }
                break;

                case CustomSize:
                {
                    Bitmap splitterBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                            R.drawable.scissors_highlighted);

                    if (!label.isOrientationLandscape())
                    {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(-90);
                        splitterBitmap = Bitmap.createBitmap(splitterBitmap, 0, 0, splitterBitmap.getWidth(), splitterBitmap.getHeight(), matrix, true);
                    }

                    manager = new GCustomSizeManager(getApplicationContext(), label, scale, false, splitterBitmap);
                }
                break;
            }

            // createBitmap reads both the label field and GBaseManager.currentManager, so both
            // must point at this file's label first.
            this.label = label;
            GBaseManager.currentManager = manager;
            createBitmap(Paths.getPrnFile(tmpCount, true, getApplicationContext()), tmpCount == filePathes.size() - 1);
        }

        printFiles(getApplicationContext());
    }

    /**
     * Pauses connectivity status updates and waits 500 ms before rendering; an interrupted sleep
     * is only logged and the job continues.
     */
    private void processingCommand(Context context, boolean isMergePrinting)
    {
        if (printers.isPrinterSelected())
        {
            ConnectivityReceiver.stopStatusUpdate(true);

            try
            {
                Thread.sleep(500);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            // getLabel returns null when the catalog has no current label; a merge then prints its
            // own template.
            if (getLabel() != null && getLabel().getBaseLabel().hasInternetMarke())
            {
                printLabelWithInternetMarke(isMergePrinting, context);
            }
            else
            {
                if (isMergePrinting)
                {
                    mergePrint(context);
                }
                else
                {
                    print(context);
                }
            }
        }
    }

    /**
     * Works on a clone of the selected template and renders one prn file per checked data row.
     */
    private void mergePrint(Context context)
    {
        label = MergeManager.getInstance().getSelectedTemplate().clone();
        copiesCount = MergeManager.getInstance().getCheckedDataRowsCount();

        printMergeLabel(context);
    }

    /**
     * Row i becomes prn file i, and only the last row is flagged. Label counters advance after
     * each row so every row gets the next value.
     */
    private void printMergeLabel(Context context)
    {
        boolean isLastFile = false;
        mergeRowFailed = false;

        for (int i = 0; i < copiesCount; i++)
        {
            if (i == copiesCount - 1)
            {
                isLastFile = true;
            }

            prepareMergePrnFile(i, context, isLastFile);
            if (mergeRowFailed)
            {
                return;
            }

            label.incrementCountersIfExist();
        }

        printFiles(context);
    }

    /**
     * A label with no address fields always takes the displayed-label route, which also keeps
     * printFromAddressBook from dividing by zero when it computes the page count.
     */
    public void print(Context context)
    {
        label = getLabel();

        ArrayList<BaseTextData> addressesFields = label.getAddressessFields();

        counter.set(0);

        addressFieldsCount = addressesFields.size();
        copiesCount = PrintOptions.getInstance().getCount();

        printStep = 1;

        if (PrintOptions.getInstance().isPrintOnlyDisplayedLabel() || addressFieldsCount == 0)
        {
            printOnlyDisplayedLabel(context);
        }
        else
        {
            printFromAddressBook(context);
        }
    }

    /**
     * Renders one file per selected slave label key, stamping each with applyDPostStamp; an empty
     * selection becomes the single key 0. In a merge it uses the DPost edited label and installs a
     * read-only manager at merge scale, because createBitmap renders from
     * GBaseManager.currentManager.
     */
    private void printLabelWithInternetMarke(boolean isMergePrint, Context context)
    {
        label = getLabel();

        if (isMergePrint)
        {
            label = DPostManager.getInstance().getEditedLabel();
        }

        ArrayList<Integer> slaveLabelList = label.getBaseLabel().getCountOfSelectedSlaveLabels();

        if (slaveLabelList.size() == 0)
        {
            slaveLabelList.add(0);
        }

        // get scaled g manager for print on merge
        if (isMergePrint)
        {
            GBaseManager.currentManager = Utility.getGManagerReadOnlyWithLabel(label, getApplicationContext(), MergeManager.getInstance().getScale());
        }

        // Local counter shadows the AtomicInteger field and only numbers the prn files.
        int counter = 0;
        boolean isCustom = false;
        for (int i = 0; i < slaveLabelList.size(); i++)
        {
            if (i == slaveLabelList.size() - 1)
            {
                isCustom = true;
            }

            int slaveKey = slaveLabelList.get(i);

            DPostManager.getInstance().applyDPostStamp(label, slaveKey, true);

            preparePrnFile(counter, context, isCustom);

            ++counter;

            label.incrementCountersIfExist();
        }

        // Saves the stamped label only after every file has been rendered and before the files are
        // sent.
        DPostManager.getInstance().saveLabel(getApplicationContext(), label, false, isMergePrint);

        printFiles(context);
    }

    /**
     * Renders copies times sequentialCount files: with 2 copies and 3 sequential repeats the files
     * are 0 to 5 and file 5 is flagged last. Counters advance once per copy, so sequential repeats
     * within a copy are identical. The first failed render returns false before anything is sent.
     */
    private boolean printOnlyDisplayedLabel(Context context)
    {
        int sequentialCount = PrintOptions.getInstance().getSequentialCount();

        int counter = 0;

        boolean iSCustom = false;

        for (int copyIndex = 0; copyIndex < copiesCount; copyIndex++)
        {
            boolean isLastCopy = copyIndex == copiesCount - 1;

            for (int j = 0; j < sequentialCount; j++)
            {
                if (isLastCopy && j == sequentialCount - 1)
                {
                    iSCustom = true;
                }

                if (!preparePrnFile(counter++, context, iSCustom))
                {
                    return false;
                }
            }

            label.incrementCountersIfExist();
        }

        return printFiles(context);
    }

    /**
     * Splits the selected addresses into pages of addressFieldsCount. For example, 5 addresses on
     * a 2-field label give pageCount = ceil(2.5) = 3, so the pages hold 2, 2 and 1 addresses.
     */
    private void printFromAddressBook(Context context)
    {
        ArrayList<Address> addresses = AddressBook.getSelectedAddresses();

        int pageCount = (int)Math.ceil((double)addresses.size() / addressFieldsCount);
        int sequentialCount = PrintOptions.getInstance().getSequentialCount();

        int counter = 0;

        boolean isLastCopy = false;
        boolean isLastPage = false;
        boolean iSCustom = false;

        for (int copyIndex = 0; copyIndex < copiesCount; copyIndex++)
        {
            if (copyIndex == copiesCount - 1)
            {
                isLastCopy = true;
            }

            int addressesCount = addresses.size();
            // Both the index and the remaining count restart for each copy, so every copy walks
            // the whole address list again.
            int index = -1;
            Address[] arr;

            for (int i = 0; i < pageCount; i++)
            {
                if (isLastCopy && i == pageCount - 1)
                {
                    isLastPage = true;
                }

                // The last page is shorter when addresses run out: with 5 addresses and 2 fields,
                // the third page gets min(2, 1) = 1 entry.
                arr = new Address[Math.min(addressFieldsCount, addressesCount)];
                for (int j = 0; j < arr.length; j++)
                {
                    index++;
                    arr[j] = addresses.get(index);
                }

                addressesCount -= arr.length;

                for (int j = 0; j < sequentialCount; j++)
                {
                    if (isLastCopy && isLastPage && j == sequentialCount - 1)
                    {
                        iSCustom = true;
                    }

                    if (!preparePrnFile(counter++, context, iSCustom, arr))
                    {
                        return;
                    }
                }

                // Counters advance per page, not per sequential repeat.
                label.incrementCountersIfExist();
            }
        }

        printFiles(context);
    }

    /**
     * Unlike preparePrnFile, this sends no PrepareFORPRINT progress broadcast.
     */
    private void prepareMergePrnFile(int fileIndex, Context context, boolean isLastFile)
    {
        String prnPath = Paths.getPrnFile(fileIndex, true, context);
        createBitmapForMerge(prnPath, fileIndex, isLastFile);
    }

    /**
     * Broadcasts the current step and then increments it. With no addresses the varargs array is
     * empty, and createBitmap sets an empty address list on the label.
     */
    private boolean preparePrnFile(int fileIndex, Context context, boolean isLastFile, Address... address)
    {
        sendJobStatus(context, PrintStatus.PrepareFORPRINT, printStep++, "");

        String prnPath = Paths.getPrnFile(fileIndex, true, context);
        return createBitmap(prnPath, isLastFile, address);
    }

    /**
     * Only an Exception result from PrinterDriver is reported, as PrintingConnectionLOST with
     * status -1; any other result returns true. No selected printer is reported the same way.
     */
    private boolean printFiles(Context context)
    {
        if (printers.isPrinterSelected())
        {
            printer.setPrinter(printers.getCurrentPrinter());
            if (printer.printFiles(context) == PrinterDriver.PrintFilesResult.Exception)
            {
                sendJobStatus(context, PrintStatus.PrintingConnectionLOST, -1, "");
                return false;
            }
        }
        else
        {
            sendJobStatus(context, PrintStatus.PrintingConnectionLOST, -1, "");
            return false;
        }

        return true;
    }

    /**
     * Fills the label with data row index and builds a fresh read-only manager at merge scale for
     * that row, leaving GBaseManager.currentManager untouched.
     */
    private void createBitmapForMerge(String prnPath, int index, boolean isLastFile)
    {
        MergeManager.getInstance().applyMergeFieldsToLabelOnPrint(label, index);
        GBaseManager manager = Utility.getGManagerReadOnlyWithLabel(label, getApplicationContext(), MergeManager.getInstance().getScale());

        // apply the stamp for this data row
        if (label.getBaseLabel().hasInternetMarke())
        {
            DPostManager.getInstance().applyDPostStamp(label, index, true);
        }

        // Continuous labels are laid out again after the merge data changes their content.
        if (manager.getIsContinuous())
        {
            ((GContinuousManager)manager).layoutContinuousLabel(Enums.ContinuousLayoutMode.Unknown);
        }

        manager.setPrintScale(false);
        boolean rendered = newPrinting(manager, prnPath, isLastFile);
        manager.setPrintScale(true);
        if (!rendered)
        {
            mergeRowFailed = true;
        }
    }

    /**
     * Assigns the given addresses to the base label and renders through
     * GBaseManager.currentManager.
     */
    private boolean createBitmap(String prnPath, boolean isLastFile, Address... address)
    {
        ArrayList<Address> addresses = new ArrayList<>(Arrays.asList(address));

        GBaseManager manager = GBaseManager.currentManager;

        label.getBaseLabel().setAddress(addresses);

        // Continuous labels are laid out again after the addresses change.
        if (manager.getIsContinuous())
        {
            ((GContinuousManager)manager).layoutContinuousLabel(Enums.ContinuousLayoutMode.Unknown);
        }

        // Print scale stays off only while rendering. newPrinting catches its own exceptions, so
        // the scale is restored to true even when rendering fails.
        manager.setPrintScale(false);
        boolean result = newPrinting(manager, prnPath, isLastFile);
        manager.setPrintScale(true);

        return result;
    }

    /**
     * Returns true only when PrintWrapper returns 1. Any exception leaves result at -1, which
     * gives false. The label print length is passed as the width argument and the print width as
     * the height.
     */
    public boolean newPrinting(GBaseManager manager, String prnPath, boolean isLastFile)
    {
        int result = -1;
        try
        {
            PrintInfo info = manager.getPrintableBitmap();
            Bitmap bitmap = info.getPrintBitmap();

            int printWidht = info.getLabelPrintLength();
            int printHeight = info.getLabelPrintWidth();

            boolean isContinuous = manager.getLabel().getBaseLabel().labelType == Enums.LabelType.Continuous;
            boolean iSCustom = manager.getLabel().getBaseLabel().labelType == Enums.LabelType.CustomSize;
            boolean useHightRes = PrintOptions.getInstance().useHightResolution() || manager.shoulOnHighResolution();
            boolean isCutAfterEvryLabel = PrintOptions.getInstance().isCutAfterEvryLabel();
            int leftRightMargin = info.getLeftRightMargin();
            int topBottomMargin = info.getTopBottomMargin();

            // The last file always gets the cut flag, so the final label is cut even when cutting
            // after every label is off.
            if(!isCutAfterEvryLabel && isLastFile){
                isCutAfterEvryLabel = true;
            }

            // V3 printers get margins from calculateV3Margins. Other printers get the PrintInfo
            // margins directly and, in high resolution, half the width.
            if (Printers.getInstance().getCurrentPrinter().getIsV3())
            {
                Tuple<Integer, Integer> tuple = calculateV3Margins(label.getBaseLabel().labelType, info.getIsDieCutOnContinuous(),
                        label.getBaseLabel().getId().equals("Wristband"), useHightRes, topBottomMargin, leftRightMargin);

                result = PrintWrapper.preparePrnV3(bitmap, prnPath, printWidht, printHeight, tuple.intValue, tuple.intValue2, isContinuous, iSCustom, isCutAfterEvryLabel, useHightRes, info.getIsDieCutOnContinuous(), "");
            }
            else
            {
                result = PrintWrapper.preparePrn(bitmap, prnPath, useHightRes ? printWidht / 2 : printWidht, printHeight, leftRightMargin, topBottomMargin, isContinuous, isCutAfterEvryLabel, useHightRes, false, "", info.getIsDieCutOnContinuous(), iSCustom);
            }

            // Reached only when PrintWrapper returns without throwing.
            bitmap.recycle();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return result == 1;
    }

    /**
     * Returns the pair (left/right, top/bottom). Wristbands swap the two margins, and in high
     * resolution the new top/bottom is the old left/right doubled: left/right 10 and top/bottom 5
     * become top/bottom 20 and left/right 5. Every other label keeps its left/right margin and
     * gets a fixed top/bottom of 22, or 27 for die-cut labels not on continuous media; high
     * resolution doubles these values.
     */
    private Tuple<Integer, Integer> calculateV3Margins(Enums.LabelType currentLabelType, boolean isDieCutOnContinuous, boolean isWristBand, boolean useHightResolution, int topBottomMargin, int leftRightMargin)
    {
        if (isWristBand)
        {
            int temp;
            if (useHightResolution)
            {
                temp = topBottomMargin;
                topBottomMargin = leftRightMargin * 2;
                leftRightMargin = temp;
            }
            else
            {
                temp = topBottomMargin;
                topBottomMargin = leftRightMargin;
                leftRightMargin = temp;
            }
        }
        else
        {
            switch (currentLabelType)
            {
                case Continuous:
                    topBottomMargin = useHightResolution ? 44 : 22;
                    break;
                case DieCut:
                    if (isDieCutOnContinuous)
                    {
                        topBottomMargin = useHightResolution ? 44 : 22;
                    }
                    else
                    {
                        topBottomMargin = useHightResolution ? 54 : 27;
                    }
                    break;
                case CustomSize:
                    topBottomMargin = useHightResolution ? 44 : 22;
                    break;
            }
        }

        // intValue carries left/right and intValue2 carries top/bottom, in the order preparePrnV3
        // receives them.
        return new Tuple<Integer, Integer>(leftRightMargin, topBottomMargin);
    }

    /**
     * Returns the current manager's label when the catalog has a current label; otherwise it logs
     * a stack trace from a locally thrown exception and returns null.
     */
    private Label getLabel()
    {
        Label label = null;

        if (Catalog.isHaveCurrentLabel())
        {
            label = GBaseManager.currentManager.getLabel();
        }
        else
        {
            try
            {
                throw new Exception("Ups label not ready to print check");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return label;
    }

    /**
     * IntentService stops itself once its queue is empty, and only then is the running flag
     * cleared.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        isPrintServiceRunning = false;
    }

    /**
     * Broadcasts a printer error with no extras; a failure to send is only logged.
     */
    public static void sendErrorOcured(Context context)
    {
        final Intent intent = new Intent("com.daltemex.icon.ACTION_PRINTER_ERROR_OCCURED");
        try
        {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The status is the progress step for PrepareFORPRINT and -1 for PrintingConnectionLOST; a
     * failure to send is only logged.
     */
    public static void sendJobStatus(Context context, PrintStatus statusType, int status, String message)
    {
        final Intent intent = new Intent("com.daltemex.icon.ACTION_PRINTING_STATUS");
        intent.putExtra("PRINTER_JOB_STATUS_TYPE", statusType);
        intent.putExtra("PRINTER_JOB_STATUS_MESSAGE", message);
        intent.putExtra("PRINTER_JOB_STATUS", status);

        try
        {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
