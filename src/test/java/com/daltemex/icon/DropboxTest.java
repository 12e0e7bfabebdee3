/*
 * Drives the Dropbox page of AcMain's drawer and the Dropbox row of the settings against a
 * DropboxStandIn server that serves a new temporary folder, with its host passed through the
 * "dropbox.host" system property. Files are put straight into that folder with a chosen
 * modification time. The tests then read the label names that the RecyclerView lays out, or look
 * in the folder to see what the app did there. Asynchronous work is awaited by polling with
 * AppRun.waitUntil for up to WATCH milliseconds. Settings are opened and closed by hand, using the
 * intents and results that Robolectric records, so AcMain still goes through pause, result and
 * resume.
 */
package com.daltemex.icon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daltemex.icon.activities.AcMain;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.util.DropboxManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.DropboxStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 22 and 23: the Dropbox labels of the drawer and the settings, and saving the label to
 * Dropbox, against the Dropbox stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {
    /**
     * Upper limit for each poll: listings, uploads, renames and token calls finish on other
     * threads at their own pace.
     */
    private static final long WATCH = 15000;
    /**
     * Name of a template in src/main/assets/templates whose bytes serve as the content of most
     * server files.
     */
    private static final String ADDRESS = "Standard Address Label - Address";

    private DropboxStandIn standIn;

    @Before
    public void setUp() throws Exception {
        // A fresh folder for each test, so no file from another test shows in the list.
        standIn = new DropboxStandIn(Files.createTempDirectory("dropbox").toFile(), "Anna Stand-in").start();
        System.setProperty("dropbox.host", standIn.getHost());
        // The manager is a singleton: a fresh one, as in a fresh process.
        Field instance = DropboxManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        standIn.stop();
    }

    /** Puts a copy of a template on the server, as saved at the time. */
    private File put(String name, String template, long time) throws Exception {
        File file = new File(standIn.getFolder(), name);
        // The path is relative, so it is resolved from the working directory of the test run.
        Files.copy(new File("src/main/assets/templates/" + template + ".DaltemexLbl").toPath(), file.toPath());
        // The date sort goes by this time: in the first test Bravo, which has the larger time,
        // comes before alpha.
        file.setLastModified(time);
        return file;
    }

    /** The names in the rows of the list, top to bottom. */
    private static List<String> shown(RecyclerView list) {
        // A RecyclerView makes its row views only during layout. Measuring at 600 by 4000 pixels
        // and laying out gives room for every row, so the child count matches the rows, including
        // rows added since the last pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The names come without their extension, as the expected lists show.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.adtLabelsSubcategoryTxtLabelName)).getText().toString());
        }
        return names;
    }

    private static void waitForList(RecyclerView list, String... names) {
        // Passes only when the names and their order match exactly.
        AppRun.waitUntil(() -> shown(list).equals(Arrays.asList(names)), WATCH);
    }

    private static void typeInDialog(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
    }

    private static ActivityController<? extends Activity> openSettings(ActivityController<AcMain> main) throws Exception {
        shadowOf(main.get()).clickMenuItem(R.id.actionShowSettings);
        // Robolectric records the started activity but does not run it. The settings activity is
        // therefore built from the intent's class name and set up here, with main paused as it
        // would be underneath.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    private static void closeSettings(ActivityController<AcMain> main, ActivityController<? extends Activity> settings) {
        settings.pause().stop().destroy();
        // The result comes as an OK answer before main resumes, so AcMain gets the return in the
        // same order as in use: result first, then resume.
        shadowOf(main.get()).receiveResult(new Intent(main.get(), settings.get().getClass()), Activity.RESULT_OK, null);
        main.resume();
        AppRun.idle();
    }

    /** Taps the Dropbox row of the settings list and returns it. */
    private static Preference clickDropboxSetting(Activity settings) {
        ListView rows = settings.findViewById(android.R.id.list);
        for (int i = 0; i < rows.getCount(); i++) {
            Preference row = (Preference) rows.getItemAtPosition(i);
            // The row is found by its preference key rather than by its position, so rows added
            // above it do not matter.
            if ("pref_Lenk_To_Dropbox".equals(row.getKey())) {
                rows.performItemClick(null, i, i);
                AppRun.idle();
                return row;
            }
        }
        throw new AssertionError("no Dropbox row");
    }

    @Test
    public void dropboxLabelsInTheDrawer() throws Exception {
        put("Bravo.DaltemexLbl", ADDRESS, 1700000000000L);
        put("alpha.DaltemexLbl", ADDRESS, 1600000000000L);
        // notes.txt has a time between those of the two labels, but it is not a label file and
        // must not appear at all.
        put("notes.txt", ADDRESS, 1650000000000L);
        ActivityController<AcMain> controller = AppRun.start();
        AcMain main = controller.get();
        ((ListView) main.findViewById(R.id.acMainNavigationDrawerListView)).performItemClick(null, 7, 7);
        AppRun.idle();
        main.findViewById(R.id.btnLinkToDrop).performClick();
        // Completes the sign-in that the link button started.
        AppRun.answerDropboxSignIn(controller);

        // Only label files, newest first, then by name.
        RecyclerView list = main.findViewById(R.id.rvDropbox);
        waitForList(list, "Bravo", "alpha");
        main.findViewById(R.id.rbSortByName).performClick();
        // The name sort ignores case: a case-sensitive order would put Bravo first, since 'B' (66)
        // comes before 'a' (97).
        assertEquals(Arrays.asList("alpha", "Bravo"), shown(list));

        list.getChildAt(0).performClick();
        AppRun.idle();
        // Tapping a row opens that label in the editor under its file name on the server.
        assertEquals("alpha.DaltemexLbl", main.getCurrentEditedLabel().getFileName());

        // A long click brings up the rename and delete actions, which are then clicked in main.
        list.getChildAt(0).performLongClick();
        main.findViewById(R.id.action_rename).performClick();
        typeInDialog("Charlie");
        // The name sort is still chosen, so Charlie follows Bravo, and the extension is added to
        // the typed name on the server.
        waitForList(list, "Bravo", "Charlie");
        assertTrue(new File(standIn.getFolder(), "Charlie.DaltemexLbl").exists());

        // Row 1 is Charlie now.
        list.getChildAt(1).performLongClick();
        main.findViewById(R.id.action_delete).performClick();
        waitForList(list, "Bravo");
        // The server file is checked on its own poll, apart from the row.
        AppRun.waitUntil(() -> !new File(standIn.getFolder(), "Charlie.DaltemexLbl").exists(), WATCH);

        // Changes made on the server show up.
        put("Delta.DaltemexLbl", ADDRESS, 1690000000000L);
        waitForList(list, "Bravo", "Delta");
        // A file deleted on the server drops out of the list.
        assertTrue(new File(standIn.getFolder(), "Bravo.DaltemexLbl").delete());
        waitForList(list, "Delta");

        // Unlinking in the settings revokes the token; the drawer asks to link again.
        String token = AppConfig.getString("DropboxAccessToken");
        ActivityController<? extends Activity> settings = openSettings(controller);
        Preference row = clickDropboxSetting(settings.get());
        // Also waits for the row to be enabled again, so its title is read after the unlink has
        // finished.
        AppRun.waitUntil(() -> !standIn.isTokenValid(token) && row.isEnabled(), WATCH);
        assertEquals(main.getString(R.string.pi_dropbox_link_with), row.getTitle());
        closeSettings(controller, settings);
        // Back in main, the Dropbox page offers the link button again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnLinkToDrop).getVisibility());
    }

    @Test
    public void saveTheLabelToDropbox() throws Exception {
        // Kept so its bytes can be compared with Parcel's once it has been overwritten.
        File shipment = put("Shipment.DaltemexLbl", "Shipping Label - Ship To", 1600000000000L);
        ActivityController<AcMain> controller = AppRun.start();
        AcMain main = controller.get();
        ActivityController<? extends Activity> settings = openSettings(controller);
        Preference row = clickDropboxSetting(settings.get());
        // This time the sign-in is answered for the settings activity, which started it.
        AppRun.answerDropboxSignIn(settings);
        // Once linked, the summary shows the server's account name.
        AppRun.waitUntil(() -> "Anna Stand-in".equals(String.valueOf(row.getSummary())), WATCH);
        assertEquals(main.getString(R.string.pi_dropbox_unlink_from), row.getTitle());
        closeSettings(controller, settings);
        ((ListView) main.findViewById(R.id.acMainNavigationDrawerListView)).performItemClick(null, 7, 7);
        AppRun.idle();
        RecyclerView list = main.findViewById(R.id.rvDropbox);
        waitForList(list, "Shipment");

        shadowOf(main).clickMenuItem(R.id.actionSaveToDropbox);
        // Saving asks for a permission first. Granting it and passing the result on lets the save
        // go on to the name dialog.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        typeInDialog("Parcel");
        waitForList(list, "Parcel", "Shipment");
        byte[] parcel = Files.readAllBytes(new File(standIn.getFolder(), "Parcel.DaltemexLbl").toPath());
        // The uploaded file holds the label XML; its root element is checked here.
        assertTrue(new String(parcel).contains("<DieCutLabel"));

        // A taken name asks first, then replaces the file.
        shadowOf(main).clickMenuItem(R.id.actionSaveToDropbox);
        typeInDialog("Shipment");
        // The latest dialog now asks whether to replace Shipment, and its positive button replaces
        // it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The same label is saved twice, so Shipment ends up with exactly the bytes of Parcel.
        AppRun.waitUntil(() -> Arrays.equals(parcel, read(shipment)), WATCH);
    }

    /** A label file with the older extension: a change on the server reaches the app, and it can be renamed. */
    @Test
    public void olderExtensionLabelChangedOnTheServerAndRenamed() throws Exception {
        // A label with the extension .leitzlbl, which the app lists by its name like a
        // .DaltemexLbl file.
        File echo = put("Echo.leitzlbl", ADDRESS, 1600000000000L);
        ActivityController<AcMain> controller = AppRun.start();
        AcMain main = controller.get();
        ((ListView) main.findViewById(R.id.acMainNavigationDrawerListView)).performItemClick(null, 7, 7);
        AppRun.idle();
        main.findViewById(R.id.btnLinkToDrop).performClick();
        AppRun.answerDropboxSignIn(controller);
        RecyclerView list = main.findViewById(R.id.rvDropbox);
        waitForList(list, "Echo");

        // The server's copy now holds another label: opening the row shows that one.
        File copy = new File(main.getDir("dropbox", Context.MODE_PRIVATE), "Echo.leitzlbl");
        AppRun.waitUntil(copy::exists, WATCH);
        // Another template and a newer time, so the app sees a newer file on the server.
        Files.copy(new File("src/main/assets/templates/Small Multipurpose Label - Shapes.DaltemexLbl").toPath(), echo.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        echo.setLastModified(1700000000000L);
        // Waits until the app's copy holds the new bytes before the row is opened.
        AppRun.waitUntil(() -> Arrays.equals(read(echo), read(copy)), WATCH);
        list.getChildAt(0).performClick();
        AppRun.idle();
        // The replacing template has three elements, so opening the row shows the server's new
        // content, not the first download.
        assertEquals(3, main.getCurrentEditedLabel().getBaseLabel().getLabelElements().size());

        list.getChildAt(0).performLongClick();
        main.findViewById(R.id.action_rename).performClick();
        typeInDialog("Foxtrot");
        waitForList(list, "Foxtrot");
        // Renaming stores the file under the current extension .DaltemexLbl.
        assertTrue(new File(standIn.getFolder(), "Foxtrot.DaltemexLbl").exists());
    }

    private static byte[] read(File file) {
        // A missing or unreadable file gives null, so a poll comparing it with existing bytes
        // keeps waiting.
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            return null;
        }
    }
}
