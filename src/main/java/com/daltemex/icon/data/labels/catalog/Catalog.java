/*
 * Holds static, process-wide catalog state. This covers the region and render scale set by load,
 * user templates in the app-private "saved_templates" directory, saved labels under FileIO's
 * "saved" directory, and a favourites list kept as one path per line in "FavoritesCatalog.txt".
 * load should run first, because it sets commonLabelsInfo and savedTemplatesArray, and the
 * template and info methods dereference both. Favourites are tracked twice: favoritesList holds
 * file names, favoritesLabels holds loaded Label objects, and the add and remove helpers update
 * both together. The saved and favourite listings are rebuilt from disk, and each label's storage
 * is marked Favorite or Saved according to favoritesList. Naming helpers strip a trailing "(n)"
 * and search upward for the next free "name (n)".
 */
package com.daltemex.icon.data.labels.catalog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.daltemex.icon.DPost.DPostManager;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.core.Converter;
import com.daltemex.icon.core.FileIO;
import com.daltemex.icon.core.FilePath;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Catalog {

    /**
     * One shared Category serves both template loaders, so getTemplates and
     * clearSubcategoryTemplates act on whichever subcategory was loaded last.
     */
    private static Category category = new Category();

    private static ArrayList<Label> savedLabels;
    private static ArrayList<Label> favoritesLabels;
    private static ArrayList<Label> savedTemplatesArray;
    private static CommonLabelsInfo commonLabelsInfo;

    private static Label currentLabel;
    private static float oneToOneScale;
    private static boolean IsUSARegion;
    /**
     * Guards load: a call made while a load is in progress returns at once without doing anything.
     */
    private static boolean isLoading = false;
    /**
     * Once set, loadFavoritesCatalog returns immediately; nothing in this class sets it back to
     * false.
     */
    private static boolean isFavoritesLoaded = false;

    public static boolean catalogWasReloaded = false;
    public static boolean regionWasChangedFromDE = false;

    private static ArrayList<String> favoritesList = new ArrayList<String>();
    private static ArrayList<String> deletedTemplates = new ArrayList<String>();

    /**
     * Next numeric suffix to try in getLocalizaedLabelName; it starts at 2 and is put back to 2
     * once a free name is found.
     */
    private static int number = 2;

    public static void load(Context ctx) {
        if (isLoading) return;

        isLoading = true;

        SharedPreferences sharedPref  = PreferenceManager.getDefaultSharedPreferences(ctx);

        String region = sharedPref.getString("pref_region", "");
        boolean islocaleUS = ctx.getResources().getConfiguration().locale.equals(Locale.US);
        // A stored "US" region, or no stored region on an en_US locale, counts as US; for example
        // "DE" stored on a US locale gives false.
        IsUSARegion = region.equals("US") || (region.equals("") && islocaleUS);

        String uspsMailerID = sharedPref.getString("pref_USPSMailerID", "");
        // Copies the mailer id preference into AppConfig on every load, so getUspsMailerId
        // reflects the preference.
        setUspsMailerId(uspsMailerID);

        commonLabelsInfo = CommonLabelsInfo.load(ctx);

        loadSavedTemplates(ctx);
        loadDeletedTemplatesList(ctx);

        // Divides the display density by twips per inch to get the factor that draws twip-based
        // layouts at one-to-one size.
        oneToOneScale = Utility.getDensity(ctx) / Converter.TWIPS_PER_INCH;//one to one render

        isLoading = false;
    }

    /**
     * Persists whether the label comes from the bundled default templates, together with its file
     * name, so the selection can be restored from AppConfig.
     */
    public static void storeResultOfSelectedLabel(Label label) {
        setCurrentLabel(label);
        AppConfig.putBoolean("LABEL_TEMPLATE_FROM_ASSETS", label.labelStorage == Enums.LabelStorage.DefaultTemplate);
        AppConfig.putString("LABEL_TEMPLATE_FILE_NAME", label.getFileName());
        AppConfig.save();
    }

    /**
     * Returns an empty list before load has set commonLabelsInfo.
     */
    public static ArrayList<LabelInfo> getSubcategoriesInfo(int categoryID) {

        if (commonLabelsInfo != null) {
            return commonLabelsInfo.getSubcategories(categoryID);
        }
        else {
            return new ArrayList<LabelInfo>();
        }
    }

    /**
     * Reads one template name per line and skips blank lines. The list is cleared only when the
     * file exists, so otherwise earlier entries stay. Any exception is printed and swallowed.
     */
    private static void loadDeletedTemplatesList(Context ctx) {

        File root = ctx.getDir("saved_templates", Context.MODE_PRIVATE);

        if (root.exists()) {

            File file = new File(root, "deleted_templates");

            if (file.exists()) {
                deletedTemplates.clear();

                FileInputStream fin = null;
                BufferedReader reader = null;
                try {

                    fin = new FileInputStream(file);

                    reader = new BufferedReader(new InputStreamReader(fin, "UTF-8"));

                    while (reader.ready()) {

                        String data = reader.readLine();

                        if ((data != null) && (data.length() > 0)) {
                            deletedTemplates.add(data);
                        }
                    }

                    reader.close();

                } catch (Exception e) { e.printStackTrace(); }
            }
        }
    }

    /**
     * Changes only the in-memory list; nothing in this class writes it back to the
     * "deleted_templates" file.
     */
    public static void addToDeletedTemplates(String name) {
        deletedTemplates.add(name);
    }

    public static ArrayList<String> getDeletedTemplatesList() {
        return deletedTemplates;
    }

    public static void loadSavedTemplates(Context ctx) {
        // The list is rebuilt from scratch on each call. Both "DaltemexLbl" and "leitzlbl" extensions
        // are accepted.
        savedTemplatesArray = new ArrayList<Label>();

        File root = ctx.getDir("saved_templates", Context.MODE_PRIVATE);

        if (root.exists()) {

            String fileNames[] = root.list();

            for (String fileName : fileNames) {

                String extension = Utility.getFileExt(fileName);

                if (extension.equals("DaltemexLbl") || extension.equals("leitzlbl")) {
                    Label label = new Label();
                    label.loadSavedTemplate(ctx, FilePath.getFileNameWithoutExtension(fileName + ".DaltemexLbl"));
                    savedTemplatesArray.add(label);
                }

            }
        }
    }

    /**
     * Renames the file on disk only if it exists, but always sets the label's file name to newName
     * with ".DaltemexLbl", so the in-memory entry follows the new name either way.
     */
    public static void renameSavedTeplate(Context ctx, String newName, Label label) {

        File root = ctx.getDir("saved_templates",  Context.MODE_PRIVATE);

        if (root.exists()) {

            if (root.exists()) {
                File file = new File(root, label.getFileName());
                File renameTo = new File(root, newName + ".DaltemexLbl");

                if (file.exists()) {
                    file.renameTo(renameTo);
                }

                label.setFileName(newName + ".DaltemexLbl");
            }
        }
    }

    /**
     * Changes only the in-memory list; the template file on disk is left untouched.
     */
    public static void removeSavedTempalte(Label label) {
        savedTemplatesArray.remove(label);
    }

    public static void addSavedTemplate(Label label) {
        savedTemplatesArray.add(label);
    }

    /**
     * Unlike loadTemplates, this also copies the common label info into the loaded templates, so
     * commonLabelsInfo must already be set by load.
     */
    public static ArrayList<Label> loadTemplatesWithAllowPasteObjects(Context ctx, String categoryID, String subcategoryIndex){

        category.loadLabelsOnlyWithAllowPasteObjects(ctx, categoryID, subcategoryIndex, savedTemplatesArray);
        category.fillLabelsInfo(commonLabelsInfo.getInfo());

        return category.getTemplates();
    }

    public static ArrayList<Label> loadTemplates(Context ctx, String categoryID, String subcategoryIndex){

        category.load(ctx, categoryID, subcategoryIndex, savedTemplatesArray);

        return category.getTemplates();
    }

    public static ArrayList<LabelInfo> getCommonLabelsInfo() {
        return commonLabelsInfo.getInfo();
    }

    public static void clearSubcategoryTemplates() {

        category.getTemplates().clear();

    }

    public static void setCurrentLabel(Label label) {
        currentLabel = label;
    }

    public static Label getCurrentLabel() {
        return currentLabel;
    }

    public static boolean isHaveCurrentLabel() {
        if (currentLabel != null) return  true;
        else return false;
    }

    /**
     * This metric flag lives in AppConfig under "is_metric_selected" and is separate from the
     * "pref_usemetric" preference that CartridgeInfo reads.
     */
    public static boolean getIsUseMetric() {
        return AppConfig.getBoolean("is_metric_selected", false);
    }

    public static void setIsUseMetric(boolean usemetric) {
        AppConfig.putBoolean("is_metric_selected", usemetric);
        AppConfig.save();
    }

    public static boolean getIsUSARegionSelected() { return IsUSARegion; }

    public static float getOneToOneScale() { return oneToOneScale; }

    /**
     * Returns an empty list when no current label is set.
     */
    public static ArrayList<String> getCompatibleCartridges() {
        if (isHaveCurrentLabel()) {
            return currentLabel.getCompatibleCartridges();
        }
        else {
            return new ArrayList<String>();
        }
    }

    public static String getUspsMailerId() {
        return AppConfig.getString("usps_mailer_id");
    }

    public static void setUspsMailerId(String id) {
        AppConfig.putString("usps_mailer_id", id);
        AppConfig.save();
    }

    /**
     * Marks every cached saved label whose full file name matches as Saved; it does nothing when
     * savedLabels is null.
     */
    public static void checkLabelsAtSaved(String fileName) {
        if (savedLabels != null) {
            for (Label label : savedLabels) {
                if (label.getFileName().equals(fileName)) {
                    label.labelStorage = Enums.LabelStorage.Saved;
                }
            }
        }
    }

    /**
     * Stores a clone, not the caller's label. Only an Unknown storage is changed to Saved; any
     * other storage is kept as clone produced it. Nothing is added while savedLabels is null.
     */
    public static void addToSaved(Label label) {
        Label l = label.clone();

        if (label.labelStorage == Enums.LabelStorage.Unknown) {
           l.labelStorage = Enums.LabelStorage.Saved;
        }

        if (savedLabels != null) {
            savedLabels.add(l);
        }
    }

    /**
     * Matches on the name without extension and deletes "<name>.DaltemexLbl" only when deleteFile
     * is true; a failed delete is only printed. The first match is dropped from memory either way,
     * and the break stops the for-each loop right after the list is changed.
     */
    public static void removeFromSavedTempaltesByName(Context ctx, boolean deleteFile, String fileName) {

        for (Label label : savedTemplatesArray) {
            if (label.getFileNameWithoutExtension().equals(fileName)) {
                File root = ctx.getDir("saved_templates",  Context.MODE_PRIVATE);
                File file = new File(root, fileName + ".DaltemexLbl");

                if (file.exists()) {
                    if (deleteFile) {
                        boolean result = file.delete();
                        if (!result) {
                            try {
                                throw new Exception("File was not deleted");

                            } catch (Exception e) { e.printStackTrace(); }
                        }
                    }
                }

                savedTemplatesArray.remove(label);
                break;
            }
        }
    }

    /**
     * savedLabels must be non-null here. Each match is passed to removeFromSaved, which also
     * deletes its file and drops it from favourites.
     */
    public static void removeFromSavedByName(String fileName) {
        for (int i = 0; i < savedLabels.size(); i++) {
            Label label = savedLabels.get(i);
            if (label.getFileNameWithoutExtension().equals(fileName)) {
                removeFromSaved(label);
            }
        }
    }

    /**
     * Deletes the file at the label's full file name and removes that name from favourites;
     * nothing happens while savedLabels is null.
     */
    public static void removeFromSaved(Label label) {
        if (savedLabels != null) {
            savedLabels.remove(label);

            String fileName = label.getFileName();
            removeFileFromSaved(fileName);
            removeFromFavorites(fileName, false);
        }
    }

    /**
     * Decides from favoritesList, then sets storage to Favorite when the label was just added and
     * to Saved when it was just removed.
     */
    public static void switchFavoriteItem(Label label) {
        boolean isFavorite = hasFileInFavourites(label.getFileName());
        if (isFavorite) {
            removeFromFavorites(label.getFileName(), false);
        }
        else {
            addToFavorites(label);
        }

        label.labelStorage = !isFavorite ? Enums.LabelStorage.Favorite : Enums.LabelStorage.Saved;
    }

    /**
     * Only paths whose file still exists go into favoritesList, and a label is kept only if it
     * loads. If the catalog file is missing, the IOException is printed, isFavoritesLoaded stays
     * false and favoritesLabels stays empty.
     */
    public static void loadFavoritesCatalog(Context context) {
        if (isFavoritesLoaded) return;

        favoritesLabels = new ArrayList<Label>();

        try {
            FileInputStream fis = context.openFileInput("FavoritesCatalog.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));

            String path = "";
            while( (path = reader.readLine()) != null) {
                if (new File(path).exists()) {
                    favoritesList.add(path);
                    Label label = new Label();
                    label.setFileName(path);

                    if (label.load(context, false)) {
                        favoritesLabels.add(label);
                    }
                }
            }
            reader.close();
            isFavoritesLoaded = true;

        } catch (IOException e) { e.printStackTrace(); }
    }

    /**
     * favoritesLabels must already exist, so loadFavoritesCatalog or a favourites loader has to
     * run first. The stored copy is a clone marked Favorite.
     */
    public static void addToFavorites(Label label) {

        favoritesList.add(label.getFileName());

        Label l = label.clone();
        l.labelStorage = Enums.LabelStorage.Favorite;
        favoritesLabels.add(l);
    }

    /**
     * Normal mode matches favoritesList by full file name. Renaming mode matches labels by name
     * without extension and removes that label's full name. It returns true only when a label
     * object was removed, and returning inside the loop avoids iterating further after the
     * removal.
     */
    public static boolean removeFromFavorites(String fileName, boolean isRenaming) {

        if (!isRenaming) {
            if (favoritesList.contains(fileName)) {
                favoritesList.remove(fileName);

                for (Label label : favoritesLabels) {
                    if (label.getFileName().equals(fileName)) {
                        favoritesLabels.remove(label);
                        return true;
                    }
                }
            }
            return false;
        }
        else {
            for (Label label : favoritesLabels) {
                if (label.getFileNameWithoutExtension().equals(fileName)) {
                    favoritesList.remove(label.getFileName());
                    favoritesLabels.remove(label);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Overwrites "FavoritesCatalog.txt" with every entry of favoritesList, each followed by "\n",
     * which is the format loadFavoritesCatalog reads back line by line.
     */
    public static void saveFavoritesLabelsList(Context context) {

        StringBuilder sb = new StringBuilder();

        for (String file : favoritesList) {
            sb.append(file);
            sb.append("\n");
        }

        FileOutputStream outputStream = null;
        try {
            outputStream = context.openFileOutput("FavoritesCatalog.txt", Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) { e.printStackTrace(); }

        try {
            outputStream.write(sb.toString().getBytes());
        } catch (IOException e) { e.printStackTrace(); } finally {
            try {
                outputStream.close();
            } catch (IOException e) { e.printStackTrace(); }
        }
    }

    /**
     * While null, addToSaved, checkLabelsAtSaved and removeFromSaved do nothing, until
     * loadSavedLabels or loadSavedOnlyWithEditableObjects recreates the list.
     */
    public static void resetSavedLabels() {
        savedLabels = null;
    }

    /**
     * Rebuilds favoritesLabels from the saved labels marked Favorite. Removing the name before
     * addToFavorites keeps each name in favoritesList once, moved to the end. Favourites not
     * present in savedLabels drop out of favoritesLabels but stay in favoritesList.
     */
    public static void validateFavoritesCatalog() {
        if (savedLabels != null) {
            favoritesLabels.clear();

            for (Label label : savedLabels) {

                if (label.labelStorage == Enums.LabelStorage.Favorite) {
                    favoritesList.remove(label.getFileName());
                    addToFavorites(label);
                }
            }
        }
    }

    /**
     * Replaces favoritesLabels with only the favourites that have paste-allowed objects. Each
     * modification date comes from the file timestamp read before the label is loaded.
     */
    public static ArrayList<Label> loadFovoritesOnyWithEditableObjects(Context context) {
        loadFavoritesCatalog(context);

        favoritesLabels = new ArrayList<Label>();

        for (String file : favoritesList) {
            Label label = new Label();
            File l_file = new File(file);
            Date predMode = new Date(l_file.lastModified());
            label.setFileName(file);

            if (label.load(context, false)) {
                if (label.hasAllowPasteObjects()) {
                    label.setModificationDate(predMode);
                    favoritesLabels.add(label);
                }
            }
        }

        return favoritesLabels;
    }

    public static boolean hasFileInFavourites(String fileName) {
        return favoritesList.contains(fileName);
    }

    /**
     * Uses a size comparison as the cache test: with three names and three loaded labels the
     * cached list is returned without reading any file.
     */
    public static ArrayList<Label> loadFavoritesLabels(Context context) {
        if (favoritesLabels != null && favoritesLabels.size() == favoritesList.size()) {
            return favoritesLabels;
        }

        loadFavoritesCatalog(context);

        favoritesLabels = new ArrayList<Label>();

        for (String file : favoritesList) {
            Label label = new Label();
            File l_file = new File(file);
            Date predMode = new Date(l_file.lastModified());
            label.setFileName(file);

            if (label.load(context, false)) {
                label.setModificationDate(predMode);
                favoritesLabels.add(label);
            }
        }

        return favoritesLabels;
    }

    /**
     * Clears and refills the shared savedLabels, so lists returned by earlier calls change too.
     * Only labels with paste-allowed objects are kept. listFiles returns null for a missing
     * directory, which leaves the list empty.
     */
    public static ArrayList<Label> loadSavedOnlyWithEditableObjects(Context context) {
        File dir = new File(getSavedDirectory());
        File[] savedFiles = dir.listFiles();

        if (savedLabels == null) { savedLabels = new ArrayList<Label>(); }
        else { savedLabels.clear(); }

        if (savedFiles != null) {

            for (File file : savedFiles)
            {
                Label label = new Label();

                String fileName = file.getPath();
                Date predMode = new Date(file.lastModified());
                label.setFileName(fileName);

                if (label.load(context, false)) {
                    if (label.hasAllowPasteObjects()) {
                        boolean isFavorite = favoritesList.contains(label.getFileName());
                        label.setModificationDate(predMode);
                        label.labelStorage = isFavorite ? Enums.LabelStorage.Favorite : Enums.LabelStorage.Saved;
                        savedLabels.add(label);
                    }
                }
            }
        }
        return savedLabels;
    }

    /**
     * Same rebuild as loadSavedOnlyWithEditableObjects but without the paste-object filter; each
     * label's storage is set from favoritesList.
     */
    public static ArrayList<Label> loadSavedLabels(Context context) {
        File dir = new File(getSavedDirectory());
        File[] savedFiles = dir.listFiles();

        if (savedLabels == null) {
            savedLabels = new ArrayList<Label>();
        }
        else {
            savedLabels.clear();
        }

        if (savedFiles != null) {

            for (File file : savedFiles)
            {
                Label label = new Label();
                String fileName = file.getPath();
                Date predMode = new Date(file.lastModified());
                label.setFileName(fileName);

                if (label.load(context, false)) {
                    boolean isFavorite = favoritesList.contains(label.getFileName());
                    label.setModificationDate(predMode);
                    label.labelStorage = isFavorite ? Enums.LabelStorage.Favorite : Enums.LabelStorage.Saved;
                    savedLabels.add(label);
                }
            }
        }
        return savedLabels;
    }

    /**
     * The "saved" segment is appended to FileIO.getDir() as it stands, with no separator added
     * here.
     */
    public static String getSavedDirectory() {
        return FileIO.getDir() + "saved";
    }

    /**
     * A failed delete is only printed and not reported to the caller.
     */
    public static void removeFileFromSaved(String file) {
        boolean delete = new File(file).delete();
        if (!delete) {
            try {
                throw new Exception("File was not deleted!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks only the in-memory template list, comparing names without extension.
     */
    public static boolean isSavedTempaltesNameAvailable(String name) {

        for (Label label : savedTemplatesArray) {
            if (label.getFileNameWithoutExtension().equals(name)) {
                return false;
            }
        }

        return true;
    }

    public static boolean isDPostLabelNameAvailable(Context ctx, String name) {
        DPostManager dpostManager = DPostManager.getInstance();
        String[] dPostFolderContent = dpostManager.getDPostFolderContent(ctx);

        for (String fileName : dPostFolderContent) {
            // Compared case-sensitively against the full file name with the ".DaltemexLbl" extension.
            if (fileName.equals(name + ".DaltemexLbl")) {
                return false;
            }
        }

        return true;
    }

    /**
     * Each call reloads every saved label from disk and replaces the contents of savedLabels.
     */
    public static boolean isSavedLabelNameAvailable(Context ctx, String name) {

        for (Label label : loadSavedLabels(ctx)) {
            if (label.getFileNameWithoutExtension().equals(name)) {
                return false;
            }
        }

        return true;
    }

    /**
     * For "Label (12)" the backward scan sees ")", then "2" and "1", then "(", and returns the
     * trimmed "Label". A name not ending in ")" after trailing blanks, such as "Label", comes back
     * unchanged. Non-digit characters inside the brackets are passed over without a check.
     */
    private static String getNameWithoutQuotes(String name) {

        Character currentChar;

        final Character openBracket = '(';
        final Character closeBracket = ')';

        int i = name.length();

        // -1 means ")" has not been seen yet. After that the value grows tenfold per digit, so a
        // seventh digit exceeds the limit and the name is returned unchanged.
        int multiplicator = -1;

        // Scan backwards: skip trailing blanks, expect ")", then cut at the matching "("
        while (i > 0) {
            currentChar = name.charAt(--i);

            if (-1 == multiplicator) {
                if (Character.isWhitespace(currentChar)) {
                    continue;
                }
                if (closeBracket != currentChar) {
                    return name;
                }
                multiplicator = 1;
            } else if (Character.isDigit(currentChar)) {
                multiplicator = multiplicator * 10;
                if (1000000 < multiplicator) {
                    return name;
                }
            } else if (openBracket == currentChar) {

                String f = name.substring(0, i);
                f = f.trim();
                return f;
            }
        }

        return name;
    }

    /**
     * Default templates get their localized name plus " - " and the first text line, with no
     * uniqueness check. Other labels lose any "(n)" suffix and are checked against the DPost
     * folder or the saved labels; a taken name tries "base (2)", "base (3)" and so on until one is
     * free. For example, with "Box" and "Box (2)" both taken, "Box (2)" as input yields "Box (3)".
     * The loop has no upper bound, and in the saved case each attempt rereads the saved directory.
     */
    @SuppressLint("DefaultLocale")
    public static String getLocalizaedLabelName(Context ctx, Label label, boolean isDpostFolder) {

        String name;

        if (label.labelStorage == Enums.LabelStorage.DefaultTemplate) {
            name = label.getLocalizedLabelName(ctx);
            String fieldName = label.getBaseLabel().getFirstLineFromObject();
            if (fieldName.length() > 0) {
                fieldName = " - " + fieldName;
            }
            name += fieldName;

            return name;
        }
        else {
            name = getNameWithoutQuotes(label.getFileNameWithoutExtension());
        }

        boolean isAvailable = true;
        if (isDpostFolder) {
            isAvailable = isDPostLabelNameAvailable(ctx, name);
        }
        else {
            isAvailable = isSavedLabelNameAvailable(ctx, name);
        }

        if (isAvailable) {
            return name;
        }

        String baseName = name;

        while (true) {

            name = String.format("%s (%d)", baseName, number);

            boolean available = false;
            if (isDpostFolder) {
                available = isDPostLabelNameAvailable(ctx, name);
            }
            else {
                available = isSavedLabelNameAvailable(ctx, name);
            }

            if (available) {
                number = 2;
                return name;
            }

            number++;
        }
    }

    /**
     * Returns the first Continuous entry whose user-friendly height in mm equals the given width
     * string, or null when none does. commonLabelsInfo must already be set by load.
     */
    public static LabelInfo getLabelInfoByPaperWidth(String width) {

        ArrayList<LabelInfo> labelInfos = getCommonLabelsInfo();

        for (LabelInfo li : labelInfos) {
            boolean isContinues = li.getCategory().equals("Continuous");
            if (isContinues) {
                boolean isEqual = li.getUserFriendlyHeightMM().equals(width);
                if (isEqual) {
                   return li;
                }
            }
        }

        return null;
    }
}
