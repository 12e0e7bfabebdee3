/*
 * A holder class that nests the enumerations used across the code, so they are referenced as
 * Enums.Name. Two are used by the data classes: BaseObjectData maps strings to ScalingMode, and
 * BaseData defaults objectType to ObjectType.Text. ObjectAddingType is the only enum that carries
 * an explicit value. All the others rely on their declaration order.
 */
package com.daltemex.icon.data.commons;

/**
 * Nested enums are implicitly static, so no Enums instance is needed to use them.
 */
public class Enums {

    /**
     * OK is declared first, so it has ordinal 0.
     */
    public enum PasteObjectResult {
        OK,
        OneMoreInternetMarke,
        HasMarkeOnLabel,
        HasImageOnLabel,
        HasVariableObject,
        InternetMarkeDoesNotFit, //Marke is too large for the current label
        CantAddInternetMarkeOnThisTypeOfLabel
    }

    /**
     * NoError is declared first, so it has ordinal 0.
     */
    public enum MergeLoadErrorType {
        NoError,
        FileMissing,
        FileDataIsEmpty
    }

    public enum ResizerMode {
        Proportional,
        None
    }

    public enum MergeDropPosition {
        Unknown,
        MostTop,
        LastLine,
        InsertInLine,
        StartOfLine,
        NextLine,
        PrevLine
    }

    public enum MergeSubcategoryType {
        CurrentLabel,
        Favorites,
        Templates,
        Saved,
        Dropbox
    }

    public enum KeyboardActionMode {
        PreShowKeyboard,
        PreShowKeyboard2,
        PreShowKeyboard3,
        ShowKeyboardForEdit,
        HideKeyboardForEdit,
        ShowKeyboardNoneEdit,
        HideKeyboardNoneEdit,
    }

    /**
     * Unknown comes last here, while several other enums put Unknown first, so ordinals are not
     * comparable across enums.
     */
    public enum OnPasteAction {
        AddWithoutChanges,
        AddWithChanges,
        CannotAdd,
        Unknown
    }

    public enum HelpAction {
        DaltemexSoftwareHelp, DaltemexSupport, DaltemexCom, PrinterTips
    }

    /**
     * Unknown is declared first, so it has ordinal 0.
     */
    public enum SaveActionType {
        Unknown,
        SaveAs,
        SaveAsTemplate,
        SaveToDropbox,
        SaveToDPost
    }

    public enum ContextMenuAction {
        Edit, Paste, Cut, Copy, SelectAll, Unselect, Delete
    }

    public enum ContinuousLayoutMode {
        Unknown,
        BorderChanged,
        LeaderTrailerChanged
    }

    public enum PermissionDeniedAlertType {
        Photo_Access_Denied,
        CameraRoll_Access_Denied,
        Write_External_Access_Denied,
        Write_External_Access_Denied_Save_Dropbox,
        Write_External_Access_Denied_SendEmail,
        Write_External_Access_Denied_Install_Font,
        Read_Contacts_Access_Denied
    }

    public enum AddressBookSelectionType {
        AllContacts,
        OnlyWithAddress,
        Unknown
    }

    public enum LabelStorage {
        Unknown,
        Dropbox,
        Saved,
        Favorite,
        DefaultTemplate,
        UserTemplate,
        DPost
    }


    public enum LabelType {
        DieCut,
        Continuous,
        CustomSize
    }


    public enum TappedArea {
        OutsideLabel,
        OnObject,
        OnLabel,
        OnLabelResizer
    }

    public enum ImageType {
        CLIPART_OCCASIONS,
        CLIPART_PLACES,
        CLIPART_WARNINGS,
        PHONE_GALLERY
    }

    /**
     * Blank lines split the constants into groups, and NOT_USED is last. Inserting a constant
     * shifts the ordinal of everything after it.
     */
    public enum PropertyType {
        OBJECT_BORDER,
        FONT_SIZE,
        FONT_FAMILY,
        TEXT_SCALE,
        TEXT_COLOR,
        BACKGROUND_COLOR,
        TEXT_BOLD,
        TEXT_ITALIC,
        TEXT_UNDERLINE,
        TEXT_ALIGNMENTS,
        TEXT_ALIGNMENT_LEFT,
        TEXT_ALIGNMENT_CENTER,
        TEXT_ALIGNMENT_RIGHT,
        TEXT_ALIGNMENT_CENTER_BLOCK,
        TEXT_ALIGNMENT_TOP,
        TEXT_ALIGNMENT_MIDDLE,
        TEXT_ALIGNMENT_BOTTOM,
        TEXT_IS_MIRRORED,
        TEXT_IS_VERTICAL,

        BARCODE_ABOVE,
        BARCODE_BELOW,
        NO_BARCODE,
        COUNTER_START_AT,
        COUNTER_STEP,
        COUNTER_WIDTH,
        COUNTER_TEXT_BEFORE,
        COUNTER_TEXT_AFTER,
        COUNTER_PRINT_ZEROS,
        DATETIME_TEXT_BEFORE,
        DATETIME_TEXT_AFTER,
        DATETIME_TIME_FORMAT,
        DATETIME_DATE_FORMAT,
        DATETIME_DATA,

        BARCODE_TYPE,
        BARCODE_USE_DATA_OBJECT,
        BARCODE_LINKED_OBJECT,
        BARCODE_DATA,
        BARCODE_SIZE,
        BARCODE_TEXT_POSITION,
        BARCODE_ALIGNMENT,
        BARCODE_ALIGNMENT_LEFT,
        BARCODE_ALIGNMENT_VERT_TOP,
        BARCODE_ALIGNMENT_CENTER,
        BARCODE_ALIGNMENT_VERT_CENTER,
        BARCODE_ALIGNMENT_RIGHT,
        BARCODE_ALIGNMENT_VERT_BOTTOM,

        IMAGE_REPLACE,
        IMAGE_BORDER_COLOR,
        IMAGE_ISBORDER_VISIBLE,
        IMAGE_BORDER_WIDTH,
        IMAGE_FLIP_HOR,
        IMAGE_FLIP_VERT,
        IMAGE_SCALE_PROPORTIONAL,
        IMAGE_SCALE_FILL,
        IMAGE_SCALE_NONE,
        SHAPE_ISBORDER_VISIBLE,
        SHAPE_BORDER_WIDTH,
        LINE_BORDER_WIDTH,
        SHAPE_BORDER_COLOR,
        SHAPE_FILL_COLOR,

        LINE_COLOR,

        NOT_USED
    }


    public enum ContinuousResizeMode {
        None,
        ResizeMargins,
        ResizeObject
    }

    public enum PopUpPosition {
        BottomRight,
        BottomLeft,
        TopRight,
        TopLeft,
    }

    public enum ObjectAddingType {

        /**
         * Each value currently equals the constant's ordinal, from 0 to 5. getValue keeps that
         * number fixed even if the constants are reordered, which ordinal() would not.
         */
        TEXT_OBJECTS(0), BARCODE_OBJECTS(1), SHAPE_OBJECTS(2), IMAGE_OBJECT(3), INTERNETMARKE_OBJECT(4), UNKNOWN(5);

        private final int value;

        ObjectAddingType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * BaseObjectData.setScalingMode matches these names as string literals. Renaming a constant
     * means updating those strings by hand, and an unmatched string becomes None.
     */
    public enum ScalingMode {
        None,
        Fill,
        Proportional,
        AutoFit,
        ShrinkToFit
    }

    public enum CurrentLeftPanelState {
        Categories,
        Subcategories,
        Templates,
        DropboxTemplates,
        SavedTemplates,
        DPostTemplatesMaster,
        DPostTemplatesSlave
    }

    public enum SaveLocation {
        Unknown,
        SavedFolder,
        TMPFolder,
        Merge,
        LastEdited
    }

    /**
     * Unknown is declared first, so it has ordinal 0.
     */
    public enum PrintType {
        Unknown,
        Landscape,
        Portrait,
        LandscapeRotated,
        PortraitRotated,
        ContinuousPortrait
    }

    /**
     * Unknown comes last here, unlike PrintType and PrinterType.
     */
    public enum DataSendType {
        CartridgeInfo,
        PrinterInfo,
        SendingPrintData,
        FirmwareInfo,
        Unknown
    }

    public enum PrinterType {
        Unknown,
        V1V2,
        V3
    }

    /**
     * A separate, finer list from ObjectType below. The two have no mapping in this class.
     */
    public enum GObjectType {
        TEXT_OBJECT,
        ADDRESS_OBJECT,
        COUNTER_OBJECT,
        DATETIME_OBJECT,
        BARCODE_CODE39_OBJECT,
        BARCODE_CODE39MOD42_OBJECT,
        BARCODE_CODE2OF5_OBJECT,
        BARCODE_CODE128A_OBJECT,
        BARCODE_CODE128B_OBJECT,
        BARCODE_CODE128C_OBJECT,
        BARCODE_CODE128AUTO_OBJECT,
        BARCODE_EAN8_OBJECT,
        BARCODE_EAN13_OBJECT,
        BARCODE_UPCA_OBJECT,
        BARCODE_UPCE_OBJECT,
        BARCODE_CODABAR_OBJECT,
        BARCODE_ITF14_OBJECT,
        BARCODE_PDF417,
        BARCODE_QRCODE,
        RECTANGLE_OBJECT,
        CIRCLE_OBJECT,
        HOR_LINE_OBJECT,
        VERT_LINE_OBJECT,
        IMAGE_OBJECT,
        UNKNOWN_OBJECT,
        INTERNETMARKE_OBJECT
    }

    /**
     * COMMON and NONE come after the eight edge and corner positions.
     */
    public enum Position {
        LEFT_TOP,
        TOP_CENTER,
        RIGHT_TOP,
        LEFT_CENTER,
        RIGHT_CENTER,
        LEFT_BOTTOM,
        BOTTOM_CENTER,
        RIGHT_BOTTOM,
        COMMON,
        NONE
    }

    public enum CategoryID {
        ADDRESS, SHIPPING, FILING, MULTIPURPOSE, NAMEBADGES, CONTINUOUS, UNDEFINED
    }

    public enum ContinuousSettingsViewState {
        AllSettings,
        Width,
        Border
    }

    public enum BarcodeErrorType {
        Error,
        Warning,
        None
    }

    public enum ContinuousBorderStyle {
        None,
        Line,
        SmallDashedLine,
        DashedLine
    }

    public enum TextAlignment {
        Top,
        None,
        Bottom
    }

    /**
     * BaseData.objectType starts as Text. It is not part of equality or copying.
     */
    public enum ObjectType {
        Text,
        Address,
        Counter,
        DateTime,
        Barcode,
        Rectangle,
        Circle,
        Line,
        Image,
        InternetMarke
    }

    public enum HorizontalAlignment {
        Left,
        Center,
        CenterBlock,
        Right
    }

    public enum VerticalAlignment {
        Top,
        Center,
        Bottom
    }

}
