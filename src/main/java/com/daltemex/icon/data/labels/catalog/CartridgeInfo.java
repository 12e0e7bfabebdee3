/*
 * Keeps a process-wide list of cartridge records, each holding localized millimetre and inch names
 * and, once measurements are supplied, adhesive, roll length and size values as strings. Callers
 * register ids with addCartridgeName and then fill measurements through setMeasure with a
 * seven-element array. The static lookups find a record by checking whether its stored id contains
 * the given id. Display methods choose inch or metric text from the "pref_usemetric" preference,
 * which counts as "true" when it is unset and the device locale is US.
 */
package com.daltemex.icon.data.labels.catalog;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.daltemex.icon.R;
import com.daltemex.icon.util.LocalizationManager;

import java.util.ArrayList;
import java.util.Locale;

public class CartridgeInfo {

    private static final String DEFAULT_METRIC = "true";
    /**
     * The only store of records; resetCartridges empties it, and every static lookup scans it in
     * insertion order.
     */
    private static ArrayList<CartridgeInfo> cartridges = new ArrayList<CartridgeInfo>();

    private String cartridgeId;
    private String cartridgeNameMm;
    private String cartridgeNameInch;
    private String adhesive;
    private String inch;
    private String metric;
    private String length;
    private String width;
    private String height;


    /**
     * Resource keys are built from the id, so id "1234" reads "sku1234.name.mm" and
     * "sku1234.name.inch".
     */
    public CartridgeInfo(Context ctx, String id)
    {
        setCartridgeId(id);

        String skuName = LocalizationManager.getResourceString("sku" + id + ".name.mm", ctx);
        setCartridgeNameMm(skuName);

        skuName = LocalizationManager.getResourceString("sku" + id + ".name.inch", ctx);
        setCartridgeNameInch(skuName);
    }

    public static void resetCartridges() {
        cartridges.clear();
    }

    /**
     * The duplicate check uses contains, so if "1234" is already stored, adding "12" is skipped as
     * a match.
     */
    public static void addCartridgeName(Context ctx, String id) {
        for (int i = 0; i < cartridges.size(); i++) {
            if (cartridges.get(i).cartridgeId.contains(id)) return;
        }
        cartridges.add(new CartridgeInfo(ctx, id));
    }


    /**
     * Both a null or empty id and an id with no matching record fall back to the
     * R.string.sku00000000 text.
     */
    public static String getCartridgeName(Context ctx, String id) {
        if (id != null && !id.isEmpty()) {
            SharedPreferences sharedPref  = PreferenceManager.getDefaultSharedPreferences(ctx);
            boolean islocaleUS = ctx.getResources().getConfiguration().locale.equals(Locale.US);
            String useMetric = sharedPref.getString("pref_usemetric", "");
            // On a non-US locale an unset preference stays "", which does not contain "true" and
            // so selects the millimetre name.
            if(islocaleUS && useMetric.equals("")) {
                useMetric = DEFAULT_METRIC;
            }
            for (CartridgeInfo li : cartridges) {
                if (li.cartridgeId.contains(id)) {
                    if(useMetric.contains("true")) {
                        return li.cartridgeNameInch;
                    }
                    else {
                        return li.cartridgeNameMm;
                    }
                }
            }

            return ctx.getResources().getString(R.string.sku00000000);
        }
        else {
            return ctx.getResources().getString(R.string.sku00000000);
        }
    }

    /**
     * Returns "" when no record matches; the matched record must already have been filled by
     * setMeasure, because its inch field is read directly.
     */
    public static CharSequence getCartridgeMeasure(Context ctx, String id){

        SharedPreferences sharedPref  = PreferenceManager.getDefaultSharedPreferences(ctx);
        boolean islocaleUS = ctx.getResources().getConfiguration().locale.equals(Locale.US);
        String useMetric = sharedPref.getString("pref_usemetric", "");
        if(islocaleUS && useMetric.equals("")) {
            useMetric = DEFAULT_METRIC;
        }

        for (CartridgeInfo li : cartridges) {
            if (li.cartridgeId.contains(id)) {
                // An inch field of exactly "0" switches the text to the length with the labels
                // string instead of a roll length.
                if (li.inch.equals("0")) {
                    return li.length + " " + ctx.getString(R.string.labels);
                } else {
                    // With inch "50" and metric preference "true", the text is "50 ft"; otherwise
                    // the metric field gets an "m" suffix.
                    if (useMetric.contains("true")) {
                        return li.inch + " " + "ft";
                    } else {
                        return li.metric + " " + "m";
                    }
                }
            }
        }
        return "";
    }


    /**
     * Any array whose length is not seven is ignored. The order is id, adhesive, inch, metric,
     * length, width and height, and only the first matching record is updated.
     */
    public static void setMeasure(Context ctx, String[] measure) {
        if (measure.length != 7) return;

        for (CartridgeInfo li : cartridges) {
            if (li.cartridgeId.contains(measure[0])) {
                li.setAdhesive(measure[1]);
                li.setInch(measure[2]);
                li.setMetric(measure[3]);
                li.setLength(measure[4]);
                li.setWidth(measure[5]);
                li.setHeight(measure[6]);
                break;
            }
        }
    }

    public String getCartridgeID() {  return cartridgeId; }
    private void setCartridgeId(String id) { this.cartridgeId = id; }

    private void setCartridgeNameMm(String name) {  this.cartridgeNameMm = name; }
    private void setCartridgeNameInch(String name) {  this.cartridgeNameInch = name; }

    public String getAdhesive() { return adhesive; }
    private void setAdhesive(String value) { this.adhesive = value; }

    public String getInch() { return inch; }
    public void setInch(String value) { this.inch = value; }

    private void setMetric(String value) { this.metric= value; }

    public String getLength() { return length; }
    public void setLength(String value) {  this.length = value; }

    /**
     * Integer.valueOf throws NumberFormatException when width is not a decimal integer.
     */
    public int getWidth() { return Integer.valueOf(width); }
    public void setWidth(String value) {  this.width = value; }
    public void setHeight(String value) { this.height = value; }

    /**
     * A height of 2000 or more counts as continuous: "2000" gives true and "1999" gives false.
     */
    public boolean isCartridgeContinues() {
        boolean result = false;
        int hValue = Integer.valueOf(this.height);

        if (hValue >= 2000) result = true;

        return result;
    }

    /**
     * Returns the first record whose id contains the given id, or null when none does.
     */
    public static CartridgeInfo getCartridgeInfo(String id) {
        CartridgeInfo info = null;
        for (CartridgeInfo li : cartridges) {
            if (li.cartridgeId.contains(id)) {
                info = li;
                break;
            }
        }
        return info;
    }
}
