package com.daltemex.icon.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.daltemex.icon.constants.Paths;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.core.PrintWrapper;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.printer.printers.PrinterStatus;
import com.daltemex.icon.printer.printers.Printers;
import com.daltemex.icon.printer.printing.PrinterDriver;
import com.daltemex.icon.util.LocalizationManager;
import com.daltemex.icon.util.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.PrinterStandIn;
import standin.UpdateServerStandIn;

/** The app's printer code (native print files, PrinterDriver, PrinterStatus, firmware check) against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PrinterStandInTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private PrinterStandIn printer;
    private UpdateServerStandIn updates;

    @After
    public void stopStandIns() {
        if (printer != null) printer.stop();
        if (updates != null) updates.stop();
    }

    private Printers selectStandIn(boolean v3) throws Exception {
        printer = new PrinterStandIn("70030001", v3).start();
        Printers printers = Printers.getInstance();
        printers.addPrinter(ctx, "standin", "ICON-standin.local", "127.0.0.1", "Icon", v3);
        printers.setCurrentPrinter(ctx, printers.get("127.0.0.1")); // Printers outlives one test
        return printers;
    }

    @Test
    public void printsBitmapThroughNativeLibraryToPrinter() throws Exception {
        assertFalse("AppDaltemexIcon's System.loadLibrary failed", AppConfig.isFailedToLoadPrintingLib);
        Printers printers = selectStandIn(false);

        // processImage: grey turns black or white in place
        Bitmap grey = Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888);
        grey.setPixels(new int[] {0xFF202020, 0xFFE0E0E0, 0x00000000, 0xFF0000FF}, 0, 4, 0, 0, 4, 1);
        PrintWrapper.processImage(grey);
        assertEquals(Color.BLACK, grey.getPixel(0, 0));
        assertEquals(Color.WHITE, grey.getPixel(1, 0));
        assertEquals(0, Color.alpha(grey.getPixel(2, 0)));
        assertEquals(Color.BLACK, grey.getPixel(3, 0));

        // a 120 x 80 label with a black square, as SrvPrint.newPrinting passes it (length, width)
        Bitmap label = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(label);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        canvas.drawRect(10, 20, 40, 50, paint);
        assertEquals(1, PrintWrapper.preparePrn(label, Paths.getPrnFile(0, true, ctx), 80, 120, 3, 4,
                false, true, false, false, "", false, false));
        assertEquals(1, PrintWrapper.preparePrnV3(label, Paths.getPrnFile(1, true, ctx), 80, 120, 3, 27,
                true, false, true, false, false, ""));

        PrinterDriver driver = new PrinterDriver();
        driver.setPrinter(printers.getCurrentPrinter());
        assertEquals(PrinterDriver.PrintFilesResult.OK, driver.printFiles(ctx));
        assertEquals(0, Paths.getPrnFiles(ctx).length);

        List<PrinterStandIn.Job> jobs = printer.awaitJobs(1, 5000);
        assertEquals(1, jobs.size());
        List<PrinterStandIn.Label> labels = jobs.get(0).labels();
        assertEquals(2, labels.size());
        for (PrinterStandIn.Label l : labels) {
            assertEquals(120, l.image.getWidth());
            assertEquals(80, l.image.getHeight());
            assertEquals(30 * 30, l.blackDots());
            assertTrue(l.isBlack(10, 20) && l.isBlack(39, 49));
            assertFalse(l.isBlack(9, 20) || l.isBlack(40, 50));
            assertTrue(l.flag("cut"));
        }
        assertEquals(2, printer.getUsed());
        printers.updatePrinterStatus(ctx);
        assertEquals(2, printers.getPrinterStatus().getUsed());
    }

    @Test
    public void identityAndStatusAreParsed() throws Exception {
        LocalizationManager.getInstance().initLocalizationStrings(ctx); // as AcMain.onResume does
        Printers printers = selectStandIn(true);
        assertEquals(Enums.PrinterType.V3, PrinterDriver.isDaltemexPrinter("127.0.0.1"));
        PrinterStatus status = printers.getPrinterStatus();
        assertEquals("70030001", status.getSku());
        assertEquals(PrinterStandIn.CAPACITY, status.getCapicity());
        assertFalse(status.isError());

        printer.setError("Door Open");
        printers.updatePrinterStatus(ctx);
        assertTrue(status.isError());
        assertEquals(LocalizationManager.getInstance().getMsgDoorOpen(), status.getError());
    }

    @Test
    public void firmwareUpdateIsReportedForOlderVersions() throws Exception {
        selectStandIn(false);
        updates = new UpdateServerStandIn("2.0.0").start();
        printer.setFirmware("1.2.3");
        assertTrue(Utility.checkFirmwareUpdate(ctx));
        printer.setFirmware("2.0.0");
        assertFalse(Utility.checkFirmwareUpdate(ctx));
        // the ESC V reply with ':' stripped; its trailing NULs are trimmed by java.net.URL
        List<String> asked = updates.getAsked();
        assertTrue(asked.contains("ID1.2.3"));
        assertEquals("ID2.0.0", asked.get(asked.size() - 1));
    }
}
