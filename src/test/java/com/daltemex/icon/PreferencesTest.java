/*
 * Robolectric tests that open the settings from the main screen, change them, and check what the
 * main screen then shows. openSettings taps the settings action, builds the phone or tablet host
 * from the started intent, and stops the main screen. close finishes that host, hands its result
 * back to the main screen and resumes it. tap, choose and type change single settings in between,
 * so each test opens the settings, changes them, then closes them before checking the catalog, the
 * label or the started intents.
 */
package com.daltemex.icon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.daltemex.icon.activities.AcAppPreferences;
import com.daltemex.icon.activities.AcAppPreferencesPhone;
import com.daltemex.icon.activities.AcDPostAuth;
import com.daltemex.icon.activities.AcMain;
import com.daltemex.icon.data.commons.BaseTextData;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.dropbox.core.android.AuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 28 and 29: the settings (phone and tablet hosts) and the help menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void regionReloadsTheCatalogAndSetsTheUnitsAndLeavingGermanyIsConfirmed() {
        ActivityController<AcMain> run = AppRun.start();
        AcMain main = run.get();
        PreferenceFragment settings = openSettings(run);
        choose(settings, "pref_region", "DE");
        close(run, settings);
        // With DE chosen, the label's size is written in millimetres.
        shows(main, "Address 88mm x 28mm");
        // Germany lists the DPost row and a third shipping size, which is not sold in the US
        ListView sizes = CatalogTest.openCategory(main, 2);
        // Category 2 lists three sizes with DE, against two after the switch to US further down.
        assertEquals(3, sizes.getAdapter().getCount());
        // Size index 2 is the third, Germany-only size; its first template must carry label info.
        assertNotNull(CatalogTest.templates(CatalogTest.openSize(main, sizes, 2)).getItem(0).getBaseLabel().getLabelInfo());
        // The navigation drawer's count of 10 includes the DPost row.
        assertEquals(10, ((ListView) main.findViewById(R.id.acMainNavigationDrawerListView)).getAdapter().getCount());

        settings = openSettings(run);
        choose(settings, "pref_region", "US");
        // Leaving DE shows a warning first; the region changes only once its positive button is
        // clicked.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.pi_region_changed_labels_wiil_be_hidden), shadowOf(warning).getMessage());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        close(run, settings);
        // After the switch to US, the same label's size is written in inches.
        shows(main, "Address 3.5\" x 1.1\"");
        assertEquals(2, CatalogTest.openCategory(main, 2).getAdapter().getCount());
    }

    @Test
    public void unitsMailerIdAndFontTakeEffect() {
        ActivityController<AcMain> run = AppRun.start();
        AcMain main = run.get();
        PreferenceFragment settings = openSettings(run);
        choose(settings, "pref_usemetric", "false");
        // A five-digit mailer ID shows the invalid-ID dialog and stores nothing, so the stored ID
        // stays empty. The six-digit ID typed next is stored.
        type(settings, "pref_USPSMailerID", "12345");
        assertEquals(main.getString(R.string.pi_invalid_mailer_i_d_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("", Catalog.getUspsMailerId());
        type(settings, "pref_USPSMailerID", "123456");
        assertEquals("123456", Catalog.getUspsMailerId());
        // The chosen font and size apply to text objects added later; the check below expects size
        // 16 with the list value "6" chosen.
        choose(settings, "pref_Font", "Roboto Monospace");
        choose(settings, "pref_FontSize", "6");
        close(run, settings);
        shows(main, "Address 88mm x 28mm");

        shadowOf(main).clickMenuItem(R.id.actionAddGObject);
        // The first entry of the add-object popup adds a text object, which ends up last among the
        // label's elements.
        ListView objects = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvList);
        objects.performItemClick(null, 0, 0);
        List<?> elements = main.getCurrentEditedLabel().getBaseLabel().getLabelElements();
        BaseTextData text = (BaseTextData) elements.get(elements.size() - 1);
        assertEquals("Roboto Monospace", text.getFont().getFamily());
        assertEquals(16, text.getFont().getSize(), 0);
    }

    /** On a tablet, whatever the run's form. */
    @Test
    @Config(qualifiers = FormConfig.TABLET)
    public void dropboxAndDPostEntriesStartTheirFlows() {
        ActivityController<AcMain> run = AppRun.start();
        PreferenceFragment settings = openSettings(run);
        // The Dropbox entry starts the Dropbox auth activity from the settings host itself, not
        // from the main screen.
        tap(settings, "pref_Lenk_To_Dropbox");
        assertEquals(AuthActivity.class.getName(), shadowOf(settings.getActivity()).getNextStartedActivity().getComponent().getClassName());
        // The DPost entry is tapped only after DE is chosen, in the same host.
        choose(settings, "pref_region", "DE");
        tap(settings, "pref_link_To-DPost");
        assertEquals(AcDPostAuth.class.getName(), shadowOf(settings.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpMenuEntriesOpenTheirPages() {
        AcMain main = AppRun.start().get();
        // Entry i of the help menu must open pages[i] as a VIEW intent, so the array's order
        // follows the menu's order.
        String[] pages = {"http://docs.google.com/gview?embedded=true&url=http://files.vendor.example/help/app_help_en.pdf",
                "http://www.vendor.example/support/", "http://www.vendor.example/en-US", "http://bit.ly/1zfZizB"};
        for (int entry = 0; entry < pages.length; entry++) {
            // Each pass opens the help menu again and reads the newest popup window.
            shadowOf(main).clickMenuItem(R.id.actionHelp);
            View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // The entries' list is the first child of rlContent in the popup.
            ListView list = (ListView) ((ViewGroup) menu.findViewById(R.id.rlContent)).getChildAt(0);
            list.performItemClick(null, entry, entry);
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(Uri.parse(pages[entry]), page.getData());
        }
    }

    /** The settings of a first start follow the device's locale: a German device lists the German catalog. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void firstStartOnAGermanDeviceListsTheGermanCatalog() {
        AcMain main = AppRun.start().get();
        // With no saved region, the German locale gives three sizes in category 2, as DE does.
        assertEquals(3, CatalogTest.openCategory(main, 2).getAdapter().getCount());
    }

    /** Settings left and destroyed, then opened again: a change there reaches only the open screen. */
    @Test
    public void settingsOpenedAgainAfterTheFirstWereDestroyed() {
        ActivityController<AcMain> run = AppRun.start();
        AcMain main = run.get();
        shadowOf(main).clickMenuItem(R.id.actionShowSettings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        run.pause().stop();
        // Both hosts come from the same intent: this first one is finished and destroyed, then the
        // main screen resumes before a second one opens.
        Class<? extends Activity> host = main.getResources().getBoolean(R.bool.isTablet)
                ? AcAppPreferences.class : AcAppPreferencesPhone.class;
        ActivityController<? extends Activity> first = Robolectric.buildActivity(host, intent).setup();
        first.get().finish();
        first.pause().stop().destroy();
        run.restart().resume();
        AppRun.idle();

        PreferenceFragment settings = openSettings(run);
        choose(settings, "pref_region", "DE");
        close(run, settings);
        // The region chosen in the second host still reaches the main screen's catalog.
        assertEquals(3, CatalogTest.openCategory(main, 2).getAdapter().getCount());
    }

    /** Waits until the main screen shows the text (the label is reloaded on the app's thread). */
    private static void shows(AcMain main, String text) {
        AppRun.waitUntil(() -> AppRun.describe(main.getWindow().getDecorView()).contains(text), 10000);
    }

    /**
     * Taps the settings action, which starts the phone's or the tablet's host; the main screen
     * stops while it runs.
     */
    private static PreferenceFragment openSettings(ActivityController<AcMain> main) {
        shadowOf(main.get()).clickMenuItem(R.id.actionShowSettings);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        Class<? extends Activity> host = main.get().getResources().getBoolean(R.bool.isTablet)
                ? AcAppPreferences.class : AcAppPreferencesPhone.class;
        assertEquals(host.getName(), intent.getComponent().getClassName());
        // The main screen is paused and stopped while the host runs, as it would be on a device.
        main.pause().stop();
        Activity settings = Robolectric.buildActivity(host, intent).setup().get();
        // Both hosts keep their PreferenceFragment in android.R.id.content.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Leaves the settings: the main screen gets their result and comes back. */
    private static void close(ActivityController<AcMain> main, PreferenceFragment settings) {
        Activity host = settings.getActivity();
        host.finish();
        // The host's own result code goes back to the main screen with the host's intent, as if
        // the host had returned.
        shadowOf(main.get()).receiveResult(host.getIntent(), shadowOf(host).getResultCode(), null);
        main.restart().resume();
        AppRun.idle();
    }

    private static void tap(PreferenceFragment settings, String key) {
        ListView list = settings.getView().findViewById(android.R.id.list);
        Preference preference = settings.findPreference(key);
        // Rows are matched by identity with the Preference found by key, so only that row is
        // clicked. If the key isn't listed, nothing is clicked.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == preference) list.performItemClick(null, i, i);
        }
        AppRun.idle();
    }

    /** Taps a list setting and, in its dialog, the entry of the value. */
    private static void choose(PreferenceFragment settings, String key, String value) {
        tap(settings, key);
        // findIndexOfValue gives the value's position among the entry values, and the dialog's
        // item at that same position is clicked.
        int entry = ((ListPreference) settings.findPreference(key)).findIndexOfValue(value);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        AppRun.idle();
    }

    /** Taps a text setting, types the text and confirms. */
    private static void type(PreferenceFragment settings, String key, String text) {
        tap(settings, key);
        ((EditTextPreference) settings.findPreference(key)).getEditText().setText(text);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
    }
}
