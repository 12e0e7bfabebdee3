package com.daltemex.icon.filechooser;

/**
 * One row of the file chooser: a file, a folder or the ".." parent entry. The data text is
 * "Folder", "ParentDirectory" or the file's details. Rows sort by name, ignoring case.
 */
public class FileInfo implements Comparable<FileInfo> {
    private final String name;
    private final String data;
    private final String path;
    private final boolean folder;
    private final boolean parent;

    public FileInfo(String name, String data, String path, boolean folder, boolean parent) {
        this.name = name;
        this.data = data;
        this.path = path;
        this.folder = folder;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public String getPath() {
        return path;
    }

    public boolean isFolder() {
        return folder;
    }

    public boolean isParent() {
        return parent;
    }

    @Override
    public int compareTo(FileInfo other) {
        return name.compareToIgnoreCase(other.name);
    }
}
