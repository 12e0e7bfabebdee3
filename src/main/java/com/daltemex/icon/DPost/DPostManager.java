package com.daltemex.icon.DPost;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.daltemex.icon.data.labels.Label;

import java.util.ArrayList;

public class DPostManager {

    public interface onPreExecute {
        void onEvent();
    }

    public interface onPostExecute {
        void onEvent();
    }

    private static DPostManager instance;

    public boolean isAddingObject;
    public String pathToImage = "";
    public Bitmap zeroStateBitmap;

    private onPreExecute preExecuteListener;
    private onPostExecute postExecuteListener;

    public static DPostManager getInstance() {
        if (instance == null)
            instance = new DPostManager();
        return instance;
    }

    public void init(Context context) { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public void setOnPreExecute(onPreExecute listener) { preExecuteListener = listener; }
    public void setOnPostExecute(onPostExecute listener) { postExecuteListener = listener; }
    public void login(String login, String password) { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public void unlogin() { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public boolean getIsSignedIn() { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public boolean isAuthentificating() { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public String getLogin() { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public String getErrorMessage() { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public String getBalanceFormatted() { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public void getProductList() { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public boolean getIsLoadingProductList() { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public ArrayList<DPostSalesProductItem> getNationalProductItems() { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public ArrayList<DPostSalesProductItem> getInternationalProductItems() { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public ArrayList<DPostSalesProductItem> getSubProductItems() { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public void loadCachedSalesProducts(Context context) { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public void getProductPreview(String productId) { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public void setSelectedProdWSID(String prodWSID) { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public DPostSalesProductItem getSelectedSalesItem() { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public void setSelectedSalesItem(DPostSalesProductItem item) { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public void updateSalesItemIfNeeded(DPostSalesProductItem item) { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public boolean getShowMaximbriefCheck() { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public void setShowMaximbriefCheck(boolean show) { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public void setUseMaximbrief(boolean use) { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public void buyInternetMarke(Context context, float amount) { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public boolean isStampWasBought() { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public void setIsStampWasBought(boolean value) { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public void applyDPostStamp(Label label, int index, boolean isPrinting) { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public Label getEditedLabel() { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public void setData(Label label, float scale) { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public boolean getIsMerge() { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public void setIsMerge(boolean isMerge) { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public String[] getDPostFolderContent(Context context) { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public void saveLabel(Context context, Label label, boolean canUpdateAdapters, boolean isMerge) { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public void saveLabelForced(Context context, Label label, boolean canUpdateAdapters, boolean isMerge) { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public boolean isNameAvailable(Activity activity, String name) { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public void renameFile(Activity activity, String oldName, String newName) { throw new UnsupportedOperationException("DPostManager: not written yet"); }
    public void deleteFile(Activity activity, String name) { throw new UnsupportedOperationException("DPostManager: not written yet"); }
}
