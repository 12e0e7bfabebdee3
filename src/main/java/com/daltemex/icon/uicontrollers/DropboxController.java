/*
 * Builds and drives the Dropbox label list in the left panel. It inflates the layout and wires the
 * sort buttons, item clicks and long presses to an AdtDropbox adapter. It swaps between the list
 * and a not-linked placeholder depending on whether DropboxManager reports a linked account. One
 * receiver handles six local broadcast actions, which drive the progress bar and reloads during
 * sync, removal, remote changes and account changes. A long press loads the label, remembers its
 * file and opens the action mode, whose delete and rename callbacks act on that remembered file.
 * removeFromParent detaches the view and unregisters the receiver.
 */
package com.daltemex.icon.uicontrollers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltemex.icon.R;
import com.daltemex.icon.activities.AcMain;
import com.daltemex.icon.adapters.AdtDropbox;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.data.DBFile;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.util.DropboxManager;
import com.daltemex.icon.util.LocalizationManager;

public class DropboxController extends BaseLeftController {

	/**
	 * File from the most recent long press; both the delete and the rename callbacks act on it,
	 * not only removal.
	 */
	private DBFile fileToRemove;
	
	private AdtDropbox adapterDropbox;
	/**
	 * When true, the sort group is hidden, long-press actions are not wired, the list gets no
	 * window background and the placeholder caption is white.
	 */
	private boolean loadOnlyEditable = false;
	
	private View rlSortSection;
	private View lvContainer;
	private LinearLayout llNoDropBox;
	
	/**
	 * Root of the inflated layout; the constructor adds it to parentContainer and removeFromParent
	 * takes it out again.
	 */
	private LinearLayout layoutContainer;
	
	public DropboxController(final Activity activity, LayoutInflater inflater, ViewGroup container,
			boolean loadOnlyEditable)
	{
		super(activity, inflater, container);
		
		this.loadOnlyEditable = loadOnlyEditable;
		this.isFavoriteCategory = false;
		
		layoutContainer = (LinearLayout) inflater.inflate(R.layout.view_dropbox_labels, null);
		
		pbDropbox = (ProgressBar) layoutContainer.findViewById(R.id.pbDropboxLabels);

		RecyclerView rvDropbox = (RecyclerView) layoutContainer
				.findViewById(R.id.rvDropbox);

		if (!loadOnlyEditable)
			rvDropbox.setBackgroundColor(ContextCompat.getColor(activity,
					R.color.Daltemex_Color_Window_Background));

		RadioButton rbSortByDate = (RadioButton) layoutContainer.findViewById(R.id.rbSortByDate);
		RadioButton rbSortByName = (RadioButton) layoutContainer.findViewById(R.id.rbSortByName);

		rbSortByDate.setOnClickListener(getOnSortClickListener());
		rbSortByName.setOnClickListener(getOnSortClickListener());

		// Restores the saved sort choice, 0 for date and 1 for name, the same codes sortLabelsBy
		// receives; any other value leaves both unchecked. setChecked does not fire the click
		// listener, so this restores only the button state.
		switch (AppConfig
				.getInt("DROPBOXLABELSSORTTYPE"))
		{
		case 0:
			rbSortByDate.setChecked(true);

			break;
		case 1:
			rbSortByName.setChecked(true);

			break;
		default:
			break;
		}

		((RelativeLayout) layoutContainer.findViewById(R.id.rlSortGroup))
				.setVisibility(loadOnlyEditable ? View.GONE : View.VISIBLE);

		IntentFilter intentFilterFirstSyncBegan = new IntentFilter(
				"com.daltemex.icon.ACTION_DROPBOX_FIRST_SYNC_BEGAN");
		IntentFilter intentFilterFirstSyncComplete = new IntentFilter(
				"com.daltemex.icon.ACTION_DROPBOX_FIRST_SYNC_COMPLETED");
		IntentFilter intentFilterFileRemoved = new IntentFilter(
				"com.daltemex.icon.ACTION_DROPBOX_FILE_REMOVED");
		IntentFilter intentFilterRemoteChangesAppears = new IntentFilter(
				"com.daltemex.icon.ACTION_DROPBOX_REMOTE_CHANGES_APPEARS");
		IntentFilter intentFilterUpdateDataSource = new IntentFilter(
				"com.daltemex.icon.ACTION_DROPBOX_UPDATE_DATASOURCE");
		IntentFilter intentFilterAccountChanged = new IntentFilter(
				"com.daltemex.icon.ACTION_DROPBOX_ACCOUNT_CHANGED");

		// One receiver is registered for all six actions, and onReceive tells them apart by action
		// string.
		dropboxReceiver = new DropboxReceiver();

		// Registered through the application context while unregistrReceivers passes the activity;
		// LocalBroadcastManager.getInstance resolves both to the same application-wide instance.
		LocalBroadcastManager.getInstance(activity.getApplicationContext())
				.registerReceiver(dropboxReceiver, intentFilterFirstSyncBegan);
		LocalBroadcastManager.getInstance(activity.getApplicationContext())
				.registerReceiver(dropboxReceiver, intentFilterFirstSyncComplete);
		LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(dropboxReceiver,
				intentFilterFileRemoved);
		LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(dropboxReceiver,
				intentFilterRemoteChangesAppears);
		LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(dropboxReceiver,
				intentFilterUpdateDataSource);
		LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(dropboxReceiver,
				intentFilterAccountChanged);

		// Sized from parentContainer at construction time; resetParentWidth and
		// recalculateScalesOnRotation push later sizes to the adapter.
		adapterDropbox = new AdtDropbox(activity,
				parentContainer.getWidth(), parentContainer.getHeight(),
				loadOnlyEditable);
		adapterDropbox.setOnItemClick(new AdtDropbox.OnItemClick()
		{

			@Override
			public void onClick(int position)
			{
				DBFile fileContainer = adapterDropbox
						.getItemAtPosition(position);
				// A folder is passed up by name for navigation and nothing else happens for it.
				if (fileContainer.isFolder())
				{
					onDropboxFolderSelected
							.onDropboxFolderSelected(fileContainer.getName());
					return;
				}
				// Only synced files open; a click on an unsynced file does nothing, and a file
				// that fails to parse shows the corrupted-file toast and skips the callback.
				if (fileContainer.getIsFileSynched())
				{
					Label result = new Label();
					boolean loaded = result.loadFromDropbox(activity
							.getBaseContext(), fileContainer.getName(),
							fileContainer.getModificationDate());
					if (!loaded)
					{
						Toast.makeText(activity.getBaseContext(),
								LocalizationManager.getResourceStringById(
										R.string.pi_file_corrupted_error,
										activity), Toast.LENGTH_SHORT).show();
						return;
					}

					onDropboxLabelSelected.onDropboxLabelSelected(result);
				}
			}
		});

		if (!loadOnlyEditable)
		{
			rvDropbox.setLongClickable(true);
			adapterDropbox.setOnLongClick(new AdtDropbox.OnLongClick()
			{

				@Override
				public void onLongClick(int position)
				{
					// fileToRemove is replaced before the action-mode check, so a long press while
					// the mode is already open changes which file Delete and Rename act on,
					// without opening a second mode.
					fileToRemove = adapterDropbox.getItemAtPosition(position);
					if (mActionMode != null)
						return;

					Label result = new Label();

					if (result.loadFromDropbox(activity.getBaseContext(),
							fileToRemove.getName(),
							fileToRemove.getModificationDate()))
					{
						longClickedLabel = result;
						mActionMode = activity
								.startActionMode(mActionModeCallback);
						mActionMode.invalidate();
					} else
					{
						Toast.makeText(activity.getBaseContext(),
								LocalizationManager.getResourceStringById(
										R.string.pi_file_corrupted_error,
										activity), Toast.LENGTH_SHORT).show();
						// No action mode starts on failure, so onActionModeDestroyed will not run;
						// the highlight is cleared here instead.
						adapterDropbox.resetSelection();
					}
				}
			});
		}

		rvDropbox.setAdapter(adapterDropbox);
		rvDropbox.setNestedScrollingEnabled(false);
		setupViewsVisibility();
		rvDropbox.setLayoutManager(new LinearLayoutManager(activity));

		parentContainer.addView(layoutContainer);
	}

	/**
	 * On a tablet in portrait the height is halved, so 1200 becomes 600; otherwise it passes
	 * through unchanged. All rows are then redrawn.
	 */
	public void recalculateScalesOnRotation(float parentHeight) {
		float ppHeight = parentHeight;
		if (AppConfig.isTablet && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			ppHeight = parentHeight / 2.0f;
		}
		adapterDropbox.setParentHeight(ppHeight);

		adapterDropbox.notifyDataSetChanged();
	}

	public void setIsMerge(boolean isMerge)
	{
		if (adapterDropbox != null)
			adapterDropbox.isMerge = isMerge;
	}

	/**
	 * Clears the long-press highlight whenever the action mode ends, whichever action ended it.
	 */
	@Override
	protected void onActionModeDestroyed()
	{
		adapterDropbox.resetSelection();
	}

	@Override
	protected void onActionDeleteClick()
	{
		// Only synced files are loaded for the hasInternetMarke check. If the label has one,
		// removal waits for the dialog's OK button, which goes through getOnDPostDeleteOkClick.
		// Every other case removes the file at once.
		if (fileToRemove.getIsFileSynched())
		{
			Label label = DropboxManager.getInstance().loadLabelForFile(
					fileToRemove, activity);
			if (label != null
					&& label.getBaseLabel() != null
					&& label.getBaseLabel().hasInternetMarke())
			{
				new AlertDialog.Builder(activity)
						.setTitle(
								activity.getResources().getString(
										R.string.pi_dpost_warning_title))
						.setMessage(
								LocalizationManager.getInstance()
										.getDpostDeleteLabelAlertTitle())
						.setNegativeButton(android.R.string.no, null)
						.setPositiveButton(android.R.string.ok,
								getOnDPostDeleteOkClick()).create().show();

				return;
			}
		}

		DropboxManager.getInstance().removeDropboxFile(fileToRemove, false,
				activity);
	}

	/**
	 * fileToRemove is read when OK is pressed, not when the dialog is built.
	 */
	private DialogInterface.OnClickListener getOnDPostDeleteOkClick()
	{
		return new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				DropboxManager.getInstance().removeDropboxFile(fileToRemove, false,
						activity);
			}
		};
	}

	@Override
	protected void onActionRename()
	{
		// Reloads the label through DropboxManager instead of reusing the one from the long press,
		// and strips the extension so the rename dialog starts from the bare name.
		longClickedLabel = DropboxManager.getInstance().loadLabelForFile(
				fileToRemove, activity);
		initialLabelName = longClickedLabel.getFileNameWithoutExtension();
		
		showRenameDialog(Enums.SaveActionType.SaveToDropbox);
	}

	private View.OnClickListener getOnSortClickListener()
	{
		return new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Codes 0 (date) and 1 (name) match the values read from DROPBOXLABELSSORTTYPE in
				// the constructor.
				switch (v.getId())
				{
				case R.id.rbSortByDate:
					adapterDropbox
							.sortLabelsBy(0);
					break;
				case R.id.rbSortByName:
					adapterDropbox
							.sortLabelsBy(1);
					break;
				default:
					break;
				}
			}
		};
	}

	private class DropboxReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// FIRST_SYNC_BEGAN empties the list and shows progress. COMPLETED empties, reloads,
			// then hides progress. Removal and remote changes only reload. UPDATE_DATASOURCE only
			// redraws the existing rows. ACCOUNT_CHANGED re-runs setupViewsVisibility.
			if (intent.getAction().equals("com.daltemex.icon.ACTION_DROPBOX_FIRST_SYNC_BEGAN"))
			{
				pbDropbox.setVisibility(View.VISIBLE);
				adapterDropbox.reloadEmpty();
			} else if (intent.getAction().equals(
					"com.daltemex.icon.ACTION_DROPBOX_FIRST_SYNC_COMPLETED"))
			{
				adapterDropbox.reloadEmpty();
				adapterDropbox.reloadLabels();
				pbDropbox.setVisibility(View.GONE);
			} else if (intent.getAction().equals(
					"com.daltemex.icon.ACTION_DROPBOX_FILE_REMOVED"))
			{
				adapterDropbox.reloadLabels();
			} else if (intent.getAction().equals(
					"com.daltemex.icon.ACTION_DROPBOX_REMOTE_CHANGES_APPEARS"))
			{
				adapterDropbox.reloadLabels();
			} else if (intent.getAction().equals(
					"com.daltemex.icon.ACTION_DROPBOX_UPDATE_DATASOURCE"))
			{
				adapterDropbox.notifyDataSetChanged();
			} else if (intent.getAction().equals(
					"com.daltemex.icon.ACTION_DROPBOX_ACCOUNT_CHANGED"))
				setupViewsVisibility();
		}

	}

	/**
	 * Nulling the field after unregistering makes any repeat call do nothing.
	 */
	private void unregistrReceivers()
	{
		if (dropboxReceiver != null)
		{
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(dropboxReceiver);
			dropboxReceiver = null;
		}
	}


	public void updateAdapter()
	{
		adapterDropbox.notifyDataSetChanged();
	}

	/**
	 * Empties the adapter before reloading, so no rows from the previous category remain.
	 */
	public void updateAdapterOnOpenCategory() {
		adapterDropbox.reloadEmpty();
		adapterDropbox.reloadLabels();
	}

	private AcMain.OnDropboxLabelSelected onDropboxLabelSelected;
	public void setOnDropboxLabelSelected(AcMain.OnDropboxLabelSelected value) {
		this.onDropboxLabelSelected = value; 
	}
	private AcMain.OnDropboxFolderSelected onDropboxFolderSelected;
	void setOnDropboxFolderSelected(AcMain.OnDropboxFolderSelected value) {
		onDropboxFolderSelected = value;  
	}

	private DropboxReceiver dropboxReceiver;
	private ProgressBar pbDropbox;
	
	/**
	 * Switches views only when the linked state differs from what is shown. A non-null llNoDropBox
	 * means the placeholder is up, so the method returns early when it is still not linked, or
	 * when it is linked and no placeholder exists. After a switch it empties and reloads the
	 * adapter and hides the progress bar.
	 */
	public void setupViewsVisibility() {
		// Looked up on every call, before the early returns, because showLinkedView and
		// showNotLinkedView both use these fields.
		rlSortSection = layoutContainer.findViewById(R.id.rlSortGroup);
		lvContainer = layoutContainer.findViewById(R.id.lvContainer);
		
		if (llNoDropBox != null && !DropboxManager.getInstance().hasLinkedAccount())
			return;
		else if (llNoDropBox == null && DropboxManager.getInstance().hasLinkedAccount())
			return;		
			
		if (!DropboxManager.getInstance().hasLinkedAccount())
			showNotLinkedView();
		else
			showLinkedView();
		
		this.adapterDropbox.reloadEmpty();
		this.adapterDropbox.reloadLabels();
		
		pbDropbox.setVisibility(View.GONE);
	}
	
	private void showLinkedView() {
		// Acts only while the placeholder is present. In editable-only mode it reveals the
		// container's child at index 1; otherwise it restores the sort group and the list
		// container.
		if (llNoDropBox != null) {
			layoutContainer.removeView(llNoDropBox);		
			
			if (loadOnlyEditable)
				layoutContainer.getChildAt(1).setVisibility(View.VISIBLE);
			
			llNoDropBox = null;
			
			if (!loadOnlyEditable) {
				rlSortSection.setVisibility(View.VISIBLE);
				lvContainer.setVisibility(View.VISIBLE);
			}
		}	
		
		this.adapterDropbox.reloadLabels();
	}
	
	private void showNotLinkedView() {
		rlSortSection.setVisibility(View.GONE);
		lvContainer.setVisibility(View.GONE);
		
		// Inflated once per not-linked period; showLinkedView nulls the field, so the next unlink
		// inflates a fresh placeholder.
		if (llNoDropBox == null) {
			llNoDropBox = (LinearLayout) inflater.inflate(R.layout.view_not_linked_dropbox, null);
			((Button)llNoDropBox.findViewById(R.id.btnLinkToDrop)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DropboxManager.getInstance().linkToDropbox(activity);
				}
			});
			
			((TextView) llNoDropBox.findViewById(R.id.tvNotLinkedCaption)).setTextColor(loadOnlyEditable ? Color.WHITE : Color.BLACK);
			
			layoutContainer.addView(llNoDropBox);
		}
	}

	View getCurrentView() {
		return layoutContainer;
	}
	
	/**
	 * Without this call the receiver stays registered and keeps reloading the adapter after the
	 * view is gone.
	 */
	public void removeFromParent() {
		parentContainer.removeView(layoutContainer);
		unregistrReceivers();
	}

	/**
	 * The null check covers a call that comes before the adapter exists.
	 */
	public void resetParentWidth(float parentWidth) {
		if (adapterDropbox != null)
			adapterDropbox.setParentWidth(parentWidth);
	}

	void onDrawerClosed() {
	}

	void onDrawerOpen() {
	}

}
