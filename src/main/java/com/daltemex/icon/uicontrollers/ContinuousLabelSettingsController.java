/*
 * Builds and runs the settings panel for a continuous label: its width, an automatic-length
 * option, the leader/trailer length and the border style. The constructor inflates the layout,
 * finds each control and fills it from the label. A ViewSwitcher holds the main settings page, and
 * either a width list or a border list is added as a second page and removed again when the user
 * goes back. Each edit is passed to the GContinuousManager, the matching text or preview is
 * refreshed, and the ViewLabel is redrawn. The leader/trailer length is kept in twips, and the
 * panel shows it in inches or in metric units scaled by ten.
 */
package com.daltemex.icon.uicontrollers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.ViewSwitcher;

import com.daltemex.icon.R;
import com.daltemex.icon.activities.AcMain;
import com.daltemex.icon.adapters.AdtLinearList;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.core.Converter;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.commons.Enums.ContinuousSettingsViewState;
import com.daltemex.icon.data.labels.ContinuousLabelEsselte;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.gdata.GContinuousManager;
import com.daltemex.icon.views.ContinuousBorderView;
import com.daltemex.icon.views.ViewLabel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ContinuousLabelSettingsController extends BaseController implements OnClickListener {

	private LayoutInflater inflater;

	private TextView txtHeaderTitle;
	private ImageButton btnHide;
	private ViewSwitcher vwSwitcher;
	/**
	 * The label taken from the manager in the constructor; its getters supply every value this
	 * panel displays.
	 */
	private ContinuousLabelEsselte label;
	private ViewLabel viewLabel;
	// Continues Label Width Components
	private TextView txtContWidth;
	private CheckBox chkLabelAuto;
	/**
	 * Position, 0 to 5, of the border row whose check mark is showing; it decides whether the old
	 * check mark must be cleared.
	 */
	private int currentSelectedIndex = 0;
	/**
	 * The check box that is currently shown as checked in the border list, so it can be hidden
	 * when another row is chosen.
	 */
	private CheckBox currentlySelectedCheckBox;

	private ListView viewWidthsList;
	private LinearLayout viewBorders;

	/**
	 * Which page the switcher is showing; setHeaderTitle picks the header text from it.
	 */
	private Enums.ContinuousSettingsViewState vwState = ContinuousSettingsViewState.AllSettings;
	/**
	 * Paired with inchValues by position, so index 2 is both "25 mm" and 1 inch; both arrays hold
	 * ten entries.
	 */
	private String[] metricValues = { "12 mm", "19 mm", "25 mm", "32 mm", "39 mm", "50 mm", "57 mm", "61 mm", "88 mm", "91 mm" };
	private String[] inchValues = { "1/2\"", "3/4\"", "1\"", "1 1/4\"", "1 1/2\"", "2 \"", "2 1/5\"", "2 2/5\"", "3 1/2\"", "3 3/5\"" };
	// Continues Label Leader/Trailer Components
	private EditText editLeaderTrailer;
	private boolean isMetric = false;
	/**
	 * Set only while a stepper button clears focus from the edit field, so that the focus listener
	 * does not also commit the typed text.
	 */
	private boolean isClearingFocus = false;
	/**
	 * The decimal separator of the default locale, set in the constructor and used to filter and
	 * parse the leader/trailer input.
	 */
	private String defaultSeperator = "";

	/**
	 * The inch limits are used directly as twips in the stepper, and as numbers the user types in
	 * validateInputValue.
	 */
	private float minInchValue = (float) 0.05;
	private float maxInchValue = (float) 7.87;
	private float minInch = Converter.inchToTwip(minInchValue);
	private float maxInch = Converter.inchToTwip(maxInchValue);
	/**
	 * In inch mode each stepper press moves by twice this step, which is 0.1 inch.
	 */
	private float twipInchStep = Converter.inchToTwip((float) 0.05);

	/**
	 * The metric values are multiplied by 10 before mmToTwip, so 0.127 becomes 1.27 mm and 20
	 * becomes 200 mm, roughly the same range as the inch limits.
	 */
	private float minMMValue = (float) 0.127;
	private float maxMMValue = (float) 20;
	private float minMM = Converter.mmToTwip(minMMValue * 10);
	private float maxMM = Converter.mmToTwip(maxMMValue * 10);
	/**
	 * This step is not scaled by 10, so one metric stepper press moves by 2 × 0.5 = 1 mm.
	 */
	private float twipMMStep = Converter.mmToTwip((float) 0.5);

	private SegmentImageButton btnPlus;
	private SegmentImageButton btnMinus;
	private ContinuousBorderView borderView;
	private TextView tvBorderNone;

	private Activity activity;
	private GContinuousManager gContinuousManager;

	@SuppressLint("InflateParams")
	public ContinuousLabelSettingsController(Activity activity, ViewLabel viewLabel) {

		this.activity = activity;

		this.viewLabel = viewLabel;
		// The cast requires the view's manager to be the continuous kind; the label is then taken
		// from it.
		gContinuousManager = (GContinuousManager) this.viewLabel.getGManager();
		label = (ContinuousLabelEsselte) gContinuousManager.getLabel().getBaseLabel();
		isMetric = Catalog.getIsUseMetric();

		inflater = activity.getLayoutInflater();

		// Reads the default locale's decimal separator, for example ',' in many European locales,
		// for the input filter.
		DecimalFormatSymbols unusualSymbols = ((DecimalFormat) DecimalFormat.getInstance(Locale.getDefault())).getDecimalFormatSymbols();
		char seperator = unusualSymbols.getDecimalSeparator();
		defaultSeperator = Character.toString(seperator);

		contentView = inflater.inflate(R.layout.view_continuous_label_settings, null);

		vwSwitcher = (ViewSwitcher) contentView.findViewById(R.id.vwSwitcherLabelSettings); // For
																							// Animating
																							// the
																							// All/Width/Border
																							// Settings

		btnMinus = (SegmentImageButton) contentView.findViewById(R.id.btnStepperMinus);
		btnPlus = (SegmentImageButton) contentView.findViewById(R.id.btnStepperPlus);

		// Border View
		borderView = (ContinuousBorderView) contentView.findViewById(R.id.borderView);
		tvBorderNone = (TextView) contentView.findViewById(R.id.tvBorderNone);

		// Must run after borderView and tvBorderNone are found, because it sets their visibility.
		onChangeBorderStyle();

		// Show/Hide

		if (AppConfig.isTablet == true) {
			contentView.setBackgroundResource(R.drawable.popup_background_layout);
		} else {

			// On phones hide every tagged row (only show Settings)
			LinearLayout llMainLinear = (LinearLayout) contentView.findViewById(R.id.llMainLinear);

			// On phones every child of the main layout that has a tag is hidden, and rows without
			// a tag stay visible.
			for (int i = 0; i < llMainLinear.getChildCount(); i++) {
				View child = llMainLinear.getChildAt(i);
				if (child.getTag() != null) {
					child.setVisibility(View.GONE);
				}
			}
		}

		btnHide = (ImageButton) contentView.findViewById(R.id.btnHide);
		btnHide.setOnClickListener(this);
		txtHeaderTitle = (TextView) contentView.findViewById(R.id.tvHeaderTitle);

		// Control Row 1
		RelativeLayout rlContWidth = (RelativeLayout) contentView.findViewById(R.id.rlContWidth);
		rlContWidth.setOnClickListener(this);

		// Control Row 2
		RelativeLayout rlBorder = (RelativeLayout) contentView.findViewById(R.id.rlBorder);
		rlBorder.setOnClickListener(this);

		txtContWidth = (TextView) contentView.findViewById(R.id.txtContLabelWidth);
		// Runs only after txtContWidth is found, since it writes the width text into it.
		onChangeLabelWidth();

		// Control Row 3
		RelativeLayout rlLabelIsAuto = (RelativeLayout) contentView.findViewById(R.id.rlLabelIsAuto);

		// Set On Click Events for "Auto" checkbox
		rlLabelIsAuto.setOnClickListener(getOnCheckBoxCellClickListener());

		chkLabelAuto = (CheckBox) contentView.findViewById(R.id.chkLabelAuto);
		// Sets the initial state before the listener is attached, so no layout update happens
		// during setup.
		chkLabelAuto.setChecked(label.getIsAutoLabel());
		chkLabelAuto.setOnCheckedChangeListener(getOnAutoCheckChanged());

		SegmentImageButton minus = (SegmentImageButton) contentView.findViewById(R.id.btnStepperMinus);
		minus.setOnClickListener(this);

		SegmentImageButton plus = (SegmentImageButton) contentView.findViewById(R.id.btnStepperPlus);
		plus.setOnClickListener(this);

		editLeaderTrailer = (EditText) contentView.findViewById(R.id.txtEditValue);
		editLeaderTrailer.addTextChangedListener(getTextWatcher());

		editLeaderTrailer.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {
					// Leaving the field commits the typed value.
					validateInputValue();
				}
			}
		});

		editLeaderTrailer.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Commits when the Enter key arrives or the keyboard sends Done; returning false
				// leaves the keyboard's own handling in place.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
					validateInputValue();
				}
				return false;
			}
		});

		// Runs after the text watcher is attached, so setting the initial text also sets the first
		// key listener.
		onChangeLeaderTrailer();

	}

	/**
	 * Parses the text in the field, clamps it to the unit's range, stores it as twips, rewrites
	 * the field in its normalized form and hides the keyboard. Returns the clamped value in the
	 * field's unit, or 0 when a stepper is clearing focus. Empty text or a lone separator becomes
	 * the minimum. For example, "9,5" in inch mode becomes 9.5 and is clamped to 7.87.
	 */
	private float validateInputValue() {
		float returnValue = 0;

		if (isClearingFocus == true) {
			return 0;
		}

		float twips = 0;
		String strNewValue = editLeaderTrailer.getText().toString();

		if (strNewValue.length() == 0 || strNewValue.equals(defaultSeperator)) {
			if (isMetric == true) {
				returnValue = minMMValue;
				twips = Converter.mmToTwip(returnValue * 10);
			} else {
				returnValue = minInchValue;
				twips = Converter.inchToTwip(returnValue);
			}
		} else {
			// Float.parseFloat accepts only '.', so a comma separator is swapped first.
			if (strNewValue.contains(",")) {
				strNewValue = strNewValue.replace(',', '.');
			}

			returnValue = Float.parseFloat(strNewValue);
			if (isMetric == true) {
				if (returnValue < minMMValue) {
					returnValue = minMMValue;
				} else if (returnValue > maxMMValue) {
					returnValue = maxMMValue;
				}

				twips = Converter.mmToTwip(returnValue * 10);

			} else {
				if (returnValue < minInchValue) {
					returnValue = minInchValue;
				} else if (returnValue > maxInchValue) {
					returnValue = maxInchValue;
				}

				twips = Converter.inchToTwip(returnValue);
			}
		}

		gContinuousManager.changeContinuousLeaderTrailer(twips);
		// Rewrites the field from the stored twips, so the user sees the clamped and rounded value
		// rather than the typed one.
		onChangeLeaderTrailer();
		viewLabel.invalidate();

		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(viewLabel.getWindowToken(), 0);

		return returnValue;
	}

	private OnClickListener getOnCheckBoxCellClickListener() {
		return new OnClickListener() {
			public void onClick(View v) {

				// Updates the check box, the label and the layout together. Setting the check box
				// also fires the change listener below, so the layout update runs again with the
				// same value.
				boolean chkAuto = chkLabelAuto.isChecked();
				chkLabelAuto.setChecked(!chkAuto);
				label.setIsAutoLabel(!chkAuto);
				gContinuousManager.updateContinuousLayout();
				viewLabel.invalidate();
			}
		};
	}

	private OnCheckedChangeListener getOnAutoCheckChanged() {

		return new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				label.setIsAutoLabel(isChecked);
				gContinuousManager.updateContinuousLayout();
				viewLabel.invalidate();
			}
		};
	}

	private TextWatcher getTextWatcher() {

		return new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Once the text holds a separator, only digits may be typed, which keeps the value
				// to one decimal point. Otherwise the locale separator is also allowed.
				String value = s.toString();

				// Allow only one decimal separator
				if (value.contains(defaultSeperator) || value.contains(".")) {
					editLeaderTrailer.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
				} else {
					editLeaderTrailer.setKeyListener(DigitsKeyListener.getInstance("0123456789" + defaultSeperator));
				}
			}
		};
	}

	private void setHeaderTitle() {
		switch (vwState) {
		case AllSettings:
			txtHeaderTitle.setText(R.string.pi_continuous_label_menu_title);
			break;
		case Width:
			txtHeaderTitle.setText(R.string.pi_continuous_width_section_title);
			break;
		case Border:
			txtHeaderTitle.setText(R.string.pi_continuous_border_section_title);
			break;
		default:
			break;
		}
	}

	/**
	 * Converts the stored leader from twips to the display unit. The metric value is divided by 10
	 * to match the ×10 used on input, and it is formatted with Locale.US, so it always uses '.'.
	 * The inch value is cut to two decimals, not rounded: 1.2378 becomes 1.23.
	 */
	private String getLeaderTrailerValue() {

		float value = label.getLabelLeader();

		String strValue;

		if (isMetric == true) {

			float mmValue = Converter.twipToMm(value) / 10;
			strValue = String.format(Locale.US, "%.2f", mmValue);

		} else {

			double inchValue = Math.floor(Converter.twipToInch(value) * 100) / 100;

			strValue = String.valueOf(inchValue);
		}

		return strValue;
	}

	/**
	 * Shows the "none" text or the border preview. The preview tag runs from 1 to 5 for a line of
	 * width 20, 40 or 60, a small dashed line or a dashed line. Any other combination leaves the
	 * preview's previous tag in place.
	 */
	private void onChangeBorderStyle() {
		String strBorderStyle = label.getStyle();
		tvBorderNone.setVisibility(View.INVISIBLE);
		borderView.setVisibility(View.VISIBLE);

		if (strBorderStyle.equals("None")) {
			borderView.setVisibility(View.INVISIBLE);
			tvBorderNone.setVisibility(View.VISIBLE);
		} else {
			if (strBorderStyle.equals("Line") && label.getBorderWidth() == 20) {
				borderView.setTagValue("1");
			} else if (strBorderStyle.equals("Line") && label.getBorderWidth() == 40) {
				borderView.setTagValue("2");
			} else if (strBorderStyle.equals("Line") && label.getBorderWidth() == 60) {
				borderView.setTagValue("3");
			} else if (strBorderStyle.equals("SmallDashedLine")) {
				borderView.setTagValue("4");
			} else if (strBorderStyle.equals("DashedLine")) {
				borderView.setTagValue("5");
			}
		}

	}

	private void onChangeLeaderTrailer() {

		String strNewValue = getLeaderTrailerValue();

		editLeaderTrailer.setText(strNewValue);
	}

	private void onChangeLabelWidth() {

		String widthMM;
		// A landscape label's printed width is its height. The millimetres are rounded up, so 24.3
		// gives "25 mm".
		int mmWithLandscape = (int) Math.ceil(Converter.twipToMm(label.isOrientationLandscape() ? label.getLabelHeightTWIPS() : label.getLabelWidthTWIPS()));
		widthMM = String.valueOf(mmWithLandscape) + " mm";

		String widthTxt;
		if (isMetric == true) {
			widthTxt = widthMM;
		} else {
			List<String> list = Arrays.asList(metricValues);
			int index = list.indexOf(widthMM);
			// In inch mode the metric text is looked up in the paired array, so "25 mm" shows 1".
			// A width not in the list is still shown in millimetres.
			widthTxt = index >= 0 ? inchValues[index] : widthMM;
		}

		txtContWidth.setText(widthTxt);
	}

	@SuppressLint("InflateParams")
	private void showWidthChooser() {

		// check for the case if it is already showing
		if (vwSwitcher != null && vwSwitcher.getChildCount() == 2) {
			return;
		}

		vwState = ContinuousSettingsViewState.Width;
		setHeaderTitle();

		// Tag "1" tells onClick that this button now goes back instead of closing the panel.
		btnHide.setTag("1"); // true for back;
		btnHide.setImageResource(R.drawable.btn_navig_back);
		btnHide.setVisibility(View.VISIBLE);

		final AdtLinearList adapter = new AdtLinearList(this.viewLabel.getContext());

		int selectedIndex = -1;

		// Get the index of the current connected's label settings
		float mm = Converter.twipToMm(label.isOrientationLandscape() ? label.getLabelHeightTWIPS() : label.getLabelWidthTWIPS());
		int mmWithLandscape = (int) Math.ceil(mm);
		String strmmWidth = String.valueOf(mmWithLandscape) + " mm";

		List<String> list = Arrays.asList(metricValues);
		selectedIndex = list.indexOf(strmmWidth);

		viewWidthsList = (ListView) inflater.inflate(R.layout.view_properties_linear_list, null);
		// The list takes the switcher's current height, so the new page fills the same space as
		// the settings page.
		viewWidthsList.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, vwSwitcher.getHeight()));

		viewWidthsList.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				adapter.setSelectedPosition(position);
				// pass value back to continuousLabel
				String strValue = ContinuousLabelSettingsController.this.metricValues[position];
				strValue = strValue.replaceAll("[\\D]", "");

				float value = Float.parseFloat(strValue);

				setNewLabelWidth(value);
			}
		});

		final String[] listValues = isMetric ? metricValues : inchValues;
		final int selPosition = selectedIndex;

		adapter.setListSource(listValues, null, selPosition);

		viewWidthsList.setAdapter(adapter);

		// Scroll to the selected width once the list has been posted
		viewWidthsList.post(new Runnable() {

			public void run() {
				viewWidthsList.smoothScrollToPosition(selPosition);

			}
		});

		// Next
		vwSwitcher.addView(viewWidthsList);
		vwSwitcher.showNext();
	}

	/**
	 * Turns the chosen millimetres into twips and passes both values to the manager. It then
	 * refreshes the width text, centers the label, asks the main activity to refresh the label
	 * name and redraws.
	 */
	private void setNewLabelWidth(float mmValue) {

		float twipValue = Converter.mmToTwip(mmValue);

		gContinuousManager.changeContinuousLabelHeight(twipValue, Math.round(mmValue));

		onChangeLabelWidth();

		gContinuousManager.centerLabel();
		if (activity != null) {
			((AcMain) activity).updateLabelName();
		}
		viewLabel.invalidate();

	}

	@SuppressLint("InflateParams")
	private void showBorderChooser() {

		// check for the case if it is already showing
		if (vwSwitcher != null && vwSwitcher.getChildCount() == 2) {
			return;
		}

		vwState = ContinuousSettingsViewState.Border;
		setHeaderTitle();

		btnHide.setTag("1"); // true for back;
		btnHide.setImageResource(R.drawable.btn_navig_back);
		btnHide.setVisibility(View.VISIBLE);

		viewBorders = (LinearLayout) inflater.inflate(R.layout.view_continuous_borders, null);
		viewBorders.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, vwSwitcher.getHeight()));

		// Wire up the clicks
		LinearLayout llContainer = (LinearLayout) viewBorders.findViewById(R.id.llBordersContainer);
		// Only the RelativeLayout rows are clickable. Their string tags, 0 to 5, reach the default
		// branch of onClick.
		for (int i = 0; i < llContainer.getChildCount(); i++) {

			if (llContainer.getChildAt(i) instanceof RelativeLayout) {
				llContainer.getChildAt(i).setOnClickListener(this);
			}
		}

		// Set the selected value
		String strBorderStyle = label.getStyle();

		// Maps the label's style to a row: "None" is 0, a Line of width 20, 40 or 60 is 1 to 3,
		// and the small dashed and dashed lines are 4 and 5. The check marks are numbered one
		// higher.
		if (strBorderStyle.equals("None")) {
			currentSelectedIndex = 0;
			setSelectedCheck(R.id.checkMark1);
		} else if (strBorderStyle.equals("Line") && label.getBorderWidth() == 20) {
			currentSelectedIndex = 1;
			setSelectedCheck(R.id.checkMark2);

		} else if (strBorderStyle.equals("Line") && label.getBorderWidth() == 40) {
			setSelectedCheck(R.id.checkMark3);
			currentSelectedIndex = 2;

		} else if (strBorderStyle.equals("Line") && label.getBorderWidth() == 60) {
			currentSelectedIndex = 3;
			setSelectedCheck(R.id.checkMark4);

		} else if (strBorderStyle.equals("SmallDashedLine")) {
			currentSelectedIndex = 4;
			setSelectedCheck(R.id.checkMark5);

		} else if (strBorderStyle.equals("DashedLine")) {
			currentSelectedIndex = 5;
			setSelectedCheck(R.id.checkMark6);

		}

		vwSwitcher.addView(viewBorders);
		vwSwitcher.showNext();
	}

	private void setSelectedCheck(int id) {

		// The lookup goes to viewBorders, so this works only while the border page exists.
		currentlySelectedCheckBox = (CheckBox) viewBorders.findViewById(id);
		currentlySelectedCheckBox.setVisibility(View.VISIBLE);
		currentlySelectedCheckBox.setChecked(true);
		onChangeBorderStyle();// change the border border view
	}

	private void setSelectedBorderView(int selectedTag) {
		// Hide the old check mark
		if (currentSelectedIndex != selectedTag) {
			currentSelectedIndex = selectedTag;
			currentlySelectedCheckBox.setChecked(false);
			currentlySelectedCheckBox.setVisibility(View.INVISIBLE);
		}
		// Show the check mark of the selected tag

		switch (selectedTag) {
		case 0:
			setSelectedCheck(R.id.checkMark1);
			break;
		case 1:
			setSelectedCheck(R.id.checkMark2);
			break;
		case 2:
			setSelectedCheck(R.id.checkMark3);
			break;
		case 3:
			setSelectedCheck(R.id.checkMark4);
			break;
		case 4:
			setSelectedCheck(R.id.checkMark5);
			break;
		case 5:
			setSelectedCheck(R.id.checkMark6);
			break;
		default:
			break;
		}
		// add border to view
		gContinuousManager.setContinuousBorder(selectedTag);
		onChangeBorderStyle();
		viewLabel.invalidate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnHide:

			// The tag is parsed as a number. "1" goes back to the main page, and any other value
			// closes the panel.
			int tag = Integer.valueOf((String) v.getTag());
			if (tag == 1) // back
			{
				vwState = ContinuousSettingsViewState.AllSettings;
				setHeaderTitle();

				// Showing the settings page first and then removing both chooser pages brings the
				// child count back to one, so a chooser can open again.
				vwSwitcher.showPrevious();

				vwSwitcher.removeView(viewWidthsList);
				vwSwitcher.removeView(viewBorders);

				btnHide.setVisibility(View.GONE);
			} else {
				onForceDismissListener.onForceDismiss();
			}
			break;
		// //////////////// Plus & Minus Code////////////////////////
		case R.id.btnStepperMinus:
			// The flag makes the focus-loss commit in validateInputValue return at once, so only
			// the stepper's change is applied.
			isClearingFocus = true;
			editLeaderTrailer.clearFocus();
			isClearingFocus = false;
			float changedLeaderTrailer = 0;

			// Despite its name, this is the stored leader in twips, the same unit as the steps and
			// limits.
			float leaderTrailerMMValue = label.getLabelLeader();
			float step = isMetric ? twipMMStep : twipInchStep;
			float minLimit = isMetric ? minMM : minInch;
			btnPlus.setEnabled(true);
			btnPlus.setChecked(false);
			// Takes two steps, so one press in metric goes from 10 mm to 9 mm. Hitting the minimum
			// clamps the value and disables minus, and plus is enabled again.
			changedLeaderTrailer = leaderTrailerMMValue - (step * 2);

			if (changedLeaderTrailer < minLimit) {
				changedLeaderTrailer = minLimit;
				btnMinus.setEnabled(false);
			} else {
				btnMinus.setEnabled(true);
			}
			btnMinus.setChecked(false);
			gContinuousManager.changeContinuousLeaderTrailer(changedLeaderTrailer);
			onChangeLeaderTrailer();
			viewLabel.invalidate();
			break;
		case R.id.btnStepperPlus:
			isClearingFocus = true;
			editLeaderTrailer.clearFocus();
			isClearingFocus = false;

			changedLeaderTrailer = 0;

			leaderTrailerMMValue = label.getLabelLeader();
			step = isMetric ? twipMMStep : twipInchStep;
			float maxLimit = isMetric ? maxMM : maxInch;
			btnMinus.setEnabled(true);
			// Mirrors the minus case. Hitting the maximum clamps the value and disables plus, and
			// minus is enabled again.
			changedLeaderTrailer = leaderTrailerMMValue + (step * 2);

			if (changedLeaderTrailer > maxLimit) {
				changedLeaderTrailer = maxLimit;
				btnPlus.setEnabled(false);
			} else {
				btnPlus.setEnabled(true);
			}
			btnPlus.setChecked(false);
			gContinuousManager.changeContinuousLeaderTrailer(changedLeaderTrailer);
			onChangeLeaderTrailer();
			viewLabel.invalidate();
			break;
		// //////////////////////END PLUS AND MINUS////////////////////////
		case R.id.rlContWidth:
			showWidthChooser();
			break;
		case R.id.rlBorder:
			showBorderChooser();
			break;

		default:

			// Every other click comes from a border row, whose string tag is its row index.
			setSelectedBorderView(Integer.parseInt((String) v.getTag()));
			break;
		}
	}

}
