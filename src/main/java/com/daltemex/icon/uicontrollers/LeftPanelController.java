/*
 * Drives the left navigation drawer, which shows one of two things: a stack of label and template
 * screens held in a ViewFlipper, or an address-book contact list. drawnLevel records which screen
 * is on top of the stack. Menu taps push screens through runLabelPicker or through the
 * saved-label, Dropbox and DPost sub-controllers. homeMenuItemPressed pops one level while the
 * drawer is open, and otherwise opens or closes the drawer. Every path that picks a label hands it
 * to the shared FrLabel through resetLabel and closes the drawer. Two switches filter and check
 * contacts, and the progress frame follows the address-book refresh callbacks.
 */
package com.daltemex.icon.uicontrollers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.daltemex.icon.DPost.DPostManager;
import com.daltemex.icon.R;
import com.daltemex.icon.activities.AcMain;
import com.daltemex.icon.activities.AcMain.OnBeginRefreshAddressBook;
import com.daltemex.icon.activities.AcMain.OnDropboxFolderSelected;
import com.daltemex.icon.activities.AcMain.OnDropboxLabelSelected;
import com.daltemex.icon.activities.AcMain.OnEndRefreshAddressBook;
import com.daltemex.icon.adapters.AdtAddressBook;
import com.daltemex.icon.adapters.AdtBaseTemplates;
import com.daltemex.icon.adapters.AdtLabelsCategory;
import com.daltemex.icon.adapters.AdtLabelsTemplates;
import com.daltemex.icon.adapters.AdtMenu;
import com.daltemex.icon.constants.MenuConstant;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.data.addressbook.AddressBook;
import com.daltemex.icon.data.commons.Enums.AddressBookSelectionType;
import com.daltemex.icon.data.commons.Enums.CurrentLeftPanelState;
import com.daltemex.icon.data.commons.Enums.LabelStorage;
import com.daltemex.icon.data.commons.Enums.SaveActionType;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.data.labels.catalog.LabelInfo;
import com.daltemex.icon.fragments.FrLabel;
import com.daltemex.icon.printer.PrintOptions;
import com.daltemex.icon.uicontrollers.CreateBlankLabelController.OnLabelCreated;
import com.daltemex.icon.uicontrollers.DPostController.OnDPostLabelSelected;
import com.daltemex.icon.uicontrollers.SavedLabelsController.OnLabelSelected;
import com.daltemex.icon.util.DropboxManager;
import com.daltemex.icon.util.FilesManager;
import com.daltemex.icon.util.LocalizationManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class LeftPanelController extends BaseLeftController {

	private FrameLayout drawerPanel;
	private DrawerLayout drawerLayout;
	private ViewFlipper flipper;
	/**
	 * Top screen of the flipper stack. Categories is the root, and resetLeftPanel pairs it with
	 * displayed child 0. homeMenuItemPressed and gotoTopMostLeftPanel read it to decide what to
	 * pop.
	 */
	private CurrentLeftPanelState drawnLevel = CurrentLeftPanelState.Categories;
	private SwitchCompat showAllContactsButton;
	private SwitchCompat checkAllContactsButton;
	private ListView listViewMenuLabels;
	private ListView listViewAddressBook;
	private LinearLayout showContactsPanel;
	private AdtAddressBook adtAddressBook;
	private FrameLayout progressFrame;
	private AdtMenu adtMenu;
	/**
	 * View on top of the flipper for subcategory, template and DPost levels. homeMenuItemPressed
	 * removes it when popping a level that runLabelPicker pushed.
	 */
	private View currentView;
	private AdtLabelsCategory adtLabelsCategory;
	/**
	 * Titles saved when a subcategory or template list is pushed, so setCurrentTitle and Back can
	 * restore them.
	 */
	private String currentCategoryTitle = "";
	private String currentTemplatesTitle = "";
	private AdtLabelsTemplates adtTemplates;
	private FrLabel frLabel;
	/**
	 * True while the address-book list replaces the flipper. selectAddressBook sets it and
	 * selectedMenuLabelsAndTemplates clears it.
	 */
	private boolean isAddressBookOpen = false;
	private LabelInfo selectedLabelInfo;
	private boolean isLoadedAddressBook;
	private LinearLayout contPermission;
	/**
	 * Set by the listener on the flipper's in and out animations. Menu taps are ignored while it
	 * is true, so a second screen cannot be pushed in the middle of a slide.
	 */
	private boolean isAnimationRunning = false;
	private SavedLabelsController savedLabelsController = null;
	private CreateBlankLabelController createBlankController = null;
	/**
	 * Dropbox and saved-label controllers are created when their menu item is chosen and nulled
	 * when their screen is popped or reset. The DPost master is nulled when Home pops it.
	 */
	private DropboxController dbController = null;
	private DPostController dPostMasterController = null;
	private DPostController dPostSlaveController = null;
	/**
	 * Layout listener registered by onConfigurationChanged. It is kept so a later change can
	 * unregister it before adding a new one.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener pendingLayoutListener = null;

	public LeftPanelController(Activity activity,
			LayoutInflater inflater,
			ViewGroup parent,
			DrawerLayout drawerLayout) {
		super(activity, inflater, parent);

		isFavoriteCategory = false;
		drawerPanel = (FrameLayout) parent;
		this.drawerLayout = drawerLayout;
		flipper = (ViewFlipper) this.activity.findViewById(R.id.vwSwitchSaved);
		showContactsPanel = (LinearLayout) this.activity.findViewById(R.id.acMainFrameLayoutShowAllContacts);
		progressFrame = (FrameLayout) this.activity.findViewById(R.id.acMainFrameLayoutProgressBar);
		showAllContactsButton = (SwitchCompat) this.activity.findViewById(R.id.acMainToggleButtonShowAllContacts);
		checkAllContactsButton = (SwitchCompat) this.activity.findViewById(R.id.acMainToggleButtonCheckAllContacts);
		listViewMenuLabels = (ListView) this.activity.findViewById(R.id.acMainNavigationDrawerListView);
		listViewAddressBook = (ListView) this.activity.findViewById(R.id.acMainNavigationDrawerListAddresses);
		contPermission = (LinearLayout) this.activity.findViewById(R.id.contPermission);

		// Starting state: the permission container, contacts panel and progress frame are hidden,
		// "show all" is on and "check all" is off. The switches are set before their listeners are
		// attached, so these calls trigger nothing.
		contPermission.setVisibility(View.GONE);
		showContactsPanel.setVisibility(View.GONE);
		progressFrame.setVisibility(View.GONE);
		showAllContactsButton.setChecked(true);
		checkAllContactsButton.setChecked(false);

		showAllContactsButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The adapter is created further down, so the listener returns harmlessly if it
				// has not been set up yet.
				if (adtAddressBook == null || showAllContactsButton == null || listViewAddressBook == null) {
					return;
				}
				// During a refresh the switch is flipped back. CompoundButton does not call its
				// listener again from inside its own listener, so this simply undoes the user's
				// change.
				if (adtAddressBook.isRefreshing()) {
					showAllContactsButton.setChecked(!isChecked);
					return;
				}
				// Stops any running fling before the adapter's data is replaced under the list.
				stopScroll(listViewAddressBook);
				// If check-all was on, this fires its own listener, which clears every check and
				// refreshes the label before the filter changes.
				checkAllContactsButton.setChecked(false);
				if (isChecked) {
					adtAddressBook.init(AddressBookSelectionType.AllContacts);
				} else {
					adtAddressBook.init(AddressBookSelectionType.OnlyWithAddress);
				}

				// Changing the contact filter drops all checks and turns off check-all, so the
				// label's address info and count are refreshed from an empty selection.
				AddressBook.setAllChecked(false);
				if (frLabel != null) {
					frLabel.showAddressCount();
					frLabel.fillAddressInfo(true);
				}
			}
		});

		checkAllContactsButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (adtAddressBook == null || checkAllContactsButton == null || listViewAddressBook == null) {
					return;
				}
				if (adtAddressBook.isRefreshing()) {
					checkAllContactsButton.setChecked(!isChecked);
					return;
				}
				stopScroll(listViewAddressBook);
				// Applies the check state to every contact, then redraws the list so the
				// checkboxes match.
				AddressBook.setAllChecked(isChecked);
				adtAddressBook.notifyDataSetChanged();

				if(frLabel != null) {
					frLabel.fillAddressInfo(true);
					frLabel.showAddressCount();
				}
			}
		});

		// The adapter reports the start and end of its refresh, and changeProgressFrameVisibility
		// shows or hides the progress frame in response.
		adtAddressBook = new AdtAddressBook(this.activity);
		adtAddressBook.setOnBeginRefreshAddressBook(getOnBeginRefreshAddressBook());
		adtAddressBook.setOnEndRefreshAddressBook(getOnEndRefreshAddressBook());
		adtMenu = new AdtMenu(this.activity);
		listViewMenuLabels.setAdapter(adtMenu);
		listViewMenuLabels.setOnItemClickListener(getLabelsAndTemplatesMenuOnClickListener());
		listViewAddressBook.setAdapter(adtAddressBook);
		listViewAddressBook.setOnItemClickListener(getAddressBookOnClickListener());
		// One listener serves both flipper animations and keeps isAnimationRunning up to date.
		flipper.getInAnimation().setAnimationListener(getLeftPanelAnimationListener());
		flipper.getOutAnimation().setAnimationListener(getLeftPanelAnimationListener());
		isLoadedAddressBook = false;
	}

	public void setFrLabel(FrLabel frLabel) {
		this.frLabel = frLabel;
	}

	public boolean getIsLoadedAddressBook() {
		return isLoadedAddressBook;
	}

	private OnItemClickListener getLabelsAndTemplatesMenuOnClickListener() {
		return new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isAnimationRunning) {
					return;
				}
				selectLabelsAndTemplatesMenuItem(position);
			}
		};
	}

	public CurrentLeftPanelState getDrawnLevel() {
		return drawnLevel;
	}

	/**
	 * When needCreateController is true, this leaves the address book if it is open, collapses the
	 * stack, and rebuilds the DPost master screen. Because the second argument is false there, the
	 * flipper jumps straight to the DPost child without animation, and a non-null currentLabel
	 * also opens its slave screen. Otherwise only the existing master list is reloaded.
	 */
	public void updateDPostMasterAdapter(boolean needCreateController, Label currentLabel) {
		if (needCreateController) {
			if (isAddressBookOpen) {
				selectedMenuLabelsAndTemplates();
			}
			resetLeftPanel();
			showDPostLabelsMasterCategory(currentLabel, !needCreateController);
		} else {
			if (dPostMasterController != null) {
				dPostMasterController.reloadAdapter();
			}
		}
	}

	public void updateDPostSlaveAdapter() {
		if (dPostSlaveController != null) {
			dPostSlaveController.notifyAdapter();
		}
	}

	public boolean isAddressBookPanelOpened() {
		return isAddressBookOpen;
	}

	/**
	 * Open state is checked by gravity, while closing targets the panel view itself.
	 */
	public boolean isDrawerOpened() {
		return drawerLayout.isDrawerOpen(GravityCompat.START);
	}

	public void closeDrawer() {
		drawerLayout.closeDrawer(drawerPanel);
	}
	
	/**
	 * Runs only when the drawer is closed. Zero DPost labels are skipped. A label with an
	 * InternetMarke is saved through DPostManager, then the master list is reloaded and the slave
	 * list is rebuilt around it. When the saved-labels screen shows favorites, the label is saved
	 * again and that list is reloaded too.
	 */
	private void saveDPLabel() {
		if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
			if (frLabel != null &&
					frLabel.getCurrentLabel() != null &&
					frLabel.getCurrentLabel().getBaseLabel() != null) {
				if (frLabel.getCurrentLabel().getBaseLabel().isZeroDPostLabel()) {
					return;
				}
				if (frLabel.getCurrentLabel().getBaseLabel().hasInternetMarke()) {
					DPostManager.getInstance().saveLabel(activity, frLabel.getCurrentLabel(), false, false);
					if (dPostMasterController != null) {
						dPostMasterController.reloadAdapter();
					}
					if (dPostSlaveController != null) {
                		dPostSlaveController.reinitAdapterWithLabel(activity, frLabel.getCurrentLabel());
					}
		            if (savedLabelsController != null && savedLabelsController.isFavoriteCategory) {
		            	DPostManager.getInstance().saveLabel(activity, frLabel.getCurrentLabel(), false, false);
		            	savedLabelsController.reloadAdapterDataSource();
		            }
				}
			}
		}
	}
	
	/**
	 * Clears the remembered Dropbox/DPost label name. If the DPost slave screen is on top, it
	 * steps back to the master screen just as the Home button does, falling back to the Dropbox
	 * view when no master exists.
	 */
	public void onDropboxFileRemoved() {
		AppConfig.putString("DROPBOX_DPOST_LABEL_NAME", "");
		
		if (drawnLevel == CurrentLeftPanelState.DPostTemplatesSlave && dPostSlaveController != null) {
			drawnLevel = CurrentLeftPanelState.DPostTemplatesMaster;
			flipper.showPrevious();
			if (dPostSlaveController != null) {
				dPostSlaveController.removeFromParent();
			}
			if (dPostMasterController != null) {
				currentView = dPostMasterController.getCurrentView();
			} else {
				drawnLevel = CurrentLeftPanelState.Subcategories;
				currentView = dbController.getCurrentView();
			}
			activity.setTitle(R.string.app_name);
		}
	}
	
	/**
	 * First saves the current DPost label. With the drawer closed, this opens it. With the address
	 * book showing, it switches back to the menu and then toggles the drawer. With the menu
	 * showing in an open drawer, it pops one level and returns, leaving the drawer open. Only at
	 * Categories does it fall through and close the drawer.
	 */
	public void homeMenuItemPressed() {
		saveDPLabel();
		if (!drawerLayout.isDrawerOpen(drawerPanel) || isAddressBookOpen) {
			if (isAddressBookOpen) {
				selectedMenuLabelsAndTemplates();
			}
		}
		else {
			// Each case shows the previous flipper child and returns early, so the drawer stays
			// open while stepping back.
			switch (drawnLevel) {
				case Subcategories:
					drawnLevel = CurrentLeftPanelState.Categories;
					flipper.showPrevious();
					// The subcategory view was appended by runLabelPicker. Removing it keeps views
					// from piling up in the flipper across visits.
					flipper.removeView(currentView);
					currentView = flipper.getCurrentView();
					activity.setTitle(R.string.app_name);
					return;
				case Templates:
					drawnLevel = CurrentLeftPanelState.Subcategories;
					flipper.showPrevious();
					flipper.removeView(currentView);
					currentView = flipper.getCurrentView();
					activity.setTitle(currentCategoryTitle);
					// The template list is gone, so the catalog's subcategory templates are
					// cleared as well.
					Catalog.clearSubcategoryTemplates();
					return;
				case SavedTemplates:
					drawnLevel = CurrentLeftPanelState.Categories;
					if (savedLabelsController != null) {
						savedLabelsController.removeFromParent();
						savedLabelsController = null;
					}
					flipper.showPrevious();
					activity.setTitle(R.string.app_name);
					return;
				// With no Dropbox controller, nothing changes and the drawer stays as it is.
				case DropboxTemplates:
					if (dbController != null) {
						drawnLevel = CurrentLeftPanelState.Categories;
						dbController.removeFromParent();
						flipper.showPrevious();
						dbController = null;
						activity.setTitle(R.string.app_name);
					}
					return;
				case DPostTemplatesMaster:
					drawnLevel = CurrentLeftPanelState.Categories;
					flipper.showPrevious();
					if (dPostMasterController != null) {
						dPostMasterController.removeFromParent();
					}
					dPostMasterController = null;
					activity.setTitle(R.string.app_name);
					return;
				case DPostTemplatesSlave:
					drawnLevel = CurrentLeftPanelState.DPostTemplatesMaster;
					flipper.showPrevious();
					if (dPostSlaveController != null) {
						dPostSlaveController.removeFromParent();
					}
					// With no master controller, the level drops to Subcategories and the Dropbox
					// view becomes current.
					if (dPostMasterController != null) {
						currentView = dPostMasterController.getCurrentView();
					} else {
						drawnLevel = CurrentLeftPanelState.Subcategories;
						currentView = dbController.getCurrentView();
					}
					activity.setTitle(R.string.app_name);
					return;
				default:
					break;
			}
		}
		// Ends any floating menu or object edit in the editor before the drawer slides over it.
		if (frLabel != null) {
			frLabel.hideFloatingContextMenu();
			frLabel.finishEditObject();
		}
		if (drawerLayout.isDrawerOpen(drawerPanel)) {
			drawerLayout.closeDrawer(drawerPanel);
		} else {
			drawerLayout.openDrawer(drawerPanel);
		}
	}

	/**
	 * Returns to the root screen without animation. Untagged flipper children are removed from the
	 * last one down, so the indices of children not yet visited stay valid, and only tagged views
	 * survive. The Dropbox and saved-label controllers are detached and dropped.
	 */
	public void resetLeftPanel() {
		drawnLevel = CurrentLeftPanelState.Categories;
		flipper.setDisplayedChild(0);
		for (int i = flipper.getChildCount() - 1; i >= 0; i--) {
			View v = flipper.getChildAt(i);
			if (v.getTag() == null) {
				flipper.removeView(v);
			}
		}
		Catalog.clearSubcategoryTemplates();
		if (dbController != null) {
			dbController.removeFromParent();
			dbController = null;
		}
		if (savedLabelsController != null) {
			savedLabelsController.removeFromParent();
			savedLabelsController = null;
		}
	}

	/**
	 * Pushes the Dropbox browser. The folder callback does nothing.
	 */
	private void showDropboxCategory() {
		AppConfig.putString("DROPBOX_DPOST_LABEL_NAME", "");
		drawnLevel = CurrentLeftPanelState.DropboxTemplates;
		dbController = new DropboxController(activity, inflater, flipper, false);
		dbController.setOnDropboxFolderSelected(new OnDropboxFolderSelected() {
			@Override
			public void onDropboxFolderSelected(String folderName) { }
		});
		dbController.setOnDropboxLabelSelected(new OnDropboxLabelSelected() {
			@Override
			public void onDropboxLabelSelected(Label label) {
				if (frLabel == null) {
					return;
				}
				AppConfig.putString("DROPBOX_DPOST_LABEL_NAME", "");
				// A label with an InternetMarke is copied, and the copy is saved to DPost under
				// the label's file name, so the instance opened below is not the one being saved.
				if (label.getBaseLabel().hasInternetMarke()) {
					Label labelClone = label.clone();
					String name = labelClone.getFileNameWithoutExtension();
					if (labelClone.getBaseLabel().hasInternetMarke()) {
						labelClone.saveToDPost(activity.getBaseContext(), name);
					}
				}
				AcMain.lastEditedObjectId = "";
				Catalog.setCurrentLabel(label);
				// The freshly opened label starts with no unsaved changes.
				label.getBaseLabel().setChangesWereMade(false);
				frLabel.resetLabel(label, false, true);
				drawerLayout.closeDrawer(drawerPanel);
			}
		});
		dbController.updateAdapterOnOpenCategory();
		flipper.showNext();
	}
	
	/**
	 * Reacts to the reload flag only once by clearing it first, then refreshes the Dropbox views
	 * if that screen exists.
	 */
	public void processDropboxLinked() {
    	if (DropboxManager.getInstance().getNeedReloadDropbox()) {
    		DropboxManager.getInstance().setNeedReloadDropbox(false);
    		if (dbController != null) {
    			dbController.setupViewsVisibility();
    		}
    	}
	}

	/**
	 * Reloads contacts using whichever filter the "show all" switch currently selects.
	 */
	public void refreshAddressBook() {
		if(showAllContactsButton.isChecked()) {
			adtAddressBook.init(AddressBookSelectionType.AllContacts);
		} else {
			adtAddressBook.init(AddressBookSelectionType.OnlyWithAddress);
		}
		adtAddressBook.notifyDataSetChanged();
	}

	/**
	 * Tapping a contact fills the label's address. With more than one contact checked, printing is
	 * no longer limited to the displayed label. homeMenuItemPressed then leaves the address book
	 * and toggles the drawer.
	 */
	private OnItemClickListener getAddressBookOnClickListener() {
		return new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				frLabel.fillAddressInfo(true);
				if(AddressBook.getCheckedAddressesCount() > 1) {
					PrintOptions.getInstance().setPrintOnlyDisplayedLabel(false);
				}
				homeMenuItemPressed();
			}
		};
	}

	private OnBeginRefreshAddressBook getOnBeginRefreshAddressBook() {
		return new OnBeginRefreshAddressBook() {
			@Override
			public void onBeginRefreshAddressBook() {
				changeProgressFrameVisibility(true);
			}
		};
	}
	
	private OnEndRefreshAddressBook getOnEndRefreshAddressBook() {
		return new OnEndRefreshAddressBook() {
			@Override
			public void onEndRefreshAddressBook() {
				changeProgressFrameVisibility(false);
			}
		};
	}

	/**
	 * The title comes from the menu adapter before dispatching. All six catalog categories share
	 * runLabelPicker, which receives the menu position as the category.
	 */
	private void selectLabelsAndTemplatesMenuItem(int position) {
		activity.setTitle(adtMenu.getTitle(position));
		switch (position) {
			case MenuConstant.MENU_LABELS_AND_TEMPLATES_FAVORITES:
				showSavedLabelsCategory(true);
				break;
			case MenuConstant.MENU_LABELS_AND_TEMPLATES_DPOST:
				showDPostLabelsMasterCategory(null, true);
				break;
			case MenuConstant.MENU_LABELS_AND_TEMPLATES_SAVED_LABELS:
				showSavedLabelsCategory(false);
				break;
			case MenuConstant.MENU_LABELS_AND_TEMPLATES_ADDRESS:
			case MenuConstant.MENU_LABELS_AND_TEMPLATES_SHIPPING:
			case MenuConstant.MENU_LABELS_AND_TEMPLATES_FILING:
			case MenuConstant.MENU_LABELS_AND_TEMPLATES_MULTIPROSE:
			case MenuConstant.MENU_LABELS_AND_TEMPLATES_NAME_AND_VISITORS_BADGES:
			case MenuConstant.MENU_LABELS_AND_TEMPLATES_CONTINUOUS_LABELS:
				runLabelPicker(position);
				break;
			case MenuConstant.MENU_LABELS_AND_TEMPLATES_DROPBOX:
				showDropboxCategory();
				break;
			default:
				break;
		}
	}

	/**
	 * Keeps the frame visible if show is true, or if the address book is open and still refreshing
	 * or reading contacts. For example, the end-of-refresh callback passes false, but the frame
	 * stays up while AddressBook.isReadingContacts is still true. When the frame is hidden and the
	 * adapter has never been filled, a refresh starts.
	 */
	public void changeProgressFrameVisibility(boolean show) {
		if (progressFrame != null) {
			if ((isAddressBookOpen && adtAddressBook != null && (adtAddressBook.isRefreshing() || AddressBook.isReadingContacts)) || show) {
				progressFrame.setVisibility(View.VISIBLE);
				if (adtAddressBook != null) {
					adtAddressBook.notifyDataSetChanged();
				}
			} else {
				progressFrame.setVisibility(View.GONE);
				if (adtAddressBook != null && !adtAddressBook.isWasFilled()) {
					refreshAddressBook();
				}
			}
		}
	}

	// Ends a running fling through the list's internal FlingRunnable.
	private void stopScroll(AbsListView absListView) {
		// Any lookup or call failure, such as the field not existing, is caught and only printed,
		// so the fling just carries on.
		try {
			Field field = AbsListView.class.getDeclaredField("mFlingRunnable");
			field.setAccessible(true);
			Object flingRunnable = field.get(absListView);
			if (flingRunnable != null) {
				Method method = Class.forName("android.widget.AbsListView$FlingRunnable").getDeclaredMethod("endFling");
				method.setAccessible(true);
				method.invoke(flingRunnable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private AnimationListener getLeftPanelAnimationListener() {
		return new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isAnimationRunning = true;
			}
			@Override
			public void onAnimationRepeat(Animation animation) { }
			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimationRunning = false;
			}
		};
	}

	/**
	 * Saved and DPost levels keep whatever title is already set. isReload also redraws the
	 * subcategory or template list.
	 */
	public void setCurrentTitle(boolean isReload) {
		if (isAddressBookOpen) {
			activity.setTitle(R.string.app_name);
		} else {
			switch (drawnLevel) {
				case Subcategories:
					if (isReload && adtLabelsCategory != null) {
						adtLabelsCategory.notifyDataSetChanged();
					}
					activity.setTitle(currentCategoryTitle);
					break;
				case Templates:
					if (isReload && adtTemplates != null) {
						adtTemplates.notifyDataSetChanged();
					}
					activity.setTitle(currentTemplatesTitle);
					break;
				case DropboxTemplates:
					activity.setTitle(R.string.dropbox);
					break;
				case Categories:
					activity.setTitle(R.string.app_name);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * The checks run as separate ifs, in the order Templates, Subcategories, and Slave before
	 * Master. Because each pop lowers drawnLevel, a later check can pop again, so from Templates
	 * in an open drawer one call steps down to Subcategories and then to Categories.
	 */
	private void gotoTopMostLeftPanel() {
		if (drawnLevel != CurrentLeftPanelState.Categories) {
			if (drawnLevel == CurrentLeftPanelState.Templates) {
				homeMenuItemPressed();
			}
			if (drawnLevel == CurrentLeftPanelState.Subcategories) {
				homeMenuItemPressed();
			}
			if (drawnLevel == CurrentLeftPanelState.SavedTemplates) {
				homeMenuItemPressed();
			}
			if (drawnLevel == CurrentLeftPanelState.DropboxTemplates) {
				homeMenuItemPressed();
			}
			if (drawnLevel == CurrentLeftPanelState.DPostTemplatesSlave) {
				homeMenuItemPressed();
			}
			if (drawnLevel == CurrentLeftPanelState.DPostTemplatesMaster) {
				homeMenuItemPressed();
			}
		}
	}

	/**
	 * Coming back from the address book keeps the stack as it was. Choosing the menu while already
	 * on it collapses the stack to the root first.
	 */
	public void selectedMenuLabelsAndTemplates() {
		if (!isAddressBookOpen) {
			gotoTopMostLeftPanel();
		}
		flipper.setVisibility(View.VISIBLE);
		isAddressBookOpen = false;
		setCurrentTitle(false);
		contPermission.setVisibility(View.GONE);
		showContactsPanel.setVisibility(View.GONE);
		listViewMenuLabels.setVisibility(View.VISIBLE);
		listViewAddressBook.setVisibility(View.GONE);
		changeProgressFrameVisibility(false);
		((AcMain) activity).setActiveMenuSwitcher(false);
	}

	/**
	 * When the flag is true, the permission container is shown and the contacts panel and list are
	 * hidden. When it is false, the reverse happens. The flipper is hidden either way.
	 */
	@SuppressLint("InflateParams")
	public void selectAddressBook(boolean isPermisionGranted) {
		contPermission.setVisibility(isPermisionGranted ? View.VISIBLE : View.GONE);
		activity.setTitle(R.string.app_name);
		isAddressBookOpen = true;
		// Called after isAddressBookOpen is set, so a refresh already in progress brings the
		// progress frame back.
		changeProgressFrameVisibility(false);
		flipper.setVisibility(View.GONE);
		showContactsPanel.setVisibility(isPermisionGranted ? View.GONE : View.VISIBLE);
		listViewMenuLabels.setVisibility(View.GONE);
		listViewAddressBook.setVisibility(isPermisionGranted ? View.GONE : View.VISIBLE);
	}

	/**
	 * Builds the DPost slave list for masterLabel, sized to the panel width and flipper height.
	 * Without showNextScreen, it jumps straight to child index 2 with the animations removed, then
	 * installs fresh slide animations for later moves.
	 */
	private void showDPostLabelsSlaveCategory(Label masterLabel, boolean showNextScreen, boolean checkDPLabel) {
		dPostSlaveController = new DPostController(activity, inflater, flipper, drawerPanel.getWidth(), flipper.getHeight(), masterLabel);
		dPostSlaveController.setOnDPostLabelSelected(new OnDPostLabelSelected() {
			@Override
			public void onDPostLabelSelected(Label label) {
				AcMain.lastEditedObjectId = "";
				Catalog.setCurrentLabel(label);
				checkAllContactsButton.setChecked(false);
				AddressBook.setAllChecked(false);
				if (adtAddressBook != null) {
					adtAddressBook.notifyDataSetChanged();
				}
				frLabel.resetLabel(label, false, true);

				// Saves a copy of an InternetMarke label to DPost. Every call shown here passes
				// false.
				if (checkDPLabel) {
					Label labelClone = label.clone();
					String name = labelClone.getFileNameWithoutExtension();
					if (labelClone.getBaseLabel().hasInternetMarke()) {
						labelClone.saveToDPost(activity.getBaseContext(), name);
					}
				}

				drawerLayout.closeDrawer(drawerPanel);
			}
		});
		currentView = dPostSlaveController.getCurrentView();
		drawnLevel = CurrentLeftPanelState.DPostTemplatesSlave;
		if (showNextScreen) {
			flipper.showNext();
		}
		else {
			Animation animationIn = AnimationUtils.loadAnimation(this.activity, R.anim.slide_in_right);
			Animation animationOut = AnimationUtils.loadAnimation(this.activity, R.anim.slide_out_left);
			flipper.setInAnimation(null);
			flipper.setOutAnimation(null);
			flipper.setDisplayedChild(2);
			flipper.setInAnimation(animationIn);
			flipper.setOutAnimation(animationOut);			
		}
	}

	/**
	 * Saving or renaming can change the DPost entries, so the master list is reloaded if it
	 * exists.
	 */
	@Override
	protected void afterSaveLabel() {
		if (dPostMasterController != null) {
			dPostMasterController.reloadAdapter();
		}
	}

	@Override
	protected void afterFileWasRenamed() {
		if (dPostMasterController != null) {
			dPostMasterController.reloadAdapter();
		}
	}

	/**
	 * Without showNextScreen, the animations are dropped and the flipper jumps to child 2. The
	 * check on the in-animation being null restores them the next time this screen is opened from
	 * the menu.
	 */
	private void showDPostLabelsMasterCategory(Label masterLabel, boolean showNextScreen) {
		AppConfig.putString("DROPBOX_DPOST_LABEL_NAME", "");
		Animation animationIn = AnimationUtils.loadAnimation(this.activity, R.anim.slide_in_right);
		Animation animationOut = AnimationUtils.loadAnimation(this.activity, R.anim.slide_out_left);
		if (showNextScreen && flipper.getInAnimation() == null) {
			flipper.setInAnimation(animationIn);
			flipper.setOutAnimation(animationOut);
		}
		if (!showNextScreen) {
			flipper.setInAnimation(null);
			flipper.setOutAnimation(null);
			flipper.setDisplayedChild(2);
		}
		dPostMasterController = new DPostController(activity, inflater, flipper, drawerPanel.getWidth(), flipper.getHeight(), null);
		dPostMasterController.setOnDPostLabelSelected(new OnDPostLabelSelected() {
			@Override
			public void onDPostLabelSelected(Label label) {
				if (frLabel == null) {
					return;
				}
				AcMain.lastEditedObjectId = "";
				// A zero DPost label opens directly. Any other label opens its slave list, but
				// only while the master is still the top screen.
				if (label.getBaseLabel().isZeroDPostLabel()) {
					AcMain.lastEditedObjectId = "";
					Catalog.setCurrentLabel(label);
					frLabel.resetLabel(label, false, true);
					drawerLayout.closeDrawer(drawerPanel);
				}
				else {
					if (drawnLevel == CurrentLeftPanelState.DPostTemplatesMaster) {
						showDPostLabelsSlaveCategory(label, true, false);
					}
				}
			}
		});
		drawnLevel = CurrentLeftPanelState.DPostTemplatesMaster;
		if (showNextScreen) {
			flipper.showNext();
		}
		if (masterLabel != null) {
			showDPostLabelsSlaveCategory(masterLabel, false, false);
		}
	}

	/**
	 * Pushes the saved-label list, showing favorites or all saved labels. Choosing one ends any
	 * open action mode before the label is opened.
	 */
	private void showSavedLabelsCategory(boolean isFavorite) {
		AppConfig.putString("DROPBOX_DPOST_LABEL_NAME", "");

		savedLabelsController = new SavedLabelsController(activity, inflater, flipper, isFavorite);
		savedLabelsController.setOnLabelSelected(new OnLabelSelected() {
			@Override
			public void onSelected(Label label) {
				if (mActionMode != null) {
					mActionMode.finish();
				}
				Catalog.storeResultOfSelectedLabel(label);
				drawerLayout.closeDrawer(drawerPanel);
				frLabel.resetLabel(label, false, true);
			}
		});
		drawnLevel = CurrentLeftPanelState.SavedTemplates;
		flipper.showNext();
	}

	/**
	 * Passes the new height to the first controller that exists, in the order Dropbox, saved
	 * labels, DPost master, DPost slave. Only when none exists does it go to the templates
	 * adapter.
	 */
	private void processAfterDeviceRotation(float newFlipperHeight) {
		if (dbController != null) {
			dbController.recalculateScalesOnRotation(newFlipperHeight);
		} else if (savedLabelsController != null) {
			savedLabelsController.recalculateScalesOnRotation(newFlipperHeight);
		} else if (dPostMasterController != null) {
			dPostMasterController.recalculateScalesOnRotation(newFlipperHeight);
		} else if (dPostSlaveController != null) {
			dPostSlaveController.recalculateScalesOnRotation(newFlipperHeight);
		} else {
			if (adtTemplates != null) {
				adtTemplates.setParentHeight(newFlipperHeight);
			}
		}
	}

	/**
	 * Waits for the first layout pass whose flipper height differs from the one before the change,
	 * then unregisters itself. If the height never changes, the listener stays registered until
	 * the next configuration change replaces it.
	 */
	public void onConfigurationChanged() {
		// Captured before the new layout runs, so the listener can tell when the height has
		// actually changed.
		final int oldFlipperHeight = flipper.getHeight();
		// Removes a listener still waiting from an earlier change, so that only one is ever
		// registered.
		if (pendingLayoutListener != null) {
			flipper.getViewTreeObserver().removeOnGlobalLayoutListener(pendingLayoutListener);
		}
		pendingLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int newFlipperHeight = flipper.getHeight();
				if (newFlipperHeight != oldFlipperHeight) {
					flipper.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					pendingLayoutListener = null;
					processAfterDeviceRotation(newFlipperHeight);
				}
			}
		};
		flipper.getViewTreeObserver().addOnGlobalLayoutListener(pendingLayoutListener);
	}

	/**
	 * Picks the list to reload from the kind of save. Any other kind reloads nothing.
	 */
	@Override
	protected void reloadAdapterDataSource(SaveActionType saveAction) {
		switch (saveAction) {
			case SaveAs:
				if (savedLabelsController != null) {
					savedLabelsController.reloadAdapterDataSource();
				}
				break;
			case SaveAsTemplate:
				if (adtTemplates != null) {
					adtTemplates.reloadData();
				}
				break;
			case SaveToDropbox:
				if (dbController != null) {
					dbController.reloadAdapterDataSource(SaveActionType.SaveToDropbox);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Only SaveAs and SaveAsTemplate are handled here. Any other action changes nothing.
	 */
	@Override
	protected void updateAdapterDatasource(SaveActionType saveAction) {
		switch (saveAction) {
			case SaveAs:
				if (savedLabelsController != null) {
					savedLabelsController.updateAdapterDatasource();
				}
				break;
			case SaveAsTemplate:
				if (adtTemplates != null) {
					adtTemplates.notifyDataSetChanged();
				}
				break;
		}
	}

	/**
	 * Does something only after a subcategory has been opened, because runLabelPicker is what
	 * creates the controller.
	 */
	public void setupDefaultValuesForBlankCreation() {
		if(createBlankController != null) {
			createBlankController.setupDefaultValuesForBlankCreation();
		}
	}

	/**
	 * Clears the action UIs of the sub-controllers and forgets the long-clicked template.
	 */
	@Override
	public void hideActions() {
		if (savedLabelsController != null) {
			savedLabelsController.hideActions();
		}
		if (dbController != null) {
			dbController.hideActions();
		}
		if (mActionMode != null) {
			mActionMode.finish();
		}
		longClickedLabel = null;
	}

	/**
	 * Pushes the subcategory list for a catalog category. The title set by the menu tap is saved
	 * as currentCategoryTitle for Back. Tapping a subcategory then pushes its template list.
	 */
	@SuppressLint("InflateParams")
	private void runLabelPicker(int position) {
		AppConfig.putString("DROPBOX_DPOST_LABEL_NAME", "");
		drawnLevel = CurrentLeftPanelState.Subcategories;
		currentCategoryTitle = (String) this.activity.getTitle();
		currentView = inflater.inflate(R.layout.view_subcategory_list, null);
		flipper.addView(currentView);
		ListView listSubcategories = (ListView) currentView.findViewById(R.id.lvSubcategories);
		adtLabelsCategory = new AdtLabelsCategory(activity, position);
		adtLabelsCategory.setPanelWidth(drawerPanel.getWidth());
		listSubcategories.setAdapter(adtLabelsCategory);
		listSubcategories.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The inner position indexes the subcategory adapter, not the menu.
				drawnLevel = CurrentLeftPanelState.Templates;
				currentView = inflater.inflate(R.layout.view_temlates_list, null);
				RecyclerView listTemplates = (RecyclerView) currentView.findViewById(R.id.rvTemplates);
				listTemplates.setHasFixedSize(true);
				listTemplates.setLayoutManager(new LinearLayoutManager(activity));
				ProgressBar progressBar = (ProgressBar) currentView.findViewById(R.id.pbLoading);
				final LabelInfo labelInfo = (LabelInfo)adtLabelsCategory.getItem(position);
				selectedLabelInfo = labelInfo;
				// Lets the template screen create a blank label for the chosen subcategory. The
				// result takes the same path as a picked template.
				createBlankController = new CreateBlankLabelController(activity.getBaseContext(), currentView, selectedLabelInfo);
				createBlankController.setOnLabelCreated(new OnLabelCreated() {
					@Override
					public void onCreated(Label label) {
						afterLabelSelected(label);
					}
				});
				currentTemplatesTitle = LocalizationManager.getInstance().getSubcategoryLocalizedName(
						labelInfo.getLocalizedSubcategoryName(), activity.getBaseContext());
				activity.setTitle(currentTemplatesTitle);
				// The template adapter is sized to the panel width and flipper height, which
				// processAfterDeviceRotation later updates.
				adtTemplates = new AdtLabelsTemplates(activity, progressBar, drawerPanel.getWidth(), flipper.getHeight());
				adtTemplates.setVisible(true);
                adtTemplates.initData(labelInfo.getCategory(), labelInfo.getID());
            	adtTemplates.setOnItemClick(new AdtBaseTemplates.OnItemClick() {
					@Override
					public void onClick(int index) {
						if (frLabel != null) {
							frLabel.clearAllGImageCache();
						}
						// Opens a clone, so edits in the editor leave the adapter's template
						// unchanged.
						Label tempLabel = adtTemplates.getItem(index).clone();
						afterLabelSelected(tempLabel);
					}
				});
            	adtTemplates.setOnLongClick(new AdtBaseTemplates.OnLongClick() {
					@Override
					public void onLongClick(int index) {
						onTemplateLongClick(index);
					}
				});
            	listTemplates.setAdapter(adtTemplates);
            	// The view is appended and then slid to, making it the top of the stack that
            	// homeMenuItemPressed will pop.
            	flipper.addView(currentView);
                flipper.showNext();
			}
		});
		// Slides to the subcategory view appended above.
		flipper.showNext();
	}

	@Override
	public void resetSelection() {
		if(adtTemplates != null){
			adtTemplates.resetSelection();
		}
	}

	/**
	 * Tells the visible lists whether the drawer is showing. onDrawerClosed mirrors this with
	 * false.
	 */
	public void onDrawerOpen() {
		if(adtTemplates != null) {
			adtTemplates.setVisible(true);
		}
		if (dbController != null) {
			dbController.onDrawerOpen();
		}
		if (savedLabelsController != null) {
			savedLabelsController.setVisibility(true);
		}
	}

	public void onDrawerClosed() {
		if(adtTemplates != null) {
			adtTemplates.setVisible(false);
		}
		if (dbController != null) {
			dbController.onDrawerClosed();
		}
		if (savedLabelsController != null) {
			savedLabelsController.setVisibility(false);
		}
	}

	@Override
	protected void onTemplateLongItemClickListener(int index) {
		// Keeps the long-pressed template and its name for the delete and rename actions that
		// follow.
		longClickedLabel = adtTemplates.getItem(index);
		initialLabelName = longClickedLabel.getFileNameWithoutExtension();
	}

	@Override
	protected void onActionDeleteClick() {
		// A built-in template is only recorded by name as deleted. A saved template is removed
		// from the catalog and its file is deleted. In both cases it disappears from the list.
		if (longClickedLabel.labelStorage == LabelStorage.DefaultTemplate) {
			Catalog.addToDeletedTemplates(longClickedLabel.getFileNameWithoutExtension());
		} else {
			Catalog.removeSavedTempalte(longClickedLabel);
			FilesManager.removeTemplateFile(activity, longClickedLabel.getFileName());
		}
		adtTemplates.removeTemplate(longClickedLabel);
	}

	@Override
	protected void onActionRename() {
		showRenameDialog(SaveActionType.SaveAsTemplate);
	}

	/**
	 * Shared ending for a picked or newly created label: the catalog stores it, the drawer closes,
	 * and the editor loads it.
	 */
	private void afterLabelSelected(Label l) {
		AcMain.lastEditedObjectId = "";
		Catalog.storeResultOfSelectedLabel(l);
		drawerLayout.closeDrawer(drawerPanel);
		frLabel.resetLabel(l, false, true);
	}
}
