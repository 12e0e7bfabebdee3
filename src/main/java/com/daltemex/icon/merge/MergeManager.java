/*
 * Runs a single shared merge-printing session that fills label text from rows of a spreadsheet or
 * CSV file. A data file path opens a Workbook and picks its active sheet. The sheet's first row
 * supplies field names, and the columns dropped onto the label are recorded. Each sheet row then
 * becomes a MergeDatarowItem, and the checked rows drive printing, where each merge token takes
 * the text of its column in that row. Changing the file or the sheet clears the label's tokens,
 * because the column indexes stop matching. saveData writes the session as "key=value;" text, and
 * loadRecentMerge rebuilds it from that text.
 */
package com.daltemex.icon.merge;

import app.format.Cell;
import app.format.Row;
import app.format.SheetReader;
import app.format.Workbook;

import android.content.Context;

import com.daltemex.icon.R;
import com.daltemex.icon.core.FilePath;
import com.daltemex.icon.data.commons.BaseData;
import com.daltemex.icon.data.commons.BaseTextData;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.commons.Font;
import com.daltemex.icon.data.commons.TextInfo;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.gdata.GBaseManager;
import com.daltemex.icon.util.LocalizationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MergeManager {
    
    private int selectedCategoryId = 0;

    private int selectedSubcategoryPosition = 0; //index
    
    private int selectedTemplateIndex = -1; //index
    public int getSelectedTemplateIndex() {
        return selectedTemplateIndex;
    }
    public void setSelectedTemplateIndex(int selectedTemplateIndex) {
        this.selectedTemplateIndex = selectedTemplateIndex;
    }

    public int getSelectedSubcategoryPosition() {
        return selectedSubcategoryPosition;
    }
    public void setSelectedSubcategoryPosition(int selectedSubcategoryPosition) {
        this.selectedSubcategoryPosition = selectedSubcategoryPosition;
    }

    public int getSelectedCategoryId() {
        return selectedCategoryId;
    }
    public void setSelectedCategoryId(int selectedCategoryId) {
        this.selectedCategoryId = selectedCategoryId;
    }


    public int parentWidth = 0;

    private Label editableTemplate;
    private Label currentEditedLabel;
    private Workbook workbook;
    
    private float scale;
    private float templateScale = 1f;
    /**
     * Created lazily by getInstance and shared by all callers, so every field below is
     * session-wide state.
     */
    private static MergeManager instance = null;
    private boolean isMergePrinting = false;
    private boolean isLoaded = false;
    private boolean useFirstRowIsFieldNames = true;
    public boolean isUsingDropbox = false;
    private boolean isExcelFile = false;
    private boolean isScaleCalculatedFirstTime = false;
    private boolean needSwitch = true;
    public boolean isFirstLaunch = true;
    /**
     * Stays None until a path is checked; getShouldShowErrorAlert treats None as an error as well.
     */
    private FileOpenFlag fileOpenFlag = FileOpenFlag.None;
        
    private void setNeedSwitch(boolean needSwitch) {
		this.needSwitch = needSwitch;
	}

    public Context context;
    private String pathToDataFile = "";
    private GBaseManager gManager;

	/** Merge subcategory of current template */
	private MergeSubcategoryInfo selectedMergeSubInfo = null;
    public void setSelectedMergeSubInfo(MergeSubcategoryInfo subInfo) {
        this.selectedMergeSubInfo = subInfo;
    }
	public MergeSubcategoryInfo getSelectedMergeSubInfo() {
		return this.selectedMergeSubInfo;
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static MergeManager getInstance()
	{
		if (instance==null)
		{
			instance = new MergeManager();
		}
		return instance;
	}

    public static void clearData() {
    }

    /**
     * Writes to the shared instance field, so getInstance must have run before this call.
     */
    public void init(Context ctx) {
        instance.isMergePrinting = true;
        instance.context = ctx;
    }
    
    
    public float getTemplateScale() {
		return templateScale;
	}
	public void setTemplateScale(float templateScale) {
		this.templateScale = templateScale;
	}
	
	public boolean isScaleCalculatedFirstTime()
    {
        return isScaleCalculatedFirstTime;
    }
    public void setScaleCalculatedFirstTime(boolean value)
    {
    	isScaleCalculatedFirstTime=value;
    }
    
    public boolean needSwitch()
    {
        return needSwitch;
    }
		
	public boolean getIsLoaded()
	{
		return isLoaded;
	}
	
	public void setIsLoaded(boolean value)
	{
		isLoaded=value;
	}

	public GBaseManager getGManager() {
		return gManager;
	}

	public void setGManager(GBaseManager gManager) {
		this.gManager = gManager;
	}
	
	public boolean hasSelectedTemplate()
	{
		return editableTemplate != null;
	}
	
	/**
	 * All three checks are needed: a stored path that has since been deleted makes this false.
	 */
	public boolean hasSelectedFile()
	{
		return pathToDataFile != null && pathToDataFile.length() > 0 && new File(pathToDataFile).exists(); 
	}
	
	public void setUseFirstRowAsFieldNames(boolean useFirstRowAsFieldNames){
		this.useFirstRowIsFieldNames = useFirstRowAsFieldNames;
	}

	public boolean getUseFirstRowIsFieldNames(){
		return useFirstRowIsFieldNames;
	}
	
	/**
	 * CSV files never ask for a sheet, and neither do workbooks with a single sheet.
	 */
	public boolean needChooseSheet(){
		return isExcelFile && workbook != null && workbook.getSheetCount() > 1;  
	}
	
	public String getPathToDataFile() {
		return pathToDataFile;
	}

	/**
	 * Opens a data file, replacing any workbook already open. A null or empty path only marks
	 * success and keeps the current file and workbook.
	 */
	public void setPathToDataFile(String pathToDataFile) {
                
        if (pathToDataFile == null || pathToDataFile.length() == 0) {
            fileOpenFlag = FileOpenFlag.Success;
            return;
        }
        
        // isFileValid also sets fileOpenFlag, which getShouldShowErrorAlert and
        // getFileOpenErrorText report after this returns.
        boolean isFileValid = isFileValid(pathToDataFile);        
        if (!isFileValid)
        {
            if (workbook != null)
            {
                workbook.close();
                workbook = null;
            }
            this.pathToDataFile = "";
            return;
        }
        
		// Reopening the same path keeps the tokens already placed on the label; only a different
		// file clears them.
		if (!pathToDataFile.equals(this.pathToDataFile)){
			removeMergeTokens();
		}		
		
		this.pathToDataFile = pathToDataFile;		
		
		// Each newly opened file goes back to treating its first row as headers.
		this.useFirstRowIsFieldNames = true;
		// Any extension other than exactly "csv" is opened as an Excel workbook.
		isExcelFile = !FilePath.getFileExtension(this.pathToDataFile).equals("csv");
        
        
        // The previous workbook is closed before the field is replaced.
        if (workbook != null)
			workbook.close();
		if (isExcelFile)
			workbook = new Workbook(new File(this.pathToDataFile));
		else
			workbook = new Workbook(new File(this.pathToDataFile), Workbook.FileType.CSV);
        	}        
    
    private enum FileOpenFlag{
        Success,
        EmptyFile,
        CorruptedFile,
        NotExists,
        None
    }
    
    public boolean getShouldShowErrorAlert()
    {
        return fileOpenFlag != FileOpenFlag.Success;
    }
    
    public String getFileOpenErrorText()
    {
        // NotExists and None have no message of their own and fall through to the generic text.
        switch (fileOpenFlag) {
            case EmptyFile:
                return context.getResources().getString(R.string.pi_merge_empty_file);
            case CorruptedFile:
                return context.getResources().getString(R.string.pi_file_corrupted_error);
            default:
                return "Unknown error!!!";
        }
    }
    
    
    /**
     * Returns whether the path can be opened, setting fileOpenFlag to the reason when it cannot.
     */
    private boolean isFileValid(String path)
    {
        File f = new File(path);
        fileOpenFlag = FileOpenFlag.Success;
        // Runs before the existence check, so a missing file, which has length 0, is reported as
        // EmptyFile rather than NotExists.
        if(f.length()==0){
            fileOpenFlag = FileOpenFlag.EmptyFile;
            return false;
        }
        
        if (f.exists()) {
            // Only non-CSV files get a trial open. An unreadable workbook is also flagged
            // EmptyFile, so the user sees the empty-file message.
            if (!FilePath.getFileExtension(path).equals("csv")) {
                Workbook workbook = new Workbook(new File(path), Workbook.FileType.CHECK_XLSX);
                if (!workbook.isValid()) {
                    fileOpenFlag = FileOpenFlag.EmptyFile;
                    return false;
                }
            }
        }
        else
        {
            fileOpenFlag = FileOpenFlag.NotExists;
            return false;
        }
        
        return true;
    }
            
	/**
	 * Clears the merge tokens only when a different sheet is chosen. A workbook must already be
	 * open, because selectSheet runs without a null check.
	 */
	public void setSelectedSheetName(String selectedSheetName){
		
		if (workbook != null)
			if (workbook.getActiveSheet() != null)
				if (!workbook.getActiveSheet().getName().equals(selectedSheetName))
					removeMergeTokens();
		
		workbook.selectSheet(selectedSheetName);
	}
	
	public SheetReader getSelectedSheet(){
		
		if(workbook == null)
			return null;
		
		return workbook.getActiveSheet();
	}

	public boolean isWorkookLoaded(){
		return workbook != null;
	}
	
	public ArrayList<String> getSheetNames(){
		return workbook.getSheetNames();
	}

	public List<SheetReader> getSheets(){
		return workbook.getSheets();
	}
		
	/**
	 * Clears needSwitch before delegating; does nothing when no GBaseManager has been set.
	 */
	public void prepareLabelForMergeEdit() {
        if(getGManager() != null){
        	setNeedSwitch(false);
			getGManager().prepareLabelForMergeEdit();
		}  
	}
	    
    private Label selectedTemplate = null;
    
    /**
     * When no selected template has been set, this returns a fresh clone of the editable template
     * on every call.
     */
    public Label getSelectedTemplate() {
        if (this.selectedTemplate == null)
            return editableTemplate.clone();
            return selectedTemplate;
    }        

    public void setSelectedTemplate(Label selectedTemplate) {
        this.selectedTemplate = selectedTemplate;
    }
    
    /**
     * Copies the editable template and gives every text element of the copy its merge font. The
     * regular font is used when no merge font is set.
     */
    public void applyEditedTemplateDataToSelected()
	{
    	selectedTemplate = editableTemplate.clone();
            for (BaseData baseData : selectedTemplate.getBaseLabel().getLabelElements()) {
                if (baseData instanceof BaseTextData) {
                    BaseTextData textData = (BaseTextData) baseData;
                    Font merge = textData.getFontMerge()== null ? textData.getFont() : textData.getFontMerge();
                    
                    // Elements that have text runs get the font on each run; elements without them
                    // get it on the element itself.
                    if (textData.getTextInfos() != null) {
                        for (TextInfo info : textData.getTextInfos()) {
                            info.setFont(merge);
                        }
                    } else
                        textData.setFont(merge);
                }
            }
	}
	
	/**
	 * Resets needSwitch and the first-scale flag so that the new template starts a fresh scale
	 * calculation.
	 */
	public void setEditableTemplate(Label editableTemplate) {
        
        if (this.editableTemplate != null)
            this.editableTemplate = null;
                
        this.editableTemplate = editableTemplate;
        this.needSwitch = true;
        this.isScaleCalculatedFirstTime = false;
	}
            
	public Label getEditableTemplate() {
		return editableTemplate;
	}

	public void setCurrentEditedLabel(Label currentEditedLabel) {
		this.currentEditedLabel = currentEditedLabel;
	}

	public Label getCurrentEditedLabel() {
		return currentEditedLabel;
	}
	
	public void setScale(float scale){
		this.scale=scale;				
	}
	
	public float getScale(){
		
		return scale;		
	}

	/**
	 * Builds one field per cell of the active sheet's first row, or returns null with no workbook.
	 * With suffix S and header cells "Name", "" and null, readable names are Name, S 2 and S 3,
	 * and indexed names are S 1, S 2 and S 3.
	 */
	public ArrayList<MergeFieldItem> getFieldNames() {
            
            String mLetter = LocalizationManager.getInstance().getMergeFieldSuffix();
            
            if (workbook != null) {
                ArrayList<Row> rows = ((workbook.getActiveSheet()).getRows());		
		// Index 0 is read whether or not the first row is in use as headers, so a field exists for
		// every first-row cell.
		Row row = rows.get(0);		
		
                ArrayList<MergeFieldItem> fieldNames=new ArrayList<MergeFieldItem>();
                
		int i = 1;
                Cell [] cells = row.getCells();
                for (Cell cell : cells) {

                    MergeFieldItem mfi;
                    if (cell == null)
                    {
                        mfi=new MergeFieldItem(mLetter+" "+i, mLetter+" "+i);
                    }
                    else {
                        // Null or empty header text falls back to the positional name.
                        String readableFieldName = cell.getText() == null ? mLetter + " " + i : cell.getText() != null && cell.getText().length() == 0 ? mLetter + " " + i : cell.getText();
                        mfi = new MergeFieldItem(readableFieldName, mLetter+" "+i);
                    }
                    i++;
                    fieldNames.add(mfi);
                }
                return fieldNames;
            }else{
                return null;
            }
	}
		
        /**
         * Returns the 0-based column of a field name, or -1. It matches readable names when the
         * first row holds headers and positional names otherwise. It rebuilds the field list on
         * each call, so it needs a loaded workbook.
         */
        public int getMergeFieldIndex(String name) {
            int i = 0;
            for (MergeFieldItem mfi: getFieldNames()) {
                String str = useFirstRowIsFieldNames ? mfi.getReadableFieldName() : mfi.getIndexedFieldName();
                if (str.equals(name))
                    return i;
                i++;
            }
            return -1;
        }
            
	/**
	 * Builds a new list on every call, so changes to the items do not persist between calls.
	 */
	public ArrayList<MergeDatarowItem> getDataRowsWithFirstField() {
            
            ArrayList<MergeDatarowItem> datarows=new ArrayList<MergeDatarowItem>();
            prepareDataRows(datarows);
            return datarows;
	}
		
	/**
	 * dataRowIndex is a position in the checked rows, not a sheet row. The item found there
	 * supplies the sheet row to read.
	 */
	public void applyMergeFieldsToLabelOnPrint(Label templ, int dataRowIndex) {		
		MergeDatarowItem mdi= getInstance().getMergeDataRowItem(dataRowIndex);
		applyMergeFieldsToLabel(templ, mdi);
	}
        
	private ArrayList<Integer> droppedFieldsIndexes = new ArrayList<Integer>();
	
	/**
	 * Keeps each column index only once; adding 3, 1 and 3 stores 3 and 1.
	 */
	public void addFieldIndexes(int index) {
		if (droppedFieldsIndexes.indexOf(index) < 0)
			droppedFieldsIndexes.add(index);
	}
	
	/**
	 * Sorts the stored list in place and returns that same list, not a copy.
	 */
	private ArrayList<Integer> getSortedDroppedFields(){
		Comparator comp = new Comparator<Integer>(){

			@Override
			public int compare(Integer lhs, Integer rhs) {
				return lhs.compareTo(rhs);
			}
			
		};
		Collections.sort(droppedFieldsIndexes, comp);
		return droppedFieldsIndexes;
	}
	
	/**
	 * Empties the text runs of every element that has merge tokens on the editable template, and
	 * forgets the dropped columns. Called when the file or sheet changes, because the old column
	 * indexes no longer apply.
	 */
	private void removeMergeTokens() {
                
		if (this.editableTemplate != null) {
                    for (BaseData data : this.editableTemplate.getBaseLabel().getLabelElements()) {
                        if (data.isHasMergeTokens()) {
                            ((BaseTextData) data).getTextInfos().clear();
                        }
                    }
		}
                
		droppedFieldsIndexes.clear();
	}
			
	/**
	 * Returns one string per merge element per checked row, grouped by row. With 3 checked rows
	 * and 2 merge elements, the list holds 6 strings.
	 */
	public ArrayList<String> getTextForDPost() {
                    	
        // One clone is reused for every row; applyFileValues overwrites every merge token each
        // time, so no value from an earlier row is left behind.
        Label e = editableTemplate.clone();
        ArrayList<MergeDatarowItem> rows = getCheckedDataRows();
        
        ArrayList<String> rowsText = new ArrayList<String>();
		for (MergeDatarowItem row : rows) {
			for (BaseData data : e.getBaseLabel().getLabelElements()) {
				if (data.isHasMergeTokens()) {
                    BaseTextData tData = (BaseTextData) data;
					applyFileValues(tData, row.getRowIndex());
                    String text = tData.getText() ;
                    rowsText.add(text);
				}
			}
		}
                
        return rowsText;
	}
			
    /**
     * Leaves merge-edit mode on every element and fills merge tokens in place from the item's
     * sheet row.
     */
    public void applyMergeFieldsToLabel(Label e, MergeDatarowItem row) {
        for (BaseData data : e.getBaseLabel().getLabelElements()) {
            data.setIsMergeEditMode(false);
            if (data.isHasMergeTokens()) {
                applyFileValues((BaseTextData) data, row.getRowIndex());
            }
        }
        
    }
	
	/**
	 * Replaces the text of each merge-token run with the cell at its mergeIndex column in the
	 * given sheet row. A missing cell, or a cell whose text is null, yields an empty string. A run
	 * is no longer drawn as a token once it has been filled.
	 */
	private void applyFileValues(BaseTextData baseTextData, int row) {
        // Filled barcode data is no longer treated as placeholder text.
        if (baseTextData.objectType == Enums.ObjectType.Barcode)
            baseTextData.isPlaceholderText = false;
        
		Row dataRow = getSelectedSheet().getRows().get(row);
		for (TextInfo textInfo : baseTextData.getTextInfos()) {                    
			if (textInfo.getIsMergeToken()) {
				Cell cell = dataRow.getCells()[textInfo.mergeIndex];
                String text = ""; 
                if (cell != null) {
                    text = cell.getText();
                    if (text == null)
                        text = "";
                }
                textInfo.setText(text);
                textInfo.setShoulDrawMergeToken(false);
            }
        }
    }

    public int getCheckedDataRowsCount() {
        return checkedDataRowsCount;
    }
    
   	public ArrayList<MergeDatarowItem> getCheckedDataRows() {
		return checkedDataRows;
	}
	
  	/**
  	 * Clears the old list before replacing it and caches its size for getCheckedDataRowsCount.
  	 */
  	public void setCheckedDataRows(ArrayList<MergeDatarowItem> datarows) {
		checkedDataRows.clear();
		checkedDataRows = datarows;
        this.checkedDataRowsCount = checkedDataRows.size();
	}
	
  	/**
  	 * Stays -1 until setCheckedDataRows is first called.
  	 */
  	private int checkedDataRowsCount = -1;
    private ArrayList<MergeDatarowItem> checkedDataRows = new ArrayList<MergeDatarowItem>();
    private MergeDatarowItem getMergeDataRowItem(int index) {
        return checkedDataRows.get(index);
    }
	
	// ==========================================================================================================
	// --------------------------------------------------
	// PRIVATE
	// --------------------------------------------------
	private void prepareDataRows(ArrayList<MergeDatarowItem> datarows) {
		
		// Turns each sheet row into a MergeDatarowItem, skipping the header row when the first row
		// holds field names.
		List<Row> rows = ((workbook.getActiveSheet()).getRows());
        
        // This is the shared field, so adding 0 below also records column 0 as dropped for later
        // calls.
        ArrayList<Integer> droppedFieldsIndexes = getSortedDroppedFields();
        // With no columns dropped yet, the first column supplies the display value.
        if(droppedFieldsIndexes.size()==0)
        	droppedFieldsIndexes.add(0);

        boolean isFirstRow = true;
        int i = 0;
        for (Row row : rows) {
            // The header is skipped but i still advances, so the first data item gets rowIndex 1,
            // matching its sheet row.
            if (isFirstRow && useFirstRowIsFieldNames) {
                i++;
                isFirstRow = false;
                continue;
            }
            
            MergeDatarowItem mdi = new MergeDatarowItem();
            mdi.setRowIndex(i);
            // A null row produces no item but still advances i, so rowIndex keeps its sheet row.
            if (row == null) {
                i++;
                continue;
            }
                
            Cell[] cells = row.getCells();
            // display value is the first non-empty cell among the dropped fields
            for (Integer value : droppedFieldsIndexes) {
                // The indexes are sorted, so once one lies past the row's end, every later one
                // does too. With dropped [1, 3] and cells ["a", ""], index 1 is empty and index 3
                // stops the loop, which leaves the display value null.
                if (value >= cells.length)
                    break;
                Cell cell = cells[value];
                if (cell == null)
                    continue;
                String str = cell.getText();
                if (str != null && str.length() > 0) {
                    mdi.setDisplayValue(str);
                    break;                    
                }
            }
            datarows.add(mdi);
            i++;
        }
			
	}

	
	/**
	 * Rebuilds the name and extension from the stored path.
	 */
	public String getRecentFileName(){
		
		return FilePath.getFileNameWithoutExtension(pathToDataFile) + "." + FilePath.getFileExtension(pathToDataFile);		
	}
	
	/**
	 * Restores a session from text written by saveData, then opens the data file and sheet, loads
	 * the template and re-adds merge handling to the recorded objects. Returns FileDataIsEmpty for
	 * null data, FileMissing when the data file is gone, and NoError otherwise.
	 */
	public Enums.MergeLoadErrorType loadRecentMerge(String data) {
		
		Enums.MergeLoadErrorType loadError = Enums.MergeLoadErrorType.NoError;
		
        if (data == null){
        	isLoaded = false;
        	return Enums.MergeLoadErrorType.FileDataIsEmpty;
        }
        	

        String[] pairs = data.split(";");
        boolean areTokens = false;
        ArrayList<String> labelObjectIdsToLoadMerge = new ArrayList<String>();
        
        String selectedTemplate = "";
        String selectedSheetName = "";
        
        for (String pair : pairs) {
            
        // A pair with no "=" or more than one, such as "key=" or "a=b=c", does not split into two
        // parts and is skipped.
        String[] key_value = pair.split("=");
            if (key_value.length != 2)
                continue;
            
            String key = key_value[0];
            String value = key_value[1];
            
            int challenge = 0;
            
            switch (key) {
                
                case "categoryId":
                    challenge = 0;
                    break;
                    
                case "subcategoryId":
                    challenge = 1;
                    break;

                case "selectedTemplate":
                    challenge = 2;
                    break;
                
                case "selectedFile":
                    challenge = 3;
                    break;

                case "selectedSheetName":
                    challenge = 4;
                    break;

                case "labelObjects":
                    challenge = 5;
                    break;

                default:
                    challenge = -1;
                    // Unknown keys count as label object ids only after the labelObjects marker
                    // has been read; saveData writes the ids after that marker.
                    if (areTokens)
                        labelObjectIdsToLoadMerge.add(key);
            }
            
            switch (challenge) {
                
                case 0:
                    selectedCategoryId = Integer.parseInt(key_value[1]);
                    break;
                    
                case 1:
                    selectedSubcategoryPosition = Integer.parseInt(value);
                    break;

                case 2:
                    selectedTemplate = value;
                    break;
                
                case 3:
                    // The path is stored before the existence check, so a missing file still
                    // replaces pathToDataFile before the early return.
                    this.pathToDataFile = value;
                    File f = new File(pathToDataFile);
                    if (!f.exists()) {
                    	loadError = Enums.MergeLoadErrorType.FileMissing;
                        return loadError;
                	}

                    break;

                case 4:
                    // Newlines become spaces and the ends are trimmed before the sheet is looked
                    // up.
                    selectedSheetName = value.replace('\n', ' ').trim();
                    break;

                case 5:
                    areTokens = true;
                    break;
            }
            }
                        
        // A CSV session carries no sheet name, so selectSheet below receives an empty string.
        this.isExcelFile = !FilePath.getFileExtension(pathToDataFile).equals("csv"); 
		this.workbook = new Workbook(new File(pathToDataFile), isExcelFile ? Workbook.FileType.XLSX : Workbook.FileType.CSV); 
        this.workbook.selectSheet(selectedSheetName);
        
        Label label = new Label();
        label.setFileName(selectedTemplate);
        label.load(this.context, selectedTemplate);
        
        for (String id : labelObjectIdsToLoadMerge) {
            label.getBaseLabel().processLabelObjectMerge(id);
        }
        
        // A clone becomes the editable template, and the loaded label itself is not kept.
        this.editableTemplate = label.clone();
        this.isFirstLaunch = false;
        this.isLoaded = true;
        return loadError;
    }

	/**
	 * Saves a clone of the editable template as a merge file and returns the session text read by
	 * loadRecentMerge. For example:
	 * "categoryId=3;subcategoryId=1;selectedTemplate=t;selectedFile=/d/a.csv;labelObjects=1;7=true;".
	 */
	public String saveData() {

    	Label template = editableTemplate.clone();
        
        template.saveMerge(this.context, editableTemplate.getFileNameWithoutExtension());        
        String templateFileName = template.getFileName();        
        
        StringBuilder sb =  new StringBuilder();
        
        sb.append("categoryId" + "=" + selectedCategoryId + ";");
        sb.append("subcategoryId" + "=" + selectedSubcategoryPosition + ";");
        sb.append("selectedTemplate" + "=" + templateFileName + ";");
        sb.append("selectedFile" + "=" + pathToDataFile + ";");

        // Only Excel sessions record a sheet name.
        if (isExcelFile) {
            sb.append("selectedSheetName" + "=" + workbook.getActiveSheet().getName() + ";");
        }
        // This marker must come before the ids, because loadRecentMerge only collects unknown keys
        // once it has seen it.
        sb.append("labelObjects" + "=1;");
        for (BaseData baseData : template.getBaseLabel().getLabelElements()) {
            if (baseData.isHasMergeTokens()) {
                sb.append(((BaseTextData)baseData).getId() + "=true;");
            }
        }
        return sb.toString();
        
	}

}
