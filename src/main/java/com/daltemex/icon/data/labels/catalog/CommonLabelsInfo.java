/*
 * Reads templates/LabelsInfo.csv from app assets into an ordered list of LabelInfo rows, one per
 * non-empty line after the header, each given its row index and computed bounds. getSubcategories
 * then filters that list by category ID, also leaving out rows not visible in the USA when Catalog
 * reports that region.
 */
package com.daltemex.icon.data.labels.catalog;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class CommonLabelsInfo {
    private ArrayList<LabelInfo> infos;

    /**
     * Returns null when parsing throws IOException, and closes the stream in finally whatever the
     * outcome.
     */
    public static CommonLabelsInfo load(Context context) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("templates/LabelsInfo.csv");
        }catch (IOException e) {
            inputStream = null;
            e.printStackTrace();
        }

        try {
            return fillFromInputStream(inputStream);
        }catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public CommonLabelsInfo() {
        infos = new ArrayList<LabelInfo>();
    }

    public LabelInfo get(int idx) {
        return infos.get(idx);
    }

    public ArrayList<LabelInfo> getInfo(){
        return infos;
    }

    /**
     * Stops at the first row whose category ID exceeds the one asked for, so rows must be sorted
     * by category ID ascending; for category 2, rows with IDs 1,1,2,2,3 give the two 2 rows and
     * the scan ends at 3.
     */
    public ArrayList<LabelInfo> getSubcategories(int category){
        ArrayList<LabelInfo> subcategories = new ArrayList<LabelInfo>();
        for (LabelInfo labelInfo : infos){
            if (labelInfo.getCategoryID() > category)
                break;

            if (labelInfo.getCategoryID() == category){
                subcategories.add(labelInfo);
                if (Catalog.getIsUSARegionSelected())
                {
                    if (!labelInfo.getVisibleAtUSA())
                        subcategories.remove(labelInfo);
                }
            }
        }
        return subcategories;
    }

    public static CommonLabelsInfo fillFromInputStream(InputStream inputStream) throws IOException {
        CommonLabelsInfo labelsInfo = new CommonLabelsInfo();

        final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        // Counts only stored rows, so blank lines leave no gaps in the indexes.
        int labelIdx = 0;
        reader.readLine(); // skip first line
        while(reader.ready()) {
            final String line = reader.readLine();
            if (line != null  &&  line.length() > 0) {
                LabelInfo labelInfo = new LabelInfo(line, labelIdx);
                labelInfo.calculateBounds();
                labelsInfo.infos.add(labelInfo);
                ++labelIdx;
            }
        }
        return labelsInfo;
    }

    public int size(){
        return infos.size();
    }

    @Override
    public String toString() {
        return "CommonLabelsInfo [infos=" + infos + "]";
    }
}
