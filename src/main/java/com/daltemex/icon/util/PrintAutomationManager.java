/*
 * Runs a plain TCP command server that drives the app from outside. startTestServer accepts
 * connections on port 5353 on a background thread and gives each client its own thread. Each read
 * of up to 1024 bytes is decoded as UTF-8, handled as one command by parseCommand, and answered
 * with a status string. Commands become local broadcasts sent through the Context stored by
 * startTestServer, so that call must come before any command arrives.
 */
package com.daltemex.icon.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.daltemex.icon.printer.printers.Printers;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class PrintAutomationManager {

    /**
     * Volatile so the accept loop sees changes from other threads. It is checked only between
     * accepts, so a change takes effect after the next connection.
     */
    private static volatile boolean needRun = true;
    /**
     * Overwritten by each startTestServer call and used by parseCommand for every broadcast.
     */
    private static Context context;

    public static void  startTestServer(Context context) {

        PrintAutomationManager.context = context;

        new Thread(new Runnable() {

            @Override
            public void run() {

                try
                {

                    // A bind failure lands in the catch below, and the server thread ends without
                    // accepting anything.
                    ServerSocket serverSocket = new ServerSocket(5353);
                    while (needRun) {
                        listenForSocket(serverSocket.accept());
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }).start();
    }

    private static void listenForSocket(Socket client) {

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    // isConnected stays true after the peer closes, so the loop actually ends on
                    // the -1 read or an exception.
                    while (client.isConnected()) {
                        // Each read is handled as one complete command, so a client should send
                        // one command per write and wait for the reply.
                        byte[] buffer = new byte[1024];
                        int nRead = client.getInputStream().read(buffer);

                        if(nRead == -1) {
                            break;
                        }

                        if(nRead > 0){
                            String cmd = new String(buffer, 0, nRead, "UTF-8");

                            byte[] retData = parseCommand(cmd).getBytes();
                            client.getOutputStream().write(retData, 0, retData.length);
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                } finally {
                    try {
                        // Runs on every exit path, so each client thread closes its own socket.
                        client.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        });

        t.start();

    }

    /**
     * Accepts "name=value" or the bare word "print", compared exactly with no trimming.
     * "open=a.lbl" splits into ["open", "a.lbl"]. Input with two "=" signs, or an unknown name,
     * does nothing and still returns "OK".
     */
    private static String parseCommand(String cmd){

        String sdcardDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        String retVal = "OK";

        String[] params = cmd.split("=");

        String command = "";
        String param = "";

        if(params.length == 2){

            command = params[0];
            param = params[1];

            switch (command){
                case ("open"): {
                    String fileName = param;
                    String fullPath = sdcardDir + "/" + fileName;

                    if(new File(fullPath).exists()) {
                        retVal = "OK";
                        try {

                            File file = new File(fullPath);

                            // Re-checks through canonical paths, so "open=../x.lbl" resolves
                            // outside Downloads and returns "File not found".
                            boolean exist = file.exists() && isInsideDirectory(new File(sdcardDir), file);


                            if(exist) {
                                Intent intent = new Intent("TEST_OPEN_LABEL");
                                intent.putExtra("FILE", fullPath);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                            else
                                retVal = "File not found";


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else retVal = "File not found";

                    break;
                }

                case ("setprinter"): {
                    String ipaddress = param;
                    // A broadcast is sent only for an IP that is already in the known printer
                    // list.
                    if (Printers.getInstance().hasPrinterWithIP(ipaddress)) {

                        Intent intent = new Intent("TEST_SETPRINTER");
                        intent.putExtra("IPADDRESS", ipaddress);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                    } else {
                        retVal = "Error. Cant find printer with IP Address " + ipaddress;
                    }
                    break;
                }

            }

        }
        else if(params.length == 1)
            if(params[0].equals("print")){
                // The print command takes no parameter and always returns "OK".
                Intent intent = new Intent("TEST_PRINT");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

        return retVal;
    }

    private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The appended separator keeps a sibling such as ".../Download2" from matching
        // ".../Download", and makes the base directory itself not match.
        return filePath.startsWith(basePath + File.separator);
    }
}
