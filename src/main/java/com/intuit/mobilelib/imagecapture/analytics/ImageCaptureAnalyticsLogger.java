/*
 * Collects image-capture session analytics through one shared instance and sends each event as an
 * app-local broadcast. Each public log method builds a fresh property map holding a screen id,
 * usually the session tid, and its own values. It then passes the map, with an event name such as
 * pageview or click, to logImageCaptureAnalytics, which adds the analytics id, writes the map to
 * logcat when DEBUG is set and broadcasts it. Timestamps set by the launch, shutter, preview and
 * crop events are read later by the events that report durations, and statuses gathered by
 * logCaptureStatus are reported by logImageCapture. setContext must be called first, because no
 * event is sent while the context is null, and approving a preview starts a new session with a
 * fresh tid.
 */
package com.intuit.mobilelib.imagecapture.analytics;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.accessibility.AccessibilityManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer;
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig;
import com.intuit.mobilelib.imagecapture.crop.QuadrilateralF;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.doo.snap.lib.detector.DetectionResult;

/**
 * Session state lives in instance fields of one shared object reached through
 * getImageCaptureAnalyticsLogger, so every screen that logs through it writes into the same tid,
 * counters and timers.
 */
public class ImageCaptureAnalyticsLogger {

    //********** Constants *********//

    // Event names
    private static final String AB_TEST_INITIALIZED = "AB Test Initialized"; // parent: N/A
    /**
     * These public screen ids hold the same text as the CAMERA and PREVIEW constants below; the
     * methods in this class pass those private constants as the event.screen_id value.
     */
    public static final String SCREEN_ID_CAMERA = "Camera";
    public static final String SCREEN_ID_PREVIEW = "Preview";

    /**
     * The button names below become the ui_element.id value, mostly through logButtonClicked; the
     * trailing parent notes name the screen id each one is meant to be reported under.
     */
    private static final String BACK_BUTTON = "Android Hardware Back Button"; // parent: Camera or Preview
    private static final String BATCH_MINI_TRAY_BUTTON = "Batch Mini Tray Button"; // parent: Camera
    private static final String BATCH_REVIEW_BUTTON = "Batch Review Button"; // parent: Camera
    private static final String BATCH_SUBMIT_BUTTON = "Batch Submit Button"; // parent: Preview
    private static final String CANCEL_BUTTON = "Cancel Button"; // parent: Camera
    private static final String CROP_BUTTON = "Crop Button";
    private static final String CROP_CANCEL_BUTTON = "Crop Cancel Button";
    private static final String CROP_DONE_BUTTON = "Crop Done Button";
    private static final String DELETE_BUTTON = "Delete Button"; // parent: Preview
    private static final String DONE_BUTTON = "Done Button";
    private static final String FLASH_BUTTON = "Flash Button";
    private static final String IMAGE_CAPTURE = "Image Capture"; // parent: N/A
    private static final String IMAGE_CAPTURE_BUTTON = "Image Capture Button"; // Under OCR TID
    private static final String OCR_CAPTURE = "OCR Capture"; // parent: N/A
    private static final String PAGE_VIEW = "pageview";
    private static final String PHOTO_GALLERY_BUTTON = "Gallery Button";
    private static final String PICTURE_BUTTON = "Picture Button"; // parent: Image Capture
    private static final String PREVIEW = "Preview"; // parent: N/A
    private static final String PREVIEW_CANCEL_BUTTON = "Preview Cancel Button";
    private static final String RETAKE_BUTTON = "Retake Button";
    private static final String ROTATE_BUTTON = "Rotate Button";
    private static final String CANCEL_IMAGE_CAPTURE = "Cancel Image Capture"; // Under OCR TID
    private static final String SHUTTER_BUTTON = "Shutter Button";
    private static final String USE_PHOTO_BUTTON = "Use Photo Button";
    /**
     * This one is an event name rather than a ui_element.id: logDetectionScores passes it as the
     * first argument to logImageCaptureAnalytics, just as other methods pass PAGE_VIEW.
     */
    private static final String DETECTION_SCORES = "detection_scores";



    // Event properties
    private static final String EVENT_SCREEN_ID = "event.screen_id";
    private static final String EVENT_PROPERTIES_IMAGE_SIZE = "event.properties.image_size";  // the size of the captured image (after user confirmation)
    private static final String EVENT_PROPERTIES_ACCESSIBILITY_ENABLED = "event.properties.accessibility_status";
    private static final String EVENT_PROPERTIES_FORM_TYPE = "event.properties.form_type";
    private static final String EVENT_PROPERTIES_IMAGE_CAPTURE_TIME = "event.properties.image_capture_time";
    private static final String EVENT_PROPERTIES_IMAGE_PREVIEW_TIME = "event.properties.image_preview_time";
    private static final String EVENT_PROPERTIES_CAMERA_STATUSES = "event.properties.camera_statuses";
    private static final String EVENT_PROPERTIES_CORNER_TOUCH_BEGAN = "event.properties.corner_touch_began"; // the position where the user began movement of a corner (coordinates in original image)
    private static final String EVENT_PROPERTIES_CORNER_TOUCH_ENDED = "event.properties.corner_touch_ended"; // where the user ended movement of the corner (also coordinates relative to original image)
    private static final String EVENT_PROPERTIES_PINCH_ATTEMPT = "event.properties.pinch_attempt";
    private static final String EVENT_PROPERTIES_DOUBLE_TAP_GESTURE = "event.properties.double_tap_gesture";
    private static final String EVENT_PROPERTIES_CROP_TIME = "event.properties.crop_time";
    private static final String EVENT_PROPERTIES_CAPTURE_ATTEMPTS = "event.properties.capture_attempts"; // number of captures taken in this session
    private static final String EVENT_PROPERTIES_CAMERA_MODE = "event.properties.camera_mode"; // auto, manual
    private static final String EVENT_PROPERTIES_DETECTION_SCORES = "event.properties.detection_scores"; // detection_scores
    private static final String EVENT_PROPERTIES_FINAL_CORNER_TOP_LEFT = "event.properties.final_corner_top_left";
    private static final String EVENT_PROPERTIES_FINAL_CORNER_TOP_RIGHT = "event.properties.final_corner_top_right";
    private static final String EVENT_PROPERTIES_FINAL_CORNER_BOTTOM_LEFT = "event.properties.final_corner_bottom_left";
    private static final String EVENT_PROPERTIES_FINAL_CORNER_BOTTOM_RIGHT = "event.properties.final_corner_bottom_right";
    private static final String EVENT_PROPERTIES_ORIGINAL_CORNER_TOP_LEFT = "event.properties.original_corner_top_left";
    private static final String EVENT_PROPERTIES_ORIGINAL_CORNER_TOP_RIGHT = "event.properties.original_corner_top_right";
    private static final String EVENT_PROPERTIES_ORIGINAL_CORNER_BOTTOM_LEFT = "event.properties.original_corner_bottom_left";
    private static final String EVENT_PROPERTIES_ORIGINAL_CORNER_BOTTOM_RIGHT = "event.properties.original_corner_bottom_right";
    private static final String EVENT_PROPERTIES_FIRST_ONLY_ATTEMPT = "event.properties.first_only_attempt"; // if the user took only one capture before approving
    private static final String EVENT_PROPERTIES_ORIENTATION = "event.properties.orientation"; // portrait, landscape, undefined
    private static final String EVENT_PROPERTIES_HEAP_SIZE_BEFORE = "event.properties.heap_size_before";
    private static final String EVENT_PROPERTIES_HEAP_SIZE_AFTER = "event.properties.heap_size_after";
    private static final String EVENT_PROPERTIES_IMAGE_WIDTH = "event.properties.image_width";
    private static final String EVENT_PROPERTIES_IMAGE_HEIGHT = "event.properties.image_height";
    private static final String EVENT_PROPERTIES_MANUAL_CAPTURE_MODE = "event.properties.manual_capture_mode";
    private static final String EVENT_PROPERTIES_MD5 = "event.properties.md5";
    private static final String EVENT_PROPERTIES_IQM_VALUE = "event.properties.iqm_value";
    private static final String EVENT_PROPERTIES_MFD_DETECTED = "event.properties.mfd_detected";
    private static final String EVENT_PROPERTIES_MFD_RECTS = "event.properties.mfd_rects";
    private static final String EVENT_PROPERTIES_RETAKE_COUNT = "event.properties.retake_count"; // number of retakes
    private static final String EVENT_PROPERTIES_SDK_VERSIONS = "event.properties.sdk_versions";
    private static final String EVENT_PROPERTIES_SUBMIT_TIME = "event.properties.submit_time"; // time of capture when submitted
    private static final String EVENT_PROPERTIES_IS_BLURRY = "event.properties.is_blurry";
    private static final String EVENT_PROPERTIES_HAS_LOW_BRIGHTNESS = "event.properties.has_low_brightness";
    private static final String EVENT_PROPERTIES_HAS_SMALL_TEXT = "event.properties.has_small_text";
    private static final String EVENT_PROPERTIES_IS_GALLERY_PHOTO = "event.properties.is_gallery_photo"; // if the photo used was taken with the camera or from the gallery
    private static final String EVENT_PROPERTIES_TID = "event.properties.tid";
    private static final String EVENT_PROPERTIES_CANCEL_CLICKED = "event.properties.cancel_clicked";
    private static final String EVENT_PROPERTIES_LOOKS_GOOD_CLICKED = "event.properties.looks_good_clicked";
    private static final String EVENT_PROPERTIES_ROTATE_CLICKED = "event.properties.rotate_clicked";
    private static final String EVENT_PROPERTIES_RETAKE_CLICKED = "event.properties.retake_clicked";
    private static final String EVENT_PROPERTIES_DOUBLE_TAP = "event.properties.double_tap"; // when the user double tapped on the image on the preview screen
    /**
     * Several keys use numbered ICPROP names, and the constant name is the only link in this code
     * between such a key and what it holds, so changing a key string changes the key carried by
     * every event that uses the constant.
     */
    private static final String EVENT_PROPERTIES_CONFIG = "event.properties.ICPROP1";
    private static final String EVENT_PROPERTIES_FLOW_TYPE = "event.properties.ICPROP2";
    private static final String EVENT_PROPERTIES_FOCUS_TAP = "event.properties.focus_tap";  // when the users tap on camera screen to take manual focus
    private static final String EVENT_PROPERTIES_MEMORY_WARNING = "event.properties.memory_warning";
    private static final String EVENT_PROPERTIES_BARCODE_DETECTED = "event.properties.ICPROP4"; // "Y" or "N"
    private static final String EVENT_PROPERTIES_DETECTION_DURATION = "event.properties.ICPROP3";
    private static final String EVENT_PROPERTIES_BARCODE_BOUNDS = "event.properties.ICPROP12";
    private static final String EVENT_PROPERTIES_IS_DEVICE_FLAT = "event.properties.ICPROP8"; // for barcode only
    private static final String EVENT_PROPERTIES_IS_FLASH_ON = "event.properties.ICPROP6"; // for barcode only
    private static final String EVENT_PROPERTIES_ZOOM_LEVEL = "event.properties.ICPROP7";
    private static final String EVENT_PROPERTIES_BARCODE_SCAN_TIMED_OUT = "event.properties.ICPROP5"; // "Y" or "N"
    private static final String EVENT_PROPERTIES_TIME_TO_DISPLAY_IMAGE_PREVIEW = "event.properties.ICPROP15";
    private static final String EVENT_PROPERTIES_DELETE_TYPE = "event.properties.ICPROP17"; // e.g. "Tap"
    private static final String EVENT_PROPERTIES_BARCODE_TIMEOUT_ACTION = "event.properties.ICPROP16"; // "Retry" or "Skip"
    private static final String EVENT_PROPERTIES_SUBMIT_COUNT = "event.properties.ICPROP18";
    private static final String EVENT_PROPERTIES_EXECUTION_TIME = "event.properties.execution_time";
    private static final String EVENT_PROPERTIES_IMPLEMENTATION_TYPE = "event.properties.ICPROP13";
    private static final String EVENT_PROPERTIES_TRACE_INFO = "event.properties.ICPROP19";
    private static final String EVENT_PROPERTIES_UI_ELEMENT_ID = "event.properties.ui_element.id";
    private static final String EVENT_PROPERTIES_CORE_ANALYTICS = "event.properties.UNMAPPED_TO_ICPROP";
    private static final String EVENT_PROPERTIES_EXIF_DATA = "event.properties.exif_data";
    private static final String EVENT_PROPERTIES_CAPTURE_DURATION = "event.properties.ICPROP14";
    private static final String EVENT_PROPERTIES_ABTEST_RESPONSE_TIME = "event.properties.ABtest_response_time";
    private static final String EVENT_PROPERTIES_ABTEST_ERROR = "event.properties.ABtest_error";
    private static final String EVENT_PROPERTIES_ABTEST_BLACKLIST_EMPTY = "event.properties.ABtest_blacklist_empty";
    private static final String EVENT_PROPERTIES_ANALYTICS_ID = "event.properties.analytics_id";
    private static final String EVENT_PROPERTIES_TEMPLATE_ANALYTICS = "event.properties.template_analytics";
    private static final String EVENT_PROPERTIES_FIELDS_DETECTED = "event.properties.fields_detected";
    private static final String EVENT_PROPERTIES_ORIGINAL_IMAGE_RES = "event.properties.original_image_res";


    // Event values
    private static final String AUTO_CAPTURE = "auto";
    /**
     * AUTO_CAPTURE and MANUAL_CAPTURE are the two camera_mode values that logCapture chooses
     * between from its boolean.
     */
    private static final String MANUAL_CAPTURE = "manual";
    private static final String CAMERA = "Camera";
    private static final String TAP = "Tap";
    /**
     * YES and NO are used by logABTest and logTraceEvent; other methods write "Y", "N" or the
     * lowercase "y" and "n" as literals, so each property keeps its own letter case.
     */
    private static final String YES = "Y";
    private static final String NO = "N";
    private static final String SCANBOT = "Scanbot";
    private static final String IMAGE_CAPTURE_PREVIEW = "Image Capture Preview";
    private static final String INTUIT = "Intuit";
    private static final String PORTRAIT = "portrait";
    private static final String LANDSCAPE = "landscape";
    private static final String UNDEFINED = "undefined";
    /**
     * MFD, IQM, IQM_UI, TRACE, HASH, CLICK and CORE_SDK are event names, not property values: each
     * is passed as the event name to logImageCaptureAnalytics by one or more log methods.
     */
    private static final String MFD = "mfd";
    private static final String IQM = "iqm";
    private static final String IQM_UI = "iqm_ui";
    private static final String TRACE = "trace";
    private static final String HASH = "hash";
    private static final String CLICK = "click";
    private static final String CORE_SDK = "core_sdk";


    // w2 ocr specific
    private static final String W2_OCR = "w2_ocr";

    // when set, every event's properties are also written to logcat
    private static final boolean DEBUG = true;
    /**
     * Logcat tag for the per-property lines that logDebugInfo writes.
     */
    private static final String TAG = "ANALYTICS";

    // Used to detect whether TalkBack is enabled
    private static final String TALKBACK_SETTING_ACTIVITY_NAME = "TalkBackPreferencesActivity";

    //********** Class Variables **********//

    private String analyticsID = "";
    /**
     * Session id sent with most events; init replaces it with a random UUID string, and setTID can
     * override it until the next reset.
     */
    private String tid;
    /**
     * Set by storeUncroppedImageExif and cleared to an empty string by init on every reset.
     */
    private String uncroppedImageExifAsString;
    /**
     * Counts logImageCapture calls since the last reset, including calls made while no context is
     * set; logApproveImagePreview reports the count just before the reset zeroes it.
     */
    private int captureAttempts = 0;
    /**
     * Last orientation reported by logOrientationChanged, shared by the camera and preview screens
     * and left alone by init, so a change is logged only when it differs from the last orientation
     * reported on either screen.
     */
    private int lastOrientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Boxed so that null can mean no mode has been logged yet, which makes the first
     * logCaptureMode call always send an event.
     */
    private Boolean lastCaptureEnabled = null;
    /**
     * Detection statuses paired with the wall-clock millis at which each was first seen;
     * logCaptureStatus fills the list, logImageCaptureLaunch clears it and joinStatuses turns it
     * into text for logImageCapture.
     */
    private ArrayList<Pair<String, Long>> captureStatuses = new ArrayList();
    /**
     * Last status added to captureStatuses, used to drop consecutive repeats; ignored results
     * never replace it.
     */
    private DetectionResult lastCaptureStatus = null;

    /**
     * Set by logImageCaptureLaunch; it is the base for image_capture_time and for the relative
     * times written by joinStatuses.
     */
    private long captureStartedTimestamp;
    /**
     * Set by logShutterButton and read by logImagePreviewLaunch to work out the capture duration.
     */
    private long takePictureTimestamp;
    /**
     * Set at the end of logImagePreviewLaunch and read by logApproveImagePreview for
     * image_preview_time.
     */
    private long previewStartedTimestamp;
    /**
     * Set by logCropModeEntered and read by logCropFinished for crop_time.
     */
    private long cropStartedTimestamp;
    /**
     * Screen whose launch was last logged; only the CAMERA and PREVIEW constants are ever
     * assigned, so the identity comparisons in the launch methods match the constant stored here.
     * init does not reset it.
     */
    private String lastScreen = "";

    /**
     * Supplied by setContext and used to reach the LocalBroadcastManager; while it is null, every
     * event is dropped.
     */
    private Context context;

    /**
     * Private so that the only instance comes from getImageCaptureAnalyticsLogger; the first
     * session tid is generated here through init.
     */
    private ImageCaptureAnalyticsLogger() {
        init();
    }
    /**
     * Shared instance, created lazily on first request and kept for the life of the process.
     */
    private static ImageCaptureAnalyticsLogger imageCaptureAnalyticsLogger = null;

    /**
     * Creates the instance on the first call and returns the same object on every later call, so
     * state set by one caller, such as the context or tid, is seen by all.
     */
    public static ImageCaptureAnalyticsLogger getImageCaptureAnalyticsLogger() {
        if (imageCaptureAnalyticsLogger == null) {
            imageCaptureAnalyticsLogger = new ImageCaptureAnalyticsLogger();
        }
        return imageCaptureAnalyticsLogger;
    }

    /**
     * Starts a new session by zeroing the attempt count, generating a new random tid and clearing
     * the stored exif string. The context, analytics id, orientation, capture mode, last screen,
     * status list and timers all carry over.
     */
    private void init() {
        captureAttempts = 0;
        tid = UUID.randomUUID().toString();
        uncroppedImageExifAsString = "";
    }



    //********** Helper Methods *********//
    private void logImageCaptureAnalytics(String eventName, Map<String, Object> eventProperties) {
        // This check stops every event, including those from the many log methods that build their
        // map without checking the context first.
        if (this.context == null) {
            return;
        }
        // Writes the analytics id into the caller's map itself, so the id appears in both the
        // debug output and the broadcast; it is an empty string until setAnalyticsID is called.
        eventProperties.put(EVENT_PROPERTIES_ANALYTICS_ID, analyticsID);

        if (DEBUG) {
            logDebugInfo(eventProperties);
        }

        // Receivers pick the event up by this action string, then read event_name,
        // event_properties and topic from the extras.
        Intent intent = new Intent("MobileComponentEvent");
        intent.putExtra("event_name", eventName); // e.g. pageview, click
        // The cast relies on every caller passing a HashMap, which each method in this class does;
        // as a Serializable, the whole map travels as one extra.
        intent.putExtra("event_properties", (HashMap)eventProperties);
        intent.putExtra("topic", "cto-icandroid-clickstream");
        // Uses an app-local broadcast, so only receivers registered in this process with the
        // "MobileComponentEvent" action get the event. Events are dropped above when no context
        // is set.
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    /**
     * Joins the two floats with a comma and no space inside braces; for example width 1080 and
     * height 1920 give "{1080.0,1920.0}".
     */
    private static String formatWidthHeight(float width, float height) {
        return "{" + width + "," + height + "}";
    }

    /**
     * Reports the native heap currently allocated, in megabytes with exactly two decimals; for
     * example 52,428,800 bytes divided by 1,048,576 gives 50.0, formatted as "50.00".
     */
    public static String getAllocatedHeapSize() {
        Double mb = new Double(Debug.getNativeHeapAllocatedSize());
        mb = mb / new Double(1024 * 1024);

        // A DecimalFormat built without a pattern uses the default locale, so the decimal and
        // grouping separators follow the device locale; in a US locale, 1234.5 would appear as
        // "1,234.50".
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setMinimumFractionDigits(2);
        return decimalFormat.format(mb);
    }

    public String getTID() {
        return tid;
    }

    /**
     * Reads the document type hint from the configuration held by ImageCaptureInitializer on every
     * call, so each launch event records the configuration current at that moment.
     */
    public String getFormType() {
        return ImageCaptureInitializer.getImageCaptureConfig().getDocumentTypeHint();
    }

    /**
     * Formats a point as "{x, y}" with a space after the comma, unlike formatWidthHeight; for
     * example 12.5 and 40 give "{12.5, 40.0}".
     */
    public static String getCoordinate(float x, float y) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append(x);
        sb.append(", ");
        sb.append(y);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convenience overload used for the crop quadrilateral's corners.
     */
    public static String getCoordinate(PointF p) {
        return getCoordinate(p.x, p.y);
    }



    /**
     * Only landscape and portrait get their own names; undefined and any other integer, such as a
     * value not defined by Configuration, map to "undefined".
     */
    private static String orientationToString(int orientation) {
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return LANDSCAPE;
            case Configuration.ORIENTATION_PORTRAIT:
                return PORTRAIT;
            case Configuration.ORIENTATION_UNDEFINED:
                return UNDEFINED;
        }
        return UNDEFINED;
    }

    /**
     * Formats the current moment with the device's default locale and time zone, in the pattern
     * year-month-day then 24-hour hours:minutes:seconds; returns null only if formatting throws.
     */
    public static String getCurrentTimeStamp() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return dateFormat.format(new Date()); // current date and time
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Writes one logcat line per property, as key=value in the map's iteration order, then a
     * dashed separator so consecutive events can be told apart.
     */
    private static void  logDebugInfo(Map<String, Object> eventProperties) {
        Iterator<Map.Entry<String, Object>> it = eventProperties.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            Log.d(TAG, entry.getKey() + "=" + entry.getValue());
        }
        Log.d(TAG, "----------------------------------------");
    }

    /**
     * Public entry to init; logApproveImagePreview also calls it after sending its event.
     */
    public void resetAnalyticsLogger() {
        init();
    }

    //******** Setters and Getters *************//

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Overrides the generated tid; the next init, whether from resetAnalyticsLogger or from
     * logApproveImagePreview, replaces it with a new UUID.
     */
    public void setTID(String tid) {
         this.tid = tid;
    }

    /**
     * Stored without a check; logImageCaptureAnalytics adds it to every event sent from then on.
     */
    public void setAnalyticsID(String analyticsID) {
        this.analyticsID = analyticsID;
    }

    //********** Camera Screen **********//

    // Logged when the camera screen is shown; starts the capture timer
    public void logImageCaptureLaunch() {
        // Returning here also leaves lastScreen, the timer and the status list untouched, so a
        // launch made before setContext is not recorded as the current screen.
        if (context == null) {
            return;
        }

        // Repeated launches of the camera screen send no second page view until another screen,
        // such as a preview launch or an MFD event, has changed lastScreen.
        if (lastScreen == CAMERA) {
            return;
        }

        lastScreen = CAMERA;

        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put(EVENT_SCREEN_ID, CAMERA);
        eventProperties.put(EVENT_PROPERTIES_HEAP_SIZE_BEFORE, ImageCaptureAnalyticsLogger.getAllocatedHeapSize()); // heap size of whole app
        eventProperties.put(EVENT_PROPERTIES_FORM_TYPE, getFormType());
        eventProperties.put(EVENT_PROPERTIES_TID, tid);
        logImageCaptureAnalytics(PAGE_VIEW, eventProperties);

        // The timer and the status list restart only when the page view was not skipped, so a
        // repeated launch keeps the earlier start time and statuses for the next logImageCapture.
        captureStartedTimestamp = System.currentTimeMillis();
        captureStatuses.clear();
    }

    // Logged when an image was captured
    //   screen_id: Camera
    public void logImageCapture() {
        // Counted before the context check, so attempts made while events are being dropped still
        // count toward the figure logApproveImagePreview reports.
        captureAttempts++;

        if (context == null) {
            return;
        }

        Map<String, Object> eventProperties = new HashMap<>();
        // Milliseconds since logImageCaptureLaunch, stored as a float; for example a launch at
        // 5,000 and a capture at 8,250 give 3250.0.
        float captureTime = System.currentTimeMillis() - captureStartedTimestamp;
        // The list is read here and not cleared, so a second capture without a new launch reports
        // the same earlier statuses plus any added since.
        String statuses = joinStatuses(captureStatuses);

        eventProperties.put(EVENT_SCREEN_ID, CAMERA);
        eventProperties.put(EVENT_PROPERTIES_HEAP_SIZE_AFTER, ImageCaptureAnalyticsLogger.getAllocatedHeapSize()); // heap size of whole app
        eventProperties.put(EVENT_PROPERTIES_IMAGE_CAPTURE_TIME, captureTime); // time took between launch of camera and capture; float
        eventProperties.put(EVENT_PROPERTIES_CAMERA_STATUSES, statuses);
        eventProperties.put(EVENT_PROPERTIES_TID, tid);
        logImageCaptureAnalytics(PAGE_VIEW, eventProperties);
    }

    /**
     * Sends a page view only when the orientation differs from the last one reported, under
     * whichever screen id the caller passes; a repeat of the same orientation sends nothing.
     */
    public void logOrientationChanged(String screen, int newOrientation) {
        if (context == null) {
            return;
        }

        if (newOrientation != lastOrientation) {
            Map<String, Object> eventProperties = new HashMap<>();
            eventProperties.put(EVENT_SCREEN_ID, screen);

            String newOrientationString = orientationToString(newOrientation);
            eventProperties.put(EVENT_PROPERTIES_ORIENTATION, newOrientationString);
            eventProperties.put(EVENT_PROPERTIES_TID, tid);
            logImageCaptureAnalytics(PAGE_VIEW, eventProperties);

            // Updated only after sending, and only while a context is set, so an orientation seen
            // before setContext is reported again once events can be sent.
            lastOrientation = newOrientation;
        }
    }

    /**
     * Camera-screen wrapper; it shares lastOrientation with the preview wrapper below.
     */
    public void logOrientationChangedCapture(int newOrientation) {
        logOrientationChanged(CAMERA, newOrientation);
    }

    public void logOrientationChangedPreview(int newOrientation) {
        logOrientationChanged(PREVIEW, newOrientation);
    }

    // back button pressed on Android
    //   screen_id: Camera
    public void logBackButtonCapture() {
        logButtonClicked(CAMERA, BACK_BUTTON);
    }

    // back button pressed on Android
    //   screen_id: Preview
    public void logBackButtonPreview() {
        logButtonClicked(PREVIEW, BACK_BUTTON);
    }

    //  camera_statuses,
    //  "[status code,time since capture start;status code,time since capture start;...]"
    //OK – perfect
    //MC – image too small
    //MT – bad angles
    //BA – wrong aspect ratio
    //ND – nothing detected
    //PL – too dark
    public String joinStatuses(ArrayList<Pair<String, Long>> statuses) {
        // Produces text in the format documented above, with times relative to
        // captureStartedTimestamp; for example a start at 1,000 and statuses ND at 1,500 and OK at
        // 2,300 give "[ND,500.0;OK,1300.0;]", while an empty list gives "[]".
        String joinedStrings = "[";
        for (Pair<String, Long> pair: statuses) {
            Long timestamp = pair.second;
            // The long difference is widened to a float, which is why each time ends in ".0"; a
            // status recorded before the current start would give a negative value.
            float relativeTime = (timestamp - captureStartedTimestamp);
            String status = pair.first;
            joinedStrings += status + "," + relativeTime + ";";
        }
        joinedStrings += "]";
        return joinedStrings;
    }

    /**
     * Records only changes of detection result, so a run of frames with the same result produces a
     * single entry stamped with its first frame's time.
     */
    public void logCaptureStatus(DetectionResult result) {
        if (lastCaptureStatus != null && result.equals(lastCaptureStatus)) {
            return;
        }

        // These two results are neither recorded nor stored as the last status, so a sequence such
        // as OK, then too noisy, then OK still yields just one OK entry.
        if (result == DetectionResult.ERROR_TOO_NOISY || result == DetectionResult.OK_BARCODE) {
            // ignore
            return;
        }

        // Stored before the name lookup, so a result that maps to an empty name still counts as
        // the latest status for the repeat check.
        lastCaptureStatus = result;
        String statusName = getStatusName(result);
        captureStatuses.add(new Pair<String, Long>(statusName, System.currentTimeMillis()));
    }

    /**
     * Maps detection results to the two-letter codes listed above joinStatuses; any value not
     * named in the switch maps to an empty string.
     */
    private static String getStatusName(DetectionResult result) {
        String statusName = "";
        switch (result) {
            case OK:
                statusName = "OK";
                break;
            case OK_BUT_TOO_SMALL:
                statusName = "MC";
                break;
            case OK_BUT_BAD_ANGLES:
                statusName = "MT";
                break;
            case OK_BUT_BAD_ASPECT_RATIO:
                statusName = "BA";
                break;
            case ERROR_NOTHING_DETECTED:
                statusName = "ND";
                break;
            case ERROR_TOO_DARK:
                statusName = "PL";
                break;
        }
        return statusName;
    }

    // sent whenever the capture mode (auto/manual) changes

    public void logCaptureMode(boolean currentState) {
        if (context == null) {
            return;
        }

        // A null previous mode means nothing has been logged yet, so the first call always sends
        // an event; after that only a switch between auto and manual sends one.
        if (lastCaptureEnabled == null || currentState != lastCaptureEnabled.booleanValue()) {
            logCapture(currentState);
            lastCaptureEnabled = currentState;
        }
    }

    /**
     * Sends the camera_mode event without checking or updating lastCaptureEnabled, so calling it
     * directly sends even when the mode is unchanged; true maps to "auto" and false to "manual".
     */
    public void logCapture(boolean currentState) {
        Map<String, Object> eventProperties = new HashMap<>();
        String mode = currentState ? AUTO_CAPTURE : MANUAL_CAPTURE;
        eventProperties.put(EVENT_SCREEN_ID, CAMERA);
        eventProperties.put(EVENT_PROPERTIES_CAMERA_MODE, mode);
        eventProperties.put(EVENT_PROPERTIES_TID, tid);
        logImageCaptureAnalytics(PAGE_VIEW, eventProperties);
    }

    // shutter button clicked; also starts the timer for the time taken to capture
    public void logShutterButton() {
        // The timestamp is set before the click is logged and even when no context is set, so
        // logImagePreviewLaunch can still measure from this press.
        takePictureTimestamp = System.currentTimeMillis();
        logButtonClicked(CAMERA, SHUTTER_BUTTON);
    }

    public void logCancelButtonCapture() {
        logButtonClicked(CAMERA, CANCEL_BUTTON);
    }

    public void logPhotoGalleryButton() {
        logButtonClicked(PREVIEW, PHOTO_GALLERY_BUTTON);
    }

    public void logPictureButton() {
        logButtonClicked(IMAGE_CAPTURE, PICTURE_BUTTON);
    }

    public void logFlashButton() {
        logButtonClicked(CAMERA, FLASH_BUTTON);
    }

    public void logBatchMinTrayButtonClick() {
        logButtonClicked(CAMERA, BATCH_MINI_TRAY_BUTTON);
    }

    public void logBatchReviewButtonClick() {
        logButtonClicked(CAMERA, BATCH_REVIEW_BUTTON);
    }

    /**
     * Like logButtonClicked but with the number of items submitted, sent as a string under the
     * submit-count key.
     */
    public void logBatchSubmitButtonClick(int count) {
        if (context == null) return;

        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put(EVENT_SCREEN_ID, PREVIEW);
        eventProperties.put(EVENT_PROPERTIES_UI_ELEMENT_ID, BATCH_SUBMIT_BUTTON);
        eventProperties.put(EVENT_PROPERTIES_TID, tid);
        eventProperties.put(EVENT_PROPERTIES_SUBMIT_COUNT, String.valueOf(count));
        logImageCaptureAnalytics(CLICK, eventProperties);
    }

    /**
     * Handles logging user clicks
     */
    public void logButtonClicked(String screen, String buttonName) {
        if (context == null) {
            return;
        }

        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put(EVENT_SCREEN_ID, screen);
        eventProperties.put(EVENT_PROPERTIES_UI_ELEMENT_ID, buttonName);
        eventProperties.put(EVENT_PROPERTIES_TID, tid);

        logImageCaptureAnalytics(CLICK, eventProperties);
    }

    // capture mode at the time the capture is triggered
    //   manual or auto

    public void logManualCapture(boolean isAutoCaptureMode) {
        if (context == null) {
            return;
        }
        Map<String, Object> eventProperties = new HashMap<>();
        String modeValue = isAutoCaptureMode ? "manual" : "auto";
        eventProperties.put(EVENT_SCREEN_ID, CAMERA);
        eventProperties.put(EVENT_PROPERTIES_MANUAL_CAPTURE_MODE, modeValue);
        eventProperties.put(EVENT_PROPERTIES_TID, tid);
        logImageCaptureAnalytics(CLICK, eventProperties);
    }


    //   core_sdk,
    //   "custom string defined by core SDK"
    public void logCoreSDKAnalytics(String analytics) {
        // Passes the core SDK string through unchanged under its own key with the core_sdk event
        // name; with no context check of its own, it is dropped only inside
        // logImageCaptureAnalytics.
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put(EVENT_SCREEN_ID, CAMERA);
        eventProperties.put(EVENT_PROPERTIES_CORE_ANALYTICS, analytics);
        eventProperties.put(EVENT_PROPERTIES_TID, tid);
        logImageCaptureAnalytics(CORE_SDK, eventProperties);

    }


    //   flow_type,
    // if the image source was camera or gallery
    public void logFlowType(String flowType) {
        // Unlike most events this one carries no tid, only the screen id, the flow type and the
        // analytics id added on sending.
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put(EVENT_SCREEN_ID, CAMERA);
        eventProperties.put(EVENT_PROPERTIES_FLOW_TYPE, flowType);
        logImageCaptureAnalytics(PAGE_VIEW, eventProperties);
    }


    //   config,
    // any custom string defined by a given client
    public void logConfig(String config) {
        // The client string is sent as-is, so a null value is put into the map and broadcast as
        // null.
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put(EVENT_SCREEN_ID, CAMERA);
        eventProperties.put(EVENT_PROPERTIES_CONFIG, config);
        eventProperties.put(EVENT_PROPERTIES_TID, tid);
        logImageCaptureAnalytics(PAGE_VIEW, eventProperties);
    }

    //   accessibility_status,
    //"Y – if talk back is on. N – otherwise"
    public void logAccessibilityEnabled() {
        Map<String, Object> eventProperties = new HashMap<>();
        // Runs before any context check; with a null context, getSystemService throws inside
        // isAccessibilityEnabled, the catch returns false and the value sent would be "N" if the
        // event were not then dropped.
        String accessibilitySetting = isAccessibilityEnabled(this.context) ? "Y" : "N";
        eventProperties.put(EVENT_SCREEN_ID, CAMERA);
        eventProperties.put(EVENT_PROPERTIES_ACCESSIBILITY_ENABLED, accessibilitySetting);
        eventProperties.put(EVENT_PROPERTIES_TID, tid);
        logImageCaptureAnalytics(PAGE_VIEW, eventProperties);
    }

    /**
     * Returns true only when an enabled accessibility service has a settings activity whose name
     * contains the TalkBack activity name; the version check means older API levels always get
     * false.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                AccessibilityManager am = (AccessibilityManager) context
                        .getSystemService(Context.ACCESSIBILITY_SERVICE);
                // Only enabled services registered with the default feedback flag are listed.
                List<AccessibilityServiceInfo> list = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.DEFAULT);

                for (AccessibilityServiceInfo item : list) {

                    String settingsActivityName = item.getSettingsActivityName();

                    // The match is by substring, so any service whose settings activity name
                    // includes that text counts as TalkBack.
                    if (!TextUtils.isEmpty(settingsActivityName) && settingsActivityName.contains(TALKBACK_SETTING_ACTIVITY_NAME)) {
                        return true;
                    }
                }
            } catch(Exception e) {
                return false;
            }
        }
        return false;
    }

    //   "Y" or "N"
    public void logBarcodeDetected(boolean detected) {
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put(EVENT_SCREEN_ID, CAMERA);
        // Barcode events, like the others in this group, carry no tid and rely on
        // logImageCaptureAnalytics to drop them when no context is set.
        eventProperties.put(EVENT_PROPERTIES_BARCODE_DETECTED, detected ? "Y" : "N");
        logImageCaptureAnalytics(PAGE_VIEW, eventProperties);
    }


    public void logBarcodeDetectionDuration(float durationInSeconds) {
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put(EVENT_SCREEN_ID, CAMERA);
        // Rounded to two decimals in the device's default locale; for example 1.234 seconds
        // becomes "1.23", and some locales write a comma instead of a point.
        eventProperties.put(EVENT_PROPERTIES_DETECTION_DURATION, String.format("%.2f", durationInSeconds));
        logImageCaptureAnalytics(PAGE_VIEW, eventProperties);
    }

    public void logBarcodeScanBounds(
            Point p1,
            Point p2,
            Point p3,
            Point p4) {
        Map<String, Object> eventProperties = new HashMap<>();
        // Locale.US keeps the digits in plain ASCII whatever the device locale; for example
        // corners (0,0), (10,0), (10,5) and (0,5) give "[(0, 0), (10, 0), (10, 5), (0, 5)]".
        String boundsStr = String.format(
                Locale.US,
                "[(%d, %d), (%d, %d), (%d, %d), (%d, %d)]",
                p1.x,
                p1.y,
                p2.x,
                p2.y,
                p3.x,
                p3.y,
                p4.x,
                p4.y);
        eventProperties.put(EVENT_SCREEN_ID, CAMERA);
        eventProperties.put(EVENT_PROPERTIES_BARCODE_BOUNDS, boundsStr);
        logImageCaptureAnalytics(PAGE_VIEW, eventProperties);
    }

    public void logBarcodeScanIsDeviceFlat(boolean flat) {
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put(EVENT_SCREEN_ID, CAMERA);
        eventProperties.put(EVENT_PROPERTIES_IS_DEVICE_FLAT, flat ? "Y" : "N");
        logImageCaptureAnalytics(PAGE_VIEW, eventProperties);
    }

    public void logBarcodeScanIsFlashOn(boolean isFlashOn) {
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put(EVENT_SCREEN_ID, CAMERA);
        eventProperties.put(EVENT_PROPERTIES_IS_FLASH_ON, isFlashOn ? "Y": "N");
        logImageCaptureAnalytics(PAGE_VIEW, eventProperties);
    }

    public void logBarcodeScanZoomLevel(int zoomLevel) {
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put(EVENT_SCREEN_ID, CAMERA);
        eventProperties.put(EVENT_PROPERTIES_ZOOM_LEVEL, String.valueOf(zoomLevel));
        logImageCaptureAnalytics(PAGE_VIEW, eventProperties);
    }

    public void logBarcodeScanTimeouted() {
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put(EVENT_SCREEN_ID, CAMERA);
        // This event only ever sends "Y"; the absence of the event is what stands for no timeout.
        eventProperties.put(EVENT_PROPERTIES_BARCODE_SCAN_TIMED_OUT, "Y");
        logImageCaptureAnalytics(PAGE_VIEW, eventProperties);
    }

    public void logBarcodeTimeoutAction(boolean retry) {
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put(EVENT_SCREEN_ID, CAMERA);
        // true records "Retry" and false records "Skip".
        eventProperties.put(EVENT_PROPERTIES_BARCODE_TIMEOUT_ACTION, retry ? "Retry" : "Skip");
        logImageCaptureAnalytics(PAGE_VIEW, eventProperties);
    }
    
    public void logImplementationType(boolean isScanbotImplementation) {
        if (context == null) {
            return;
        }
        Map<String, Object> eventProperties = new HashMap<>();
        // true records the SCANBOT value and false the INTUIT value.
        String value = isScanbotImplementation ? SCANBOT : INTUIT;
        eventProperties.put(EVENT_SCREEN_ID, CAMERA);
        eventProperties.put(EVENT_PROPERTIES_IMPLEMENTATION_TYPE, value);
        eventProperties.put(EVENT_PROPERTIES_TID, tid);
        logImageCaptureAnalytics(PAGE_VIEW, eventProperties);
    }

    public void logSDKVersions() {
        Map<String, Object> eventProperties = new HashMap<>();
        // Builds text of the form "IC:" plus the image capture SDK version, then ", CORE: " plus
        // the core SDK version, both read from ImageCaptureConfig.
        String versions = "IC:" + ImageCaptureConfig.getImageCaptureSdkVersion() +
                ", CORE: " +
                ImageCaptureConfig.getCoreSdkVersion();
        eventProperties.put(EVENT_SCREEN_ID, CAMERA);
        eventProperties.put(EVENT_PROPERTIES_SDK_VERSIONS, versions);
        eventProperties.put(EVENT_PROPERTIES_TID, tid);
        logImageCaptureAnalytics(PAGE_VIEW, eventProperties);
    }

    /**
     * Called only from logImagePreviewLaunch, which passes the millisecond difference since
     * logShutterButton.
     */
    private void logTimeTakenToCapture(float timeTakenToCaptureInSeconds) {
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put(EVENT_SCREEN_ID, CAMERA);
        eventProperties.put(EVENT_PROPERTIES_CAPTURE_DURATION, timeTakenToCaptureInSeconds);
        eventProperties.put(EVENT_PROPERTIES_TID, tid);
        logImageCaptureAnalytics(PAGE_VIEW, eventProperties);
    }

    public void logABTest(long responseTime, boolean hasError, boolean blacklistEmpty) {

        // Error and blacklist keys appear only when their flag is true, so either key, when
        // present, always holds YES; a missing key means the flag was false.
        if (context == null) return;

        Map<String, Object> eventProperties = new HashMap<>();

        String hasErrorStr = hasError ? YES : NO;
        String blacklistEmptyStr = blacklistEmpty ? YES : NO;

        eventProperties.put(EVENT_PROPERTIES_TID, tid);
        eventProperties.put(EVENT_SCREEN_ID, AB_TEST_INITIALIZED);
        eventProperties.put(EVENT_PROPERTIES_ABTEST_RESPONSE_TIME, responseTime);
        if (hasError) eventProperties.put(EVENT_PROPERTIES_ABTEST_ERROR, hasErrorStr);
        if (blacklistEmpty) eventProperties.put(EVENT_PROPERTIES_ABTEST_BLACKLIST_EMPTY, blacklistEmptyStr);

        logImageCaptureAnalytics(PAGE_VIEW, eventProperties);
    }

    /**
     * Sends a click on the OCR capture screen: true records the image capture button and false
     * records the cancel action.
     */
    public void logCaptureOCR(boolean start) {

        if (context == null) return;

        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put(EVENT_SCREEN_ID, OCR_CAPTURE);
        eventProperties.put(EVENT_PROPERTIES_TID, tid);
        if (start) {
            eventProperties.put(EVENT_PROPERTIES_UI_ELEMENT_ID, IMAGE_CAPTURE_BUTTON);
        } else {
            eventProperties.put(EVENT_PROPERTIES_UI_ELEMENT_ID, CANCEL_IMAGE_CAPTURE);
        }
        logImageCaptureAnalytics(CLICK, eventProperties);
    }


    // Logged when the preview screen is shown
    //   screen_id: Preview

    public void logImagePreviewLaunch(boolean isFromGallery) {
        if (context == null) {
            return;
        }

        // Same repeat guard as the camera launch: a second preview launch with no other screen
        // logged in between sends nothing, and the duration below is not sent either.
        if (lastScreen == PREVIEW) {
            return;
        }


        lastScreen = PREVIEW;

        // side effect: calculate time take to capture

        long duration = System.currentTimeMillis() - takePictureTimestamp;
        // Sent before the preview page view, so the capture-duration event arrives first; the long
        // millisecond value is widened to the float parameter.
        logTimeTakenToCapture(duration);

        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put(EVENT_SCREEN_ID, PREVIEW);
        eventProperties.put(EVENT_PROPERTIES_HEAP_SIZE_BEFORE, ImageCaptureAnalyticsLogger.getAllocatedHeapSize()); // heap size of whole app
        eventProperties.put(EVENT_PROPERTIES_TID, tid);
        eventProperties.put(EVENT_PROPERTIES_FORM_TYPE, getFormType());
        // Lowercase "y" or "n", unlike the uppercase values used by most other properties.
        String isFromGalleryStr = isFromGallery ? "y" : "n";
        eventProperties.put(EVENT_PROPERTIES_IS_GALLERY_PHOTO, isFromGalleryStr);
        logImageCaptureAnalytics(PAGE_VIEW, eventProperties);

        // Set only after the page view is sent, so the preview time reported on approval excludes
        // the time taken to build and send this event.
        previewStartedTimestamp = System.currentTimeMillis();   // this is used for image preview time

    }

    public void logApproveImagePreview(float width, float height) {
        if (context == null) {
            return;
        }

        Map<String, Object> eventProperties = new HashMap<>();
        // Milliseconds on the preview screen, as a float; for example a preview shown at 20,000
        // and approved at 26,500 gives 6500.0.
        float imagePreviewTime = System.currentTimeMillis() - previewStartedTimestamp;    // time in milliseconds

        eventProperties.put(EVENT_SCREEN_ID, PREVIEW);
        eventProperties.put(EVENT_PROPERTIES_HEAP_SIZE_AFTER, ImageCaptureAnalyticsLogger.getAllocatedHeapSize()); // heap size of whole app
        // "Y" only when exactly one capture was counted; for example three captures give "N" here
        // and "3" as the attempt count on the next line.
        eventProperties.put(EVENT_PROPERTIES_FIRST_ONLY_ATTEMPT, captureAttempts == 1 ? "Y" : "N"); // if the user tried taking photo only once and approved it
        eventProperties.put(EVENT_PROPERTIES_CAPTURE_ATTEMPTS, ""+ captureAttempts); // Number of attempts
        eventProperties.put(EVENT_PROPERTIES_IMAGE_PREVIEW_TIME, imagePreviewTime); // Duration of preview screen until an action is taken
        eventProperties.put(EVENT_PROPERTIES_TID, tid);
        eventProperties.put(EVENT_PROPERTIES_IMAGE_SIZE, formatWidthHeight(width, height));

        logImageCaptureAnalytics(CLICK, eventProperties);
        // The reset runs after sending, so this event carries the old tid and attempt count, while
        // every later event carries the new tid.
        resetAnalyticsLogger();
    }

    /**
     * executionTime is already a String; String.valueOf returns it unchanged, or the text "null"
     * when it is null.
     */
    public void logTemplateDetection(String fieldsDetected, String analytics, String  executionTime ) {
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put(EVENT_SCREEN_ID, CAMERA);
        eventProperties.put(EVENT_PROPERTIES_FIELDS_DETECTED, fieldsDetected);
        eventProperties.put(EVENT_PROPERTIES_TEMPLATE_ANALYTICS, analytics);
        eventProperties.put(EVENT_PROPERTIES_EXECUTION_TIME, String.valueOf(executionTime));
        eventProperties.put(EVENT_PROPERTIES_TID, tid);
        logImageCaptureAnalytics(W2_OCR, eventProperties);
    }


    //    screen_id: Preview
    public void logIntuitMFD(boolean detected, String rects) {
        // Marks the camera as the last screen, so a following logImagePreviewLaunch is not skipped
        // by its repeat guard while a following logImageCaptureLaunch is.
        lastScreen = CAMERA;

        Map<String, Object> eventProperties = new HashMap<>();
        // Reported under the preview screen id even though lastScreen is set to the camera above.
        eventProperties.put(EVENT_SCREEN_ID, PREVIEW);
        String detectedStr = detected ? "y" : "n";
        eventProperties.put(EVENT_PROPERTIES_MFD_DETECTED, detectedStr); // either y or n
        eventProperties.put(EVENT_PROPERTIES_MFD_RECTS, rects);
        eventProperties.put(EVENT_PROPERTIES_TID, tid);
        logImageCaptureAnalytics(MFD, eventProperties);
    }


    //   screen_id: Preview
    //   ui_element_id: Crop button clicked

    public void logCropButton() {
        logButtonClicked(PREVIEW, CROP_BUTTON);
    }


    //   screen_id: Preview
    //   ui_element_id: Crop cancel button clicked

    public void logCropCancelButton() {
        logButtonClicked(PREVIEW, CROP_CANCEL_BUTTON);
    }

    //   screen_id: Preview
    //   ui_element_id: Crop done button clicked

    public void logCropDoneButton() {
        logButtonClicked(PREVIEW, CROP_DONE_BUTTON);
    }


    //   screen_id: Preview
    //   ui_element_id: Rotate button clicked


    public void logRotateButton() {
        logButtonClicked(PREVIEW, ROTATE_BUTTON);
    }

    //	screen_id: Preview
    //  ui_element.id: Retake button clicked
    public void logRetakeButton() {
        logButtonClicked(PREVIEW, RETAKE_BUTTON);
    }


    //     double_tap, screen_id: Preview,
    //"Y" if the user double tapped on the image on the preview screen
    public void logDoubleTap() {
        // Each double tap sends its own event whose value is always "Y".
        if (context == null) {
            return;
        }

        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put(EVENT_SCREEN_ID, PREVIEW);
        eventProperties.put(EVENT_PROPERTIES_DOUBLE_TAP, "Y");
        eventProperties.put(EVENT_PROPERTIES_TID, tid);
        logImageCaptureAnalytics(CLICK, eventProperties);
    }

    //     pinch_attempt,
    // "Y" if user attempted to use pinching to make image bigger or smaller
    public void logPinchAttempt() {

        // Like the double tap, every pinch sends a separate event whose value is always "Y".
        if (context == null) {
            return;
        }
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put(EVENT_SCREEN_ID, PREVIEW);
        eventProperties.put(EVENT_PROPERTIES_PINCH_ATTEMPT, "Y");
        eventProperties.put(EVENT_PROPERTIES_TID, tid);
        logImageCaptureAnalytics(CLICK, eventProperties);
    }

    public void logPreviewCancelButton() {
        logButtonClicked(PREVIEW, PREVIEW_CANCEL_BUTTON);
    }


    //	screen_id: Preview
    //  ui_element.id: Done button clicked
    public void logDoneButton() {
        logButtonClicked(PREVIEW, DONE_BUTTON);
    }


    //	corner_touch_began "{x, y}" where the user began movement of a corner

    public void logCornerTouchBegan(float x, float y) {

        // Coordinates are written as given by the caller and formatted as "{x, y}" by
        // getCoordinate.
        if (context == null) {
            return;
        }
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put(EVENT_SCREEN_ID, PREVIEW);
        eventProperties.put(EVENT_PROPERTIES_CORNER_TOUCH_BEGAN, getCoordinate(x, y));
        eventProperties.put(EVENT_PROPERTIES_TID, tid);
        logImageCaptureAnalytics(CLICK, eventProperties);
    }

    //     corner_touch_ended "{x, y}" where the user ended movement of the corner
    public void logCornerTouchEnded(float x, float y) {
        if (context == null) {
            return;
        }
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put(EVENT_SCREEN_ID, PREVIEW);
        eventProperties.put(EVENT_PROPERTIES_CORNER_TOUCH_ENDED, getCoordinate(x, y));
        eventProperties.put(EVENT_PROPERTIES_TID, tid);
        logImageCaptureAnalytics(CLICK, eventProperties);
    }

    // original corners "{x, y}" of the crop quadrilateral when crop mode is entered;
    // also starts the crop timer
    public void logCropModeEntered(QuadrilateralF quad) {

        // With no context this returns before the crop timer starts, so a later logCropFinished
        // measures from any earlier crop start.
        if (context == null) {
            return;
        }

        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put(EVENT_SCREEN_ID, PREVIEW);
        // The corners are put in top-left, top-right, bottom-right, bottom-left order, though the
        // map does not keep insertion order.
        eventProperties.put(EVENT_PROPERTIES_ORIGINAL_CORNER_TOP_LEFT, getCoordinate(quad.topLeft));
        eventProperties.put(EVENT_PROPERTIES_ORIGINAL_CORNER_TOP_RIGHT, getCoordinate(quad.topRight));
        eventProperties.put(EVENT_PROPERTIES_ORIGINAL_CORNER_BOTTOM_RIGHT, getCoordinate(quad.bottomRight));
        eventProperties.put(EVENT_PROPERTIES_ORIGINAL_CORNER_BOTTOM_LEFT, getCoordinate(quad.bottomLeft));
        eventProperties.put(EVENT_PROPERTIES_TID, tid);
        logImageCaptureAnalytics(CLICK, eventProperties);
        // The crop timer starts only after the event is sent, so the time spent sending is not
        // counted.
        cropStartedTimestamp = System.currentTimeMillis();

    }

    // final corners "{x, y}" of the crop quadrilateral and the time spent cropping
    public void logCropFinished(QuadrilateralF quad) {

        if (context == null) {
            return;
        }

        Map<String, Object> eventProperties = new HashMap<>();
        // Milliseconds since logCropModeEntered, as a float; for example entering at 10,000 and
        // finishing at 13,500 gives 3500.0.
        float cropTime = System.currentTimeMillis() - cropStartedTimestamp;
        eventProperties.put(EVENT_SCREEN_ID, PREVIEW);
        eventProperties.put(EVENT_PROPERTIES_CROP_TIME, cropTime);
        eventProperties.put(EVENT_PROPERTIES_FINAL_CORNER_TOP_LEFT, getCoordinate(quad.topLeft));
        eventProperties.put(EVENT_PROPERTIES_FINAL_CORNER_TOP_RIGHT, getCoordinate(quad.topRight));
        eventProperties.put(EVENT_PROPERTIES_FINAL_CORNER_BOTTOM_RIGHT, getCoordinate(quad.bottomRight));
        eventProperties.put(EVENT_PROPERTIES_FINAL_CORNER_BOTTOM_LEFT, getCoordinate(quad.bottomLeft));
        eventProperties.put(EVENT_PROPERTIES_TID, tid);
        logImageCaptureAnalytics(CLICK, eventProperties);

    }

    public void logDeleteButtonClick() {
        if (context == null) {
            return;
        }
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put(EVENT_SCREEN_ID, PREVIEW);
        eventProperties.put(EVENT_PROPERTIES_UI_ELEMENT_ID, DELETE_BUTTON);
        eventProperties.put(EVENT_PROPERTIES_TID, tid);
        // Besides the button id, the delete type records how the deletion was made; this method
        // always records a tap.
        eventProperties.put(EVENT_PROPERTIES_DELETE_TYPE, TAP);
        logImageCaptureAnalytics(CLICK, eventProperties);
    }

    //     md5, submit time, dimensions and optional exif data of the image
    public void logImageHashing(String md5, String submitTime, String width, String height, String exifData) {

        // The caller supplies the hash, submit time and dimensions as strings, and they are sent
        // unchanged with the hash event name.
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put(EVENT_SCREEN_ID, PREVIEW);
        eventProperties.put(EVENT_PROPERTIES_MD5, md5);
        eventProperties.put(EVENT_PROPERTIES_SUBMIT_TIME, submitTime);
        eventProperties.put(EVENT_PROPERTIES_IMAGE_WIDTH, width);
        eventProperties.put(EVENT_PROPERTIES_IMAGE_HEIGHT, height);
        // The exif key is added only when data is supplied, so a missing key means no exif data
        // was given.
        if (exifData != null) {
            eventProperties.put(EVENT_PROPERTIES_EXIF_DATA, exifData);
        }
        eventProperties.put(EVENT_PROPERTIES_TID, tid);
        logImageCaptureAnalytics(HASH, eventProperties);

    }

    public void storeUncroppedImageExif(String uncroppedImageExifAsString) {
        this.uncroppedImageExifAsString = uncroppedImageExifAsString;
    }

    //    image quality results for the image

    public void logIQM(boolean isBlurry, boolean hasLowBrightness, boolean hasSmallText, double value, float executionTime) {

        // Each quality flag becomes "y" or "n", and the score and execution time are converted to
        // text before sending with the iqm event name.
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put(EVENT_SCREEN_ID, PREVIEW);
        eventProperties.put(EVENT_PROPERTIES_IS_BLURRY, isBlurry ? "y" : "n");
        eventProperties.put(EVENT_PROPERTIES_HAS_LOW_BRIGHTNESS, hasLowBrightness ? "y" : "n");
        eventProperties.put(EVENT_PROPERTIES_HAS_SMALL_TEXT, hasSmallText ? "y" : "n");
        // Uses Java's own double-to-text conversion, not a locale format; for example 0.75 becomes
        // "0.75" and 3.0 becomes "3.0".
        eventProperties.put(EVENT_PROPERTIES_IQM_VALUE, String.valueOf(value));
        eventProperties.put(EVENT_PROPERTIES_EXECUTION_TIME, String.valueOf(executionTime));
        eventProperties.put(EVENT_PROPERTIES_TID, tid);
        logImageCaptureAnalytics(IQM, eventProperties);
    }

    //        time taken to display the image preview
    public void logPreviewLoadTime(long duration) {

        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put(EVENT_SCREEN_ID, PREVIEW);
        // The duration is sent as whole milliseconds in text form, under the iqm_ui event name.
        eventProperties.put(EVENT_PROPERTIES_TIME_TO_DISPLAY_IMAGE_PREVIEW, String.valueOf(duration));
        eventProperties.put(EVENT_PROPERTIES_TID, tid);
        logImageCaptureAnalytics(IQM_UI, eventProperties);
    }

    //        detection_scores – filled with results of the detection algorithm during the capture
    public void logDetectionScores(String detectionScores) {

        // The only event in this class with no screen id; it carries just the scores string, the
        // tid and the analytics id.
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put(EVENT_PROPERTIES_DETECTION_SCORES, detectionScores);
        eventProperties.put(EVENT_PROPERTIES_TID, tid);
        logImageCaptureAnalytics(DETECTION_SCORES, eventProperties);
    }

    public void logTraceEvent(String screen, String flow, int orientation, boolean memoryWarning, String message) {

        // A null screen or flow stops the event before any stack or heap work is done.
        if (screen == null || flow == null) {
            return;
        }

        // class name and line of the caller
        String className = Thread.currentThread().getStackTrace()[3].getClassName();
        // Keeps only the simple class name after the last dot; for example
        // "com.example.CameraActivity" becomes "CameraActivity", and a name with no dot is kept
        // whole because lastIndexOf returns -1.
        className = className.substring(className.lastIndexOf(".") + 1);
        // Read from the same frame index as the class name, so both describe the same stack frame.
        int lineNumber = Thread.currentThread().getStackTrace()[3].getLineNumber();
        StringBuilder sb = new StringBuilder();
        sb.append(className).append(":").append(lineNumber).append("|").append(message);

        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put(EVENT_SCREEN_ID, screen);
        eventProperties.put(EVENT_PROPERTIES_FLOW_TYPE, flow);
        eventProperties.put(EVENT_PROPERTIES_ORIENTATION, orientationToString(orientation));
        // Besides the memory-warning flag, the event carries the heap size at the time of the
        // trace, read through getAllocatedHeapSize.
        eventProperties.put(EVENT_PROPERTIES_MEMORY_WARNING, memoryWarning ? YES: NO);
        eventProperties.put(EVENT_PROPERTIES_HEAP_SIZE_AFTER, ImageCaptureAnalyticsLogger.getAllocatedHeapSize());
        eventProperties.put(EVENT_PROPERTIES_TRACE_INFO, sb.toString());
        logImageCaptureAnalytics(TRACE, eventProperties);

    }
}
