package com.daltemex.icon.core;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files in the app's external working folder (AppConfig.getApplicationWorkingDir), such as the
 * "saved", "tmp" and "fonts" folders, and plain file copies.
 */
public class FileIO {

    /**
     * The working folder, with a trailing separator.
     */
    public static String getDir() {
        return AppConfig.getApplicationWorkingDir() + File.separator;
    }

    /**
     * A folder inside the working folder, with a trailing separator.
     */
    public static String getDir(String name) {
        return getDir() + name + File.separator;
    }

    public static void createDir(String name) {
        new File(getDir(name)).mkdirs();
    }

    /**
     * The full path of a file in a folder of the working folder; the file need not exist.
     */
    public static String getFileName(String dir, String name) {
        return getDir(dir) + name;
    }

    /**
     * Copies a file, replacing the target. Returns false when the source can't be read or the
     * target can't be written.
     */
    public static boolean copy(String from, String to) {
        try {
            copyStream(new FileInputStream(from), to);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void copyAsset(Context context, String asset, String to) {
        try {
            copyStream(context.getAssets().open(asset), to);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole file, or null when it can't be read.
     */
    public static byte[] readDataFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void copyStream(InputStream in, String to) throws IOException {
        File target = new File(to);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8 * Const.KB];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
