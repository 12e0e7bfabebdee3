/*
 * Edits labels in AcMain by imitating the user. Touch helpers send MotionEvents straight to the
 * ViewLabel, popup helpers click views of the latest PopupWindow, and every step ends in frame(),
 * which runs the main looper and redraws the window so that state the view works out while drawing
 * stays current. Checks read the model through the label view's GBaseManager (selected(),
 * elements()), the texts and pixels the view draws, and the label XML that the app writes to its
 * files folder when paused (saved()). start() must run first in each test, because it sets app,
 * main and labelView, which all helpers use. Points on the label are given in label units and
 * turned into screen points with convertPointForMenu.
 */
package com.daltemex.icon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.daltemex.icon.activities.AcMain;
import com.daltemex.icon.data.commons.BaseData;
import com.daltemex.icon.data.commons.BaseFillData;
import com.daltemex.icon.data.commons.BaseTextData;
import com.daltemex.icon.data.commons.Enums.HorizontalAlignment;
import com.daltemex.icon.data.commons.Enums.PropertyType;
import com.daltemex.icon.data.commons.Enums.ScalingMode;
import com.daltemex.icon.data.commons.Enums.TextAlignment;
import com.daltemex.icon.data.commons.Enums.VerticalAlignment;
import com.daltemex.icon.data.labels.ContinuousLabelEsselte;
import com.daltemex.icon.data.labels.CustomSizeLabel;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.data.objects.AddressData;
import com.daltemex.icon.data.objects.BarcodeData;
import com.daltemex.icon.data.objects.CounterData;
import com.daltemex.icon.data.objects.DateTimeData;
import com.daltemex.icon.data.objects.ImageData;
import com.daltemex.icon.gdata.GBaseManager;
import com.daltemex.icon.gpropertiesmenu.menuitems.GPropertiesMenuItem;
import com.daltemex.icon.views.ContinuousBorderView;
import com.daltemex.icon.views.ViewLabel;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 9 to 13: editing the label on the main screen, from the program's start. Robolectric draws
 * nothing by itself, so frame() draws the window as the screen would (the label view learns its
 * visible area from being drawn).
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    private ActivityController<AcMain> app;
    private AcMain main;
    private ViewLabel labelView;
    /**
     * Time of the last ACTION_DOWN. Every event of the gesture gets it as its down time, so the
     * view treats down, moves and up as one gesture.
     */
    private long downAt;

    /** Job 9: each entry of the add menu puts its object on the label, where it is drawn. */
    @Test
    public void addMenuPutsEachObjectTypeOnTheLabel() {
        start();
        // Objects the starting label already has; the added objects are counted on top of them.
        int before = elements().size();
        // Each row holds a section of the add menu and its number of entries: 4 + 15 + 4 gives the
        // 23 new objects checked below.
        int[][] menu = {{R.id.rbAddTextObjects, 4}, {R.id.rbAddBarcodeObjects, 15}, {R.id.rbAddShapeObjects, 4}};
        List<String> added = new ArrayList<>();
        for (int[] section : menu) {
            for (int i = 0; i < section[1]; i++) {
                // Texts drawn before the add, to see whether the new object added any.
                int drawnBefore = drawn().size();
                add(section[0], i);
                BaseData data = selected();
                // Barcodes are told apart by their type name, and all other objects by their class
                // name.
                added.add(data instanceof BarcodeData ? ((BarcodeData) data).getType() : data.getClass().getSimpleName());
                // text and linear barcodes draw their text (or the code's error); QR and PDF417 draw no text, not even an error
                boolean twoD = data instanceof BarcodeData && ((BarcodeData) data).getIs2DBarcode();
                // assertEquals(twoD, unchanged): a QR or PDF417 object must leave the number of
                // drawn texts as it was, while every other text object must change it.
                if (data instanceof BaseTextData) assertEquals(added.toString(), twoD, drawn().size() == drawnBefore);
            }
        }
        // The order follows the entries of the menu; the shape section holds two LineData entries.
        assertEquals(Arrays.asList("TextData", "AddressData", "CounterData", "DateTimeData",
                "Code39", "Code39Mod43", "Interleaved2of5", "Code128A", "Code128B", "Code128C", "Code128Auto",
                "EAN_8", "EAN_13", "UPC_A", "UPC_E", "Codabar", "ITF_14", "PDF417", "QR_Code",
                "RectangleData", "CircleData", "LineData", "LineData"), added);
        assertEquals(before + 23, elements().size());
        // Waits for <CircleData>, one of the last objects added, so the written file holds them
        // all.
        String file = saved("<CircleData>");
        // Entries 4 to 18 of the list are the 15 barcode types, and each must appear as a Type
        // element.
        for (String type : added.subList(4, 19)) assertTrue(type, file.contains("<Type>" + type + "</Type>"));
        assertTrue(file.contains("<CounterData>") && file.contains("<DateTimeData>") && file.contains("<RectangleData>"));
    }

    /** Job 9: data that a barcode's rules refuse is drawn as the error the code gives for it. */
    @Test
    public void refusedBarcodeDataShowsTheCodesError() throws Exception {
        start();
        add(R.id.rbAddBarcodeObjects, 0);
        // Opens the properties of the new Code39 object.
        menu(R.id.actionShowGObjectSettings);
        ((EditText) row(PropertyType.BARCODE_LINKED_OBJECT).findViewById(R.id.txtEditData)).setText("abc");
        // The frame lets the typed data reach the object and the view redraw with it.
        frame();
        // Code 39 takes capital letters and digits only: BarcodeErrorCodeUpperAbcDigitsOnly (4)
        List<String> drawn = drawn();
        assertTrue(drawn.toString(), drawn.contains(main.getResources().getStringArray(R.array.errorTitleStrings)[4]));
        assertTrue(drawn.contains(main.getResources().getStringArray(R.array.errorCodeStrings)[4]));

        // data that a code takes is drawn so that a scanner reads it back: Code 128 Auto, digits then letters
        add(R.id.rbAddBarcodeObjects, 6);
        menu(R.id.actionShowGObjectSettings);
        ((EditText) row(PropertyType.BARCODE_LINKED_OBJECT).findViewById(R.id.txtEditData)).setText("1234AB");
        frame();
        assertEquals("1234AB", scanned());
    }

    /** Job 10: clip art, a gallery picture and a camera photo land on the label; an image is replaced from its properties. */
    @Test
    public void imagesFromClipArtGalleryAndCameraLandOnTheLabel() throws Exception {
        start();
        int before = elements().size();
        // Entry 0 of the image section is clip art. Two picks in its popup add one object, as the
        // count shows.
        add(R.id.rbAddImageObjects, 0);
        pick(0);
        pick(0);
        assertEquals(before + 1, elements().size());
        ImageData clipArt = (ImageData) selected();

        // a picture in the phone's gallery (MediaStore), read with the storage permission asked for
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "beach.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The entry is made in MediaStore first, and its DATA column then gives the file path the
        // picture is written to, so the app finds both the entry and its pixels.
        Uri inGallery = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor cursor = main.getContentResolver().query(inGallery, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        write(picture, new File(cursor.getString(0)));
        cursor.close();
        // Entry 1 is the gallery, which asks for the storage permission before it lists pictures.
        add(R.id.rbAddImageObjects, 1);
        grantRequestedPermission();
        pick(0);
        assertEquals(before + 2, elements().size());
        String fromGallery = ((ImageData) selected()).getData();

        // the camera writes its photo where the intent says and answers; the label takes it on return
        add(R.id.rbAddImageObjects, 2);
        grantRequestedPermission();
        picture.eraseColor(Color.RED);
        camera(picture);
        assertEquals(before + 3, elements().size());
        ImageData photo = (ImageData) selected();
        // Three sources give three different image data strings.
        assertNotEquals(clipArt.getData(), photo.getData());
        assertNotEquals(fromGallery, photo.getData());
        // a cancelled capture adds nothing, not the last photo again
        add(R.id.rbAddImageObjects, 2);
        // Answers RESULT_CANCELED without writing a file.
        camera(null);
        assertEquals(before + 3, elements().size());

        // replace the photo from the gallery (its second visit), and the image rows of the properties
        menu(R.id.actionShowGObjectSettings);
        // The replace row offers the sources again: position 1 is the gallery, and position 0
        // there is the same picture as before, so the photo now holds the gallery data.
        tapRow(PropertyType.IMAGE_REPLACE);
        pick(1);
        pick(0);
        assertEquals(fromGallery, photo.getData());
        // Two steps back lead from the gallery list to the property rows.
        back();
        back();
        // The scale and flip controls act on the photo, which is still selected.
        inPopup(R.id.rbImageScaleFill);
        check(PropertyType.IMAGE_FLIP_HOR);
        assertEquals(ScalingMode.Fill, photo.getScalingMode());
        assertTrue(photo.getFlippedHorizontally());
        // Three image objects give three ImageData tags and so four pieces when split. Waiting for
        // a true FlippedHorizontally ensures the flip was written.
        assertEquals(4, saved("<FlippedHorizontally>true").split("<ImageData>").length);
    }

    /** Job 11: the rows of a text object's properties and the advanced tab change the object. */
    @Test
    public void propertiesChangeTheObject() {
        start();
        add(R.id.rbAddTextObjects, 0);
        BaseTextData text = (BaseTextData) selected();
        menu(R.id.actionShowGObjectSettings);
        // Position 10 of the size list is 24, the size checked below.
        tapRow(PropertyType.FONT_SIZE);
        pick(10);
        back();
        // Position 1 of the family list is Roboto Monospace, as checked below.
        tapRow(PropertyType.FONT_FAMILY);
        pick(1);
        back();
        // Each button toggles a style or an alignment of the selected text.
        inPopup(R.id.rbObjectBold);
        inPopup(R.id.rbObjectItalic);
        inPopup(R.id.rbObjectUnderline);
        inPopup(R.id.rbObjectHorRight);
        inPopup(R.id.rbObjectVertBottom);
        assertEquals(HorizontalAlignment.Right, text.getHorizontalAlignment());
        tapRow(PropertyType.OBJECT_BORDER);
        ((ViewGroup) popup().findViewById(R.id.llBordersContainer)).getChildAt(2).performClick();
        back();
        tapRow(PropertyType.TEXT_COLOR);
        // The check below needs only a colour other than black.
        pick(3);
        back();
        tapRow(PropertyType.TEXT_SCALE);
        // Position 1 of the scale list is AutoFit.
        pick(1);
        back();
        check(PropertyType.TEXT_IS_MIRRORED);
        assertEquals(24, text.getFontSize(), 0);
        assertEquals("Roboto Monospace", text.getFont().getFamily());
        assertTrue(text.getFont().getBold() && text.getFont().getItalic() && text.getFont().getUnderline());
        assertEquals(VerticalAlignment.Bottom, text.getVerticalAlignment());
        assertEquals("Line", text.getBorderStyle());
        assertEquals(40, text.getBorderWidth());
        assertNotEquals(Color.BLACK, text.getForeground().getARGB());
        assertEquals(ScalingMode.AutoFit, text.getScalingMode());
        assertTrue(text.getReflected());

        // The advanced tab holds the name field, the angle buttons and the paste switch.
        inPopup(R.id.btnAdvancedProps);
        EditText id = popup().findViewById(R.id.edtObjectName);
        // An empty name is refused: the alert opens and the id stays "Text 2", the name the app
        // gave the object.
        id.setText("");
        id.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.object_name_is_empty_alert_title), shadowOf(alert).getTitle());
        assertEquals("Text 2", text.getId());
        // The negative button closes the alert, and the frame lets it go before the next name is
        // typed.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        frame();
        id.setText("Greeting");
        id.onEditorAction(EditorInfo.IME_ACTION_DONE);
        frame();
        inPopup(R.id.rbAngle90);
        // Read before the tap, because the switch flips whatever value the object had.
        boolean pasteable = text.getEditable();
        inPopup(R.id.rlAllowPaste);
        assertEquals("Greeting", text.getId());
        assertEquals("Angle90", text.getRotateAngle());
        assertEquals(!pasteable, text.getEditable());
        String file = saved("<Id>Greeting</Id>");
        // Cut from this object's Id onwards, so each fragment is looked up in this object's XML
        // and compared with the position of its closing tag.
        file = file.substring(file.indexOf("<Id>Greeting</Id>"));
        for (String saved : new String[]{"<Reflected>true", "<RotateAngle>Angle90", "<ScalingMode>AutoFit", "<HorizontalAlignment>Right", "<Border Style=\"Line\" Width=\"40\""})
            assertTrue(saved, file.indexOf(saved) < file.indexOf("</TextData>"));
    }

    /** Job 11: the rows of counters, dates, barcodes, addresses and shapes. */
    @Test
    public void propertiesOfCountersDatesBarcodesAndShapes() {
        start();
        // The middle of the label lies on the address object of the starting label.
        tap(center());
        AddressData address = (AddressData) selected();
        menu(R.id.actionShowGObjectSettings);
        // The barcode position button sets the address's barcode to None.
        inPopup(R.id.rbBarcodeNone);
        assertEquals("None", address.getBarcodePosition());

        // Entry 2 of the text section is the counter.
        add(R.id.rbAddTextObjects, 2);
        CounterData counter = (CounterData) selected();
        menu(R.id.actionShowGObjectSettings);
        // One tap on plus for each stepper gives a start of 2, a step of 2 and a width of 4, as
        // asserted below.
        row(PropertyType.COUNTER_START_AT).findViewById(R.id.btnStepperPlus).performClick();
        row(PropertyType.COUNTER_STEP).findViewById(R.id.btnStepperPlus).performClick();
        row(PropertyType.COUNTER_WIDTH).findViewById(R.id.btnStepperPlus).performClick();
        check(PropertyType.COUNTER_PRINT_ZEROS); // on for a new counter: off now
        ((EditText) row(PropertyType.COUNTER_TEXT_BEFORE).findViewById(R.id.txtEditData)).setText("No. ");
        frame();
        assertEquals(Arrays.asList(2, 2, 4), Arrays.asList(counter.getValue(), counter.getStep(), counter.getPrintWidth()));
        assertEquals("No. ", counter.getTextBefore());
        assertFalse(counter.getPrintLeadingZeros());
        // A width of 4 without leading zeros pads the 2 with spaces: "No. " plus "   2" gives "No.
        // 2".
        assertTrue(drawn().contains("No.    2"));
        // a number too long for the field: the counter takes its highest value, and the app goes on
        EditText startAt = row(PropertyType.COUNTER_START_AT).findViewById(R.id.txtEditValue);
        // Eleven digits, more than fit in an int; the counter ends at 999999.
        startAt.setText("12345678901");
        startAt.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(999999, counter.getValue());

        // Entry 3 of the text section is the date.
        add(R.id.rbAddTextObjects, 3);
        DateTimeData date = (DateTimeData) selected();
        menu(R.id.actionShowGObjectSettings);
        tapRow(PropertyType.DATETIME_DATA);
        ViewGroup kinds = popup().findViewById(R.id.llMain);
        // The kind is found by its tag rather than its position; tag "1" is the kind saved as
        // DaysFromToday.
        for (int i = 0; i < kinds.getChildCount(); i++) {
            if ("1".equals(kinds.getChildAt(i).getTag())) kinds.getChildAt(i).performClick();
        }
        frame();
        EditText days = popup().findViewById(R.id.etNumberOfDays);
        days.setText("3");
        days.onEditorAction(EditorInfo.IME_ACTION_DONE);
        days.setText("12345678901"); // too many days: the 3 stays
        days.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The field still shows 3 after the refused number.
        assertEquals("3", days.getText().toString());
        // Two steps back to the property rows.
        back();
        back();
        tapRow(PropertyType.DATETIME_DATE_FORMAT);
        // Position 2 of the format list is "EEEE, MMMM dd, yyyy".
        pick(2);
        back();
        inPopup(R.id.rbDateTimeTime24);
        assertEquals(Arrays.asList("DaysFromToday", "3", "Hours24"), Arrays.asList(date.getDateInfo(), date.getDateInfoValue(), date.getTimeFormat()));
        assertEquals("EEEE, MMMM dd, yyyy", date.getDateFormat());

        add(R.id.rbAddBarcodeObjects, 0);
        BarcodeData code = (BarcodeData) selected();
        menu(R.id.actionShowGObjectSettings);
        tapRow(PropertyType.BARCODE_TYPE);
        // Position 4 of the type list is Code128B, the same as entry 4 of the add menu.
        pick(4);
        back();
        inPopup(R.id.rbBarcodeSizeLarge);
        inPopup(R.id.rbBarcodeTextPosNone);
        inPopup(R.id.rbBarcodeHorRight);
        // Linking takes two taps: first the use-object button, then its row, which lists the
        // label's objects. Position 0 there is the address.
        inPopup(R.id.rbBarcodeUseObject);
        inPopup(R.id.rlUseObject);
        pick(0);
        assertEquals(Arrays.asList("Code128B", "Large", TextAlignment.None, HorizontalAlignment.Right),
                Arrays.asList(code.getType(), code.getSize(), code.getTextAlignment(), code.getHorizontalAlignment()));
        assertEquals(address.getId(), code.getReferenceId());
        // A linked barcode takes its text from the address object.
        assertEquals(address.getText(), code.getText());

        // Entry 14 of the barcode section is QR_Code.
        add(R.id.rbAddBarcodeObjects, 14);
        BarcodeData qr = (BarcodeData) selected();
        menu(R.id.actionShowGObjectSettings);
        inPopup(R.id.rbBarcodeVertBottom);
        // The use-data row shows the multi-line field where the 2D code's text is typed.
        inPopup(R.id.rlUseData);
        ((EditText) popup().findViewById(R.id.etBarcodeMultiline)).setText("https://example.org");
        assertEquals(VerticalAlignment.Bottom, qr.getVerticalAlignment());
        assertEquals("https://example.org", qr.getText());

        // Entry 0 of the shape section is the rectangle.
        add(R.id.rbAddShapeObjects, 0);
        BaseFillData rectangle = (BaseFillData) selected();
        menu(R.id.actionShowGObjectSettings);
        row(PropertyType.SHAPE_BORDER_WIDTH).findViewById(R.id.btnStepperPlus).performClick();
        // One plus gives a width of 2 in the units the user sees.
        assertEquals(2, rectangle.getUserFriendlyLineWidth());
        // The border switch is on for a new rectangle, so this tap turns it off.
        check(PropertyType.SHAPE_ISBORDER_VISIBLE);
        tapRow(PropertyType.SHAPE_FILL_COLOR);
        pick(2);
        assertFalse(rectangle.getBorderIsVisible());
        // The chosen fill has a non-zero alpha.
        assertNotEquals(0, Color.alpha(rectangle.getFill().getARGB()));
    }

    /** Job 12: select, resize, move, pinch to zoom and edit a text in place on the label. */
    @Test
    public void canvasSelectsResizesMovesZoomsAndEditsInPlace() {
        start();
        tap(center());
        AddressData address = (AddressData) selected();
        // Selecting an object shows its floating context menu, which includes btnEdit.
        assertTrue(main.findViewById(R.id.btnEdit).isShown());
        Point handle = onSelected(0.5f, 1);
        // The handle in the middle of the bottom edge is drawn in the app's main colour.
        assertEquals(GBaseManager.appColorMain, picture(labelView).getPixel(handle.x, handle.y));

        float top = address.getTop();
        // Dragging from the middle moves the object 20 pixels up.
        drag(onSelected(0.5f, 0.5f), 0, -20);
        assertTrue(address.getTop() < top);
        float height = address.getHeight();
        // Dragging the bottom handle up makes the object less tall.
        drag(onSelected(0.5f, 1), 0, -30);
        assertTrue(address.getHeight() < height);

        TextView percent = main.findViewById(R.id.frLabelTxtSizeInPercent);
        // Spreading two fingers from 180 to 300 pixels apart zooms in.
        pinch(center(), 180, 300);
        assertTrue(manager().getScalePercentage() > 1);
        // The percentage label shows the scale times 100, cut to a whole number: a scale of 1.5
        // shows as "150%".
        assertEquals((int) (manager().getScalePercentage() * 100) + "%", percent.getText().toString());

        doubleTap(onSelected(0.5f, 0.5f));
        // A double tap opens an edit box inside the label view, found as the first shown EditText
        // in it.
        EditText inPlace = shown(labelView, EditText.class);
        inPlace.getText().replace(0, inPlace.length(), "Jo Doe");
        // A tap near the top left corner, away from the address, ends the edit and writes the text
        // to the object.
        tap(new Point(2, 2));
        assertEquals("Jo Doe", address.getText());
        assertTrue(drawn().contains("Jo Doe"));
        assertTrue(saved("Jo Doe").contains("<Text>Jo Doe</Text>"));
    }

    /** Job 12: the floating context menu, bring to front, send to back and the lock. */
    @Test
    public void contextMenuZOrderAndLock() {
        start();
        tap(center());
        // Copies the address, so paste has something to put down.
        click(R.id.btnCopy);
        tap(center());
        click(R.id.btnDelete);
        // After delete, one object is left on the label.
        assertEquals(1, elements().size());
        // a tap on the label where no object is: select all and unselect
        tap(center());
        click(R.id.btnSelectAll);
        assertTrue(manager().getIsSelectAllMode());
        click(R.id.btnUnselect);
        assertFalse(manager().getIsSelectAllMode());
        // Another tap on the empty label offers paste, which brings the count back to 2.
        tap(center());
        click(R.id.btnPaste);
        assertEquals(2, elements().size());
        tap(center());
        String address = selected().getId();
        // Cut removes the selected object and keeps it for paste, so the count goes 2, 1, 2.
        click(R.id.btnCut);
        assertEquals(1, elements().size());
        tap(center());
        click(R.id.btnPaste);
        assertEquals(2, elements().size());

        tap(center());
        Point above = onSelected(0.5f, 0);
        // 15 pixels above the top edge of the selected object lies the other object.
        above.y -= 15;
        tap(above); // another object while the menu is open: the menu closes
        tap(above);
        String top = selected().getId();
        // The edit button opens the properties popup of the selected object, recognised by the
        // text row it lists.
        click(R.id.btnEdit);
        assertTrue(AppRun.describe(popup()).contains(main.getString(R.string.pi_text_user_friendly_name)));
        popupDismiss();
        click(R.id.frLabelBtnBringToFront);
        // The list order is the drawing order: with two objects, index 1 is at the front and index
        // 0 at the back.
        assertEquals(top, ((BaseData) elements().get(1)).getId());
        click(R.id.frLabelBtnSendToBack);
        assertEquals(top, ((BaseData) elements().get(0)).getId());

        click(R.id.frLabelBtnLock);
        // While the label is locked, the add menu is disabled and dragging moves nothing.
        assertTrue(manager().isLock());
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.actionAddGObject).isEnabled());
        tap(center());
        float top0 = selected().getTop();
        drag(onSelected(0.5f, 0.5f), 0, -20);
        assertEquals(top0, selected().getTop(), 0);
        click(R.id.frLabelBtnLock);
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.actionAddGObject).isEnabled());
        // Waits until the file holds the address id; the object sent to the back is written before
        // it.
        String file = saved("<Id>" + address + "<");
        assertTrue(file.indexOf("<Id>" + top + "<") < file.indexOf("<Id>" + address + "<"));
    }

    /** Job 13: a continuous label's width, border, auto length and length handle; a custom size's length in inches and in mm. */
    @Test
    public void continuousAndCustomSizeSettingsChangeTheLabel() {
        start();
        // Category 6 and its first size hold the continuous label template picked here.
        View sizes = CatalogTest.openSize(main, CatalogTest.openCategory(main, 6), 0);
        ((RecyclerView) sizes.findViewById(R.id.rvTemplates)).getChildAt(0).performClick();
        CatalogTest.home(main);
        frame();
        ContinuousLabelEsselte continuous = (ContinuousLabelEsselte) main.getCurrentEditedLabel().getBaseLabel();
        click(R.id.btnContLabelSettings);
        // The settings popup shows the current width, 1/2".
        assertTrue(AppRun.describe(popup()).contains("1/2\""));
        inPopup(R.id.rlContWidth);
        pick(2);
        // Position 2 of the width list is one inch. At 1440 twips to the inch, 1440 × 25.4 / 1440
        // = 25.4, which rounds to 25 mm, and the label name shows 1".
        assertEquals(25, Math.round(continuous.getLabelHeightTWIPS() * 25.4 / 1440));
        assertTrue(AppRun.describe(main.findViewById(R.id.frLabelTxtLabelName)).contains("1\""));
        // btnHide closes the open list so that the next row can be tapped.
        inPopup(R.id.btnHide);
        inPopup(R.id.rlBorder);
        ((ViewGroup) popup().findViewById(R.id.llBordersContainer)).getChildAt(3).performClick();
        inPopup(R.id.btnHide);
        // Read before the tap, because the row flips it.
        boolean auto = continuous.getIsAutoLabel();
        inPopup(R.id.rlLabelIsAuto);
        assertEquals("Line", continuous.getStyle());
        assertEquals(60, continuous.getBorderWidth(), 0);
        assertEquals(!auto, continuous.getIsAutoLabel());
        // a border sample made in code has no style yet and shows its word inside it
        ContinuousBorderView sample = new ContinuousBorderView(main);
        sample.layout(0, 0, 200, 40);
        Bitmap none = picture(sample);
        // The sample is not empty: it differs from a blank bitmap of the same size.
        assertFalse(none.sameAs(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)));
        popupDismiss();
        float length = continuous.getLabelWidthTWIPS();
        // Dragging the length handle 40 pixels left shortens the label and switches off the auto
        // length.
        drag(lengthHandle(), -40, 0);
        assertTrue(continuous.getLabelWidthTWIPS() < length);
        assertFalse(continuous.getIsAutoLabel());

        // the advanced tab's auto row, offered on continuous labels
        tap(center());
        menu(R.id.actionShowGObjectSettings);
        inPopup(R.id.btnAdvancedProps);
        // Read before the tap, because the row flips it.
        auto = selected().getIsAuto();
        inPopup(R.id.rlIsAuto);
        assertEquals(!auto, selected().getIsAuto());
        popupDismiss();

        sizes = CatalogTest.openSize(main, CatalogTest.openCategory(main, 6), 0);
        // A blank of custom size with a length of 1, which is in inches while metric is off.
        sizes.findViewById(R.id.rbBlankContCustom).performClick();
        ((EditText) sizes.findViewById(R.id.etBlankLabelLength)).setText("1");
        sizes.findViewById(R.id.btnCreateBlank).performClick();
        CatalogTest.home(main);
        frame();
        CustomSizeLabel custom = (CustomSizeLabel) main.getCurrentEditedLabel().getBaseLabel();
        drag(lengthHandle(), 40, 0);
        // Dragging 40 pixels right makes the label longer than 1.1 inches (1584 twips).
        assertTrue(custom.getLabelWidthTWIPS() > 1.1f * 1440);
        click(R.id.btnContLabelSettings);
        inPopup(R.id.btnStepperPlus);
        EditText field = popup().findViewById(R.id.txtEditValue);
        // The field shows the length in inches with two decimals: twips / 1440.
        assertEquals(String.format("%.2f", custom.getLabelWidthTWIPS() / 1440), field.getText().toString());
        field.setText("2.5");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // 2.5 inches are 3600 twips.
        assertEquals(2.5f * 1440, custom.getLabelWidthTWIPS(), 1);
        popupDismiss();
        // the units of the settings screen: millimetres, the field in cm
        Catalog.setIsUseMetric(true);
        click(R.id.btnContLabelSettings);
        field = popup().findViewById(R.id.txtEditValue);
        assertEquals("6.35", field.getText().toString());
        field.setText("10");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // 10 cm are 100 mm, so 100 × 1440 / 25.4 ≈ 5669.3 twips, and the file stores the rounded
        // 5669.
        assertEquals(100 * 1440 / 25.4f, custom.getLabelWidthTWIPS(), 1);
        assertTrue(saved("<LabelLength>").contains("<LabelLength>" + Math.round(100 * 1440 / 25.4f)));
    }

    /** Job 13: a barcode on a continuous label of fixed length keeps its width when the label is opened again. */
    @Test
    public void continuousLabelBarcodeKeepsItsWidthWhenOpenedAgain() {
        start();
        View sizes = CatalogTest.openSize(main, CatalogTest.openCategory(main, 6), 0);
        ((RecyclerView) sizes.findViewById(R.id.rvTemplates)).getChildAt(0).performClick();
        frame();
        click(R.id.btnContLabelSettings);
        // Switches off the auto length, so the label keeps a fixed length.
        inPopup(R.id.rlLabelIsAuto);
        popupDismiss();
        add(R.id.rbAddBarcodeObjects, 0);
        float width = selected().getWidth();
        saved("<BarcodeData>");
        // The next start() clears the current label, so nothing of the old label is held in memory
        // when the app runs again.
        app.stop().destroy();
        start();
        // The barcode is the last element, the one added above.
        assertEquals(width, ((BarcodeData) elements().get(elements().size() - 1)).getWidth(), 1);
    }

    private void start() {
        // a new process: no label or edited object held in memory from an earlier test
        Catalog.setCurrentLabel(null);
        AcMain.lastEditedObjectId = "";
        app = AppRun.start();
        main = app.get();
        // The view that all touch helpers send events to and that drawn() reads.
        labelView = main.findViewById(R.id.frLabelViewLabel);
        // The first frame draws the label before any tap, so the view knows its visible area.
        frame();
    }

    /** Half a second of the screen's life: the main looper and a redraw each 50 ms. */
    private void frame() {
        View root = main.getWindow().getDecorView();
        // One bitmap the size of the window is drawn over again in each of the ten rounds.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            // Pending main-looper work runs before each draw, and the clock then moves 50 ms; ten
            // rounds make 500 ms.
            AppRun.idle();
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static Bitmap picture(View view) {
        // Drawing also gives the view the redraw that a screen would.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The texts that the label view draws. */
    private List<String> drawn() {
        List<String> texts = new ArrayList<>();
        // Only the drawText(String, float, float, Paint) overload is recorded.
        labelView.draw(new Canvas(Bitmap.createBitmap(labelView.getWidth(), labelView.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }
        });
        return texts;
    }

    /** What a scanner reads from the selected Code 128 symbol, drawn four times as large, with a quiet zone. */
    private String scanned() throws Exception {
        Point from = onSelected(0, 0), to = onSelected(1, 1);
        // For a selection of 100 by 30 pixels the picture is 480 by 120, with 40 white pixels on
        // each side as the quiet zone the reader needs.
        Bitmap picture = Bitmap.createBitmap((to.x - from.x) * 4 + 80, (to.y - from.y) * 4, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(picture);
        // The transforms apply in reverse order: the object's top left moves to (0,0), is scaled
        // by 4 and is then moved 40 pixels right.
        canvas.translate(40, 0);
        canvas.scale(4, 4);
        canvas.translate(-from.x, -from.y);
        canvas.clipRect(from.x + 2, from.y + 2, to.x - 2, to.y - 2); // not the selection frame
        labelView.draw(canvas);
        int width = picture.getWidth(), height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        // TRY_HARDER makes the reader spend more effort on this single image.
        return new Code128Reader().decode(image, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }

    /** An action bar item, as the user can tap it (only when enabled). */
    private void menu(int id) {
        // Fails the way a user would who cannot tap a disabled item, instead of clicking it
        // anyway.
        assertTrue(shadowOf(main).getOptionsMenu().findItem(id).isEnabled());
        shadowOf(main).clickMenuItem(id);
        frame();
    }

    /** An entry of a section of the add menu. */
    private void add(int section, int position) {
        menu(R.id.actionAddGObject);
        inPopup(section);
        pick(position);
    }

    private View popup() {
        // The content of the popup window that the app showed last.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private void popupDismiss() {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        frame();
    }

    private void inPopup(int id) {
        popup().findViewById(id).performClick();
        frame();
    }

    private void back() {
        inPopup(R.id.btnBackTo);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        frame();
    }

    /** Taps the row of the list or grid shown in the popup. */
    private void pick(int position) {
        // Popups keep hidden lists, so only the first shown one takes the pick.
        shadowOf(shown(popup(), AbsListView.class)).performItemClick(position);
        frame();
    }

    /** The row of the properties popup for the property. */
    private ViewGroup row(PropertyType type) {
        ViewGroup rows = popup().findViewById(R.id.llProperties);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows are GPropertiesMenuItem views matched by their property type, so their order
            // does not matter.
            if (((GPropertiesMenuItem) rows.getChildAt(i)).getPropertyType() == type) return (ViewGroup) rows.getChildAt(i);
        }
        throw new AssertionError("no row " + type);
    }

    private void tapRow(PropertyType type) {
        // A row's first child takes the tap that opens its sub-list.
        row(type).getChildAt(0).performClick();
        frame();
    }

    private void check(PropertyType type) {
        // rlCheckBox flips the row's switch.
        row(type).findViewById(R.id.rlCheckBox).performClick();
        frame();
    }

    /** The first shown view of the type inside the root. */
    private static <T extends View> T shown(View root, Class<T> type) {
        // Hidden subtrees are skipped; the search goes depth first, in child order.
        if (!root.isShown()) return null;
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = shown(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void grantRequestedPermission() {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
        // 0 is PackageManager.PERMISSION_GRANTED. The grant is also recorded in the shadow, so the
        // app's own permission check passes.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        frame();
    }

    /** The camera app answers: with the photo written where the intent says, or cancelled. */
    private void camera(Bitmap photo) throws Exception {
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo is written under tmp_images in the files folder, named by the last segment of
        // the EXTRA_OUTPUT Uri, which is where the app looks for it.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Paused and stopped as if the camera app were on top, then restarted and resumed after
        // the result, as on a phone.
        app.pause().stop();
        if (photo != null) write(photo, new File(main.getFilesDir(), "tmp_images/" + output.getLastPathSegment()));
        shadowOf(main).receiveResult(camera.intent, photo != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        app.restart().resume();
        frame();
    }

    private static void write(Bitmap picture, File file) throws Exception {
        // Creates the folder when it is missing.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private GBaseManager manager() {
        return labelView.getGManager();
    }

    private List<?> elements() {
        return main.getCurrentEditedLabel().getBaseLabel().getLabelElements();
    }

    private BaseData selected() {
        return (BaseData) manager().getEditingGObject().getDObject();
    }

    /** The middle of the label on the screen. */
    private Point center() {
        // The middle of the label in label units, converted to a screen point.
        return manager().convertPointForMenu(new Point((int) manager().getLabelWidth() / 2, (int) manager().getLabelHeight() / 2));
    }

    /** Where a point of the selected object is on the screen: 0,0 its top left, 1,1 its bottom right. */
    private Point onSelected(float fx, float fy) {
        Rect r = manager().getEditingGObject().getScaledRect();
        // fx and fy are fractions of the scaled rectangle: onSelected(0.5f, 1) is the middle of
        // the bottom edge.
        return manager().convertPointForMenu(new Point((int) (r.left + r.width() * fx), (int) (r.top + r.height() * fy)));
    }

    /** The scissors in the middle of a landscape label's cut edge. */
    private Point lengthHandle() {
        // The middle of the right edge, in label units.
        return manager().convertPointForMenu(new Point((int) manager().getLabelWidth(), (int) manager().getLabelHeight() / 2));
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) downAt = now;
        // A single pointer with no meta keys pressed.
        MotionEvent event = MotionEvent.obtain(downAt, now, action, x, y, 0);
        labelView.dispatchTouchEvent(event);
        event.recycle();
        // 30 ms on the looper let the view's timed handlers run between events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        picture(labelView); // the screen redraws between moves, so the handles follow the object
    }

    private void tap(Point p) {
        touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(MotionEvent.ACTION_UP, p.x, p.y);
        frame();
    }

    /** Then the time the label view waits before it places its edit box. */
    private void doubleTap(Point p) {
        // The first tap leaves out frame(): only about 60 ms pass before the second tap, whereas a
        // frame would let 500 ms pass, longer than Android's default double-tap timeout of 300 ms.
        touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(MotionEvent.ACTION_UP, p.x, p.y);
        tap(p);
        frame();
    }

    private void drag(Point from, int dx, int dy) {
        touch(MotionEvent.ACTION_DOWN, from.x, from.y);
        // Five moves in even steps: a dy of -20 passes through -4, -8, -12, -16 and -20.
        for (int i = 1; i <= 5; i++) touch(MotionEvent.ACTION_MOVE, from.x + dx * i / 5f, from.y + dy * i / 5f);
        touch(MotionEvent.ACTION_UP, from.x + dx, from.y + dy);
        frame();
    }

    /** Two fingers on a horizontal line through the point, moving from one distance apart to another. */
    private void pinch(Point c, float fromSpan, float toSpan) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second finger needs a pointer id of its own.
        fingers[1].id = 1;
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP name the finger by its index, shifted into the
        // action value.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP};
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step < actions.length; step++) {
            // Steps 0 and 1 keep fromSpan, steps 2 to 4 widen in thirds, and the rest keep toSpan:
            // 180, 180, 220, 260, 300, 300, 300.
            float span = fromSpan + (toSpan - fromSpan) * Math.max(0, Math.min(step - 1, 3)) / 3;
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = c.x - span / 2;
            at[1].x = c.x + span / 2;
            at[0].y = at[1].y = c.y;
            // Only the first down and the last up carry one finger; every event between them
            // carries two.
            int count = step == 0 || step == actions.length - 1 ? 1 : 2;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), actions[step], count, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
            labelView.dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
        frame();
    }

    /** The label file that the app writes when it goes to the background. */
    private String saved(String expected) {
        // Pausing makes the app write the label file.
        app.pause();
        // The file must hold the expected text and end in a closing Label tag, so it is not read
        // half-written.
        AppRun.waitUntil(() -> lastEdited().contains(expected) && lastEdited().trim().endsWith("Label>"), 10000);
        return lastEdited();
    }

    private String lastEdited() {
        StringBuilder out = new StringBuilder();
        // Every .DaltemexLbl file in the files folder is joined into one string.
        for (File file : main.getFilesDir().listFiles((dir, name) -> name.endsWith(".DaltemexLbl"))) {
            try {
                out.append(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            } catch (Exception e) {
                // An unreadable file gives "", so the poll in saved() tries again.
                return "";
            }
        }
        return out.toString();
    }
}
