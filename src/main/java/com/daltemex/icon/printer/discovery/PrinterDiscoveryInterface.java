/*
 * Printer discovery operations: start, stop and restart browsing, and a reaction to Wi-Fi state
 * changes.
 */
package com.daltemex.icon.printer.discovery;

import android.content.Context;
import android.net.wifi.WifiManager;

public interface PrinterDiscoveryInterface {
    void startDiscovery(Context context);
    void stopDiscovery();
    void restartDiscovery(Context context);
    void processOnWiFiStateChanged(Context context, WifiManager wifiManager);
}
