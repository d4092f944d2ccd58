/*
 * Holds the settings for a document image-capture component. These cover camera timing and
 * resolution, auto-capture and auto-crop score minimums, image-quality message toggles, barcode
 * scanning, bracket threshold parameters, batch caching limits, and the colours and drawable names
 * used by the capture screens. The constructor calls init, which fills most fields with defaults.
 * After that, values change either through the setters or by Gson reading JSON keys named by the
 * JsonKeyName constants in @SerializedName. Several nested classes hold string constants that act
 * as the allowed choices for string-typed fields. The font file name and the two version strings
 * are static and shared by every instance.
 */
package com.intuit.mobilelib.imagecapture.config.plugin;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract, so it is only created through a subclass, and that subclass's constructor runs after
 * init has set the defaults. The nested classes are inner (non-static) classes, but each holds
 * only compile-time String constants, so they are read as ImageCaptureConfig.X.Y without any
 * instance.
 */
public abstract class ImageCaptureConfig {

    /**
     * Static, so one value is shared by every config instance and every subclass. init never
     * touches it, so it stays null until setFontFileName is called, and building a new config
     * neither clears it nor resets it.
     */
    private static String fontFileName;

    public static String getFontFileName() {
        return fontFileName;
    }

    /**
     * Writes the shared static field, so the last call wins for all instances, including ones
     * created earlier.
     */
    public static void setFontFileName(String fontFileName) {
        ImageCaptureConfig.fontFileName = fontFileName;
    }

    /**
     * Copied into autoCaptureTimeout by init. The matching setter names its parameter timeInMili,
     * and on that scale 6500 is 6.5 seconds.
     */
    private static final long DEFAULT_AUTO_CAPTURE_TIMEOUT = 6500;
    /**
     * Copied into cameraQuietTime by init. That field has no setter in this class, so only init or
     * JSON deserialization gives it another value.
     */
    private static final long DEFAULT_CAMERA_QUIET_TIME = 2000;
    /**
     * Becomes jpegCompressionFactor in init. The value is stored as given, and neither init nor
     * setJpegCompressionFactor checks its range.
     */
    private static final int DEFAULT_JPEG_COMPRESSION_FACTOR = 85;
    /**
     * Becomes cameraMaximumResolution. It is twice DEFAULT_TARGET_RESOLUTION (8,000,000 against
     * 4,000,000), so by default the camera cap sits above the target.
     */
    private static final int DEFAULT_CAMERA_RESOLUTION = 8000000;
    private static final int DEFAULT_TARGET_RESOLUTION = 4000000;
    /**
     * Becomes tiltAngle in init, returned unchanged by getTiltAngle.
     */
    private static final int DEFAULT_TILT_ANGLE = 22;

    /**
     * init seeds three fields from this one value: autoCropSizeScore, autoCropHeightScore and
     * autoCropWidthScore all start at 80. Only their setters make them differ.
     */
    private static final int DEFAULT_AUTO_CROP_SIZE_SCORE = 80;
    /**
     * Becomes autoCropAngleScore (75).
     */
    private static final int DEFAULT_AUTO_CROP_ANGLE_SCORE = 75;
    /**
     * Becomes autoCropTotalScore. At 30 it is well below the per-part defaults of 80 and 75.
     */
    private static final int DEFAULT_AUTO_CROP_TOTAL_SCORE = 30;

    /**
     * init assigns this 0.75 to the auto-capture delay field, not to any field named for
     * sensitivity, so getScanbotAutoCaptureDelay returns 0.75 by default.
     */
    private static final float DEFAULT_AUTO_CAPTURE_SENSITIVITY = 0.75f;

    /**
     * Exposed only by the static getCoreSdkVersion. It is not instance state, has no setter and is
     * not written to JSON by any annotation here.
     */
    private static final String CORE_SDK_VERSION = "1.5.6-RELEASE";
    /**
     * Exposed only by the static getImageCaptureSdkVersion, with the same rules as the core
     * version string.
     */
    private static final String IMAGE_CAPTURE_SDK_VERSION = "4.2.9";

    /**
     * A float default that becomes manualCropThreshold in init.
     */
    private static final float DEFAULT_MANUAL_CROP_THRESHOLD = 90f;

    /**
     * Becomes animationMemoryThreshold. getDefaultAnimationMemoryThreshold returns the current
     * field, so after setAnimationMemoryThreshold it no longer reports 128.
     */
    private static final int DEFAULT_ANIMATION_MEMORY_THRESHOLD = 128;
    /**
     * Becomes barcodeScanTimeout, which is also read from JSON under "barcode_scan_timeout".
     */
    private static final int DEFAULT_BARCODE_SCAN_TIMEOUT = 15;
    /**
     * Becomes batchCaptureMaximumCacheImages, whose JSON key is "batch_capture_cache_max_count"
     * rather than a name matching the field.
     */
    private static final int DEFAUT_BATCH_CAPTURE_MAXIMUM_SAVED_IMAGES = 20;

    // IMPORTANT: 86400(seconds in a day) * 90(days) = 7776000, defualt allow caching for 90 days
    private static final int DEFAUT_BATCH_CAPTURE_MAXIMUM_LIVE_TIME = 86400 * 90;

    /**
     * Copied into w2ScannerDataRoot by init. setW2ScannerDataRoot can replace it with any string,
     * null included, with no checks.
     */
    private static final String DEFAULT_W2_SCANNER_DATA_ROOT = "IntuitW2ScannerDataRoot";
    
    /**
     * Holds one of the ImageCaptureProvider strings, set by init. Being a plain String with an
     * unchecked setter, it accepts any value, and it carries no JSON annotation.
     */
    private String imageCaptureProvider;
    /**
     * Not set by init, so getAppID returns null until setAppID is called.
     */
    private String appID;
    /**
     * Like appID, left null by init and only filled through setAuthToken.
     */
    private String authToken;
    /**
     * init sets it true. Its setter takes a boxed Boolean that is unboxed on assignment.
     */
    private boolean enableForceCapture;
    /**
     * Starts false and is flipped only through setReceivedABTestResponse. Nothing here links it to
     * reportedABTestResponse, so callers keep the two in step.
     */
    private boolean receivedABTestResponse;
    /**
     * Starts false and changes only through setReportedABTestResponse. It is independent of the
     * received flag.
     */
    private boolean reportedABTestResponse;
    /**
     * Not set by init, so it is null until setAnalyticsID is called.
     */
    private String analyticsID;
    /**
     * init sets it true, and isRedRectangleEnabled reads it.
     */
    private boolean enableRedRectangle;

    // Flag used to control whether or not to save frame metadata
    private boolean isSavingFrameData;

    // Flag used to control whether or not to display Intuit ReceiptOCR result UI elements
    protected boolean receiptOCRResultUIEnabled;

    /**
     * Starts false in init. It is separate from docTypeDetectionEnabled, and each has its own
     * setter, so enabling detection does not turn this on.
     */
    protected boolean enableDocumentTypeResult;

    //Settings for W2 Year detection
    protected boolean enableW2YearResult;

    /**
     * init sets it true, and it has no JSON annotation. setEnableImageProcessing is the only other
     * way to change it here.
     */
    private boolean enableImageProcessing;
    /**
     * Defaults to true. shouldRecycleBitmap and setRecycleBitmap read and write it.
     */
    private boolean recycleBitmap;
    /**
     * Defaults to false, so shouldUseRGB565 reports false unless setUseRGB565(true) is called.
     */
    private boolean useRGB565;
    /**
     * init sets it true. setEnableStartUpHandler is its only writer after construction.
     */
    private boolean enableStartUpHandler;
    /**
     * Off by default. It is read through getEnableCroppingScoreThreshold, not an is-prefixed
     * getter.
     */
    private boolean enableCroppingScoreThreshold;
    /**
     * Starts at DEFAULT_ANIMATION_MEMORY_THRESHOLD (128). getDefaultAnimationMemoryThreshold and
     * setAnimationMemoryThreshold both work on this field.
     */
    private int animationMemoryThreshold;
    private int jpegCompressionFactor;
    /**
     * The five auto-crop score fields come out through getMinAutoCrop... getters and go in through
     * setMinAutoCrop... setters. Size, height and width all start at 80.
     */
    private int autoCropSizeScore;
    private int autoCropHeightScore;
    private int autoCropWidthScore;
    private int autoCropAngleScore;
    private int autoCropTotalScore;
    private int tiltAngle;
    private float manualCropThreshold;
    /**
     * init sets it to 0, and nothing in this class increments it. A caller that counts views reads
     * it with the getter and writes back with the setter, two separate calls.
     */
    private int numberOfIQMUIShownToUser;
    /**
     * Starts as DEFAULT_W2_SCANNER_DATA_ROOT. It is a plain string with no JSON annotation.
     */
    private String w2ScannerDataRoot;

    @SerializedName(JsonKeyName.cameraviewTopBarColor)
    @JsonOutFieldName(name = JsonKeyName.cameraviewTopBarColor, isInternalUseOnly = false)
    protected String cameraviewTopBarColor;

    @SerializedName(JsonKeyName.cameraviewBottomBarColor)
    @JsonOutFieldName(name = JsonKeyName.cameraviewBottomBarColor, isInternalUseOnly = false)
    protected String cameraviewBottomBarColor;

    @SerializedName(JsonKeyName.goodDocPolygonOverlayColor)
    @JsonOutFieldName(name = JsonKeyName.goodDocPolygonOverlayColor, isInternalUseOnly = false)
    protected String goodDocPolygonOverlayColor;

    @SerializedName(JsonKeyName.badDocPolygonOverlayColor)
    @JsonOutFieldName(name = JsonKeyName.badDocPolygonOverlayColor, isInternalUseOnly = false)
    protected String badDocPolygonOverlayColor;


    @SerializedName(JsonKeyName.greateStatusIconImage)
    @JsonOutFieldName(name = JsonKeyName.greateStatusIconImage, isInternalUseOnly = false)
    protected String greateStatusIconImage;
    
    @SerializedName(JsonKeyName.previewDoneButtonColor)
    @JsonOutFieldName(name = JsonKeyName.previewDoneButtonColor, isInternalUseOnly = false)
    protected String previewDoneButtonColor;

    /**
     * Defaults to "#CCCCFF", the same colour init gives previewDoneButtonColor and
     * cropDoneButtonColor.
     */
    @SerializedName(JsonKeyName.IQMRetakeButtonColor)
    @JsonOutFieldName(name = JsonKeyName.IQMRetakeButtonColor, isInternalUseOnly = false)
    protected String IQMRetakeButtonColor;

    /**
     * Private, unlike its protected neighbours, so subclasses reach it only through getIQMUIColor
     * and setIQMUIColor. init sets "#00FF00".
     */
    @SerializedName(JsonKeyName.IQMUIColor)
    @JsonOutFieldName(name = JsonKeyName.IQMUIColor, isInternalUseOnly = false)
    private String IQMUIColor;

    @SerializedName(JsonKeyName.rotateButtonImage)
    @JsonOutFieldName(name = JsonKeyName.rotateButtonImage, isInternalUseOnly = false)
    protected String rotateButtonImage;

    @SerializedName(JsonKeyName.cropButtonImage)
    @JsonOutFieldName(name = JsonKeyName.cropButtonImage, isInternalUseOnly = false)
    protected String cropButtonImage;

    @SerializedName(JsonKeyName.deleteButtonImage)
    @JsonOutFieldName(name = JsonKeyName.deleteButtonImage, isInternalUseOnly = false)
    protected String deleteButtonImage;
    
    /**
     * The three image-preview colours come from init as two matching bars ("#FF9933") and a
     * separate background ("#99FFFF").
     */
    @SerializedName(JsonKeyName.imagePreviewTopBarColor)
    @JsonOutFieldName(name = JsonKeyName.imagePreviewTopBarColor, isInternalUseOnly = false)
    protected String imagePreviewTopBarColor;

    @SerializedName(JsonKeyName.imagePreviewBottomBarColor)
    @JsonOutFieldName(name = JsonKeyName.imagePreviewBottomBarColor, isInternalUseOnly = false)
    protected String imagePreviewBottomBarColor;

    @SerializedName(JsonKeyName.imagePreviewBackgroundColor)
    @JsonOutFieldName(name = JsonKeyName.imagePreviewBackgroundColor, isInternalUseOnly = false)
    protected String imagePreviewBackgroundColor;
    
    @SerializedName(JsonKeyName.cropModePolygonOutlineColor)
    @JsonOutFieldName(name = JsonKeyName.cropModePolygonOutlineColor, isInternalUseOnly = false)
    protected String cropModePolygonOutlineColor;
    
    @SerializedName(JsonKeyName.cropDoneButtonColor)
    @JsonOutFieldName(name = JsonKeyName.cropDoneButtonColor, isInternalUseOnly = false)
    protected String cropDoneButtonColor;

    /**
     * init gives this no value, so it is null unless setCapturingArcColor is called or JSON
     * supplies "capturing_arc_color".
     */
    @SerializedName(JsonKeyName.capturingArcColor)
    @JsonOutFieldName(name = JsonKeyName.capturingArcColor, isInternalUseOnly = false)
    protected String capturingArcColor;
    
    /**
     * init sets it to 1. The JSON key comes from JsonKeyName.IQMMaxNumberOfNotifications,
     * "iqm_max_number_of_notifications".
     */
    @SerializedName(JsonKeyName.IQMMaxNumberOfNotifications)
    @JsonOutFieldName(name = JsonKeyName.IQMMaxNumberOfNotifications, isInternalUseOnly = false)
    protected int iqmMaxNumberOfNotifications;
    
    /**
     * "1.0" comes from init. It is written and read under "config_version".
     */
    @SerializedName(JsonKeyName.configVersion)
    @JsonOutFieldName(name = JsonKeyName.configVersion, isInternalUseOnly = false)
    protected String configVersion;
    
    @SerializedName(JsonKeyName.targetImageResolution)
    @JsonOutFieldName(name = JsonKeyName.targetImageResolution)
    protected int targetImageResolution;
    
    /**
     * Private with a getter but no setter in this class. Besides init, only Gson deserialization,
     * which writes private fields directly, can change it.
     */
    @SerializedName(JsonKeyName.cameraQuietTime)
    @JsonOutFieldName(name = JsonKeyName.cameraQuietTime)
    private long cameraQuietTime;
    
    /**
     * A long, set from DEFAULT_AUTO_CAPTURE_TIMEOUT (6500) in init.
     */
    @SerializedName(JsonKeyName.autoCaptureTimeout)
    @JsonOutFieldName(name = JsonKeyName.autoCaptureTimeout, isInternalUseOnly = false)
    protected long autoCaptureTimeout;
    
    /**
     * An int holding 8,000,000 by default. setCameraMaximumResolution replaces it with no range
     * check.
     */
    @SerializedName(JsonKeyName.cameraMaximumResolution)
    @JsonOutFieldName(name = JsonKeyName.cameraMaximumResolution)
    protected int cameraMaximumResolution;
    
    // The shutter image on Scam (GUI circle)
    @SerializedName(JsonKeyName.cameraShutterButtonImage)
    @JsonOutFieldName(name = JsonKeyName.cameraShutterButtonImage, isInternalUseOnly = false)
    protected String cameraShutterButtonImage;
        
    /**
     * Off by default, like receiptOCRResultUIEnabled. The two are set independently.
     */
    @SerializedName(JsonKeyName.receiptOCREnabled)
    @JsonOutFieldName(name = JsonKeyName.receiptOCREnabled)
    protected boolean receiptOCREnabled;

    /**
     * On by default while IQMUIEnabled is off, so by default image-quality checks are enabled but
     * their UI flag is not.
     */
    @SerializedName(JsonKeyName.IQMEnabled)
    @JsonOutFieldName(name = JsonKeyName.IQMEnabled)
    protected boolean IQMEnabled;

    @SerializedName(JsonKeyName.IQMUIEnabled)
    @JsonOutFieldName(name = JsonKeyName.IQMUIEnabled, isInternalUseOnly = false)
    protected boolean IQMUIEnabled;

    /**
     * Off by default. setBarcodeCaptureEnabled turns it on at runtime.
     */
    @SerializedName(JsonKeyName.barcodeCaptureEnabled)
    @JsonOutFieldName(name = JsonKeyName.barcodeCaptureEnabled)
    protected boolean barcodeCaptureEnabled;
    
    /**
     * The initializer and init both set true. Field initializers run before the constructor body,
     * so init's assignment is the one that holds, and editing only this initializer changes
     * nothing.
     */
    @SerializedName(JsonKeyName.autoCaptureEnabled)
    @JsonOutFieldName(name = JsonKeyName.autoCaptureEnabled, isInternalUseOnly = false)
    protected boolean autoCaptureEnabled = true;
    
    /**
     * True from init. setAutoCropEnabled is its runtime switch.
     */
    @SerializedName(JsonKeyName.autoCropEnabled)
    @JsonOutFieldName(name = JsonKeyName.autoCropEnabled, isInternalUseOnly = false)
    protected boolean autoCropEnabled;

    /**
     * Template detection and its UI flag are both false by default. init sets this one explicitly
     * and leaves the UI flag at Java's default false.
     */
    @SerializedName(JsonKeyName.w2TemplateDetectionEnabled)
    @JsonOutFieldName(name = JsonKeyName.w2TemplateDetectionEnabled)
    protected boolean w2TemplateDetectionEnabled;

    @SerializedName(JsonKeyName.w2TemplateDetectionUIEnabled)
    @JsonOutFieldName(name = JsonKeyName.w2TemplateDetectionUIEnabled)
    protected boolean w2TemplateDetectionUIEnabled;
    
    /**
     * False from init, changed by setCameraCornerIndicatorEnabled.
     */
    @SerializedName(JsonKeyName.cameraCornerIndicatorEnabled)
    @JsonOutFieldName(name = JsonKeyName.cameraCornerIndicatorEnabled, isInternalUseOnly = false)
    protected boolean cameraCornerIndicatorEnabled;
    
    /**
     * One of the detection flags that starts true. Small text, orientation and out-of-bound
     * detection all start false.
     */
    @SerializedName(JsonKeyName.edgeDetectionEnabled)
    @JsonOutFieldName(name = JsonKeyName.edgeDetectionEnabled, isInternalUseOnly = false)
    protected boolean edgeDetectionEnabled;

    /**
     * True from init.
     */
    @SerializedName(JsonKeyName.flashButtonEnabled)
    @JsonOutFieldName(name = JsonKeyName.flashButtonEnabled, isInternalUseOnly = false)
    protected boolean flashButtonEnabled;
    
    /**
     * A float, 0.75 by default because init copies DEFAULT_AUTO_CAPTURE_SENSITIVITY into it.
     */
    @SerializedName(JsonKeyName.scanbotAutoCaptureDelay)
    @JsonOutFieldName(name = JsonKeyName.scanbotAutoCaptureDelay, isInternalUseOnly = false)
    protected float scanbotAutoCaptureDelay;

    // Batch image capture configuration
    @SerializedName(JsonKeyName.batchCaptureEnabled)
    @JsonOutFieldName(name = JsonKeyName.batchCaptureEnabled, isInternalUseOnly = false)
    protected boolean batchCaptureEnabled;
    /**
     * Private, starts at 20, and is written and read under the key
     * "batch_capture_cache_max_count".
     */
    @SerializedName(JsonKeyName.batchCaptureMaximumCacheImages)
    @JsonOutFieldName(name = JsonKeyName.batchCaptureMaximumCacheImages, isInternalUseOnly = false)
    private int batchCaptureMaximumCacheImages;
    /**
     * Private, starts at DEFAUT_BATCH_CAPTURE_MAXIMUM_LIVE_TIME. Its JSON key is
     * "batch_capture_cache_ttl".
     */
    @SerializedName(JsonKeyName.batchCaptureMaximumLiveTime)
    @JsonOutFieldName(name = JsonKeyName.batchCaptureMaximumLiveTime, isInternalUseOnly = false)
    private int batchCaptureMaximumLiveTime;

    /**
     * False by default. Its result flag enableDocumentTypeResult is a separate field.
     */
    @SerializedName(JsonKeyName.docTypeDetectionEnabled)
    @JsonOutFieldName(name = JsonKeyName.docTypeDetectionEnabled)
    protected boolean docTypeDetectionEnabled;

    @SerializedName(JsonKeyName.smallTextDetectionEnabled)
    @JsonOutFieldName(name = JsonKeyName.smallTextDetectionEnabled)
    protected boolean smallTextDetectionEnabled;

    /**
     * False by default. The related enableW2YearResult flag is untouched by init and stays at
     * Java's default false.
     */
    @SerializedName(JsonKeyName.w2YearDetectionEnabled)
    @JsonOutFieldName(name = JsonKeyName.w2YearDetectionEnabled)
    protected boolean w2YearDetectionEnabled;
    
    /**
     * Read through isOrientationDetectorEnabled, whose name says Detector rather than Detection.
     */
    @SerializedName(JsonKeyName.orientationDetectionEnabled)
    @JsonOutFieldName(name = JsonKeyName.orientationDetectionEnabled)
    protected boolean orientationDetectionEnabled;
    
    @SerializedName(JsonKeyName.outOfBoundDetectionEnabled)
    @JsonOutFieldName(name = JsonKeyName.outOfBoundDetectionEnabled)
    protected boolean outOfBoundDetectionEnabled;
    
    /**
     * The annotation lists isInternalUseOnly before name, which changes nothing. Annotation
     * attribute order has no meaning.
     */
    @SerializedName(JsonKeyName.photoAlbumButtonEnabled)
    @JsonOutFieldName(isInternalUseOnly = false, name = JsonKeyName.photoAlbumButtonEnabled)
    protected boolean photoAlbumButtonEnabled;
    
    /**
     * Private and true by default. Each button has a normal drawable and a ChromeOff drawable
     * below, and this flag sits beside those pairs.
     */
    @SerializedName(JsonKeyName.cameraViewChromeEnabled)
    @JsonOutFieldName(name = JsonKeyName.cameraViewChromeEnabled)
    private boolean cameraViewChromeEnabled;
    
    /**
     * The first of the ChromeOff drawables. Cancel, flash, photo album, shutter and capturing icon
     * each have a normal and a ChromeOff string, all set in init.
     */
    @SerializedName(JsonKeyName.cameraPreviewCancelButtonImageChromeOff)
    @JsonOutFieldName(isInternalUseOnly = false, name = JsonKeyName.cameraPreviewCancelButtonImageChromeOff)
    protected String cameraPreviewCancelButtonImageChromeOff;

    @SerializedName(JsonKeyName.cancelButtonImage)
    @JsonOutFieldName(isInternalUseOnly = false, name = JsonKeyName.cancelButtonImage)
    protected String cancelButtonImage;

    @SerializedName(JsonKeyName.cancelButtonImageChromeOff)
    @JsonOutFieldName(isInternalUseOnly = false, name = JsonKeyName.cancelButtonImageChromeOff)
    protected String cancelButtonImageChromeOff;

    @SerializedName(JsonKeyName.flashButtonImage)
    @JsonOutFieldName(isInternalUseOnly = false, name = JsonKeyName.flashButtonImage)
    protected String flashButtonImage;

    @SerializedName(JsonKeyName.flashButtonImageChromeOff)
    @JsonOutFieldName(isInternalUseOnly = false, name = JsonKeyName.flashButtonImageChromeOff)
    protected String flashButtonImageChromeOff;

    @SerializedName(JsonKeyName.photoAlbumButtonImage)
    @JsonOutFieldName(isInternalUseOnly = false, name = JsonKeyName.photoAlbumButtonImage)
    protected String photoAlbumButtonImage;

    @SerializedName(JsonKeyName.photoAlbumButtonImageChromeOff)
    @JsonOutFieldName(isInternalUseOnly = false, name = JsonKeyName.photoAlbumButtonImageChromeOff)
    protected String photoAlbumButtonImageChromeOff;

    /**
     * One of the few experiment flags that starts true.
     */
    @SerializedName(JsonKeyName.experimentContourExpansionEnabled)
    @JsonOutFieldName(name = JsonKeyName.experimentContourExpansionEnabled, isInternalUseOnly = false)
    protected boolean experimentContourExpansionEnabled;

    /**
     * False by default. Its key is "feedbackloop_enabled", written without an underscore between
     * feedback and loop.
     */
    @SerializedName(JsonKeyName.feedbackLoopEnabled)
    @JsonOutFieldName(name = JsonKeyName.feedbackLoopEnabled)
    protected boolean feedbackLoopEnabled;

    /**
     * init gives it the same drawable as cameraShutterButtonImage and both capturing icons, so all
     * four start equal.
     */
    @SerializedName(JsonKeyName.cameraShutterButtonImageChromeOff)
    @JsonOutFieldName(name = JsonKeyName.cameraShutterButtonImageChromeOff, isInternalUseOnly = false)
    protected String cameraShutterButtonImageChromeOff;

    @SerializedName(JsonKeyName.capturingIconImage)
    @JsonOutFieldName(isInternalUseOnly = false, name = JsonKeyName.capturingIconImage)
    protected String capturingIconImage;
    
    @SerializedName(JsonKeyName.capturingIconImageChromeOff)
    @JsonOutFieldName(isInternalUseOnly = false, name = JsonKeyName.capturingIconImageChromeOff)
    protected String capturingIconImageChromeOff;
    
    /**
     * The two multiform detection flags start false and have separate setters. The UI flag does
     * not follow the detection flag.
     */
    @SerializedName(JsonKeyName.multiformDetectionIntuitEnabled)
    @JsonOutFieldName(name = JsonKeyName.multiformDetectionIntuitEnabled)
    protected boolean multiformDetectionIntuitEnabled;

    @SerializedName(JsonKeyName.multiformDetectionIntuitUIEnabled)
    @JsonOutFieldName(name = JsonKeyName.multiformDetectionIntuitUIEnabled)
    protected boolean multiformDetectionIntuitUIEnabled;

    /**
     * init creates an empty HashMap for each instance, so instances do not share one map. Gson
     * replaces it when the "blacklists" key is present.
     */
    @SerializedName(JsonKeyName.blackLists)
    @JsonOutFieldName(name = JsonKeyName.blackLists)
    protected Map<String, List<String>> blackLists;

    //Detection Score Adjustment
    @SerializedName(JsonKeyName.detectionScoreAdjustmentEnabled)
    @JsonOutFieldName(name = JsonKeyName.detectionScoreAdjustmentEnabled, isInternalUseOnly = false)
    private boolean detectionScoreAdjustmentEnabled;

    /**
     * A double, 0.8 by default, with detectionScoreAdjustmentEnabled true, so by default the
     * adjustment is on.
     */
    @SerializedName(JsonKeyName.detectionScoreAdjustmentFactor)
    @JsonOutFieldName(name = JsonKeyName.detectionScoreAdjustmentFactor, isInternalUseOnly = false)
    private double detectionScoreAdjustmentFactor;

    /**
     * Set to the empty string by init, so the getter returns "" rather than null unless
     * setContourFrameHandlerClassName(null) is called. There is no JSON annotation.
     */
    private String contourFrameHandlerClassName;
    
    /**
     * Holds message names from MsgPriority in the order init lists them: LowBrightness, Blurry,
     * SmallText.
     */
    @SerializedName(JsonKeyName.IQMMsgPriority)
    @JsonOutFieldName(name = JsonKeyName.IQMMsgPriority)
    protected List<String> IQMMsgPriority;

    /**
     * All message toggles start true except msgSlimDocEnabled. Each has its own setter and JSON
     * key.
     */
    @SerializedName(JsonKeyName.msgBubblesEnabled)
    @JsonOutFieldName(name = JsonKeyName.msgBubblesEnabled, isInternalUseOnly = false)
    protected boolean msgBubblesEnabled;
    
    @SerializedName(JsonKeyName.msgOKEnabled)
    @JsonOutFieldName(name = JsonKeyName.msgOKEnabled, isInternalUseOnly = false)
    protected boolean msgOKEnabled;
    
    @SerializedName(JsonKeyName.msgFontTooSmallEnabled)
    @JsonOutFieldName(name = JsonKeyName.msgFontTooSmallEnabled, isInternalUseOnly = false)
    protected boolean msgFontTooSmallEnabled;

    @SerializedName(JsonKeyName.msgBadAnglesEnabled)
    @JsonOutFieldName(name = JsonKeyName.msgBadAnglesEnabled, isInternalUseOnly = false)
    protected boolean msgBadAnglesEnabled;
    
    @SerializedName(JsonKeyName.msgBadAspectRatioEnabled)
    @JsonOutFieldName(name = JsonKeyName.msgBadAspectRatioEnabled, isInternalUseOnly = false)
    protected boolean msgBadAspectRatioEnabled;
    
    /**
     * The only msg toggle that init sets false.
     */
    @SerializedName(JsonKeyName.msgSlimDocEnabled)
    @JsonOutFieldName(name = JsonKeyName.msgSlimDocEnabled, isInternalUseOnly = false)
    protected boolean msgSlimDocEnabled;
    
    @SerializedName(JsonKeyName.msgTooDarkEnabled)
    @JsonOutFieldName(name = JsonKeyName.msgTooDarkEnabled, isInternalUseOnly = false)
    protected boolean msgTooDarkEnabled;
    
    @SerializedName(JsonKeyName.msgTooNoisyEnabled)
    @JsonOutFieldName(name = JsonKeyName.msgTooNoisyEnabled, isInternalUseOnly = false)
    protected boolean msgTooNoisyEnabled;
    
    @SerializedName(JsonKeyName.msgNothingDetectedEnabled)
    @JsonOutFieldName(name = JsonKeyName.msgNothingDetectedEnabled, isInternalUseOnly = false)
    protected boolean msgNothingDetectedEnabled;
    
    // Photo album image size minimum pixel count
    @SerializedName(JsonKeyName.photoAlbumImageMinimumPixelCount)
    @JsonOutFieldName(name = JsonKeyName.photoAlbumImageMinimumPixelCount)
    private int photoAlbumImageMinimumPixelCount;

    /**
     * Private int, 15 from init. setBarcodeScanTimeout replaces it unchecked.
     */
    @SerializedName(JsonKeyName.barcodeScanTimeout)
    @JsonOutFieldName(name = JsonKeyName.barcodeScanTimeout)
    private int barcodeScanTimeout;

    /**
     * init sets 15. The value is written directly rather than taken from a named constant.
     */
    @SerializedName(JsonKeyName.barcodeCameraZoomFactor)
    @JsonOutFieldName(name = JsonKeyName.barcodeCameraZoomFactor)
    private int barcodeCameraZoomFactor;

    @SerializedName(JsonKeyName.barcodeAngleTolerance)
    @JsonOutFieldName(name = JsonKeyName.barcodeAngleTolerance)
    private float barcodeAngleTolerance;

    /**
     * False by default. Its key "barcode_default_flash_on" drops the word camera that is in the
     * field name.
     */
    @SerializedName(JsonKeyName.barcodeCameraDefaultFlashOn)
    @JsonOutFieldName(name = JsonKeyName.barcodeCameraDefaultFlashOn)
    private boolean barcodeCameraDefaultFlashOn;

    /**
     * The six barcode text fields are not set by init, so each is null until a setter or JSON
     * gives it a value.
     */
    @SerializedName(JsonKeyName.barcodeDialogBoxTitle)
    @JsonOutFieldName(name = JsonKeyName.barcodeDialogBoxTitle, isInternalUseOnly = false)
    private String barcodeDialogBoxTitle;

    @SerializedName(JsonKeyName.barcodeDialogBoxMessage)
    @JsonOutFieldName(name = JsonKeyName.barcodeDialogBoxMessage, isInternalUseOnly = false)
    private String barcodeDialogBoxMessage;

    @SerializedName(JsonKeyName.barcodeDialogBoxPositiveButtonText)
    @JsonOutFieldName(name = JsonKeyName.barcodeDialogBoxPositiveButtonText, isInternalUseOnly = false)
    private String barcodeDialogBoxPositiveButtonText;

    @SerializedName(JsonKeyName.barcodeDialogBoxNegativeButtonText)
    @JsonOutFieldName(name = JsonKeyName.barcodeDialogBoxNegativeButtonText, isInternalUseOnly = false)
    private String barcodeDialogBoxNegativeButtonText;

    @SerializedName(JsonKeyName.barcodeScreenOverlayMessage)
    @JsonOutFieldName(name = JsonKeyName.barcodeScreenOverlayMessage, isInternalUseOnly = false)
    private String barcodeScreenOverlayMessage;

    @SerializedName(JsonKeyName.barcodeLevelGuidanceMessage)
    @JsonOutFieldName(name = JsonKeyName.barcodeLevelGuidanceMessage, isInternalUseOnly = false)
    private String barcodeLevelGuidanceMessage;

    /**
     * True by default. It is read through isBarcodeLandscapeOrientationOn and written through
     * setBarcodeLandscapeOrientationOn.
     */
    @SerializedName(JsonKeyName.barcodeLandscapeOrientation)
    @JsonOutFieldName(name = JsonKeyName.barcodeLandscapeOrientation)
    private boolean barcodeLandscapeOrientation;

    /**
     * True by default. The getter is shouldShowBarcodeSample and the setter is
     * setShouldShowBarcodeSample.
     */
    @SerializedName(JsonKeyName.barcodeShouldShowSampleImage)
    @JsonOutFieldName(name = JsonKeyName.barcodeShouldShowSampleImage)
    private boolean barcodeShouldShowSampleImage;

    /**
     * The bracket parameters are all floats except bracketThresholdType. init sets sigma 1.0,
     * alpha 2.0, beta 0.2 and gamma 0.0.
     */
    @SerializedName(JsonKeyName.bracketSigma)
    @JsonOutFieldName(name = JsonKeyName.bracketSigma)
    private float bracketSigma;
    @SerializedName(JsonKeyName.bracketAlpha)
    @JsonOutFieldName(name = JsonKeyName.bracketAlpha)
    private float bracketAlpha;
    @SerializedName(JsonKeyName.bracketBeta)
    @JsonOutFieldName(name = JsonKeyName.bracketBeta)
    private float bracketBeta;
    @SerializedName(JsonKeyName.bracketGamma)
    @JsonOutFieldName(name = JsonKeyName.bracketGamma)
    private float bracketGamma;
    /**
     * init sets 210, with increment 15 and max 255, so three increments from 210 land exactly on
     * the max (225, 240, 255).
     */
    @SerializedName(JsonKeyName.bracketThreshold)
    @JsonOutFieldName(name = JsonKeyName.bracketThreshold)
    private float bracketThreshold;

    @SerializedName(JsonKeyName.bracketThresholdIncrement)
    @JsonOutFieldName(name = JsonKeyName.bracketThresholdIncrement)
    private float bracketThresholdIncrement;

    @SerializedName(JsonKeyName.bracketThresholdMax)
    @JsonOutFieldName(name = JsonKeyName.bracketThresholdMax)
    private float bracketThresholdMax;

    /**
     * An int, 0 from init. It is read by getBracketThresholdType.
     */
    @SerializedName(JsonKeyName.bracketThresholdType)
    @JsonOutFieldName(name = JsonKeyName.bracketThresholdType)
    private int bracketThresholdType;

    /**
     * The initializer and init both set false. Only setDebug changes it.
     */
    private boolean debug = false;

    // Indicates whether W2 data was copied or not
    private boolean w2DataCopied = false;

    /**
     * Static, so it can be read without an instance. It returns the fixed core version constant.
     */
    public static String getCoreSdkVersion() {
        return CORE_SDK_VERSION;
    }

    public static String getImageCaptureSdkVersion() {
        return IMAGE_CAPTURE_SDK_VERSION;
    }

    /**
     * Field initializers run first and then init, so every value init sets replaces any
     * initializer. A subclass constructor runs after this and can override defaults afterwards.
     */
    public ImageCaptureConfig () {
        init();
    }

    /**
     * Private and called only from the constructor, so a built object cannot be reset to defaults
     * through it. It assigns fields declared further down, such as imageCaptureMode and endPoint,
     * which is legal because declaration order does not matter inside a method body.
     */
    private void init() {
        debug = false;

        configVersion = "1.0";
        jpegCompressionFactor = DEFAULT_JPEG_COMPRESSION_FACTOR; 
        // The sensitivity constant, 0.75, feeds the delay field.
        scanbotAutoCaptureDelay = DEFAULT_AUTO_CAPTURE_SENSITIVITY; 
        autoCaptureTimeout = DEFAULT_AUTO_CAPTURE_TIMEOUT; 
        cameraQuietTime = DEFAULT_CAMERA_QUIET_TIME; 
        targetImageResolution = DEFAULT_TARGET_RESOLUTION;
        cameraMaximumResolution = DEFAULT_CAMERA_RESOLUTION;
        autoCaptureEnabled = true;
        w2TemplateDetectionEnabled = false;
        // The four defaults below are strings taken from the nested constant classes: single-image
        // mode, W2 hint, JPEG and no filter.
        imageCaptureMode = ImageCaptureMode.SingleImageCaptureMode;
        documentTypeHint = DocumentTypeHint.DocumenTypeW2;
        compressFormat = BitmapCompressFormat.JPEG;
        imageFilter = ImageFilter.None;
        animationMemoryThreshold = DEFAULT_ANIMATION_MEMORY_THRESHOLD;
        enableImageProcessing = true;
        edgeDetectionEnabled = true;
        msgBubblesEnabled = true;
        enableStartUpHandler = true;
        barcodeScanTimeout = DEFAULT_BARCODE_SCAN_TIMEOUT;
        msgOKEnabled = true;
        msgFontTooSmallEnabled = true;
        msgBadAnglesEnabled = true;
        msgBadAspectRatioEnabled = true;
        msgSlimDocEnabled = false;
        msgTooDarkEnabled = true;
        msgTooNoisyEnabled = true;
        msgNothingDetectedEnabled = true;
        autoCropEnabled = true;
        autoCropSizeScore = DEFAULT_AUTO_CROP_SIZE_SCORE;
        // Height and width minimums reuse the size score constant, so all three start at 80.
        autoCropHeightScore = DEFAULT_AUTO_CROP_SIZE_SCORE;
        autoCropWidthScore = DEFAULT_AUTO_CROP_SIZE_SCORE;
        autoCropAngleScore = DEFAULT_AUTO_CROP_ANGLE_SCORE;
        autoCropTotalScore = DEFAULT_AUTO_CROP_TOTAL_SCORE;
        enableCroppingScoreThreshold = false;
        IQMEnabled = true;
        IQMUIEnabled = false;
        // Resets the shown-to-user counter to 0 for each new instance.
        numberOfIQMUIShownToUser = 0;
        iqmMaxNumberOfNotifications = 1;
        enableForceCapture = true;
        multiformDetectionIntuitEnabled = false;
        multiformDetectionIntuitUIEnabled = false;
        receivedABTestResponse = false;
        reportedABTestResponse = false;
        // The provider comes from the ImageCaptureProvider constants, choosing the entry that is
        // not None.
        imageCaptureProvider = ImageCaptureProvider.Scanbot;
        tiltAngle = DEFAULT_TILT_ANGLE;
        manualCropThreshold = DEFAULT_MANUAL_CROP_THRESHOLD;
        recycleBitmap = true;
        useRGB565 = false;
        w2ScannerDataRoot = DEFAULT_W2_SCANNER_DATA_ROOT;
        enableRedRectangle = true;
        smallTextDetectionEnabled = false;
        outOfBoundDetectionEnabled = false;
        orientationDetectionEnabled = false;
        isSavingFrameData = false;
        receiptOCRResultUIEnabled = false;
        receiptOCREnabled = false;
        barcodeCaptureEnabled = false;
        docTypeDetectionEnabled = false;
        enableDocumentTypeResult = false;
        w2YearDetectionEnabled = false;
        w2DataCopied = false;
        feedbackLoopEnabled = false;
        experimentContourExpansionEnabled = true;
        photoAlbumButtonEnabled = false;
        cameraviewTopBarColor = "#FF9933";
        cameraviewBottomBarColor = "#FF9933";
        goodDocPolygonOverlayColor = "#ffcc00";
        badDocPolygonOverlayColor = "#ffcc00";
        greateStatusIconImage = "@drawable/icn_thumb";
        previewDoneButtonColor = "#CCCCFF";
        IQMRetakeButtonColor = "#CCCCFF";
        rotateButtonImage = "@drawable/ico_rotate";
        cropButtonImage = "@drawable/ico_crop";
        deleteButtonImage = "@drawable/ico_trash";
        imagePreviewTopBarColor = "#FF9933";
        imagePreviewBottomBarColor = "#FF9933";
        imagePreviewBackgroundColor = "#99FFFF";
        cropModePolygonOutlineColor = "#FF007F";
        cropDoneButtonColor = "#CCCCFF";
        cameraCornerIndicatorEnabled = false;

        // Default camera button images
        cameraShutterButtonImage = "@drawable/sc_image_capture_camera_button_center";

        flashButtonEnabled = true;

        // A new map per instance, so getBlackLists never returns null unless setBlackLists(null)
        // is called.
        blackLists = new HashMap<>();

        contourFrameHandlerClassName = "";

        // Arrays.asList gives a fixed-size list, so add or remove on what getIQMMsgPriority
        // returns throws UnsupportedOperationException, while set at an existing index still
        // works.
        IQMMsgPriority = Arrays.asList(MsgPriority.LowBrightness, MsgPriority.Blurry, MsgPriority.SmallText);

        // Control whether or not to show chrome on camera view
        cameraViewChromeEnabled = true;
        cameraPreviewCancelButtonImageChromeOff = "@drawable/icn_close_02";
        cancelButtonImage = "@drawable/icn_close";
        cancelButtonImageChromeOff = "@drawable/icn_close_02";
        flashButtonImage = "@drawable/icn_flash";
        flashButtonImageChromeOff = "@drawable/icn_flash_02";
        photoAlbumButtonImage = "@drawable/ic_icn_library";
        photoAlbumButtonImageChromeOff = "@drawable/icn_library_02";

        cameraShutterButtonImage = "@drawable/sc_image_capture_camera_button";
        cameraShutterButtonImageChromeOff = "@drawable/sc_image_capture_camera_button";
        capturingIconImage = "@drawable/sc_image_capture_camera_button";
        capturingIconImageChromeOff = "@drawable/sc_image_capture_camera_button";

        detectionScoreAdjustmentEnabled = true;
        detectionScoreAdjustmentFactor = 0.8;

        // Defaults to the PROD entry of EndPoint. setEndPoint takes any string.
        endPoint = EndPoint.PROD;

        // 0 here, so any pixel count, including 0, meets the minimum until it is raised.
        photoAlbumImageMinimumPixelCount = 0;

        IQMUIColor = "#00FF00";
        barcodeCameraZoomFactor = 15;
        barcodeCameraDefaultFlashOn = false;

        barcodeAngleTolerance = 0.75f;
        barcodeLandscapeOrientation = true;
        barcodeShouldShowSampleImage = true;

        bracketSigma = 1.0f;
        bracketAlpha = 2.0f;
        bracketBeta = 0.2f;
        bracketGamma = 0.0f;
        // Float fields take these int literals by widening, so 210 is stored as 210.0f.
        bracketThreshold = 210;
        bracketThresholdIncrement = 15;
        bracketThresholdMax = 255;
        bracketThresholdType = 0;

        // 20 images by default. The setter allows any int, including 0 or negative values.
        batchCaptureMaximumCacheImages = DEFAUT_BATCH_CAPTURE_MAXIMUM_SAVED_IMAGES;
        // 7,776,000 seconds. At 86,400 per day an int holds up to 24,855 days before the product
        // overflows, so a longer constant would need a long.
        batchCaptureMaximumLiveTime = DEFAUT_BATCH_CAPTURE_MAXIMUM_LIVE_TIME;

    }

   
    /**
     * Plain String, not annotated for JSON. It holds one of the ImageCaptureMode names,
     * SingleImageCaptureMode by default, and it is not validated.
     */
    private String imageCaptureMode;

    /**
     * String choices for imageCaptureMode. As an inner class it may declare static members only
     * because they are compile-time constants.
     */
    public class ImageCaptureMode {
        public static final String MultiImageCaptureMode = "MultiImageCaptureMode";
        public static final String SingleImageCaptureMode = "SingleImageCaptureMode";
    }


    /**
     * Serialized as "document_type_hint". shouldEnable1099Optimization depends on its value.
     */
    @SerializedName(JsonKeyName.documentTypeHint)
    @JsonOutFieldName(name = JsonKeyName.documentTypeHint, isInternalUseOnly = false)
    private String documentTypeHint;

    /**
     * The W2 constant is spelled DocumenTypeW2 and its value is "W2". The 1099-MISC value is the
     * one shouldEnable1099Optimization compares against.
     */
    public class DocumentTypeHint {
        public static final String DocumenTypeW2 = "W2";
        public static final String DocumentType1095 = "1095";
        public static final String DocumentType1099Misc = "1099-MISC";
        public static final String DocumentTypeDriverLicense = "DriverLicense";
    }


    /**
     * Holds one of the BitmapCompressFormat names, "JPEG" by default. Nothing here checks the
     * value.
     */
    private String compressFormat;

    public class BitmapCompressFormat {
        public static final String JPEG = "JPEG";
        public static final String PNG = "PNG";
        public static final String WEBP = "WEBP";
    }

    /**
     * Holds one of the ImageFilter names, "None" by default.
     */
    private String imageFilter;

    public class ImageFilter {
        public static final String None = "None";
        public static final String Binarized = "Binarized";
        public static final String ColorEnhanced = "ColorEnhanced";
        public static final String Gray = "Gray";
    }

    /**
     * Returns null unless a value was set, because init leaves the arc colour unset.
     */
    public String getCapturingArcColor() {
        return capturingArcColor;
    }

    public String getImageCaptureProvider() {
        return imageCaptureProvider;
    }
    
    public int getJpegCompressionFactor() {
        return jpegCompressionFactor;
    }

    public float getScanbotAutoCaptureDelay() {
        return scanbotAutoCaptureDelay;
    }   
    
    public long getAutoCaptureTimeout() {
        return autoCaptureTimeout;
    }

    public long getCameraQuietTime() {
        return cameraQuietTime;
    }

    public int getTargetImageResolution() {
        return targetImageResolution;
    }

    public int getCameraMaximumResolution() {
        return cameraMaximumResolution;
    }

    public boolean isAutoCaptureEnabled() {
        return autoCaptureEnabled;
    }

    public boolean isW2TemplateDetectionEnabled() {
        return w2TemplateDetectionEnabled;
    }

    public boolean isExperimentContourExpansionEnabled() {
        return experimentContourExpansionEnabled;
    }

    public String getImageCaptureMode() {
        return imageCaptureMode;
    }

    public String getDocumentTypeHint() {
        return documentTypeHint;
    }

    /**
     * Returns false for a null hint and otherwise compares case-insensitively with "1099-MISC".
     * For example, "1099-misc" gives true, while "1099" or the default "W2" gives false.
     */
    public boolean shouldEnable1099Optimization() {
        if (documentTypeHint == null) return false;

        return documentTypeHint.equalsIgnoreCase(DocumentTypeHint.DocumentType1099Misc);
    }

    public String getCompressFormat() {
        return compressFormat;
    }

    public String getImageFilter() {
        return imageFilter;
    }

    public boolean isCameraCornerIndicatorEnabled() {
        return cameraCornerIndicatorEnabled;
    }

    public boolean isEdgeDetectionEnabled() {
        return edgeDetectionEnabled;
    }

    public boolean isForceCaptureEnabled() {
        return enableForceCapture;
    }

    /**
     * Despite the name, this returns the current threshold, which setAnimationMemoryThreshold may
     * have changed from 128.
     */
    public int getDefaultAnimationMemoryThreshold() {
        return animationMemoryThreshold;
    }

    public boolean isImageProcessingEnabled() {
        return enableImageProcessing;
    }

    public boolean isMsgBubblesEnabled() {
        return msgBubblesEnabled;
    }
    public boolean isStartUpHandlerEnabled() {
        return enableStartUpHandler;
    }

    /**
     * Returns 15 unless set or loaded from JSON.
     */
    public int getBarcodeScanTimeout() {return barcodeScanTimeout;}

    public boolean isMsgOKEnabled() {
        return msgOKEnabled;
    }

    public boolean isMsgFontTooSmallEnabled() {
        return msgFontTooSmallEnabled;
    }

    public boolean isMsgBadAnglesEnabled() {
        return msgBadAnglesEnabled;
    }

    public boolean isMsgBadAspectRatioEnabled() {
        return msgBadAspectRatioEnabled;
    }
    
    public boolean isMsgSlimDocEnabled() {
        return msgSlimDocEnabled;
    }

    public boolean isMsgTooDarkEnabled() {
        return msgTooDarkEnabled;
    }
    
    public boolean isMsgTooNoisyEnabled() {
        return msgTooNoisyEnabled;
    }

    public boolean isMsgNothingDetectedEnabled() {
        return msgNothingDetectedEnabled;
    }

    public boolean isAutoCropEnabled() {
        return autoCropEnabled;
    }

    /**
     * The two A/B test flags use get-prefixed boolean getters rather than is-prefixed ones.
     */
    public boolean getReceivedABTestResponse() {
        return receivedABTestResponse;
    }

    public boolean getReportedABTestResponse() {
        return reportedABTestResponse;
    }

    /**
     * Only records the flag. Nothing else in this class reacts to it.
     */
    public void setReceivedABTestResponse(boolean received) {
        receivedABTestResponse = received;
    }

    public void setReportedABTestResponse(boolean reported) {
        reportedABTestResponse = reported;
    }


    public void setAnalyticsID(String id) {
        analyticsID = id;
    }

    public String getAnalyticsID() {
        return analyticsID;
    }

    public void setAppID(String id) {
        appID = id;
    }

    public String getAppID() {
        return appID;
    }

    /**
     * Stores the token as given. init never sets it, so the getter returns null before this call.
     */
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return authToken;
    }

    public int getBracketThresholdType() {
        return bracketThresholdType;
    }
    
    public int getTiltAngle() {
        return tiltAngle;
    }

    /**
     * Min-prefixed getters return the auto-crop score fields. setMinAutoCrop... is the matching
     * setter for each.
     */
    public int getMinAutoCropSizeScore() {
        return autoCropSizeScore;
    }

    public int getMinAutoCropHeightScore() {
        return autoCropHeightScore;
    }

    public int getMinAutoCropWidthScore() {
        return autoCropWidthScore;
    }

    public int getMinAutoCropAngleScore() {
        return autoCropAngleScore;
    }

    public int getMinAutoCropTotalScore() {
        return autoCropTotalScore;
    }

    public float getManualCropThreshold() {
        return manualCropThreshold;
    }

    /**
     * Returns false by default.
     */
    public boolean getEnableCroppingScoreThreshold() {
        return enableCroppingScoreThreshold;
    }

    /**
     * Returns 1 unless changed.
     */
    public int getIQMMaxNumberOfNotifications() {
        return  iqmMaxNumberOfNotifications;
    }
    
    public boolean isIQMEnabled() {
        return IQMEnabled;
    }

    public boolean isMultiformDetectionIntuitEnabled() {
        return multiformDetectionIntuitEnabled;
    }

    public boolean isIQMUIEnabled() {
        return IQMUIEnabled;
    }
    
    /**
     * Returns the stored list itself. With the default fixed-size list, changing its size throws,
     * and any change is shared with this config.
     */
    public List<String> getIQMMsgPriority() {
        return IQMMsgPriority;
    }
    
    public boolean isMultiformDetectionIntuitUIEnabled() {
        return multiformDetectionIntuitUIEnabled;
    }

    /**
     * Reads the same field that setRecycleBitmap writes. The default is true.
     */
    public boolean shouldRecycleBitmap() {
        return recycleBitmap;
    }

    public void setRecycleBitmap(boolean willRecycle) {
        this.recycleBitmap = willRecycle;
    }

    public boolean shouldUseRGB565() {
        return useRGB565;
    }

    public void setUseRGB565(boolean RGB565) {
        this.useRGB565 = RGB565;
    }

    public String getCameraShutterButtonImage() {
        return cameraShutterButtonImage;
    }

    public boolean isBatchCaptureEnabled() {
        return batchCaptureEnabled;
    }

    public int getBatchCaptureMaximumCacheImages() {
        return batchCaptureMaximumCacheImages;
    }

    public int getBatchCaptureMaximumLiveTime() {
        return batchCaptureMaximumLiveTime;
    }

    public boolean isReceiptOCREnabled() {
        return receiptOCREnabled;
    }

    public boolean isBarcodeCaptureEnabled() {
        return barcodeCaptureEnabled;
    }

    public boolean isFlashButtonEnabled() {
        return flashButtonEnabled;
    }

    public boolean isDocTypeDetectionEnabled() {
        return docTypeDetectionEnabled;
    }

    /**
     * Reports the result flag, not docTypeDetectionEnabled. The two are set separately.
     */
    public boolean isEnableDocumentTypeResult() {
        return enableDocumentTypeResult;
    }

    public void setEnableDocumentTypeResult(boolean enableDocumentTypeResult) {
        this.enableDocumentTypeResult = enableDocumentTypeResult;
    }

    public boolean isW2YearDetectionEnabled() {
        return w2YearDetectionEnabled;
    }

    /**
     * Writes the field that isEnableW2YearResult returns. init leaves it false.
     */
    public void setEnableW2YearResult(boolean enableW2YearResult) {
        this.enableW2YearResult = enableW2YearResult;
    }

    public boolean isW2TemplateDetectionUIEnabled() {
        return w2TemplateDetectionUIEnabled;
    }

    // Get number of times IQM UI was shown to the user
    public int getNumberOfIQMUIShownToUser() {
        // init sets 0, and only setNumberOfIQMUIShownToUser changes it.
        return numberOfIQMUIShownToUser;
    }

    // Set number of times IQM UI was shown to the user
    public void setNumberOfIQMUIShownToUser(int newTimes) {
        // Overwrites the count with the given value, and negatives are accepted.
        this.numberOfIQMUIShownToUser = newTimes;
    }

    public void setEnableStartUpHandler(boolean enableStartUpHandler) {
        this.enableStartUpHandler = enableStartUpHandler;
    }

    /**
     * Writes the float delay field that init seeded with 0.75.
     */
    public void setScanbotAutoCaptureDelay(float captureDelay) {
        scanbotAutoCaptureDelay = captureDelay;
    }

    /**
     * Stores the value as given, with no check for zero or negative values.
     */
    public void setAutoCaptureTimeout(long timeInMili) {
        autoCaptureTimeout = timeInMili;
    }
    
    public void setCameraMaximumResolution(int maxResolution) {
        cameraMaximumResolution = maxResolution;
    }

    /**
     * Only stores the flag. init would have set false at construction.
     */
    public void setDebug(boolean debugEnabled) {
        this.debug = debugEnabled;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isSavingFrameData() {
        return isSavingFrameData;
    }

    /**
     * Sets the frame-data flag, false by default.
     */
    public void setSavingFrameData(boolean savingFrameDataFlag) {
        isSavingFrameData = savingFrameDataFlag;
    }


    public boolean isFeedbackLoopEnabled() {
        return feedbackLoopEnabled;
    }

    public void setFeedbackLoopEnabled(boolean feedbackLoopEnabled) {
        this.feedbackLoopEnabled = feedbackLoopEnabled;
    }

    public String getW2ScannerDataRoot() {
        return w2ScannerDataRoot;
    }

    public boolean isReceiptOCRResultUIEnabled() {
        return receiptOCRResultUIEnabled;
    }

    /**
     * Returns orientationDetectionEnabled. The method name says Detector.
     */
    public boolean isOrientationDetectorEnabled() {
        return orientationDetectionEnabled;
    }
    
    public boolean isOutOfBoundDetectionEnabled() {
        return outOfBoundDetectionEnabled;
    }
    
    public boolean isSmallTextDetectionEnabled() {
        return smallTextDetectionEnabled;
    }
    
    /**
     * Returns true by default, since init sets enableRedRectangle.
     */
    public boolean isRedRectangleEnabled () {
        return enableRedRectangle;
    }

    public boolean isPhotoAlbumButtonEnabled() {
        return photoAlbumButtonEnabled;
    }

    /**
     * True by default. setCameraViewChromeEnabled turns it off.
     */
    public boolean isCameraViewChromeEnabled() {
        return cameraViewChromeEnabled;
    }

    public String getCameraPreviewCancelButtonImageChromeOff() {
        return cameraPreviewCancelButtonImageChromeOff;
    }

    public String getCameraShutterButtonImageChromeOff() {
        return cameraShutterButtonImageChromeOff;
    }

    public String getCapturingIconImage() {
        return capturingIconImage;
    }

    public String getCapturingIconImageChromeOff() {
        return capturingIconImageChromeOff;
    }

    public String getCancelButtonImage() {
        return cancelButtonImage;
    }

    public String getCancelButtonImageChromeOff() {
        return cancelButtonImageChromeOff;
    }

    public String getFlashButtonImage() {
        return flashButtonImage;
    }

    public String getFlashButtonImageChromeOff() {
        return flashButtonImageChromeOff;
    }

    public String getPhotoAlbumButtonImage() {
        return photoAlbumButtonImage;
    }

    public String getPhotoAlbumButtonImageChromeOff() {
        return photoAlbumButtonImageChromeOff;
    }

    public boolean isDetectionScoreAdjustmentEnabled() {
        return detectionScoreAdjustmentEnabled;
    }

    public double getDetectionScoreAdjustmentFactor() {
        return detectionScoreAdjustmentFactor;
    }

    /**
     * Returns "PROD" by default.
     */
    public String getEndPoint() {
        return endPoint;
    }

    /**
     * Returns the live map, so a caller's puts and removes change this config's state.
     */
    public Map<String, List<String>> getBlackLists() {
        return blackLists;
    }

    /**
     * Returns 0 by default.
     */
    public int getPhotoAlbumImageMinimumPixelCount() {
        return photoAlbumImageMinimumPixelCount;
    }

    /**
     * Sets the arc colour that init leaves null.
     */
    public void setCapturingArcColor(String arcColor) {
        this.capturingArcColor = arcColor;
    }

    public String getIQMUIColor() {
        return IQMUIColor;
    }

    /**
     * Replaces the "#00FF00" default with any string.
     */
    public void setIQMUIColor(String IQMUIColor) {
        this.IQMUIColor = IQMUIColor;
    }

    public int getBarcodeCameraZoomFactor() {
        return barcodeCameraZoomFactor;
    }

    /**
     * A boolean getter with a get prefix. It returns false by default.
     */
    public boolean getBarcodeCameraDefaultFlashOn() {
        return barcodeCameraDefaultFlashOn;
    }

    public float getBarcodeAngleTolerance() {
        return barcodeAngleTolerance;
    }

    /**
     * Reads barcodeLandscapeOrientation, which is true by default.
     */
    public boolean isBarcodeLandscapeOrientationOn() {
        return barcodeLandscapeOrientation;
    }

    public String getBarcodeDialogBoxTitle() {
        return barcodeDialogBoxTitle;
    }

    public String getBarcodeDialogBoxMessage() {
        return barcodeDialogBoxMessage;
    }

    public String getBarcodeDialogBoxPositiveButtonText() {
        return barcodeDialogBoxPositiveButtonText;
    }

    public String getBarcodeDialogBoxNegativeButtonText() {
        return barcodeDialogBoxNegativeButtonText;
    }

    public String getBarcodeScreenOverlayMessage() {
        return barcodeScreenOverlayMessage;
    }

    public String getBarcodeLevelGuidanceMessage() {
        return barcodeLevelGuidanceMessage;
    }

    /**
     * Returns barcodeShouldShowSampleImage, true by default.
     */
    public boolean shouldShowBarcodeSample() {
        return barcodeShouldShowSampleImage;
    }

    public float getBracketSigma() {
        return bracketSigma;
    }

    public float getBracketAlpha() {
        return bracketAlpha;
    }

    public float getBracketBeta() {
        return bracketBeta;
    }

    public float getBracketGamma() {
        return bracketGamma;
    }

    /**
     * Returns 210.0 by default. The max and increment getters below return 255.0 and 15.0.
     */
    public float getBracketThreshold() {
        return bracketThreshold;
    }

    public float getBracketThresholdMax() {
        return bracketThresholdMax;
    }

    public float getBracketThresholdIncrement() {
        return bracketThresholdIncrement;
    }

    /**
     * Each setter from here to setSmallTextDetectionEnabled writes a single detection flag and
     * touches no related UI or result flag.
     */
    public void setBarcodeCaptureEnabled(boolean barcodeCaptureEnabled) {
        this.barcodeCaptureEnabled = barcodeCaptureEnabled;
    }

    public void setW2TemplateDetectionUIEnabled(boolean w2TemplateDetectionUIEnabled) {
        this.w2TemplateDetectionUIEnabled = w2TemplateDetectionUIEnabled;
    }

    public void setW2TemplateDetectionEnabled(boolean w2TemplateDetectionEnabled) {
        this.w2TemplateDetectionEnabled = w2TemplateDetectionEnabled;
    }

    public void setW2YearDetectionEnabled(boolean w2YearDetectionEnabled) {
        this.w2YearDetectionEnabled = w2YearDetectionEnabled;
    }

    public void setReceiptOCREnabled(boolean receiptOCREnabled) {
        this.receiptOCREnabled = receiptOCREnabled;
    }

    public void setDocTypeDetectionEnabled(boolean docTypeDetectionEnabled) {
        this.docTypeDetectionEnabled = docTypeDetectionEnabled;
    }

    public void setSmallTextDetectionEnabled(boolean smallTextDetectionEnabled) {
        this.smallTextDetectionEnabled = smallTextDetectionEnabled;
    }
    
    public void setAutoCaptureEnabled(boolean enabled) {
        this.autoCaptureEnabled = enabled;
    }

    public void setAutoCropEnabled(boolean enabled) {
        this.autoCropEnabled = enabled;
    }

    /**
     * Stores the factor unchecked.
     */
    public void setJpegCompressionFactor(int factor) {this.jpegCompressionFactor = factor;}

    public void setTargetImageResolution(int resolution) {
        this.targetImageResolution = resolution;
    }

    public void setCameraCornerIndicatorEnabled(boolean enabled) {
        this.cameraCornerIndicatorEnabled = enabled;
    }

    public void setBatchCaptureEnabled(boolean enabled) {
        this.batchCaptureEnabled = enabled;
    }

    public void setFlashButtonEnabled(boolean flashButtonEnabled) {
        this.flashButtonEnabled = flashButtonEnabled;
    }

    public void setCameraPreviewCancelButtonImageChromeOff(String imageurl) {
        this.cameraPreviewCancelButtonImageChromeOff = imageurl;
    }

    public void setCameraShutterButtonImage(String imageurl) {
        this.cameraShutterButtonImage = imageurl;
    }

    /**
     * Reports the copied flag, which init sets false and only setW2DataCopied changes.
     */
    public boolean wasW2DataCopied() {
        return w2DataCopied;
    }

    public void setW2DataCopied(boolean isCopied) {
        this.w2DataCopied = isCopied;
    }

    /**
     * Pairs with setEnableW2YearResult. It is independent of isW2YearDetectionEnabled.
     */
    public boolean isEnableW2YearResult() {
        return enableW2YearResult;
    }

    public String getBadDocPolygonOverlayColor() {
        return badDocPolygonOverlayColor;
    }

    public String getCameraviewBottomBarColor() {
        return cameraviewBottomBarColor;
    }

    public String getCameraviewTopBarColor() {
        return cameraviewTopBarColor;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    public String getCropButtonImage() {
        return cropButtonImage;
    }

    public String getCropDoneButtonColor() {
        return cropDoneButtonColor;
    }

    public String getCropModePolygonOutlineColor() {
        return cropModePolygonOutlineColor;
    }

    public String getDeleteButtonImage() {
        return deleteButtonImage;
    }

    public String getGoodDocPolygonOverlayColor() {
        return goodDocPolygonOverlayColor;
    }

    public String getGreateStatusIconImage() {
        return greateStatusIconImage;
    }

    public String getIQMRetakeButtonColor() {
        return IQMRetakeButtonColor;
    }

    public String getImagePreviewBackgroundColor() {
        return imagePreviewBackgroundColor;
    }

    public String getImagePreviewBottomBarColor() {
        return imagePreviewBottomBarColor;
    }

    public String getImagePreviewTopBarColor() {
        return imagePreviewTopBarColor;
    }

    public String getPreviewDoneButtonColor() {
        return previewDoneButtonColor;
    }

    public String getRotateButtonImage() {
        return rotateButtonImage;
    }

    /**
     * After this call, getDefaultAnimationMemoryThreshold returns the new value.
     */
    public void setAnimationMemoryThreshold(int animationMemoryThreshold) {
        this.animationMemoryThreshold = animationMemoryThreshold;
    }

    public void setBadDocPolygonOverlayColor(String badDocPolygonOverlayColor) {
        this.badDocPolygonOverlayColor = badDocPolygonOverlayColor;
    }

    public void setBarcodeAngleTolerance(float barcodeAngleTolerance) {
        this.barcodeAngleTolerance = barcodeAngleTolerance;
    }

    public void setBarcodeCameraDefaultFlashOn(boolean barcodeCameraDefaultFlashOn) {
        this.barcodeCameraDefaultFlashOn = barcodeCameraDefaultFlashOn;
    }

    public void setBarcodeCameraZoomFactor(int barcodeCameraZoomFactor) {
        this.barcodeCameraZoomFactor = barcodeCameraZoomFactor;
    }

    public void setBarcodeDialogBoxMessage(String barcodeDialogBoxMessage) {
        this.barcodeDialogBoxMessage = barcodeDialogBoxMessage;
    }

    public void setBarcodeDialogBoxNegativeButtonText(String barcodeDialogBoxNegativeButtonText) {
        this.barcodeDialogBoxNegativeButtonText = barcodeDialogBoxNegativeButtonText;
    }

    public void setBarcodeDialogBoxPositiveButtonText(String barcodeDialogBoxPositiveButtonText) {
        this.barcodeDialogBoxPositiveButtonText = barcodeDialogBoxPositiveButtonText;
    }

    public void setBarcodeDialogBoxTitle(String barcodeDialogBoxTitle) {
        this.barcodeDialogBoxTitle = barcodeDialogBoxTitle;
    }

    /**
     * The setter name ends in On, like its getter, while the field does not.
     */
    public void setBarcodeLandscapeOrientationOn(boolean barcodeLandscapeOrientation) {
        this.barcodeLandscapeOrientation = barcodeLandscapeOrientation;
    }

    public void setBarcodeLevelGuidanceMessage(String barcodeLevelGuidanceMessage) {
        this.barcodeLevelGuidanceMessage = barcodeLevelGuidanceMessage;
    }

    public void setBarcodeScanTimeout(int barcodeScanTimeout) {
        this.barcodeScanTimeout = barcodeScanTimeout;
    }

    public void setBarcodeScreenOverlayMessage(String barcodeScreenOverlayMessage) {
        this.barcodeScreenOverlayMessage = barcodeScreenOverlayMessage;
    }

    public void setBatchCaptureMaximumCacheImages(int batchCaptureMaximumCacheImages) {
        this.batchCaptureMaximumCacheImages = batchCaptureMaximumCacheImages;
    }

    public void setBatchCaptureMaximumLiveTime(int batchCaptureMaximumLiveTime) {
        this.batchCaptureMaximumLiveTime = batchCaptureMaximumLiveTime;
    }

    /**
     * Stores the caller's map itself. Later changes the caller makes to that map show through
     * getBlackLists, and passing null makes the getter return null.
     */
    public void setBlackLists(Map<String, List<String>> blackLists) {
        this.blackLists = blackLists;
    }

    public void setBracketAlpha(float bracketAlpha) {
        this.bracketAlpha = bracketAlpha;
    }

    public void setBracketBeta(float bracketBeta) {
        this.bracketBeta = bracketBeta;
    }

    public void setBracketGamma(float bracketGamma) {
        this.bracketGamma = bracketGamma;
    }

    public void setBracketSigma(float bracketSigma) {
        this.bracketSigma = bracketSigma;
    }

    public void setBracketThreshold(float bracketThreshold) {
        this.bracketThreshold = bracketThreshold;
    }

    public void setBracketThresholdIncrement(float bracketThresholdIncrement) {
        this.bracketThresholdIncrement = bracketThresholdIncrement;
    }

    public void setBracketThresholdMax(float bracketThresholdMax) {
        this.bracketThresholdMax = bracketThresholdMax;
    }

    /**
     * Replaces the int type, 0 by default.
     */
    public void setBracketThresholdType(int bracketThresholdType) {
        this.bracketThresholdType = bracketThresholdType;
    }

    public void setCameraShutterButtonImageChromeOff(String cameraShutterButtonImageChromeOff) {
        this.cameraShutterButtonImageChromeOff = cameraShutterButtonImageChromeOff;
    }

    /**
     * Changes the chrome flag and leaves the paired ChromeOff drawables as they are.
     */
    public void setCameraViewChromeEnabled(boolean cameraViewChromeEnabled) {
        this.cameraViewChromeEnabled = cameraViewChromeEnabled;
    }

    public void setCameraviewBottomBarColor(String cameraviewBottomBarColor) {
        this.cameraviewBottomBarColor = cameraviewBottomBarColor;
    }

    public void setCameraviewTopBarColor(String cameraviewTopBarColor) {
        this.cameraviewTopBarColor = cameraviewTopBarColor;
    }

    public void setCancelButtonImage(String cancelButtonImage) {
        this.cancelButtonImage = cancelButtonImage;
    }

    public void setCancelButtonImageChromeOff(String cancelButtonImageChromeOff) {
        this.cancelButtonImageChromeOff = cancelButtonImageChromeOff;
    }

    public void setCapturingIconImage(String capturingIconImage) {
        this.capturingIconImage = capturingIconImage;
    }

    public void setCapturingIconImageChromeOff(String capturingIconImageChromeOff) {
        this.capturingIconImageChromeOff = capturingIconImageChromeOff;
    }

    public void setCompressFormat(String compressFormat) {
        this.compressFormat = compressFormat;
    }

    public void setConfigVersion(String configVersion) {
        this.configVersion = configVersion;
    }

    /**
     * Replaces the "" default, and null is stored as given.
     */
    public void setContourFrameHandlerClassName(String contourFrameHandlerClassName) {
        this.contourFrameHandlerClassName = contourFrameHandlerClassName;
    }

    public void setCropButtonImage(String cropButtonImage) {
        this.cropButtonImage = cropButtonImage;
    }

    public void setCropDoneButtonColor(String cropDoneButtonColor) {
        this.cropDoneButtonColor = cropDoneButtonColor;
    }

    public void setCropModePolygonOutlineColor(String cropModePolygonOutlineColor) {
        this.cropModePolygonOutlineColor = cropModePolygonOutlineColor;
    }

    public void setDeleteButtonImage(String deleteButtonImage) {
        this.deleteButtonImage = deleteButtonImage;
    }

    public void setDetectionScoreAdjustmentEnabled(boolean detectionScoreAdjustmentEnabled) {
        this.detectionScoreAdjustmentEnabled = detectionScoreAdjustmentEnabled;
    }

    public void setDetectionScoreAdjustmentFactor(double detectionScoreAdjustmentFactor) {
        this.detectionScoreAdjustmentFactor = detectionScoreAdjustmentFactor;
    }

    /**
     * Changes what shouldEnable1099Optimization returns. Null makes it false.
     */
    public void setDocumentTypeHint(String documentTypeHint) {
        this.documentTypeHint = documentTypeHint;
    }

    public void setEdgeDetectionEnabled(boolean edgeDetectionEnabled) {
        this.edgeDetectionEnabled = edgeDetectionEnabled;
    }

    public void setEnableCroppingScoreThreshold(boolean enableCroppingScoreThreshold) {
        this.enableCroppingScoreThreshold = enableCroppingScoreThreshold;
    }

    /**
     * The parameter is a boxed Boolean unboxed into a primitive field, so passing null throws
     * NullPointerException.
     */
    public void setEnableForceCapture(Boolean enableForceCapture) {
        this.enableForceCapture = enableForceCapture;
    }

    public void setEnableImageProcessing(boolean enableImageProcessing) {
        this.enableImageProcessing = enableImageProcessing;
    }

    public void setEnableRedRectangle(boolean enableRedRectangle) {
        this.enableRedRectangle = enableRedRectangle;
    }

    /**
     * Any string is stored. The EndPoint constants give PROD and E2E.
     */
    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public void setExperimentContourExpansionEnabled(boolean experimentContourExpansionEnabled) {
        this.experimentContourExpansionEnabled = experimentContourExpansionEnabled;
    }

    public void setFlashButtonImage(String flashButtonImage) {
        this.flashButtonImage = flashButtonImage;
    }

    public void setFlashButtonImageChromeOff(String flashButtonImageChromeOff) {
        this.flashButtonImageChromeOff = flashButtonImageChromeOff;
    }

    public void setGoodDocPolygonOverlayColor(String goodDocPolygonOverlayColor) {
        this.goodDocPolygonOverlayColor = goodDocPolygonOverlayColor;
    }

    public void setGreateStatusIconImage(String greateStatusIconImage) {
        this.greateStatusIconImage = greateStatusIconImage;
    }

    public void setIQMEnabled(boolean IQMEnabled) {
        this.IQMEnabled = IQMEnabled;
    }

    public void setIQMMaxNumberOfNotifications(int iqmMaxNumberOfNotifications) {
        this.iqmMaxNumberOfNotifications = iqmMaxNumberOfNotifications;
    }

    /**
     * Replaces the whole priority list with the caller's list, and its order is kept as given.
     */
    public void setIQMMsgPriority(List<String> IQMMsgPriority) {
        this.IQMMsgPriority = IQMMsgPriority;
    }

    public void setIQMRetakeButtonColor(String IQMRetakeButtonColor) {
        this.IQMRetakeButtonColor = IQMRetakeButtonColor;
    }

    public void setIQMUIEnabled(boolean IQMUIEnabled) {
        this.IQMUIEnabled = IQMUIEnabled;
    }

    /**
     * Expected to be an ImageCaptureMode name, but any string is stored.
     */
    public void setImageCaptureMode(String imageCaptureMode) {
        this.imageCaptureMode = imageCaptureMode;
    }

    /**
     * Expected to be an ImageCaptureProvider name, but no check is made.
     */
    public void setImageCaptureProvider(String imageCaptureProvider) {
        this.imageCaptureProvider = imageCaptureProvider;
    }

    public void setImageFilter(String imageFilter) {
        this.imageFilter = imageFilter;
    }

    public void setImagePreviewBackgroundColor(String imagePreviewBackgroundColor) {
        this.imagePreviewBackgroundColor = imagePreviewBackgroundColor;
    }

    public void setImagePreviewBottomBarColor(String imagePreviewBottomBarColor) {
        this.imagePreviewBottomBarColor = imagePreviewBottomBarColor;
    }

    public void setImagePreviewTopBarColor(String imagePreviewTopBarColor) {
        this.imagePreviewTopBarColor = imagePreviewTopBarColor;
    }

    public void setManualCropThreshold(float manualCropThreshold) {
        this.manualCropThreshold = manualCropThreshold;
    }

    /**
     * The setMinAutoCrop... setters each write one score. None of them updates the others, so
     * height and width no longer follow size once set.
     */
    public void setMinAutoCropAngleScore(int autoCropAngleScore) {
        this.autoCropAngleScore = autoCropAngleScore;
    }

    public void setMinAutoCropHeightScore(int autoCropHeightScore) {
        this.autoCropHeightScore = autoCropHeightScore;
    }

    public void setMinAutoCropSizeScore(int autoCropSizeScore) {
        this.autoCropSizeScore = autoCropSizeScore;
    }

    public void setMinAutoCropTotalScore(int autoCropTotalScore) {
        this.autoCropTotalScore = autoCropTotalScore;
    }

    public void setMinAutoCropWidthScore(int autoCropWidthScore) {
        this.autoCropWidthScore = autoCropWidthScore;
    }

    public void setMsgBadAnglesEnabled(boolean msgBadAnglesEnabled) {
        this.msgBadAnglesEnabled = msgBadAnglesEnabled;
    }

    public void setMsgBadAspectRatioEnabled(boolean msgBadAspectRatioEnabled) {
        this.msgBadAspectRatioEnabled = msgBadAspectRatioEnabled;
    }

    public void setMsgBubblesEnabled(boolean msgBubblesEnabled) {
        this.msgBubblesEnabled = msgBubblesEnabled;
    }

    public void setMsgFontTooSmallEnabled(boolean msgFontTooSmallEnabled) {
        this.msgFontTooSmallEnabled = msgFontTooSmallEnabled;
    }

    public void setMsgNothingDetectedEnabled(boolean msgNothingDetectedEnabled) {
        this.msgNothingDetectedEnabled = msgNothingDetectedEnabled;
    }

    public void setMsgOKEnabled(boolean msgOKEnabled) {
        this.msgOKEnabled = msgOKEnabled;
    }

    public void setMsgSlimDocEnabled(boolean msgSlimDocEnabled) {
        this.msgSlimDocEnabled = msgSlimDocEnabled;
    }

    public void setMsgTooDarkEnabled(boolean msgTooDarkEnabled) {
        this.msgTooDarkEnabled = msgTooDarkEnabled;
    }

    public void setMsgTooNoisyEnabled(boolean msgTooNoisyEnabled) {
        this.msgTooNoisyEnabled = msgTooNoisyEnabled;
    }

    public void setMultiformDetectionIntuitEnabled(boolean multiformDetectionIntuitEnabled) {
        this.multiformDetectionIntuitEnabled = multiformDetectionIntuitEnabled;
    }

    public void setMultiformDetectionIntuitUIEnabled(boolean multiformDetectionIntuitUIEnabled) {
        this.multiformDetectionIntuitUIEnabled = multiformDetectionIntuitUIEnabled;
    }

    public void setOrientationDetectionEnabled(boolean orientationDetectionEnabled) {
        this.orientationDetectionEnabled = orientationDetectionEnabled;
    }

    public void setOutOfBoundDetectionEnabled(boolean outOfBoundDetectionEnabled) {
        this.outOfBoundDetectionEnabled = outOfBoundDetectionEnabled;
    }

    public void setPhotoAlbumButtonEnabled(boolean photoAlbumButtonEnabled) {
        this.photoAlbumButtonEnabled = photoAlbumButtonEnabled;
    }

    public void setPhotoAlbumButtonImage(String photoAlbumButtonImage) {
        this.photoAlbumButtonImage = photoAlbumButtonImage;
    }

    public void setPhotoAlbumButtonImageChromeOff(String photoAlbumButtonImageChromeOff) {
        this.photoAlbumButtonImageChromeOff = photoAlbumButtonImageChromeOff;
    }

    public void setPhotoAlbumImageMinimumPixelCount(int photoAlbumImageMinimumPixelCount) {
        this.photoAlbumImageMinimumPixelCount = photoAlbumImageMinimumPixelCount;
    }

    public void setPreviewDoneButtonColor(String previewDoneButtonColor) {
        this.previewDoneButtonColor = previewDoneButtonColor;
    }

    public void setReceiptOCRResultUIEnabled(boolean receiptOCRResultUIEnabled) {
        this.receiptOCRResultUIEnabled = receiptOCRResultUIEnabled;
    }

    public void setRotateButtonImage(String rotateButtonImage) {
        this.rotateButtonImage = rotateButtonImage;
    }

    /**
     * Writes barcodeShouldShowSampleImage, read back by shouldShowBarcodeSample.
     */
    public void setShouldShowBarcodeSample(boolean barcodeShouldShowSampleImage) {
        this.barcodeShouldShowSampleImage = barcodeShouldShowSampleImage;
    }

    public void setTiltAngle(int tiltAngle) {
        this.tiltAngle = tiltAngle;
    }

    /**
     * Replaces the data root string with no checks.
     */
    public void setW2ScannerDataRoot(String w2ScannerDataRoot) {
        this.w2ScannerDataRoot = w2ScannerDataRoot;
    }

    /**
     * Two category names with values "User" and "System". No field in this class refers to them.
     */
    public class JsonCategoryKey{
        public static final String External = "User";
        public static final String Internal = "System";
    }

    public class JsonKeyName{
        public static final String configVersion = "config_version";
        public static final String targetImageResolution = "target_image_resolution";
        public static final String autoCaptureEnabled = "auto_capture_enabled";
        public static final String autoCaptureTimeout = "auto_capture_timeout";
        public static final String autoCropEnabled = "auto_crop_enabled";
        public static final String cameraQuietTime = "camera_quiet_time";
        public static final String cameraMaximumResolution = "camera_maximum_resolution";
        public static final String cameraShutterButtonImage = "camera_shutter_button_image";
        public static final String cameraPreviewCancelButtonImageChromeOff = "camera_preview_cancel_button_image_chrome_off";
        public static final String cameraCornerIndicatorEnabled = "camera_corner_indicator_enabled";
        public static final String scanbotAutoCaptureDelay = "scanbot_auto_capture_delay";
        public static final String barcodeScanTimeout = "barcode_scan_timeout";


        public static final String photoAlbumButtonEnabled = "photo_album_button_enabled";
        /**
         * The key is "cameraview_chrome_enabled", with cameraview as one word, while the field is
         * cameraViewChromeEnabled.
         */
        public static final String cameraViewChromeEnabled = "cameraview_chrome_enabled";
        public static final String cancelButtonImage = "cancel_button_image";
        public static final String cancelButtonImageChromeOff = "cancel_button_image_chrome_off";
        public static final String flashButtonImage = "flash_button_image";
        public static final String flashButtonImageChromeOff = "flash_button_image_chrome_off";
        public static final String photoAlbumButtonImage = "photo_album_button_image";
        public static final String photoAlbumButtonImageChromeOff = "photo_album_button_image_chrome_off";
        public static final String cameraShutterButtonImageChromeOff = "camera_shutter_button_image_chrome_off";
        public static final String capturingIconImage = "capturing_icon_image";
        public static final String capturingIconImageChromeOff = "capturing_icon_image_chrome_off";

        public static final String cameraviewTopBarColor = "cameraview_top_bar_color";
        public static final String cameraviewBottomBarColor = "cameraview_bottom_bar_color";
        public static final String capturingArcColor = "capturing_arc_color";
        public static final String flashButtonEnabled = "flash_button_enabled";

        public static final String goodDocPolygonOverlayColor = "good_doc_polygon_overlay_color";
        public static final String badDocPolygonOverlayColor = "bad_doc_polygon_overlay_color";
        /**
         * Spelled "great" in the key, while the field and constant are spelled greate.
         */
        public static final String greateStatusIconImage = "great_status_icon_image";
        public static final String previewDoneButtonColor = "preview_done_button_color";
        public static final String IQMRetakeButtonColor = "iqm_retake_button_color";
        public static final String rotateButtonImage = "rotate_button_image";
        public static final String cropButtonImage = "crop_button_image";
        public static final String deleteButtonImage = "delete_button_image";
        public static final String imagePreviewTopBarColor = "imagepreview_top_bar_color";
        public static final String imagePreviewBottomBarColor = "imagepreview_bottom_bar_color";
        public static final String imagePreviewBackgroundColor = "imagepreview_background_color";
        public static final String cropModePolygonOutlineColor = "crop_mode_polygon_outline_color";
        public static final String cropDoneButtonColor = "crop_done_button_color";
        
        public static final String msgBubblesEnabled = "msg_bubbles_enabled";
        public static final String msgOKEnabled = "msg_ok_enabled";
        public static final String msgFontTooSmallEnabled = "msg_font_too_small_enabled";
        public static final String msgBadAnglesEnabled = "msg_bad_angles_enabled";
        public static final String msgBadAspectRatioEnabled = "msg_bad_aspect_ratio_enabled";
        public static final String msgSlimDocEnabled = "msg_slim_doc_enabled";
        public static final String msgTooDarkEnabled = "msg_too_dark_enabled";
        public static final String msgTooNoisyEnabled = "msg_too_noisy_enabled";
        public static final String msgNothingDetectedEnabled = "msg_nothing_detected_enabled";
        /**
         * Key for the blackLists map, "blacklists" in lower case.
         */
        public static final String blackLists = "blacklists";

        public static final String IQMMsgPriority = "iqm_msg_priority";

        public static final String receiptOCREnabled = "receipt_ocr_enabled";              
        public static final String barcodeCaptureEnabled = "barcode_capture_enabled";
        public static final String IQMEnabled = "iqm_enabled";
        public static final String IQMUIEnabled = "iqm_ui_enabled";
        public static final String IQMUIColor = "iqm_ui_color";
        public static final String multiformDetectionIntuitEnabled = "multiform_detection_intuit_enabled";
        public static final String multiformDetectionIntuitUIEnabled = "multiform_detection_intuit_ui_enabled";
        public static final String detectionScoreAdjustmentEnabled = "detection_score_adjustment_enabled";
        public static final String detectionScoreAdjustmentFactor = "detection_score_adjustment_factor";
        public static final String IQMMaxNumberOfNotifications = "iqm_max_number_of_notifications";
        public static final String photoAlbumImageMinimumPixelCount = "photo_album_image_minimum_pixel_count";

        public static final String barcodeCameraZoomFactor = "barcode_camera_zoom_factor";
        /**
         * The key omits camera, unlike the field name.
         */
        public static final String barcodeCameraDefaultFlashOn = "barcode_default_flash_on";
        public static final String barcodeAngleTolerance = "barcode_angle_tolerance";
        public static final String barcodeLandscapeOrientation = "barcode_landscape_orientation";
        public static final String barcodeShouldShowSampleImage = "barcode_should_show_sample_image";
        public static final String bracketSigma = "bracket_sigma";
        public static final String bracketAlpha = "bracket_alpha";
        public static final String bracketBeta = "bracket_beta";
        public static final String bracketGamma = "bracket_gamma";
        public static final String bracketThreshold = "bracket_threshold";
        public static final String bracketThresholdIncrement = "bracket_threshold_increment";
        public static final String bracketThresholdMax = "bracket_threshold_max";
        public static final String bracketThresholdType = "bracket_threshold_type";

        public static final String batchCaptureEnabled = "batch_capture_enabled";
        /**
         * The two batch cache keys use cache_max_count and cache_ttl, which differ from the field
         * names.
         */
        public static final String batchCaptureMaximumCacheImages = "batch_capture_cache_max_count";
        public static final String batchCaptureMaximumLiveTime = "batch_capture_cache_ttl";

        public static final String barcodeDialogBoxTitle = "barcode_dialog_box_title";
        public static final String barcodeDialogBoxMessage = "barcode_dialog_box_message";
        public static final String barcodeDialogBoxPositiveButtonText = "barcode_dialog_box_positive_button_text";
        public static final String barcodeDialogBoxNegativeButtonText = "barcode_dialog_box_negative_button_text";
        public static final String barcodeScreenOverlayMessage = "barcode_screen_overlay_message";
        public static final String barcodeLevelGuidanceMessage = "barcode_level_guidance_message";


        public static final String w2TemplateDetectionEnabled = "w2_template_detection_enabled";
        public static final String w2TemplateDetectionUIEnabled = "w2_template_detection_ui_enabled";

        public static final String w2YearDetectionEnabled = "w2_year_detection_enabled";

        public static final String docTypeDetectionEnabled = "doc_type_detection_enabled";
        /**
         * No underscore inside feedbackloop, unlike the field's camel case.
         */
        public static final String feedbackLoopEnabled = "feedbackloop_enabled";

        public static final String experimentContourExpansionEnabled = "experiment_contour_expansion_enabled";

        public static final String documentTypeHint = "document_type_hint";
        //small text detection
        public static final String smallTextDetectionEnabled = "small_text_detection_enabled";
        //orientation detection control
        public static final String orientationDetectionEnabled = "orientation_detection_enabled";
        public static final String edgeDetectionEnabled = "edge_detection_enabled";
        public static final String outOfBoundDetectionEnabled = "out_of_bound_detection_enabled";

    }


    /**
     * Names placed in IQMMsgPriority by init, in the order LowBrightness, Blurry, SmallText.
     */
    public class MsgPriority {
        public static final String LowBrightness = "LowBrightness";
        public static final String Blurry = "Blurry";
        public static final String SmallText = "SmallText";
    }

    public class MultiFormDetectionProvider {
        public static final String None = "None";
        public static final String Scanbot = "Scanbot";
    }

    /**
     * Provider names for imageCaptureProvider. init picks the entry other than None.
     */
    public class ImageCaptureProvider {
        public static final String None = "None";
        public static final String Scanbot = "Scanbot";
    }

    /**
     * Values for endPoint. init picks PROD.
     */
    public class EndPoint {
        public static final String PROD = "PROD";
        public static final String E2E = "E2E";
    }

    /**
     * Declared after the methods but still set by init, because method bodies can use fields
     * declared anywhere in the class. It has no JSON annotation.
     */
    private String endPoint;

    /**
     * Returns "" by default, since init sets the empty string.
     */
    public String getContourFrameHandlerClassName() {
        return contourFrameHandlerClassName;
    }
}
