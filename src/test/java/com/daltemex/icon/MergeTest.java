package com.daltemex.icon;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.daltemex.icon.activities.AcFileChooser;
import com.daltemex.icon.activities.AcMain;
import com.daltemex.icon.activities.AcMergeBase;
import com.daltemex.icon.activities.AcMergePhone;
import com.daltemex.icon.activities.AcMergeTablet;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.filechooser.FileInfo;
import com.daltemex.icon.gdata.GObject;
import com.daltemex.icon.printer.printers.Printers;
import com.daltemex.icon.services.SrvPrint;
import com.daltemex.icon.views.ViewLabelMerge;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.PrinterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 24, mail merge, in each form: from the main screen's merge action through the three steps
 * to the printed labels, for a CSV file and for the second sheet of an XLSX file, and again from
 * the recent merges.
 */
@RunWith(RobolectricTestRunner.class)
public class MergeTest {

    private PrinterStandIn printer;
    private ActivityController<AcMain> main;

    @After
    public void stopPrinter() {
        if (printer != null) printer.stop();
    }

    /** In the run's form: a phone, unless the run is -Dform=tablet. */
    @Test
    public void mergesInTheRunsForm() throws Exception {
        mergesCsvXlsxAndRecent();

        // A recent merge whose data file is gone: the app's message instead of the merge screen.
        new File(Environment.getExternalStorageDirectory(), "Kunden.xlsx").delete();
        assertNull(startMerge(true));
        assertEquals(main.get().getString(R.string.pi_merge_no_xlsx_file_found, "Kunden.xlsx"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** On a tablet, whatever the run's form. */
    @Test
    @Config(qualifiers = FormConfig.TABLET)
    public void mergesOnATablet() throws Exception {
        mergesCsvXlsxAndRecent();
    }

    private void mergesCsvXlsxAndRecent() throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        Files.write(new File(dir, "kunden.csv").toPath(), "\uFEFFName;Stadt\nAnna Łukasz;Gdańsk\nZoë Ångström;Tromsø\nÉmile Zola;Besançon\n".getBytes(StandardCharsets.UTF_8));
        xlsx(new File(dir, "Kunden.xlsx"));
        printer = new PrinterStandIn("70170001", false).start();
        // the read permission that the merge asks for is enough for each choice of a data file
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main = AppRun.startWithPrinter();

        merge("kunden.csv", "Zoë Ångström");
        merge("Kunden.xlsx", "Ása Þórsdóttir");
        merge(null, "Ása Þórsdóttir");
    }

    /** The merge action and its start dialog: a new merge or the latest recent one; returns the started screen. */
    private Intent startMerge(boolean recent) {
        shadowOf(main.get()).clickMenuItem(R.id.actionShowMerge);
        AppRun.idle();
        AlertDialog start = ShadowAlertDialog.getLatestAlertDialog();
        if (recent) {
            start.findViewById(R.id.rbOpenRecent).performClick();
            shadowOf((ListView) start.findViewById(R.id.lvRecentMerge)).performItemClick(0);
        }
        start.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return shadowOf(main.get()).getNextStartedActivity();
    }

    /**
     * One merge, a new one with the data file (a CSV file without field names in its first row,
     * the second sheet of an XLSX file) or else the recent one, up to the print of the rows but
     * the second, the third twice: each label shows its row's values.
     */
    private void merge(String file, String row) throws Exception {
        Intent intent = startMerge(file == null);
        Class<? extends AcMergeBase> form = main.get().getResources().getBoolean(R.bool.isTablet)
                ? AcMergeTablet.class : AcMergePhone.class;
        assertEquals(form.getName(), intent.getComponent().getClassName());
        main.pause().stop();
        AcMergeBase merge = Robolectric.buildActivity(form, intent).setup().get();
        AppRun.idle();

        View step = page(merge);
        boolean csv = file != null && file.endsWith(".csv");
        if (file != null) {
            step.findViewById(R.id.btnBrowseDataFile).performClick();
            Intent choose = shadowOf(merge).getNextStartedActivity();
            ListView files = Robolectric.buildActivity(AcFileChooser.class, choose).setup().get().getListView();
            for (int i = 0; i < files.getCount(); i++) {
                if (((FileInfo) files.getItemAtPosition(i)).getName().equals(file)) shadowOf(files).performItemClick(i);
            }
            shadowOf(merge).receiveResult(choose, Activity.RESULT_CANCELED, null);
            if (!csv) {
                step.findViewById(R.id.btnSheetChooser).performClick();
                ((RadioGroup) popup(R.id.rgSheetsChooser)).getChildAt(1).performClick();
            }
            ListView templates = step.findViewById(R.id.lvTemplates);
            AppRun.waitUntil(() -> templates.getChildCount() > 0, 10000);
            shadowOf(templates).performItemClick(0);
            step.findViewById(R.id.btnMergeNext).performClick();

            // step 2, once drawn as on the screen: the first field onto the first text object, the
            // second onto the second
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            step = page(merge);
            AppRun.screenshot(merge, "merge-" + form.getSimpleName());
            ViewLabelMerge label = step.findViewById(R.id.vwViewLabel);
            ListView fields = step.findViewById(R.id.lvFields);
            List<GObject<?>> objects = ReflectionHelpers.getField(label.getGManager(), "gObjects");
            for (int i = 0; i < 2; i++) {
                drop(merge, fields.getChildAt(i).findViewById(R.id.tvFieldName), label, objects.get(i));
            }
            if (csv) step.findViewById(R.id.chkFirstRowAsFieldName).performClick();
            step.findViewById(R.id.btnMergeNext).performClick();
            AppRun.idle();
            step = page(merge);
        }

        // step 3: rows and copies (on a phone in the drawer), the printer, print
        if (merge instanceof AcMergePhone) shadowOf(merge).clickMenuItem(android.R.id.home);
        AppRun.idle();
        ListView rows = merge.findViewById(R.id.lvDatarows);
        assertEquals(csv ? 4 : 3, rows.getCount());
        assertTrue(AppRun.describe(rows).contains(row));
        rows.getChildAt(1).findViewById(R.id.chkDataRow).performClick();
        rows.getChildAt(2).findViewById(R.id.btnStepperPlus).performClick();
        step.findViewById(R.id.btnMergeSelectPrinter).performClick();
        shadowOf((ListView) popup(R.id.viewPrintersListView)).performItemClick(0);
        AppRun.waitUntil(() -> Printers.getInstance().isPrinterSelected(), 10000);
        int jobs = printer.getJobs().size();
        // the recent merge prints with no label on the main screen, as after Android restored the app into it
        Label shown = Catalog.getCurrentLabel();
        if (file == null) Catalog.setCurrentLabel(null);
        step.findViewById(R.id.btnMergePrint).performClick();
        // The printer's status is asked off the UI thread; the print starts once it is in.
        AppRun.waitUntil(merge::isFinishing, 10000);
        AppRun.runStartedService(SrvPrint.class);
        Catalog.setCurrentLabel(shown);
        List<Integer> dots = new ArrayList<>();
        for (PrinterStandIn.Label label : printer.awaitJobs(jobs + 1, 30000).get(jobs).labels()) {
            dots.add(label.blackDots());
        }
        assertEquals(rows.getCount(), dots.size());
        assertEquals(dots.get(1), dots.get(2));
        assertNotEquals(dots.get(0), dots.get(1));
        // The main screen comes back once the job is in: each resume starts one more printer
        // status poller, and steps as quick as these would pile them up in front of the print.
        main.restart();
        shadowOf(main.get()).receiveResult(intent, Activity.RESULT_CANCELED, null);
        main.resume();
    }

    /** A field dragged onto a text object: the drag events that Android dispatches to the window. */
    private static void drop(Activity activity, View field, ViewLabelMerge label, GObject<?> target) {
        Rect r = target.getScaledRect();
        Point p = label.getGManager().convertPointForMenu(new Point(r.left + 2, r.centerY()));
        int[] at = new int[2];
        label.getLocationInWindow(at);
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            activity.getWindow().getDecorView().dispatchDragEvent(DragEvent.obtain(action, at[0] + p.x, at[1] + p.y, 0, 0, 0, field, null, null, null, null, true));
            AppRun.idle();
        }
    }

    private static View popup(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private static View page(AcMergeBase merge) {
        ViewPager pager = merge.findViewById(R.id.pager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static final String MAIN = "xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\"";

    /** An .xlsx as Excel writes it: a notes sheet first, the addresses on the second sheet. */
    private static void xlsx(File file) throws Exception {
        String[] strings = {"Bitte Blatt Adressen wählen", "Name", "Ort", "Jörg Müller", "Köln",
                "Ása Þórsdóttir", "Reykjavík", "Émile Zola", "Besançon"};
        StringBuilder sst = new StringBuilder();
        for (String s : strings) sst.append("<si><t>").append(s).append("</t></si>");
        StringBuilder rows = new StringBuilder();
        for (int r = 1; r <= 4; r++) {
            rows.append("<row r=\"").append(r).append("\" spans=\"1:2\"><c r=\"A").append(r).append("\" t=\"s\"><v>")
                    .append(2 * r - 1).append("</v></c><c r=\"B").append(r).append("\" t=\"s\"><v>").append(2 * r).append("</v></c></row>");
        }
        String rel = "<Relationship Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet\" ";
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "xl/workbook.xml", "<workbook " + MAIN + " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"><sheets>"
                    + "<sheet name=\"Notizen\" sheetId=\"1\" r:id=\"rId1\"/><sheet name=\"Adressen\" sheetId=\"2\" r:id=\"rId2\"/></sheets></workbook>");
            put(zip, "xl/_rels/workbook.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + rel + "Id=\"rId1\" Target=\"worksheets/sheet1.xml\"/>" + rel + "Id=\"rId2\" Target=\"worksheets/sheet2.xml\"/></Relationships>");
            put(zip, "xl/worksheets/sheet1.xml", "<worksheet " + MAIN + "><sheetData><row r=\"1\" spans=\"1:1\">"
                    + "<c r=\"A1\" t=\"s\"><v>0</v></c></row></sheetData></worksheet>");
            put(zip, "xl/worksheets/sheet2.xml", "<worksheet " + MAIN + "><sheetData>" + rows + "</sheetData></worksheet>");
            put(zip, "xl/sharedStrings.xml", "<sst " + MAIN + " count=\"9\" uniqueCount=\"9\">" + sst + "</sst>");
            put(zip, "xl/styles.xml", "<styleSheet " + MAIN + "><cellXfs count=\"1\"><xf numFmtId=\"0\" xfId=\"0\"/></cellXfs></styleSheet>");
        }
    }

    private static void put(ZipOutputStream zip, String name, String xml) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
