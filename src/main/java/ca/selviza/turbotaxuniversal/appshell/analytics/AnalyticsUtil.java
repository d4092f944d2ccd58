/*
 * Wraps the DataCapture library and the app's analytics object behind static helpers, with shared
 * constants for event keys and values. init passes the device ID to DataCapture and builds a
 * static device-type map (tablet or smartphone) that later track calls add to their payloads.
 * Before init that map is null, and it is then passed as is or left out. A static isEnabled switch
 * gates setUserId and the map-based trackEvent path, which sendClickAnalytics, trackExternalLaunch
 * and trackLogin all go through. The other track methods call DataCapture directly. setUserId
 * stores the user ID as session properties once init has run, and clearSessionProperty removes
 * them.
 */
package ca.selviza.turbotaxuniversal.appshell.analytics;

import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp;
import ca.selviza.turbotaxuniversal.appshell.utils.TTUGeneralUtil;
import ca.selviza.turbotaxuniversal.startup.StartupEvents;

import com.intuit.mobile.analytics.datacapture.DataCapture;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsUtil {
    public static final String SCREEN_ID_ANSWERXCHANGE = "AnswerXchange";
    public static final String SCREEN_ID_EXTERNAL_VIEW = "ExternalView";
    public static final String SCREEN_ID_PIN_OPT_IN = "PIN_OptIn_";
    public static final String SCREEN_ID_FINGERPRINT_OPT_IN = "FINGERPRINT_OptIn_";
    public static final String SCREEN_ID_FIRST_SCREEN = "FirstScreen";
    public static final String SCREEN_ID_CONVOUI = "ConvoUI";
    public static final String SCREEN_ID_MYTT = "MyTT";
    public static final String SCREEN_ID_SETTINGS = "TTUSettings";
    public static final String SCREEN_ID_APP_SETTINGS = "AppSettings";
    public static final String SCREEN_ID_SOS_CANNOT_CONNECT = "SOSCannotConnect";
    public static final String SCREEN_ID_SOS_CONNECTING = "Connecting";
    public static final String SCREEN_ID_SKU_SELECTOR = "SkuSelectorViewHelper";
    public static final String SCREEN_ID_TTU_ACTIVITY = "TTU Main Screen";
    public static final String SCREEN_ID_DEV_OPTIONS = "DevOptions";
    public static final String SCREEN_ID_TT = "TT";
    public static final String SCREEN_ID_PIN = "PIN";
    public static final String SCREEN_ID_LIFE_EVENTS = "LifeEvents";
    public static final String SCREEN_ID_FUEGO = "Fuego Screen";
    public static final String SCREEN_ID_TTO = "TTO Player Screen";
    public static final String SCREEN_ID_OCR_CAPTURE = "OCR Capture";
    public static final String ASSIST_REVIEW_SKU = "AR";
    public static final String ASSIST_REVIEW_SELF_EMPLOYED_SKU = "AR_SE";
    public static final String BASIC_SKU ="Free";
    public static final String STANDARD_SKU ="Standard";
    public static final String PREMIER_SKU ="Premier";
    public static final String SELF_EMPLOYED_SKU ="SE";
    public static final String LAUNCH_TURBO = "LaunchTurbo";
    public static final String LAUNCH_MINT = "LaunchMint";
    public static final String LAUNCH_ITS_DEDUCTIBLE = "LaunchItsDeductible";
    public static final String LAUNCH_TAXCASTER = "LaunchTaxcaster";

    public static final String DEVICE_ID_CHANGED = "Device_ID_Changed";

    public static final String AB_TEST_BUCKET = "BUCKET";
    public static final String AB_TEST_EXPERIMENT = "AB_TEST_EXPERIMENT";
    public static final String EXTERNAL_APP_LAUNCH = "externalAppLaunch";
    public static final String APP_ID = "com.Intuit.TTMCanada.Android";
    public static final String APP_NAME = "TTUCanada";

    /**
     * Key under which setUserId and clearSessionProperty handle the user ID; setUserId also writes
     * the same value under AUTH_ID_KEY.
     */
    private static final String USER_ID_KEY = "session.properties.auth_id";

    public static final String AUTH_ID_KEY = "session.user_id";

    /**
     * Holds the same string as PROPERTY_EVENT_CATEGORY, and NEW_DEVICE_ID_BEACON holds the same
     * string as PROPERTY_EVENT_NAME. A map written through either name therefore gets one entry,
     * and the later put wins.
     */
    public static final String DEVICE_ID_CHANGED_BEACON = "event.event_category";
    public static final String NEW_DEVICE_ID_BEACON = "event.event_name";
    public static final String PROPERTY_WEBSDK_BEACON = "beacon";
    public static final String PROPERTY_WEBSDK_BEACON_SRC = "beacon_source";

    private static final String PROPERTY_EVENT_TYPE = "event.event_type";
    public static final String PROPERTY_EVENT_NAME = "event.event_name";
    public static final String PROPERTY_UI_ELEMENTS = "event.properties.ui_elements";
    public static final String PROPERTY_UI_ELEMENT_TEXT = "event.properties.ui_element.text";
    public static final String PROPERTY_UI_ELEMENT_ID = "event.properties.ui_element.id";
    public static final String PROPERTY_EVENT_CATEGORY = "event.event_category";

    public static final String PROPERTY_SCREEN_ID = "event.screen_id";

    public static final String PROPERTY_EVENT_VALUE = "event.event_value";

    public static final String PROPERTY_TOPIC_ID = "event.page.topic_id";
    public static final String PROPERTY_VALUE_EVENT_VALUE_PAGE_TOPIC = "IMPORTFUEGOW2";
    public static final String PROPERTY_VALUE_EVENT_VALUE_PAGE_HEIRARCHY = "Federal Taxes - Wages & Income";

    public static final String PROPERTY_EVENT_PAGE_LOAD_TIME = "event.page.page_load_time_ms";
    public static final String PROPERTY_EVENT_CLIENT_RENDER_TIME = "event.page.page_transition_time_ms";
    public static final String PROPERTY_PAGE_NAME = "page_name";
    public static final String PROPERTY_TRAFFIC_REFERRER_URL = "event.traffic.referrer_url";
    public static final String PROPERTY_EVENT_PROPERTIES_FUEGO_JS_RENDER_TIME = "event.properties.fuegoplayer.js_render_time_ms";
    public static final String PROPERTY_EVENT_PROPERTIES_FUEGO_VIEW_PREPROCESS_TIME = "event.properties.fuegoplayer.view_preprocess_time_ms";
    public static final String PROPERTY_EVENT_PLAYER_TYPE = "event.properties.beacon_source";

    public static final String PROPERTY_EVENT_PROPERTIES_UI_ELEMENT_CONTEXT = "event.properties.ui_element.context";

    public static final String EVENT_PROPERTY_PAGE_HEIRARCHY = "event.page.page_heirarchy";

    public static final  String PROPERTY_ERROR_DETAIL = "event.properties.error.detail";

    public static final String PROPERTY_EVENT_TRAFFIC_TEST_ID = "event.traffic.test_id";
    public static final String PROPERTY_EVENT_TRAFFIC_RECIPE_ID = "event.traffic.recipe_id";

    /**
     * Same strings as PROPERTY_EVENT_TRAFFIC_TEST_ID and PROPERTY_EVENT_TRAFFIC_RECIPE_ID, so
     * mixing these names in one map still writes one entry per key.
     */
    public static final String AB_TEST_ID = "event.traffic.test_id";
    public static final String AB_RECIPE_ID = "event.traffic.recipe_id";


    public static final String PROPERTY_RETAKE_COUNT = "event.properties.retake_count";

    public static final String PROPERTY_VALUE_ACTIVE = "active";
    public static final String PROPERTY_VALUE_INACTIVE = "inactive";

    public static final String PROPERTY_VALUE_EVENT_CATEGORY_CRASH ="error";
    private static final String PROPERTY_VALUE_EVENT_TYPE_CRASH ="crash";
    /**
     * Private key that init fills in deviceTypePayload, with PROPERTY_VALUE_TABLET or
     * PROPERTY_VALUE_SMARTPHONE; every payload merged with that map carries it.
     */
    private static final String PROPERTY_DEVICE_TYPE = "application.mobile.device_type";

    public static final String PROPERTY_VALUE_EVENT_NAME_HELP_PANEL_EVENT_54 = "event54";
    public static final String PROPERTY_VALUE_EVENT_NAME_HELP_PANEL_EVENT_62 = "event62";
    public static final String PROPERTY_VALUE_EVENT_HELP_PANEL_SOURCE = "M";
    public static final String PROPERTY_VALUE_EVENT_SEARCH_VALUE = "search";
    public static final String PROPERTY_VALUE_EVENT_HELP_PANEL_ACTION_OPEN = "Panel Open";
    public static final String PROPERTY_VALUE_EVENT_HELP_PANEL_ACTION_CLOSE = "Panel Close";
    public static final String PROPERTY_VALUE_NOT_NOW = "Not now";
    public static final String PROPERTY_VALUE_YES = "Yes";

    public static final String PROPERTY_VALUE_EVENT_NAME_DEEPLINK = "Deeplink";

    public static final String EVENT_NAME_CLICK = "click";

    public static final String EVENT_NAME_PAGE_VIEW = "PageView";

    public static final String EVENT_NAME_LOGOUT = "end";
    public static final String EVENT_NAME_HELP_PANEL_EVENT_LIST = "event.properties.event_list";

    public static final String EVENT_NAME_CLICK_PRINT = "Click Print";

    public static final String PROPERTY_PRODUCT_ID= "application.properties.product_id";

    public static final String PROPERTY_VALUE_EVENT_CATEGORY_APP = "app";
    public static final String PROPERTY_VALUE_EVENT_CATEGORY_APP_SESSION = "appSession";
    public static final String PROPERTY_VALUE_EVENT_CATEGORY_DOM = "dom";
    public static final String PROPERTY_VALUE_EVENT_CATEGORY_CLIENT = "client";
    public static final String PROPERTY_VALUE_EVENT_CATEGORY_PAGE = "page";
    public static final String PROPERTY_VALUE_EVENT_CATEGORY_ERROR = "Error";

    public static final String SCREEN_ID_OCR_INSTRUCTION_STEP = "ocr-instructions-step-";
    public static final String SCREEN_ID_OCR_OR_START_BY_TYPING_W2 ="OCRorStartByTypingW2";
    public static final String PROPERTY_VALUE_CANCEL_IMAGE_CAPTURE ="Cancel Image Capture";
    public static final String PROPERTY_VALUE_SNAP_W2 ="Snap W2 Photo";
    public static final String PROPERTY_REFUND_AMOUNT = "event.properties.refund_amount";
    public static final String PROPERTY_EVENTS_LIST = "event.properties.events_list";

    public static final String PROPERTY_VALUE_RETAKE_BUTTON = "Retake Button";

    public static final String PROPERTY_VALUE_USE_PHOTO_BUTTON = "Use Photo Button";

    public static final String PROPERTY_VALUE_EVENT_VALUE_LAUNCH_CAMERA = "Launch camera";
    public static final String PROPERTY_VALUE_EVENT_PLAYER_TYPE_NATIVE = "native screen";
    public static final String PROPERTY_VALUE_SCREEN_ID_PUSH_OPENED = "push notification opened";
    public static final String PROPERTY_VALUE_SCREEN_ID_PUSH_DELIVERED = "push notification delivered";

    public static final String PROPERTY_VALUE_SKU_INFO ="btn";

    public static final String PROPERTY_VALUE_SMARTPHONE = "smartphone";
    public static final String PROPERTY_VALUE_TABLET = "tablet";

    public static final String SCREEN_ID_NOT_APPLICABLE = "NA";

    /**
     * Set true only near the end of a first init call and never reset in this class; setUserId
     * does nothing until it is set.
     */
    private static boolean isAnalyticsInitialized;

    /**
     * Per-instance guard for init: null means init has not run on this object. Because
     * deviceTypePayload and isAnalyticsInitialized are static, calling init on a second instance
     * rebuilds the shared map.
     */
    private Status mStatus = null;

    private static String ocr_tid;

    /**
     * Null until init() runs. trackEvent with a properties map and trackCrash skip it while null.
     */
    private static HashMap<String, String> deviceTypePayload;

    public static String getOcr_tid() {
        return ocr_tid;
    }

    public static void setOcr_tid(String ocr_tid) {
        AnalyticsUtil.ocr_tid = ocr_tid;
    }

    /**
     * Global switch, true by default. Only setUserId and the three-argument trackEvent check it,
     * along with the methods routed through that overload; the direct DataCapture calls below do
     * not.
     */
    private static boolean isEnabled = true;

    public enum Status {
        NOT_INITIALIZED,
        SUCCESSFUL,
        INPROGRESS,
        FAILED
    }
    /**
     * Runs once per instance. A repeat call records a restart event and returns the stored status
     * without touching DataCapture. A first call sets INPROGRESS, builds the device-type map and
     * passes deviceId to DataCapture. It flags the static initialized state only after the map is
     * filled, then returns SUCCESSFUL.
     */
    public Status init(String deviceId) {
        if(mStatus!=null) {
            TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.INIT_ANALYTICS_RESTART,StartupEvents.StartUpEventType.BOOTSTRAP_START);
            return mStatus;
        }
        mStatus =Status.INPROGRESS;
        TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.INIT_ANALYTICS_START,StartupEvents.StartUpEventType.BOOTSTRAP_START);
        deviceTypePayload = new HashMap<>();
        DataCapture.setDeviceID(deviceId);
        // The tablet check picks the single entry the map holds, so exactly one of the two device
        // values is stored.
        if(TTUGeneralUtil.isTabletDevice()) {
            deviceTypePayload.put(PROPERTY_DEVICE_TYPE, PROPERTY_VALUE_TABLET);
        }
        else {
            deviceTypePayload.put(PROPERTY_DEVICE_TYPE, PROPERTY_VALUE_SMARTPHONE);
        }
        isAnalyticsInitialized = true;
        mStatus=Status.SUCCESSFUL;
        TurboTaxUniversalApp.getInstance().addEventRecord(StartupEvents.StartUpEventType.INIT_ANALYTICS_END,StartupEvents.StartUpEventType.INIT_ANALYTICS_START);
        return mStatus;
    }

    public static boolean isAnalalticsIniatilzed() {
        return isAnalyticsInitialized;
    }

    /**
     * Does nothing before init or while disabled. Otherwise it sends the same userId to the app's
     * analytics object under both USER_ID_KEY and AUTH_ID_KEY.
     */
    public static void setUserId(String userId) {
        if(!isAnalyticsInitialized || !isEnabled) {
            return;
        }
        TurboTaxUniversalApp tt = TurboTaxUniversalApp.getInstance();
        tt.analytics.trackSessionProperty(USER_ID_KEY, userId);
        tt.analytics.trackSessionProperty(AUTH_ID_KEY, userId);
    }

    /**
     * Removes both keys written by setUserId, calling DataCapture directly with no init or
     * isEnabled check.
     */
    public static void clearSessionProperty() {
        DataCapture.clearSessionProperty(AUTH_ID_KEY);
        DataCapture.clearSessionProperty(USER_ID_KEY);
    }

    /**
     * Passes deviceTypePayload as is, which is null if init has not run; trackLaunch does the
     * same.
     */
    public static void trackInstall() {
        DataCapture.trackInstall(deviceTypePayload);
    }

    public static void trackLaunch() {
        DataCapture.trackLaunch(deviceTypePayload);
    }

    /**
     * Sends a Login event whose map uses the plain key user_id, going through the enabled check
     * and device-type merge of trackEvent.
     */
    public static void trackLogin(String userId) {
        Map<String, String> propertiesMap = new HashMap<>();
        propertiesMap.put("user_id", userId);
        trackEvent("Login", propertiesMap);
    }

    public static void trackEvent(String eventName, Map<String, String> properties) {
        trackEvent(eventName, null, properties);
    }

    /**
     * Builds a fresh payload, so the caller's map is never changed. The merge order sets
     * precedence: caller properties first, then screenId, then device type. For example,
     * properties {event.screen_id=A} with screenId B send event.screen_id=B. A caller's
     * application.mobile.device_type value is replaced once init has run.
     */
    public static void trackEvent(String eventName, final String screenId, Map<String, String> properties) {
        if(!isEnabled) {
            return;
        }
        Map<String, Object> payloadProperties = new HashMap<>();
        if (properties != null) {
            payloadProperties.putAll(properties);
        }
        if (screenId != null) {
            payloadProperties.put(PROPERTY_SCREEN_ID, screenId);
        }
        if (deviceTypePayload != null) {
            payloadProperties.putAll(deviceTypePayload);
        }
        TurboTaxUniversalApp.getInstance().analytics.trackEvent(eventName, payloadProperties, false);
    }

    /**
     * Unlike the map overloads, this goes straight to DataCapture with only the device-type map
     * and no isEnabled check; trackPageView works the same way.
     */
    public static void trackEvent(String eventName) {
        DataCapture.trackEvent(eventName, deviceTypePayload);
    }

    public static void trackPageView(String pageName) {
        DataCapture.trackPageView(pageName, deviceTypePayload);
    }

    /**
     * deviceTypePayload is added last, so it cannot override the crash type or category. It is
     * left out if called before init().
     */
    public static void trackCrash() {
        Map<String, String> properties = new HashMap<>();
        properties.put(PROPERTY_EVENT_TYPE, PROPERTY_VALUE_EVENT_TYPE_CRASH);
        properties.put(PROPERTY_EVENT_CATEGORY, PROPERTY_VALUE_EVENT_CATEGORY_CRASH);
        if (deviceTypePayload != null) {
            properties.putAll(deviceTypePayload);
        }
        DataCapture.trackCrash("TTU-Canada Android Crash", properties);
    }

    public static void flush() {
        DataCapture.flush();
    }

    /**
     * Case-insensitive match against click, PageView and end, and a null name gives false. For
     * example, CLICK and pageview both return true.
     */
    private static boolean isBeaconSourceNeeded(String eventName) {
          return eventName != null && (eventName.equalsIgnoreCase(EVENT_NAME_CLICK) ||
                        eventName.equalsIgnoreCase(EVENT_NAME_PAGE_VIEW) ||
                        eventName.equalsIgnoreCase(EVENT_NAME_LOGOUT));
    }

    /**
     * Puts the screen ID inside the map and calls the two-argument overload, whose null screenId
     * leaves that entry as given. The event name and the event category are both
     * externalAppLaunch.
     */
    public static void trackExternalLaunch(String subScreenID) {
        Map<String,String> properties = new HashMap<>();
        properties.put(PROPERTY_SCREEN_ID, subScreenID);
        properties.put(PROPERTY_EVENT_CATEGORY, EXTERNAL_APP_LAUNCH);
        trackEvent(EXTERNAL_APP_LAUNCH, properties);
    }
    /**
     * Copies the caller's map, then sets the button ID over any existing one. The context is added
     * only when non-null, so a caller's own context entry survives a null argument. subScreenID
     * ends up under both event.properties.page_name and, through trackEvent, event.screen_id.
     */
    public static void sendClickAnalytics(String subScreenID, String buttonID,String uiElementContext, Map<String,String> properties) {
        Map<String, String> propertiesMap = new HashMap<>();
        if (properties != null) {
            propertiesMap.putAll(properties);
        }
        propertiesMap.put(PROPERTY_UI_ELEMENT_ID, buttonID);
        if(uiElementContext != null) {
            propertiesMap.put(PROPERTY_EVENT_PROPERTIES_UI_ELEMENT_CONTEXT, uiElementContext);
        }
        // Uses the Beacons key event.properties.page_name, not PROPERTY_PAGE_NAME, which is the
        // bare page_name.
        propertiesMap.put(Beacons.Events.Properties.PAGE_NAME, subScreenID);
        trackEvent(EVENT_NAME_CLICK,subScreenID,propertiesMap);

    }

    public static boolean isIsEnabled() {
        return isEnabled;
    }

    public static void setIsEnabled(boolean isEnabled) {
        AnalyticsUtil.isEnabled = isEnabled;
    }

    /**
     * Nested constant groups whose strings repeat several top-level keys: event category, event
     * name, click, UI element context and UI element ID. Either name writes the same map entry.
     */
    public interface Beacons {
        interface Events {
            final String EVENT_CATEGORY = "event.event_category";
            final String EVENT_NAME = "event.event_name";

            interface Name {
                final String CLICK = "click";
            }

            interface Properties {
                final String PAGE_NAME = "event.properties.page_name";

                interface UiElement {
                    final String CONTEXT = "event.properties.ui_element.context";
                    final String ID = "event.properties.ui_element.id";
                }
            }
        }
    }
}
