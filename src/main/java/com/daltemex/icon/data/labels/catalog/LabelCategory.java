/*
 * Fixed list of the six label categories, each with a 1-based numeric ID and the shared
 * "templates/" asset folder.
 */
package com.daltemex.icon.data.labels.catalog;

public enum LabelCategory {
    ADDRESS(1),
    SHIPPING(2),
    FILING(3),
    MULTIPURPOSE(4),
    NAME_AND_VISITORS(5),
    CONTINUOUS(6)
    ;

    private int categoryId;
    private String categoryAssetsPath;

    private LabelCategory (int catId) {
        categoryId = 0;
        this.categoryId = catId;
        categoryAssetsPath = "templates/";
    }

    public int getCategoryId() {
        return categoryId;
    }
    public String getAssetsPath() { return categoryAssetsPath; }

    /**
     * Indexes by 0-based declaration position, not by category ID: get(0) is ADDRESS, whose ID is
     * 1.
     */
    public static LabelCategory get(final int ordinal) {
        return values()[ordinal];
    }

    public static int size() {
        return values().length;
    }
}
