/*
 * Keeps a static table mapping each label subcategory ID to the cartridge numbers it can print on,
 * and passes those numbers to CartridgeInfo. init must run first: it rebuilds the table, registers
 * every listed cartridge name, then loads measures from the CartridgesCatalog.csv asset.
 * getCompatible looks a subcategory up in the table, and the name and measure getters pass
 * straight through to CartridgeInfo with their arguments reordered.
 */
package com.daltemex.icon.data.labels.catalog;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LabelCartridgeCompatible
{
    /**
     * Shared by all callers and filled only by init; before init runs, getCompatible finds nothing
     * and returns an empty list.
     */
    private static ArrayList<LabelCartridgeCompatible> catalog = new ArrayList<>();
    /**
     * Cartridge numbers in the order given, trimmed, with null or empty entries left out.
     */
    private ArrayList<String> compatible = new ArrayList<>();
    private String id;

    /**
     * Varargs let each table row list any number of cartridges; ("X", " 70030001", "", null)
     * stores just "70030001" under ID "X".
     */
    private LabelCartridgeCompatible (String subcategory, String... cartridges)
    {
        id = subcategory;

        for (String cartridge : cartridges)
        {
            if (cartridge == null || cartridge.length() <= 0) continue;
            compatible.add(cartridge.trim());
        }
    }

    public static void init(Context context)
    {
        // Clearing first means a second init replaces the table instead of appending another copy
        // of every row.
        catalog.clear();
        catalog.add(new LabelCartridgeCompatible("StandardAddressLabel",                                                              "70170001",   "70030001",     "170030001", "70160001",    "70160015",     "70160025", "70270001",   "70190001"));
        catalog.add(new LabelCartridgeCompatible("InternationalAddressLabel",    "70120001",  "70030001",     "170030001", "70160001",    "70160015",     "70160025", "70270001",   "70190001"));
        catalog.add(new LabelCartridgeCompatible("ReturnAddressLabelLarge",      "70090001"));
        catalog.add(new LabelCartridgeCompatible("ReturnAddressLabelSmall",      "70100001"));
        catalog.add(new LabelCartridgeCompatible("PackageShippingLabel",                                                              "70030001",     "170030001", "70160001",    "70160015",     "70160025", "70270001",   "70190001"));
        catalog.add(new LabelCartridgeCompatible("ShippingLabel70130001",        "70130001",  "70040001"));
        catalog.add(new LabelCartridgeCompatible("ShippingLabel70180001",        "70180001",  "70030001",     "170030001", "70060001",    "70160001",     "70160015", "70160025", "70270001", "70190001"));
        catalog.add(new LabelCartridgeCompatible("DHLShippingLabel",                                                                  "70030001",     "170030001", "70160001",    "70160015",     "70160025", "70270001",   "70190001"));
        catalog.add(new LabelCartridgeCompatible("Multipurpose70030001",         "70180001",  "70030001",     "170030001", "70060001",    "70160001",     "70160015", "70160025", "70270001", "70190001"));
        catalog.add(new LabelCartridgeCompatible("Multipurpose70100001",         "70100001"));
        catalog.add(new LabelCartridgeCompatible("Multipurpose70110001",         "70110001",              "70150001", "70150015",    "70150025"));
        catalog.add(new LabelCartridgeCompatible("Multipurpose70090001",         "70090001"));
        catalog.add(new LabelCartridgeCompatible("AppointmentCard",              "70190001",  "70030001",     "170030001", "70160001",    "70160015",     "70160025", "70270001"                              ));
        catalog.add(new LabelCartridgeCompatible("AppointmentCard",              "70120001",  "70030001",     "170030001", "70160001",    "70160015",     "70160025", "70190001",   "70270001"                        ));
        catalog.add(new LabelCartridgeCompatible("FileFolderLabel",              "70110001",              "70150001", "70150015",    "70150025"));
        catalog.add(new LabelCartridgeCompatible("SuspensionFileLabel",          "70110001",              "70150001", "70150015",    "70150025"));
        catalog.add(new LabelCartridgeCompatible("LargePendaflexTab",            "70060001",  "70080001"));
        catalog.add(new LabelCartridgeCompatible("WideLeverArchCardShort",       "70050001"));
        catalog.add(new LabelCartridgeCompatible("WideLeverArchLabelShort",      "70040001"));
        catalog.add(new LabelCartridgeCompatible("NarrowLeverArchLabelLong",     "70070001"));
        catalog.add(new LabelCartridgeCompatible("NarrowLeverArchLabelShort",    "70070001"));
        catalog.add(new LabelCartridgeCompatible("WideLeverArchLabelLong",       "70040001"));
        catalog.add(new LabelCartridgeCompatible("NarrowLeverArchCardShort",     "70080001"));
        catalog.add(new LabelCartridgeCompatible("LeitzLeverArchFile1005",       "70060001"));
        catalog.add(new LabelCartridgeCompatible("NameBadgeCard70190001",        "70190001",  "70030001",     "170030001", "70160001",    "70160015",     "70160025", "70270001",   "70050001"            ));
        catalog.add(new LabelCartridgeCompatible("NameBadgeCard8214",            "70190001",  "70030001",     "170030001", "70160001",    "70160015",     "70160025", "70270001"                              ));
        catalog.add(new LabelCartridgeCompatible("NameBadgeLabel70030001",       "70030001",              "170030001", "70160001",    "70160015",     "70160025", "70270001", "70190001"                  ));
        catalog.add(new LabelCartridgeCompatible("NameBadgeLabel70060001",       "70060001"));
        catalog.add(new LabelCartridgeCompatible("Wristband",                    "70280001"));

        catalog.add(new LabelCartridgeCompatible("Continuous70090001",   "70090001"));
        catalog.add(new LabelCartridgeCompatible("Continuous70110001",   "70110001", "70150001", "70150015",    "70150025"));
        catalog.add(new LabelCartridgeCompatible("Continuous70060001",   "70060001"));
        catalog.add(new LabelCartridgeCompatible("Continuous70030001",   "70030001",     "170030001", "70160001",    "70160015",     "70160025", "70270001",   "70190001"));
        catalog.add(new LabelCartridgeCompatible("Continuous70100001",   "70100001"));
        catalog.add(new LabelCartridgeCompatible("Continuous70040001",   "70040001"));
        catalog.add(new LabelCartridgeCompatible("Continuous112",        "70070001"));
        catalog.add(new LabelCartridgeCompatible("Continuous70080001",   "70080001"));
        catalog.add(new LabelCartridgeCompatible("Continuous70050001",   "70050001"));
        catalog.add(new LabelCartridgeCompatible("Continuous70190001",   "70190001",  "70030001",     "170030001", "70160001",    "70160015",     "70160025", "70270001"));

            // Runs only after the table is complete, so every cartridge listed above gets
            // registered.
            initCartridgesInfo(context);
    }

    private static void initCartridgesInfo(Context context)
    {
        // Registers each cartridge number once per row it appears in, so numbers shared by many
        // subcategories are passed to CartridgeInfo several times.
        for (LabelCartridgeCompatible labelCartridgeCompatible : catalog)
            for (String cartridge : labelCartridgeCompatible.compatible)
                CartridgeInfo.addCartridgeName(context, cartridge);

        try
        {
            final BufferedReader reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open("CartridgesCatalog.csv"), "UTF-8")
            );

            // Skips the CSV header row.
            reader.readLine();

            // Each non-empty line is split on semicolons and all fields go to setMeasure;
            // String.split drops trailing empty fields, so "a;b;" yields two fields, not three.
            while( reader.ready()) {
                final String line = reader.readLine();
                if (line != null  &&  line.length() > 0)
                    CartridgeInfo.setMeasure(context, line.split(";"));
            }
            reader.close();
        }
        catch (Exception e) { }
    }

    /**
     * Scans in insertion order and returns the first matching entry's own list, so caller changes
     * alter the table; an unknown subcategory gets a new empty list rather than null.
     */
    public static ArrayList<String> getCompatible(String subcategory)
    {
        for (int i = 0; i < catalog.size(); i ++)
            if (catalog.get(i).isEquals(subcategory))
                return catalog.get(i).getCompatibleCartridges();

        return new ArrayList<>();
    }

    /**
     * Both this and the measure getter pass the context first and the direction second to
     * CartridgeInfo.
     */
    public static String getCartridgeName(String direction, Context context)
    {
        return CartridgeInfo.getCartridgeName(context, direction);
    }

    public static CharSequence getCartridgeMeasure(String direction, Context context)
    {
        return CartridgeInfo.getCartridgeMeasure(context, direction);
    }

    private ArrayList<String> getCompatibleCartridges ()
    {
        return compatible;
    }
    /**
     * Exact, case-sensitive match against the ID given at construction.
     */
    private boolean isEquals(String subcategoryID)
    {
        return id.equals(subcategoryID);
    }
}
