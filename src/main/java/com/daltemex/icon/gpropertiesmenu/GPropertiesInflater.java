/*
 * Builds and runs the property panel for the object being edited on a label view. The constructor
 * takes the edited object and its lock and scale flags. buildMenu picks item views by the object's
 * runtime type and data, and showMenu adds them to a LinearLayout; GInternetMarke objects instead
 * get one dedicated inflated layout. Item views call onPropertyChanged, which either writes a
 * value into the object's data or passes the current value to the submenu listener, and
 * setValueFromSubMenu applies a value picked in a submenu. Both paths may ask a continuous label
 * manager to recompute width, and the item list, manager and listener are static, so all instances
 * share whatever the last buildMenu, constructor or listener setter stored.
 */
package com.daltemex.icon.gpropertiesmenu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltemex.icon.DPost.DPostManager;
import com.daltemex.icon.R;
import com.daltemex.icon.activities.AcMain;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.data.commons.BaseData;
import com.daltemex.icon.data.commons.BaseFillData;
import com.daltemex.icon.data.commons.BaseShapeData;
import com.daltemex.icon.data.commons.BaseTextData;
import com.daltemex.icon.data.commons.ColorWithAlpha;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.fonts.GFont;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.data.objects.AddressData;
import com.daltemex.icon.data.objects.BarcodeData;
import com.daltemex.icon.data.objects.CounterData;
import com.daltemex.icon.data.objects.DateTimeData;
import com.daltemex.icon.data.objects.ImageData;
import com.daltemex.icon.data.objects.InternetmarkeData;
import com.daltemex.icon.gdata.GBaseManager;
import com.daltemex.icon.gdata.GContinuousManager;
import com.daltemex.icon.gdata.GObject;
import com.daltemex.icon.gdata.objects.Barcodes.GBarcode;
import com.daltemex.icon.gdata.objects.GAddress;
import com.daltemex.icon.gdata.objects.GBaseTextObject;
import com.daltemex.icon.gdata.objects.GCircle;
import com.daltemex.icon.gdata.objects.GCounter;
import com.daltemex.icon.gdata.objects.GDateTime;
import com.daltemex.icon.gdata.objects.GImage;
import com.daltemex.icon.gdata.objects.GInternetMarke;
import com.daltemex.icon.gdata.objects.GLine;
import com.daltemex.icon.gdata.objects.GRectangle;
import com.daltemex.icon.gpropertiesmenu.menuitems.GPropertiesMenuItem;
import com.daltemex.icon.gpropertiesmenu.menuitems.GPropertiesMenuItemBarcodeAlignment;
import com.daltemex.icon.gpropertiesmenu.menuitems.GPropertiesMenuItemBarcodeAlignment2D;
import com.daltemex.icon.gpropertiesmenu.menuitems.GPropertiesMenuItemBarcodeSize;
import com.daltemex.icon.gpropertiesmenu.menuitems.GPropertiesMenuItemBarcodeTextPosition;
import com.daltemex.icon.gpropertiesmenu.menuitems.GPropertiesMenuItemBarcodeUseData;
import com.daltemex.icon.gpropertiesmenu.menuitems.GPropertiesMenuItemCheckBox;
import com.daltemex.icon.gpropertiesmenu.menuitems.GPropertiesMenuItemColor;
import com.daltemex.icon.gpropertiesmenu.menuitems.GPropertiesMenuItemDateTimeTimeFormat;
import com.daltemex.icon.gpropertiesmenu.menuitems.GPropertiesMenuItemEditText;
import com.daltemex.icon.gpropertiesmenu.menuitems.GPropertiesMenuItemImageScale;
import com.daltemex.icon.gpropertiesmenu.menuitems.GPropertiesMenuItemIntelligent;
import com.daltemex.icon.gpropertiesmenu.menuitems.GPropertiesMenuItemShowSubmenu;
import com.daltemex.icon.gpropertiesmenu.menuitems.GPropertiesMenuItemStepper;
import com.daltemex.icon.gpropertiesmenu.menuitems.GPropertiesMenuItemTextAlignments;
import com.daltemex.icon.gpropertiesmenu.menuitems.GPropertiesMenuItemTextBorder;
import com.daltemex.icon.gpropertiesmenu.menuitems.GPropertiesMenuItemTextDecorations;
import com.daltemex.icon.uicontrollers.ObjectPropertiesController;
import com.daltemex.icon.util.LocalizationManager;
import com.daltemex.icon.views.ViewLabel;

import java.util.ArrayList;

public class GPropertiesInflater {

    /**
     * Static, so every instance and getMenuItemWithPropertyType work on the list from the latest
     * buildMenu call. buildMenu must run before showMenu or any lookup, because the list is first
     * created there.
     */
    private static ArrayList<GPropertiesMenuItem> menuItems;
    private LayoutInflater inflater;
    /**
     * Container the item views were added to. It is set only by showMenu and reused by reloadMenu,
     * so reloadMenu needs an earlier showMenu.
     */
    private LinearLayout llProperties;
    private ViewLabel viewLabel;
    private Activity activity;
    private Context context;
    /**
     * Static and reassigned by every constructor. It is used for barcode linking, the scale
     * percentage, the resizer reset and the continuous-width update.
     */
    private static GBaseManager gManager;
    /**
     * Static listener that opens submenus. It must be set through setOnShowSubmenuListener before
     * any property that forwards to it is changed.
     */
    private static ObjectPropertiesController.OnShowSubmenu onShowSubmenu;
    /**
     * Read once in the constructor and never reassigned, so editing a different object needs a new
     * inflater.
     */
    private GObject<?> editingGObject;
    private boolean isPhone = false;
    /**
     * When true, buildMenu leaves out the mirror and vertical text items, every counter item
     * except the start value, all date/time items and the barcode type item.
     */
    private boolean isLocked = false;
    /**
     * False only for an auto object on a continuous-auto label. It decides whether the text scale
     * item is offered, and it overrides isLocked.
     */
    private boolean canChangeScale = false;

    /**
     * Takes its manager, context and edited object from the label view. The activity is used for
     * inflation, for the edit-text items and for the InternetMarke button actions.
     */
    public GPropertiesInflater(ViewLabel viewLabel, Activity activity, boolean isLocked, boolean isPhone) {

        this.inflater = LayoutInflater.from(activity);
        this.viewLabel = viewLabel;
        gManager = this.viewLabel.getGManager();
        this.activity = activity;
        this.context = this.viewLabel.getContext();
        this.editingGObject = this.viewLabel.getGManager().getEditingGObject();
        // Example: a continuous-auto label with an auto object gives true && true, so
        // canChangeScale is false. Any other combination makes it true.
        canChangeScale = !(this.viewLabel.getGManager().getLabel().getBaseLabel().isContinuousAuto() && editingGObject.getIsAuto());
        this.isLocked = isLocked;
        // The lock only applies while scaling is fixed. Whenever scaling may change, the passed
        // isLocked is discarded, so isLocked=true on a label that is not continuous-auto still
        // yields an unlocked menu.
        if (canChangeScale) {
            this.isLocked = false;
        }
        this.isPhone = isPhone;
    }

    public void setOnShowSubmenuListener(ObjectPropertiesController.OnShowSubmenu onShowSubmenuListener) {
        onShowSubmenu = onShowSubmenuListener;
    }

    /**
     * Recreates the static list from scratch on each call and appends items in a fixed order: font
     * and text layout, address, text colors, counter, date/time, barcode, image, shape, line, then
     * vertical, mirror and scale for plain text. showMenu adds the views in list order, so this
     * order is the on-screen order.
     */
    public void buildMenu(){
        menuItems = new ArrayList<GPropertiesMenuItem>();
        boolean isAddress = false;
        isAddress = (editingGObject instanceof GAddress);
        BaseData dObject = (BaseData) editingGObject.getDObject();

        if (editingGObject instanceof GBaseTextObject) {
            BaseTextData textData = (BaseTextData)editingGObject.getDObject();

            boolean showProperty = true;
            // Barcode data is handled as text data here. For a 2D barcode showProperty becomes
            // false, which skips the font size, family and decoration items; a linear barcode
            // keeps them.
            if (textData.objectType == Enums.ObjectType.Barcode) {
                showProperty = !((BarcodeData)textData).getIs2DBarcode();
            }
            if (showProperty) {

                // A fractional font size is cast toward zero for display; for example, 10.7 is
                // shown as 10.
                int fontSize = (int) textData.getFontSize();
                String fontFamily = textData.getFont().getFamily();

                GPropertiesMenuItemShowSubmenu fontSizeItem = new GPropertiesMenuItemShowSubmenu(this, context, inflater, Enums.PropertyType.FONT_SIZE, String.valueOf(fontSize), false);
                menuItems.add(fontSizeItem);

                GPropertiesMenuItemShowSubmenu fontFamilyItem = new GPropertiesMenuItemShowSubmenu(this, context, inflater, Enums.PropertyType.FONT_FAMILY, fontFamily, false);
                menuItems.add(fontFamilyItem);

                GPropertiesMenuItemTextDecorations textDecorationsItem = new GPropertiesMenuItemTextDecorations(this, context, inflater, Enums.PropertyType.NOT_USED,  textData.getFont());
                menuItems.add(textDecorationsItem);

                // No barcode, linear or 2D, gets the text alignment or border items; barcode
                // alignment comes from the barcode section further down. The alignment item's
                // final flag is true only for counter and date/time objects.
                if (dObject.objectType != Enums.ObjectType.Barcode) {
                    GPropertiesMenuItemTextAlignments alignmentItem = new GPropertiesMenuItemTextAlignments(this, context, inflater, Enums.PropertyType.TEXT_ALIGNMENTS, textData.getHorizontalAlignment(), textData.getVerticalAlignment(), isPhone, ((editingGObject instanceof GCounter) || (editingGObject instanceof GDateTime)));
                    menuItems.add(alignmentItem);
                }

                if (textData.objectType != Enums.ObjectType.Barcode) {
                    GPropertiesMenuItemTextBorder borderItem = new GPropertiesMenuItemTextBorder(this, context, inflater, Enums.PropertyType.OBJECT_BORDER, textData.getBorderStyle(), textData.getBorderWidth());
                    menuItems.add(borderItem);
                }
            }
        }

        // Address objects get their own mirror and scale items here. They are excluded from the
        // generic mirror and scale block at the end, so each of these items appears once.
        if (isAddress) {
            AddressData addressData = (AddressData) editingGObject.getDObject();
            if (!isLocked) {
                GPropertiesMenuItemCheckBox mirrorTextItem = new GPropertiesMenuItemCheckBox(this, context, inflater, Enums.PropertyType.TEXT_IS_MIRRORED, addressData.getReflected());
                menuItems.add(mirrorTextItem);
            }

            // The region flag decides whether the intelligent barcode position item is shown. It
            // also sets the scale item's final flag, which is true outside the USA region.
            boolean isUSA = Catalog.getIsUSARegionSelected();
            if (canChangeScale) {

                GPropertiesMenuItemShowSubmenu scaleItem = new GPropertiesMenuItemShowSubmenu(this, context, inflater, Enums.PropertyType.TEXT_SCALE, addressData.getScalingMode().toString(), !isUSA);
                menuItems.add(scaleItem);
            }

            if (isUSA) {
                GPropertiesMenuItemIntelligent barcodeItem = new GPropertiesMenuItemIntelligent(this, context, inflater, Enums.PropertyType.NOT_USED, addressData.getBarcodePosition());
                menuItems.add(barcodeItem);
            }

        }
        // Foreground and background color items are offered only for text objects that are neither
        // addresses nor barcodes.
        if (!isAddress) {
            if ((editingGObject instanceof GBaseTextObject)) {
                if (dObject.objectType != Enums.ObjectType.Barcode) {
                    BaseTextData textData = (BaseTextData) editingGObject.getDObject();

                    GPropertiesMenuItemColor textColor = new GPropertiesMenuItemColor(this, context, inflater, Enums.PropertyType.TEXT_COLOR, textData.getForeground(), false);
                    menuItems.add(textColor);

                    GPropertiesMenuItemColor backgroundColor = new GPropertiesMenuItemColor(this, context, inflater, Enums.PropertyType.BACKGROUND_COLOR, textData.getBackground(), false);
                    menuItems.add(backgroundColor);
                }
            }
        }
        // The start value stays editable even when the menu is locked. Step, leading zeros, width
        // and the text before and after need an unlocked menu.
        if (editingGObject instanceof GCounter) {
            CounterData counterData = (CounterData) editingGObject.getDObject();
            GPropertiesMenuItemStepper startAtItem = new GPropertiesMenuItemStepper(this,context, inflater, Enums.PropertyType.COUNTER_START_AT, counterData.getValue(), false);
            menuItems.add(startAtItem);
            if (!isLocked) {
                GPropertiesMenuItemStepper stepItem = new GPropertiesMenuItemStepper(this,context, inflater, Enums.PropertyType.COUNTER_STEP, counterData.getStep(), false);
                menuItems.add(stepItem);
                GPropertiesMenuItemCheckBox printItem = new GPropertiesMenuItemCheckBox(this, context, inflater, Enums.PropertyType.COUNTER_PRINT_ZEROS, counterData.getPrintLeadingZeros());
                menuItems.add(printItem);
                GPropertiesMenuItemStepper widthItem = new GPropertiesMenuItemStepper(
                        this,
                        context,
                        inflater,
                        Enums.PropertyType.COUNTER_WIDTH,
                        counterData.getPrintWidth(),
                        false);
                menuItems.add(widthItem);

                GPropertiesMenuItemEditText beforeItem = new GPropertiesMenuItemEditText(
                        this,
                        context,
                        inflater,
                        Enums.PropertyType.COUNTER_TEXT_BEFORE,
                        counterData.getTextBefore(),
                        activity);
                menuItems.add(beforeItem);
                GPropertiesMenuItemEditText afterItem = new GPropertiesMenuItemEditText(
                        this,
                        context,
                        inflater,
                        Enums.PropertyType.COUNTER_TEXT_AFTER,
                        counterData.getTextAfter(),
                        activity);
                menuItems.add(afterItem);
            }
        }
        // A locked date/time object gets no date/time items. The stored date format is turned into
        // readable text by GDateTime, and the date description is localized from the date info and
        // its value.
        if (editingGObject instanceof GDateTime && !isLocked) {
            DateTimeData dtData = (DateTimeData) editingGObject.getDObject();
            String dateFormat = GDateTime.getUserFriendlyDateFormatByFormat(dtData.getDateFormat());
            String dateDescription = LocalizationManager.getInstance().getDatetimeDateInfoDisplayValue(context, dtData.getDateInfo(), dtData.getDateInfoValue());
            GPropertiesMenuItemShowSubmenu dateInfoItem = new GPropertiesMenuItemShowSubmenu(this, context, inflater, Enums.PropertyType.DATETIME_DATA, dateDescription, false);
            menuItems.add(dateInfoItem);

            GPropertiesMenuItemShowSubmenu dateFormatItem = new GPropertiesMenuItemShowSubmenu(this, context, inflater, Enums.PropertyType.DATETIME_DATE_FORMAT, dateFormat, false);
            menuItems.add(dateFormatItem);

            GPropertiesMenuItemDateTimeTimeFormat timeItem = new GPropertiesMenuItemDateTimeTimeFormat(this, context, inflater, Enums.PropertyType.DATETIME_TIME_FORMAT, dtData.getTimeFormat());
            menuItems.add(timeItem);

            GPropertiesMenuItemEditText datetimeTextBeforeItem = new GPropertiesMenuItemEditText(this, context, inflater, Enums.PropertyType.DATETIME_TEXT_BEFORE, dtData.getTextBefore(), activity);
            menuItems.add(datetimeTextBeforeItem);
            GPropertiesMenuItemEditText datetimeTextAfterItem = new GPropertiesMenuItemEditText(this, context, inflater, Enums.PropertyType.DATETIME_TEXT_AFTER, dtData.getTextAfter(), activity);
            menuItems.add(datetimeTextAfterItem);
        }
        // linear is the inverse of the 2D flag, and hasAlignment is true only for the type string
        // "PDF417". A "PDF417" code gets the size item and the 2D alignment item. Another 2D type
        // gets only the 2D alignment item. A linear type gets size, text position and the plain
        // alignment item.
        if (editingGObject instanceof GBarcode) {
            BarcodeData barcodeData = (BarcodeData) editingGObject.getDObject();
            boolean linear = !barcodeData.getIs2DBarcode();
            boolean hasAlignment = barcodeData.getType().equals("PDF417");
            if (!isLocked) {
                GPropertiesMenuItemShowSubmenu type = new GPropertiesMenuItemShowSubmenu(this, context, inflater, Enums.PropertyType.BARCODE_TYPE, barcodeData.getType(), false);
                menuItems.add(type);
            }

            // Every barcode gets the linked object item, locked or not, and the item receives the
            // whole label view.
            GPropertiesMenuItemBarcodeUseData linkObject = new GPropertiesMenuItemBarcodeUseData(this, context, inflater, Enums.PropertyType.BARCODE_LINKED_OBJECT, viewLabel );
            menuItems.add(linkObject);

            if (linear || hasAlignment) {
                GPropertiesMenuItemBarcodeSize size = new GPropertiesMenuItemBarcodeSize(this,context, inflater, Enums.PropertyType.BARCODE_SIZE, barcodeData.getSize());
                menuItems.add(size);
            }
            if (linear) {
                GPropertiesMenuItemBarcodeTextPosition barcodeTextPositionItem = new GPropertiesMenuItemBarcodeTextPosition(this,context, inflater, Enums.PropertyType.BARCODE_TEXT_POSITION, barcodeData.getTextAlignment());
                menuItems.add(barcodeTextPositionItem);
            }
            if (!linear) {
                GPropertiesMenuItemBarcodeAlignment2D barcodeAlignment = new GPropertiesMenuItemBarcodeAlignment2D(this, context, inflater, Enums.PropertyType.BARCODE_ALIGNMENT, barcodeData);
                menuItems.add(barcodeAlignment);
            }
            else {
                GPropertiesMenuItemBarcodeAlignment barcodeAlignment = new GPropertiesMenuItemBarcodeAlignment(this, context, inflater, Enums.PropertyType.BARCODE_ALIGNMENT, barcodeData.getHorizontalAlignment());
                menuItems.add(barcodeAlignment);
            }
        }
        // Image items are built in populateImageMenu, which appends to the same list.
        if (editingGObject instanceof GImage) {
            populateImageMenu();
        }

        // Border color and width items are always created, so that onPropertyChanged can toggle
        // them later. They start hidden when the border is off.
        if (editingGObject instanceof GRectangle || editingGObject instanceof GCircle) {
            BaseFillData dt = (BaseFillData)editingGObject.getDObject();
            boolean isBorderVisible = dt.getBorderIsVisible();
            GPropertiesMenuItemCheckBox borderItem = new GPropertiesMenuItemCheckBox(this, context, inflater, Enums.PropertyType.SHAPE_ISBORDER_VISIBLE, isBorderVisible);
            menuItems.add(borderItem);

            GPropertiesMenuItemColor borderColor = new GPropertiesMenuItemColor(this, context, inflater, Enums.PropertyType.SHAPE_BORDER_COLOR, dt.getLine(), false);
            borderColor.setVisibility(isBorderVisible ? View.VISIBLE : View.GONE);
            menuItems.add(borderColor);

            GPropertiesMenuItemStepper borderWidth = new GPropertiesMenuItemStepper(this, context, inflater, Enums.PropertyType.SHAPE_BORDER_WIDTH, dt.getUserFriendlyLineWidth(), false);
            borderWidth.setVisibility(isBorderVisible ? View.VISIBLE : View.GONE);
            menuItems.add(borderWidth);

            GPropertiesMenuItemColor fillColor = new GPropertiesMenuItemColor(this, context, inflater, Enums.PropertyType.SHAPE_FILL_COLOR, dt.getFill(), true);
            menuItems.add(fillColor);
        }

        // Lines get only a color and a width. The width stepper is the only stepper built with its
        // final flag true.
        if (editingGObject instanceof GLine) {
            BaseShapeData dt = (BaseShapeData)editingGObject.getDObject();
            GPropertiesMenuItemColor borderColor = new GPropertiesMenuItemColor(this, context, inflater, Enums.PropertyType.LINE_COLOR, dt.getLine(), false);
            menuItems.add(borderColor);

            GPropertiesMenuItemStepper borderWidth = new GPropertiesMenuItemStepper(this, context, inflater, Enums.PropertyType.LINE_BORDER_WIDTH, dt.getUserFriendlyLineWidth(), true);
            menuItems.add(borderWidth);
        }
        // Plain text objects, meaning neither address nor barcode, get the vertical text and
        // mirror items when unlocked and the scale item when scaling may change.
        if (!isAddress) {
            if (!(editingGObject instanceof GBarcode)) {
                if(editingGObject instanceof GBaseTextObject){

                    BaseTextData textData = (BaseTextData)editingGObject.getDObject();
                    if (!isLocked) {
                        GPropertiesMenuItemCheckBox verticalText = new GPropertiesMenuItemCheckBox(this, context, inflater, Enums.PropertyType.TEXT_IS_VERTICAL, textData.getIsTextVertical());
                        menuItems.add(verticalText);
                        GPropertiesMenuItemCheckBox mirrorTextItem = new GPropertiesMenuItemCheckBox(this, context, inflater, Enums.PropertyType.TEXT_IS_MIRRORED, textData.getReflected());
                        menuItems.add(mirrorTextItem);
                    }
                    if (canChangeScale) {
                        GPropertiesMenuItemShowSubmenu scaleItem = new GPropertiesMenuItemShowSubmenu(this, context, inflater, Enums.PropertyType.TEXT_SCALE, textData.getScalingMode().toString(), true);
                        menuItems.add(scaleItem);
                    }
                }
            }
        }
    }

    /**
     * Adds every built item view to the given container, hidden ones included, and returns a
     * height hint. The hint starts at 60 and grows by 50 per item only when isShapeObject() is
     * true; for example, such an object with four items gives 60 + 4*50 = 260. Any other object
     * returns 60. buildMenu must run first.
     */
    public int showMenu(LinearLayout llProperties) {
        this.llProperties = llProperties;
        int maxHeight = 60;

        if (editingGObject instanceof GInternetMarke) {
            View controlView = inflater.inflate(R.layout.view_dpost_properties, null);
            initInternetMarkeControls(controlView);
            llProperties.addView(controlView);
        }
        else {
            for (int i = 0; i < menuItems.size(); i++) {
                llProperties.addView(menuItems.get(i));
                if (editingGObject.isShapeObject())
                    maxHeight += 50;
            }
        }
        return maxHeight;
    }

    /**
     * Fills the InternetMarke panel from the object's data. The view must come from
     * view_dpost_properties, since every id looked up here is read from it.
     */
    private void initInternetMarkeControls(View view) {
        InternetmarkeData data = (InternetmarkeData)editingGObject.getDObject();
        RelativeLayout rlBtnChange = (RelativeLayout) view.findViewById(R.id.rlBtnChange);

        // The product change button works only when the configured region is "DE" and is hidden
        // elsewhere. On click, a signed-in user starts product selection and the popup is closed;
        // otherwise a not-logged-in alert is shown. These casts require the activity to be an
        // AcMain.
        if (AppConfig.getString("selected_region").equals("DE")) {
            rlBtnChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DPostManager.getInstance().getIsSignedIn()) {
                        ((AcMain)activity).runDPostProductSelection(false);
                        ((AcMain)activity).forceHidePopUp();
                    }
                    else
                        ((AcMain)activity).showNotLoggedDPostAlert();

                }
            });
        }
        else
            rlBtnChange.setVisibility(View.GONE);

        // In zero state the info block is hidden and its text views are left untouched. Otherwise
        // each count is shown after ": ". For example, a selected-items list of size 3 puts ": 3"
        // into tvTotalCount.
        if (data.isZeroState()) {
            LinearLayout llMarkeInfo =  (LinearLayout)view.findViewById(R.id.llMarkeInfo);
            llMarkeInfo.setVisibility(View.GONE);
        }
        else {
            TextView tvInfo1 = (TextView) view.findViewById(R.id.tvTypInfo1);
            tvInfo1.setText(data.getType());
            TextView tvInfo2 = (TextView) view.findViewById(R.id.tvTypInfo2);
            tvInfo2.setText(data.getSubtype());
            TextView tvSelectedName = (TextView) view.findViewById(R.id.tvTotalCount);
            tvSelectedName.setText(": " + String.valueOf(data.getSelectedItems().size()));

            TextView tvSelectedCount = (TextView) view.findViewById(R.id.tvSelectedCount);
            tvSelectedCount.setText(": " + String.valueOf(data.getSelectedItemsCount()));
        }
    }

    /**
     * Clears the container and rebuilds it for changes that alter which items apply. It needs an
     * earlier showMenu so that llProperties is set, and it discards the returned height hint.
     */
    private void reloadMenu() {
        llProperties.removeAllViews();
        buildMenu();
        showMenu(llProperties);
    }

    /**
     * Writes a submenu's chosen value into the object's data and refreshes the matching item. If
     * the current list has no item for propType, the method returns before any data is written.
     * needsLayoutUpdate ends true only for FONT_FAMILY, DATETIME_DATE_FORMAT and BARCODE_TYPE.
     */
    public void setValueFromSubMenu(Object value, String updateString, Enums.PropertyType propType) {
        boolean needsLayoutUpdate = true;
        GPropertiesMenuItem item = getMenuItemWithPropertyType(propType);
        if (item == null)
            return;
        switch (propType) {
            case FONT_SIZE:
                BaseTextData dtFontSize = (BaseTextData)editingGObject.getDObject();
                // The value's string form must parse as an int, for example "14" becomes 14. A
                // string such as "14.5" makes Integer.valueOf throw NumberFormatException.
                int fontSize = Integer.valueOf(value.toString());
                dtFontSize.setFontSize(fontSize);
                item.updateMenuItemWithValue(String.valueOf(fontSize));
                needsLayoutUpdate = false;
                break;
            case FONT_FAMILY:
                BaseTextData dtFontFamily = (BaseTextData)editingGObject.getDObject();
                // The value is an index that GFont turns into a family name; that name is both
                // stored and displayed.
                String fmlName = GFont.getFontFamilyByIndex(Integer.valueOf(value.toString()));
                dtFontFamily.setFontFamily(fmlName);
                item.updateMenuItemWithValue(fmlName);
                break;
            case TEXT_SCALE:
                BaseTextData dtTextData = (BaseTextData) editingGObject.getDObject();
                dtTextData.setScalingMode(value.toString());
                needsLayoutUpdate = false;
                item.updateMenuItemWithValue(value.toString());
                break;
            // The data stores the raw format from value, while the item shows updateString, the
            // display text supplied by the caller.
            case DATETIME_DATE_FORMAT:
                DateTimeData dtTime = (DateTimeData) editingGObject.getDObject();
                dtTime.setDateFormat(value.toString());
                item.updateMenuItemWithValue(updateString);
                break;
            // Each color case casts value to ColorWithAlpha, so submenus must return that type for
            // them. The item receives the same object.
            case TEXT_COLOR:
                ((BaseTextData)editingGObject.getDObject()).setForeground((ColorWithAlpha) value);
                item.updateMenuItemWithValue(value);
                needsLayoutUpdate = false;
                break;
            case BACKGROUND_COLOR:
                ((BaseTextData)editingGObject.getDObject()).setBackground((ColorWithAlpha)value);
                item.updateMenuItemWithValue(value);
                needsLayoutUpdate = false;
                break;
            case SHAPE_BORDER_COLOR:
                ((BaseShapeData)editingGObject.getDObject()).setLine((ColorWithAlpha)value);
                item.updateMenuItemWithValue(value);
                needsLayoutUpdate = false;
                break;
            case SHAPE_FILL_COLOR:
                ((BaseFillData)editingGObject.getDObject()).setFill((ColorWithAlpha)value);
                item.updateMenuItemWithValue(value);
                needsLayoutUpdate = false;
                break;
            case IMAGE_BORDER_COLOR:
                ((ImageData)editingGObject.getDObject()).setBorderColor((ColorWithAlpha)value);
                item.updateMenuItemWithValue(value);
                needsLayoutUpdate = false;
                break;
            case LINE_COLOR:
                ((BaseShapeData)editingGObject.getDObject()).setLine((ColorWithAlpha)value);
                item.updateMenuItemWithValue(value);
                needsLayoutUpdate = false;
                break;
            case BARCODE_TYPE:
                BarcodeData barcodeData = (BarcodeData)editingGObject.getDObject();
                // The 2D flag is read before and after the type change. When it flips, reloadMenu
                // rebuilds the panel, because linear and 2D barcodes get different items: font
                // items, size, text position and the alignment variant.
                boolean oldValueOf2D = barcodeData.getIs2DBarcode();
                barcodeData.setType(value.toString());
                ((GBarcode)editingGObject).recreateLinearBarcode();
                item.updateMenuItemWithValue(value.toString());
                boolean newValueOf2D = barcodeData.getIs2DBarcode();
                if (oldValueOf2D != newValueOf2D) {
                    reloadMenu();
                }
                break;
            // updateString carries the id of the object to link. The manager links the current
            // barcode to it, and the item then shows that id.
            case BARCODE_LINKED_OBJECT:
                {
                    gManager.linkCurrentBarcodeToObjectById(updateString);
                    item = getMenuItemWithPropertyType(Enums.PropertyType.BARCODE_LINKED_OBJECT);
                    if (item != null)
                        item.updateMenuItemWithValue(updateString);
                }
                needsLayoutUpdate = false;
                break;
            // No data is written here; the item is updated with a fixed literal whatever value was
            // picked.
            case OBJECT_BORDER:
                item.updateMenuItemWithValue("Line;40");
                needsLayoutUpdate = false;
                break;
            // Friendly date formats are set up again for the data's selected date, passing the two
            // nulls straight through. The whole panel is then rebuilt, so the item update just
            // before it is replaced by fresh item views.
            case DATETIME_DATA:
                DateTimeData dtData = (DateTimeData)editingGObject.getDObject();
                GDateTime.setupUserFriendlyDateFormats(null, null,dtData.getSelectedDate());
                item.updateMenuItemWithValue(updateString);
                reloadMenu();
                needsLayoutUpdate = false;
                break;
            default:
                needsLayoutUpdate = false;
                break;
        }
        updateLabelLayoutIfNedded(needsLayoutUpdate);
    }

    /**
     * Adds the image items: replace (a submenu item with empty initial text), the border toggle,
     * border color and width (hidden while the border is off), both flips and the scale mode.
     */
    private void populateImageMenu() {
        ImageData dt = (ImageData)editingGObject.getDObject();
        GPropertiesMenuItemShowSubmenu imgReplaceItem = new GPropertiesMenuItemShowSubmenu(this, context, inflater, Enums.PropertyType.IMAGE_REPLACE, "", false);
        menuItems.add(imgReplaceItem);

        boolean isBorderVisible = dt.getBorderIsVisible();
        GPropertiesMenuItemCheckBox borderItem = new GPropertiesMenuItemCheckBox(this,context, inflater, Enums.PropertyType.IMAGE_ISBORDER_VISIBLE, isBorderVisible);
        menuItems.add(borderItem);

        GPropertiesMenuItemColor borderColor = new GPropertiesMenuItemColor(this, context,inflater, Enums.PropertyType.IMAGE_BORDER_COLOR, dt.getBorderColor(), false);
        borderColor.setVisibility(isBorderVisible ? View.VISIBLE : View.GONE);
        menuItems.add(borderColor);

        GPropertiesMenuItemStepper borderWidth = new GPropertiesMenuItemStepper(this, context, inflater, Enums.PropertyType.IMAGE_BORDER_WIDTH, dt.getUserFriendlyLineWidth(), false);
        borderWidth.setVisibility(isBorderVisible ? View.VISIBLE : View.GONE);
        menuItems.add(borderWidth);

        GPropertiesMenuItemCheckBox flipHItem = new GPropertiesMenuItemCheckBox(this, context, inflater, Enums.PropertyType.IMAGE_FLIP_HOR, dt.getFlippedHorizontally());
        menuItems.add(flipHItem);

        GPropertiesMenuItemCheckBox flipVItem = new GPropertiesMenuItemCheckBox(this, context, inflater, Enums.PropertyType.IMAGE_FLIP_VERT, dt.getFlippedVertically());
        menuItems.add(flipVItem);

        GPropertiesMenuItemImageScale imgScale = new GPropertiesMenuItemImageScale(this,context, inflater, Enums.PropertyType.NOT_USED, dt.getScalingMode());
        menuItems.add(imgScale);
    }

    /**
     * Linear search that returns the first item with the given type, or null. Several item kinds
     * are built with NOT_USED, so a lookup for that type returns only the first of them in the
     * list.
     */
    private static GPropertiesMenuItem getMenuItemWithPropertyType(Enums.PropertyType pt) {
        for (GPropertiesMenuItem item : menuItems) {
            if(item.getPropertyType() == pt)
                return item;
        }
        return null;
    }

    /**
     * Hides the soft keyboard of the window holding the given view, with flags 0. It is static, so
     * it can be called without an instance.
     */
    public static void onEditTextLostFocus(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Refreshes the linked object item's text. It does nothing when the current panel has no such
     * item, for example when the object is not a barcode.
     */
    public void updateBarcodeDataUIValue(String newValue) {
        GPropertiesMenuItem item = getMenuItemWithPropertyType(Enums.PropertyType.BARCODE_LINKED_OBJECT);
        if (item != null)
            item.updateMenuItemWithValue(newValue);

    }

    /**
     * Item views call this when the user acts on them. Submenu types pass the current value to
     * onShowSubmenu and change no data; direct types write value into the data. Booleans use
     * Boolean.valueOf(value.toString()), so only "true" in any letter case gives true. Numbers use
     * Integer.valueOf and need an integer string. Every path except 2D BARCODE_DATA ends with the
     * layout check and a redraw.
     */
    public void onPropertyChanged(Enums.PropertyType propType, Object value) {

        boolean needsLayoutUpdate = true;
        GPropertiesMenuItem item = null;

        switch (propType) {
            case FONT_SIZE:
                BaseTextData dtFontSize = (BaseTextData)editingGObject.getDObject();
                // The listener receives the current font size, so the submenu can start from the
                // stored value.
                onShowSubmenu.onShowSubmenu(propType, dtFontSize.getFontSize());
                needsLayoutUpdate = false;
                break;
            case FONT_FAMILY:
                BaseTextData dtFontFamile = (BaseTextData)editingGObject.getDObject();
                onShowSubmenu.onShowSubmenu(propType, dtFontFamile.getFont().getFamily());
                needsLayoutUpdate = false;
                break;
            case TEXT_SCALE:
                BaseTextData dtText = (BaseTextData) editingGObject.getDObject();
                onShowSubmenu.onShowSubmenu(propType, dtText.getScalingMode());
                needsLayoutUpdate = false;
                break;
            case DATETIME_DATE_FORMAT:
                DateTimeData dtTime = (DateTimeData) editingGObject.getDObject();
                onShowSubmenu.onShowSubmenu(propType, dtTime.getDateFormat());
                needsLayoutUpdate = false;
                break;
            // Color submenus receive the packed ARGB value of the current color, not the
            // ColorWithAlpha object.
            case TEXT_COLOR:
                BaseTextData textData = (BaseTextData)editingGObject.getDObject();
                onShowSubmenu.onShowSubmenu(propType, textData.getForeground().getARGB());
                needsLayoutUpdate = false;
                break;
            case BACKGROUND_COLOR:
                BaseTextData backColorData = (BaseTextData)editingGObject.getDObject();
                onShowSubmenu.onShowSubmenu(propType, backColorData.getBackground().getARGB());
                needsLayoutUpdate = false;
                break;
            case SHAPE_BORDER_COLOR:
                BaseFillData dt = (BaseFillData)editingGObject.getDObject();
                onShowSubmenu.onShowSubmenu(propType, dt.getLine().getARGB());
                needsLayoutUpdate = false;
                break;
            case SHAPE_FILL_COLOR:
                BaseFillData dtFill = (BaseFillData)editingGObject.getDObject();
                onShowSubmenu.onShowSubmenu(propType, dtFill.getFill().getARGB());
                needsLayoutUpdate = false;
                break;
            case IMAGE_BORDER_COLOR:
                ImageData imgBorderColor = (ImageData)editingGObject.getDObject();
                onShowSubmenu.onShowSubmenu(propType, imgBorderColor.getBorderColor().getARGB());
                needsLayoutUpdate = false;
                break;
            case LINE_COLOR:
                BaseShapeData dt3 = (BaseShapeData)editingGObject.getDObject();
                onShowSubmenu.onShowSubmenu(propType, dt3.getLine().getARGB());
                needsLayoutUpdate = false;
                break;
            case BARCODE_TYPE:
                BarcodeData dt4 = (BarcodeData) editingGObject.getDObject();
                onShowSubmenu.onShowSubmenu(propType, dt4.getType());
                needsLayoutUpdate = false;
                break;
            case BARCODE_LINKED_OBJECT:
                BarcodeData dt5 = (BarcodeData)editingGObject.getDObject();
                onShowSubmenu.onShowSubmenu(propType, dt5.getReferenceId());
                needsLayoutUpdate = false;
                break;

            // The border and date data submenus start with null instead of a current value.
            case OBJECT_BORDER:
                onShowSubmenu.onShowSubmenu(propType, null);
                needsLayoutUpdate = false;
                break;

            case DATETIME_DATA:
                onShowSubmenu.onShowSubmenu(propType, null);
                needsLayoutUpdate = false;
                break;

            // Bold, italic and underline change only font flags and skip the layout update.
            case TEXT_BOLD:
                BaseTextData booltextData = (BaseTextData)editingGObject.getDObject();
                booltextData.setIsBold(Boolean.valueOf(value.toString()));
                needsLayoutUpdate = false;
                break;
            case TEXT_ITALIC:
                BaseTextData dtI = (BaseTextData)editingGObject.getDObject();
                dtI.setIsItalic(Boolean.valueOf(value.toString()));
                needsLayoutUpdate = false;
                break;
            case TEXT_UNDERLINE:
                BaseTextData dtU = (BaseTextData)editingGObject.getDObject();
                dtU.setIsUnderline(Boolean.valueOf(value.toString()));
                needsLayoutUpdate = false;
                break;
            case TEXT_ALIGNMENT_LEFT:
                BaseTextData dtALeft = (BaseTextData)editingGObject.getDObject();
                dtALeft.setHorizontalAlignment(Enums.HorizontalAlignment.Left);
                needsLayoutUpdate = false;
                break;
            case TEXT_ALIGNMENT_CENTER:
                BaseTextData dt2ACenter = (BaseTextData)editingGObject.getDObject();
                dt2ACenter.setHorizontalAlignment(Enums.HorizontalAlignment.Center);
                needsLayoutUpdate = false;
                break;
            case TEXT_ALIGNMENT_RIGHT:
                BaseTextData dtARight = (BaseTextData)editingGObject.getDObject();
                dtARight.setHorizontalAlignment(Enums.HorizontalAlignment.Right);
                needsLayoutUpdate = false;
                break;
            case TEXT_ALIGNMENT_CENTER_BLOCK:
                BaseTextData dt2ACenterBlock = (BaseTextData)editingGObject.getDObject();
                dt2ACenterBlock.setHorizontalAlignment(Enums.HorizontalAlignment.CenterBlock);
                needsLayoutUpdate = false;
                break;
            case TEXT_ALIGNMENT_TOP:
                BaseTextData dtAlTop = (BaseTextData)editingGObject.getDObject();
                dtAlTop.setVerticalAlignment(Enums.VerticalAlignment.Top);
                needsLayoutUpdate = false;
                break;
            case TEXT_ALIGNMENT_MIDDLE:
                BaseTextData dt2AMiddle = (BaseTextData)editingGObject.getDObject();
                dt2AMiddle.setVerticalAlignment(Enums.VerticalAlignment.Center);
                needsLayoutUpdate = false;
                break;
            case TEXT_ALIGNMENT_BOTTOM:
                BaseTextData dtAlBot = (BaseTextData)editingGObject.getDObject();
                dtAlBot.setVerticalAlignment(Enums.VerticalAlignment.Bottom);
                needsLayoutUpdate = false;
                break;
            case TEXT_IS_MIRRORED:
                BaseTextData dtIsMirrored = (BaseTextData)editingGObject.getDObject();
                dtIsMirrored.setReflected(Boolean.valueOf(value.toString()));
                needsLayoutUpdate = false;
                break;
            // Vertical text keeps needsLayoutUpdate true. It also passes the horizontal alignment
            // to the alignment item, when that item exists in the current list.
            case TEXT_IS_VERTICAL:
                BaseTextData dtVertical = (BaseTextData)editingGObject.getDObject();
                dtVertical.setIsTextVertical(Boolean.valueOf(value.toString()));
                if ((item = getMenuItemWithPropertyType(Enums.PropertyType.TEXT_ALIGNMENTS)) != null) {
                    item.updateMenuItemWithValue(dtVertical.getHorizontalAlignment());
                }
                break;
            // The address barcode position is stored as one of the strings "AboveAddress",
            // "BelowAddress" or "None".
            case BARCODE_ABOVE:
                AddressData barcodeAddressDataTop = (AddressData)editingGObject.getDObject();
                barcodeAddressDataTop.setBarcodePosition("AboveAddress");
                needsLayoutUpdate = false;
                break;
            case BARCODE_BELOW:
                AddressData dt2 = (AddressData)editingGObject.getDObject();
                dt2.setBarcodePosition("BelowAddress");
                needsLayoutUpdate = false;
                break;
            case NO_BARCODE:
                AddressData barcodeAddressDataNone = (AddressData)editingGObject.getDObject();
                barcodeAddressDataNone.setBarcodePosition("None");
                needsLayoutUpdate = false;
                break;
            // Start value, leading zeros, width and the text before and after keep the flag true,
            // so a continuous label recomputes its width delta. The step change does not.
            case COUNTER_START_AT:
                CounterData counterStartAt = (CounterData)editingGObject.getDObject();
                counterStartAt.setValue(Integer.valueOf(value.toString()));
                break;
            case COUNTER_PRINT_ZEROS:
                CounterData counterPrintZeros = (CounterData)editingGObject.getDObject();
                counterPrintZeros.setPrintLeadingZeros(Boolean.valueOf(value.toString()));
                break;
            case COUNTER_WIDTH:
                CounterData counterPrintWidth = (CounterData)editingGObject.getDObject();
                counterPrintWidth.setPrintWidth(Integer.valueOf(value.toString()));
                break;
            case COUNTER_STEP:
                CounterData counterStep = (CounterData)editingGObject.getDObject();
                counterStep.setStep(Integer.valueOf(value.toString()));
                needsLayoutUpdate = false;
                break;
            case COUNTER_TEXT_BEFORE:
                CounterData counterTextBefore = (CounterData)editingGObject.getDObject();
                counterTextBefore.setTextBefore(value.toString());
                break;
            case COUNTER_TEXT_AFTER:
                CounterData counterTextAfter = (CounterData)editingGObject.getDObject();
                counterTextAfter.setTextAfter(value.toString());
                break;

            // The date/time text before and after and the time format also keep the flag true.
            case DATETIME_TEXT_BEFORE:
                DateTimeData dateTimeTextBefore = (DateTimeData)editingGObject.getDObject();
                dateTimeTextBefore.setTextBefore(value.toString());
                break;

            case DATETIME_TEXT_AFTER:
                DateTimeData dateTimeTextAfter = (DateTimeData)editingGObject.getDObject();
                dateTimeTextAfter.setTextAfter(value.toString());
                break;
            case DATETIME_TIME_FORMAT:
                DateTimeData dateTimeFormat = (DateTimeData)editingGObject.getDObject();
                dateTimeFormat.setTimeFormat(value.toString());
                break;

            // For 2D barcodes the data is edited in a submenu, and the method returns at once with
            // no layout update or redraw. For linear barcodes value must be the EditText. Its
            // editable text is stored using the manager's scale percentage, and the bitmap is
            // marked for rebuilding.
            case BARCODE_DATA:
                BarcodeData barcodeTextData = (BarcodeData)editingGObject.getDObject();
                if (barcodeTextData.getIs2DBarcode()) {
                    onShowSubmenu.onShowSubmenu(propType, null);
                    return;
                }
                EditText editText = (EditText)value;

                barcodeTextData.setSpannableText(editText.getEditableText(), true, gManager.getScalePercentage());
                barcodeTextData.setNeedRecreateBitmap(true);
                break;
            case BARCODE_ALIGNMENT_LEFT:
                BarcodeData barcodeAlignLeft = (BarcodeData)editingGObject.getDObject();
                barcodeAlignLeft.setHorizontalAlignment(Enums.HorizontalAlignment.Left);
                needsLayoutUpdate = false;
                break;
            case BARCODE_ALIGNMENT_CENTER:
                BarcodeData barcodeAlignCenter = (BarcodeData)editingGObject.getDObject();
                barcodeAlignCenter.setHorizontalAlignment(Enums.HorizontalAlignment.Center);
                needsLayoutUpdate = false;
                break;
            case BARCODE_ALIGNMENT_RIGHT:
                BarcodeData barcodeAlignRight = (BarcodeData)editingGObject.getDObject();
                barcodeAlignRight.setHorizontalAlignment(Enums.HorizontalAlignment.Right);
                needsLayoutUpdate = false;
                break;
            case BARCODE_ALIGNMENT_VERT_TOP:
                BarcodeData barcodeVerticalTop = (BarcodeData)editingGObject.getDObject();
                barcodeVerticalTop.setVerticalAlignment(Enums.VerticalAlignment.Top);
                needsLayoutUpdate = false;
                break;
            case BARCODE_ALIGNMENT_VERT_CENTER:
                BarcodeData barcodeVerticalCenter = (BarcodeData)editingGObject.getDObject();
                barcodeVerticalCenter.setVerticalAlignment(Enums.VerticalAlignment.Center);
                needsLayoutUpdate = false;
                break;
            case BARCODE_ALIGNMENT_VERT_BOTTOM:
                BarcodeData barcodeVerticalBottom = (BarcodeData)editingGObject.getDObject();
                barcodeVerticalBottom.setVerticalAlignment(Enums.VerticalAlignment.Bottom);
                needsLayoutUpdate = false;
                break;

            // The size is stored as a string, forces a bitmap rebuild and keeps the flag true.
            case BARCODE_SIZE:
                BarcodeData dtBarcodeSize  = (BarcodeData)editingGObject.getDObject();
                dtBarcodeSize.setSize(value.toString());
                dtBarcodeSize.setNeedRecreateBitmap(true);
                break;
            // The barcode data parses the text position string into its text alignment.
            case BARCODE_TEXT_POSITION:
                BarcodeData barcodePosition = (BarcodeData)editingGObject.getDObject();
                barcodePosition.parseTextAlignment(value.toString());
                needsLayoutUpdate = false;
                break;
            // Writes the border flag, then shows or hides the color and width items to match,
            // without rebuilding the panel. Any item missing from the list is skipped.
            case IMAGE_ISBORDER_VISIBLE:
                ImageData dtImgVisible = (ImageData)editingGObject.getDObject();
                boolean isVisible = Boolean.valueOf(value.toString());
                dtImgVisible.setBorderIsVisible(isVisible);

                item = getMenuItemWithPropertyType(Enums.PropertyType.IMAGE_BORDER_COLOR);
                if (item != null) {
                    item.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                }

                item = getMenuItemWithPropertyType(Enums.PropertyType.IMAGE_BORDER_WIDTH);
                if (item != null) {
                    item.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                }
                needsLayoutUpdate = false;
                break;
            case IMAGE_BORDER_WIDTH:
                ImageData dt2_2 = (ImageData)editingGObject.getDObject();
                dt2_2.setBorderWidth(Integer.valueOf(value.toString()));
                needsLayoutUpdate = false;
                break;
            case IMAGE_FLIP_HOR:
                ImageData flipH = (ImageData)editingGObject.getDObject();
                flipH.setFlippedHorizontally(Boolean.valueOf(value.toString()));
                needsLayoutUpdate = false;
                break;
            case IMAGE_FLIP_VERT:
                ImageData flipV = (ImageData)editingGObject.getDObject();
                flipV.setFlippedVertically(Boolean.valueOf(value.toString()));
                needsLayoutUpdate = false;
                break;
            // All three scale modes share this branch. value is stored as the scaling mode string,
            // and the manager's resizer mode is reset.
            case IMAGE_SCALE_PROPORTIONAL:
            case IMAGE_SCALE_FILL:
            case IMAGE_SCALE_NONE:
                ImageData scaleMode = (ImageData)editingGObject.getDObject();
                scaleMode.setScalingMode(value.toString());
                gManager.resetResizerMode();
                needsLayoutUpdate = false;
                break;

            // Same show and hide logic as the image border, applied to the rectangle and circle
            // border items.
            case SHAPE_ISBORDER_VISIBLE:
                BaseFillData shDataD = (BaseFillData)editingGObject.getDObject();
                boolean isShapeVisible = Boolean.valueOf(value.toString());
                shDataD.setBorderIsVisible(isShapeVisible);

                item = getMenuItemWithPropertyType(Enums.PropertyType.SHAPE_BORDER_COLOR);
                if (item != null) {
                    item.setVisibility(isShapeVisible ? View.VISIBLE : View.GONE);
                }

                item = getMenuItemWithPropertyType(Enums.PropertyType.SHAPE_BORDER_WIDTH);
                if (item != null) {
                    item.setVisibility(isShapeVisible ? View.VISIBLE : View.GONE);
                }
                needsLayoutUpdate = false;
                break;

            // Shape and line widths are parsed as int and stored directly, without a layout
            // update.
            case SHAPE_BORDER_WIDTH:
                BaseFillData shData = (BaseFillData)editingGObject.getDObject();
                shData.setLineWidth(Integer.valueOf(value.toString()));
                needsLayoutUpdate = false;
                break;

            case LINE_BORDER_WIDTH:
                BaseShapeData shData_1 = (BaseShapeData)editingGObject.getDObject();
                shData_1.setLineWidth(Integer.valueOf(value.toString()));
                needsLayoutUpdate = false;
                break;

            // Image replacement happens in a submenu that receives no current value.
            case IMAGE_REPLACE:
                onShowSubmenu.onShowSubmenu(propType, null);
                needsLayoutUpdate = false;
                break;

            default:
                needsLayoutUpdate = false;
                break;
        }

        // The layout check runs first, then the label view is invalidated so it is redrawn with
        // the changed data.
        updateLabelLayoutIfNedded(needsLayoutUpdate);
        viewLabel.invalidate();
    }

    /**
     * Acts only when asked to and when the manager reports a continuous label. It then casts the
     * manager to GContinuousManager and passes the edited object to setNewWidthDelta. For other
     * labels the flag has no effect.
     */
    private void updateLabelLayoutIfNedded(boolean needsLayoutUpdate) {
        if (needsLayoutUpdate) {
            if (gManager.getIsContinuous()) {
                ((GContinuousManager)gManager).setNewWidthDelta(editingGObject);
            }
        }
    }
}
