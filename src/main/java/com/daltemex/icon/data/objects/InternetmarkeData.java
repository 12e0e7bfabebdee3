/*
 * Holds a label object whose image comes from a list of Base64 items, with per-item flags for
 * which items are selected and which have been printed. setDataExtendedItemsWithData takes the
 * list, shows the first item and creates one printed flag and one selected flag per item. The
 * Base64 text is decoded into bytes as soon as it is set. copyTo copies the text and bytes and
 * shares the item and flag lists with the copy.
 */
package com.daltemex.icon.data.objects;

import android.util.Base64;

import com.daltemex.icon.data.commons.BaseData;
import com.daltemex.icon.data.commons.Enums;

import java.util.ArrayList;

public class InternetmarkeData extends BaseData {
    private String Type;
    private String Subtype;
    private String base64Data;
    private byte[] byteData;
    private ArrayList<String> dataExtendedItems;
    private ArrayList<String> addressItems;
    private ArrayList<Boolean> selectedItems;
    private ArrayList<Boolean> printedItems;

    public InternetmarkeData()
    {
        Type = "";
        Subtype = "";
        base64Data = "";
        objectType = Enums.ObjectType.InternetMarke;

        IsAuto=false;
    }

    public String getType() {
        return Type;
    }

    public String getSubtype() {
        return Subtype;
    }

    public void setType(String type){
        Type = type;
    }

    public void setSubtype(String subtype){
        Subtype = subtype;
    }

    public String getBase64Data()
    {
        return base64Data;
    }

    public void setBase64Data(String base64Data)
    {
        this.base64Data = base64Data;
        // Decoding at set time keeps byteData matching base64Data, which getData and copyTo rely
        // on.
        this.byteData = Base64.decode(this.base64Data, Base64.DEFAULT);
        this.needRecreateBitmap = true;

        raiseOnPropertyChanged();
    }

    /**
     * Re-encodes the decoded bytes instead of returning base64Data, so the output uses this call's
     * encoding flags.
     */
    public String getData(){ return Base64.encodeToString(byteData, Base64.DEFAULT); }

    public ArrayList<Boolean> getSelectedItems() { return selectedItems; }

    public int getSelectedItemsCount() {
        // Counts the true entries, so [true, false, true] gives 2; selectedItems must already be
        // set, because it starts null.
        int cnt = 0;
        for (boolean bo : selectedItems )
        {
            if(bo == true)
                cnt++;
        }
        return cnt;
    }

    public void setSelectedItems(ArrayList<Boolean> selectedItems) { this.selectedItems = selectedItems; }

    public ArrayList<Boolean> getPrintedItems() { return printedItems; }

    public void setPrintedItems(ArrayList<Boolean> printedItems) { this.printedItems = printedItems; }

    public ArrayList<String> getDataExtendedItems() { return dataExtendedItems; }

    public void setDataExtendedItemsWithData(ArrayList<String> dataExtendedItems, ArrayList<String> addressItems) {
        this.dataExtendedItems = dataExtendedItems;

        // An empty list is stored, but the image, addresses and flags stay as they were.
        int itemsCount = getDataExtendedItems().size();
        if (itemsCount > 0) {
            String dataStream = getDataExtendedItems().get(0);
            this.setNeedRecreateBitmap(true);
            // The first item becomes the displayed image through setBase64Data, which also marks
            // the bitmap for rebuilding and raises the change event.
            this.setBase64Data(dataStream);
            this.setAddressItems(addressItems);

            ArrayList<Boolean> printedItems = new ArrayList<>();
            ArrayList<Boolean> selectedItems = new ArrayList<>();
            // One flag of each kind per item keeps the lists aligned by index; for 3 items,
            // printed is [false, false, false] and selected is [true, true, true].
            for (int i = 0; i < itemsCount; i++) {
                printedItems.add(false);
                selectedItems.add(true);
            }

            this.setPrintedItems(printedItems);
            this.setSelectedItems(selectedItems);
        }
    }

    public void setDataExtendedItems(ArrayList<String> dataExtendedItems) { this.dataExtendedItems  = dataExtendedItems; }

    public ArrayList<String> getAddressItems() { return addressItems; }

    public void setAddressItems(ArrayList<String> addressItems)
    {
        this.addressItems = addressItems;
    }

    /**
     * True only while base64Data is still empty.
     */
    public boolean isZeroState()
    {
        return this.base64Data.length() == 0;
    }

    public void copyTo(InternetmarkeData internetmarkeData)
    {
        super.copyTo(internetmarkeData);
        internetmarkeData.setType(this.Type);
        internetmarkeData.setSubtype(this.Subtype);
        internetmarkeData.base64Data = this.base64Data;
        // Decodes for the copy only when this object has no bytes yet; otherwise the same array is
        // handed over.
        if (this.byteData == null)
            internetmarkeData.byteData = Base64.decode(this.base64Data, Base64.DEFAULT);
        else
            internetmarkeData.byteData = this.byteData;

        // The lists are shared, not duplicated, so marking an item printed through one object
        // shows in the other.
        internetmarkeData.selectedItems = this.selectedItems;
        internetmarkeData.printedItems = this.printedItems;
        internetmarkeData.dataExtendedItems = this.dataExtendedItems;
        internetmarkeData.addressItems = this.addressItems;
    }
}
