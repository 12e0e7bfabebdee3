/*
 * Static helpers that split a path string into file name, base name, extension and directory,
 * using the platform separator and the last dot. Null or empty input gives an empty string.
 */
package com.daltemex.icon.core;

import java.io.File;

public class FilePath {

    public   static String getFileName(String filespec) {
        if (filespec == null) return "";
        if (filespec.length() == 0) return "";

        String sep = File.separator;
        int sep_pos = filespec.lastIndexOf(sep);

        if (sep_pos == -1) return filespec;

        try { return filespec.substring(sep_pos + 1, filespec.length()); } catch(IndexOutOfBoundsException io) {}
        return "";
    }

    public   static String getFileNameWithoutExtension(String filespec) {
        String s = getFileName(filespec);
        // No name is left when the path is empty or ends with a separator.
        if (s.length() == 0) return "";

        String sep = ".";
        // Only the last dot is cut, so "a.tar.gz" gives "a.tar".
        int sep_pos = s.lastIndexOf(sep);
        if (sep_pos != -1)
            s = s.substring(0, sep_pos);
        return s;
    }

    public   static String getFileExtension(String filespec) {
        String res = "";
        if (filespec == null) return res;
        if (filespec.length() == 0) return res;

        String sep = ".";
        int sep_pos = filespec.lastIndexOf(sep);
        // With no dot the result stays empty; "a.tar.gz" gives "gz".
        if (sep_pos != -1)
            res = filespec.substring(sep_pos+1, filespec.length());
        return res;
    }

    public   static String getFilePath(String filespec) {
        if (filespec == null) return "";
        if (filespec.length() == 0) return "";

        String sep = File.separator;
        int sep_pos = filespec.lastIndexOf(sep);

        if (sep_pos == -1) return "";
        // The directory keeps its trailing separator: with "/" as separator, "/a/b.png" gives
        // "/a/".
        return filespec.substring(0, sep_pos+1);
    }

}
