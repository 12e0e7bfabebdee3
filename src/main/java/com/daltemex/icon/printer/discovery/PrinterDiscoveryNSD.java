/*
 * Finds network printers on the current Wi-Fi by using Android's NsdManager to browse SERVICE_TYPE
 * services alongside a NetworkPrinterScanner sweep. Each found address is probed with
 * PrinterDriver.isDaltemexPrinter before it is added to the shared Printers registry. The
 * NsdManager, the discovery listener and a fair semaphore are static, so all instances share one
 * browse and one limit of 100 concurrent resolves. startDiscovery starts browse and sweep when the
 * Wi-Fi network ID changes, stopDiscovery ends them synchronously and resets the ID to -1, and
 * restartDiscovery and processOnWiFiStateChanged schedule a later start on a Timer. Resolved
 * services are named from their TXT "product" and "adminurl" attributes when present.
 */
package com.daltemex.icon.printer.discovery;

import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.printer.printers.PrinterInfo;
import com.daltemex.icon.printer.printers.Printers;
import com.daltemex.icon.printer.printing.PrinterDriver;
import com.daltemex.icon.util.WifiUtil;

import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

public class PrinterDiscoveryNSD implements PrinterDiscoveryInterface {
    private static final String SERVICE_TYPE = "_pdl-datastream._tcp.";
    private static final String TAG = "Default NSD Discovery";
    private static final int MAX_AVAILABLE = 100;
    /**
     * Caps outstanding resolve requests at MAX_AVAILABLE; one permit is taken per found service
     * and given back when its resolve succeeds or fails with any error except
     * FAILURE_ALREADY_ACTIVE.
     */
    private final static Semaphore available = new Semaphore(MAX_AVAILABLE, true);
    /**
     * -1 means no discovery running; startDiscovery skips when the current network ID equals the
     * stored one.
     */
    private volatile int currentNetworkID;
    private Context context;
    private static NsdManager nsdManager;
    private static NsdManager.DiscoveryListener mDiscoveryListener;

    private boolean isRestarting = false;
    private NetworkPrinterScanner networkPrinterScanner;

    public PrinterDiscoveryNSD() {
        currentNetworkID = -1;
    }

    @Override
    public void startDiscovery(Context context) {
        this.context = context;
        WifiManager wifi;
        wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (null == wifi)
            return;

        // Read before the Wi-Fi check but only used when Wi-Fi is on and connection info exists.
        int id = WifiUtil.getWiFiID(context);
        if (wifi.isWifiEnabled() && wifi.getConnectionInfo() != null) {
            if (id == currentNetworkID) return;

            if (wifi.getConnectionInfo() != null) {
                currentNetworkID = id;
                // initializeDiscoveryListener must run before startBrowse, since discoverServices
                // is handed whatever mDiscoveryListener holds at that moment.
                nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
                initializeDiscoveryListener(context);
                startBrowse(context);

                // The old scanner is stopped before replacement so one sweep runs at a time.
                if (networkPrinterScanner != null) networkPrinterScanner.stopScanning();
                networkPrinterScanner = new NetworkPrinterScanner();
                networkPrinterScanner.setOnNetworkScanningBegan(new NetworkPrinterScanner.OnNetworkScanningBegan() {
                    @Override
                    public void OnEvent() {
                        sendScanningBeganBroadcast();
                    }
                });

                networkPrinterScanner.setOnPrinterFoundCallback(new NetworkPrinterScanner.OnPrinterFound() {
                    @Override
                    public void OnEvent(PrinterInfo printer) {
                        // Sweep hits are probed; recognised printers are named "Icon 900 Pro
                        // Turbo" for V3 or "Icon" otherwise and added with the host name for both
                        // name arguments.
                        Enums.PrinterType printerType = PrinterDriver.isDaltemexPrinter(printer.getAddress());
                        if (printerType != Enums.PrinterType.Unknown) {
                            if (printerType == Enums.PrinterType.V3)
                                printer.setReadableName("Icon 900 Pro Turbo");
                            else
                                printer.setReadableName("Icon");
                            Printers.getInstance().addPrinter(context, printer.getHostName(), printer.getHostName(), printer.getAddress(), printer.getReadableName(), printerType == Enums.PrinterType.V3);
                        }

                    }
                });

                networkPrinterScanner.setOnNetworkScanningCompleted(new NetworkPrinterScanner.OnNetworkScanningCompleted() {
                    @Override
                    public void OnEvent() {
                        sendScaningCompletedBroadcast();
                    }
                });
                networkPrinterScanner.scanNetworkForPrinters(context);

                // Does anything only on the first start after restartDiscovery, then clears the
                // flag.
                checkPreviouslyFoundedPrinters(context);
            }
        }
    }

    @Override
    public void processOnWiFiStateChanged(final Context context, WifiManager wifiManager) {
        if (wifiManager.isWifiEnabled()) {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null) {
                int id = WifiUtil.getWiFiID(context);

                // Only a switch to a different, fully associated network triggers a restart; an ID
                // of -1 or an incomplete supplicant state is ignored.
                if (id != -1 && currentNetworkID != id) {
                    if (connectionInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                        // Stored before stopDiscovery, which resets it to -1 so the timer's
                        // startDiscovery is not skipped; until then repeated events for this
                        // network are ignored.
                        currentNetworkID = id;

                        Printers.getInstance().clear(context);

                        // The stop here runs synchronously, and the Timer starts discovery again 2
                        // seconds later on its own thread.
                        stopDiscovery();
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                startDiscovery(context);
                            }
                        }, 2000);
                    }
                }
            }
        } else {
            // Wi-Fi turned off: registry cleared and discovery stopped.
            Printers.getInstance().clear(context);
            stopDiscovery();
        }
    }

    private void sendScaningCompletedBroadcast() {
        Intent intent = new Intent("com.daltemex.icon.ACTION_NETWORK_SCANNING_COMPLETED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void sendScanningBeganBroadcast() {
        Intent intent = new Intent("com.daltemex.icon.ACTION_NETWORK_SCANNING_BEGAN");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void startBrowse(Context context) {
        this.context = context;
        // Results arrive through the callbacks of the static listener built by
        // initializeDiscoveryListener.
        nsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
    }

    /**
     * Replaces the shared listener with a new one bound to the given context, which its callbacks
     * and their resolve listeners use for registry calls.
     */
    private static void initializeDiscoveryListener(Context context) {
        if (mDiscoveryListener != null) {
            mDiscoveryListener = null;
        }

        mDiscoveryListener = new NsdManager.DiscoveryListener() {

            @Override
            public void onDiscoveryStarted(String regType) {
            }

            @Override
            public void onServiceFound(NsdServiceInfo service) {
                // When all 100 permits are taken the found service is dropped rather than queued;
                // it is resolved only if NsdManager reports it again.
                if (available.tryAcquire()) {
                    nsdManager.resolveService(service, getResolveListener(context));
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo service) {
                // When the lost service carries no host, the address is looked up in the registry
                // by service name, and nothing happens if no printer is stored under it.
                boolean validService = service.getHost() != null && service.getHost().getHostAddress() != null;
                if (validService) {
                    Printers.getInstance().removeIfNotAvailable(context, service.getHost().getHostAddress(), false);
                } else {
                    String hostAdress = Printers.getInstance().getIPAddressByServiceName(service.getServiceName(), false);
                    if (hostAdress != null) {
                        Printers.getInstance().removeIfNotAvailable(context, hostAdress, false);
                    }
                }
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            }
            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            }
        };
    }

    /**
     * Builds the listener for one resolve request, which owns the permit acquired in
     * onServiceFound.
     */
    private static NsdManager.ResolveListener getResolveListener(Context context) {
        return new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                // FAILURE_ALREADY_ACTIVE leads to an immediate retry of the same service with a
                // fresh listener while the permit stays held; any other error releases the permit.
                if (errorCode == NsdManager.FAILURE_ALREADY_ACTIVE) {
                    nsdManager.resolveService(serviceInfo, getResolveListener(context));
                } else {
                    available.release();
                }
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                // finally returns the permit even if addPrinter throws, so failed additions do not
                // use up the semaphore.
                try {
                    PrinterDiscoveryNSD.addPrinter(serviceInfo, context);
                } finally {
                    available.release();
                }
            }
        };
    }

    // mDNS service names carry spaces escaped as "\032"
    private static String getServiceName(String serviceName) {
        // Example: "Icon\032Printer" becomes "Icon Printer".
        if (serviceName.contains("\\032")) {
            serviceName = serviceName.replace("\\032", " ");
        }
        return serviceName;
    }

    private static String getName(String domainName) {
        int index = domainName.indexOf("ICON");
        int localIndex = domainName.indexOf(".local") + 6;

        try {
            domainName = domainName.substring(index, localIndex) + ".";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return domainName;
    }

    private static void addPrinter(NsdServiceInfo serviceInfo, Context context) {
        // The display name starts as the unescaped service name, and the domain name falls back to
        // the IP address.
        String printerName = getServiceName(serviceInfo.getServiceName());
        String ipAdress = serviceInfo.getHost().getHostAddress();


        // Already-registered addresses return before the probe, so sweep hits and repeated
        // resolves are not probed twice.
        if (Printers.getInstance().isPrinterAlreadyAdded(ipAdress)) {
            return;
        }

        Enums.PrinterType printerType = PrinterDriver.isDaltemexPrinter(ipAdress);
        if (printerType != Enums.PrinterType.Unknown) {
            boolean checkLocalDomain = printerType != Enums.PrinterType.Unknown;
            boolean isV3Printer = printerType == Enums.PrinterType.V3;

            String domainName = ipAdress;
            // TXT attributes are read only on API 21 and later.
            if (Build.VERSION.SDK_INT >= 21) {
                byte[] product = serviceInfo.getAttributes().get("product");
                byte[] adminUrl = serviceInfo.getAttributes().get("adminurl");

                boolean validProduct = product != null && product.length != 0;
                if (validProduct) {
                    // With a product attribute, the unescaped service name becomes the domain
                    // name, replaced by the host cut from adminurl when present, and the product
                    // text becomes the display name.
                    domainName = printerName;
                    try {
                        printerName = new String(product, StandardCharsets.US_ASCII);
                        if (adminUrl != null)
                            domainName = getName(new String(adminUrl, StandardCharsets.US_ASCII));
                        // Example: a product of "(Icon 900 Pro Turbo)" becomes "Icon 900 Pro
                        // Turbo", which sets the V3 flag below in place of the probe's result.
                        if (printerName.startsWith("(") && printerName.endsWith(")")) {
                            printerName = printerName.substring(1, printerName.length() - 1);
                        }

                        // A product lacking "Icon" is not added even though the probe recognised
                        // the address.
                        if (!printerName.contains("Icon"))
                            return;
                        isV3Printer = "Icon 900 Pro Turbo".equals(printerName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!checkLocalDomain) return;
                }
            } else {
                if (!checkLocalDomain) return;
                // Below API 21 the resolved host name serves as the domain name.
                domainName = serviceInfo.getHost().getHostName();
            }
            // The raw service name, escapes included, goes in the first name argument, while
            // printerName carries the unescaped or product form.
            Printers.getInstance().addPrinter(context, serviceInfo.getServiceName(), domainName, ipAdress, printerName, isV3Printer);
        }
    }

    private void checkPreviouslyFoundedPrinters(Context context) {
        if (isRestarting) {
            Printers.checkPreviouslyFoundedPrinters(context);
            isRestarting = false;
        }
    }

    private NsdManager.ResolveListener getResolveListener() {
        return new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                if (errorCode == NsdManager.FAILURE_ALREADY_ACTIVE) {
                    nsdManager.resolveService(serviceInfo, getResolveListener());
                }
            }
            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                PrinterDiscoveryNSD.addPrinter(serviceInfo, context);
            }
        };
    }

    @Override
    public void stopDiscovery() {
        try {
            // Reset first so the next startDiscovery is not skipped.
            currentNetworkID = -1;
            if (nsdManager != null) {
                // The scanner and browse are stopped only when a browse listener exists; any
                // exception is logged and the remaining steps are skipped.
                if (mDiscoveryListener != null) {
                    networkPrinterScanner.stopScanning();
                    networkPrinterScanner = null;
                    nsdManager.stopServiceDiscovery(mDiscoveryListener);
                    // Clearing the listener makes a second stop do nothing;
                    // initializeDiscoveryListener builds a fresh one on the next start.
                    mDiscoveryListener = null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void restartDiscovery(final Context context) {
        // Flag set so the next start re-checks previously found printers; the stop is synchronous
        // here and the start follows 1 second later on a Timer thread.
        isRestarting = true;
        stopDiscovery();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                startDiscovery(context);
            }
        }, 1000);
    }

}
