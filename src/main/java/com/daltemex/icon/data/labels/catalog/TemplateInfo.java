/*
 * Parses one semicolon-separated template line, taking the file name, subcategory ID and category
 * ID from the first three columns. Any further columns are ignored, and a line with fewer than
 * three columns throws ArrayIndexOutOfBoundsException from the constructor.
 */
package com.daltemex.icon.data.labels.catalog;

public class TemplateInfo {

    private String FileName;
    private String SubcategoryId;
    private String CategoryId;

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public TemplateInfo(String info) {
        String[] substrings = info.split(";");

        FileName = substrings[0];
        SubcategoryId = substrings[1];
        CategoryId = substrings[2];

    }

    public String getSubcategoryId() {
        return SubcategoryId;
    }

    public String getCategoryId() {
        return CategoryId;
    }

    public void setSubcategoryId(String subcategoryId) {
        SubcategoryId = subcategoryId;
    }



}
