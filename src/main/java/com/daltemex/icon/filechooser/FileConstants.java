/*
 * Holds string constants for the file chooser: several file extensions, two folder entry names and
 * two key strings.
 */
package com.daltemex.icon.filechooser;

public interface FileConstants
{
    String PARENT_FOLDER = "ParentDirectory";
    String FOLDER = "Folder";
    String DALTEMEX = ".leitzlbl";
    String DALTEMEX_BIG = ".DaltemexLbl";
    String TTF = ".ttf";
    String CSV = ".csv";
    String KEY_FILE_SELECTED = "FILE_SELECTED";
    String KEY_FILTER_FILES_EXTENSIONS = "EXTENSIONS";
    String XLSX = ".xlsx";
}
