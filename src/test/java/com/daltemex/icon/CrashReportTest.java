/*
 * Starts the app so that ACRA installs itself, then sends a made-up exception through ACRA's
 * reporter. Two activity starts follow: first the crash dialog, then the mail app once the
 * dialog's send button is pressed. started() picks up each start from the application's shadow,
 * polling the looper until one is recorded.
 */
package com.daltemex.icon;

import android.app.AlertDialog;
import android.content.Intent;

import org.acra.ACRA;
import org.acra.CrashReportDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 30, crash reports. A class of its own: ACRA starts once per process, with the first
 * application.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void crashBringsUpTheDialogWhoseSendStartsTheMail() {
        AppRun.start();
        // Being the same instance as the default handler shows that ACRA took over uncaught
        // exceptions during the start.
        assertSame(ACRA.getErrorReporter(), Thread.getDefaultUncaughtExceptionHandler());
        // the report path of an uncaught exception, short of ending the process
        ACRA.getErrorReporter().handleException(new IllegalStateException("boom"));
        Intent dialog = started();
        assertEquals(CrashReportDialog.class.getName(), dialog.getComponent().getClassName());

        // Robolectric only records the dialog's start, so the activity is built here to get its
        // AlertDialog shown.
        Robolectric.buildActivity(CrashReportDialog.class, dialog).setup();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        String texts = AppRun.describe(alert.getWindow().getDecorView());
        assertTrue(texts.contains(RuntimeEnvironment.getApplication().getString(R.string.crash_dialog_title)));
        assertTrue(texts.contains(RuntimeEnvironment.getApplication().getString(R.string.crash_dialog_text)));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent mail = started();
        // getSchemeSpecificPart drops the URI scheme, leaving the report address alone.
        assertEquals("crash-reports@mail.example", mail.getData().getSchemeSpecificPart());
        // The mail body must carry the exception's class and message as toString prints them.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("java.lang.IllegalStateException: boom"));
    }

    private static Intent started() {
        Intent[] next = new Intent[1];
        AppRun.waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20000);
        return next[0];
    }
}
