/*
 * Drives the drawer catalog with the clicks a user makes and checks the label each step puts into
 * the editor. The static helpers are shared with other tests. openCategory opens the drawer if
 * needed and picks a category row, and openSize picks a size and waits until the templates list
 * has rows. home presses the action bar's home button and moves the looper clock on by a second.
 * Each step relies on the one before leaving the drawer at a known level, so the count of home
 * presses between steps matters.
 */
package com.daltemex.icon;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.daltemex.icon.activities.AcMain;
import com.daltemex.icon.adapters.AdtBaseTemplates;
import com.daltemex.icon.data.commons.Enums.LabelType;
import com.daltemex.icon.data.labels.DieCutLabelEsselte;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.data.labels.catalog.LabelInfo;
import com.daltemex.icon.views.ViewCategoryLabel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 3 and 4: the catalog in the drawer and the blank-label form. Its drawer steps serve the
 * tests of jobs 5 and 28 too.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    @Test
    public void eachCategoryListsSizesWhoseTemplatesOpenInTheEditor() {
        AcMain main = AppRun.start().get();
        for (int category = 1; category <= 6; category++) {
            ListView sizes = openCategory(main, category);
            assertTrue(sizes.getAdapter().getCount() >= 2);
            for (int size = 0; size < sizes.getAdapter().getCount(); size++) {
                // Only the first template of each size is checked, and it is read from the
                // adapter, not from the shown rows.
                Label template = templates(openSize(main, sizes, size)).getItem(0);
                assertNotNull(template.getBaseLabel().getLabelInfo());
                // This press goes back from the templates to the size list; the press after the
                // inner loop goes back from the sizes to the categories.
                home(main);
            }
            home(main);
        }

        // a size preview given another size takes that size at the next layout
        ListView sizes = openCategory(main, 1);
        // Idling lets the ListView lay out its rows, so getChildAt returns views with measured
        // heights.
        AppRun.idle();
        ViewCategoryLabel preview = sizes.getChildAt(0).findViewById(R.id.adtLabelsCategoryViewLabel);
        View other = sizes.getChildAt(1).findViewById(R.id.adtLabelsCategoryViewLabel);
        // The two previews must start out with different heights, or the equality asserted later
        // would prove nothing.
        assertNotEquals(other.getHeight(), preview.getHeight());
        preview.setLabelInfo((LabelInfo) sizes.getItemAtPosition(1));
        AppRun.idle();
        assertEquals(other.getHeight(), preview.getHeight());
        home(main);

        // Category 6 is the one whose blank form makes continuous labels, as the second test
        // shows; here its first template is opened by clicking the first row.
        View screen = openSize(main, openCategory(main, 6), 0);
        String file = templates(screen).getItem(0).getFileName();
        ((RecyclerView) screen.findViewById(R.id.rvTemplates)).getChildAt(0).performClick();
        assertEquals(file, main.getCurrentEditedLabel().getFileName());
        assertTrue(main.getCurrentEditedLabel().getBaseLabel().getLabelElements().size() > 0);
    }

    @Test
    public void blankFormMakesDieCutAndContinuousLabels() {
        AcMain main = AppRun.start().get();
        View form = openSize(main, openCategory(main, 1), 0);
        form.findViewById(R.id.btnCreateBlank).performClick();
        // The portrait box starts unticked on a fresh form, so the first blank label is Landscape.
        assertEquals("Landscape", main.getCurrentEditedLabel().getBaseLabel().getOrientation());
        assertEquals(LabelType.DieCut, main.getCurrentEditedLabel().getBaseLabel().labelType);
        home(main); // the drawer opens again on the same form
        // The same form view is still shown after home, so its checkbox keeps state and this click
        // makes the next label Portrait.
        form.findViewById(R.id.chIsPortrait).performClick();
        form.findViewById(R.id.btnCreateBlank).performClick();
        assertEquals("Portrait", main.getCurrentEditedLabel().getBaseLabel().getOrientation());
        assertTrue(main.getCurrentEditedLabel().getBaseLabel().getLabelElements().isEmpty());
        home(main);
        home(main);
        home(main); // back to the categories, drawer closed

        form = openSize(main, openCategory(main, 6), 0);
        form.findViewById(R.id.btnCreateBlank).performClick();
        assertEquals(LabelType.Continuous, main.getCurrentEditedLabel().getBaseLabel().labelType);
        home(main);
        form.findViewById(R.id.rbBlankContCustom).performClick();
        ((EditText) form.findViewById(R.id.etBlankLabelLength)).setText("4");
        form.findViewById(R.id.btnCreateBlank).performClick();
        assertEquals(LabelType.CustomSize, main.getCurrentEditedLabel().getBaseLabel().labelType);
        // Lengths are compared at 1440 units per inch with a tolerance of 1: 4 inches gives 5760.
        assertEquals(4 * 1440, length(main), 1);
        home(main);
        form.findViewById(R.id.rbBlankContCustom).performClick();
        ((EditText) form.findViewById(R.id.etBlankLabelLength)).setText("2.5");
        form.findViewById(R.id.btnCreateBlank).performClick();
        // 2.5 inches gives 3600, so the field accepts fractions.
        assertEquals(2.5 * 1440, length(main), 1);
        // inches here (region US): beyond 106.3 the length is cut back to it
        home(main);
        form.findViewById(R.id.rbBlankContCustom).performClick();
        ((EditText) form.findViewById(R.id.etBlankLabelLength)).setText("500");
        form.findViewById(R.id.btnCreateBlank).performClick();
        // 500 inches is over the cap, so the width ends at 106.3 × 1440 = 153072.
        assertEquals(106.3 * 1440, length(main), 1);
    }

    private static float length(AcMain main) {
        // The custom-size label is read through the DieCutLabelEsselte cast too; its shape
        // rectangle's width is the length that the form set.
        return ((DieCutLabelEsselte) main.getCurrentEditedLabel().getBaseLabel()).getShape().getRectangle().getWidth();
    }

    static ListView openCategory(AcMain main, int row) {
        // vwSwitchSaved is shown only while the drawer is open, so a closed drawer is opened
        // first.
        if (!main.findViewById(R.id.vwSwitchSaved).isShown()) home(main);
        ((ListView) main.findViewById(R.id.acMainNavigationDrawerListView)).performItemClick(null, row, row);
        // After the click the flipper's current child is the size list of the chosen category.
        return ((ViewFlipper) main.findViewById(R.id.vwSwitchSaved)).getCurrentView().findViewById(R.id.lvSubcategories);
    }

    /** The templates screen of the size in the given row, once its templates are shown. */
    static View openSize(AcMain main, ListView sizes, int row) {
        sizes.performItemClick(null, row, row);
        View screen = ((ViewFlipper) main.findViewById(R.id.vwSwitchSaved)).getCurrentView();
        RecyclerView list = screen.findViewById(R.id.rvTemplates);
        // Templates appear after the click, not during it, so their rows are awaited for up to 10
        // seconds.
        AppRun.waitUntil(() -> list.getChildCount() > 0, 10000);
        return screen;
    }

    static AdtBaseTemplates templates(View screen) {
        return (AdtBaseTemplates) ((RecyclerView) screen.findViewById(R.id.rvTemplates)).getAdapter();
    }

    /** The action bar's home button: opens the drawer or goes one level up in it; lets the slide end. */
    static void home(AcMain main) {
        shadowOf(main).clickMenuItem(android.R.id.home);
        // idleFor moves the looper clock on by a second, so posted animation frames run to their
        // end.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
