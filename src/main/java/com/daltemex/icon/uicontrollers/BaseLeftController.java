/*
 * Shared logic for lists of saved labels and templates. A long click opens a contextual action bar
 * whose delete and rename items call empty hooks that subclasses override, as they do the hooks
 * that reload lists. The save, rename and replace dialogs share one text field and one dialog
 * field. Their OK listeners route by the stored saveActionType to Catalog, DPostManager or
 * DropboxManager. When a chosen name is taken, a replace dialog reuses that stored type and the
 * earlier text field, so showSaveDialog or showRenameDialog must have run first.
 */
package com.daltemex.icon.uicontrollers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout.LayoutParams;

import com.daltemex.icon.DPost.DPostManager;
import com.daltemex.icon.R;
import com.daltemex.icon.activities.AcMain;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.commons.Enums.SaveActionType;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.util.DropboxManager;
import com.daltemex.icon.util.FilesManager;

public class BaseLeftController {
	
	protected Activity activity;
	protected LayoutInflater inflater;
	ViewGroup parentContainer;	
	/**
	 * The active contextual action mode, or null when none is shown; onDestroyActionMode resets it
	 * so the next long click starts a new mode.
	 */
	ActionMode mActionMode;
	/**
	 * Name shown in the rename dialog and compared in the DPost and Dropbox rename listeners; only
	 * the empty default is set here, and the same-named local variable in showSaveDialog does not
	 * change it.
	 */
	String initialLabelName = "";
	/**
	 * The dialog currently shown by any of the save, rename or replace methods; each of them
	 * overwrites it, and the text watcher enables or disables its positive button.
	 */
	private AlertDialog saveReplaceDialog = null;
	/**
	 * Label picked by the last long click, set by subclasses; the rename listeners need it
	 * non-null, and it is cleared after a successful save, rename or replace.
	 */
	Label longClickedLabel = null;
	/**
	 * When true, renameLabel does not add the renamed label to the saved catalog and rebuilds the
	 * saved labels instead.
	 */
	boolean isFavoriteCategory = false;
	private EditText editTextSaveDialog;
	/**
	 * Chosen by showSaveDialog or showRenameDialog and read later by showReplaceDialog to pick the
	 * matching OK listener.
	 */
	private Enums.SaveActionType saveActionType = Enums.SaveActionType.Unknown;
	
	BaseLeftController(Activity activity, LayoutInflater inflater, ViewGroup parentContainer){
		this.activity = activity;
		this.inflater = inflater;
		this.parentContainer = parentContainer;
	}
	
	/**
	 * Returns a watcher that disables the current dialog's positive button while the field is
	 * empty; the null checks cover the time before a dialog or its button exists.
	 */
	private TextWatcher getSaveDialogTextWatcher() {
		return new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (saveReplaceDialog != null && saveReplaceDialog.getButton(AlertDialog.BUTTON_POSITIVE) != null)
					saveReplaceDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.length() != 0);
			}
		};
	}
		
	/**
	 * Callbacks for the contextual action bar of saved labels; onPrepareActionMode reads
	 * longClickedLabel, so subclasses set it before the mode is shown or invalidated.
	 */
	ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.menu_saved_labels_context, menu);
			return true;
		}

		// Called each time the action mode is shown. Always called after onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Rename is made visible first and then hidden for default templates and for labels
			// with an InternetMarke, so a label from a previous long click cannot leave it hidden.
			menu.findItem(R.id.action_rename).setVisible(true);
			if (longClickedLabel != null && longClickedLabel.labelStorage == Enums.LabelStorage.DefaultTemplate)
				menu.findItem(R.id.action_rename).setVisible(false);
			
			if (longClickedLabel != null && longClickedLabel.getBaseLabel().hasInternetMarke())
				menu.findItem(R.id.action_rename).setVisible(false);
			
			return false;
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.action_delete:
				onActionDeleteClick();				
				mode.finish(); // Action picked, so close the CAB
				return true;
			case R.id.action_rename:
				onActionRename();
				mode.finish(); // Action picked, so close the CAB
				return true;
			default:
				return false;
			}
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing the reference lets onTemplateLongClick start a fresh mode next time; the
			// hooks then let subclasses clear the list selection.
			mActionMode = null;
			resetSelection();
			onActionModeDestroyed();
		}
	};
	
	/**
	 * The hook runs first so a subclass can set longClickedLabel before the menu is prepared. If a
	 * mode is already open it is only invalidated, which reruns onPrepareActionMode for the new
	 * label instead of opening a second bar.
	 */
	void onTemplateLongClick(int position){
		
		onTemplateLongItemClickListener(position); 
		
		if (mActionMode != null) {
			mActionMode.invalidate();
			return;
		}
		
		// Start the CAB using the ActionMode.Callback defined above
        mActionMode = activity.startActionMode(mActionModeCallback);
        mActionMode.invalidate();
	}
	
	protected void onTemplateLongItemClickListener(int position){
		/*Do nothing in base class */
	}
	
	protected void onActionRename(){
		/*Do nothing in base class */
	}
	
	protected void onActionDeleteClick() {
		/*Do nothing in base class */
	}
	
	protected void onActionModeDestroyed() {
		/*Do nothing in base class */
	}
	
	public void showSaveDialog(Enums.SaveActionType saveActionType) {
		
		// The type is stored before any early return so that a later replace dialog picks the
		// listener for this action.
		this.saveActionType = saveActionType;
		final Label currentLabel = ((AcMain)activity).getCurrentEditedLabel();
    	// Labels with both flags true are saved to DPost here, whatever the action type.
    	boolean isDPostLabel = currentLabel.getBaseLabel().hasInternetMarke();
    	boolean hasNonZeroStamp = !currentLabel.getBaseLabel().isZeroDPostLabel();
    	
    	if (isDPostLabel && hasNonZeroStamp) {
    		DPostManager.getInstance().saveLabel(activity, currentLabel, false, false);
    	} 

		// For Dropbox, a DPost label with a non-zero stamp skips the dialog: it is written under
		// its own file name, replacing the Dropbox file when that name is taken. For example, a
		// SaveAs of such a label is saved to DPost above and still shows the name dialog below.
		if (saveActionType == Enums.SaveActionType.SaveToDropbox) {
    		if (isDPostLabel && hasNonZeroStamp ) {
		    	final String dropBoxPathName = currentLabel.getFileNameWithoutExtension();
		    	if (DropboxManager.getInstance().isNameAvailable(dropBoxPathName)) {
		    		Label currentLabel1 = ((AcMain)activity).getCurrentEditedLabel();
					DropboxManager.getInstance().saveToDropbox(dropBoxPathName, currentLabel1, activity);
		    	} else {
		    		DropboxManager.getInstance().replaceFile(dropBoxPathName, currentLabel, activity);
		    	}
		    	return;
    		} 
    	}

		AlertDialog.Builder saveDialogBuilder = new AlertDialog.Builder(activity);
		
		// This local variable shadows the field, so the rename listeners still compare against the
		// field's value.
		String initialLabelName = Catalog.getLocalizaedLabelName(activity.getApplicationContext(), currentLabel, false);
        setupSaveDialogEditText(initialLabelName);
        saveDialogBuilder.setView(editTextSaveDialog);
        // SaveToDPost only sets a title, so that dialog has just the Cancel button; a type not
        // listed, such as Unknown, gets neither a title nor an OK button.
        switch (saveActionType){
		case SaveAs:
			saveDialogBuilder.setPositiveButton(activity.getResources().getString(R.string.pi_ok), getOnSaveDialogOkClickListener());
	        saveDialogBuilder.setTitle(activity.getResources().getString(R.string.pi_save_label));
			break;
		case SaveAsTemplate:
			saveDialogBuilder.setPositiveButton(activity.getResources().getString(R.string.pi_ok), getOnSaveTemplateClickListener());
	        saveDialogBuilder.setTitle(activity.getResources().getString(R.string.pi_save_template));
			break;
		case SaveToDropbox:
			saveDialogBuilder.setPositiveButton(activity.getResources().getString(R.string.pi_ok), getOnSaveToDropboxDialogOkClickListener());
	        saveDialogBuilder.setTitle(activity.getResources().getString(R.string.pi_save_to_dropbox));
			break;
		case SaveToDPost:
	        saveDialogBuilder.setTitle(activity.getResources().getString(R.string.pi_save_to_dpost_title));
			break;
		}
        saveDialogBuilder.setNegativeButton(activity.getResources().getString(R.string.pi_cancel), null);
        // The created dialog is kept in the field so the text watcher can toggle its OK button.
        saveReplaceDialog = saveDialogBuilder.create();
        saveReplaceDialog.show();
	}
	
	/**
	 * Prefills the field with initialLabelName; for a type not listed, such as Unknown, the dialog
	 * has only Cancel.
	 */
	void showRenameDialog(Enums.SaveActionType saveActionType){
		this.saveActionType = saveActionType;
		AlertDialog.Builder renameDialogBuilder = new AlertDialog.Builder(activity);
		String positiveButtonText = activity.getResources().getString(R.string.pi_ok);
		switch (this.saveActionType) {
		case SaveAs:
			renameDialogBuilder.setPositiveButton(positiveButtonText, getOnRenameDialogClickListener());
			break;
		case SaveAsTemplate:
			renameDialogBuilder.setPositiveButton(positiveButtonText, getOnRenameTemplateDialogClickListener());
			break;
		case SaveToDPost:
			renameDialogBuilder.setPositiveButton(positiveButtonText, getOnRenameDPostDialogClickListener());
			break;
		case SaveToDropbox:
			renameDialogBuilder.setPositiveButton(positiveButtonText, getOnRenameDropboxDialogClickListener());
			break;
		default:
			break;
		}
		
		renameDialogBuilder.setNegativeButton(activity.getResources().getString(R.string.pi_cancel), null);
        renameDialogBuilder.setTitle(activity.getResources().getString(R.string.pi_rename));
        setupSaveDialogEditText(initialLabelName);
        renameDialogBuilder.setView(editTextSaveDialog);
        saveReplaceDialog = renameDialogBuilder.create();
        saveReplaceDialog.show();
	}

	/**
	 * Asks whether to overwrite the entry called name. The OK listener depends on the
	 * saveActionType stored earlier and reads the text field of the preceding save or rename
	 * dialog, since this dialog sets no view of its own. For SaveToDPost no OK button is added.
	 */
	private void showReplaceDialog(String name, boolean isRenameOperation) {
		AlertDialog.Builder saveDialogBuilder = new AlertDialog.Builder(activity);
		String positiveButtonText = activity.getResources().getString(R.string.pi_ok);
		switch (saveActionType) {
		case SaveAs:
			saveDialogBuilder.setPositiveButton(positiveButtonText, getOnReplaceDialogOkClickListener(name, isRenameOperation));
			break;
		case SaveAsTemplate:
			saveDialogBuilder.setPositiveButton(positiveButtonText, getOnReplaceSaveAsTeplateDialogOkClickListener(name, isRenameOperation));
			break;
		case SaveToDropbox:
			saveDialogBuilder.setPositiveButton(positiveButtonText, getOnReplaceDropboxDialogOkClickListener(name, isRenameOperation));
			break;
		default:
			break;
        }
        saveDialogBuilder.setNegativeButton(activity.getResources().getString(R.string.pi_cancel), null);
        saveDialogBuilder.setTitle(activity.getResources().getString(R.string.pi_replace));
        saveDialogBuilder.setMessage(String.format(activity.getResources().getString(R.string.pi_replace_message), name));
        saveReplaceDialog = saveDialogBuilder.create();
        saveReplaceDialog.show();
	}
	
	private OnClickListener getOnRenameDPostDialogClickListener() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String newName = editTextSaveDialog.getText().toString();
			
				// An unchanged name does nothing. The rename goes ahead only when DPostManager
				// reports the new name free; otherwise the dialog closes with no change and no
				// replace prompt.
				if (newName.equals(initialLabelName))
					return;
				
				if (DPostManager.getInstance().isNameAvailable(activity, newName)) {
					DPostManager.getInstance().renameFile(activity, initialLabelName, newName);
					afterFileWasRenamed();
				} 
			}
		};
	}
	
	private OnClickListener getOnRenameDropboxDialogClickListener() {
		return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String newName = editTextSaveDialog.getText().toString();
				// Unchanged names are ignored; a taken name leads to the replace dialog marked as
				// a rename.
				if (newName.equals(initialLabelName))
					return;

				if (DropboxManager.getInstance().isNameAvailable(newName)) {
					DropboxManager.getInstance().renameFile(initialLabelName, newName);
				} else {
					showReplaceDialog(newName, true);
				}
			}
		};
	}
	
	/**
	 * Hook called after a DPost rename succeeds; empty here.
	 */
	protected void afterFileWasRenamed() {
		
	}
		
	private OnClickListener getOnRenameDialogClickListener() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String newName = editTextSaveDialog.getText().toString();
			
				// Compares with the long-clicked label's own file name rather than
				// initialLabelName, so longClickedLabel must be set. DPost labels are checked
				// against DPostManager, and nothing happens when the name is taken; other labels
				// are checked against the saved catalog and fall back to the replace dialog.
				if (longClickedLabel.getFileNameWithoutExtension().equals(newName))
					return;
				
				if (longClickedLabel.getBaseLabel().hasInternetMarke()) {
					if (DPostManager.getInstance().isNameAvailable(activity, newName)) {
						renameLabel(newName);
						longClickedLabel = null;
						reloadAdapterDataSource(Enums.SaveActionType.SaveAs);
					}
				} else {
					if (Catalog.isSavedLabelNameAvailable(activity.getBaseContext(), newName)) {
						renameLabel(newName);
						longClickedLabel = null;
						reloadAdapterDataSource(Enums.SaveActionType.SaveAs);
					} else {
						showReplaceDialog(newName, true);	
					}					
				}

			}
		};
	}
	
	private OnClickListener getOnRenameTemplateDialogClickListener() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String newName = editTextSaveDialog.getText().toString();

				if (longClickedLabel.getFileNameWithoutExtension().equals(newName))
					return;

				// On success the list is refreshed through updateAdapterDatasource, while the
				// other listeners use reloadAdapterDataSource.
				if (Catalog.isSavedTempaltesNameAvailable(newName)) {
					Catalog.renameSavedTeplate(activity, newName, longClickedLabel);
					longClickedLabel = null;
					updateAdapterDatasource(Enums.SaveActionType.SaveAsTemplate);
				} else {
					showReplaceDialog(newName, true);
				}
			}
		};
	}

	private OnClickListener getOnReplaceDropboxDialogOkClickListener(final String initialLabelName, final boolean isRenameOperation) {
		return new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String newName = editTextSaveDialog.getText().toString();
				// Writes the long-clicked label over the Dropbox file named in the text field for a
				// rename; for a save, null makes replaceFile write the current label.
				Label labelToWrite = isRenameOperation ? longClickedLabel : null;
				DropboxManager.getInstance().replaceFile(newName, labelToWrite, activity);
			}
		};
	}
	
	private OnClickListener getOnReplaceDialogOkClickListener(final String initialLabelName, final boolean isRenameOperation) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String newName = editTextSaveDialog.getText().toString();
				// A rename moves longClickedLabel onto the taken name; a save-as writes the edited
				// label with isReplacing true, which removes the existing entry first. Either way
				// the list reloads and the long-click selection is cleared.
				if (isRenameOperation){ //reanme -> need to replace
					replaceLabel(newName);
    			} else { //savel as -> need to replace
    				saveCurrentLabel(newName, true);
    			}
    			reloadAdapterDataSource(SaveActionType.SaveAs);
    			longClickedLabel = null;
			}
		};
	}
	
	/**
	 * Hook for subclasses to reload their list for the given action; empty here.
	 */
	protected void reloadAdapterDataSource(SaveActionType saveActionType) {
		
	}
	
	private OnClickListener getOnReplaceSaveAsTeplateDialogOkClickListener(final String initialFileName, final boolean isRenameOperation) {
		return new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String newName = editTextSaveDialog.getText().toString();
				// Both branches remove the existing template before writing: replaceSavedTemplate
				// deletes its file, and saveCurrentLabelAsTemplate with true drops its catalog
				// entry.
				if (isRenameOperation){ //rename -> need to replace
					replaceSavedTemplate(newName);					
    			} else { //save as -> need to replace
    				saveCurrentLabelAsTemplate(newName, true);
    			}        			
    			reloadAdapterDataSource(SaveActionType.SaveAsTemplate);
    			longClickedLabel = null;
			}
		};
	}
	
	private OnClickListener getOnSaveDialogOkClickListener() {
		return new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String newName = editTextSaveDialog.getText().toString();
				// A free name saves directly; a taken name opens the replace dialog as a save, not
				// a rename.
				if (Catalog.isSavedLabelNameAvailable(activity.getBaseContext(), newName)) {
					//save -> new name available->just save
					saveCurrentLabel(newName, false);
					longClickedLabel = null;
				} else {
					//show replace dialog
					showReplaceDialog(newName, false);
				}
			}
		};
	}
	
	private OnClickListener getOnSaveToDropboxDialogOkClickListener() {
		return new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String newName = editTextSaveDialog.getText().toString();
				// A taken name opens the replace dialog as a save, so its Dropbox OK listener
				// passes null rather than a long-clicked label.
				if (DropboxManager.getInstance().isNameAvailable(newName)) {
					//save -> new name available->just save
					Label currentEditedLabel = ((AcMain)activity).getCurrentEditedLabel();
					DropboxManager.getInstance().saveToDropbox(newName, currentEditedLabel, activity);
				} else {
					//show replace dialog
					showReplaceDialog(newName, false);
				}
			}
		};
	}
	
	private OnClickListener getOnSaveTemplateClickListener() {
		return new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String newName = editTextSaveDialog.getText().toString();
				if (Catalog.isSavedTempaltesNameAvailable(newName)) {
					//save -> new name available->just save
					saveCurrentLabelAsTemplate(newName, false);
					longClickedLabel = null;
					reloadAdapterDataSource(SaveActionType.SaveAsTemplate);
				} else {
					//show replace dialog
					showReplaceDialog(newName, true);
				}
			}
		};
	}
	
	/**
	 * Writes a clone of the edited label to the saved folder under newName and adds it to the
	 * catalog; when replacing, the existing entry with that name is removed first.
	 */
	private void saveCurrentLabel(final String newName, boolean isReplacing) {
    	if (isReplacing){
	    	Catalog.removeFromSavedByName(newName);    		
    	}
    	Label labelToSave = ((AcMain)activity).getCurrentEditedLabel().clone();
    	labelToSave.save(activity.getBaseContext(), newName, Enums.SaveLocation.SavedFolder);
    	Catalog.addToSaved(labelToSave);
	}
	
	protected void afterSaveLabel() {
		//do nothing. subclasses override this method
	}
	
	protected void updateAdapterDatasource(SaveActionType saveActionType) {
		//do nothing. subclasses override this method
	}
	
	/**
	 * Moves longClickedLabel to newName while keeping its favourite status, which is read before
	 * any removal so it can be restored at the end. Example: a normal saved label in favourites,
	 * renamed outside the favourites category, is removed from saved and favourites, saved as
	 * newName, then added back to both. DPost labels are deleted and re-saved through DPostManager
	 * and are not added to the saved catalog here.
	 */
	private void renameLabel(final String newName) {
		Label labelToBeReplaced = longClickedLabel;
		String fileName = labelToBeReplaced.getFileName();
		boolean hasFileInFavourites = Catalog.hasFileInFavourites(fileName);
		boolean isDPostLabel = labelToBeReplaced.getBaseLabel().hasInternetMarke();
		if (isDPostLabel) {
			DPostManager.getInstance().deleteFile(activity, labelToBeReplaced.getFileNameWithoutExtension());
		} else {
			Catalog.removeFileFromSaved(fileName);
		}
		if (hasFileInFavourites) Catalog.removeFromFavorites(fileName, false);
		if (isDPostLabel){
			labelToBeReplaced.saveToDPost(activity, newName);
		} else {
			labelToBeReplaced.save(activity.getBaseContext(), newName, Enums.SaveLocation.SavedFolder);
			if (!isFavoriteCategory) Catalog.addToSaved(labelToBeReplaced);
		}
		if (hasFileInFavourites) Catalog.addToFavorites(labelToBeReplaced);
		// In the favourites category the saved list is rebuilt instead of having the label
		// appended.
		if (isFavoriteCategory) Catalog.resetSavedLabels();  
	}
	
	protected void resetSelection() {
		
	}
	
	/**
	 * Captures the old name and storage first, because the label is then written under newName and
	 * its storage value is restored after the save. Order: delete the entry at newName, write the
	 * label there, add it, delete the old name, then recheck favourites. Example: replacing B with
	 * A removes B, writes A's content as B, adds it and removes A.
	 */
	private void replaceLabel(String newName) {
		
		String fileNameToBeReplaced = longClickedLabel.getFileNameWithoutExtension();
		Enums.LabelStorage labelStorage = longClickedLabel.labelStorage;
		
		//delete the old file where new file will be saved
		Catalog.removeFromSavedByName(newName); 
			
		//save to a new file			
		longClickedLabel.save(activity.getBaseContext(), newName, Enums.SaveLocation.SavedFolder);
		longClickedLabel.labelStorage = labelStorage;
		
		//add to saved
		Catalog.addToSaved(longClickedLabel);
		
		//remove the old file
		Catalog.removeFromSavedByName(fileNameToBeReplaced); 
		Catalog.validateFavoritesCatalog();
	}
	
	/**
	 * With no long-clicked label this is a save-as of the edited label; otherwise the long-clicked
	 * template is renamed onto the freed name. The saved templates are then reloaded from storage.
	 */
	private void replaceSavedTemplate(String newName) {
		
		// e.g. "Box" becomes "Box.DaltemexLbl". The existing template file is removed before writing.
		String fileNameWithExtension = newName + ".DaltemexLbl";
		FilesManager.removeTemplateFile(activity, fileNameWithExtension);
		if (longClickedLabel == null) { //saveas
			saveCurrentLabelAsTemplate(newName, false); 
		} else { //rename
			Catalog.renameSavedTeplate(activity, newName, longClickedLabel);
		}   			
		Catalog.loadSavedTemplates(activity);
	}
	
	/**
	 * When replacing, the existing template with newName is removed from the catalog before the
	 * clone is written and added.
	 */
	private void saveCurrentLabelAsTemplate(String newName, boolean isReplacing) {
		Label labelToSave = ((AcMain)activity).getCurrentEditedLabel().clone();	    	
    	boolean isDPostLabel = labelToSave.getBaseLabel().hasInternetMarke();
    	// The stamp is zeroed on the clone only, so the edited label keeps its value.
    	boolean hasNonZeroStamp = !labelToSave.getBaseLabel().isZeroDPostLabel();
    	if (isDPostLabel && hasNonZeroStamp){
    		labelToSave.getBaseLabel().transformStampToZero();
    	}
    	if (isReplacing){
	    	Catalog.removeFromSavedTempaltesByName(activity, true, newName);    		
    	}
    	labelToSave.saveAsTemplate(activity.getBaseContext(), newName);
    	Catalog.addSavedTemplate(labelToSave);
	}
	
	/**
	 * Builds a new EditText for each dialog, since a view already placed in an earlier dialog
	 * would still have that parent. The watcher is attached before the text is set, and the cursor
	 * goes to the end, e.g. after the fifth character of a five-letter name.
	 */
	private void setupSaveDialogEditText(String text){
		editTextSaveDialog = new EditText(activity);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		editTextSaveDialog.setLayoutParams(lp);
		editTextSaveDialog.addTextChangedListener(getSaveDialogTextWatcher());
		editTextSaveDialog.setText(text);
		editTextSaveDialog.setSingleLine();
		editTextSaveDialog.setSelection(text.length());
	}
	
	/**
	 * Finishing the mode runs onDestroyActionMode, which clears mActionMode and resets the
	 * selection.
	 */
	public void hideActions(){
		if (mActionMode != null){
			mActionMode.finish();
		}
	}
}
