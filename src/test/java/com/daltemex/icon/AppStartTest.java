package com.daltemex.icon;

import android.Manifest;

import com.daltemex.icon.activities.AcMain;
import com.daltemex.icon.constants.AppConstant;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.printer.printers.Printers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.DPostStandIn;
import standin.DropboxStandIn;
import standin.PrinterStandIn;
import standin.UpdateServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1, the start, with every stand-in running. It is also the start command of the README
 * (mvn test -Pstart [-Dform=tablet]): it prints what the main screen shows and saves a picture of
 * it in the build folder.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheMainScreenWithTheDefaultTemplate() throws Exception {
        File buildDir = new File(System.getProperty("build.dir", "target"));
        PrinterStandIn printer = new PrinterStandIn("70170001", false).start();
        UpdateServerStandIn updates = new UpdateServerStandIn("2.0.0").start();
        DPostStandIn dpost = new DPostStandIn().start();
        dpost.addAccount("demo", "demo", 5000);
        System.setProperty("dpost.url", dpost.getUrl());
        DropboxStandIn dropbox = new DropboxStandIn(new File(buildDir, "dropbox"), "Demo").start();
        System.setProperty("dropbox.host", dropbox.getHost());
        AppRun.putContacts();
        // The grant comes before the launch so the permission already holds while the app starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        try {
            AcMain main = AppRun.startWithPrinter().get();

            Label label = main.getCurrentEditedLabel();
            assertEquals(AppConstant.DEFAULT_TEMPLATE, label.getFileName());
            assertTrue(label.getBaseLabel().getLabelElements().size() > 0);
            assertEquals("127.0.0.1", Printers.getInstance().getCurrentPrinter().getAddress());

            // Without -Dform the picture is named start-phone.png in the build folder.
            File picture = AppRun.screenshot(main, "start-" + System.getProperty("form", "phone"));
            System.out.println("Main screen (" + picture + "):\n" + AppRun.describe(main.getWindow().getDecorView()));
        } finally {
            printer.stop();
            updates.stop();
            dpost.stop();
            dropbox.stop();
        }
    }
}
