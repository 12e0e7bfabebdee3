/*
 * Keeps a process-wide registry of fonts sorted by name: the four built-in Android typefaces plus
 * each file in the app's fonts folder whose name contains .ttf and that loads as a font. init
 * rebuilds the list and the parallel fontNames array, so it must run before any lookup; indexes
 * from getIndexOfFont line up with getFontsNames. Lookups by name fall back first to the localized
 * default font, then to Typeface.DEFAULT.
 */
package com.daltemex.icon.data.fonts;

import android.graphics.Typeface;

import com.daltemex.icon.core.FileIO;
import com.daltemex.icon.core.FilePath;
import com.daltemex.icon.util.LocalizationManager;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GFont {

    public static final String FONT_ROBOTO_DEFAULT = "Roboto Default";
    public static final String FONT_ROBOTO_MONOSPACE = "Roboto Monospace";
    public static final String FONT_ROBOTO_SANS_SERIF = "Roboto Sans Serif";
    public static final String FONT_ROBOTO_SERIF = "Roboto Serif";

    /**
     * Static and shared by every caller; getFonts returns this live list, so callers see the
     * effect of later init calls.
     */
    private static ArrayList<GFont> fonts = new ArrayList<GFont>();
    private static String[] fontNames = null;

    private static FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory()) {
                return false;
            }
            // Matches .ttf anywhere in the name, so e.g. a.ttf.bak also passes and is left to the
            // constructor to reject.
            return pathname.getName().contains(".ttf");
        }
    };

    private static Comparator<? super GFont> comparator = new Comparator<GFont>() {
        @Override
        public int compare(GFont lhs, GFont rhs) {
            return lhs.name.compareTo(rhs.name);
        }
    };

    private Typeface typeface;
    private boolean isEmbedded = false;
    private boolean isSupported = true;
    private String name;

    /**
     * A load failure leaves isSupported false, with a null typeface and name; addFont(String)
     * drops such fonts, so they never reach the registry.
     */
    public GFont(String fontPath) {
        try {
            typeface = Typeface.createFromFile(fontPath);
            // Since API 26 a file that is no font gives the default typeface instead of failing.
            if (typeface == Typeface.DEFAULT) {
                throw new RuntimeException("Not a font: " + fontPath);
            }
            isEmbedded = true;
            isSupported = true;

            FontDetails fontDetails = new FontDetails();
            // The family name read from the file wins; e.g. a file without a readable name table
            // is listed under its file name minus the extension.
            name = fontDetails.getFontName(fontPath);
            if (name == null) {
                name = FilePath.getFileNameWithoutExtension(fontPath);
            }
        } catch (Exception e) {
            typeface = null;
            isEmbedded = false;
            isSupported = false;
            name = null;
        }
    }

    public GFont(Typeface typeface, String name) {
        this.typeface = typeface;
        isEmbedded = true;
        isSupported = true;
        this.name = name;
    }

    public static synchronized void init() {

        // Clearing first lets init run again without duplicating entries.
        fonts.clear();

        addFont(Typeface.DEFAULT, FONT_ROBOTO_DEFAULT);
        addFont(Typeface.MONOSPACE, FONT_ROBOTO_MONOSPACE);
        addFont(Typeface.SANS_SERIF, FONT_ROBOTO_SANS_SERIF);
        addFont(Typeface.SERIF, FONT_ROBOTO_SERIF);

        // get all fonts located in fonts folder
        File[] files = new File(FileIO.getDir("fonts")).listFiles(fileFilter);
        if (files != null) {
            for (File file : files) {
                String fontPath = file.getAbsolutePath();
                addFont(fontPath);
            }
        }
        // Sorting after the folder scan mixes built-in and file fonts alphabetically by name;
        // fontNames is filled afterwards, so both share one order.
        Collections.sort(fonts, comparator);

        fontNames = new String[fonts.size()];
        for (int idx = 0; idx < fonts.size(); idx++) {
            fontNames[idx] = fonts.get(idx).getName();
        }
    }

    private synchronized static void addFont(String fontPath) {
        GFont gf = new GFont(fontPath);
        if (gf.isSupported) {
            fonts.add(gf);
        }
    }

    private synchronized static void addFont(Typeface typeface, String name) {
        GFont gf = new GFont(typeface, name);
        fonts.add(gf);
    }

    public synchronized static ArrayList<GFont> getFonts() {
        return fonts;
    }

    public static synchronized String[] getFontsNames() {
        return fontNames;
    }

    public static synchronized int getIndexOfFont(String fontName) {
        // A linear scan comparing with equals; a null fontName returns -1, and duplicate names
        // return the first match in sorted order.
        for (int i = 0; i < fonts.size(); i++) {
            if (fonts.get(i).getName().equals(fontName)) {
                return i;
            }
        }
        return -1;
    }

    public static synchronized String getFontFamilyByIndex(int index) {
        // An index outside the list makes ArrayList.get throw IndexOutOfBoundsException.
        GFont font = fonts.get(index);
        if (font != null) {
            return font.getName();
        }
        return "sens";
    }

    public static synchronized Typeface getTypefaceByName(String name) {
        for (int i = 0; i < fonts.size(); i++) {
            GFont font = fonts.get(i);
            if (font.getName().equals(name)) {
                return font.getTypeface();
            }
        }
        // Unknown names, including those of fonts that failed to load, resolve through
        // getDefaultFont.
        return getDefaultFont();
    }

    public static synchronized Typeface getDefaultFont() {
        // The default name is read from localization on each call, so a locale change takes effect
        // without running init again; a name not in the registry falls back to Typeface.DEFAULT.
        String defaultFontName = LocalizationManager.getInstance().getDefaultFontName();
        for (int i = 0; i < fonts.size(); i++) {
            GFont font = fonts.get(i);
            if (font.getName().equals(defaultFontName)) {
                return font.getTypeface();
            }
        }
        return Typeface.DEFAULT;
    }

    public static synchronized String getDefaultFontName() {
        return LocalizationManager.getInstance().getDefaultFontName();
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public boolean isEmbedded() {
        return isEmbedded;
    }

    public void setEmbedded(boolean isEmbedded) {
        this.isEmbedded = isEmbedded;
    }

    public boolean isSupported() {
        return isSupported;
    }

    public void setSupported(boolean isSupported) {
        this.isSupported = isSupported;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
