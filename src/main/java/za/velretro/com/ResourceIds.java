/*
 * Holds integer tables for custom view attributes. Each int array lists attribute ids, and each
 * constant named Array_attribute gives the position of that attribute within its array. A lookup
 * pairs the two: GaugeView_showNeedle, which is 4, selects the fifth id in GaugeView. The indices
 * must track array order exactly, so inserting or removing an id shifts every later position and
 * the constants after it must be renumbered.
 */
package za.velretro.com;

/**
 * Indices into the styleable attribute arrays, and the attribute id arrays themselves.
 */
public final class ResourceIds {
    /**
     * Nine CirclePageIndicator indices, 0 to 8, one for each element of the CirclePageIndicator
     * array below.
     */
    public static final int CirclePageIndicator_android_orientation = 0;
    public static final int CirclePageIndicator_android_background = 1;
    public static final int CirclePageIndicator_centered = 2;
    public static final int CirclePageIndicator_strokeWidth = 3;
    public static final int CirclePageIndicator_fillColor = 4;
    public static final int CirclePageIndicator_pageColor = 5;
    public static final int CirclePageIndicator_radius = 6;
    public static final int CirclePageIndicator_snap = 7;
    public static final int CirclePageIndicator_strokeColor = 8;
    /**
     * GaugeView indices run from 0 to 29 without gaps, matching the thirty ids in the GaugeView
     * array.
     */
    public static final int GaugeView_showOuterShadow = 0;
    public static final int GaugeView_showOuterBorder = 1;
    public static final int GaugeView_showOuterRim = 2;
    public static final int GaugeView_showInnerRim = 3;
    public static final int GaugeView_showNeedle = 4;
    public static final int GaugeView_showScale = 5;
    public static final int GaugeView_showRanges = 6;
    public static final int GaugeView_showText = 7;
    public static final int GaugeView_outerShadowWidth = 8;
    public static final int GaugeView_outerBorderWidth = 9;
    public static final int GaugeView_outerRimWidth = 10;
    public static final int GaugeView_innerRimWidth = 11;
    public static final int GaugeView_innerRimBorderWidth = 12;
    public static final int GaugeView_needleWidth = 13;
    public static final int GaugeView_needleHeight = 14;
    public static final int GaugeView_scalePosition = 15;
    public static final int GaugeView_scaleStartValue = 16;
    public static final int GaugeView_scaleEndValue = 17;
    public static final int GaugeView_scaleStartAngle = 18;
    public static final int GaugeView_divisions = 19;
    public static final int GaugeView_subdivisions = 20;
    public static final int GaugeView_rangeValues = 21;
    public static final int GaugeView_rangeColors = 22;
    public static final int GaugeView_textValue = 23;
    public static final int GaugeView_textValueColor = 24;
    public static final int GaugeView_textValueSize = 25;
    public static final int GaugeView_textUnit = 26;
    public static final int GaugeView_textUnitColor = 27;
    public static final int GaugeView_textUnitSize = 28;
    public static final int GaugeView_textShadowColor = 29;
    /**
     * MapAttrs indices are not declared in order of value: mapType is 0 and the camera attributes
     * take 1 to 5. Sort the constants by value, not by their place in this file, when matching
     * them to the MapAttrs array.
     */
    public static final int MapAttrs_cameraBearing = 1;
    public static final int MapAttrs_cameraTargetLat = 2;
    public static final int MapAttrs_cameraTargetLng = 3;
    public static final int MapAttrs_cameraTilt = 4;
    public static final int MapAttrs_cameraZoom = 5;
    public static final int MapAttrs_mapType = 0;
    public static final int MapAttrs_uiCompass = 6;
    public static final int MapAttrs_uiRotateGestures = 7;
    public static final int MapAttrs_uiScrollGestures = 8;
    public static final int MapAttrs_uiTiltGestures = 9;
    public static final int MapAttrs_uiZoomControls = 10;
    public static final int MapAttrs_uiZoomGestures = 11;
    public static final int MapAttrs_useViewLifecycle = 12;
    public static final int MapAttrs_zOrderOnTop = 13;
    /**
     * ProgressBarEx indices 0 to 5 are also declared out of order; progressIndicator is 0 and
     * offset is 5.
     */
    public static final int ProgressBarEx_offset = 5;
    public static final int ProgressBarEx_progressIndicator = 0;
    public static final int ProgressBarEx_textAlign = 4;
    public static final int ProgressBarEx_textColor = 2;
    public static final int ProgressBarEx_textSize = 1;
    public static final int ProgressBarEx_textStyle = 3;
    /**
     * The single-element tables QualityApplication, RobotoTextView, ViewPagerIndicator, the
     * ViewIndicator table and WifiEncryptionState each use index 0.
     */
    public static final int QualityApplication_enabled = 0;
    public static final int RobotoTextView_typeface = 0;
    /**
     * Switch indices cover 0 to 26 for its 27 ids and are not declared in order of value: thumb is
     * 0, track is 1, and textAllCaps takes the last slot, 26.
     */
    public static final int Switch_backgroundMask = 18;
    public static final int Switch_drawableOff = 5;
    public static final int Switch_drawableOn = 4;
    public static final int Switch_leftBackground = 16;
    public static final int Switch_orientation = 15;
    public static final int Switch_pushStyle = 6;
    public static final int Switch_rightBackground = 17;
    public static final int Switch_switchMinHeight = 13;
    public static final int Switch_switchMinWidth = 12;
    public static final int Switch_switchPadding = 14;
    public static final int Switch_switchTextAppearanceAttrib = 11;
    public static final int Switch_switchTextColor = 19;
    public static final int Switch_switchTextSize = 20;
    public static final int Switch_switchTextStyle = 21;
    public static final int Switch_switchTypeface = 22;
    public static final int Switch_textAllCaps = 26;
    public static final int Switch_textColorHighlight = 23;
    public static final int Switch_textColorHint = 24;
    public static final int Switch_textColorLink = 25;
    public static final int Switch_textOff = 3;
    public static final int Switch_textOn = 2;
    public static final int Switch_textOnThumb = 7;
    public static final int Switch_thumb = 0;
    public static final int Switch_thumbExtraMovement = 8;
    public static final int Switch_thumbTextPadding = 9;
    public static final int Switch_trackTextPadding = 10;
    public static final int Switch_track = 1;
    public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
    /**
     * num_views is the only attribute of this table, so its index is 0.
     */
    public static final int za_velretro_com_Ui_view_ViewIndicator_num_views = 0;
    public static final int WifiEncryptionState_state_encrypted = 0;
    /**
     * Element i belongs to the CirclePageIndicator_ constant whose value is i, so
     * CirclePageIndicator_android_orientation reads the first id and
     * CirclePageIndicator_strokeColor reads the ninth.
     */
    public static final int[] CirclePageIndicator = {
        16842948, 16842964, 2130771986, 2130771988,
        2130771990, 2130771991, 2130771992, 2130771993,
        2130771994
    };
    /**
     * Thirty ids; GaugeView_textShadowColor, at index 29, reads the last one.
     */
    public static final int[] GaugeView = {
        2130771995, 2130771996, 2130771997, 2130771998,
        2130771999, 2130772000, 2130772001, 2130772002,
        2130772003, 2130772004, 2130772005, 2130772006,
        2130772007, 2130772008, 2130772009, 2130772010,
        2130772011, 2130772012, 2130772013, 2130772014,
        2130772015, 2130772016, 2130772017, 2130772018,
        2130772019, 2130772020, 2130772021, 2130772022,
        2130772023, 2130772024
    };
    /**
     * Fourteen ids; MapAttrs_mapType reads the first and MapAttrs_zOrderOnTop reads the
     * fourteenth.
     */
    public static final int[] MapAttrs = {
        2130771968, 2130771969, 2130771970, 2130771971,
        2130771972, 2130771973, 2130771974, 2130771975,
        2130771976, 2130771977, 2130771978, 2130771979,
        2130771980, 2130771981
    };
    /**
     * One id, read with QualityApplication_enabled at index 0.
     */
    public static final int[] QualityApplication = {
        2130772025
    };
    /**
     * Six ids, read with the ProgressBarEx indices 0 to 5.
     */
    public static final int[] ProgressBarEx = {
        2130772026, 2130772027, 2130772028, 2130772029,
        2130772030, 2130772031
    };
    public static final int[] RobotoTextView = {
        2130771984
    };
    /**
     * Twenty-seven ids; Switch_textAllCaps, at index 26, reads the last one.
     */
    public static final int[] Switch = {
        2130772032, 2130772033, 2130772034, 2130772035,
        2130772036, 2130772037, 2130772038, 2130772039,
        2130772040, 2130772041, 2130772042, 2130772043,
        2130772044, 2130772045, 2130772046, 2130772047,
        2130772048, 2130772049, 2130772050, 2130772051,
        2130772052, 2130772053, 2130772054, 2130772055,
        2130772056, 2130772057, 2130772058
    };
    public static final int[] ViewPagerIndicator = {
        2130771985
    };
    public static final int[] za_velretro_com_Ui_view_ViewIndicator = {
        2130771983
    };
    public static final int[] WifiEncryptionState = {
        2130771982
    };
}
