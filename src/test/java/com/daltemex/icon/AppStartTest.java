package com.daltemex.icon;

import com.daltemex.icon.activities.AcMain;
import com.daltemex.icon.constants.AppConstant;
import com.daltemex.icon.data.labels.Label;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.DPostStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 1, the start. It is also the start command of the README: it prints what the main screen
 * shows and saves a picture of it (-Dform=tablet for the tablet form).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheMainScreenWithTheDefaultTemplate() throws Exception {
        System.setProperty("dpost.url", new DPostStandIn().start().getUrl());
        AcMain main = AppRun.start().get();

        Label label = main.getCurrentEditedLabel();
        assertEquals(AppConstant.DEFAULT_TEMPLATE, label.getFileName());
        assertTrue(main.getCurrentEditedLabel().getBaseLabel().getLabelElements().size() > 0);

        File picture = AppRun.screenshot(main, "start-" + System.getProperty("form", "phone"));
        System.out.println("Main screen (" + picture + "):\n" + AppRun.describe(main.getWindow().getDecorView()));
    }
}
