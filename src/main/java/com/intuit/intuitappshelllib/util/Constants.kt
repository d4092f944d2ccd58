/*
 * Collects the string keys, event and step names, asset paths, header names and numeric limits
 * shared across the library as compile-time constants in one object. Because every member is const
 * val, each use is inlined where it is compiled, so changing a value means recompiling every
 * module that reads it, not just this one. Some names share a value, for example
 * PERFORMANCE_METRIC and PERFORMANCE_EVENT are both Performance, so code keyed on the string
 * cannot tell them apart.
 */
package com.intuit.intuitappshelllib.util

/**
 * Holds Constants that can be reused at multiple locations in AppShell.
 **/
object Constants {
    const val ENVIRONMENT = "environment"
    /**
     * Only the production logging config sits at the top level; the QA, E2E and performance
     * variants are relative paths under a test/ folder.
     */
    const val SHELL_LOGGING_CONFIG_PROD = "shell_logging_config_prod.json"
    const val SHELL_LOGGING_CONFIG_QA = "test/shell_logging_config_qa.json"
    const val SHELL_LOGGING_CONFIG_E2E = "test/shell_logging_config_e2e.json"
    const val SHELL_LOGGING_CONFIG_PERF = "test/shell_logging_config_perf.json"
    /**
     * Step and operation names from here to HYDRATION_WEBSESSION_ASYNC mix casing (most are
     * PascalCase, but DO_HYDRATION_USING_URLCONNECTION and HYDRATION_WEBSESSION_ASYNC start
     * lowercase), so match them exactly as written.
     */
    const val ANALYTICS_SEGMENT_INITIALIZE = "AnalyticsSegmentInitialize"
    const val ANALYTICS_SETTING_PATH = "settings"
    const val WEB_WIDGET_PRELOAD = "WebWidgetPreLoad"
    const val WEB_WIDGET_PREPARE_TO_UNLOAD = "WebWidgetPrepareToUnload"
    const val WEB_WIDGET_LOAD = "WebWidgetLoad"
    const val WEB_WIDGET_UNLOAD = "WebWidgetUnload"
    const val WEB_WIDGET_RELEASE = "WebWidgetRelease"
    const val LOAD_SHELL_CONFIGURATION = "LoadShellConfiguration"
    const val APPSHELL_INITIALIZE = "AppShellInitialize"
    const val HYDRATION_LOAD_URL = "HydrationLoadUrl"
    const val WEBSHELL_LOAD_URL = "WebShellLoadUrl"
    const val RETRIEVE_HYDRATION_URL = "RetrieveHydrationUrl"
    const val CREATE_JAVA_SCRIPT_BRIDGE = "CreateJavaScriptBridge"
    const val COMPLETE_WEBSHELL_TIME = "CompleteWebShellTime"
    const val NETWORK_TYPE = "NetworkType"
    const val HYDRATION = "Hydration"
    const val PERFORMANCE_METRIC = "Performance"
    const val COUNTER_METRIC = "Counter"
    const val CUSTOMER_INTERACTION = "CustomerInteraction"
    const val GET_REALMINFO_ASYNC = "GetRealmInfoAsync"
    const val APPSHELL_IXP_ABTEST_INSTRUMENTATION = "AppShellIXPABTestInstrumentation"
    const val IXP_ABTEST_INITIALIZE = "IXPABTestInitialize"
    const val DO_HYDRATION_USING_URLCONNECTION = "doHydrationUsingURLConnection"
    const val WEBSHELL = "WebShell"
    const val CREATE_AND_LOAD_WIDGET = "CreateAndLoadWidget"
    const val LOGGING_SPLUNK_INITIALIZE = "LoggingSplunkInitialize"
    const val RUM_APPD_INITIALIZE = "RUMAppDInitialize"
    const val COMPLETE_HYDRATION_TIME = "CompleteHydrationTime"
    const val COMPLETE_PREPARE_WEBSESSION = "CompletePrepareWebSession"
    const val IXP_ABTEST_FAILEDTO_INITIALIZE = "IXPABTestFailedToInitialize"
    const val HYDRATION_WEBSESSION_ASYNC = "hydrateWebSessionAsync"

    // AppD
    const val PERFORMANCE_EVENT = "Performance"
    /**
     * A media type string with a v=2 parameter; it is a value for a content-type header, not a
     * header name.
     */
    const val AppDContentType = "application/vnd.appd.events+json;v=2"

    // AppD custom event related constants
    const val LOG_INFO_KEYS_FILE_NAME = "file"
    const val LOG_INFO_KEYS_NAMESPACE = "name"
    const val LOG_INFO_KEYS_METHOD_NAME = "function"
    const val LOG_INFO_KEYS_LINE_NUMBER = "line"
    /**
     * Fallback texts named after the four key constants above, in the same order.
     */
    const val LOG_INFO_FAILURE_FILE_NAME = "Error in getting file name"
    const val LOG_INFO_FAILURE_NAMESPACE = "Error in getting namespace"
    const val LOG_INFO_FAILURE_METHOD_NAME = "Error in getting method name"
    const val LOG_INFO_FAILURE_LINE_NUMBER = "Error in getting line number"
    const val TOKENIZER = "##"

    // SDK Tracking constants
    const val TRACKING_APPLICATION_NAME = "tracking_application_name"
    const val TRACKING_APPLICATION_VERSION = "tracking_application_version"

    // Performance metric Segment constants
    const val EVENT_NAME = "event_name"
    const val PLATFORM = "platform"
    const val APP_ID = "appId"
    const val USER_ID = "userId"
    const val LOCALE = "locale"
    const val TYPE = "type"
    const val OBJECT = "object"
    const val ACTION = "action"
    const val OPTIONS = "options"
    const val EVENT_SCHEMA_ID = "event_schema_id"
    const val GROUP_ID = "group_id"
    const val REGION = "region"
    const val SCOPE_AREA = "scope_area"
    const val SKU = "sku"
    const val WIDGET_ID = "widgetId"
    const val WIDGET_VERSION = "widgetVersion"
    const val MOBILE_SHELL_VERSION = "mobileShellVersion"

    // Custom metric Segment constants
    const val ANDROID = "Android"
    const val OFFERING_ID = "offeringId"
    const val REALM_ID = "realmId"
    const val PSEUDONYM_ID = "pseudonym_id"
    const val PREVIOUS_ID = "previous_id"
    /**
     * A plain Int 2 that is independent of TOKENIZER, even though that separator is also two
     * characters long, so changing one does not change the other.
     */
    const val PERFORMANCE_EVENT_TOKEN_LENGTH = 2
    const val INTUIT_EVENT_BUS_HOST_URL_TEMPLATE = "https://eventbus-ENV.vendor.example/v2/segment/TOPIC/batch"
    const val SHELL_ASSET_ALIAS = "Intuit.app.shell.mobile.android"
    /**
     * Declared as Long so it can be passed where milliseconds are expected without conversion;
     * 90000 ms is 90 seconds.
     */
    const val TIMEOUT_MILLIS: Long = 90000

    // Analytics segment Track
    const val SANDBOX_SOURCE = "sandboxSource"

    // Default values
    const val NO_VALUE_PROVIDED = "NoValueProvided"

    // Segment analytics
    const val SOURCE = "callSource"

    // UI Events
    const val UI_ACTION = "ui_action"
    const val UI_OBJECT = "ui_object"
    const val UI_OBJECT_DETAIL = "ui_object_detail"

    // Screen
    const val SCREEN = "screen"

    // Segment track constants
    const val DEVICE = "device"
    const val APP_NAME = "appName"
    const val APP_VERSION = "appVersion"
    const val OS_VERSION = "osVersion"
    const val DEVICE_ID = "deviceId"
    const val BATTERY_LEVEL = "batteryLevel"
    const val CARRIER = "carrier"

    /**
     * Fallback labels kept beside the network type names 2G to 5G and Wifi below.
     */
    const val NOT_CONNECTED = "NotConnected"
    const val UNKNOWN = "Unknown"

    // Network types
    const val THREE_G = "3G"
    const val FOUR_G = "4G"
    const val FIVE_G = "5G"
    const val WIFI = "Wifi"
    const val TWO_G = "2G"

    // Headers
    const val AUTHORIZATION = "Authorization"
    /**
     * This header name is lowercase while AUTHORIZATION is capitalised; HTTP header names are
     * compared case-insensitively, so both forms match.
     */
    const val CONNECTION = "connection"

    const val SHELL_LOGGING_TAG = "IntuitAndroidShell"
    const val AppLifeCycleBackground = "appLifeCycleBackground"
}
