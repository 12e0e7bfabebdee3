/*
 * Wraps one shared PrinterDiscoveryInterface, taken from Printers when the class loads, and
 * forwards Wi-Fi changes and browse start, stop and restart to it. It also runs a background
 * poller that asks Printers for the current printer and refreshes its status, pausing for a fixed
 * interval between rounds. Two volatile flags link the poller to stopStatusUpdate: runCheckStatus
 * keeps the loop going, and isCheckerRunning tells whether a poller is still inside it.
 */
package com.daltemex.icon.printer.discovery;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.daltemex.icon.constants.AppConstant;
import com.daltemex.icon.printer.printers.Printers;

public class ConnectivityReceiver {

    private static ConnectivityReceiver connectivityReceiver = null;
    private static volatile boolean isCheckerRunning = false;
    private static volatile boolean runCheckStatus = false;

    /**
     * Static, so the singleton and every static method share this one discovery object.
     */
    private static PrinterDiscoveryInterface printersDiscovery = Printers.createPrinterDiscoveryInterface();

    private ConnectivityReceiver() {};

    public static ConnectivityReceiver getInstance() {
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
        };
        return connectivityReceiver;
    }

    public void onReceive(Context context) {
        // The Wi-Fi service comes from the application context, so any context may be passed.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Both branches make the same call, so every SDK level is handled the same way.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            printersDiscovery.processOnWiFiStateChanged(context, wifiManager);
        }
        else {
            printersDiscovery.processOnWiFiStateChanged(context, wifiManager);
        }
    }

    public static void startStatusUpdate(Context context) {
        runCheckStatus = true;
        // Each call starts a new thread, and all of them read the same runCheckStatus, so one
        // stopStatusUpdate ends every poller after its current sleep.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(runCheckStatus) {
                    isCheckerRunning = true;
                    Printers.getInstance().getCurrentPrinter();
                    Printers.getInstance().updatePrinterStatus(context);
                    try {
                        // An interrupt only cuts the sleep short; the loop keeps running until
                        // runCheckStatus is false.
                        Thread.sleep(AppConstant.PRINTER_UPDATE_STATUS_TIME_INTERVAL);
                    } catch (InterruptedException ex) {
                        // do nothing
                    }
                }
                // Cleared only after the loop exits, and a blocking stopStatusUpdate waits for
                // this.
                isCheckerRunning = false;
            }
        }).start();
    }

    /**
     * With block set, waits in 10 ms steps until the poller leaves its loop, up to one full poll
     * cycle, or until startStatusUpdate runs again. If no poller is running, it returns at once.
     */
    public static void stopStatusUpdate(boolean block) {
        runCheckStatus = false;
        if (block) {
            while (isCheckerRunning && !runCheckStatus) {
                try {
                    Thread.sleep(10);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public static void startBrowsePrinters(Context context) {
        printersDiscovery.startDiscovery(context);
    }

    public static void stopBrowsePrinters() {
        printersDiscovery.stopDiscovery();
    }

    public static void restartBrowsePrinters(Context context) {
        printersDiscovery.restartDiscovery(context);
    }


}
