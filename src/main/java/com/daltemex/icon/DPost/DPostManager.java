package com.daltemex.icon.DPost;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.daltemex.icon.R;
import com.daltemex.icon.constants.Paths;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.core.FileIO;
import com.daltemex.icon.data.addressbook.Address;
import com.daltemex.icon.data.addressbook.AddressBook;
import com.daltemex.icon.data.commons.BaseTextData;
import com.daltemex.icon.data.commons.Enums;
import com.daltemex.icon.data.labels.BaseLabel;
import com.daltemex.icon.data.labels.Label;
import com.daltemex.icon.data.labels.catalog.Catalog;
import com.daltemex.icon.data.objects.InternetmarkeData;
import com.daltemex.icon.merge.MergeManager;
import com.daltemex.icon.util.LocalizationManager;
import com.daltemex.icon.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Singleton for the Deutsche Post Internetmarke account: sign-in, wallet balance, the product
 * list, the stamp preview and the purchase, plus the store of stamp labels in the dpost_templates
 * folder. Each request runs in an AsyncTask; the pre and post callbacks are called on the UI
 * thread around it.
 */
public class DPostManager {

    public interface onPreExecute {
        void onEvent();
    }

    public interface onPostExecute {
        void onEvent();
    }

    private static final String LOGIN_KEY = "DPOST_LOGIN";
    private static final String PASSWORD_KEY = "DPOST_PASSWORD";
    private static final String ONE_CLICK_NAMESPACE = "http://oneclickforapp.dpag.de/V3";
    private static final int TIMEOUT = 30000;

    /**
     * The addresses of the shop service and of the product list service. The system property
     * dpost.url (scheme, host and port, e.g. "http://127.0.0.1:8080") replaces both hosts and
     * keeps their paths.
     */
    private String oneClickUrl = "https://internetmarke.deutschepost.de/OneClickForAppV3/OneClickForAppServiceV3";
    private String prodWSUrl = "https://prodws.deutschepost.de:8443/ProdWSProvider_1_1/prodws";

    private static DPostManager instance;

    public static DPostManager getInstance() {
        if (instance == null) {
            instance = new DPostManager();
        }
        return instance;
    }

    public boolean isAddingObject;
    /**
     * URL of the preview PNG of the last getProductPreview; "" when there is none.
     */
    public String pathToImage = "";
    public Bitmap zeroStateBitmap;

    private Context context;
    private onPreExecute preExecuteListener;
    private onPostExecute postExecuteListener;

    private String userToken = "";
    /**
     * Euro cents, as the service reports it.
     */
    private int walletBalance;
    private String errorMessage = "";
    private boolean isAuthentificating;

    private ArrayList<DPostSalesProductItem> salesProducts = new ArrayList<>();
    private boolean isLoadingProductList;
    private String selectedProdWSID = "";
    private DPostSalesProductItem selectedSalesItem;
    private boolean showMaximbriefCheck;
    private boolean useMaximbrief;

    private Label editedLabel;
    private boolean isMerge;
    private boolean isStampWasBought;

    /**
     * A stored account is signed in again in the background, so the token and the balance are
     * fresh; isAuthentificating is true meanwhile.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        if (zeroStateBitmap == null) {
            zeroStateBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.dpost_zero_state);
        }

        String login = AppConfig.getString(LOGIN_KEY);
        String password = AppConfig.getString(PASSWORD_KEY);
        if (!getIsSignedIn() && !isAuthentificating && login.length() > 0 && password.length() > 0) {
            new AuthenticateTask(login, password).execute();
        }
    }

    public void setOnPreExecute(onPreExecute listener) {
        preExecuteListener = listener;
    }

    public void setOnPostExecute(onPostExecute listener) {
        postExecuteListener = listener;
    }

    private void raisePreExecute() {
        if (preExecuteListener != null) {
            preExecuteListener.onEvent();
        }
    }

    private void raisePostExecute() {
        if (postExecuteListener != null) {
            postExecuteListener.onEvent();
        }
    }

    //region account
    public void login(String login, String password) {
        new AuthenticateTask(login, password).execute();
    }

    /**
     * The service keeps no session to end, so the token and the stored account are dropped here.
     */
    public void unlogin() {
        raisePreExecute();
        userToken = "";
        walletBalance = 0;
        errorMessage = "";
        AppConfig.putString(LOGIN_KEY, "");
        AppConfig.putString(PASSWORD_KEY, "");
        AppConfig.save();
        raisePostExecute();
    }

    public boolean getIsSignedIn() {
        return userToken.length() > 0;
    }

    public boolean isAuthentificating() {
        return isAuthentificating;
    }

    public String getLogin() {
        return AppConfig.getString(LOGIN_KEY);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getBalanceFormatted() {
        return String.format("%.2f €", walletBalance / 100f);
    }

    private class AuthenticateTask extends AsyncTask<Void, Void, HashMap<String, String>> {
        private final String login;
        private final String password;
        private String networkError = "";

        AuthenticateTask(String login, String password) {
            this.login = login;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            isAuthentificating = true;
            raisePreExecute();
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... params) {
            try {
                String response = post(oneClickUrl, "<AuthenticateUserRequest xmlns=\"" + ONE_CLICK_NAMESPACE + "\">"
                        + "<username>" + TextUtils.htmlEncode(login) + "</username>"
                        + "<password>" + TextUtils.htmlEncode(password) + "</password>"
                        + "</AuthenticateUserRequest>");
                return DPostResponseParser.parseAuth(response);
            } catch (IOException e) {
                networkError = e.toString();
                return null;
            }
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            isAuthentificating = false;
            if (result == null) {
                errorMessage = networkError;
            } else if (getValue(result, "userToken").length() > 0) {
                userToken = getValue(result, "userToken");
                walletBalance = parseCents(getValue(result, "walletBalance"));
                errorMessage = "";
                AppConfig.putString(LOGIN_KEY, login);
                AppConfig.putString(PASSWORD_KEY, password);
                AppConfig.save();
            } else if (getValue(result, "faultcode").endsWith("Locked")) {
                // The service locks an account for a while after repeated wrong passwords.
                errorMessage = LocalizationManager.getInstance().getDpostUserTemporaryLocked();
            } else {
                // The service answers a wrong login or password with a fault.
                errorMessage = LocalizationManager.getInstance().getDpostUnknownUserPassword();
            }
            raisePostExecute();
        }
    }
    //endregion

    //region products
    /**
     * Asks the service for the products again; the answer replaces the lists and the cached copy.
     * A failed request keeps the lists as they are.
     */
    public void getProductList() {
        new ProductListTask().execute();
    }

    public boolean getIsLoadingProductList() {
        return isLoadingProductList;
    }

    public ArrayList<DPostSalesProductItem> getNationalProductItems() {
        return getBasicProducts("national");
    }

    public ArrayList<DPostSalesProductItem> getInternationalProductItems() {
        return getBasicProducts("international");
    }

    private ArrayList<DPostSalesProductItem> getBasicProducts(String destination) {
        ArrayList<DPostSalesProductItem> result = new ArrayList<>();
        for (DPostSalesProductItem item : salesProducts) {
            if (item.isBasicProductItem && destination.equals(item.getDestination())) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * The sales products that refer to the product chosen in the first step.
     */
    public ArrayList<DPostSalesProductItem> getSubProductItems() {
        ArrayList<DPostSalesProductItem> result = new ArrayList<>();
        for (DPostSalesProductItem item : salesProducts) {
            if (!item.isBasicProductItem && item.hasProdWSIDInAccountReferences(selectedProdWSID)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Fills the lists from the copy of the last answer, unless they are filled already.
     */
    public void loadCachedSalesProducts(Context context) {
        File file = new File(context.getFilesDir(), Paths.DPOST_STRUCTURE_FILE_NAME);
        if (!salesProducts.isEmpty() || !file.exists()) {
            return;
        }
        byte[] data = FileIO.readDataFile(file.getPath());
        if (data != null) {
            salesProducts = DPostResponseParser.parseProductList(new String(data, StandardCharsets.UTF_8));
        }
    }

    private class ProductListTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            isLoadingProductList = true;
            raisePreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                return post(prodWSUrl, "<getProductListRequest/>");
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        protected void onPostExecute(String response) {
            ArrayList<DPostSalesProductItem> items = DPostResponseParser.parseProductList(response);
            if (!items.isEmpty()) {
                salesProducts = items;
                try {
                    FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), Paths.DPOST_STRUCTURE_FILE_NAME));
                    try {
                        out.write(response.getBytes("UTF-8"));
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            isLoadingProductList = false;
            raisePostExecute();
        }
    }

    /**
     * Sets pathToImage to the link of the product's preview PNG, or to "" when there is none.
     */
    public void getProductPreview(final String productId) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                raisePreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                try {
                    String response = post(oneClickUrl, "<RetrievePreviewVoucherPNGRequest xmlns=\"" + ONE_CLICK_NAMESPACE + "\">"
                            + "<productCode>" + TextUtils.htmlEncode(productId) + "</productCode>"
                            + "</RetrievePreviewVoucherPNGRequest>");
                    return getValue(DPostResponseParser.parseProductPreview(response), "link");
                } catch (IOException e) {
                    e.printStackTrace();
                    return "";
                }
            }

            @Override
            protected void onPostExecute(String link) {
                pathToImage = link;
                raisePostExecute();
            }
        }.execute();
    }

    public void setSelectedProdWSID(String prodWSID) {
        selectedProdWSID = prodWSID;
    }

    public DPostSalesProductItem getSelectedSalesItem() {
        return selectedSalesItem;
    }

    public void setSelectedSalesItem(DPostSalesProductItem item) {
        selectedSalesItem = item;
    }

    /**
     * Applies the Maxibrief choice to the item while the check box is offered.
     */
    public void updateSalesItemIfNeeded(DPostSalesProductItem item) {
        if (item != null && showMaximbriefCheck) {
            item.setMaxibriefApplied(useMaximbrief);
        }
    }

    public boolean getShowMaximbriefCheck() {
        return showMaximbriefCheck;
    }

    public void setShowMaximbriefCheck(boolean show) {
        showMaximbriefCheck = show;
    }

    public void setUseMaximbrief(boolean use) {
        useMaximbrief = use;
    }
    //endregion

    //region purchase
    /**
     * Buys one stamp of the selected sales item at amount euro for each checked address (each
     * checked data row when merging), at least one. The stamps go onto the label given to setData,
     * which is then kept in the dpost_templates folder.
     */
    public void buyInternetMarke(Context context, float amount) {
        int count = isMerge ? MergeManager.getInstance().getCheckedDataRowsCount() : AddressBook.getCheckedAddressesCount();
        new BuyTask(context.getApplicationContext(), selectedSalesItem.getId(), Math.round(amount * 100), Math.max(count, 1)).execute();
    }

    public boolean isStampWasBought() {
        return isStampWasBought;
    }

    public void setIsStampWasBought(boolean value) {
        isStampWasBought = value;
    }

    private class BuyTask extends AsyncTask<Void, Void, ArrayList<String>> {
        private final Context context;
        private final String productCode;
        private final int priceCents;
        private final int count;
        /** The balance after the checkout, null until the checkout has answered. */
        private Integer balance;

        BuyTask(Context context, String productCode, int priceCents, int count) {
            this.context = context;
            this.productCode = productCode;
            this.priceCents = priceCents;
            this.count = count;
        }

        @Override
        protected void onPreExecute() {
            raisePreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            try {
                String response = post(oneClickUrl, "<CreateShopOrderIdRequest xmlns=\"" + ONE_CLICK_NAMESPACE + "\">"
                        + "<userToken>" + TextUtils.htmlEncode(userToken) + "</userToken>"
                        + "</CreateShopOrderIdRequest>");
                String shopOrderId = DPostResponseParser.parseShopOrderID(response).get("shopOrderId");
                if (shopOrderId == null || shopOrderId.length() == 0) {
                    return null;
                }

                StringBuilder request = new StringBuilder();
                request.append("<CheckoutShoppingCartPNGRequest xmlns=\"").append(ONE_CLICK_NAMESPACE).append("\">");
                request.append("<userToken>").append(TextUtils.htmlEncode(userToken)).append("</userToken>");
                request.append("<shopOrderId>").append(TextUtils.htmlEncode(shopOrderId)).append("</shopOrderId>");
                for (int i = 0; i < count; i++) {
                    request.append("<positions><productCode>").append(TextUtils.htmlEncode(productCode)).append("</productCode></positions>");
                }
                request.append("<total>").append(priceCents * count).append("</total>");
                request.append("</CheckoutShoppingCartPNGRequest>");

                HashMap<String, String> result = DPostResponseParser.parseBuyStamp(post(oneClickUrl, request.toString()));
                String link = getValue(result, "link");
                if (link.length() == 0) {
                    return null;
                }
                balance = parseCents(getValue(result, "walletBalance"));
                return downloadStamps(context, link);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * A refused purchase leaves the label as it is; the screens only close.
         */
        @Override
        protected void onPostExecute(ArrayList<String> stamps) {
            // A checkout that was charged updates the balance, even when its stamps were not fetched.
            if (balance != null) {
                walletBalance = balance;
            }
            if (stamps != null && stamps.size() > 0) {
                putStampsOnLabel(context, stamps);
                isStampWasBought = true;
            }
            raisePostExecute();
        }
    }

    /**
     * Saves the zip behind link and returns its PNG entries base64 encoded, in zip order.
     */
    private ArrayList<String> downloadStamps(Context context, String link) throws IOException {
        File zipFile = new File(context.getFilesDir(), Paths.TMP_DPOST_DOWNLOADED_FILE);
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        byte[] data = readAll(connection.getInputStream());
        connection.disconnect();
        FileOutputStream out = new FileOutputStream(zipFile);
        try {
            out.write(data);
        } finally {
            out.close();
        }

        ArrayList<String> stamps = new ArrayList<>();
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.getName().toLowerCase().endsWith(".png")) {
                    stamps.add(Base64.encodeToString(readAll(zip), Base64.DEFAULT));
                }
            }
        } finally {
            zip.close();
        }
        return stamps;
    }

    /**
     * One stamp per address: the checked addresses in order; stamps beyond them (or all, with no
     * address checked) keep the text of the label's address object. Merged labels take their
     * addresses from the data rows, so they get none.
     */
    private void putStampsOnLabel(Context context, ArrayList<String> stamps) {
        BaseLabel baseLabel = editedLabel.getBaseLabel();
        ArrayList<String> addressItems = null;
        if (!isMerge) {
            ArrayList<Address> checkedAddresses = AddressBook.getCheckedAddresses();
            ArrayList<BaseTextData> addressObjects = baseLabel.getAddressInsertableObjects(false);
            String labelAddress = addressObjects.size() > 0 ? addressObjects.get(0).getText() : "";
            addressItems = new ArrayList<>();
            for (int i = 0; i < stamps.size(); i++) {
                addressItems.add(i < checkedAddresses.size() ? checkedAddresses.get(i).getPrintableString() : labelAddress);
            }
        }

        Point size = Utility.getResultImageSize(selectedSalesItem.getId());
        PointF sizeTw = new PointF(size.x, size.y);
        InternetmarkeData stampData = isAddingObject
                ? baseLabel.addInternetMarkeObject(sizeTw, stamps, addressItems)
                : baseLabel.changeInternetMarkeContent(sizeTw, stamps, addressItems);
        if (stampData != null) {
            DPostSalesProductItem product = getProductItem(selectedProdWSID);
            stampData.setType(product != null ? product.getName() : "");
            stampData.setSubtype(selectedSalesItem.getName());
        }
        applyDPostStamp(editedLabel, 0, false);

        // Bought stamps never replace another stamp label: a name in use gets a number. Default
        // templates keep their name unchecked, so a taken one is numbered from a label of that
        // name.
        String name = Utility.removeWrongFileNameCharacters(Catalog.getLocalizaedLabelName(context, editedLabel, true), false);
        if (!Catalog.isDPostLabelNameAvailable(context, name)) {
            editedLabel.setFileName(name + Paths.EXTENTION);
            editedLabel.labelStorage = Enums.LabelStorage.Unknown;
            name = Utility.removeWrongFileNameCharacters(Catalog.getLocalizaedLabelName(context, editedLabel, true), false);
        }
        editedLabel.saveToDPost(context, name);
    }

    private DPostSalesProductItem getProductItem(String prodWSID) {
        for (DPostSalesProductItem item : salesProducts) {
            if (prodWSID.equals(item.getProdWSID())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Shows the stamp at index, with its address in the label's address object. Printing marks
     * the stamp as printed. Indexes beyond the bought stamps leave the label as it is.
     */
    public void applyDPostStamp(Label label, int index, boolean isPrinting) {
        BaseLabel baseLabel = label.getBaseLabel();
        if (!baseLabel.hasInternetMarke() || baseLabel.isZeroDPostLabel()) {
            return;
        }
        InternetmarkeData stampData = baseLabel.getInternetmarkeData();
        ArrayList<String> stamps = stampData.getDataExtendedItems();
        if (stamps == null || index < 0 || index >= stamps.size()) {
            return;
        }
        stampData.setBase64Data(stamps.get(index));

        ArrayList<String> addressItems = stampData.getAddressItems();
        ArrayList<BaseTextData> addressObjects = baseLabel.getAddressInsertableObjects(false);
        if (addressItems != null && index < addressItems.size() && addressObjects.size() > 0) {
            addressObjects.get(0).setDPostValue(addressItems.get(index));
        }

        ArrayList<Boolean> printedItems = stampData.getPrintedItems();
        if (isPrinting && printedItems != null && index < printedItems.size()) {
            printedItems.set(index, true);
            baseLabel.setChangesWereMade(true);
        }
    }

    public Label getEditedLabel() {
        return editedLabel;
    }

    /**
     * The label the stamps are bought for. The scale is not kept: the product steps check the fit
     * through GBaseManager.currentManager, which the callers set.
     */
    public void setData(Label label, float scale) {
        editedLabel = label;
    }

    public boolean getIsMerge() {
        return isMerge;
    }

    public void setIsMerge(boolean isMerge) {
        this.isMerge = isMerge;
    }
    //endregion

    //region stamp labels
    private File getDPostFolder(Context context) {
        return context.getDir(Paths.DPOSTFOLDER, Context.MODE_PRIVATE);
    }

    /**
     * File names with extension; never null.
     */
    public String[] getDPostFolderContent(Context context) {
        String[] names = getDPostFolder(context).list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(Paths.EXTENTION);
            }
        });
        return names != null ? names : new String[0];
    }

    /**
     * Only labels that carry bought stamps belong to the folder.
     */
    public void saveLabel(Context context, Label label, boolean canUpdateAdapters, boolean isMerge) {
        if (label.getBaseLabel().hasInternetMarke() && !label.getBaseLabel().isZeroDPostLabel()) {
            saveLabelForced(context, label, canUpdateAdapters, isMerge);
        }
    }

    /**
     * Writes the label under its own name, replacing the file of that name.
     */
    public void saveLabelForced(Context context, Label label, boolean canUpdateAdapters, boolean isMerge) {
        String name = label.getFileNameWithoutExtension();
        // saveToDPost leaves an existing file as it is.
        new File(getDPostFolder(context), name + Paths.EXTENTION).delete();
        label.saveToDPost(context, name);
    }

    public boolean isNameAvailable(Activity activity, String name) {
        return Catalog.isDPostLabelNameAvailable(activity, name);
    }

    /**
     * Names are without extension. A favourite stays a favourite, and the label in the editor
     * follows the new name.
     */
    public void renameFile(Activity activity, String oldName, String newName) {
        File from = new File(getDPostFolder(activity), oldName + Paths.EXTENTION);
        File to = new File(getDPostFolder(activity), newName + Paths.EXTENTION);
        if (!from.renameTo(to)) {
            return;
        }
        if (Catalog.removeFromFavorites(from.getAbsolutePath(), false)) {
            Label label = new Label();
            if (label.loadDPostTempalte(activity, to.getName())) {
                Catalog.addToFavorites(label);
            }
        }
        Label currentLabel = Catalog.getCurrentLabel();
        if (currentLabel != null && from.getAbsolutePath().equals(currentLabel.getFileName())) {
            currentLabel.setFileName(to.getAbsolutePath());
        }
    }

    /**
     * name is without extension.
     */
    public void deleteFile(Activity activity, String name) {
        new File(getDPostFolder(activity), name + Paths.EXTENTION).delete();
    }
    //endregion

    //region requests
    /**
     * Posts the SOAP body to the service and returns the answer. A fault comes with an error
     * status, and its envelope is returned the same way.
     */
    private static String post(String serviceUrl, String body) throws IOException {
        String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soapenv:Header/><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";

        HttpURLConnection connection = (HttpURLConnection) new URL(getServiceUrl(serviceUrl)).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        try {
            OutputStream out = connection.getOutputStream();
            try {
                out.write(envelope.getBytes("UTF-8"));
            } finally {
                out.close();
            }

            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return "";
            }
            try {
                return new String(readAll(in), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String getServiceUrl(String serviceUrl) throws IOException {
        String base = System.getProperty("dpost.url", "");
        if (base.length() == 0) {
            return serviceUrl;
        }
        return base + new URL(serviceUrl).getPath();
    }

    /**
     * Reads to the end of the stream (or of the current zip entry), leaving it open.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            result.write(buffer, 0, read);
        }
        return result.toByteArray();
    }

    /**
     * The parsers key each text by its element path; this finds it by the element's own name.
     */
    private static String getValue(HashMap<String, String> result, String element) {
        for (Map.Entry<String, String> entry : result.entrySet()) {
            if (entry.getKey().endsWith("\\" + element + "\\")) {
                return entry.getValue();
            }
        }
        return "";
    }

    private static int parseCents(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    //endregion
}
