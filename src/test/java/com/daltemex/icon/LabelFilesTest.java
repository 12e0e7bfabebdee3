/*
 * Robolectric tests that drive AcMain through menu items, dialogs and drawer lists to save, list,
 * sort, favourite, rename, delete and reopen labels, to open a label file from a VIEW intent, to
 * keep the last edited label across a restart, to share a label by e-mail and to install a font.
 * Label files are written to Robolectric's external storage and the app's folders. The helpers
 * type and ok act on the latest AlertDialog, and names and row read the visible rows of a
 * RecyclerView after idling. Catalog.setCurrentLabel(null) clears the label held in static memory,
 * as if a new process had started.
 */
package com.daltemex.icon;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daltemex.icon.activities.AcFileChooser;
import com.daltemex.icon.activities.AcMain;
import com.daltemex.icon.core.FileIO;
import com.daltemex.icon.data.fonts.GFont;
import com.daltemex.icon.data.labels.BaseLabel;
import com.daltemex.icon.data.labels.LabelFactory;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.data.objects.BarcodeData;
import com.daltemex.icon.filechooser.FileInfo;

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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.daltemex.icon.CatalogTest.home;
import static com.daltemex.icon.CatalogTest.openCategory;
import static com.daltemex.icon.CatalogTest.openSize;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2, 6, 7, 8, 20 and 21: saving and opening labels, e-mail and fonts, on files made for the
 * run in Robolectric's external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelFilesTest {

    /**
     * The permission that the save, e-mail and font paths need; most tests grant it on the
     * application shadow before they touch storage.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** Job 6: save as after the permission, asking before a replace; list, sort and open. */
    @Test
    public void saveAsListsSortsAndOpensSavedLabels() {
        AcMain main = AppRun.start().get();
        shadowOf(main).clickMenuItem(R.id.actionSaveAs);
        // Without the grant, the first Save As asks for the permission instead of opening the name
        // dialog.
        assertEquals(WRITE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(WRITE);
        // Answers with the same request code as the recorded request, so AcMain treats the answer
        // as a reply to its own request and opens the name dialog.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        ok(type("Alpha"));
        saveAs(main, "Beta");
        // Beta already exists at this point, so this save shows a replace dialog instead of
        // writing over the file at once.
        saveAs(main, "Beta");
        AlertDialog replace = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.pi_replace), shadowOf(replace).getTitle());
        ok(replace);
        File saved = new File(FileIO.getDir("saved"));
        // Two files, not three: confirming the replace wrote over the first Beta.
        assertEquals(2, saved.list().length);
        // Sets Alpha's time one hour (3600000 ms) back, so the default order, checked below, puts
        // Beta first.
        new File(saved, "Alpha.DaltemexLbl").setLastModified(System.currentTimeMillis() - 3600000);

        RecyclerView list = savedLabels(main, 8);
        // Waiting for Alpha makes sure the list has been drawn before its order is read.
        row(list, "Alpha");
        assertEquals(Arrays.asList("Beta", "Alpha"), names(list));
        main.findViewById(R.id.rbSortByName).performClick();
        assertEquals(Arrays.asList("Alpha", "Beta"), names(list));
        row(list, "Beta").performClick();
        // Opening a label runs asynchronously, so the test waits until the editor holds Beta.
        AppRun.waitUntil(() -> "Beta".equals(main.getCurrentEditedLabel().getFileNameWithoutExtension()), 5000);
    }

    /** Job 6: no empty name; star into the favourites, rename and delete from a long press. */
    @Test
    public void favouritesRenameAndDelete() throws Exception {
        ActivityController<AcMain> run = AppRun.start();
        AcMain main = run.get();
        shadowOf(main.getApplication()).grantPermissions(WRITE);
        saveAs(main, "Alpha");
        saveAs(main, "Beta");
        shadowOf(main).clickMenuItem(R.id.actionSaveAs);
        // An empty name keeps OK disabled; this dialog is left open and is not used again.
        assertFalse(type("").getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

        RecyclerView list = savedLabels(main, 8);
        row(list, "Alpha").findViewById(R.id.imgBtnFavorite).performClick();
        // Rename, then delete the renamed row, which leaves only Alpha in the list and in the
        // folder.
        longPress(main, row(list, "Beta"), R.id.action_rename);
        ok(type("Gamma"));
        longPress(main, row(list, "Gamma"), R.id.action_delete);
        assertEquals(Arrays.asList("Alpha"), names(list));
        assertArrayEquals(new String[]{"Alpha.DaltemexLbl"}, new File(FileIO.getDir("saved")).list());

        home(main);
        // Drawer row 0 lists the favourites, and only Alpha was starred.
        RecyclerView favourites = savedLabels(main, 0);
        row(favourites, "Alpha");
        assertEquals(Arrays.asList("Alpha"), names(favourites));
        // The pause writes the favourites file: one line per favourite, here the saved folder
        // joined directly to the file name and ended by a newline.
        run.pause();
        assertEquals(FileIO.getDir("saved") + "Alpha.DaltemexLbl\n",
                new String(Files.readAllBytes(new File(main.getFilesDir(), "FavoritesCatalog.txt").toPath())));
    }

    /** Job 7: save as template; the catalog lists it beside the built-in templates. */
    @Test
    public void savedTemplateIsListedInTheCatalog() {
        // A new process, with no label left in memory by an earlier test: the default template.
        Catalog.setCurrentLabel(null);
        AcMain main = AppRun.start().get();
        shadowOf(main).clickMenuItem(R.id.actionSaveAsTemplate);
        ok(type("Mine"));

        // Drawer row 1, then the size at index 0, then that size's template list.
        List<String> templates = names(openSize(main, openCategory(main, 1), 0).findViewById(R.id.rvTemplates));
        // The user's template comes first, and more than one entry means the built-in templates
        // follow it.
        assertEquals("Mine", templates.get(0));
        assertTrue(templates.size() > 1);
    }

    /** Job 2: a VIEW intent for a label file opens that label. */
    @Test
    public void viewIntentOpensTheLabelFile() throws Exception {
        File file = labelFile();
        // File managers send the file with or without a type: both resolve to the editor.
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        // Both forms must resolve to the editor: the bare file URI, and the URI typed as
        // application/octet-stream.
        for (Intent intent : new Intent[] {new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)),
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/octet-stream")}) {
            assertEquals(AcMain.class.getName(), packages.resolveActivity(intent, 0).activityInfo.name);
        }
        // The Shapes template is expected to hold three label elements.
        assertEquals(3, view(file).get().getCurrentEditedLabel().getBaseLabel().getLabelElements().size());
    }

    /** Job 8: leaving the app saves the label, and the next start shows it again. */
    @Test
    public void lastEditedLabelSurvivesARestart() throws Exception {
        File file = labelFile();
        ActivityController<AcMain> first = view(file);
        // Leaving the app makes it save the label as a copy under the app's files folder.
        first.pause().stop().destroy();
        File lastEdited = new File(first.get().getFilesDir(), "Shapes.DaltemexLbl");
        // The save runs in the background, so the test waits for the file to appear.
        AppRun.waitUntil(lastEdited::exists, 10000);
        // With the opened file gone, the restart can only find the label through the copy in the
        // files folder.
        file.delete();
        // The process ends: the label held in memory is gone, the files stay.
        Catalog.setCurrentLabel(null);

        AcMain main = AppRun.start().get();
        AppRun.waitUntil(() -> main.getCurrentEditedLabel() != null, 10000);
        // Same name and element count show that the restart read the saved copy.
        assertEquals("Shapes", main.getCurrentEditedLabel().getFileNameWithoutExtension());
        assertEquals(3, main.getCurrentEditedLabel().getBaseLabel().getLabelElements().size());
    }

    /** Job 6: a saved label reads back as it was: text with < and &, a barcode's content type; written twice alike. */
    @Test
    public void savedLabelReadsBackAsItWas() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Shelf.DaltemexLbl");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets()
                .open("templates/Multipurpose Label - QR Code.DaltemexLbl")) {
            // Puts XML-escaped text in place of every ITEM-0001 and adds a ContentType element
            // after every closing Type tag, so the round trip must decode the entities and keep
            // the content type.
            Files.write(file.toPath(), new String(in.readAllBytes(), "UTF-8").replace("ITEM-0001", "A&lt;B &amp; C")
                    .replace("</Type>", "</Type><ContentType>Text</ContentType>").getBytes("UTF-8"));
        }
        AcMain main = view(file).get();
        shadowOf(main.getApplication()).grantPermissions(WRITE);
        saveAs(main, "Copy");
        // Reopens the saved copy, so the checks below test what was written, not what is in
        // memory.
        BaseLabel copy = view(new File(FileIO.getDir("saved"), "Copy.DaltemexLbl")).get().getCurrentEditedLabel().getBaseLabel();
        // In this template the element at index 1 is the barcode.
        BarcodeData code = (BarcodeData) copy.getLabelElements().get(1);
        assertEquals(Arrays.asList("A<B & C", "Text"), Arrays.asList(code.getText(), code.getContentType()));

        LabelFactory factory = new LabelFactory(main);
        File first = new File(main.getCacheDir(), "first"), second = new File(main.getCacheDir(), "second");
        factory.Save(first.getPath(), copy, main);
        factory.Save(second.getPath(), copy, main);
        // Saving one label twice gives the same bytes, so the output does not depend on when it is
        // written.
        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(second.toPath()));
    }

    /** Job 20: a copy in the download folder goes out by a chooser with the provider's URI. */
    @Test
    public void sendAsEmailSharesTheLabelFile() throws Exception {
        AcMain main = AppRun.start().get();
        shadowOf(main.getApplication()).grantPermissions(WRITE);
        shadowOf(main).clickMenuItem(R.id.actionSendAsEmail);

        // The menu item starts a chooser that wraps the actual SEND intent.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(main.getString(R.string.pi_email_subject_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is served by the app's file provider, not as a plain file URI.
        assertEquals("com.daltemex.icon.util.GenericFileProvider", uri.getAuthority());
        File[] copies = new File(Environment.getExternalStorageDirectory(), "download").listFiles();
        // Exactly one copy in the download folder, so that copy is the one shared.
        assertEquals(1, copies.length);
        // Querying the provider's URI must describe that copy: the same display name and byte
        // size.
        try (Cursor served = main.getContentResolver().query(uri, null, null, null, null)) {
            served.moveToFirst();
            assertEquals(copies[0].getName(), served.getString(served.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(copies[0].length(), served.getLong(served.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /** Job 21: a .ttf chosen in the file chooser is installed; a file that is no font is refused. */
    @Test
    public void installFontFromTheFileChooser() throws Exception {
        ActivityController<AcMain> run = AppRun.start();
        shadowOf(run.get().getApplication()).grantPermissions(WRITE);
        File storage = Environment.getExternalStorageDirectory();
        // Copies DejaVu Sans from the fonts folder of the machine that runs the tests, so this
        // test needs that font there.
        Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").toPath(), new File(storage, "DejaVuSans.ttf").toPath());
        // Has a font's extension but not a font's content, so the install must be refused.
        Files.write(new File(storage, "Notes.ttf").toPath(), "not a font".getBytes());

        chooseFont(run, "Notes.ttf");
        assertEquals(run.get().getString(R.string.Install_font_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(FileIO.getDir("fonts"), "Notes.ttf").exists());
        chooseFont(run, "DejaVuSans.ttf");
        assertEquals(run.get().getString(R.string.Install_font_success), ShadowToast.getTextOfLatestToast());
        assertTrue(Arrays.toString(GFont.getFontsNames()).contains("DejaVu Sans"));
    }

    /** Picks the file in the chooser that the menu item starts, then returns to the editor. */
    private static void chooseFont(ActivityController<AcMain> run, String name) {
        shadowOf(run.get()).clickMenuItem(R.id.actionInstallFont);
        Intent intent = shadowOf(run.get()).getNextStartedActivity();
        // The chooser is asked to show only .ttf files.
        assertEquals(Arrays.asList(".ttf"), intent.getStringArrayListExtra("EXTENSIONS"));
        // Stops the editor as if the chooser had covered it.
        run.pause().stop();
        ActivityController<AcFileChooser> chooser = Robolectric.buildActivity(AcFileChooser.class, intent).setup();
        ListView files = chooser.get().getListView();
        for (int i = 0; i < files.getCount(); i++) {
            // Clicks the row whose name matches; the chooser should then finish.
            if (((FileInfo) files.getItemAtPosition(i)).getName().equals(name)) shadowOf(files).performItemClick(i);
        }
        assertTrue(chooser.get().isFinishing());
        chooser.pause().stop().destroy();
        // Clears earlier toasts, so the wait below can only end on the toast from this install.
        ShadowToast.reset();
        // Brings the editor back, and the install outcome then shows as a toast.
        run.restart().start().resume();
        AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
    }

    /** A label file made for the run: a copy of a built-in template in external storage. */
    private static File labelFile() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Shapes.DaltemexLbl");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets()
                .open("templates/Small Multipurpose Label - Shapes.DaltemexLbl")) {
            // Files.copy throws if the file already exists, so it is called at most once per test.
            Files.copy(in, file.toPath());
        }
        return file;
    }

    /** AcMain started by another app's VIEW intent for the file, once the label is shown. */
    private static ActivityController<AcMain> view(File file) {
        ActivityController<AcMain> run = AppRun.startMain(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        // Waits for this file's label by its path, not just for any label, so a label shown at
        // start does not count.
        AppRun.waitUntil(() -> run.get().getCurrentEditedLabel() != null
                && file.getPath().equals(run.get().getCurrentEditedLabel().getFileName()), 10000);
        return run;
    }

    /**
     * Assumes the permission is already granted; without it, a permission request appears instead
     * of the name dialog.
     */
    private static void saveAs(AcMain main, String name) {
        shadowOf(main).clickMenuItem(R.id.actionSaveAs);
        ok(type(name));
    }

    private static AlertDialog type(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        return dialog;
    }

    private static void ok(AlertDialog dialog) {
        // Presses OK, then idles so work posted by the click runs before the next check.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
    }

    /** The saved labels (drawer row 8) or the favourites (row 0). */
    private static RecyclerView savedLabels(AcMain main, int row) {
        openCategory(main, row);
        // The saved labels and the favourites both use this list view.
        return main.findViewById(R.id.rvSavedLabels);
    }

    private static List<String> names(RecyclerView list) {
        AppRun.idle();
        List<String> names = new ArrayList<>();
        // Reads only the rows that are laid out, so rows scrolled off screen are not counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.adtLabelsSubcategoryTxtLabelName)).getText().toString());
        }
        return names;
    }

    private static View row(RecyclerView list, String name) {
        AppRun.waitUntil(() -> names(list).contains(name), 5000);
        // Child index and list index agree, because names reads the children in order.
        return list.getChildAt(names(list).indexOf(name));
    }

    /** A long press on the row, then the item of the contextual action bar. */
    private static void longPress(AcMain main, View row, int action) {
        row.performLongClick();
        AppRun.idle();
        // The action bar's items are in the window's decor view, not in the row.
        main.getWindow().getDecorView().findViewById(action).performClick();
        AppRun.idle();
    }
}
