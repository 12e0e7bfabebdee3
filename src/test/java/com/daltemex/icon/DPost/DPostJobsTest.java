package com.daltemex.icon.DPost;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.daltemex.icon.AppRun;
import com.daltemex.icon.R;
import com.daltemex.icon.activities.AcDPostAuth;
import com.daltemex.icon.activities.AcMain;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.data.objects.InternetmarkeData;
import com.daltemex.icon.printer.printers.Printers;
import com.daltemex.icon.services.SrvPrint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.DPostStandIn;
import standin.PrinterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 25 to 27, Deutsche Post Internetmarke, from the app's start in region DE against the
 * Internetmarke stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DPostJobsTest {
    private DPostStandIn standIn;
    /**
     * Holds the controller of the current AcMain; each start replaces it, and closeApp tears it
     * down.
     */
    private ActivityController<AcMain> app;

    @Before
    public void setUp() throws Exception {
        standIn = new DPostStandIn().start();
        // The balance is in cents: 1000 is the 10.00 € that the wallet shows in job 25.
        standIn.addAccount("anna", "secret", 1000);
        System.setProperty("dpost.url", standIn.getUrl());
        // A first launch in Germany.
        AppConfig.putString("selected_region", "DE");
        AppConfig.save();
        // The region is kept in two stores, AppConfig and the preference behind the settings
        // screen, and both are set to DE.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pref_region", "DE").commit();
    }

    @After
    public void tearDown() throws Exception {
        // Closing the app also clears the singletons, so the next test's start finds neither this
        // test's manager nor its current label.
        closeApp();
        standIn.stop();
    }

    @Test
    public void job25SignInShowsTheWalletAndSignOut() throws Exception {
        AcMain main = (app = AppRun.start()).get();
        shadowOf(main).clickMenuItem(R.id.actionShowSettings);
        // Robolectric only records the settings start, so started() builds the activity.
        Activity settings = started();
        PreferenceFragment prefs = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = prefs.getView().findViewById(android.R.id.list);
        int row = 0;
        while (list.getAdapter().getItem(row) != prefs.findPreference("pref_link_To-DPost")) row++;
        list.performItemClick(null, row, row);
        ActivityController<? extends Activity> authScreen = startedController();
        AcDPostAuth auth = (AcDPostAuth) authScreen.get();

        // The user leaves the screen during a sign-in and comes back after the answer.
        ((TextView) auth.findViewById(R.id.etDPostLogin)).setText("anna");
        ((TextView) auth.findViewById(R.id.etDPostPassword)).setText("wrong");
        auth.findViewById(R.id.btnOk).performClick();
        // Pausing before the answer arrives checks that a result handled while the screen is
        // paused still shows after resume.
        authScreen.pause();
        AppRun.waitUntil(() -> !DPostManager.getInstance().isAuthentificating(), 10000);
        authScreen.resume();
        assertTrue(auth.findViewById(R.id.btnOk).isEnabled());
        assertEquals(auth.getString(R.string.pi_unknow_user_or_invalide_pwd), text(auth, R.id.tvSighInResult));

        signIn(auth, "anna", "wrong");
        assertEquals(auth.getString(R.string.pi_unknow_user_or_invalide_pwd), text(auth, R.id.tvSighInResult));
        signIn(auth, "anna", "secret");
        // 1000 cents shows as 10.00 €, formatted with two decimals in the default locale.
        assertEquals(String.format("%.2f €", 10f), text(auth, R.id.tvWalletBalance));
        assertEquals("anna", text(auth, R.id.tvDpostLoginName));

        // While signed in, the same OK button signs out, and its text goes back to the sign-in
        // title.
        auth.findViewById(R.id.btnOk).performClick();
        assertEquals(auth.getString(R.string.pi_dpost_login_title), text(auth, R.id.btnOk));
        assertEquals(View.GONE, auth.findViewById(R.id.walletControl).getVisibility());

        // Three wrong passwords lock the account for a while: the right one is refused too.
        for (int i = 0; i < 3; i++) signIn(auth, "anna", "wrong");
        signIn(auth, "anna", "secret");
        assertEquals(auth.getString(R.string.pi_user_locked), text(auth, R.id.tvSighInResult));
    }

    @Test
    public void job26BuyAStampForTheCheckedAddresses() throws Exception {
        // Adding the account again sets its balance to 300 cents, that is 3.00 €.
        standIn.addAccount("anna", "secret", 300);
        AcMain main = startSignedInOnAStampLabel();

        // Four stamps at 0.85 € cost more than the 3.00 € in the wallet: refused, nothing changes.
        buyStandardbriefForAllAddresses(main);
        // 4 × 85 = 340 cents is more than 300, so nothing is debited and the label stays without a
        // stamp.
        assertEquals(300, standIn.getBalance("anna"));
        assertFalse(main.getCurrentEditedLabel().getBaseLabel().hasInternetMarke());

        standIn.addAccount("anna", "secret", 1000);
        buyStandardbriefForAllAddresses(main);
        // With 1000 cents, the 340-cent purchase leaves 660.
        assertEquals(660, standIn.getBalance("anna"));
        InternetmarkeData stamp = main.getCurrentEditedLabel().getBaseLabel().getInternetmarkeData();
        // There is one stamp per checked address, so four contacts give four items, kept in the
        // contacts' order.
        assertEquals(4, stamp.getDataExtendedItems().size());
        assertTrue(stamp.getAddressItems().get(0).startsWith("Ann Archer"));
        assertTrue(stamp.getAddressItems().get(3).startsWith("Dan Dale"));
        RecyclerView stamps = ((ViewFlipper) main.findViewById(R.id.vwSwitchSaved)).getCurrentView().findViewById(R.id.rvDPostLabels);
        assertEquals(4, stamps.getAdapter().getItemCount());

        // Filtering the addresses clears their checks, and the check-all switch with them: its
        // next tap checks them all again.
        openTemplate(main, 6, 8);
        Activity selection = chooseStandardbriefForAllAddresses(main);
        // The contact without a street drops out, leaving three of the four.
        selection.findViewById(R.id.acMainToggleButtonShowAllContacts).performClick(); // only with address
        ListView addresses = selection.findViewById(R.id.lvAddresses);
        AppRun.waitUntil(() -> addresses.getCount() == 3, 10000);
        assertFalse(((Checkable) selection.findViewById(R.id.acMainToggleButtonCheckAllContacts)).isChecked());
        selection.findViewById(R.id.acMainToggleButtonCheckAllContacts).performClick();
        assertEquals(String.format("%.2f €", 3.4f), text(selection, R.id.tvSummeValue));
        // The purchase is left without buying, and AcMain, paused when the selection started, is
        // resumed as on returning to it.
        selection.finish();
        app.resume();
        AppRun.idle();
    }

    @Test
    public void job27StampLabels() throws Exception {
        PrinterStandIn printer = new PrinterStandIn("70030001", false).start();
        AcMain main = startSignedInOnAStampLabel();
        // Size 6 of category 6 is the 57 mm label that older names, and size 8 is the 88 mm one
        // that first names; the 88 mm purchase comes last, so it is the newest.
        openTemplate(main, 6, 6);
        buyStandardbriefForAllAddresses(main);
        openTemplate(main, 6, 8);
        buyStandardbriefForAllAddresses(main);
        String first = "Continuous 88 mm - Text - Ann Archer";
        String older = "Continuous 57 mm - Text - Ann Archer";

        // At the next start the drawer's DPost row lists both (by date: the newest first).
        closeApp();
        // The new start must list the stamp labels saved under dpost_templates in the previous
        // run.
        main = (app = AppRun.start()).get();
        AppRun.waitUntil(() -> Printers.getInstance().size() > 0, 30000);
        shadowOf(main).clickMenuItem(android.R.id.home);
        ((ListView) main.findViewById(R.id.acMainNavigationDrawerListView)).performItemClick(null, 9, 9);
        AppRun.idle();
        View master = ((ViewFlipper) main.findViewById(R.id.vwSwitchSaved)).getCurrentView();
        RecyclerView labels = master.findViewById(R.id.rvDPostLabels);
        // Starring the newest label puts its file in dpost_templates into the favourites, which
        // are checked by absolute path.
        row(labels, R.id.adtLabelsSubcategoryTxtLabelName, first).findViewById(R.id.imgBtnFavorite).performClick();
        AppRun.idle();
        File dir = main.getDir("dpost_templates", 0);
        assertTrue(Catalog.hasFileInFavourites(new File(dir, first + ".DaltemexLbl").getAbsolutePath()));
        assertEquals(Arrays.asList(first, older), names(labels));
        // Sorting by name puts the 57 mm label before the 88 mm one.
        master.findViewById(R.id.rbSortByName).performClick();
        AppRun.idle();
        assertEquals(Arrays.asList(older, first), names(labels));

        // A label with an Internetmarke offers Delete but not Rename.
        View row = row(labels, R.id.adtLabelsSubcategoryTxtLabelName, older);
        row.performLongClick(); // the finger lifts: a click
        row.performClick();
        AppRun.idle();
        View bar = main.getWindow().getDecorView();
        // There is no rename action, so findViewById returns null; the delete action is there and
        // is clicked.
        assertNull(bar.findViewById(R.id.action_rename));
        bar.findViewById(R.id.action_delete).performClick();
        AppRun.idle();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.pi_dpost_delete_warning), shadowOf(warning).getMessage().toString());
        // Confirming removes the label file too, leaving only the 88 mm file in the directory.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals(Arrays.asList(first), names(labels));
        assertEquals(Arrays.asList(first + ".DaltemexLbl"), Arrays.asList(dir.list()));

        // Its stamps: only the second one selected, applied to the label and printed.
        row(labels, R.id.adtLabelsSubcategoryTxtLabelName, first).performClick();
        AppRun.idle();
        View slave = ((ViewFlipper) main.findViewById(R.id.vwSwitchSaved)).getCurrentView();
        RecyclerView stamps = slave.findViewById(R.id.rvDPostLabels);
        // At least two stamp rows must be laid out before row 1 can be clicked.
        AppRun.waitUntil(() -> stamps.getChildCount() > 1, 10000);
        // Select-all is toggled first and row 1's toggle after it; the printed-items check below
        // shows that only index 1 ends up selected.
        slave.findViewById(R.id.tbSelectAll).performClick();
        AppRun.idle();
        stamps.getChildAt(1).findViewById(R.id.tbSelectLabel).performClick();
        // Clicking the row applies its stamp to the label in the editor.
        stamps.getChildAt(1).performClick();
        AppRun.idle();
        Label label = main.getCurrentEditedLabel();
        InternetmarkeData stamp = label.getBaseLabel().getInternetmarkeData();
        assertEquals(first, label.getFileNameWithoutExtension());
        // The stamp on the label is the second item, the one that is selected.
        assertEquals(stamp.getDataExtendedItems().get(1), stamp.getBase64Data());
        // The first address object holds the second contact's address, matching the stamp at index
        // 1.
        assertTrue(label.getBaseLabel().getAddressInsertableObjects(false).get(0).getText().startsWith("Ben Baker"));

        main.findViewById(R.id.frLabelBtnPrinter).performClick();
        // Printing starts SrvPrint, which Robolectric only records; runStartedService runs it.
        AppRun.runStartedService(SrvPrint.class);
        assertEquals(1, printer.awaitJobs(1, 20000).get(0).labels().size());
        AppRun.idle();
        // Only the printed stamp is marked as printed; the other three stay false.
        assertEquals(Arrays.asList(false, true, false, false), stamp.getPrintedItems());
        assertEquals(main.getString(R.string.pi_already_printed), ((TextView) stamps.getChildAt(1).findViewById(R.id.tvPrintState)).getText().toString());
        printer.stop();
    }

    /**
     * Names are read in the order of the laid-out rows, so only rows that are shown are counted.
     */
    private static List<String> names(RecyclerView labels) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < labels.getChildCount(); i++) {
            names.add(((TextView) labels.getChildAt(i).findViewById(R.id.adtLabelsSubcategoryTxtLabelName)).getText().toString());
        }
        return names;
    }

    private void closeApp() throws Exception {
        // The activity is closed in Android's order: pause, then stop, then destroy.
        app.pause().stop().destroy();
        // The app's singletons outlive the test's application: reset as a new process has them.
        Catalog.setCurrentLabel(null);
        // The static instance field is cleared through reflection, so it no longer holds this
        // run's manager.
        Field instance = DPostManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Opens a label that can take a stamp (Continuous 88 mm, one text object) and signs in, as a
     * new user adding an Internetmarke is asked to; the contacts app holds four addresses.
     */
    private AcMain startSignedInOnAStampLabel() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        AppRun.putContacts();
        AcMain main = (app = AppRun.start()).get();
        openTemplate(main, 6, 8);
        addInternetmarke(main);
        // Accepting the dialog starts AcDPostAuth, which started() builds and signIn completes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        signIn((AcDPostAuth) started(), "anna", "secret");
        return main;
    }

    /** Adds an Internetmarke and buys a Standardbrief stamp for every address. */
    private void buyStandardbriefForAllAddresses(AcMain main) throws Exception {
        Activity selection = chooseStandardbriefForAllAddresses(main);
        selection.findViewById(R.id.btnBuyStamp).performClick();
        // The purchase screen finishes itself whether the purchase succeeds or is refused, as job
        // 26 relies on.
        AppRun.waitUntil(selection::isFinishing, 10000);
        // receiveResult gives AcMain the selection's result code for the request made with its
        // intent, with no data intent.
        shadowOf(main).receiveResult(selection.getIntent(), shadowOf(selection).getResultCode(), null);
        // AcMain was paused when the selection started, so it is resumed as on returning to it.
        app.resume();
        AppRun.idle();
    }

    /** Adds an Internetmarke and goes to its purchase of a Standardbrief stamp for every address. */
    private Activity chooseStandardbriefForAllAddresses(AcMain main) throws Exception {
        addInternetmarke(main);
        Activity selection = started();
        // Pausing AcMain mirrors the selection screen covering it.
        app.pause();
        // The product is picked in the national list first and then its matching subproduct; the
        // buy button is enabled once these have loaded.
        clickRow(selection.findViewById(R.id.rvNationalProducts), "Standardbrief");
        clickRow(selection.findViewById(R.id.rvDPostSubproducts), "Standardbrief");
        AppRun.waitUntil(() -> selection.findViewById(R.id.btnGotoBuyScreen).isEnabled(), 10000);
        selection.findViewById(R.id.btnGotoBuyScreen).performClick();
        selection.findViewById(R.id.imgAddressBook).performClick();
        ListView addresses = selection.findViewById(R.id.lvAddresses);
        // There are four rows once all registered contacts have been read.
        AppRun.waitUntil(() -> addresses.getCount() == 4, 10000);
        selection.findViewById(R.id.acMainToggleButtonCheckAllContacts).performClick();
        // 4 × 0.85 € = 3.40 €, shown with two decimals.
        assertEquals(String.format("%.2f €", 3.4f), text(selection, R.id.tvSummeValue));
        return selection;
    }

    /** The activity started last, built as Android would. */
    private static Activity started() throws Exception {
        return startedController().get();
    }

    private static ActivityController<? extends Activity> startedController() throws Exception {
        // Idling first ensures that a start the app posted to the main looper has been recorded.
        AppRun.idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The activity class is loaded from the component's name, and setup runs create, start and
        // resume.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    /** The first template of a size in a catalog category of the drawer, by their positions. */
    private static void openTemplate(AcMain main, int category, int size) {
        // The home button opens the drawer.
        shadowOf(main).clickMenuItem(android.R.id.home);
        AppRun.idle();
        ListView menu = main.findViewById(R.id.acMainNavigationDrawerListView);
        menu.performItemClick(null, category, category);
        AppRun.idle();
        ViewFlipper flipper = main.findViewById(R.id.vwSwitchSaved);
        ListView sizes = flipper.getCurrentView().findViewById(R.id.lvSubcategories);
        sizes.performItemClick(null, size, size);
        AppRun.idle();
        // Templates appear after the click, so their rows are awaited.
        RecyclerView templates = flipper.getCurrentView().findViewById(R.id.rvTemplates);
        AppRun.waitUntil(() -> templates.getChildCount() > 0, 10000);
        templates.getChildAt(0).performClick();
        AppRun.idle();
    }

    private static void addInternetmarke(AcMain main) {
        shadowOf(main).clickMenuItem(R.id.actionAddGObject);
        AppRun.idle();
        // The add-object action opens a popup window, which is found through the application's
        // shadow.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.rbAddInternetMarke).performClick();
        ((ListView) popup.findViewById(R.id.lvList)).performItemClick(null, 0, 0);
        AppRun.idle();
    }

    private static void clickRow(RecyclerView list, String title) {
        row(list, R.id.txtListItemTitle, title).performClick();
        AppRun.idle();
    }

    /** The row of a list whose text view shows title, once it is there. */
    private static View row(RecyclerView list, int textId, String title) {
        View[] row = new View[1];
        // Each pass scans every row again; a later match overwrites an earlier one, so with
        // duplicate titles the last row wins.
        AppRun.waitUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(textId);
                // Rows without the text view are skipped.
                if (text != null && text.getText().toString().equals(title)) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        }, 10000);
        return row[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void signIn(AcDPostAuth auth, String user, String password) {
        ((TextView) auth.findViewById(R.id.etDPostLogin)).setText(user);
        ((TextView) auth.findViewById(R.id.etDPostPassword)).setText(password);
        auth.findViewById(R.id.btnOk).performClick();
        // The button stays disabled during the sign-in request, so its being enabled again marks
        // that the answer has been handled.
        AppRun.waitUntil(() -> auth.findViewById(R.id.btnOk).isEnabled(), 10000);
    }
}
