/*
 * Drives the template list's contextual bar end to end and checks each result both on screen and
 * on disk. A built-in template is hidden first, and its name is later expected in the
 * deleted_templates file. A template is then saved from the main menu, renamed and deleted, and
 * each step is checked against the file in the saved_templates folder. Each action is a long press
 * followed by a bar button, and a name dialog when one opens. The steps share one activity, so the
 * order matters.
 */
package com.daltemex.icon;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.daltemex.icon.activities.AcMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static com.daltemex.icon.CatalogTest.home;
import static com.daltemex.icon.CatalogTest.openCategory;
import static com.daltemex.icon.CatalogTest.openSize;
import static com.daltemex.icon.CatalogTest.templates;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5, the templates' contextual bar. A class of its own: a hidden built-in template stays hidden
 * for the rest of the JVM, as in the app's process.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

    @Test
    public void contextualBarHidesBuiltInTemplatesAndRenamesAndRemovesSavedOnes() throws Exception {
        ActivityController<AcMain> run = AppRun.start();
        AcMain main = run.get();
        // This screen has one template row, so deleting row 0 leaves it empty.
        View screen = openSize(main, openCategory(main, 3), 1);
        longPress(main, screen, 0, R.id.action_delete);
        assertEquals(0, templates(screen).getItemCount());
        home(main);
        home(main);
        home(main);

        shadowOf(main).clickMenuItem(R.id.actionSaveAsTemplate);
        answer("Mine");
        // The saved template shows as row 0 of this screen.
        screen = openSize(main, openCategory(main, 1), 0);
        File dir = main.getDir("saved_templates", 0);
        assertTrue(new File(dir, "Mine.DaltemexLbl").exists());
        longPress(main, screen, 0, R.id.action_rename);
        answer("Ours");
        assertTrue(new File(dir, "Ours.DaltemexLbl").exists());
        // The first line of describe() is row 0's name, so the list shows the rename.
        assertEquals("Ours", AppRun.describe(screen.findViewById(R.id.rvTemplates)).split("\\n")[0]);
        longPress(main, screen, 0, R.id.action_delete);
        assertFalse(new File(dir, "Ours.DaltemexLbl").exists());
        // One row is left after the saved template is deleted.
        assertEquals(1, templates(screen).getItemCount());

        // Pausing is what writes the hidden built-in name to deleted_templates, so this check must
        // come after pause().
        run.pause();
        assertTrue(new String(Files.readAllBytes(new File(dir, "deleted_templates").toPath())).contains("Suspension File Label - File"));
    }

    /**
     * The contextual bar's buttons live in the window's decor view, not in the row, so the button
     * is searched for there. The idle step lets the posted work finish before the caller asserts.
     */
    private static void longPress(AcMain main, View screen, int row, int action) {
        ((RecyclerView) screen.findViewById(R.id.rvTemplates)).getChildAt(row).performLongClick();
        main.getWindow().getDecorView().findViewById(action).performClick();
        AppRun.idle();
    }

    private static void answer(String name) {
        // This is the dialog opened by the last action. Its custom view must be an EditText.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
    }
}
