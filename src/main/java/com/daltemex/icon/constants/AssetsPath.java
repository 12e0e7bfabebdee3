/*
 * Asset-relative paths to the CSV catalogues of label templates and label and cartridge data.
 * Every template CSV path is built by prefixing TEMPLATES_DIR, so the folder is named in one
 * place. US and DE variants sit beside the default catalogues for the standard, shipping, name
 * badge and continuous groups.
 */
package com.daltemex.icon.constants;

public class AssetsPath {
    /**
     * The trailing slash is required because file names are joined to it directly, e.g.
     * "templates/" + "_FilingTemplates.csv" gives "templates/_FilingTemplates.csv".
     */
    public static final String TEMPLATES_DIR = "templates/";
    public static final String TEMPALTES_CONTINUOUS_CSV_FILE = TEMPLATES_DIR + "_ContinuousTemplates.csv";
    public static final String TEMPALTES_MULTIPURPOSE_CSV_FILE = TEMPLATES_DIR + "_MultipurposeTemplates.csv";
    public static final String TEMPALTES_FILING_CSV_FILE = TEMPLATES_DIR + "_FilingTemplates.csv";
    public static final String TEMPALTES_STANDARD_CSV_FILE = TEMPLATES_DIR + "_StandardTemplates.csv";
    public static final String TEMPALTES_STANDARD_US_CSV_FILE =  TEMPLATES_DIR + "_StandardTemplatesUS.csv";
    public static final String TEMPALTES_STANDARD_DE_CSV_FILE =  TEMPLATES_DIR + "_StandardTemplatesDE.csv";
    public static final String TEMPALTES_SHIPPING_CSV_FILE = TEMPLATES_DIR + "_ShippingTemplates.csv";
    public static final String TEMPALTES_SHIPPING_DE_CSV_FILE = TEMPLATES_DIR + "_ShippingTemplatesDE.csv";
    public static final String TEMPALTES_NAMEBADGE_CSV_FILE = TEMPLATES_DIR + "_NameBadgeTemplates.csv";
    public static final String TEMPALTES_NAMEBADGE_US_CSV_FILE = TEMPLATES_DIR + "_NameBadgeTemplatesUS.csv";
    public static final String TEMPALTES_CONTINUOUS_DE_CSV_FILE = TEMPLATES_DIR + "_ContinuousTemplatesDE.csv";

    /**
     * Unlike the other paths it has no TEMPLATES_DIR prefix, so it resolves at the assets root.
     */
    public static final String CARTRIDGE_INFO = "CartridgesCatalog.csv";
    public static final String LABELS_INFO = TEMPLATES_DIR + "LabelsInfo.csv";

}
