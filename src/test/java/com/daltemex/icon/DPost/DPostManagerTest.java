package com.daltemex.icon.DPost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.util.Base64;

import com.daltemex.icon.R;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.data.addressbook.Address;
import com.daltemex.icon.data.addressbook.AddressBook;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.data.objects.InternetmarkeData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DPostStandIn;

/**
 * DPostManager against the Internetmarke stand-in: account, products, purchase and the stamp
 * label store.
 */
@RunWith(RobolectricTestRunner.class)
public class DPostManagerTest {
    private static final String TEMPLATE = "templates/Standard Address Label - Address.DaltemexLbl";

    private DPostStandIn standIn;
    private Context context;
    private DPostManager manager;
    private int events;

    @Before
    public void setUp() throws Exception {
        standIn = new DPostStandIn().start();
        standIn.addAccount("anna", "secret", 1000);
        System.setProperty("dpost.url", standIn.getUrl());
        context = RuntimeEnvironment.getApplication();
        AppConfig.initApplicationData(context);
        manager = restart();
    }

    @After
    public void tearDown() {
        standIn.stop();
        System.clearProperty("dpost.url");
        AddressBook.setAllChecked(false);
    }

    /** A fresh manager over the stored settings, as after an app restart. */
    private DPostManager restart() throws Exception {
        Field instance = DPostManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppConfig.init(context, false);
        events = 0;
        DPostManager fresh = DPostManager.getInstance();
        fresh.setOnPostExecute(() -> events++);
        fresh.init(context);
        return fresh;
    }

    /** Runs the main looper until the post-execute callback has come count times in all. */
    private void awaitEvents(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (events < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(count, events);
    }

    private void signIn(String user, String password) throws InterruptedException {
        manager.login(user, password);
        awaitEvents(events + 1);
    }

    private static List<String> names(List<DPostSalesProductItem> items) {
        List<String> names = new ArrayList<>();
        for (DPostSalesProductItem item : items) {
            names.add(item.getName());
        }
        return names;
    }

    private Label template() {
        Label label = new Label();
        label.loadFromAssets(context, TEMPLATE, null);
        return label;
    }

    private static Address check(String name, String street, int position) {
        Address address = new Address(String.valueOf(position), name, "", street, "Bonn", "NRW", "53111", "DE", Address.TYPE_HOME);
        AddressBook.setChecked(address, true, position);
        return address;
    }

    private static Bitmap decode(String base64) {
        byte[] png = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Test
    public void signInIsKeptOverARestartAndSignOutDropsIt() throws Exception {
        signIn("anna", "wrong");
        assertFalse(manager.getIsSignedIn());
        assertEquals(context.getString(R.string.pi_unknow_user_or_invalide_pwd), manager.getErrorMessage());

        signIn("anna", "secret");
        assertTrue(manager.getIsSignedIn());
        assertEquals("", manager.getErrorMessage());
        assertEquals("anna", manager.getLogin());
        assertEquals(String.format("%.2f €", 10f), manager.getBalanceFormatted());

        manager = restart();
        assertTrue(manager.isAuthentificating());
        awaitEvents(1);
        assertFalse(manager.isAuthentificating());
        assertTrue(manager.getIsSignedIn());

        manager.unlogin();
        assertFalse(manager.getIsSignedIn());
        assertEquals("", manager.getLogin());
        manager = restart();
        assertFalse(manager.isAuthentificating());
        assertFalse(manager.getIsSignedIn());
    }

    @Test
    public void productListPreviewAndCachedList() throws Exception {
        manager.getProductList();
        assertTrue(manager.getIsLoadingProductList());
        awaitEvents(1);
        assertFalse(manager.getIsLoadingProductList());
        assertEquals(Arrays.asList("Standardbrief", "Kompaktbrief", "Großbrief"), names(manager.getNationalProductItems()));
        assertEquals(Arrays.asList("Standardbrief International", "Kompaktbrief International"), names(manager.getInternationalProductItems()));

        manager.setSelectedProdWSID("1");
        List<DPostSalesProductItem> subProducts = manager.getSubProductItems();
        assertEquals(Arrays.asList("Standardbrief", "Standardbrief + Einschreiben Einwurf"), names(subProducts));
        assertEquals("1002", subProducts.get(1).getId());
        assertEquals(3.2f, subProducts.get(1).getFloatPrice(), 0.001f);

        manager.getProductPreview("1002");
        awaitEvents(2);
        Bitmap preview = BitmapFactory.decodeStream(new URL(manager.pathToImage).openStream());
        assertEquals(400, preview.getWidth());
        manager.getProductPreview("999");
        awaitEvents(3);
        assertEquals("", manager.pathToImage);

        manager = restart();
        manager.loadCachedSalesProducts(context);
        assertEquals(3, manager.getNationalProductItems().size());
    }

    @Test
    public void purchasePutsOneStampPerCheckedAddressOnTheLabelOnlyWithEnoughBalance() throws Exception {
        signIn("anna", "secret");
        manager.getProductList();
        awaitEvents(2);
        manager.setSelectedProdWSID("1");
        manager.setSelectedSalesItem(manager.getSubProductItems().get(0));
        Address first = check("Erika Muster", "Hauptstr. 1", 0);
        Address second = check("Max Muster", "Nebenweg 2", 1);

        Label label = template();
        manager.isAddingObject = true;
        manager.setIsMerge(false);
        manager.setIsStampWasBought(false);
        manager.setData(label, 1f);
        manager.buyInternetMarke(context, manager.getSelectedSalesItem().getFloatPrice());
        awaitEvents(3);

        assertTrue(manager.isStampWasBought());
        assertEquals(830, standIn.getBalance("anna"));
        assertEquals(String.format("%.2f €", 8.3f), manager.getBalanceFormatted());
        assertTrue(label.getBaseLabel().hasInternetMarke());
        InternetmarkeData stamp = label.getBaseLabel().getInternetmarkeData();
        List<String> stamps = stamp.getDataExtendedItems();
        assertEquals(2, stamps.size());
        assertNotEquals(stamps.get(0), stamps.get(1));
        assertEquals(400, decode(stamps.get(1)).getWidth());
        assertEquals(Arrays.asList(first.getPrintableString(), second.getPrintableString()), stamp.getAddressItems());

        String fileName = new File(label.getFileName()).getName();
        assertEquals(Arrays.asList(fileName), Arrays.asList(manager.getDPostFolderContent(context)));
        Label saved = new Label();
        assertTrue(saved.loadDPostTempalte(context, fileName));
        assertTrue(saved.getBaseLabel().hasInternetMarke());
        assertEquals(2, saved.getBaseLabel().getSlaveItemsCount());

        // Printing the second stamp shows it with its address and marks it printed.
        manager.applyDPostStamp(label, 1, true);
        assertEquals(stamps.get(1), stamp.getBase64Data());
        assertEquals(second.getPrintableString(), label.getBaseLabel().getAddressInsertableObjects(false).get(0).getText());
        assertFalse(label.getBaseLabel().getIsPrintedItem(0));
        assertTrue(label.getBaseLabel().getIsPrintedItem(1));

        // Two stamps at 0.85 € cost more than 1.00 €: refused, nothing changes.
        standIn.addAccount("bob", "pw", 100);
        signIn("bob", "pw");
        Label other = template();
        manager.setIsStampWasBought(false);
        manager.setData(other, 1f);
        manager.buyInternetMarke(context, 0.85f);
        awaitEvents(events + 1);
        assertFalse(manager.isStampWasBought());
        assertEquals("Insufficient wallet balance", manager.getErrorMessage());
        assertEquals(100, standIn.getBalance("bob"));
        assertFalse(other.getBaseLabel().hasInternetMarke());
        assertEquals(1, manager.getDPostFolderContent(context).length);
    }

    @Test
    public void stampLabelStoreSavesRenamesAndDeletes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Bitmap mark = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        mark.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        mark.compress(Bitmap.CompressFormat.PNG, 100, png);
        String stamp = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);

        Label label = template();
        label.getBaseLabel().addInternetMarkeObject(new PointF(2040, 1517),
                new ArrayList<>(Arrays.asList(stamp, stamp)), new ArrayList<>(Arrays.asList("A", "B")));
        label.setFileName("Parcel.DaltemexLbl");
        manager.saveLabel(activity, label, false, false);
        assertEquals(Arrays.asList("Parcel.DaltemexLbl"), Arrays.asList(manager.getDPostFolderContent(activity)));
        assertFalse(manager.isNameAvailable(activity, "Parcel"));
        assertTrue(manager.isNameAvailable(activity, "Letter"));

        // Saving again replaces the file.
        label.getBaseLabel().setSelectedItemValue(0, false);
        manager.saveLabel(activity, label, false, false);
        Label saved = new Label();
        assertTrue(saved.loadDPostTempalte(activity, "Parcel.DaltemexLbl"));
        assertTrue(saved.getBaseLabel().hasInternetMarke());
        assertFalse(saved.getBaseLabel().getIsSelectedItem(0));

        manager.renameFile(activity, "Parcel", "Letter");
        assertEquals(Arrays.asList("Letter.DaltemexLbl"), Arrays.asList(manager.getDPostFolderContent(activity)));
        manager.deleteFile(activity, "Letter");
        assertEquals(0, manager.getDPostFolderContent(activity).length);
    }
}
