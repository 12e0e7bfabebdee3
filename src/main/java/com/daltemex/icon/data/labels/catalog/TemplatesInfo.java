/*
 * Chooses a template CSV asset by catalog type and region, opens it, and turns every non-empty
 * line after the header into a TemplateInfo. load owns the stream and closes it in a finally
 * block; fillFromInputStream only reads from it and can be used with any stream. load returns null
 * when the asset cannot be opened or reading fails with an IOException. A line with too few
 * columns raises a runtime exception that escapes load, although the stream is still closed.
 */
package com.daltemex.icon.data.labels.catalog;

import android.content.Context;

import com.daltemex.icon.core.AppConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TemplatesInfo {

    private ArrayList<TemplateInfo> infos;

    public static TemplatesInfo load(Context context, String catalogType) {
        InputStream istr = null;

        String assetFileName = "";

        // The USA flag is checked before the "DE" setting, so for ADDRESS the US file wins when
        // both apply; a catalogType not listed below leaves the asset name empty.
        boolean isUSARegionSelected = Catalog.getIsUSARegionSelected();
        String selectedRegion = AppConfig.getString("selected_region");
        boolean isDERegionSelected = selectedRegion.equals("DE");

        if(catalogType.equals("ADDRESS")) {
            assetFileName = isUSARegionSelected ? "templates/_StandardTemplatesUS.csv" : isDERegionSelected ? "templates/_StandardTemplatesDE.csv" : "templates/_StandardTemplates.csv";
        }
        else if(catalogType.equals("SHIPPING")) {
            assetFileName = isDERegionSelected ? "templates/_ShippingTemplatesDE.csv" : "templates/_ShippingTemplates.csv";
        }
        else if(catalogType.equals("FILING")) {
            assetFileName = "templates/_FilingTemplates.csv";
        }
        else if(catalogType.equals("MULTIPURPOSE")) {
            assetFileName = "templates/_MultipurposeTemplates.csv";
        }
        else if(catalogType.equals("NAMEBADGES")) {
            assetFileName = isUSARegionSelected ? "templates/_NameBadgeTemplatesUS.csv" : "templates/_NameBadgeTemplates.csv";
        }
        else if(catalogType.equals("CONTINUOUS")) {
            assetFileName = isDERegionSelected ? "templates/_ContinuousTemplatesDE.csv" : "templates/_ContinuousTemplates.csv";
        }

        try {
            // On failure null is returned.
            istr = context.getAssets().open(assetFileName);
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        try {
            // The finally block closes the stream even after this return.
            return TemplatesInfo.fillFromInputStream(istr);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                istr.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only when parsing threw an IOException.
        return null;
    }

    public  ArrayList<TemplateInfo>  getTemplatesInfo() {
        return infos;
    }

    public TemplatesInfo() {
        infos = new ArrayList<TemplateInfo>();
    }

    /**
     * The first readLine consumes the header, so a stream with only a header yields an empty list.
     * Blank lines are skipped, and the loop stops when ready reports no more buffered input.
     */
    public static TemplatesInfo fillFromInputStream(InputStream catalogInfoStream) throws IOException {

        TemplatesInfo result = new TemplatesInfo();

        BufferedReader readerCSV = new BufferedReader(new InputStreamReader(catalogInfoStream, "UTF-8"));

        // the first line is a header line
        String inputCSVing = readerCSV.readLine();
        while (readerCSV.ready()) {
            inputCSVing = readerCSV.readLine();
            if (inputCSVing == null || inputCSVing.length() <= 0) continue;
            result.infos.add(new TemplateInfo(inputCSVing));
        }
        return result;
    }

    /**
     * The same folder prefix that load puts in front of every asset name.
     */
    public String getAssetsPath() { return "templates/"; }

}
