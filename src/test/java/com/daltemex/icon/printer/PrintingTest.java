package com.daltemex.icon.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltemex.icon.AppRun;
import com.daltemex.icon.R;
import com.daltemex.icon.activities.AcDebug;
import com.daltemex.icon.activities.AcFileChooser;
import com.daltemex.icon.activities.AcMain;
import com.daltemex.icon.activities.AcPrintTestTool;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.printer.printers.PrinterInfo;
import com.daltemex.icon.printer.printers.Printers;
import com.daltemex.icon.services.SrvPrint;
import com.daltemex.icon.util.LocalizationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import standin.PrinterStandIn;
import standin.UpdateServerStandIn;

/** Jobs 15-19, 31 and 32: printers, printing, status, control panel, firmware notice, remote control, test tools. */
@RunWith(RobolectricTestRunner.class)
public class PrintingTest {
    private static final String STANDARD = "templates/Standard Address Label - Address.DaltemexLbl";
    private static final String INTERNATIONAL = "templates/International Address Label - Address.DaltemexLbl";
    private final Application app = RuntimeEnvironment.getApplication();
    private PrinterStandIn printer;
    private UpdateServerStandIn updates;
    private ActivityController<AcMain> main;

    @After
    public void closeAppAndStandIns() {
        if (main != null) main.pause().stop().destroy(); // stops discovery and status polling
        Printers.getInstance().clear(app); // the app's singletons outlive the test's application:
        Catalog.setCurrentLabel(null); // reset as a new process has them
        if (printer != null) printer.stop();
        if (updates != null) updates.stop();
    }

    /** Jobs 15 and 16: the sweep finds the printer, the print options list and select it, and the options shape the job. */
    @Test
    public void printsTheLabelOnTheSelectedPrinterWithTheChosenOptions() throws Exception {
        printer = new PrinterStandIn("70170001", false).start();
        AcMain acMain = (main = AppRun.startWithPrinter()).get();
        shadowOf(acMain).clickMenuItem(R.id.actionAddGObject);
        ((ListView) popup().findViewById(R.id.lvList)).performItemClick(null, 2, 0); // a counter: sequential copies are offered
        View options = openPrintOptions(acMain);
        assertEquals(View.VISIBLE, options.findViewById(R.id.frSequentialContainer).getVisibility());
        PrinterInfo found = selectFirstPrinter(options);
        assertEquals("ICON-c3d4e5.local", found.getPrinterInfo());
        AppRun.waitUntil(() -> Printers.getInstance().getCurrentPrinter() == found, 5000);
        options.findViewById(R.id.dlgPrinterOptionsBtnCopiesPlus).performClick();
        options.findViewById(R.id.btnSeqCopiesPlus).performClick();
        options.findViewById(R.id.flCutAfterEachLabel).performClick();
        options.findViewById(R.id.flUseHighResolution).performClick();

        acMain.findViewById(R.id.frLabelBtnPrinter).performClick();
        List<PrinterStandIn.Label> labels = printed();
        assertEquals(4, labels.size()); // 2 copies x 2 sequential
        for (int i = 0; i < 4; i++) {
            PrinterStandIn.Label label = labels.get(i);
            assertEquals(i == 3, label.flag("cut")); // only the last one is cut
            assertTrue(label.flag("hires"));
            assertEquals(1039, label.image.getWidth()); // 4989 twips at 300 dpi
            assertEquals(2 * 331, label.image.getHeight()); // 1587 twips, doubled
            // turned 180 degrees: the sender line at the bottom, the address above it
            int h = label.image.getHeight();
            assertTrue(blackDots(label, h * 9 / 10, h) > 0 && blackDots(label, h / 4, h * 3 / 4) > 0);
        }
    }

    /** Job 15: a host that takes the printer query on port 631 but never answers does not hold up the sweep; it ends and the list can be updated again. */
    @Test
    public void sweepEndsThoughAHostNeverAnswersOnPort631() throws Exception {
        try (ServerSocket silent = new ServerSocket(PrinterStandIn.IPP_PORT, 50, InetAddress.getByName("127.0.0.2"))) {
            printer = new PrinterStandIn("70170001", false).start();
            AcMain acMain = (main = AppRun.startWithPrinter()).get();
            View options = openPrintOptions(acMain);
            options.findViewById(R.id.dlgPrinterOptionsFrameLayoutPrinterSelect).performClick();
            View update = options.findViewById(R.id.dlgPrinterOptionsBtnUpdatePrinterList);
            AppRun.waitUntil(update::isEnabled, 30000); // off while a sweep runs
        }
    }

    /** Job 16: with no printer the label screen says so and print is off; a cartridge the label does not fit is refused. */
    @Test
    public void printIsRefusedWithoutPrinterOrFittingCartridge() throws Exception {
        AcMain acMain = (main = AppRun.start()).get();
        TextView status = acMain.findViewById(R.id.frLabelTxtPrinterStatus);
        String notFound = LocalizationManager.getInstance().getMsgPrinterNotLocated();
        AppRun.waitUntil(() -> notFound.equals(status.getText().toString()), 10000);
        assertFalse(acMain.findViewById(R.id.frLabelBtnPrinter).isEnabled());

        printer = new PrinterStandIn("70110001", false).start(); // file-folder labels
        View options = openPrintOptions(acMain);
        options.findViewById(R.id.dlgPrinterOptionsFrameLayoutPrinterSelect).performClick();
        options.findViewById(R.id.dlgPrinterOptionsBtnUpdatePrinterList).performClick();
        AppRun.waitUntil(() -> Printers.getInstance().size() > 0, 30000);
        AppRun.idle();
        acMain.findViewById(R.id.frLabelBtnPrinter).performClick();
        assertEquals(app.getString(R.string.printer_virtual_mapping_alert_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Job 17: the label screen shows the cartridge, follows the printer's status, and lists the label's cartridges. */
    @Test
    public void labelScreenShowsStatusAndCartridgeAndTheCompatibleCartridges() throws Exception {
        printer = new PrinterStandIn("70170001", false).start();
        AcMain acMain = (main = AppRun.startWithPrinter()).get();
        assertEquals("3.5 x 1.1 in address labels",
                ((TextView) acMain.findViewById(R.id.frLabelTxtCartridgeStatus)).getText().toString());

        printer.setError("Door Open");
        TextView status = acMain.findViewById(R.id.frLabelTxtPrinterStatus);
        String doorOpen = LocalizationManager.getInstance().getMsgDoorOpen();
        AppRun.waitUntil(() -> doorOpen.equals(status.getText().toString()) && status.isShown(), 10000);
        assertFalse(acMain.findViewById(R.id.frLabelBtnPrinter).isEnabled());

        acMain.findViewById(R.id.frLabelBtnCompatibleCartridges).performClick();
        ListView list = popup().findViewById(R.id.dlgCompatibleCartridgesListView);
        assertEquals(8, list.getAdapter().getCount()); // the StandardAddressLabel row of LabelCartridgeCompatible
        assertEquals("3.5 x 1.1 in address labels\n70170001\n200 labels\n", AppRun.describe(list.getAdapter().getView(0, null, list)));
    }

    /** Job 18: the menu opens the printer's web page. */
    @Test
    public void controlPanelOpensThePrintersWebPage() throws Exception {
        printer = new PrinterStandIn("70170001", false).start();
        AcMain acMain = (main = AppRun.startWithPrinter()).get();
        shadowOf(acMain).clickMenuItem(R.id.actionShowPrinterControlPanel);
        Intent page = shadowOf(acMain).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://127.0.0.1", page.getDataString());
    }

    /** Job 19: selecting a printer with older firmware shows the notice and its manual. */
    @Test
    public void selectingAPrinterWithOlderFirmwareShowsTheUpdateNotice() throws Exception {
        updates = new UpdateServerStandIn("2.0.0").start();
        printer = new PrinterStandIn("70170001", false).start();
        printer.setFirmware("2.0.0");
        AcMain acMain = (main = AppRun.startWithPrinter()).get();
        AppRun.waitUntil(() -> updates.getAsked().size() == 1, 5000); // up to date: no notice

        printer.setFirmware("1.2.3");
        selectFirstPrinter(openPrintOptions(acMain));
        View notice = acMain.findViewById(R.id.frLabelBtnNewUpdateManual);
        AppRun.waitUntil(notice::isShown, 10000);
        List<String> asked = updates.getAsked(); // the last two: the first selection, then this one
        assertEquals(Arrays.asList("ID2.0.0", "ID1.2.3"), asked.subList(asked.size() - 2, asked.size()));
        assertEquals(app.getString(R.string.pi_fw_update_message), ShadowToast.getTextOfLatestToast());
        notice.performClick();
        assertEquals(app.getString(R.string.update_v1v2_manula_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Job 31: a client on port 5353 opens a label from the downloads folder, selects the printer and prints. */
    @Test
    public void remoteControlOpensSelectsAndPrints() throws Exception {
        printer = new PrinterStandIn("70030001", false).start();
        AcMain acMain = (main = AppRun.startWithPrinter()).get();
        copyAsset(INTERNATIONAL, new File(downloads(), "intl.DaltemexLbl"));
        try (Socket client = new Socket("127.0.0.1", 5353)) {
            assertEquals("OK", command(client, "open=intl.DaltemexLbl"));
            AppRun.waitUntil(() -> "InternationalAddressLabel".equals(acMain.getCurrentEditedLabel().getId()), 10000);
            assertTrue(command(client, "setprinter=127.0.0.9").startsWith("Error"));
            assertEquals("OK", command(client, "setprinter=127.0.0.1"));
            assertEquals("OK", command(client, "print"));
        }
        assertEquals(425, (int) printed().get(0).values.get("len")); // 2041 twips: the opened label
    }

    /** Job 31: a label whose name is not plain ASCII opens; a file that is not there is reported, not answered OK. */
    @Test
    public void remoteControlOpensANonAsciiNameAndReportsAMissingFile() throws Exception {
        printer = new PrinterStandIn("70030001", false).start();
        AcMain acMain = (main = AppRun.startWithPrinter()).get();
        copyAsset(INTERNATIONAL, new File(downloads(), "Adressen-\u00fc.DaltemexLbl"));
        try (Socket client = new Socket("127.0.0.1", 5353)) {
            assertEquals("File not found", command(client, "open=missing.DaltemexLbl"));
            assertEquals("OK", command(client, "open=Adressen-\u00fc.DaltemexLbl"));
            AppRun.waitUntil(() -> "InternationalAddressLabel".equals(acMain.getCurrentEditedLabel().getId()), 10000);
        }
    }

    /** Job 32: the debug screen shows the log and saves it to the downloads folder. */
    @Test
    public void debugScreenShowsAndSavesTheLog() throws Exception {
        Activity debug = Robolectric.buildActivity(AcDebug.class, new Intent(app, AcDebug.class)).setup().get();
        String log = ((TextView) debug.findViewById(R.id.tvDebugLog)).getText().toString();
        assertTrue(log.contains("Android SDK : 35"));
        File downloads = downloads();
        debug.findViewById(R.id.btnSaveToFile).performClick();
        File[] saved = downloads.listFiles((dir, name) -> name.startsWith("DaltemexLog_"));
        assertEquals(log, new String(Files.readAllBytes(saved[0].toPath())));
    }

    /** Job 32: the print test tool prints the label files chosen in the file chooser on the current printer. */
    @Test
    public void printTestToolPrintsTheChosenFiles() throws Exception {
        printer = new PrinterStandIn("70030001", true).start();
        main = AppRun.startWithPrinter();
        File storage = Environment.getExternalStorageDirectory();
        copyAsset(STANDARD, new File(storage, "a.DaltemexLbl"));
        copyAsset(INTERNATIONAL, new File(storage, "b.DaltemexLbl"));
        ActivityController<AcPrintTestTool> tool =
                Robolectric.buildActivity(AcPrintTestTool.class, new Intent(app, AcPrintTestTool.class)).setup();
        tool.get().findViewById(R.id.btnBrowse).performClick();
        Intent browse = shadowOf(tool.get()).getNextStartedActivity();
        AcFileChooser chooser = Robolectric.buildActivity(AcFileChooser.class, browse).setup().get();
        ListView files = chooser.getListView();
        for (int i = 0; i < files.getCount(); i++) {
            shadowOf(files).performItemClick(i);
        }
        shadowOf(tool.get()).receiveResult(browse, Activity.RESULT_OK, null);
        tool.get().findViewById(R.id.btnTestPrint).performClick();

        List<PrinterStandIn.Label> labels = printed();
        assertEquals(2, labels.size());
        assertEquals(331, (int) labels.get(0).values.get("len")); // a: standard, 1587 twips
        assertEquals(425, (int) labels.get(1).values.get("len")); // b: international, 2041 twips
        for (PrinterStandIn.Label label : labels) {
            assertEquals("V3", label.model);
            assertTrue(label.blackDots() > 0);
        }
    }

    private static View popup() {
        AppRun.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static View openPrintOptions(AcMain acMain) {
        acMain.findViewById(R.id.frLabelBtnPrinterSettings).performClick();
        return popup();
    }

    /** Opens the printer list of the print options and picks its first row. */
    private static PrinterInfo selectFirstPrinter(View options) {
        options.findViewById(R.id.dlgPrinterOptionsFrameLayoutPrinterSelect).performClick();
        ListView list = options.findViewById(R.id.viewPrintersListView);
        PrinterInfo first = (PrinterInfo) list.getItemAtPosition(0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return first;
    }

    /** Runs the SrvPrint that the app started and returns the labels of the printer's job. */
    private List<PrinterStandIn.Label> printed() throws Exception {
        AppRun.runStartedService(SrvPrint.class);
        return printer.awaitJobs(1, 30000).get(0).labels();
    }

    private static int blackDots(PrinterStandIn.Label label, int fromRow, int toRow) {
        int n = 0;
        for (int y = fromRow; y < toRow; y++)
            for (int x = 0; x < label.image.getWidth(); x++)
                if (label.isBlack(x, y)) n++;
        return n;
    }

    private static String command(Socket client, String line) throws Exception {
        client.getOutputStream().write(line.getBytes(StandardCharsets.UTF_8));
        byte[] reply = new byte[200];
        int n = client.getInputStream().read(reply);
        AppRun.idle();
        return new String(reply, 0, n, StandardCharsets.UTF_8);
    }

    private static File downloads() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs(); // as on a device
        return dir;
    }

    private void copyAsset(String asset, File to) throws Exception {
        try (InputStream in = app.getAssets().open(asset)) {
            Files.copy(in, to.toPath());
        }
    }
}
