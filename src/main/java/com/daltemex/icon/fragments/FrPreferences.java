/*
 * Builds the settings screen for region, measurement units, USPS mailer ID, font, font size,
 * Dropbox and DPost links. Preference-change listeners validate input before it is stored;
 * onSharedPreferenceChanged, registered only between onResume and onPause, reacts after storage by
 * reloading the Catalog and adjusting dependent items. The region drives the rest: leaving "DE"
 * needs a confirmation dialog, non-US regions switch to metric, the USPS item is shown only for
 * "US" and the DPost category only for "DE". A local broadcast about Dropbox account changes
 * refreshes the Dropbox item; its receiver is unregistered in onDestroy.
 */
package com.daltemex.icon.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v4.content.LocalBroadcastManager;

import com.daltemex.icon.DPost.DPostManager;
import com.daltemex.icon.R;
import com.daltemex.icon.activities.AcDPostAuth;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.data.fonts.FontsSizes;
import com.daltemex.icon.data.fonts.GFont;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.util.DropboxManager;
import com.daltemex.icon.util.LocalizationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FrPreferences extends PreferenceFragment  implements OnSharedPreferenceChangeListener{
    /**
     * Region code that shows the USPS mailer ID item and selects non-metric units.
     */
    private static final String US = "US";

	private Preference uspsPref;

	/**
	 * Last accepted mailer ID, written back to the Catalog when an invalid ID is entered.
	 */
	private String currentUSPSMailerId;
	private Preference dpostPref;
	private PreferenceCategory dPostCategory;
	/**
	 * Region code that the region change listener compares against; it is updated only when a
	 * change is accepted.
	 */
	String currentSelectedRegion;
	/**
	 * Region picked while the leave-"DE" confirmation dialog is open; applied by its OK button.
	 */
	private String desiredRegionValue = "";
	
	/**
	 * Region at screen creation; returning to it when it was "DE" clears
	 * Catalog.regionWasChangedFromDE.
	 */
	private String initialSelectedRegion;
	
	private ListPreference listRegions;
	private DropboxReceiver dropboxReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);

		currentUSPSMailerId = Catalog.getUspsMailerId();

		uspsPref = findPreference("pref_USPSMailerID");
		dpostPref = findPreference("pref_link_To-DPost");
		dPostCategory = (PreferenceCategory)findPreference("pref_DPost");
		
		currentSelectedRegion = AppConfig.getString("selected_region");
		initialSelectedRegion = currentSelectedRegion;

		String[] metricValues = getResources().getStringArray(R.array.metric_type);
		
		listRegions = (ListPreference)findPreference("pref_region");
		 
		listRegions.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				
				// Returning false keeps the list from storing the value; the dialog's OK handler
				// stores it later with setValue.
				if(currentSelectedRegion.equals("DE") && !newValue.equals("DE")) {
					desiredRegionValue = newValue.toString();
					showDeutschRegionChangeAlert();
					return false;
				}
				else {
					currentSelectedRegion = newValue.toString();
				}
				return true;
			}
		});
		listRegions.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Entries are rebuilt on each click so country names follow the current default
				// locale; returning false lets the list open as usual.
				setListRegionsData(listRegions);
				return false;
			}
		});
		setListRegionsData(listRegions);
		listRegions.setValue(currentSelectedRegion);
		
		ListPreference listUsemetric = (ListPreference) findPreference("pref_usemetric");
		setListMetricChoice(listUsemetric, metricValues);
		// The stored value is the inverse of isUseMetric: "true" means non-metric, "false" means
		// metric.
		listUsemetric.setValue(String.valueOf(!Catalog.getIsUseMetric()));

		EditTextPreference etUSPSMailerID = (EditTextPreference) findPreference("pref_USPSMailerID");
		etUSPSMailerID.setOnPreferenceChangeListener(getOnPreferenceChangeListener());

		// Besides the summary, this writes the region into AppConfig and saves it.
		setSelectedRegionSummary(currentSelectedRegion);
		setupMetricSummary();
		setupUSPSMailerIdSummary();
		setupFont();
		setupFontSize();
		setupDropboxButtonState();
		
		IntentFilter intentFilter = new IntentFilter("com.daltemex.icon.ACTION_DROPBOX_ACCOUNT_CHANGED");
		dropboxReceiver = new DropboxReceiver();
		// Registered with the local manager only, so only in-process broadcasts with this action
		// refresh the Dropbox item.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dropboxReceiver, intentFilter);
		
		getActivity().setResult(Activity.RESULT_OK);
	}
	
	private class DropboxReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			setupDropboxButtonState();
		}
		
	}
	
	/**
	 * Setting the field to null makes a second call do nothing.
	 */
	public void unregistrReceivers() {
		if(dropboxReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dropboxReceiver);
			dropboxReceiver = null;
		}
	}
	
	/**
	 * Reinstalls the click listener and sets title and summary from the link state. Unlinking
	 * disables the item until this runs again, which happens when the account-change broadcast
	 * arrives.
	 */
	private void setupDropboxButtonState() {
		final Preference prefDropbox = findPreference("pref_Lenk_To_Dropbox");
		
		prefDropbox.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if(DropboxManager.getInstance().hasLinkedAccount()) {
					DropboxManager.getInstance().unlinkFromDropBox(getActivity());
					prefDropbox.setEnabled(false);
				}
				else {
					DropboxManager.getInstance().linkToDropbox(getActivity());	
				}
				// Set after both link and unlink, so stored Dropbox data is reloaded either way.
				DropboxManager.getInstance().setNeedReloadDropbox(true);
				return false;
			}
		});
		
		prefDropbox.setEnabled(true);
		if(DropboxManager.getInstance().hasLinkedAccount()) {
			prefDropbox.setTitle(LocalizationManager.getResourceStringById(R.string.pi_dropbox_unlink_from, getActivity().getApplicationContext()));
			prefDropbox.setSummary(DropboxManager.getInstance().getLinkedAccountName(getActivity()));
		}
		else {
			prefDropbox.setTitle(LocalizationManager.getResourceStringById(R.string.pi_dropbox_link_with, getActivity().getApplicationContext()));
			prefDropbox.setSummary("");
		}
		
	}
	
	private void setupFont() {
		final ListPreference list = (ListPreference) findPreference("pref_Font");
		
		String[] fontsNames = GFont.getFontsNames();
		
		list.setEntries(fontsNames); //To Show In List
		list.setEntryValues(fontsNames); //To Set value
		list.setSummary(GFont.getDefaultFontName());
		
		list.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				list.setSummary(newValue.toString());

				LocalizationManager.getInstance().setDefaultFontName(newValue.toString());
				
				return true;
			}
	    });
	} 
	
	private void setupFontSize() {
		final ListPreference list = (ListPreference) findPreference("pref_FontSize");
		
		String[] sizesArray = FontsSizes.getInstance().getSizesList();
		
		list.setEntries(FontsSizes.getInstance().getSizesListReadable()); //To Show In List
		list.setEntryValues(sizesArray); //To Set value
		list.setSummary(FontsSizes.getDefaultFontSizeReadable());
		
		list.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				String valueStr = (String) newValue;
				
				// The entry values from getSizesList must be numeric strings, otherwise parsing
				// fails here.
				int size = Integer.valueOf(valueStr);
				
				String readable = FontsSizes.getInstance().getSizeReadable(size);
				
				list.setSummary(readable);

				LocalizationManager.getInstance().setDefaultFontSize(size);
				
				return true;
			}
	    });
	} 
	@Override
	public void onResume() {
		super.onResume();
		
		// Called only while DropboxManager reports no link.
		if(!DropboxManager.getInstance().getIsLinked())
			DropboxManager.getInstance().processDropboxOnResume(getActivity().getBaseContext());
		
		// Paired with the unregister in onPause, so stored changes are handled only while the
		// screen is in the foreground.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	    // The DPost category follows the region stored in AppConfig each time the screen resumes.
	    setupDPostVisibility(AppConfig.getString("selected_region"));
	}
	
	@Override
	public void onPause() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}
	
	/**
	 * Persists the region to AppConfig, shows its country name from Locale (display name in the
	 * default locale) and updates USPS visibility.
	 */
	private void setSelectedRegionSummary(String countryCode) {
		
		AppConfig.putString("selected_region", countryCode);
		AppConfig.save();
		
		ListPreference list = (ListPreference) findPreference("pref_region");
		Locale locale = new Locale("", countryCode);
	    String country = locale.getDisplayCountry();		

		list.setSummary(country);
		setupUSPSVisibility(countryCode);
	}
	
	private void setupMetricSummary() {
		ListPreference list = (ListPreference) findPreference("pref_usemetric");
		String isUseMetric = Catalog.getIsUseMetric() ?
				getActivity().getResources().getString(R.string.settings_metric_title) : 
					getActivity().getResources().getString(R.string.settings_english_title);
		list.setSummary(isUseMetric);
	}
	
	private void setupUSPSMailerIdSummary() {
		EditTextPreference usps = (EditTextPreference)findPreference("pref_USPSMailerID");
		if(usps!=null)
		{
			usps.setSummary(Catalog.getUspsMailerId());
		}
	}
	
	/**
	 * Adds or removes the whole DPost category; for "DE" the summary shows the DPost login when
	 * signed in, or stays empty.
	 */
	private void setupDPostVisibility(String currentSelectedRegion2) {
		
		PreferenceScreen preferenceScreen = getPreferenceScreen();
		
		if("DE".equals(currentSelectedRegion2)) {
			if(DPostManager.getInstance().getIsSignedIn()) {
				dpostPref.setSummary(DPostManager.getInstance().getLogin());
			}
			else {
				dpostPref.setSummary("");
			}
			dPostCategory.addPreference(dpostPref);
			preferenceScreen.addPreference(dPostCategory);
			dpostPref.setOnPreferenceClickListener(getOnDPostPreferenceClick());
		}
		else {
			dpostPref.setOnPreferenceClickListener(null);
			dPostCategory.removePreference(dpostPref);
			preferenceScreen.removePreference(dPostCategory);
		}
	}

	private void setupUSPSVisibility(String country) {
		// This category key differs from the region list key "pref_region" only by the capital R.
		PreferenceCategory pc = (PreferenceCategory)findPreference("pref_Region");
		if(country.equals(US)) {
			pc.addPreference(uspsPref);
			uspsPref.setSummary(Catalog.getUspsMailerId());
		}
		else {
			pc.removePreference(uspsPref);
		}
	}
	
	private OnPreferenceClickListener getOnDPostPreferenceClick() {
		return new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(getActivity(), AcDPostAuth.class);
				startActivity(intent);
				return false;
			}
		};
	}

	/**
	 * The summary is refreshed in both branches and reads the Catalog value, which the validation
	 * has already set or restored.
	 */
	private OnPreferenceChangeListener getOnPreferenceChangeListener() {
		return new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				if (isValideUSPSMailerID(newValue.toString())) {
					setupUSPSMailerIdSummary();
					return true;
				} else {
					setupUSPSMailerIdSummary();
					return false;
				}
			}

		};
	}

	private boolean isValideUSPSMailerID(String mailerId) {
		boolean result = true;
		// Accepted lengths are 0, 6 and 9. Example: "12345" (length 5) is rejected, the Catalog
		// gets the last accepted ID back and a dialog is shown.
		if (mailerId.length() != 6 && mailerId.length() != 9 && mailerId.length() != 0) {
			Catalog.setUspsMailerId(currentUSPSMailerId);
			String title = getActivity().getResources().getString(R.string.pi_invalid_mailer_i_d_title);
			String message = getActivity().getResources().getString(R.string.pi_invalid_mailer_i_d_message);
			new AlertDialog.Builder(getActivity())
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(R.string.pi_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			result = false;
		} else {
			Catalog.setUspsMailerId(mailerId);
			currentUSPSMailerId = mailerId;
		}
		return result;
	}
	
	private void showDeutschRegionChangeAlert() {
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(getResources().getString(R.string.pi_dpost_warning_title))
				.setMessage(getResources().getString(R.string.pi_region_changed_labels_wiil_be_hidden))
				.setNegativeButton(R.string.pi_cancel, null)
				.setPositiveButton(android.R.string.ok, getOnOkChangeRegion())
				.create();
		dialog.show();
	}
	
	/**
	 * Only runs after the user confirms leaving "DE".
	 */
	private DialogInterface.OnClickListener getOnOkChangeRegion() {
		return new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Preference regionsList = findPreference("pref_region");
				
				if(regionsList != null) {
					// setValue stores the desired region without calling the change listener
					// again, and the stored change then reaches onSharedPreferenceChanged.
					listRegions.setValue(desiredRegionValue);
					currentSelectedRegion = desiredRegionValue;
					Catalog.regionWasChangedFromDE = true;
					
					desiredRegionValue = "";
				}
			}
		};
		
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Runs after the value is stored, including stores made by setValue from the dialog.
		if (key.equals("pref_region")) {
			
			String country = sharedPreferences.getString("pref_region", "US");
			boolean us = country.equals(US);
			
			// Returning to "DE" when the screen opened with "DE" undoes the changed-from-DE mark.
			if(country.equals(initialSelectedRegion) && initialSelectedRegion.equals("DE"))
			{
				Catalog.regionWasChangedFromDE = false;				
			}
			
			// The Catalog is reloaded for the new region before units and summaries are updated.
			Catalog.load(getActivity().getApplicationContext());
			Catalog.catalogWasReloaded = true;
			
			Catalog.setIsUseMetric(!us);
			
			ListPreference listUsemetric = (ListPreference) findPreference("pref_usemetric");
			// Uses the inverse encoding: "US" stores "true" (non-metric), any other region stores
			// "false" (metric).
			listUsemetric.setValue(String.valueOf(us));
			
			setupMetricSummary();
			
			setSelectedRegionSummary(country);
			setupDPostVisibility(country);
		}
		if (key.equals("pref_usemetric")) {
			String metric_bool = sharedPreferences.getString(key, "false");
			// Inverted again, so the stored "true" turns metric off.
			Catalog.setIsUseMetric(!Boolean.valueOf(metric_bool));
			setupMetricSummary();
		}
	}

	/**
	 * The first label from the metric_type array maps to "true" (non-metric) and the second to
	 * "false" (metric).
	 */
	protected static void setListMetricChoice(ListPreference list,
			String[] metricValues) {
		String[] metricBool = {"true", "false"};
        list.setEntries(metricValues);
        list.setEntryValues(metricBool);
        list.setDefaultValue("false");
	}
	
	/**
	 * Builds one entry per distinct non-empty country display name among the available locales,
	 * keeping the first code seen for each name, since locales without a country give an empty
	 * name. Names are sorted case-insensitively and codes are rebuilt in that order, so entries
	 * and values line up index by index.
	 */
	protected static void setListRegionsData(ListPreference list) {

		Locale[] listRegions = java.util.Locale.getAvailableLocales();
		final List<String> names = new ArrayList<String>();
		List<String> codes = new ArrayList<String>();
		HashMap<String, String> countries = new HashMap<String, String>();
		for (Locale locale : listRegions) {
			String name = locale.getDisplayCountry(Locale.getDefault());
			String code = locale.getCountry();
			if (!name.isEmpty() && !names.contains(name)) {
				names.add(name);
				countries.put(name, code);
			}
		}
		
		Collections.sort(names,new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return lhs.compareToIgnoreCase(rhs);
			}
		});
		
		for (int i = 0; i < names.size(); i++) {
			codes.add(countries.get(names.get(i)));
		}

		String[] regionsNames = names.toArray(new String[names.size()]);
		String[] regionsCodes = codes.toArray(new String[codes.size()]);

        list.setEntries(regionsNames);
        list.setEntryValues(regionsCodes);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistered only after super.onDestroy, mirroring the registration made in onCreate.
		unregistrReceivers();
	}
}
