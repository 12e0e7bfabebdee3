/*
 * Finds printers on the local Wi-Fi subnet by sending an IPP Get-Printer-Attributes request over
 * HTTP to port 631 of each address. It keeps those whose reply names a Daltemex Icon device.
 * scanNetworkForPrinters takes the device's address without its last octet and probes the
 * addresses stored for this Wi-Fi network on one thread. It probes the rest of 0..255 in five
 * ranges on five threads, passes each hit to the printer-found callback and runs the completion
 * callback when the fifth range thread ends. IsDaltemexPrinterForIPAddress builds the request with
 * WriteIPPHeader and WriteTagAttributeValue and decodes the reply with ParseHeader and
 * ParseAttribute.
 */
package com.daltemex.icon.printer.discovery;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.daltemex.icon.printer.printers.PrinterInfo;
import com.daltemex.icon.util.WifiUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkPrinterScanner
{
    private static String TAG =  "NetworkScanner";
    /**
     * Static, so it is shared by all instances and threads; each probe takes the next value as its
     * IPP request id.
     */
    private static int _request_id = 1;

    /**
     * Set true when a scan starts, and set false just before the completion callback runs.
     */
    public static volatile boolean isScanning = false;

    private volatile boolean shouldStopScanning = false;
    /**
     * Counts finished range threads; the scan is complete when it reaches 5, one for each range.
     */
    private volatile AtomicInteger counterFinish = new AtomicInteger();

    private OnNetworkScanningBegan _onNetworkScanningBegan;
    private OnNetworkScanningCompleted _onNetworkScanningCompleted;
    private OnPrinterFound _onPrinterFound;
    private ArrayList<String> knownIPAddresses;

    interface OnNetworkScanningBegan{
        abstract void OnEvent();
    }

    public void setOnNetworkScanningBegan(OnNetworkScanningBegan listener) {
        _onNetworkScanningBegan = listener;
    }

    interface OnNetworkScanningCompleted{
        abstract void OnEvent();
    }

    public void setOnNetworkScanningCompleted(OnNetworkScanningCompleted listener) {
        _onNetworkScanningCompleted = listener;
    }

    interface OnPrinterFound{
        abstract void OnEvent(PrinterInfo printerInfo);
    }

    public void setOnPrinterFoundCallback(OnPrinterFound callback) {
        _onPrinterFound = callback;
    }

    // Write the fixed size fields to the ipp message byte buffer and return the offset after them.
    private int WriteIPPHeader(byte[] buffer, int request_id) {
        int offset = 0;
        // A null buffer gets nothing and the result is 0; otherwise 8 bytes are written and the
        // result is always 8.
        if (buffer != null) {
            // IPP version 2.0
            buffer[offset] = 0x02;
            offset++;
            buffer[offset] = 0x00;
            offset++;

            // Operation id
            buffer[offset] = 0x00;
            offset++;
            // Operation 0x000B is Get-Printer-Attributes in IPP.
            buffer[offset] = 0x0B;
            offset++;

            //RequestID - Coded in MSB order.
            buffer[offset] = (byte) (request_id >> 24);
            offset++;
            buffer[offset] = (byte) (request_id >> 16);
            offset++;
            buffer[offset] = (byte) (request_id >> 8);
            offset++;
            buffer[offset] = (byte) (request_id >> 0);
            offset++;
        }
        return offset;
    }

    /**
     * Encodes one IPP attribute as tag, 2-byte name length, name, 2-byte value length and value,
     * and returns the offset just past it. Example: tag 0x48 with "attributes-natural-language"
     * (27 bytes) and "en" takes 1+2+27+2+2 = 34 bytes. There is no bounds check, so the caller's
     * buffer must hold every attribute.
     */
    private int WriteTagAttributeValue(int offset, byte[] buffer, byte tag, String attr, String val) {
        buffer[offset] = tag;
        ++offset;

        // The high byte of the name length is always 0 and the low byte is a cast, so names must
        // stay under 256 bytes.
        buffer[offset] = 0;
        ++offset;

        // getBytes uses the platform default charset for both name and value.
        byte[] attr_buffer = attr.getBytes();
        int attr_sz = attr_buffer.length;
        buffer[offset] = (byte) attr_sz;
        offset++;

        System.arraycopy(attr_buffer, 0, buffer, offset, attr_buffer.length);
        offset += attr_buffer.length;

        byte[] val_buffer = val.getBytes();
        // An empty value writes length 0 and no value bytes.
        int val_sz = TextUtils.isEmpty(val) ? 0 : val_buffer.length;
        buffer[offset] = (byte) (val_sz >> 8);
        offset++;
        buffer[offset] = (byte) (val_sz >> 0);
        offset++;

        System.arraycopy(val_buffer, 0, buffer, offset, val_buffer.length);
        offset += val_buffer.length;
        return offset;
    }

    private String getLocalIpAddress(Context ctx) {
        try {
            WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String addr = Formatter.formatIpAddress(wifiInfo.getIpAddress());
            addr = addr.substring(0, addr.lastIndexOf('.'));
            return addr;
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return null;
    }

    /**
     * Stores the addresses under the current Wi-Fi network id from WifiUtil, the same key
     * getKnownIpAddressesForNetwork reads, so later scans on that network probe them first.
     */
    public static void setPrefKeyKnownIpAddresses(Context context, String[] ips) {
        int networkId = WifiUtil.getWiFiID(context);
        SQLDBHelper helper = new SQLDBHelper(context);
        helper.writeIPAddresses(ips, networkId);
    }

    private static ArrayList<String> getKnownIpAddressesForNetwork(Context context) {
        int networkId = WifiUtil.getWiFiID(context);
        SQLDBHelper helper = new SQLDBHelper(context);
        return helper.getIPAddressesForNetworkWithID(networkId);
    }


    /**
     * Resets the stop flag and finish counter, fires the began event on the caller's thread, then
     * starts the probe threads and returns without waiting for them.
     */
    public void scanNetworkForPrinters(Context context)
    {
        shouldStopScanning = false;
        counterFinish.set(0);

        final String localIP =  getLocalIpAddress(context);
        if (_onNetworkScanningBegan != null ) {
            _onNetworkScanningBegan.OnEvent();
        }
        // Read on the calling thread, before any range thread starts, because the range threads
        // use this list to skip addresses.
        knownIPAddresses = getKnownIpAddressesForNetwork(context);

        isScanning = true;
        if (knownIPAddresses != null && knownIPAddresses.size() > 0) {
            scanKnownIPFirst(knownIPAddresses, localIP);
        }

        new Thread(new Runnable() {
            public void run() {
                try {
                    // The ranges 0–50, 51–101, 102–152, 153–203 and 204–255 cover every last octet
                    // exactly once. Each call only starts its own thread, so the ranges run in
                    // parallel and this thread ends right away.
                    ScanNetworkForPrinters(localIP, 0, 50);
                    ScanNetworkForPrinters(localIP, 51, 101);
                    ScanNetworkForPrinters(localIP, 102, 152);
                    ScanNetworkForPrinters(localIP, 153, 203);
                    ScanNetworkForPrinters(localIP, 204, 255);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Range threads check the flag before each address, so a probe already under way still
     * finishes; the known-address thread does not check it.
     */
    public void stopScanning() {
        shouldStopScanning = true;
    }


    private int scanKnownIPFirst(final ArrayList<String> ips, final String localIPAddress) {
        new Thread(new Runnable() {
            public void run() {
                for (String ipAddress : ips) {
                    if (ipAddress.startsWith(localIPAddress)) {
                        PrinterInfo info = IsDaltemexPrinterForIPAddress(ipAddress);
                        if (info != null) {
                            AddPrinterToArray(info);
                        }
                    }
                }
            }
        }).start();
        // Example: 3 known addresses give 1500.
        return (500 * ips.size()); /// estimated time: number of known IPs * connect timeout.
    }


    private void ScanNetworkForPrinters(final String localIP, final int start, final int stop)
    {
        new Thread(new Runnable() {
            public void run() {
                // The bound is inclusive, so stop itself is probed.
                for (int i=start; i<=stop && !shouldStopScanning; i++) {
                    String strIPAddress = localIP + "." + i;
                    if (knownIPAddresses.contains(strIPAddress)) {
                        continue; // known IPs are checked separately.
                    }
                    PrinterInfo info = IsDaltemexPrinterForIPAddress(strIPAddress);
                    if (info != null) {
                        AddPrinterToArray(info);
                    }
                }

                // incrementAndGet lets only the fifth thread to finish see 5, so completion runs
                // once per scan.
                if(_onNetworkScanningCompleted != null && counterFinish.incrementAndGet() == 5) {
                    isScanning = false;
                    _onNetworkScanningCompleted.OnEvent();
                }

            }
        }).start();
    }


    /**
     * synchronized, so callbacks from the parallel probe threads reach the listener one at a time.
     */
    private synchronized void AddPrinterToArray(PrinterInfo info)
    {
        if (_onPrinterFound != null) {
            _onPrinterFound.OnEvent(info);
        }
    }

    /**
     * Returns a PrinterInfo only for a response with status 0..2, version 0x0200, and a dns-sd
     * name containing "icon-" or "daltemex icon". Any exception or parse failure gives null.
     */
    private PrinterInfo IsDaltemexPrinterForIPAddress(String ipAddress)
    {
        // Replaced by the response bytes once the read succeeds.
        byte[] buffer = new byte[1024];

        InputStream reader = null;
        try {
            String str_url = String.format("http://%s:%d", ipAddress, 631);
            URL url = new URL(str_url);

            URLConnection con = null;

            // Post-increment, so the first probe uses id 1.
            int req_id = _request_id++;
            String printer = String.format("ipp://%s:%d/%s", ipAddress, 631, "ipp/print");
            byte[] bfrIPPCmd = new byte[1024];
            int offset = 0;

            offset = WriteIPPHeader(bfrIPPCmd, req_id);
            // Byte 1 opens the operation-attributes group.
            bfrIPPCmd[offset] = 1;
            offset++;  /* operation-attributes-tag */
            offset = WriteTagAttributeValue(offset, bfrIPPCmd, (byte) 0x47, "attributes-charset", "utf-8");
            offset = WriteTagAttributeValue(offset, bfrIPPCmd, (byte) 0x48, "attributes-natural-language", "en");
            // printer-uri points at ipp/print on the same host and port.
            offset = WriteTagAttributeValue(offset, bfrIPPCmd, (byte) 0x45, "printer-uri", printer);
            offset = WriteTagAttributeValue(offset, bfrIPPCmd, (byte) 0x44, "requested-attributes", "daltemex-icon-status");
            // An empty name adds another value to the preceding requested-attributes, so five
            // keywords are requested in all.
            offset = WriteTagAttributeValue(offset, bfrIPPCmd, (byte) 0x44, "", "daltemex-icon-version");
            offset = WriteTagAttributeValue(offset, bfrIPPCmd, (byte) 0x44, "", "printer-uuid");
            offset = WriteTagAttributeValue(offset, bfrIPPCmd, (byte) 0x44, "", "printer-dns-sd-name");
            offset = WriteTagAttributeValue(offset, bfrIPPCmd, (byte) 0x44, "", "printer-name");

            // Byte 3 ends the attributes; the rest of the 1024-byte array stays zero.
            bfrIPPCmd[offset] = 3;
            offset++;

            con = url.openConnection();
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/ipp; charset=UTF-8");
            // The whole 1024-byte array is written below, so the declared length matches what is
            // sent.
            con.setRequestProperty("Content-Length", String.valueOf(buffer.length));
            // The 500 ms limit covers only connecting; each read of the response may take 5 s.
            con.setConnectTimeout(500);
            con.setReadTimeout(5000);
            DataOutputStream output = new DataOutputStream(con.getOutputStream());
            output.write(bfrIPPCmd);
            output.flush();

            reader = con.getInputStream();

            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int n;
            // Reads until end of stream, so the reply is kept whole even when it is longer than
            // 1024 bytes.
            while ((n = reader.read(chunk)) != -1) {
                sb.write(chunk, 0, n);
            }
            buffer = sb.toByteArray();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
        Header header = ParseHeader(buffer);
        if (header == null) {
            return null;
        }
        // IPP status codes 0x0000 to 0x0002 are the successful-ok range.
        if (header.Status > 2 || header.Status < 0){ // the printer has an error or we cannot contact the printer.
            return null;
        }
        // A reply starting with bytes 02 00 gives version 0x0200.
        if (0x0200 != header.Version) {
            return null;
        }
        // Parsing starts at byte 8, just after the header that ParseHeader read.
        AtomicInteger idx = new AtomicInteger(8);
        Map<String, Attribute> attributes = new HashMap<String, Attribute>();
        byte last_group_tag = 0;
        boolean in_media_col = false;
        while (idx.intValue() < buffer.length - 1) {
            try {
                Attribute attr = ParseAttribute(buffer, idx);
                if (attr == null) {
                    break;
                }
                // Delimiters and the extra values of a multi-valued attribute have empty names and
                // are not stored; for a repeated name, the last one read wins.
                if (!attr.key.isEmpty()) {
                    attributes.put(attr.key, attr);
                }

                // Tags below 0x10 are group delimiters, and last_group_tag holds the current
                // group; group 4 is printer attributes.
                if (attr.tag < 0x10) {
                    if (last_group_tag != attr.tag) {
                        in_media_col = false;
                        last_group_tag = attr.tag;
                    }
                }
                else {
                    if (4 == last_group_tag && !in_media_col) {
                        // Tag 52 (0x34) begins a collection; the flag is set only when that
                        // collection is media-col-database.
                        if (52 == attr.tag && attr.key.indexOf("media-col-database") == 0) {
                            in_media_col = true;
                        }
                        else {
                            in_media_col = false;
                        }
                    }
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
                // A parse error ends the loop, but the attributes already read are still checked
                // below.
                break;
            }
        }

        // only printers announcing themselves as Daltemex Icon via their dns-sd name are accepted.
        if (attributes.containsKey("printer-dns-sd-name")
             && (attributes.get("printer-dns-sd-name").val.toLowerCase().contains("icon-")
              || attributes.get("printer-dns-sd-name").val.toLowerCase().contains("daltemex icon")))
        {
            Attribute uuidAttr = attributes.get("printer-uuid");
            // The readable name is built from the last six characters of the uuid.
            if (uuidAttr == null || uuidAttr.val == null || uuidAttr.val.length() < 6) {
                return null;
            }
            String uuid = uuidAttr.val;
            // Example: a uuid ending in "1a2b3c" gives "ICON-1a2b3c.local", used as both host name
            // and readable name.
            String readableName = "ICON-" + uuid.substring(uuid.length() - 6) + ".local";
            PrinterInfo info = new PrinterInfo();
            info.setAddress(ipAddress);
            info.setHostName(readableName);
            info.setReadableName(readableName);
            return info;
        }
        return null;
    }


    /* Parses the attribute starting at offset idx of buffer and advances idx past it.
       Returns null if there is nothing left to parse. */
    private Attribute ParseAttribute(byte[] buffer, AtomicInteger idx)
    {
        if (buffer == null || idx.intValue() >= buffer.length) {
            return null;
        }

        Attribute attr = new Attribute();
        attr.tag = buffer[idx.intValue()];
        attr.int_value = 0;
        attr.key = "";
        attr.val = "";
        // Delimiter tags 1, 3, 4 and 5 take one byte and carry no name or value.
        switch (attr.tag) {
            case 1:
            case 3:
            case 4:
            case 5:
                idx.set(idx.intValue() + 1);
                return attr;
        }

        int pos = idx.intValue();
        // Too few bytes for a name length, so idx moves to the end and the caller's loop stops.
        if (pos + 2 >= buffer.length) {
            idx.set(buffer.length);
            return attr;
        }
        int key_sz = ((buffer[pos + 1] & 0xff) << 8) | (buffer[pos + 2] & 0xff);
        // A name longer than 127 is not read; idx moves past the tag and length bytes, and the
        // attribute comes back with an empty key.
        if (key_sz > 127) {
            idx.set(pos + 3);
            return attr;
        }
        attr.key_sz = key_sz;

        idx.set(pos + 3); /* Tag and 2 size*/

        // The +1 also makes sure both value-length bytes after the name lie inside the buffer.
        if (idx.intValue() + attr.key_sz + 1 >= buffer.length) {
            idx.set(buffer.length);
            return attr;
        }

        byte[] key = Arrays.copyOfRange(buffer, idx.intValue(), idx.intValue() + Math.abs(attr.key_sz));
        attr.key = new String(key);

        idx.set(idx.intValue() + attr.key_sz);      /* increment past name*/

        int val_sz = ((buffer[idx.intValue()] & 0xff) << 8) | (buffer[idx.intValue() + 1] & 0xff);
        if (val_sz > 127) {
            idx.set(idx.intValue() + 2);
            return attr;
        }
        attr.val_sz = val_sz;

        idx.set(idx.intValue() + 2); /* keep pointer in sync*/

        // A value running past the end moves idx to the end and returns the name with an empty
        // value.
        if (idx.intValue() + attr.val_sz > buffer.length) {
            idx.set(buffer.length);
            return attr;
        }

        // Tags 0x21, 0x22 and 0x23 (integer, boolean, enum) are decoded big-endian into int_value,
        // so 00 00 01 2C gives 300; other tags become strings in the platform charset.
        if (attr.tag == 0x21 ||
            attr.tag == 0x22 ||
            attr.tag == 0x23
            ) {
            for (int i = 0; i < attr.val_sz; i++) {
                attr.int_value |= (int) ((((long) (buffer[idx.intValue() + i] & 0xff)) << (attr.val_sz - i - 1) * 8));
            }
        } else {
            byte[] val = Arrays.copyOfRange(buffer, idx.intValue(), idx.intValue() + attr.val_sz);
            attr.val = new String(val);
        }

        idx.set(idx.intValue() + attr.val_sz);

        return attr;
    }



    /**
     * Reads version from bytes 0–1, status from bytes 2–3 and request id from bytes 4–7, each high
     * byte first; fewer than 8 bytes gives null.
     */
    private Header ParseHeader( byte[] buffer)
    {
        if (buffer == null || buffer.length < 8) {
            return null;
        }
        Header header = new Header();
        header.Version = (short)buffer[0] << 8 | buffer[1];
        header.Status = (short)buffer[2] << 8 | buffer[3];
        header.requestId = (short)buffer[4] << 24 | (short)buffer[5] << 16 | (short)buffer[6] << 8 | buffer[7];
        return header;
    }

}
