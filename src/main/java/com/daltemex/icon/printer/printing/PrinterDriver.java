/*
 * Talks to label printers over a TCP socket on a fixed port: it streams generated .prn files for a
 * print job, sends short ESC commands from CommandBytes and reads their raw replies, and probes an
 * address to tell printer generations apart. Every network entry point first waits in checkBusy on
 * the shared static isBusy flag, so only one exchange with a printer runs at a time across all
 * driver instances, and each entry point clears the flag when it finishes or fails. Progress,
 * completion and status failures reach the rest of the app as local broadcasts, and printer
 * reachability is recorded in the Printers singleton.
 */
package com.daltemex.icon.printer.printing;

import android.content.Context;
import android.content.Intent;

import com.daltemex.icon.constants.AppConstant;
import com.daltemex.icon.constants.Paths;
import com.daltemex.icon.data.addressbook.AddressBook;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.printer.PrintOptions;
import com.daltemex.icon.printer.printers.PrinterInfo;
import com.daltemex.icon.printer.printers.Printers;
import com.daltemex.icon.services.SrvPrint;
import com.daltemex.icon.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

@SuppressWarnings("ConstantConditions")
public class PrinterDriver {
    private PrinterInfo printer;
    /**
     * Static, so shared by every driver instance; volatile, so a flag cleared on one thread is
     * seen by a thread polling in checkBusy.
     */
    private static volatile boolean isBusy;

    public void setPrinter(PrinterInfo printer) {
        this.printer = printer;
    }

    public PrinterInfo getPrinter() {
        return printer;
    }

    /**
     * The address comes from printer, so setPrinter must have been called first; the reply is
     * decoded by send.
     */
    public String getUpdateStatus(Context context) {
        return send(context, Enums.DataSendType.CartridgeInfo, null, printer.getAddress(), CommandBytes.getUpdateStatus());
    }

    public String getFirmwareVersion(Context context) {
        return send(context, Enums.DataSendType.FirmwareInfo, null, printer.getAddress(), CommandBytes.getVersionInformation());
    }

    /**
     * Resolves the name inside the app's private files directory, the same place openFileInput
     * reads from.
     */
    private boolean fileExist(Context ctx, String fileName) {
        String path = ctx.getFileStreamPath(fileName).getAbsolutePath();
        File file = new File(path);

        return file.exists();
    }

    public PrintFilesResult printFiles(Context ctx) {
        checkBusy();

        Socket socket = null;
        try {
            Utility.clearPrnDirectoryBeforePrint();

            int internalCopies = PrintOptions.getInstance().getCount();
            int externalCopies;

            // When every checked address gets its own labels, total copies are addresses times
            // count: 2 addresses and a count of 3 give 6, while printing only the displayed label
            // gives just 3.
            if (!PrintOptions.getInstance().isPrintOnlyDisplayedLabel()) {
                externalCopies = AddressBook.getCheckedAddressesCount();

                externalCopies *= internalCopies; // total labels count we gonna print;
            } else {
                externalCopies = internalCopies;
            }

            String[] prnFiles = Paths.getPrnFiles(ctx);
            // File.list has no order: sent in the order they were made (000.prn, 001.prn, ... 1000.prn)
            Arrays.sort(prnFiles, (a, b) -> a.length() != b.length() ? a.length() - b.length() : a.compareTo(b));

            // Counts down as files go out: with 3 files and 6 copies it starts at 18, and 18, 17
            // and 16 are broadcast after the first, second and third file.
            int totalCount = prnFiles.length * externalCopies;
            socket = new Socket();
            socket.setReuseAddress(true);
            // A timeout or refused connection throws here and lands in the catch below, which
            // reports a lost connection.
            socket.connect(new InetSocketAddress(this.printer.getAddress(), AppConstant.DALTEMEX_PRINTER_PORT), AppConstant.CONNECTION_TIMEOUT);

            boolean isError = false;

            for (String prn : prnFiles) {

                if (fileExist(ctx, prn)) {
                    if (ctx == null) {
                        isError = true;
                        break;
                    }

                    // Each file is copied to the same socket stream in 1 KB chunks; the stream
                    // itself is left open, since closing a socket's output stream closes the
                    // socket.
                    FileInputStream in = ctx.openFileInput(prn);
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    OutputStream out = socket.getOutputStream();

                    try {
                        while ((bytesRead = in.read(buffer)) > 0) {
                            out.write(buffer, 0, bytesRead);
                        }
                    } finally {
                        in.close();
                    }

                    // The remaining count is broadcast before the decrement, and the file is
                    // deleted from disk only after all its bytes have been written.
                    sendRemainingCopies(totalCount, ctx);
                    Paths.removePrnFile(prn, ctx);
                    out.flush();
                    totalCount -= 1;

                }
            }

            // Shutting down output tells the printer no more data follows before the socket is
            // closed.
            socket.shutdownOutput();
            socket.close();
            isBusy = false;

            if (isError) {
                isBusy = false;
                SrvPrint.sendJobStatus(ctx, SrvPrint.PrintStatus.PrintingERROR, 0, "");

                return PrintFilesResult.Exception;
            } else {
                sendPrintingFinished(ctx);

                return PrintFilesResult.OK;
            }
        } catch (Exception ex) {
            // Any failure, from clearing the directory to a write, releases the busy flag, closes
            // the socket if one was created and reports a lost connection with code 1.
            isBusy = false;

            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            SrvPrint.sendErrorOcured(ctx);
            SrvPrint.sendJobStatus(ctx, SrvPrint.PrintStatus.PrintingConnectionLOST, 1, "");

            return PrintFilesResult.Exception;
        }
    }


    /**
     * Broadcast failures are only logged, so they never abort the print loop.
     */
    private void sendRemainingCopies(int count, Context ctx) {
        Intent intent = new Intent("com.daltemex.icon.ACTION_PRINTING_STATUS");
        intent.putExtra("PRINTER_JOB_COPIES_COUNT", count);

        try {
            android.support.v4.content.LocalBroadcastManager
                    .getInstance(ctx)
                    .sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void sendPrintingFinished(Context ctx) {
        Intent intent = new Intent("com.daltemex.icon.ACTION_PRINTING_FINISHED");
        try {
            android.support.v4.content.LocalBroadcastManager
                    .getInstance(ctx)
                    .sendBroadcast(intent);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void sendFailedToGetStatus(Context ctx) {
        Intent intent = new Intent("com.daltemex.icon.ACTION_PRINTER_CANT_GET_STATUS");
        try {
            android.support.v4.content.LocalBroadcastManager
                    .getInstance(ctx)
                    .sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passing a socket reuses it and leaves it open afterwards; passing null opens and closes a
     * dedicated connection.
     */
    public byte[] getPrinterStatus(Socket socket) {
        return getBytesResponce(socket, this.printer.getAddress(), CommandBytes.getPrinterStatus());
    }

    /**
     * Sends the command, then polls five times at 200 ms, appending whatever bytes are available,
     * so data arriving after about one second is not read. The whole 1000-byte backing array is
     * returned, zero-padded past the data; any exception, including more than 1000 bytes arriving,
     * leaves the result null.
     */
    private static byte[] getBytesResponce(Socket existingSocket, String ipAddress, byte[] commandBytes) {
        checkBusy();
        isBusy = true;

        boolean isOwnSocket = (existingSocket == null);
        Socket socket = null;
        OutputStream out = null;
        InputStream in = null;
        byte[] result = null;
        ByteBuffer buffer = ByteBuffer.allocate(1000);

        try {

            if (existingSocket == null) {
                socket = new Socket();
                socket.setReuseAddress(true);
                socket.connect(new InetSocketAddress(ipAddress, AppConstant.DALTEMEX_PRINTER_PORT), AppConstant.CONNECTION_TIMEOUT);
            }
            else {
                socket = existingSocket;
            }

            out = socket.getOutputStream();
            in = socket.getInputStream();

            out.write(commandBytes);
            out.flush();
            int counter = 0;

            while (counter++ < 5) {
                int dataSize = in.available();
                byte[] temp = new byte[dataSize];
                in.read(temp);
                buffer.put(temp);

                Thread.sleep(200);
            }

            Printers.getInstance().resetPrinterErrorCounter(); // printer responded, so the connection is ok
            result = buffer.array();
        } catch (Exception ex) {

        } finally {

            try {
                isBusy = false;

                // only a socket opened here gets closed here
                if (isOwnSocket) {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                    if (socket != null) {
                        socket.close();
                    }
                }
            } catch (Exception e) {

            }
        }

        return result;
    }

    /**
     * Opens its own connection, sends ESC 'V' and waits up to about 400 ms for the first data, of
     * which at most 40 bytes are read. A reply starting with ID: gives V1V2 and SN: gives V3; no
     * reply, another prefix or any error gives Unknown.
     */
    public static Enums.PrinterType isDaltemexPrinter(String ipAddress) {
        checkBusy();
        isBusy = true;
        Socket socket = new Socket();

        try {
            socket.setReuseAddress(true);
            socket.connect(new InetSocketAddress(ipAddress, AppConstant.DALTEMEX_PRINTER_PORT), AppConstant.CONNECTION_TIMEOUT);

            OutputStream out = socket.getOutputStream();
            InputStream in = socket.getInputStream();

            out.write(CommandBytes.checkData);
            out.flush();

            byte[] idResponce = new byte[40];

            int counter = 0;
            while (counter++ < 4) {
                if (in.available() <= 0) {
                    Thread.sleep(100);
                }
                else {
                    byte[] temp = new byte[40];
                    in.read(temp);
                    idResponce = temp;
                    break;
                }
            }

            // Closed here and again in finally; closing an already closed socket does nothing.
            in.close();
            out.close();
            socket.close();

            // If nothing arrived, the zero-filled array matches neither prefix below.
            String id = new String(idResponce, "ASCII");
            if (id.startsWith("ID:")) {
                return Enums.PrinterType.V1V2;
            }
            else if (id.startsWith("SN:")) {
                return Enums.PrinterType.V3;
            }

            return Enums.PrinterType.Unknown;
        } catch (Exception ex) {
            return Enums.PrinterType.Unknown;
        } finally {
            try {
                socket.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            isBusy = false;
        }
    }

    /**
     * Wraps getBytesResponce and records the outcome in Printers: a reply marks the printer
     * enabled and is returned as ASCII text, no reply marks it disabled and bumps the connection
     * error counter before returning null, and an exception returns a fixed message instead.
     */
    private static String send(Context ctx, Enums.DataSendType sendType, Socket existingSocket, String ipAddress, byte[] sendBytes) {
        boolean isAlive = false;

        try {
            byte[] bytes = getBytesResponce(existingSocket, ipAddress, sendBytes);

            if (bytes != null) {
                isAlive = Printers.getInstance().setPrinterEnableByIpAddress(ipAddress, true);

                return new String(bytes, "ASCII");
            }
            else {
                isAlive = Printers.getInstance().setPrinterEnableByIpAddress(ipAddress, false);
                Printers.getInstance().incrementConnectionErrorCounter(ctx);

                return null;
            }
        } catch (Exception ex) {
            isAlive = Printers.getInstance().setPrinterEnableByIpAddress(ipAddress, false);

            return "Network device is unreachable";
        } finally {

            if (sendType == Enums.DataSendType.CartridgeInfo && isAlive){
                sendFailedToGetStatus(ctx);
            }
        }
    }

    /**
     * Interruptions are logged and the loop continues, so this returns only once isBusy is false,
     * and it then sets isBusy for the caller.
     */
    private static synchronized void checkBusy() {
        // Being static synchronized, the waiting thread holds the class lock while it sleeps, so
        // other callers queue on the lock instead of all polling, and the check and the set below
        // happen as one step.
        while (isBusy) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        isBusy = true;
    }

    /**
     * printFiles returns OK after the finished broadcast and Exception on both of its failure
     * paths.
     */
    public enum PrintFilesResult {
        OK,
        ErrorWhilePrinting,
        Exception,
        Unknown,
    }
}
