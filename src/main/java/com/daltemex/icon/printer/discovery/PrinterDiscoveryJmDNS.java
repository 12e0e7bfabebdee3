/*
 * Finds network printers on the current Wi-Fi by running two searches at once: a JmDNS browse for
 * SERVICE_TYPE and a NetworkPrinterScanner sweep. Each hit is probed through
 * PrinterDriver.isDaltemexPrinter before it reaches the shared Printers registry. startDiscovery
 * records the Wi-Fi network ID and starts both searches only when that ID changes. stopDiscovery
 * tears them down on a background thread and resets the ID to -1, while restartDiscovery and
 * processOnWiFiStateChanged chain a stop and a later start. The multicast lock, scanner and JmDNS
 * instance are the state these calls share across threads.
 */
package com.daltemex.icon.printer.discovery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class PrinterDiscoveryJmDNS implements PrinterDiscoveryInterface {
    private static final String SERVICE_TYPE = "_pdl-datastream._tcp.local.";
    /**
     * Instance name JmDNS announces for this device: the device maker and model joined by " - ".
     */
    private static final String DALTEMEX_SERVICES = Build.MANUFACTURER + " - " + Build.MODEL;

    private final String TAG = "JmDNS";

    /**
     * Held while JmDNS runs so the Wi-Fi stack passes multicast packets; stopDiscovery sets it to
     * null once released, and restartDiscovery polls for that null as its sign that teardown is
     * done.
     */
    private volatile WifiManager.MulticastLock multicastLock;

    /**
     * ID of the Wi-Fi network discovery was last started for, -1 when stopped; startDiscovery
     * returns early when the current ID equals it, so repeated calls on the same network start
     * nothing new.
     */
    private volatile int currentNetworkID = -1;

    private Context context;

    private JmDNS jmdns;

    private SampleListener listener;

    private static boolean isServiceStoped = false;
    /**
     * Set by restartDiscovery and consumed once by checkPreviouslyFoundedPrinters after the next
     * start.
     */
    private boolean isRestarting = false;
    private NetworkPrinterScanner networkPrinterScanner;

    public PrinterDiscoveryJmDNS() {
    }

    @Override
    public void startDiscovery(Context context) {
        this.context = context;
        WifiManager wifi;
        wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (null == wifi)
            return;

        // With Wi-Fi off or no connection info nothing starts and currentNetworkID keeps its old
        // value.
        if (wifi.isWifiEnabled() && wifi.getConnectionInfo() != null) {
            int id = WifiUtil.getWiFiID(context);
            if (id == currentNetworkID) return;
            // Recorded before runJmDNS runs, so later calls for the same network return at the
            // check above.
            currentNetworkID = id;

            if (wifi.getConnectionInfo() != null)
                runJmDNS(wifi);
        }
    }

    /**
     * Asks the registry to re-check printers it already knows only on the first start after
     * restartDiscovery, then clears the flag so ordinary starts skip it.
     */
    private void checkPreviouslyFoundedPrinters(Context context) {
        if (isRestarting) {
            Printers.checkPreviouslyFoundedPrinters(context);
            isRestarting = false;
        }
    }

    private void runJmDNS(WifiManager wifi) {
        try {
            // Read first because JmDNS.create below binds to this address.
            InetAddress inetAddress = getInetAddress(wifi);

            this.multicastLock = wifi.createMulticastLock(context.getPackageName());
            // With reference counting each acquire must be matched by one release; stopDiscovery
            // performs that release.
            this.multicastLock.setReferenceCounted(true);
            this.multicastLock.acquire();

            // A scanner left from an earlier start is stopped before it is replaced, so only one
            // sweep reports into the registry at a time.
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
                    // Each address the sweep reports is probed; only a recognised type is added,
                    // named "Icon 900 Pro Turbo" for V3 and "Icon" otherwise, with the host name
                    // passed for both name arguments.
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
            // The sweep and the mDNS browse run at the same time, so either may report a printer
            // first; serviceResolved skips addresses already in the registry.
            networkPrinterScanner.scanNetworkForPrinters(context);

            listener = new SampleListener();
            jmdns = JmDNS.create(inetAddress, DALTEMEX_SERVICES);
            // From here JmDNS calls SampleListener as services of SERVICE_TYPE resolve or
            // disappear.
            jmdns.addServiceListener(SERVICE_TYPE, listener);

            checkPreviouslyFoundedPrinters(context);
        } catch (Exception ex) {
            ex.printStackTrace();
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

    @Override
    public void stopDiscovery() {
        // Teardown runs on its own thread so the call returns at once; callers that need the stop
        // finished must wait for multicastLock to become null, as restartDiscovery does.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reset first so a later startDiscovery on the same network is not skipped.
                    PrinterDiscoveryJmDNS.this.currentNetworkID = -1;

                    if (networkPrinterScanner != null) {
                        networkPrinterScanner.stopScanning();
                        networkPrinterScanner = null;
                    }

                    if (jmdns != null) {
                        // The listener is removed before the instance is closed so no more
                        // callbacks reach the registry during shutdown.
                        jmdns.removeServiceListener(SERVICE_TYPE, listener);
                        jmdns.unregisterAllServices();
                        jmdns.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block clears JmDNS and the lock even when closing throws
                    // IOException.
                    if (jmdns != null)
                        jmdns = null;
                    if (multicastLock != null) {
                        try {
                            // A reference-counted lock throws a RuntimeException when released
                            // more often than acquired; catching it still lets the field be
                            // cleared so a waiting restart can proceed.
                            multicastLock.release();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                        multicastLock = null;
                    }
                }
            }
        }).start();
    }

    @Override
    public void restartDiscovery(final Context context) {
        // Flag set before stopping so the start that follows re-checks previously found printers.
        isRestarting = true;
        stopDiscovery();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 500 ms until the stop thread has released and cleared the lock;
                // since the stop also reset currentNetworkID to -1, the following startDiscovery
                // does not return early on the same network.
                while (multicastLock != null) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                startDiscovery(context);
            }
        }).start();
    }

    @Override
    public void processOnWiFiStateChanged(final Context context, WifiManager wifiManager) {
        if (wifiManager.isWifiEnabled()) {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null) {
                int id = WifiUtil.getWiFiID(context);

                // Acts only on a switch to a different, fully associated network: an ID other than
                // -1 and the current one, and supplicant state COMPLETED; other states while Wi-Fi
                // is on are ignored.
                if (id != -1 && currentNetworkID != id) {
                    if (connectionInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                        // Stored now so repeated Wi-Fi events for this network are ignored while
                        // the restart is pending; stopDiscovery then resets it to -1, letting the
                        // delayed startDiscovery proceed.
                        currentNetworkID = id;

                        Printers.getInstance().clear(context);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                stopDiscovery();
                                try {
                                    // The 2-second pause gives the separate stop thread time to
                                    // close JmDNS and release the lock before the new start.
                                    Thread.sleep(2000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                startDiscovery(context);
                            }
                        }).start();
                    }

                }
            }
        } else {
            // Wi-Fi turned off: the registry is emptied and discovery stopped.
            Printers.getInstance().clear(context);
            stopDiscovery();
        }
    }

    private void stopIfRunningService() {
        if (!isServiceStoped) {
            currentNetworkID = -1;
            isServiceStoped = true;
            stopDiscovery();
        }
    }

    private InetAddress getInetAddress(WifiManager wifiManager) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        int intaddr = wifiInfo.getIpAddress();

        // WifiInfo reports the IPv4 address with the lowest byte first
        byte[] byteaddr = new byte[]{(byte) (intaddr & 0xff), (byte) (intaddr >> 8 & 0xff),
                (byte) (intaddr >> 16 & 0xff), (byte) (intaddr >> 24 & 0xff)};
        // Example: an intaddr of 0x0101A8C0 yields the bytes C0, A8, 01, 01, that is 192.168.1.1.
        InetAddress addr = null;
        try {
            addr = InetAddress.getByAddress(byteaddr);
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
        }
        return addr;
    }

    private final class SampleListener implements ServiceListener {

        @Override
        public void serviceAdded(javax.jmdns.ServiceEvent event) {
        }

        @Override
        public void serviceRemoved(javax.jmdns.ServiceEvent event) {
            String daltemexServiceIP = null;
            // The removed service's first IPv4 address identifies the printer; without one, the
            // registry is asked for the address stored under the service name, and nothing happens
            // if it has none.
            if (event.getInfo().getInet4Addresses() != null && event.getInfo().getInet4Addresses().length != 0) {
                daltemexServiceIP = event.getInfo().getInet4Addresses()[0].getHostAddress();
            }
            boolean validService = daltemexServiceIP != null && daltemexServiceIP.length() > 0;
            if (validService) {
                Printers.getInstance().removeIfNotAvailable(context, daltemexServiceIP, false);
            } else {
                daltemexServiceIP = Printers.getInstance().getIPAddressByServiceName(event.getInfo().getName(), true);
                if (daltemexServiceIP != null) {
                    Printers.getInstance().removeIfNotAvailable(context, daltemexServiceIP, false);
                }
            }
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void serviceResolved(javax.jmdns.ServiceEvent event) {
            event.getInfo().getName();

            // Full service details are fetched from JmDNS by type and name; these are what the
            // registry stores.
            ServiceInfo serviceInfo = jmdns.getServiceInfo(event.getType(), event.getName());

            final Inet4Address[] inet4Addresses = event.getInfo().getInet4Addresses();
            if (inet4Addresses == null || inet4Addresses.length == 0) return;

            String hostAdress = inet4Addresses[0].getHostAddress();

            // Known addresses return before the probe, so a printer already found by the sweep is
            // neither probed nor added again.
            if (Printers.getInstance().isPrinterAlreadyAdded(hostAdress)) {
                return;
            }

            // Only a recognised type is added, with the V3 flag taken from the probe.
            Enums.PrinterType printerType = PrinterDriver.isDaltemexPrinter(hostAdress);
            if (printerType != Enums.PrinterType.Unknown) {
                Printers.getInstance().add(context, serviceInfo, printerType == Enums.PrinterType.V3);
            }
        }
    }
}
