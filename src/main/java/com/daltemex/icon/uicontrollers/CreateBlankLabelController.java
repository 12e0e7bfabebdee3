/*
 * Builds and wires the "create blank label" panel inside a parent view for one selected catalog
 * label. It picks captions and controls depending on whether the label's category is continuous.
 * It reads a length in the current unit (millimetres or inches) and clamps it to the app's
 * custom-size range. It then asks LabelFactory for a blank label and hands it to the
 * OnLabelCreated listener. After that it resets the panel for the next blank.
 */
package com.daltemex.icon.uicontrollers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltemex.icon.R;
import com.daltemex.icon.constants.AppConstant;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.data.labels.LabelFactory;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.data.labels.catalog.LabelInfo;
import com.daltemex.icon.util.LocalizationManager;

/**
 * Holds references to the panel's widgets so that the radio-button listener, the create button and
 * the reset or refresh methods all work on the same views.
 */
class CreateBlankLabelController {

    private Context context;

    private View parent;
    private LabelInfo selectedLabelInfo;
    private RecyclerView rvTemplates;

    //UI for creating custom blank label

    private TextView tvCreateNewBlankCaption;
    private RadioButton btnBanner;
    private RadioButton btnCustomSize;

    private OnLabelCreated onLabelCreated;

    private RelativeLayout rlBlankLength; // view on which you can enter the length of the blank
    private EditText etLabelSize;
    private TextView tvLabelHeight;
    private CheckBox chkBlankLabelOrientation;

    /**
     * The parent must contain rvTemplates and all the blank-creation views, because they are
     * looked up and wired immediately. setOnLabelCreated must be called before the create button
     * is pressed, since its handler calls the listener unconditionally.
     */
    CreateBlankLabelController(Context context, View parent, LabelInfo selectedLabelInfo) {

        this.context = context;
        this.parent = parent;
        this.rvTemplates = (RecyclerView) parent.findViewById(R.id.rvTemplates);
        this.selectedLabelInfo = selectedLabelInfo;
        assignNewLabelCreationEvents(parent);

    }

    private void assignNewLabelCreationEvents(View layout) {
        Button btnCreateNewBlank = (Button) layout.findViewById(R.id.btnCreateBlank);

        this.chkBlankLabelOrientation = (CheckBox) layout.findViewById(R.id.chIsPortrait);

        // A category counts as continuous when its name contains "Continuous"; only those labels
        // get the banner/custom chooser and banner caption.
        boolean isContinuous = selectedLabelInfo.getCategory().contains("Continuous");

        this.btnBanner = (RadioButton) layout.findViewById(R.id.rbBlankContBanner);
        this.btnBanner.setOnClickListener(getOnClickListener());

        this.btnCustomSize = (RadioButton) layout.findViewById(R.id.rbBlankContCustom);
        this.btnCustomSize.setOnClickListener(getOnClickListener());

        tvCreateNewBlankCaption = (TextView) layout.findViewById(R.id.tvCreateBlankCaption);

        if (isContinuous) {
            tvCreateNewBlankCaption.setText(LocalizationManager.getResourceStringById(R.string.pi_create_blank_cont_banner_caption, context));
        } else {
            tvCreateNewBlankCaption.setText(LocalizationManager.getResourceStringById(R.string.pi_create_blank_diecut_caption, context));
        }

        // The fixed side is the label height in the current unit, shown as for example " 62 mm x "
        // so that the editable length reads as the second dimension.
        String label = Catalog.getIsUseMetric() ? (" " + selectedLabelInfo.getUserFriendlyHeightMM() + " mm") : (" " + selectedLabelInfo.getUserFriendlyHeightINCH() + "\"");

        tvLabelHeight = (TextView) layout.findViewById(R.id.tvLabelHeight);
        tvLabelHeight.setText(label + " x ");

        etLabelSize = (EditText) layout.findViewById(R.id.etBlankLabelLength);
        // The default length is "28" in metric mode or "1.1" in inch mode;
        // resetNewBlankViewToDefault and setupDefaultValuesForBlankCreation reuse the same values.
        etLabelSize.setText(Catalog.getIsUseMetric() ? "28" : "1.1");
        etLabelSize.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v,boolean hasFocus) {
            }

        });

        rlBlankLength = (RelativeLayout) layout.findViewById(R.id.rlCustomLabelLength);

        RelativeLayout rlChooser = (RelativeLayout) layout.findViewById(R.id.rlContChooser);

        // Die-cut labels hide the banner/custom chooser, so btnCustomSize stays unchecked and the
        // created blank is not custom-sized.
        rlChooser.setVisibility(isContinuous ? View.VISIBLE : View.GONE);

        btnCreateNewBlank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The orientation checkbox's checked state is passed to the factory as the
                // horizontal flag.
                boolean isHorizontalBlank = chkBlankLabelOrientation.isChecked();

                float contBlankLength = 0;
                if (etLabelSize.getText().toString().isEmpty()) {
                    contBlankLength = Catalog.getIsUseMetric() ? AppConstant.MINCUSTOMSIZELENGTHMM : AppConstant.MINCUSTOMSIZELENGTHINCH;
                } else {
                    // Whole numbers and decimals such as "2.5" are parsed. Any other text falls
                    // back to the default minimum.
                    if (!etLabelSize.getText().toString().matches("[0-9]*\\.?[0-9]+")) {
                        contBlankLength = Catalog.getIsUseMetric() ? AppConstant.MINCUSTOMSIZELENGTHMM : AppConstant.MINCUSTOMSIZELENGTHINCH;
                    } else {
                        contBlankLength = Float.parseFloat(etLabelSize.getText().toString());
                    }

                    // Parsed values are clamped to the unit's minimum and maximum, and the empty
                    // and non-matching cases already sit at the minimum. The result is always
                    // within range before it reaches the factory.
                    if (Catalog.getIsUseMetric() && contBlankLength < AppConstant.MINCUSTOMSIZELENGTHMM) {
                        contBlankLength = AppConstant.MINCUSTOMSIZELENGTHMM;
                    } else if (!Catalog.getIsUseMetric() && contBlankLength < AppConstant.MINCUSTOMSIZELENGTHINCH) {
                        contBlankLength = AppConstant.MINCUSTOMSIZELENGTHINCH;
                    }

                    if (Catalog.getIsUseMetric() && contBlankLength > AppConstant.MAXCUSTOMSIZELENGTHMM) {
                        contBlankLength = AppConstant.MAXCUSTOMSIZELENGTHMM;
                    } else if (!Catalog.getIsUseMetric() && contBlankLength > AppConstant.MAXCUSTOMSIZELENGTHINCH) {
                        contBlankLength = AppConstant.MAXCUSTOMSIZELENGTHINCH;
                    }

                }

                // The custom-size flag comes from the radio button, so in banner mode the typed
                // length is still computed and passed along.
                Label blankLabel = LabelFactory.createBlankLabel(context, selectedLabelInfo, isHorizontalBlank, btnCustomSize.isChecked(), contBlankLength);
                onLabelCreated.onCreated(blankLabel);

                // Resetting happens after the listener has received the label, so the next blank
                // starts from default length, unchecked orientation and banner mode.
                resetNewBlankViewToDefault();

                // Closes the soft keyboard that may still be open from editing the length field.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etLabelSize.getWindowToken(), 0);

            }
        });

    }

    public void setOnLabelCreated(OnLabelCreated onLabelCreated) {
        this.onLabelCreated = onLabelCreated;
    }

    /**
     * One shared listener serves both radio buttons and dispatches on the clicked view's id.
     */
    private View.OnClickListener getOnClickListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {

                    case R.id.rbBlankContBanner:

                        // Banner mode hides the length entry. The first template item is redrawn
                        // when the adapter has any items, so the list reflects the mode change.
                        rlBlankLength.setVisibility(View.GONE);

                        if (rvTemplates.getAdapter().getItemCount() > 0) {
                            rvTemplates.getAdapter().notifyItemChanged(0);
                        }

                        tvCreateNewBlankCaption.setText(LocalizationManager.getResourceStringById(R.string.pi_create_blank_cont_banner_caption, context));
                        break;

                    case R.id.rbBlankContCustom:

                        // Custom mode shows the length entry and switches the caption to the
                        // custom-size text.
                        rlBlankLength.setVisibility(View.VISIBLE);

                        tvCreateNewBlankCaption.setText(LocalizationManager.getResourceStringById(R.string.pi_create_blank_cont_custom_caption, context));
                        break;
                }
            }
        };

    }

    /**
     * The continuous check is repeated here so that only continuous labels are forced back to
     * banner mode with the length field hidden.
     */
    private void resetNewBlankViewToDefault() {

        boolean isContinuous = selectedLabelInfo.getCategory().contains("Continuous");

        etLabelSize.setText(Catalog.getIsUseMetric() ? "28" : "1.1");
        etLabelSize.clearFocus();

        chkBlankLabelOrientation.setChecked(false);

        if (isContinuous) {
            btnBanner.setChecked(true);
            rlBlankLength.setVisibility(View.GONE);
        }
    }

    /**
     * Re-reads the metric setting so the height text and default length follow the current unit.
     * Nothing is done while tvLabelHeight is null.
     */
    public void setupDefaultValuesForBlankCreation() {
        if (tvLabelHeight != null) {
            String label = Catalog.getIsUseMetric() ? (" " + selectedLabelInfo.getUserFriendlyHeightMM() + " mm") : (" " + selectedLabelInfo.getUserFriendlyHeightINCH() + "\"");
            tvLabelHeight.setText(label + " x ");
            etLabelSize.setText(Catalog.getIsUseMetric() ? "28" : "1.1");
        }
    }

    /**
     * Receives each blank label built by the create button.
     */
    public interface OnLabelCreated {
        void onCreated(Label l);
    }
}
