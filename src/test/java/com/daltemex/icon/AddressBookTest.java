/*
 * Starts the main screen with contacts put in place and a PrinterStandIn listening, then drives
 * the address book drawer from end to end. The test covers the contacts permission request,
 * checking contacts, printing with the print-only-displayed option flipped each way, the check-all
 * and show-all toggles, and losing the permission afterwards. Printed labels are told apart by
 * their count of black dots, so distinct counts mean distinct addresses.
 */
package com.daltemex.icon;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltemex.icon.activities.AcMain;
import com.daltemex.icon.services.SrvPrint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.PrinterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 14, the address book: contacts (from the contacts stand-in, AppRun.putContacts) checked in
 * the main screen's drawer fill the label's address object and print one label each.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {
    /**
     * Started inside the test and stopped in stopPrinter, which runs even when the test fails.
     */
    private PrinterStandIn printer;

    @After
    public void stopPrinter() {
        // This is still null if the test failed before the printer started.
        if (printer != null) printer.stop();
    }

    @Test
    public void checkedContactsFillTheAddressAndPrintOneLabelEach() throws Exception {
        printer = new PrinterStandIn("70170001", false).start();
        AppRun.putContacts();
        AcMain main = AppRun.startWithPrinter().get();
        View tab = main.findViewById(R.id.menuLeftLayoutAddressBook);
        ListView list = main.findViewById(R.id.acMainNavigationDrawerListAddresses);
        main.findViewById(R.id.frLabelImgAddressBook).performClick();
        // Tapping the address book icon without a grant must ask for READ_CONTACTS. The request is
        // kept so it can be answered here and compared again at the end.
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        // The grant goes to the application first, so later permission checks pass, and then the
        // result is delivered to the activity as the system would deliver it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AppRun.waitUntil(() -> list.getChildCount() == 4, 10000);
        assertEquals("Ann Archer\nAcme Tools\nBen Baker\nCara Cole\nDan Dale\nDale Ltd\n", AppRun.describe(list));

        list.getChildAt(0).performClick(); // a tap makes Ann the one checked address
        list.getChildAt(1).findViewById(R.id.adtAddressBookCheckBox).performClick();
        list.getChildAt(2).findViewById(R.id.adtAddressBookCheckBox).performClick();
        TextView selected = main.findViewById(R.id.frLabelTxtSelectedAddresses);
        // One tapped row plus two checked boxes make three selected addresses.
        assertEquals("3", selected.getText().toString());
        assertEquals("Ann Archer\nAcme Tools\n1 Main Street\nSpringfield, IL 62701\nUSA",
                main.getCurrentEditedLabel().getBaseLabel().getAddressInsertableObjects(false).get(0).getText());

        // With the first flip, the job holds one label per selected address, so three labels give
        // three different dot counts.
        List<PrinterStandIn.Label> each = flipPrintOnlyDisplayedAndPrint(main, 1);
        Set<Integer> addresses = new HashSet<>();
        for (PrinterStandIn.Label label : each) addresses.add(label.blackDots());
        assertEquals(3, addresses.size());
        // Flipping back prints only the displayed label: one label, whose dot count matches one of
        // the three printed before.
        List<PrinterStandIn.Label> shown = flipPrintOnlyDisplayedAndPrint(main, 2);
        assertEquals(1, shown.size());
        assertTrue(addresses.contains(shown.get(0).blackDots()));

        main.findViewById(R.id.acMainToggleButtonCheckAllContacts).performClick();
        // Check-all selects all four contacts.
        assertEquals("4", selected.getText().toString());
        main.findViewById(R.id.acMainToggleButtonShowAllContacts).performClick(); // only with address
        // The reloaded list has one row fewer, and the row that shows the selected count is
        // hidden.
        AppRun.waitUntil(() -> list.getChildCount() == 3, 10000);
        assertEquals("Ann Archer\nAcme Tools\nBen Baker\nCara Cole\n", AppRun.describe(list));
        assertEquals(View.GONE, main.findViewById(R.id.frLabelLayoutSelectedAddresses).getVisibility());

        // taken back in the system settings: the tab shows why, and the app does not ask again
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked.requestedPermissions);
        // With the grant revoked, the tab shows the permission panel instead of the list and makes
        // no new request, so the last request is still the same object.
        tab.performClick();
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
        assertEquals(View.VISIBLE, main.findViewById(R.id.contPermission).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    /**
     * Flips "print only displayed" in the print options, prints and returns the labels of the
     * printer's n-th job.
     */
    private List<PrinterStandIn.Label> flipPrintOnlyDisplayedAndPrint(AcMain main, int n) throws Exception {
        // Opens the print options popup, toggles the option, closes the popup and then presses
        // print.
        main.findViewById(R.id.frLabelBtnPrinterSettings).performClick();
        View options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        options.findViewById(R.id.flPrintOnlyDisplayed).performClick();
        options.findViewById(R.id.btnBackTo).performClick();
        main.findViewById(R.id.frLabelBtnPrinter).performClick();
        // Robolectric does not run started services by itself, so the print service is run here.
        AppRun.runStartedService(SrvPrint.class);
        // Waits up to 30 seconds for n jobs. Jobs add up across calls, so the n-th one is this
        // print.
        List<PrinterStandIn.Job> jobs = printer.awaitJobs(n, 30000);
        // Waits until the print button is enabled again, so the next print can start.
        AppRun.waitUntil(() -> main.findViewById(R.id.frLabelBtnPrinter).isEnabled(), 10000);
        return jobs.get(n - 1).labels();
    }
}
