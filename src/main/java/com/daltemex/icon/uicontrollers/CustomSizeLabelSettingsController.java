/*
 * Provides the popup controls for changing a custom-size label's length: a text field plus minus
 * and plus stepper buttons. The text field is committed on focus loss or Done/Enter: it is parsed
 * in centimetres or inches, clamped, and raised to the rightmost object's edge before being stored
 * through GCustomSizeManager. The steppers move the stored length by 10 mm or 1 inch within the
 * same limits. Both paths then rewrite the field from the label's landscape width or portrait
 * height and redraw the ViewLabel.
 */
package com.daltemex.icon.uicontrollers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltemex.icon.R;
import com.daltemex.icon.constants.AppConstant;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.core.Converter;
import com.daltemex.icon.data.labels.CustomSizeLabel;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.gdata.GCustomSizeManager;
import com.daltemex.icon.views.ViewLabel;

import java.text.DecimalFormat;
import java.util.Locale;

public class CustomSizeLabelSettingsController extends BaseController implements View.OnClickListener {

	private Activity activity;
	private GCustomSizeManager gCustomSizeManager;
	private CustomSizeLabel label;

	private EditText editLabelLength;
	private SegmentImageButton btnMinus;
	private SegmentImageButton btnPlus;

	private boolean isMetric = false;
	private String defaultSeperator = "";

	// stepper increments and length limits, in twips
	private float twipInMM = Converter.mmToTwip(10.0f);
	private float twipInInch = Converter.inchToTwip(1.0f);
	private float minMM = Converter.mmToTwip(AppConstant.MINCUSTOMSIZELENGTHMM);
	private float maxMM = Converter.mmToTwip(AppConstant.MAXCUSTOMSIZELENGTHMM);
	private float minInch = Converter.inchToTwip(AppConstant.MINCUSTOMSIZELENGTHINCH);
	private float maxInch = Converter.inchToTwip(AppConstant.MAXCUSTOMSIZELENGTHINCH);

	private ViewLabel viewLabel;

	@SuppressLint("InflateParams")
	public CustomSizeLabelSettingsController(Activity activity, ViewLabel viewLabel) {
		this.activity = activity;
		this.viewLabel = viewLabel;
		this.gCustomSizeManager = (GCustomSizeManager)viewLabel.getGManager();
		label = (CustomSizeLabel)gCustomSizeManager.getLabel().getBaseLabel();

		this.isMetric = Catalog.getIsUseMetric();

		LayoutInflater inflater = activity.getLayoutInflater();
		// contentView and contentViewHeight are inherited from BaseController and must be set here
		// so the controller can be displayed.
		contentView = inflater.inflate(R.layout.view_custom_size_label_settings,null);
		contentViewHeight = 100;

		btnMinus = (SegmentImageButton) contentView.findViewById(R.id.btnStepperMinus);
		btnPlus = (SegmentImageButton) contentView.findViewById(R.id.btnStepperPlus);
		btnMinus.setOnClickListener(this);
		btnMinus.setFocusable(true);
		
		btnPlus.setOnClickListener(this);
		btnPlus.setFocusable(true);

		// The locale's decimal separator drives both the key filter and the empty-input check.
		defaultSeperator = Character.toString(((DecimalFormat) DecimalFormat.getInstance(Locale.getDefault())).getDecimalFormatSymbols().getDecimalSeparator());

		editLabelLength = (EditText) contentView.findViewById(R.id.txtEditValue);
		editLabelLength.addTextChangedListener(getTextWatcher());
		editLabelLength.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v,boolean hasFocus) {
				if (!hasFocus) {
					validateInputValue();
				}
			}
		});

		editLabelLength.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false lets the default editor-action handling continue after
				// validation.
				if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
						|| (actionId == EditorInfo.IME_ACTION_DONE)) {
					validateInputValue();
				}

				return false;
			}
		});

		// Tablets draw the panel as a popup. On phones, every child of the main layout that
		// carries a tag is hidden instead.
		if (AppConfig.isTablet) {
			contentView.setBackgroundResource(R.drawable.popup_background_layout);
		} else {
			LinearLayout mainLinearLayout = (LinearLayout) contentView
					.findViewById(R.id.llMainLinear);

			for (int i = 0; i < mainLinearLayout.getChildCount(); i++) {
				if (mainLinearLayout.getChildAt(i).getTag() != null) {
					mainLinearLayout.getChildAt(i).setVisibility(View.GONE);
				}
			}
		}

		// Fills the field with the label's current length before the user sees it.
		onChangeLabelLength();
	}
	
	private float validateInputValue()
	{
		String str = editLabelLength.getText().toString();
		float val = AppConstant.MINCUSTOMSIZELENGTHINCH;
		float labelLength = 0f;
		float mostObjectRight =  gCustomSizeManager.getMostObjectRight();

		// Empty text or a lone separator falls back to the unit's minimum length.
		if (str.length() == 0 || str.equals(defaultSeperator)) {
			val = isMetric ? AppConstant.MINCUSTOMSIZELENGTHMM : AppConstant.MINCUSTOMSIZELENGTHINCH;
			labelLength = isMetric ? Converter.mmToTwip(AppConstant.MINCUSTOMSIZELENGTHMM) : Converter.inchToTwip(AppConstant.MINCUSTOMSIZELENGTHINCH);
		} else {
			// Commas become dots because Float.parseFloat accepts only a dot, and getLabelLength
			// may have written a comma under the default locale.
			str = str.contains(",") ? str.replace(',', '.'):str;
			val = Float.parseFloat(str);
			if (isMetric) {
				// metric input is in centimetres
				if (val < 2.8f) {
					val = 2.8f;
				} else if (val > 280.0f) {
					val = 280.0f;
				}

				// For example, entering "1,5" gives 1.5 cm, which is clamped to 2.8 cm, then
				// multiplied by 10 to 28 mm and converted to twips.
				labelLength = Converter.mmToTwip(val * 10);
			} else {
				val = val < AppConstant.MINCUSTOMSIZELENGTHINCH ? AppConstant.MINCUSTOMSIZELENGTHINCH : val > AppConstant.MAXCUSTOMSIZELENGTHINCH ? AppConstant.MAXCUSTOMSIZELENGTHINCH : val; 
				labelLength = Converter.inchToTwip(val);
			}
		}

		// The length may never cut off content, so it is raised to the right edge of the rightmost
		// object even above the clamped value.
		if (labelLength < mostObjectRight) {
			labelLength = mostObjectRight;
		}

		gCustomSizeManager.setLabelLength(labelLength);


		// Rewriting the field shows the clamped or raised value rather than what was typed.
		onChangeLabelLength();

		viewLabel.invalidate();
		
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(viewLabel.getWindowToken(), 0);

		return val;
	}

	private void onChangeLabelLength() {
		String labelLength = getLabelLength();
		editLabelLength.setText(labelLength);
	}

	private String getLabelLength() {
		// Length means width in landscape and height in portrait. Metric values are shown in
		// centimetres with two decimals, matching what validateInputValue expects back.
		float labelLength = label.isOrientationLandscape()?label.getLabelWidthTWIPS():label.getLabelHeightTWIPS();
		return isMetric?String.format("%.2f", (Converter.twipToMm(labelLength) / 10.0f)):String.format("%.2f", (Converter.twipToInch(labelLength)));
	}


	private TextWatcher getTextWatcher() {

		return new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Once a separator is present, only digits may be typed, so a second separator
				// cannot be entered.
				if (editable.toString().contains(defaultSeperator)) {
					editLabelLength.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
				} else {
					editLabelLength.setKeyListener(DigitsKeyListener.getInstance("0123456789" + defaultSeperator));
				}
			}
		};

	}

	@Override
	public void onClick(View v) {

		// Clearing focus fires the focus listener, which commits any typed value before the step
		// is applied to the stored length.
		if (editLabelLength.hasFocus()) {
			editLabelLength.clearFocus();
		}

		float labelLength = label.isOrientationLandscape()?label.getLabelWidthTWIPS():label.getLabelHeightTWIPS();
		float twipLengthStep = isMetric ? twipInMM : twipInInch;
		float maxValue = isMetric ? maxMM : maxInch;
		float minValue = isMetric ? minMM : minInch;
		switch (v.getId()) {
		case R.id.btnStepperMinus:
			float mostObjectRight =  gCustomSizeManager.getMostObjectRight();
			labelLength -= twipLengthStep;
			
			btnPlus.setEnabled(true);
			btnPlus.setChecked(false);

			// Minus stops at the rightmost object's edge and then at the unit minimum, disabling
			// itself at either floor. It re-enables only while the length is still above the
			// object edge.
			if (labelLength < mostObjectRight) {
				btnMinus.setEnabled(false);
				labelLength = mostObjectRight;
			}

			if (labelLength < minValue) {
				btnMinus.setEnabled(false);
				labelLength = minValue;
			} else if (labelLength > mostObjectRight) {
				btnMinus.setEnabled(true);
			}
			btnMinus.setChecked(false);
			break;
		case R.id.btnStepperPlus:
			

			labelLength += twipLengthStep;
			
			btnMinus.setEnabled(true);

			// Plus clamps at the unit maximum and disables itself there. Any minus press
			// re-enables it.
			if (labelLength > maxValue) {
				btnPlus.setEnabled(false);
				labelLength = maxValue;
			} else {
				btnPlus.setEnabled(true);	
			}	
			
			btnPlus.setChecked(false);
			break;
		default:
			break;
		}

		gCustomSizeManager.setLabelLength(labelLength);
		onChangeLabelLength();
		viewLabel.invalidate();
	}
}
