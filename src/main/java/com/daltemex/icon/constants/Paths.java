/*
 * Static helpers that place working files in the app's private files directory, plus a log file in
 * public Downloads. Print data files are named from a zero-padded label index with a .prn
 * extension, and they can be created, listed, deleted one by one or cleared in bulk. The camera
 * image lives at tmp_images/new_image.png. getUriToInternalImageFile creates it and exposes it
 * through a FileProvider URI, getCapturedImageFile returns the same path for reading, and
 * removeImageFile deletes it. The remaining constants name folders and files used for saved,
 * Dropbox, DPost and font data.
 */
package com.daltemex.icon.constants;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;

public class Paths {
    /**
     * getPrnFiles matches this suffix case-insensitively at the end of a name, while clearPrnFiles
     * deletes any name containing it anywhere.
     */
    private static final String PRN_EXTENSION = ".prn";
    private static final String TMP_IMAGE_FILE_NAME = "new_image.png";
    public final static String TMP_DPOST_DOWNLOADED_FILE = "dpost_image.zip";
    public final static String TMP_IMAGESFOLDER = "tmp_images/";
    /**
     * FileProvider.getUriForFile throws IllegalArgumentException unless a provider with this exact
     * authority is declared.
     */
    private final static String CAPTURE_IMAGE_FILE_PROVIDER = "com.daltemex.icon.fileprovider";

    public final static String EXTENTION = ".DaltemexLbl";
    public final static String SAVED = "saved";
    public final static String MERGE = "merge";
    public final static String TMP = "tmp";
    public final static String DROPBOXFOLDERNAME = "dropbox";
    public final static String SAVEDTEMPLATESFOLDER = "saved_templates";
    public final static String DPOSTFOLDER = "dpost_templates";
    public final static String DELTED_TEMPLATES_FILE_NAME = "deleted_templates";
    public final static String FAVORITES_CATALOG_FILE_NAME = "FavoritesCatalog.txt";
    public final static String DPOST_STRUCTURE_FILE_NAME = "sales_product_structure.xml";
    public final static String FONTS = "fonts";

    /**
     * Returns the absolute path of an empty DaltemexLogCpp.txt in public Downloads. An existing
     * file is deleted and recreated to clear it, and the method returns "" if the Downloads
     * directory is missing or file creation throws.
     */
    public static String getCppLogFilePath() {

        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (dir.exists()) {
            File file = new File(dir, "DaltemexLogCpp.txt");



            // createNewFile returning false without throwing still leads to the path being
            // returned.
            if (!file.exists()){
                try {
                    file.createNewFile();
                    return file.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {

                //Clearing the file content
                file.delete();
            // Recreating the file right after the delete leaves an empty file at the same path.
            try {
                file.createNewFile();
                return file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
        }
        // An empty string is the only failure signal callers receive.
        return "";
    }
    /**
     * Returns bare file names, not full paths; File.list returns null if the directory cannot be
     * read.
     */
    public static String[] getPrnFiles(Context context){
        return context.getFilesDir().list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(PRN_EXTENSION);
            }
        });
    }

    /**
     * Context.deleteFile takes a bare name such as those from getPrnFiles; passing the absolute
     * path from getPrnFile, which contains separators, makes it throw IllegalArgumentException.
     */
    public static void removePrnFile(String fileName, Context context){
        context.deleteFile(fileName);
    }
    /**
     * Builds the name by zero-padding the index to three digits: 7 gives "007.prn", while 1234
     * gives "1234.prn" because padding never truncates. With create true the file is made, or
     * emptied if it exists; the path is returned whether or not the file exists.
     */
    public static String getPrnFile(int labelIndex, boolean create, Context context) {
        String fileName = String.format("%03d", labelIndex) + PRN_EXTENSION;

        if(create) {
            try {
                // Opening with MODE_PRIVATE and closing at once creates the file or truncates it
                // to zero length.
                FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        File file = context.getFilesDir();
        String absPath;
        try {
            // Only the plain file-name join is built here; no file access happens.
            absPath = file.getAbsolutePath() + "/" + fileName;
        } catch (Exception e) {
            absPath = "";
        }
        return absPath;
    }

    public static void clearPrnFiles(Context context) {
        // Every matching entry in the files directory is removed, not just those created through
        // getPrnFile.
        for (String file : context.getFilesDir().list()) {
            if(file.contains(PRN_EXTENSION)){
                context.deleteFile(file);
            }
        }
    }

    /**
     * Makes sure the image file exists so the camera app has a target, then wraps it in a content
     * URI. Read and write permission is granted to every activity that can handle the intent,
     * because those apps cannot otherwise reach the app's private storage.
     */
    public static Uri getUriToInternalImageFile(Context context, Intent takePictureIntent) {
        File imagePath = new File(context.getFilesDir(), TMP_IMAGESFOLDER);
        if (!imagePath.exists()) {
            imagePath.mkdirs();
        }
        File newFile = new File(imagePath, TMP_IMAGE_FILE_NAME);
        if(!newFile.exists()){
            try {
                newFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Uri uri = FileProvider.getUriForFile(context, CAPTURE_IMAGE_FILE_PROVIDER, newFile);
        // MATCH_DEFAULT_ONLY limits results to activities that accept the default category,
        // matching those that can be started implicitly.
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return uri;
    }

    /**
     * Gives the same path that getUriToInternalImageFile writes to; it creates the folder but not
     * the file.
     */
    public static String getCapturedImageFile(Context context){
        File imagePath = new File(context.getFilesDir(), TMP_IMAGESFOLDER);
        if (!imagePath.exists()) {
            imagePath.mkdirs();
        }
        File cemraImageFile = new File(imagePath, TMP_IMAGE_FILE_NAME);
        return cemraImageFile.getPath();
    }

    /**
     * Returns false when the file is absent or cannot be deleted.
     */
    public static boolean removeImageFile(Context context){
        return new File(getCapturedImageFile(context)).delete();
    }
}
