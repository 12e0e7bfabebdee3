/*
 * Wraps a BaseLabel together with its file name, storage kind and modification date, and loads or
 * saves it through LabelFactory from assets, the app files directory or the private "dropbox",
 * "dpost_templates", "saved_templates" and "merge" directories. After a parse, fillLabelsInfo
 * attaches the catalog LabelInfo whose id matches the label; the boolean loaders report false when
 * no label or no LabelInfo results. setFileName keeps fileNameWithoutExtension in step with
 * fileName, and getLocalizedLabelName uses that name to look up a string resource for default
 * templates. clone builds the BaseLabel subclass that matches labelType and copies state into it.
 */
package com.daltemex.icon.data.labels;

import android.content.Context;

import com.daltemex.icon.core.FileIO;
import com.daltemex.icon.core.FilePath;
import com.daltemex.icon.data.commons.BaseData;
import com.daltemex.icon.data.commons.BaseTextData;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.data.labels.catalog.LabelCartridgeCompatible;
import com.daltemex.icon.data.labels.catalog.LabelInfo;
import com.daltemex.icon.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

public class Label {
	
	/**
	 * Holds a full path after load, saveMerge, saveToDPost and save, but a bare name after
	 * saveAsTemplate and saveLastEditedLabel, matching how each store is later opened.
	 */
	private String fileName;
    private BaseLabel label;
    private Date modificationDate;
    private String fileNameWithoutExtension;



    /**
     * Reassigned by each loader and saver to record where the label lives; getLocalizedLabelName
     * resolves a resource only for DefaultTemplate.
     */
    public Enums.LabelStorage labelStorage = Enums.LabelStorage.Unknown;


    public void loadFromAssets(final Context context){
		// Requires setFileName first; passing a null category makes the catalog match use the id
		// only.
		if (fileName != null && fileName.length()>0)
			loadFromAssets(context, fileName, null);
		else
			throw new IllegalArgumentException("File name can't be empty for Label object. Setup it first.");
	}

    public boolean loadFromDropbox(final Context context, String fileName, Date modificationDate)
    {
        // Name and date are recorded before the file is checked, so they change even if the load
        // then fails.
        setFileName(fileName);
        setModificationDate(modificationDate);

        labelStorage = Enums.LabelStorage.Dropbox;
        InputStream stream = null;
        try{
            LabelFactory factory = new LabelFactory(context);
            File directory = context.getDir("dropbox", Context.MODE_PRIVATE);
            File dropboxFile = new File (directory, fileName);
            // When the file is missing, label keeps whatever it held before, and the final check
            // below decides the result from that.
            if(dropboxFile.exists())
            {
                stream = new FileInputStream(dropboxFile);
                label = factory.loadFromInputStream(stream);
                // The stream and parser are closed before the result is inspected.
                stream.close();
                factory.closeParser();

                // A parse error discards the label, so callers never see a partially read one.
                if (label == null || factory.hasError) {
                    // Showing that this file is corrupted
                   label = null;
                    return false;
                }
                fillLabelsInfo();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(label == null || label.getLabelInfo() == null)
            return false;

        return true;
    }

	public boolean load(final Context context, boolean isLastEdited){
        if (fileName != null && fileName.length()>0)
        {
            // The last-edited label is opened by name from the app files directory, while the
            // other path treats fileName as a filesystem path.
            if(isLastEdited)
            {
                return loadLastEditedLabel(context, fileName);
            }
            else
            {
                return load(context, fileName);
            }

        }
        else
            throw new IllegalArgumentException("File name can't be empty for Label object. Setup it first.");
    }
    
    public boolean loadDPostTempalte(final Context context, String fileName)
    {
        LabelFactory factory = new LabelFactory(context);
        File directory = context.getDir("dpost_templates", Context.MODE_PRIVATE);
        File dpostFile = new File (directory, fileName);
        // Set before the existence check; for a missing file File.lastModified returns 0, giving
        // the epoch as the date.
        setModificationDate(new Date(dpostFile.lastModified()));

        if(dpostFile.exists())
        {
            setFileName(dpostFile.getAbsolutePath());
            InputStream stream = null;
            try {
                stream = new FileInputStream(dpostFile);
                label = factory.loadFromInputStream(stream);

                if (label == null)
                    return false;

                // Marked UserTemplate only after a successful parse, even though saveToDPost
                // records DPost for the same directory.
                labelStorage = Enums.LabelStorage.UserTemplate;
                fillLabelsInfo();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        else
            return false;


        if(label == null || label.getLabelInfo() == null)
            return false;
        
    	return true;
    }

    /**
     * Reports nothing; the caller has to inspect getBaseLabel, which may still hold an earlier
     * label if the file is missing.
     */
    public void loadSavedTemplate(Context context, String fileName) {

        setFileName(fileName);
        LabelFactory factory = new LabelFactory(context);

        File directory = context.getDir("saved_templates", Context.MODE_PRIVATE);

        File dpostFile = new File (directory,fileName);

        if(dpostFile.exists())
        {
            InputStream stream = null;
            try {
                stream = new FileInputStream(dpostFile);
                label = factory.loadFromInputStream(stream);

                if (label == null)
                    return;

                labelStorage = Enums.LabelStorage.UserTemplate;
                fillLabelsInfo();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void loadFromAssets(final Context context, String fileName, String category) {
        
        // Storage and name are recorded before opening, so they change even if the asset cannot be
        // read.
        labelStorage = Enums.LabelStorage.DefaultTemplate;
        setFileName(fileName);
        InputStream stream = null;
		try {
			// If the open throws, the exception is logged and loading continues with a null
			// stream, and whatever the factory then throws is caught and logged below.
			stream = context.getAssets().open(fileName);
            if(stream == null) {
                return;
            }
		} catch (IOException e) {
			e.printStackTrace();
		}

        final LabelFactory factory = new LabelFactory(context);
		try {
			label = factory.loadFromInputStream(stream);
            // Without a category the label info is matched by id alone; with one, both id and
            // catalog category must match.
            if(category==null) {
                fillLabelsInfo();
            } else {
                fillLabelsInfoWithCategory(category);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public boolean loadLastEditedLabel(Context context, String fileName)
    {
        try {
            // The name is resolved against the app files directory; a missing file is logged and
            // yields false.
            FileInputStream stream = context.openFileInput(fileName);
            LabelFactory factory = new LabelFactory(context);

            try {
                label = factory.loadFromInputStream(stream);
                // Either a null result or the factory's error flag counts as failure, and label is
                // left as parsed.
                if (label == null || factory.hasError) {
                    return false;
                }
                fillLabelsInfo();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if(label == null || label.getLabelInfo() == null)
                return false;

            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean load(final Context context, String fileName)
    {
        File dropboxFile = new File (fileName);
        // A path that does not exist gives a lastModified of 0, so the date becomes the epoch.
        setModificationDate(new Date(dropboxFile.lastModified()));
        setFileName(fileName);
        InputStream stream = null;
        try {
            // A failed open is only logged; the factory call below then runs with a null stream
            // inside its own try.
            stream = new FileInputStream(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        final LabelFactory factory = new LabelFactory(context);
        try {
            label = factory.loadFromInputStream(stream);
            if (label == null || factory.hasError) {
                return false;
            }
            fillLabelsInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also false when the label parsed but no catalog entry matched its id.
        if(label == null || label.getLabelInfo() == null)
            return false;

        return true;
    }

    public boolean hasAllowPasteObjects(){
		// True as soon as one element is editable; an empty element list gives false, and a label
		// must be loaded.
		for (final BaseData e : label.getLabelElements()){
			if(e.getEditable()) {
                return true;
            }
		}
		return false;
	}
	
	/**
	 * The first entry whose id matches wins; with no match the label keeps its current info.
	 */
	public void fillLabelsInfo(ArrayList<LabelInfo> labels){
        // put the matching label info from the given list into the label
        for(LabelInfo info : labels)
        {
            if(label.getId().equals(info.getID()))
            {
                label.setLabelInfo(info);
                break;
            }     
        }
    }
	public void fillLabelsInfoWithCategory(String category) {
	    // put label info into labels only if its from the standard category catalog
	    for(LabelInfo info : Catalog.getCommonLabelsInfo())
	    {
	    	if(label.getId().equals(info.getID()) && info.getCategory().equals(category))
	    	{
	    		// CustomSize labels receive a freeform clone sized by their running dimension, the
	    		// width in landscape and the height otherwise; all other labels receive the
	    		// catalog object itself.
	    		if (label.labelType == Enums.LabelType.CustomSize) {
                    LabelInfo newInfo = LabelInfo.cloneForFreeform(info, label.isOrientationLandscape() ? label.getLabelWidthTWIPS() : label.getLabelHeightTWIPS());
                    label.setLabelInfo(newInfo);
                } else {
                    label.setLabelInfo(info);
                }
                break;       
	    	}
	    }
	}

    public void fillLabelsInfo(){
        // put label info into labels only if its from the standard catalog
        for(LabelInfo info : Catalog.getCommonLabelsInfo())
        {
            if(label.getId().equals(info.getID()))
            {
                // Same custom-size rule as fillLabelsInfoWithCategory, but without the category
                // test.
                if (label.labelType == Enums.LabelType.CustomSize) {
                    LabelInfo newInfo = LabelInfo.cloneForFreeform(info, label.isOrientationLandscape() ? label.getLabelWidthTWIPS() : label.getLabelHeightTWIPS());
                    label.setLabelInfo(newInfo);
                } else {
                    label.setLabelInfo(info);
                }
                break;
            }
        }
    }
       
    public CharSequence getDimensionsString(final Context context)
    {
    	// An unloaded wrapper yields an empty string rather than throwing.
    	if(label != null)
    	{
    		return label.getDimensionsString(context);
    	}
		
		return "";
    	
    }

    public String getLocalizedLabelName(Context context) {
        // Needs setFileName to have run: fileNameWithoutExtension is read directly below, and a
        // null name makes the replace chain throw for default templates.
        getFileNameWithoutExtension();
        if(labelStorage == Enums.LabelStorage.DefaultTemplate)
        {
            // Builds a resource name by dropping spaces, commas and parentheses and turning
            // hyphens into underscores; "Address (Large)-2" becomes "AddressLarge_2".
            String clearName = fileNameWithoutExtension.replace(" ","").replace("-", "_").replace(",","").replace("(","").replace(")","");
            int resID = context.getResources().getIdentifier(clearName, "string", context.getPackageName());

            // getIdentifier returns 0 when no string resource has that name, so the raw file name
            // is shown instead.
            if(resID == 0)
            {
                return fileNameWithoutExtension;
            }
            return context.getResources().getString(resID);
        } else if(labelStorage == Enums.LabelStorage.DefaultTemplate && labelStorage != Enums.LabelStorage.UserTemplate)
        {
            return getLabelName(context);
        }
        else
        {
            // Every storage other than DefaultTemplate ends here and shows the file name without
            // extension.
            return fileNameWithoutExtension;
        }
    }

    public String getLabelName(Context context)
    {
        return getLocalizedLabelName(context);
    }

    public boolean isEmptyLabel()
    {
        return this.label.isEmptyLabel();
    }

    public String getId()
    {
    	return label.getId();
    }

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String filename) {

        // Both names change together so the display name always follows the current file.
        fileName = filename;
        fileNameWithoutExtension = FilePath.getFileNameWithoutExtension(fileName);
	}
	
	public BaseLabel getBaseLabel(){
		return label;
	}

	public void setBaseLabel(BaseLabel aLabel){
		label = aLabel;
	}
	
	public Enums.LabelStorage getLabelStorage() {
		return labelStorage;
	}
	
	public void setlabelStorage(Enums.LabelStorage labelStorage) {
		this.labelStorage = labelStorage;
	}
		
	public ArrayList<String> getCompatibleCartridges(){
		// Compatibility is looked up by the label's id, so a label must be loaded.
		return LabelCartridgeCompatible.getCompatible(label.getId());
	}

    public boolean isOrientationLandscape() {
        return label.isOrientationLandscape();
    }

    public Date getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
    }


    public ArrayList<BaseTextData> getAddressessFields() {
        return getBaseLabel().getAddressInsertableObjects(false);
    }

    public String getFileNameWithoutExtension() {
        return fileNameWithoutExtension;
    }

    public void setLabelInfo(LabelInfo info) {
        label.setLabelInfo(info);
    }

    public void incrementCountersIfExist() {
        getBaseLabel().incrementCounterFields();
    }
    public void incrementCountersWithRowIndex(int rowLimit) {
        getBaseLabel().incrementCounterFieldsWithRowIndex(rowLimit);
    }

    /**
     *
     * @param labelName Name of the label without extension
     * @param saveType Location the label is saved to
     * @return Path to label with corrected length.
     */
    private String getCorrectedLabelName(String labelName, Enums.SaveLocation saveType) {
        // Any save location other than SavedFolder and TMPFolder leaves the path empty.
        String fullName = "";
        labelName = Utility.removeWrongFileNameCharacters(labelName, false);
        switch (saveType) {
            case SavedFolder:
                fullName = Catalog.getSavedDirectory()
                        + File.separator + labelName
                        + ".DaltemexLbl";
                break;
            case TMPFolder:
                fullName =  FileIO.getFileName("tmp", labelName+".DaltemexLbl");
                break;
        }
        // Paths over 255 characters have the name cut to fit: with a 60-character directory prefix
        // and the 12-character extension, delta is 72 and exceed is 183, so a 200-character name
        // is cut to 183 and the rebuilt path is exactly 255.
        if (fullName.length() > 255) {
            int delta = fullName.substring(0, fullName.indexOf(labelName)).length()
                    + ".DaltemexLbl".length();
            int exceed = 255 - delta;
            if (labelName.length() > exceed) {
                // The recursive call sanitises the shortened name again and rechecks the length.
                fullName = getCorrectedLabelName(labelName.substring(0, exceed), saveType);
            }
        }
        return fullName;
    }

    /**
     * This save method saves the label to the merge folder only.  It is intended for use with
     * the merge field functionality
     *
     * @param context The context
     * @param fileNameWithoutExtension Filename without extension to save; the file is placed
     *                                 in the merge directory.
     */
    public void saveMerge(final Context context, String fileNameWithoutExtension){
        final File directory = context.getDir("merge", Context.MODE_PRIVATE);
        File file = new File (directory, fileNameWithoutExtension + ".DaltemexLbl");
        // A failed create is only logged; the write below is still attempted.
        if(false == file.exists())
        {
            try {
                file.createNewFile();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        setFileName(file.getAbsolutePath());
        labelStorage = Enums.LabelStorage.Unknown;
        // The label is prepared for merging before it is written.
        getBaseLabel().processLabelBeforeMergeSave();
        LabelFactory factory = new LabelFactory(context);
        try {
            // Write failures are swallowed without logging, so callers cannot tell whether the
            // file was written.
            FileOutputStream fos = new FileOutputStream(file);
            factory.saveLabelToInternalStorage(fos, label, context);
            fos.close();
        } catch (Exception e) {
        }
    }

    public void saveLastEditedLabel(final Context context, String filenameWithoutExtension) {
        String[] filenames;
        // Accepts files with either label extension as well as directories, so earlier label files
        // are deleted from the files directory before the new one is written.
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.endsWith(".DaltemexLbl") || name.endsWith(".leitzlbl")) {
                    return true;
                } else {
                    File f = new File(dir.getAbsolutePath() + "/" + name);
                    return f.isDirectory();
                }
            }
        };
        filenames = context.getFilesDir().list(filter);
        for (String filename : filenames)
        {
            context.deleteFile(filename);
        }

        // A bare name, because openFileOutput and openFileInput resolve names against the files
        // directory; loadLastEditedLabel with this name reads the file back.
        setFileName(filenameWithoutExtension+".DaltemexLbl");
        labelStorage = Enums.LabelStorage.Unknown;

        LabelFactory factory = new LabelFactory(context);

        try {
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            factory.saveLabelToInternalStorage(fos, label, context);
            fos.close();
        } catch (Exception e) {
        }
    }

    public void saveToDPost(final Context context, String filenameWithoutExtension) {

        final File directory = context.getDir("dpost_templates", Context.MODE_PRIVATE);
        File file = new File(directory, filenameWithoutExtension+".DaltemexLbl");
        setFileName(file.getAbsolutePath());
        labelStorage = Enums.LabelStorage.DPost;

        // Writes only when no file of that name exists; an existing template is left untouched,
        // although fileName and storage are still updated above, and the change flag is cleared
        // only after a write.
        if(false == file.exists())
        {
            try {
                LabelFactory factory = new LabelFactory(context);


                FileOutputStream fos = new FileOutputStream(file);
                factory.saveLabelToInternalStorage(fos, label, context);
                label.setChangesWereMade(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void saveAsTemplate(final Context context, String filenameWithoutExtension)
    {
        final File directory = context.getDir("saved_templates", Context.MODE_PRIVATE);
        File file = new File(directory,filenameWithoutExtension+".DaltemexLbl");
        // A bare name, matching loadSavedTemplate, which resolves it inside the same
        // "saved_templates" directory.
        setFileName(filenameWithoutExtension+".DaltemexLbl");
        labelStorage = Enums.LabelStorage.UserTemplate;

        // An existing template of the same name is not overwritten.
        if(false == file.exists())
        {
            try {
                LabelFactory factory = new LabelFactory(context);

                FileOutputStream fos = new FileOutputStream(file);
                factory.saveLabelToInternalStorage(fos, label, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void save(final Context context, String filenameWithoutExtension, Enums.SaveLocation saveType) {
        // The path is sanitised and length-limited for the chosen location before anything is
        // written.
        String saveFilePath = getCorrectedLabelName(filenameWithoutExtension, saveType);
        File file = new File(saveFilePath);
        setFileName(saveFilePath);
        labelStorage = Enums.LabelStorage.Unknown;

        try{
            // The file is created first so lastModified yields a real date; the factory then
            // writes by path, and any failure is swallowed.
            file.createNewFile();
            setModificationDate(new Date(file.lastModified()));
            LabelFactory factory = new LabelFactory(context);
            factory.Save(getFileName(),label,context);
        } catch (Exception ex) {
        }
    }

    @Override
    public Label clone() {
        Label labelNew = new Label();
        // Without a base label there is nothing to copy, so null is returned rather than an empty
        // wrapper.
        if (getBaseLabel() == null)
            return null;


        // The new instance must be the same subclass as the original, because each copyTo casts
        // its target to its own type.
        switch (getBaseLabel().labelType) {
            case Continuous:
                labelNew.label = new ContinuousLabelEsselte();
                break;
            case DieCut:
                labelNew.label = new DieCutLabelEsselte();
                break;
            case CustomSize:
                labelNew.label = new CustomSizeLabel();
                break;
        }
        label.copyTo(labelNew.label, true);

        // The copy starts unchanged even if the original has unsaved edits.
        labelNew.label.changesWereMade = false;
        labelNew.modificationDate = this.modificationDate;
        labelNew.label.labelType = this.label.labelType;
        labelNew.labelStorage = this.labelStorage;
        labelNew.fileNameWithoutExtension = this.fileNameWithoutExtension;
        labelNew.fileName = this.fileName;
        // Replaces any info copyTo set, such as the freeform info CustomSizeLabel.copyTo builds,
        // with the original's label info.
        labelNew.setLabelInfo(this.label.getLabelInfo());
        return labelNew;
    }
}
