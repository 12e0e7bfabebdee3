/*
 * Builds the list of labels shown for one subcategory of a category. It takes the caller's
 * existing labels that match the category and subcategory ID first, then templates read from
 * assets through TemplatesInfo, skipping those named in Catalog's deleted templates list. Each
 * loader clears the one shared templates list before refilling it. One loader keeps only labels
 * that allow pasted objects; the other keeps every match and catches exceptions. fillLabelsInfo
 * and getTemplates read the result.
 */
package com.daltemex.icon.data.labels.catalog;

import android.content.Context;

import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.core.FilePath;
import com.daltemex.icon.data.labels.Label;

import java.util.ArrayList;
import java.util.Locale;

public class Category {
    /**
     * Existing labels come before asset templates, each in input order; getTemplates hands out
     * this same list, so a later load clears it for its holders too.
     */
    private ArrayList<Label> templates;

    public Category() {
        templates = new ArrayList<Label>();
    }

    /**
     * The raw Category string is matched against label category IDs, while only its English-locale
     * upper-cased form selects the asset set; a null TemplatesInfo leaves the list empty.
     */
    public void loadLabelsOnlyWithAllowPasteObjects(Context context, String Category, String subcategoryID, ArrayList<Label> oldLabels) {
        templates.clear();
        TemplatesInfo Templates = TemplatesInfo.load(context, Category.toUpperCase(Locale.ENGLISH));
        if (Templates == null) return;

        String assetsPath = Templates.getAssetsPath();
        ArrayList<TemplateInfo> infos = Templates.getTemplatesInfo();

        for (Label oldLabel : oldLabels) {

            if (!oldLabel.getBaseLabel().getCategoryID().equals(Category)) continue;
            if (!oldLabel.getBaseLabel().getId().equals(subcategoryID)) continue;
            if (!oldLabel.hasAllowPasteObjects()) continue;

            // A label with an Internet Marke is kept only when the selected region is "DE"; with
            // region "US" it is dropped, while other labels are kept in any region.
            boolean isGoldMarke = oldLabel.getBaseLabel().hasInternetMarke();
            String region = AppConfig.getString("selected_region");

                if (isGoldMarke && region.equals("DE"))
                    templates.add(oldLabel);
                else if (!isGoldMarke)
                    templates.add(oldLabel);
        }

        for (TemplateInfo info : infos) {
            if (!info.getSubcategoryId().equals(subcategoryID)) continue;
            // The deleted list holds names without extensions, so the extension is stripped before
            // the lookup.
            if (hasFileNameInDeletedTemplates(info.getFileName())) continue;

            Label label = new Label();
            label.loadFromAssets(context, assetsPath + info.getFileName(), Category);
            if (label.hasAllowPasteObjects())
                templates.add(label);
        }
    }

    /**
     * Unlike the paste-objects loader, this also skips null labels and labels without a base
     * label, and keeps every matching template; on an exception, labels added before it stay in
     * the list.
     */
    public void load(Context context, String Category, String subcategoryID, ArrayList<Label> oldLabels) {
        try {
            templates.clear();
            TemplatesInfo Templates = TemplatesInfo.load(context, Category.toUpperCase(Locale.ENGLISH));
            if (Templates == null) return;

            String assetsPath = Templates.getAssetsPath();
            ArrayList<TemplateInfo> infos = Templates.getTemplatesInfo();

            for (Label oldLabel : oldLabels) {

                if (oldLabel == null || oldLabel.getBaseLabel() == null || !oldLabel.getBaseLabel().getCategoryID().equals(Category))
                    continue;
                if (!oldLabel.getBaseLabel().getId().equals(subcategoryID)) continue;

                boolean isGoldMarke = oldLabel.getBaseLabel().hasInternetMarke();
                String region = AppConfig.getString("selected_region");

                if (isGoldMarke && region.equals("DE"))
                    templates.add(oldLabel);
                else if (!isGoldMarke)
                    templates.add(oldLabel);
            }

            for (TemplateInfo info : infos) {
                if (!info.getSubcategoryId().equals(subcategoryID))
                    continue;
                if (hasFileNameInDeletedTemplates(info.getFileName())) continue;

                Label label = new Label();
                label.loadFromAssets(context, assetsPath + info.getFileName(), Category);
                templates.add(label);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean hasFileNameInDeletedTemplates(String fileName) {
        String fileNameWithoutExt = FilePath.getFileNameWithoutExtension(fileName);
        return Catalog.getDeletedTemplatesList().contains(fileNameWithoutExt);
    }

    public void fillLabelsInfo(ArrayList<LabelInfo> labelsInfo) {
        for (Label label : templates) {
            label.fillLabelsInfo(labelsInfo);
        }
    }

    public ArrayList<Label> getTemplates() {
        return templates;
    }
}
