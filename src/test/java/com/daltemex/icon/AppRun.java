package com.daltemex.icon;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltemex.icon.activities.AcMain;
import com.daltemex.icon.activities.AcSplash;
import com.daltemex.icon.printer.printers.Printers;
import com.dropbox.core.android.AuthActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.ContactsStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, under Robolectric: the application (made by Robolectric from the
 * manifest), the launcher AcSplash, and the AcMain that the splash starts once its loading thread
 * is done. Also the waits that the app's own threads need.
 */
public final class AppRun {

    private AppRun() {
    }

    public static ActivityController<AcMain> start() {
        useLoopbackWifi();
        ActivityController<AcSplash> splash = Robolectric.buildActivity(AcSplash.class).setup();
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null, 20000);
        return startMain(next[0]);
    }

    /**
     * AcMain alone, as Android starts it for another app's intent (a VIEW intent for a label).
     */
    public static ActivityController<AcMain> startMain(Intent intent) {
        useLoopbackWifi();
        ActivityController<AcMain> main = Robolectric.buildActivity(AcMain.class, intent).setup();
        idle();
        return main;
    }

    /**
     * start() with the printer stand-in already running: the app's own sweep finds it on loopback,
     * selects it (the first printer found is selected) and reads its status.
     */
    public static ActivityController<AcMain> startWithPrinter() {
        ActivityController<AcMain> main = start();
        waitUntil(() -> Printers.getInstance().size() > 0, 30000);
        idle();
        return main;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, so that work the app hands from its threads
     * to the UI thread gets done. Fails after the timeout.
     */
    public static void waitUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The Wi-Fi that the app reads reports 127.0.0.1, so its /24 printer sweep probes this machine.
     */
    public static void useLoopbackWifi() {
        try {
            WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
            shadowOf(wifi).setConnectionInfo(info);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The texts of the shown views, top to bottom, one per line.
     */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), out);
        }
    }

    /**
     * Draws the activity's window into build-dir/name.png and returns the file.
     */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File(System.getProperty("build.dir", "target"), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Answers the Dropbox sign-in that the controller's activity has just started, as the browser
     * would: the SDK's AuthActivity opens the sign-in page, here the one of the stand-in named by
     * the property dropbox.host, and gets back its redirect with a token; then the activity
     * resumes.
     */
    public static void answerDropboxSignIn(ActivityController<? extends Activity> from) throws Exception {
        from.pause();
        ActivityController<AuthActivity> auth =
                Robolectric.buildActivity(AuthActivity.class, shadowOf(from.get()).getNextStartedActivity()).setup();
        idle();
        Uri page = shadowOf(auth.get()).getNextStartedActivity().getData();
        HttpURLConnection browser = (HttpURLConnection) new URL("https://" + System.getProperty("dropbox.host")
                + page.getPath() + "?" + page.getEncodedQuery()).openConnection();
        browser.setInstanceFollowRedirects(false);
        auth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(browser.getHeaderField("Location"))));
        auth.pause().stop().destroy();
        from.resume();
        idle();
    }

    /**
     * Registers the contacts stand-in with four contacts, as the phone's contacts app holds them.
     * Dan Dale's address has no street, so "only with address" leaves him out.
     */
    public static ContactsStandIn putContacts() {
        return ContactsStandIn.install()
                .add("Ann Archer", "Acme Tools", "1 Main Street", "Springfield", "IL", "62701", "USA", StructuredPostal.TYPE_WORK)
                .add("Ben Baker", null, "22 Oak Avenue", "Riverton", "WY", "82501", "USA", StructuredPostal.TYPE_HOME)
                .add("Cara Cole", null, "5 Elm Road", "Lakeside", "CA", "92040", "USA", StructuredPostal.TYPE_HOME)
                .add("Dan Dale", "Dale Ltd", "", "Hilltop", "", "", "", StructuredPostal.TYPE_WORK);
    }

    /**
     * Runs, as Android would, the app's own service that the app has just started (Robolectric
     * only records the start).
     */
    public static void runStartedService(Class<? extends Service> service) {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null, 5000);
        Robolectric.buildService(service, started[0]).create().startCommand(0, 1);
    }
}
