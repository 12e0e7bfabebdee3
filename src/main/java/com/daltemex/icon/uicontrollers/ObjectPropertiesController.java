/*
 * Builds and drives the properties panel for one selected label object. The constructor inflates a
 * base layout with a header, a base/advanced tab switcher and a ViewSwitcher. GPropertiesInflater
 * fills the base tab. The advanced tab holds the object name, rotation, auto-layout and
 * allow-paste controls, and it is built only when the label is unlocked and the object is neither
 * a shape nor a GInternetMarke. When a base property row asks for a submenu, prepareSubmenu builds
 * a view for that PropertyType and adds it as the switcher's second child. Choices flow back
 * through processSubmenuValue or applyColor into propBuilder.setValueFromSubMenu, and each one
 * redraws the label view. The back button removes the submenu, and the border rows share
 * currentSelectedIndex and currentlySelectedCheckBox with the border preview.
 */
package com.daltemex.icon.uicontrollers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.daltemex.icon.R;
import com.daltemex.icon.activities.AcMain;
import com.daltemex.icon.adapters.AdtColorPicker;
import com.daltemex.icon.adapters.AdtLinearList;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.core.ImageCache;
import com.daltemex.icon.data.commons.BaseData;
import com.daltemex.icon.data.commons.BaseTextData;
import com.daltemex.icon.data.commons.ColorWithAlpha;
import com.daltemex.icon.data.commons.Enums.ContinuousLayoutMode;
import com.daltemex.icon.data.commons.Enums.PropertyType;
import com.daltemex.icon.data.fonts.FontsSizes;
import com.daltemex.icon.data.fonts.GFont;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.data.objects.BarcodeData;
import com.daltemex.icon.data.objects.DateTimeData;
import com.daltemex.icon.data.objects.ImageData;
import com.daltemex.icon.gdata.GBaseManager;
import com.daltemex.icon.gdata.GContinuousManager;
import com.daltemex.icon.gdata.GObject;
import com.daltemex.icon.gdata.objects.Barcodes.BarcodeHelper;
import com.daltemex.icon.gdata.objects.Barcodes.GBarcode;
import com.daltemex.icon.gdata.objects.GAddress;
import com.daltemex.icon.gdata.objects.GCircle;
import com.daltemex.icon.gdata.objects.GCounter;
import com.daltemex.icon.gdata.objects.GDateTime;
import com.daltemex.icon.gdata.objects.GImage;
import com.daltemex.icon.gdata.objects.GInternetMarke;
import com.daltemex.icon.gdata.objects.GLine;
import com.daltemex.icon.gdata.objects.GRectangle;
import com.daltemex.icon.gdata.objects.GText;
import com.daltemex.icon.gpropertiesmenu.GPropertiesInflater;
import com.daltemex.icon.util.LocalizationManager;
import com.daltemex.icon.views.ContinuousBorderView;
import com.daltemex.icon.views.ViewLabel;

/**
 * Registered as the click listener for the two tab radio buttons and for every border row in the
 * border submenu, so onClick tells them apart by view id.
 */
public class ObjectPropertiesController extends BaseController implements View.OnClickListener {

    // <editor-fold desc="Global vars">
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The label object being edited; its data object is read through getDObject and cast to
     * whatever data class a given property needs.
     */
    private GObject<?> editingObject;
    /**
     * Data object of editingObject cast once to BaseData; rotation and object ID are read from and
     * written to it.
     */
    private BaseData baseData;
    private GBaseManager gManager;
    private ViewLabel labelView;
    private DatetimeController datetimeController;
    private ImageSelectionController imageSelectionController;
    //UI
    private TextView tvTitle;
    private ScrollView svParent;
    /**
     * Stays null unless the advanced tab is built, so any code touching it must sit behind
     * needShowAdvanced.
     */
    private LinearLayout llAdvancedView;
    private RadioGroup rgBaseAdvancedSwitcher;
    private ContinuousBorderView borderView;
    private TextView tvBorderNone;
    private RadioButton rbRotate0;
    private RadioButton rbRotate90;
    private RadioButton rbRotate180;
    private RadioButton rbRotate270;
    /**
     * Container for the base property rows that propBuilder fills; onClick swaps it back into
     * svParent when the base tab is chosen.
     */
    private LinearLayout lvProperties;

    private CheckBox chkIsAuto;
    private CheckBox chkAllowPaste;
    /**
     * Check mark of the border option currently shown as selected; setSelectedCheck replaces it,
     * and setSelectedBorderView hides the old one before a new one is shown.
     */
    private CheckBox currentlySelectedCheckBox;
    /**
     * Name field on the advanced tab, not to be confused with edObjectName, which belongs to the
     * rejection dialog.
     */
    private EditText edtObjectName;
    /**
     * View currently added to the ViewSwitcher as its second child; hideSubmenuAnimated removes
     * exactly this view, and setSelectedCheck searches inside it.
     */
    private View subMenuLayout;
    private ImageButton btnBack;
    // </editor-fold>

    private GPropertiesInflater propBuilder;
    private ViewSwitcher viewSwitcher;
    /**
     * Title chosen by setTitle, kept so hideSubmenuAnimated can restore it after a submenu has
     * changed the header text.
     */
    private String localizedTitle;
    /**
     * Border style keys compared with the string returned by getBorderStyle when mapping a border
     * to its check mark and preview.
     */
    private static final String KEYLINE_1_PT = "Line";
    private static final String KEYLINE_SMALLDASH = "SmallDashedLine";
    private static final String KEYLINE_LARGEDASH = "DashedLine";
    /**
     * Rotation keys passed to setRotateAngle from the rotation radio buttons.
     */
    private static final String ROTATE_0 = "Angle0";
    private static final String ROTATE_90 = "Angle90";
    private static final String ROTATE_180 = "Angle180";
    private static final String ROTATE_270 = "Angle270";
    /**
     * Height reported for the advanced tab: it starts at 260 and loses 50 for each hidden row. A
     * non-continuous label whose object does not allow paste ends at 260 - 50 - 50 = 160.
     */
    private int advancedMenuMaxHeight=260;

    private boolean isPhone = false;
    /**
     * Object ID captured when the panel opens; the rejection dialog pre-fills it, and its Cancel
     * button re-validates it to restore the original name.
     */
    private String initialObjectID = "";
    private EditText edObjectName;
    /**
     * True only when the label is unlocked and the object is neither a shape nor a GInternetMarke;
     * it decides whether the advanced tab exists and whether tabs or a plain title are shown.
     */
    private boolean needShowAdvanced=true;

    /**
     * Callback that tells the host which tab is showing, along with the height the advanced tab
     * needs; the base tab reports 0.
     */
    public interface OnSwitchBetweenTabs{
        void onSwitch(int advancedTabHeight, boolean isFront);
    }

    // <editor-fold desc="Interface">
    private OnSwitchBetweenTabs onSwitchBetweenTabs = null;
    // </editor-fold>

    @SuppressLint("InflateParams")
    public ObjectPropertiesController(Activity activity, GObject<?> editingObject, ViewLabel labelView, boolean isLabelReadOnly) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.editingObject = editingObject;
        this.labelView = labelView;
        // The manager is taken from the label view, so continuous-label checks and casts to
        // GContinuousManager all refer to that label.
        this.gManager = this.labelView.getGManager();
        this.baseData = (BaseData) this.editingObject.getDObject();
        // Phones get a three-column color grid; the flag is also handed to the properties
        // inflater.
        this.isPhone = !AppConfig.isTablet;
        this.initialObjectID = baseData.getId();
        // Computed before any view is built because both the advanced-tab setup and the header
        // visibility depend on it.
        this.needShowAdvanced =!labelView.isLock() && !editingObject.isShapeObject() && !(editingObject instanceof GInternetMarke);
        // Inflated without a parent; the host decides where contentView is attached.
        this.contentView = inflater.inflate(R.layout.view_properties_base, null, false);

        if(AppConfig.isTablet){
            this.contentView.setBackgroundResource(R.drawable.popup_background_layout);
        }

        // Both tab buttons use this controller as listener, so tab switching runs through onClick
        // below.
        rgBaseAdvancedSwitcher = (RadioGroup)contentView.findViewById(R.id.rgBaseAdvancedSwitcher);
        RadioButton rbBase = (RadioButton)contentView.findViewById(R.id.btnBaseProps);
        rbBase.setOnClickListener(this);
        RadioButton rbAdvanced = (RadioButton)contentView.findViewById(R.id.btnAdvancedProps);
        rbAdvanced.setOnClickListener(this);

        viewSwitcher = (ViewSwitcher)contentView.findViewById(R.id.viewSwitcher1);
        // The scroll view is looked up inside the switcher; it is the single container whose child
        // onClick swaps between the two tabs.
        this.svParent = (ScrollView)viewSwitcher.findViewById(R.id.svProperties);

        btnBack = (ImageButton)contentView.findViewById(R.id.btnBackTo);
        btnBack.setOnClickListener(getOnBackClickListener());
        tvTitle = (TextView)contentView.findViewById(R.id.txtPropertiesTitle);

        // Without the advanced tab, chkIsAuto, chkAllowPaste, edtObjectName and the rotation
        // buttons stay null.
        if(needShowAdvanced)
            initAdvancedTabControls(isLabelReadOnly);

        initPropertiesView();
    }

    //<editor-fold desc="Advanced tab setup">
    @SuppressLint("InflateParams")
    private void initAdvancedTabControls(boolean isLabelReadOnly) {

        // Inflated without a parent because it only becomes visible when onClick adds it to
        // svParent.
        llAdvancedView = (LinearLayout)inflater.inflate(R.layout.view_properties_advanced, null);
        RelativeLayout rlIsAuto = (RelativeLayout)llAdvancedView.findViewById(R.id.rlIsAuto);
        // The whole row toggles its checkbox, not just the box itself.
        rlIsAuto.setOnClickListener(getOnCheckBoxCellClickListener());

        // The Auto row is shown only on continuous labels; setIsAutoValue casts the manager to
        // GContinuousManager, so the row must not be reachable otherwise.
        rlIsAuto.setVisibility(gManager.getIsContinuous() ? View.VISIBLE : View.GONE);
        if (!gManager.getIsContinuous()){
            advancedMenuMaxHeight -=50;
        }

        RelativeLayout rlAllowPaste = (RelativeLayout)llAdvancedView.findViewById(R.id.rlAllowPaste);
        rlAllowPaste.setOnClickListener(getOnCheckBoxCellClickListener());
        // A read-only label disables both the row and the checkbox, so neither path can change the
        // paste flag.
        if(isLabelReadOnly) rlAllowPaste.setEnabled(!isLabelReadOnly);
        rlAllowPaste.setVisibility(editingObject.isAllowPaste() ? View.VISIBLE : View.GONE);
        if (!editingObject.isAllowPaste()){
            advancedMenuMaxHeight -=50;
        }

        // The checkbox reflects the data object's editable flag, which setIsAllowPasteValue also
        // writes.
        boolean isAllowPaste = ((BaseData)this.editingObject.getDObject()).getEditable();

        chkAllowPaste = (CheckBox) llAdvancedView.findViewById(R.id.chkAllowPaste);
        chkAllowPaste.setChecked(isAllowPaste);
        chkAllowPaste.setOnCheckedChangeListener(getOnAllowPasteCheckChanged());
        if(isLabelReadOnly) chkAllowPaste.setEnabled(!isLabelReadOnly);

        boolean isAuto = ((BaseData)this.editingObject.getDObject()).getIsAuto();

        chkIsAuto = (CheckBox) llAdvancedView.findViewById(R.id.chkIsAuto);
        chkIsAuto.setChecked(isAuto);
        // The initial setChecked runs before the listener is attached, so filling the box does not
        // write back to the model or trigger a relayout.
        chkIsAuto.setOnCheckedChangeListener(getOnIsAutoCheckChanged());

        edtObjectName = (EditText) llAdvancedView.findViewById(R.id.edtObjectName);
        edtObjectName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 6 is the value of EditorInfo.IME_ACTION_DONE, so the name is validated when the
                // keyboard's Done action is pressed.
                if (actionId == 6){
                    validateEnteredObjectID(v.getText().toString());
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // for the action still runs.
                return false;
            }
        });
        edtObjectName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        // Fills the name field from the model before the tab is first shown.
        onChangeObjectID();

        View.OnClickListener onRadioButtonClickListener = getOnClickListener();

        rbRotate0 = (RadioButton)llAdvancedView.findViewById(R.id.rbAngle0);
        rbRotate0.setOnClickListener(onRadioButtonClickListener);
        rbRotate90 = (RadioButton)llAdvancedView.findViewById(R.id.rbAngle90);
        rbRotate90.setOnClickListener(onRadioButtonClickListener);
        rbRotate180 = (RadioButton)llAdvancedView.findViewById(R.id.rbAngle180);
        rbRotate180.setOnClickListener(onRadioButtonClickListener);
        rbRotate270 = (RadioButton)llAdvancedView.findViewById(R.id.rbAngle270);
        rbRotate270.setOnClickListener(onRadioButtonClickListener);
        // Checks the radio button that matches the stored rotation.
        onChangeRotation();
    }



    /**
     * Reads the stored angle as whole degrees. A stored 90 checks the 270 button and -90 checks
     * the 90 button; any angle other than 0, 180, 90 or -90 leaves the group as it was.
     */
    private void onChangeRotation() {
        int angle = (int)baseData.getRotateAngleDegrees();
        switch (angle){
            case 0:
                rbRotate0.setChecked(true);
                break;
            case 180:
                rbRotate180.setChecked(true);
                break;
            case 90:
                rbRotate270.setChecked(true);
                break;
            case -90:
                rbRotate90.setChecked(true);
                break;
        }
    }

    /**
     * One shared listener for the four rotation buttons; it writes the matching angle key into the
     * data object.
     */
    private View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.rbAngle0:
                        baseData.setRotateAngle(ROTATE_0);
                        break;
                    case R.id.rbAngle180:
                        baseData.setRotateAngle(ROTATE_180);
                        break;
                    case R.id.rbAngle270:
                        baseData.setRotateAngle(ROTATE_270);
                        break;
                    case R.id.rbAngle90:
                        baseData.setRotateAngle(ROTATE_90);
                        break;
                }
                // On a continuous label, the label is laid out again with the new rotation before
                // the view redraws.
                if (gManager.getIsContinuous()){
                    ((GContinuousManager)gManager).layoutContinuousLabel(ContinuousLayoutMode.Unknown);
                }
                labelView.invalidate();
            }
        };
    }

    /**
     * Copies the model's current ID into the name field. It is called after an accepted rename,
     * and when a rejection dialog opens, so the field drops the rejected text.
     */
    private void onChangeObjectID() {
        String objectID = baseData.getId();
        edtObjectName.setText(objectID);
    }

    private CompoundButton.OnCheckedChangeListener getOnAllowPasteCheckChanged() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setIsAllowPasteValue(isChecked);
            }
        };
    }

    /**
     * Public entry point for the host to commit a pending name edit; it is guarded because
     * edtObjectName exists only when the advanced tab was built.
     */
    public void validateEnteredID(){
        if(needShowAdvanced)
            validateEnteredObjectID(edtObjectName.getText().toString());
    }

    /**
     * Null or empty input opens the "empty name" alert. Otherwise the base label's isIDUnique
     * decides: a unique name is stored and echoed back into the field, and a clash opens the
     * "already exists" alert.
     */
    private void validateEnteredObjectID(String objectID) {
        if (objectID == null || objectID.length() == 0){
            showUniqueNameAlert(R.string.object_name_is_empty_alert_title, R.string.object_name_is_empty_alert_informative_text);
        }
        else if (this.labelView.getGManager().getLabel().getBaseLabel().isIDUnique(this.baseData, objectID)){
            baseData.setId(objectID);
            onChangeObjectID();
        } else{
            showUniqueNameAlert(R.string.object_name_already_exist_alert_title, R.string.object_name_already_exist_alert_informative_text);
        }
    }

    /**
     * Opens a dialog with its own text field pre-filled with the ID from when the panel opened. OK
     * re-runs validation on the dialog's text, so another bad entry opens another dialog. Cancel
     * re-validates initialObjectID, which stores the original ID again if it is still unique.
     */
    private void showUniqueNameAlert(int title, int message){
        edObjectName = new EditText(activity);
        edObjectName.setText(initialObjectID);
        // The rejected name was never stored, so this resets the advanced-tab field to the model's
        // unchanged ID.
        onChangeObjectID();
        edObjectName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setView(edObjectName);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setIcon(android.R.drawable.ic_dialog_info);
        String okText = activity.getResources().getString(R.string.pi_ok);
        alert.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                validateEnteredObjectID(edObjectName.getText().toString());
            }
        });
        String cancelText = activity.getResources().getString(R.string.pi_cancel);
        alert.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                validateEnteredObjectID(initialObjectID);
            }
        });

        alert.create().show();
    }

    /**
     * Handles taps on the whole row. It flips the box's state, applies the new value and then
     * updates the checkbox. Because setChecked changes the state, the checkbox listener fires and
     * applies the same value a second time.
     */
    private View.OnClickListener getOnCheckBoxCellClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean newValue;
                switch (v.getId()){
                    case R.id.rlAllowPaste:
                        newValue = !chkAllowPaste.isChecked();
                        setIsAllowPasteValue(newValue);
                        chkAllowPaste.setChecked(newValue);
                        break;
                    case R.id.rlIsAuto:
                        newValue = !chkIsAuto.isChecked();
                        setIsAutoValue(newValue);
                        chkIsAuto.setChecked(newValue);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * The cast requires a continuous label manager; this is reached only from the Auto row, which
     * is shown only for continuous labels.
     */
    private void setIsAutoValue(boolean newValue){
        GContinuousManager cManager = (GContinuousManager)gManager;

        ((BaseData)this.editingObject.getDObject()).setIsAuto(newValue);

        // Toggling auto mode changes layout, so the continuous label is laid out again before the
        // redraw.
        cManager.layoutContinuousLabel(ContinuousLayoutMode.Unknown);
        labelView.invalidate();
    }

    /**
     * Stores the paste flag on the data object and asks the host activity to refresh its address
     * info. The activity must be an AcMain, or the cast throws.
     */
    private void setIsAllowPasteValue(boolean newValue){

        ((BaseData)this.editingObject.getDObject()).setEditable(newValue);
        ((AcMain)activity).fillAddressInfo(true);
        labelView.invalidate();
    }

    private CompoundButton.OnCheckedChangeListener getOnIsAutoCheckChanged() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setIsAutoValue(isChecked);
            }
        };
    }
    //</editor-fold>

    private android.view.View.OnClickListener getOnBackClickListener() {
        // A true result from a sub-controller means it handled back internally, and the submenu
        // stays open. The date/time controller is asked last, so when it exists its answer
        // overrides the image controller's. When it lets back through, the date summary is pushed
        // to the base menu before the submenu closes.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean needHideSubmenu = false;
                if (imageSelectionController != null){
                    needHideSubmenu = imageSelectionController.backButtonProcessed();
                }
                if (datetimeController != null){
                    needHideSubmenu = datetimeController.backButtonProcessed();
                    if (!needHideSubmenu){
                        processSubmenuValue(PropertyType.DATETIME_DATA, -1, null);
                    }
                }
                if (!needHideSubmenu){
                    hideSubmenuAnimated();
                }
            }
        };
    }

    //<editor-fold desc="Init properties controls">
    private void setTitle(){
        // The checks run in order and the first match wins; an object type not listed gets an
        // empty title.
        String localizedTitle="";
        if (editingObject instanceof GAddress) {
            localizedTitle = this.labelView.getResources().getString(R.string.pi_address_user_friendly_name);
        }
        else if (editingObject instanceof GText) {
            localizedTitle = this.labelView.getResources().getString(R.string.pi_text_user_friendly_name);
        }
        else if (editingObject instanceof GCounter) {
            localizedTitle = this.labelView.getResources().getString(R.string.pi_counter_user_friendly_name);
        }
        else if (editingObject instanceof GDateTime) {
            localizedTitle = this.labelView.getResources().getString(R.string.pi_date_time_user_friendly_name);

            // For date/time objects, GDateTime also receives the localized "none" and "system"
            // captions and the selected date. This happens before any date-format submenu is
            // built.
            GDateTime.setupUserFriendlyDateFormats(this.labelView.getResources().getString(R.string.date_format_none),
                    this.labelView.getResources().getString(R.string.date_format_system),
                    ((DateTimeData)baseData).getSelectedDate()
            );
        }
        else if (editingObject instanceof GBarcode) {
            localizedTitle = this.labelView.getResources().getString(R.string.pi_barcode_user_friendly_name);
        }
        else if (editingObject instanceof GImage) {
            localizedTitle = this.labelView.getResources().getString(R.string.pi_image_user_friendly_name);
        }
        else if (editingObject instanceof GRectangle || editingObject instanceof GCircle ) {
            // Rectangles and circles share one branch and pick the title by type.
            localizedTitle = editingObject instanceof GRectangle ? labelView.getResources().getString(R.string.pi_rectangle_user_friendly_name) : labelView.getResources().getString(R.string.pi_circle_user_friendly_name);
        }
        else if (editingObject instanceof GLine) {
            // Lines are titled as vertical or horizontal depending on their orientation.
            boolean isVericalLine = ((GLine)editingObject).isVerticalLine();
            localizedTitle = isVericalLine ? labelView.getResources().getString(R.string.pi_line_vertical_user_friendly_name) : labelView.getResources().getString(R.string.pi_line_horizontal_user_friendly_name);
        }
        else if (editingObject instanceof GInternetMarke) {
            localizedTitle =  "Internetmarke";
        }

        this.localizedTitle = localizedTitle;
        tvTitle.setText(localizedTitle);
    }

    /**
     * Builds the base tab. With the advanced tab, the header shows the tab switcher; without it,
     * the header shows only the title.
     */
    private void initPropertiesView() {

        setTitle();

        rgBaseAdvancedSwitcher.setVisibility(needShowAdvanced ? View.VISIBLE : View.GONE);
        tvTitle.setVisibility(!needShowAdvanced ? View.VISIBLE : View.GONE);

        // The properties inflater works on the label view directly and builds the base rows. Its
        // submenu callback is how every submenu in this controller gets opened.
        this.propBuilder = new GPropertiesInflater(this.labelView, this.activity, false, this.isPhone);
        this.propBuilder.buildMenu();
        this.propBuilder.setOnShowSubmenuListener(new OnShowSubmenu() {
            @Override
            public void onShowSubmenu(PropertyType propType, Object data) {
                showSubmenuAnimated( propType, data);
            }
        });

        lvProperties = (LinearLayout)viewSwitcher.findViewById(R.id.llProperties);

        // showMenu returns the summed height of the rows it added. Shape objects have no advanced
        // tab, and this total becomes the controller's content height.
        int sumItemsHeight = this.propBuilder.showMenu(lvProperties);
        if (editingObject.isShapeObject()){
            this.contentViewHeight = sumItemsHeight;
        }
        // For border BaseData
        borderView = (ContinuousBorderView)contentView.findViewById(R.id.borderView);
        tvBorderNone = (TextView)contentView.findViewById(R.id.tvBorderNone);
    }

    //</editor-fold>

    public void forceShowCameraRoll(){
        if (imageSelectionController != null){
            imageSelectionController.forceShowGallery();
        }
    }

    //<editor-fold desc="calling submenu for controls">
    @SuppressLint("InflateParams")
    private void prepareSubmenu(final PropertyType propType, Object data) {
        // A switcher with two children already holds a submenu, so no second one is built until
        // hideSubmenuAnimated removes the first.
        if (viewSwitcher.getChildCount()==2) {
            return;
        }
        // One adapter serves every list-style submenu; for font families it draws each name in its
        // own typeface.
        final AdtLinearList adapter = new AdtLinearList(labelView.getContext());
        int selectedIndex;
        if (propType == PropertyType.FONT_FAMILY) {
            adapter.setNeedApplyTypeface(true);
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        switch (propType) {
            case TEXT_COLOR:
            case BACKGROUND_COLOR:
            case SHAPE_BORDER_COLOR:
            case IMAGE_BORDER_COLOR:
            case SHAPE_FILL_COLOR:
            case LINE_COLOR:
                subMenuLayout = inflater.inflate(R.layout.view_properties_color_picker, null, false);
                // For color properties the data is the current color as a decimal integer string;
                // Integer.parseInt throws if it is anything else.
                assignColorPickerClickListener((GridView)subMenuLayout, propType, Integer.parseInt(data.toString()));
                break;
            case DATETIME_DATE_FORMAT:
                // The current date format type is mapped to its position in the localized list so
                // that row starts selected.
                selectedIndex = GDateTime.getDateFormatIndexByType(data.toString());
                subMenuLayout = prepareAdditionalListView(adapter, GDateTime.getLocalizedDateFormats(), null, selectedIndex, propType);
                break;
            case TEXT_SCALE:
                selectedIndex = getScaleModeAsIndex(data.toString());
                // Address objects get their own set of scale titles; the current scale mode string
                // becomes its list index.
                subMenuLayout = prepareAdditionalListView(adapter, LocalizationManager.getLocalizedTextScaleTitles(labelView.getContext(), editingObject instanceof GAddress), null, selectedIndex, propType);
                break;
            case FONT_SIZE:
                FontsSizes fSizes = FontsSizes.getInstance();
                // The font mask is set before the size lookup, so the index is taken from the same
                // list getSizesListReadable returns. The current size arrives as a decimal string.
                fSizes.setFontMask();
                selectedIndex = fSizes.indexOfFontSize(Float.parseFloat(data.toString()));
                subMenuLayout = prepareAdditionalListView(adapter, fSizes.getSizesListReadable(), null, selectedIndex, propType);
                break;
            case FONT_FAMILY:
                GFont.init();
                selectedIndex = GFont.getIndexOfFont(data.toString());
                subMenuLayout = prepareAdditionalListView(adapter, GFont.getFontsNames(), null, selectedIndex, propType);
                break;
            case BARCODE_TYPE:
                selectedIndex = getBarcodeTypeIndex(data.toString());
                subMenuLayout = prepareAdditionalListView(adapter, BarcodeHelper.sharedinstance().getBarcodeNamesList(), null, selectedIndex, propType);
                break;
            case BARCODE_LINKED_OBJECT:
                selectedIndex = -1;
                // Linear search for the currently linked object ID; with no current link, or no
                // match, the index stays -1.
                String[] objects = this.labelView.getGManager().getObjectsIdsForLinktoBarcode();
                if (data!=null){
                    for (int i = 0; i < objects.length; i++) {
                        if (objects[i].equals(data.toString())){
                            selectedIndex = i;
                            break;
                        }
                    }
                }
                subMenuLayout = prepareAdditionalListView(adapter, objects, null, selectedIndex, propType);
                break;
            case IMAGE_REPLACE:
                // The cache key combines the label's file name without extension and the object
                // ID, joined by "::".
                String key = this.gManager.getLabel().getFileNameWithoutExtension() + "::" + ((BaseData)this.editingObject.getDObject()).getId();

                imageSelectionController = new ImageSelectionController(activity, inflater, tvTitle, key, false, Catalog.getCurrentLabel().getBaseLabel().hasInternetMarke());
                imageSelectionController.setIsReplaceMenu();
                imageSelectionController.setOnImageSelectedListener(new ObjectAddingController.OnImageSelectedListener() {
                    @Override
                    public void onImageSelected(byte[] imageBuffer) {
                        // Evicts the cached bitmap under the manager's cache ID before new bytes
                        // are stored, so the redraw does not reuse the old image.
                        ImageData newData = (ImageData)editingObject.getDObject();
                        String key = gManager.getImageCacheID(editingObject);
                        ImageCache.sharedInstance().removeFromMemoryCache(key);
                        newData.setDataByteArray(imageBuffer);
                        labelView.invalidate();

                    }
                });
                subMenuLayout = imageSelectionController.prepareImageReplaceView(adapter);

                break;
            case BARCODE_DATA:
                final BarcodeData barcodeData = (BarcodeData)this.editingObject.getDObject();
                ScrollView svBarcodeMultiline = (ScrollView)inflater.inflate(R.layout.view_barcode_data_multiline, null);
                EditText etBarcodeMultiline = (EditText)svBarcodeMultiline.findViewById(R.id.etBarcodeMultiline);
                final EditText finalEtBarcodeMultiline = etBarcodeMultiline;
                finalEtBarcodeMultiline.setText(barcodeData.getText());
                // Every edit writes the text into the barcode data, flags its bitmap for
                // rebuilding, mirrors the text into the base menu row and redraws.
                finalEtBarcodeMultiline.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String valueForBarcode = s.toString();
                        barcodeData.setText(valueForBarcode);
                        barcodeData.setNeedRecreateBitmap(true);
                        if (propBuilder!=null){
                            propBuilder.updateBarcodeDataUIValue(barcodeData.getText());
                        }
                        labelView.invalidate();
                    }
                });
                subMenuLayout = svBarcodeMultiline;
                break;
            case OBJECT_BORDER:
                // The border submenu requires the object's data to be a BaseTextData, as
                // setupObjectBorderView casts it.
                subMenuLayout = inflater.inflate(R.layout.view_continuous_borders, null);
                setupObjectBorderView((LinearLayout) subMenuLayout);
                break;
            case DATETIME_DATA:
                // A fresh date/time controller is made for each opening. Its callbacks update the
                // header caption and, on continuous labels, lay out the label again before
                // redrawing.
                datetimeController = new DatetimeController(activity, (DateTimeData)this.editingObject.getDObject());
                datetimeController.setOnNeedChangeCaption(new OnNeedChangeCaption() {
                    @Override
                    public void onExent(String newCaption) {
                        tvTitle.setText(newCaption);
                    }
                });
                datetimeController.setNeedUpdatelabelView(new OnNeedUpdateLabelView() {
                    @Override
                    public void needUpdateLabel() {
                        if(gManager.getIsContinuous()){
                            ((GContinuousManager) gManager).layoutContinuousLabel(ContinuousLayoutMode.Unknown);
                        }
                        labelView.invalidate();
                    }
                });
                subMenuLayout = datetimeController.getContentView();
                break;
        }

        // Each submenu fills the switcher. The tab switcher is hidden in favor of the title, the
        // view becomes the switcher's second child and the back button appears.
        subMenuLayout.setLayoutParams(params);

        rgBaseAdvancedSwitcher.setVisibility(View.GONE);
        tvTitle.setVisibility(View.VISIBLE);

        viewSwitcher.addView(subMenuLayout);
        btnBack.setVisibility(View.VISIBLE);

    }

    /**
     * Every RelativeLayout row gets this controller as click listener. onClick then reads the
     * row's tag as the border index, so each row's tag must be a numeric string from 0 to 5.
     */
    private void setupObjectBorderView(LinearLayout linearLayout) {
        LinearLayout llBordersContainer = (LinearLayout)linearLayout.findViewById(R.id.llBordersContainer);
        for (int i = 0; i < llBordersContainer.getChildCount(); i++) {
            if (llBordersContainer.getChildAt(i) instanceof RelativeLayout){
                ((RelativeLayout)llBordersContainer.getChildAt(i)).setOnClickListener(this);
            }
        }

        BaseTextData td = (BaseTextData) editingObject.getDObject();
        int borderWidth = td.getBorderWidth();
        String borderStyle = td.getBorderStyle();

        // The stored border maps to an index and check mark: None to 0, a solid Line of width 20,
        // 40 or 60 to 1, 2 or 3, small dashes to 4 and large dashes to 5. Any other combination
        // checks nothing and keeps the previous index.
        if(borderStyle.equals("None")){
            currentSelectedIndex = 0;
            setSelectedCheck(R.id.checkMark1);
        }
        else if(borderStyle.equals(KEYLINE_1_PT) && borderWidth == 20){
            currentSelectedIndex = 1;
            setSelectedCheck(R.id.checkMark2);
        }
        else if(borderStyle.equals(KEYLINE_1_PT) && borderWidth == 40){
            setSelectedCheck(R.id.checkMark3);
            currentSelectedIndex = 2;
        }
        else if(borderStyle.equals(KEYLINE_1_PT) && borderWidth == 60){
            currentSelectedIndex = 3;
            setSelectedCheck(R.id.checkMark4);
        }
        else if(borderStyle.equals(KEYLINE_SMALLDASH)){
            currentSelectedIndex = 4;
            setSelectedCheck(R.id.checkMark5);
        }
        else if(borderStyle.equals(KEYLINE_LARGEDASH)){
            currentSelectedIndex = 5;
            setSelectedCheck(R.id.checkMark6);
        }

    }

    private int getBarcodeTypeIndex(String type){
        return BarcodeHelper.sharedinstance().getBarcodeTypeIndexByName(type);
    }

    /**
     * Translates a submenu choice into the value the properties inflater expects, plus an optional
     * display string. Types not listed here pass null and an empty string.
     */
    private void processSubmenuValue(PropertyType propType, int selectedIndex, String selectedString) {
        Object selectedValue=null;
        String strVal = "";
        switch (propType) {
            case TEXT_SCALE:
                // The inverse of getScaleModeAsIndex: 0 is ShrinkToFit, 1 is AutoFit and 2 is
                // None. Any other index sends null.
                switch (selectedIndex) {
                    case 0:
                        selectedValue = "ShrinkToFit";
                        break;
                    case 1:
                        selectedValue = "AutoFit";
                        break;
                    case 2:
                        selectedValue = "None";
                        break;
                    default:
                        break;
                }
                break;
            case DATETIME_DATE_FORMAT:
                selectedValue = GDateTime.getFormatMask(selectedIndex);
                strVal = GDateTime.getUserFriendlyDateFormat(selectedIndex);
                break;
            case BARCODE_TYPE:
                selectedValue = BarcodeHelper.sharedinstance().getBarcodeTypeByIndex(selectedIndex);
                break;
            case BARCODE_LINKED_OBJECT:
                // Linked objects are identified by the chosen ID string alone; the index is not
                // used.
                strVal = selectedString;
                break;
            case FONT_SIZE:
                FontsSizes fSizes = FontsSizes.getInstance();
                selectedValue = fSizes.getSize(selectedIndex);
                break;
            case FONT_FAMILY:
                // Font families are passed as their list index, not as a name.
                selectedValue = selectedIndex;
                break;
            case DATETIME_DATA:
                DateTimeData dateTimeData = (DateTimeData)editingObject.getDObject();
                // The index is ignored; the display text is built from the date info now stored on
                // the data object.
                strVal = LocalizationManager.getInstance().getDatetimeDateInfoDisplayValue(contentView.getContext(), dateTimeData.getDateInfo(), dateTimeData.getDateInfoValue());
                break;
            default:
                break;
        }

        propBuilder.setValueFromSubMenu(selectedValue, strVal, propType);
    }

    @SuppressLint("InflateParams")
    private ListView prepareAdditionalListView(final AdtLinearList adapter, String[] items, int[] images, final int selectedIndex, final PropertyType propType) {
        final ListView listView = (ListView) inflater.inflate(R.layout.view_properties_linear_list, null, false);
        adapter.setListSource(items, images, selectedIndex);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                adapter.setSelectedPosition(position);
                String selectedString = adapter.getItem(position);
                processSubmenuValue(propType, position, selectedString);
                labelView.invalidate();
            }
        });
        scrollListViewToPosition(listView, adapter, selectedIndex);
        return listView;
    }

    /**
     * Background and fill pickers get an adapter built with a distinct flag. A tap marks the new
     * color in the grid, refreshes it and applies the color through applyColor.
     */
    private void assignColorPickerClickListener(GridView gridView, final PropertyType propertyType, int color) {
        boolean isBackgorundOrFillColor = propertyType == PropertyType.BACKGROUND_COLOR || propertyType == PropertyType.SHAPE_FILL_COLOR;
        final AdtColorPicker adapter = new AdtColorPicker(activity.getBaseContext(), isBackgorundOrFillColor);
        adapter.setCurrentColor(color);
        if (this.isPhone){
            gridView.setNumColumns(3);
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int selectedColor = (Integer)adapter.getItem(position);
                adapter.setCurrentColor(selectedColor);
                adapter.notifyDataSetChanged();
                applyColor(selectedColor, propertyType);
            }
        });
        gridView.setAdapter(adapter);
    }

    /**
     * The scroll is posted so it runs after the list has been laid out; scrolling before layout
     * would have no rows to move to.
     */
    private void scrollListViewToPosition(final ListView listView, final AdtLinearList adapter, final int position){
        listView.setAdapter(adapter);
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPosition(position);
            }
        });
    }

    /**
     * ShrinkToFit gives 0 and AutoFit gives 1; None, or any other mode string, falls back to 2.
     */
    private int getScaleModeAsIndex(String scaleMode){
        int resIndex = 2;
        switch (scaleMode) {
            case "ShrinkToFit":
                resIndex = 0;
                break;
            case "AutoFit":
                resIndex = 1;
                break;
        }
        return resIndex;
    }

    /**
     * Builds the submenu, sets a header matching the property and flips the switcher to it. A type
     * with no title case leaves the header empty.
     */
    private void showSubmenuAnimated(PropertyType propType, Object data){
        this.prepareSubmenu(propType, data);

        Resources resources = this.labelView.getResources();
        String strTitle = "";

        switch (propType) {
            case TEXT_COLOR:
                strTitle = resources.getString(R.string.pi_text_color_title);
                break;
            case BACKGROUND_COLOR:
                strTitle = resources.getString(R.string.pi_background_title);
                break;
            case SHAPE_BORDER_COLOR:
            case IMAGE_BORDER_COLOR:
                strTitle = resources.getString(R.string.pi_border_color_title);
                break;
            case SHAPE_FILL_COLOR:
                strTitle = resources.getString(R.string.pi_fill_color_title);
                break;
            case LINE_COLOR:
                strTitle = resources.getString(R.string.pi_color_title);
                break;
            case DATETIME_DATE_FORMAT:
                strTitle = resources.getString(R.string.pi_date_format_title);
                break;
            case DATETIME_TIME_FORMAT:
                strTitle = resources.getString(R.string.pi_time_format);
                break;
            case TEXT_SCALE:
                strTitle = resources.getString(R.string.pi_scale_title);
                break;
            case FONT_SIZE:
                strTitle = resources.getString(R.string.pi_font_size);
                break;
            case FONT_FAMILY:
                strTitle = resources.getString(R.string.pi_font_title);
                break;
            case BARCODE_TYPE:
                strTitle = resources.getString(R.string.pi_type);
                break;
            case BARCODE_LINKED_OBJECT:
                strTitle = resources.getString(R.string.pi_barcode_link_to_object_title);
                break;
            case IMAGE_REPLACE:
                strTitle = resources.getString(R.string.pi_replace);
                break;
            case BARCODE_DATA:
                BarcodeData barcodeData = (BarcodeData)this.editingObject.getDObject();
                // The prefix is "QR Code - " only for type QR_Code; every other barcode type gets
                // the PDF 417 prefix.
                strTitle = barcodeData.getType().equals("QR_Code") ? "QR Code - ":"PDF 417 - ";
                strTitle +=this.labelView.getResources().getString(R.string.pi_barcode_uses_data);
                break;
            case OBJECT_BORDER:
                strTitle = resources.getString(R.string.pi_continuous_border_section_title);
                break;
            case DATETIME_DATA:
                strTitle = resources.getString(R.string.pi_data);
                break;
        }

        tvTitle.setText(strTitle);
        viewSwitcher.showNext();
    }

    /**
     * The back button becomes invisible rather than gone, so the header keeps its layout. The
     * header is restored to tabs or title, as built.
     */
    private void hideSubmenuAnimated(){

        btnBack.setVisibility(View.INVISIBLE);

        rgBaseAdvancedSwitcher.setVisibility(this.needShowAdvanced ? View.VISIBLE : View.GONE);
        tvTitle.setVisibility(!this.needShowAdvanced ? View.VISIBLE : View.GONE);
        tvTitle.setText(this.localizedTitle);

        // The switcher flips back first, then the submenu is removed, so the next prepareSubmenu
        // passes its two-children check.
        viewSwitcher.showPrevious();
        viewSwitcher.removeView(subMenuLayout);
    }

    /**
     * Wraps the picked ARGB integer in a ColorWithAlpha before handing it to the properties
     * inflater.
     */
    private void applyColor(int selectedColor, PropertyType propertyType){
        ColorWithAlpha selectedValue = new ColorWithAlpha();
        selectedValue.setARGB(selectedColor);
        propBuilder.setValueFromSubMenu(selectedValue, "", propertyType);
        labelView.invalidate();
    }
    //</editor-fold>

    public void setOnSwitchBetweenTabs(OnSwitchBetweenTabs onSwitchBetweenTabs){
        this.onSwitchBetweenTabs = onSwitchBetweenTabs;
    }

    private int getAdvancedTabHeight() {
        return this.advancedMenuMaxHeight;
    }

    //<editor-fold desc="Border selection">
    private int currentSelectedIndex = 0;

    /**
     * Switching to a new index unchecks and hides the previous mark before the new one is shown.
     * The index is stored on the data object, and the preview is refreshed from what the data
     * object then reports.
     */
    private void setSelectedBorderView(int currentIndex){
        if (this.currentSelectedIndex != currentIndex){
            this.currentSelectedIndex = currentIndex;
            currentlySelectedCheckBox.setChecked(false);
            currentlySelectedCheckBox.setVisibility(View.INVISIBLE);
        }

        switch (currentIndex){
            case 0: setSelectedCheck(R.id.checkMark1); break;
            case 1: setSelectedCheck(R.id.checkMark2); break;
            case 2: setSelectedCheck(R.id.checkMark3); break;
            case 3: setSelectedCheck(R.id.checkMark4); break;
            case 4: setSelectedCheck(R.id.checkMark5); break;
            case 5: setSelectedCheck(R.id.checkMark6); break;
        }

        BaseTextData td = (BaseTextData) this.editingObject.getDObject();
        td.setBorderStyle(currentIndex);

        onChangeBorderStyle();

        labelView.invalidate();
    }

    /**
     * The check mark is looked up inside subMenuLayout, so this works only while the border
     * submenu is the current submenu.
     */
    private void setSelectedCheck(int id){
        currentlySelectedCheckBox = (CheckBox)this.subMenuLayout.findViewById(id);
        currentlySelectedCheckBox.setVisibility(View.VISIBLE);
        currentlySelectedCheckBox.setChecked(true);
    }

    /**
     * Resets to the preview being visible, then maps the stored border to a preview tag. For
     * example, a Line of width 40 gives tag "2". None hides the preview and shows the "none" text
     * instead; an unmatched combination leaves the previous tag.
     */
    private void onChangeBorderStyle() {
        String borderStyle = ((BaseTextData) this.editingObject.getDObject()).getBorderStyle();
        int borderWidth = ((BaseTextData) this.editingObject.getDObject()).getBorderWidth();

        tvBorderNone.setVisibility(View.INVISIBLE);
        borderView.setVisibility(View.VISIBLE);
        if(borderStyle.equals("None")){
            borderView.setVisibility(View.INVISIBLE);
            tvBorderNone.setVisibility(View.VISIBLE);
        }
        else if(borderStyle.equals(KEYLINE_1_PT) && borderWidth == 20){
            borderView.setTagValue("1");
        }
        else if(borderStyle.equals(KEYLINE_1_PT) && borderWidth == 40){
            borderView.setTagValue("2");
        }
        else if(borderStyle.equals(KEYLINE_1_PT) && borderWidth == 60){
            borderView.setTagValue("3");
        }
        else if(borderStyle.equals(KEYLINE_SMALLDASH)){
            borderView.setTagValue("4");
        }
        else if(borderStyle.equals(KEYLINE_LARGEDASH)){
            borderView.setTagValue("5");
        }
    }
    //</editor-fold>

    @Override
    public void onClick(View v) {

        // A ScrollView holds a single child, so its content is cleared before the chosen tab is
        // added. The base tab reports height 0 and front; the advanced tab reports its computed
        // height.
        switch (v.getId()){
            case R.id.btnBaseProps:     // base props
                this.svParent.removeAllViews();
                this.svParent.addView(this.lvProperties);
                onSwitchBetweenTabs.onSwitch(0, true);
                break;
            case R.id.btnAdvancedProps: // advanced props
                this.svParent.removeAllViews();
                this.svParent.addView(this.llAdvancedView);
                onSwitchBetweenTabs.onSwitch(getAdvancedTabHeight(), false);
                break;
            default:                    // continuous border tap
                // Any other view routed here is a border row whose tag string is the option index.
                this.setSelectedBorderView(Integer.parseInt((String)v.getTag()));
                break;
        }
    }

    /**
     * Used by the properties inflater to ask for a submenu of a given property type, with the
     * property's current value.
     */
    public interface OnShowSubmenu {
        void onShowSubmenu(PropertyType propertyType, Object value);
    }

    /**
     * Lets the date/time submenu ask for the label to be laid out again and redrawn after its data
     * changes.
     */
    public interface OnNeedUpdateLabelView {
        void needUpdateLabel();
    }

    /**
     * Lets the date/time submenu replace the header caption.
     */
    public interface OnNeedChangeCaption {
        void onExent(String newCaption);
    }

}
