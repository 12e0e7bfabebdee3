/*
 * Holds one product parsed from an XML product list. Setting either price string parses it into a
 * float and a two-decimal display string that the getters return. Account product references are
 * collected in a list created on first add and are searched by exact match.
 */
package com.daltemex.icon.DPost;

import java.util.ArrayList;

public class DPostSalesProductItem {
    String ProdWSID;
    String destination;
    String grossPrice;
    String calculatedGrossPrice;

    public void setMaxibriefApplied(boolean isMaxibriefApplied) {
        this.isMaxibriefApplied = isMaxibriefApplied;
    }

    public boolean getMaximbriefApplied() {
        return isMaxibriefApplied;
    }

    boolean isMaxibriefApplied;

    public float getPurePrice() {
        return floatPrice;
    }

    /**
     * Adds 2.2 to the stored price when the flag is set; getPurePrice always returns the
     * unadjusted value.
     */
    public float getFloatPrice() {
        if (isMaxibriefApplied)
            return floatPrice + 2.2f;
        return floatPrice;
    }

    String price;
    /**
     * Stays 0 until a price setter runs; a null price leaves it unchanged.
     */
    private float floatPrice = 0f;
    String accountProductReferenceProdWSID;

    String name;
    String id;
    String priceDefinition;
    String extendedIdentifier;

    ArrayList<String> accountProductReferences;

    String subtype = "";

    int type = 1;

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    boolean isBasicProductItem;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProdWSID() {
        return ProdWSID;
    }

    public void setProdWSID(String prodWSID) {
        this.ProdWSID = prodWSID;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    /**
     * Ignores null. For example, "3.5" sets floatPrice to 3.5 and the display string to "3.50",
     * with the decimal separator of the default locale. Non-numeric text throws
     * NumberFormatException.
     */
    public void setCalculatedGrossPrice(String calculatedGrossPrice) {
        if(calculatedGrossPrice == null)
            return;
        this.calculatedGrossPrice = calculatedGrossPrice;
        floatPrice = Float.valueOf(calculatedGrossPrice);
        this.price = String.format("%.2f", Float.valueOf(calculatedGrossPrice));
    }

    public String getGrossPrice() {
        return grossPrice;
    }

    public String getCalculatedGrossPrice() {
        return calculatedGrossPrice;
    }

    /**
     * Same parsing as setCalculatedGrossPrice; the setter called last decides the price.
     */
    public void setGrossPrice(String grossPrice) {
        if(grossPrice == null)
            return;

        this.grossPrice = grossPrice;
        floatPrice = Float.valueOf(grossPrice);
        this.price = String.format("%.2f", Float.valueOf(grossPrice));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addAccountReference(String referenceID) {
        if(accountProductReferences == null)
            accountProductReferences = new ArrayList<>();
        accountProductReferences.add(referenceID);
    }

    /**
     * Returns false when no reference was ever added; the comparison uses equals, so it is
     * case-sensitive.
     */
    public boolean hasProdWSIDInAccountReferences(String prodWSID) {
        if(accountProductReferences == null)
            return false;
        for(String element:accountProductReferences) {
            if(element.equals(prodWSID))
                return true;
        }
        return false;
    }

    public String getFormatedPrice() {
        return price;
    }
}
