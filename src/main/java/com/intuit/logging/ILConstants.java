/*
 * Shared constants for the logging library. They cover the provider type names matched when
 * providers are built, configuration property keys, level names, thread-pool and batch sizes,
 * network header names and API-version values. They also hold the separator strings that the
 * console provider joins into key=value lines.
 */
package com.intuit.logging;

public class ILConstants {
    public final static int TRUNCATED_SIZE = 5000;
    public final static int MAX_BATCH_SIZE = 250000;
    /**
     * These three type names are compared case-insensitively with each provider's type in
     * ILLoggingUtility.getProvidersFromConfig; a type that matches none of them is skipped without
     * any message.
     */
    public final static String CONSOLE_LOG_TYPE = "local";
    public final static String REMOTE_LOG_TYPE = "remote";
    public final static String CUSTOM_LOG_TYPE = "custom";

    /* Properties */
    public final static String PROPERTY_LOGGING = "logging";
    public final static String PROPERTY_LOGLEVEL = "loglevel";
    public final static String PROPERTY_ENV = "env";
    public final static String PROPERTY_PROVIDERS = "providers";
    public final static String PROPERTY_LEVELS = "levels";
    public final static String PROPERTY_APP_ID = "appId";
    public final static String PROPERTY_API_KEY = "apiKey";
    public final static String PROPERTY_OIL_VERSION = "oilVersion";
    public final static int DEFAULT_THREADPOOL_SIZE = 10;
    public final static int DEFAULT_MAX_THREADPOOL_SIZE = 20;
    public final static int DEFAULT_KEEP_ALIVE_TIME = 1000;
    public final static int DEFAULT_THREADPOOL_QUEUE_CAPACITY = 10000;

    /* Logging Log Levels */
    public static final String LOGLEVEL_DEBUG = "DEBUG";
    public static final String LOGLEVEL_INFO = "INFO";
    public static final String LOGLEVEL_WARN = "WARN";
    public static final String LOGLEVEL_ERROR = "ERROR";
    public static final String LOGLEVEL_FATAL = "FATAL";

    /* Logging Events */
    public final static String LOGGING_EVENT_TYPE = "LOGGING";
    /**
     * LOGGING_TAG, followed by a space, prefixes every console provider tag and is also the tag
     * for provider-instantiation failures; TAG is the tag ILNotifyConsoleDebug writes under.
     */
    public final static String LOGGING_TAG = "LoggingUtility";
    public final static String TAG = "Logging";

    public final static String METRICS_EVENT_TYPE = "METRICS";
    public final static String METRICS_MONITOR_COMPONENT = "LoggingSDK";
    public final static String METRICS_MONITOR_STATS_MESSAGE = "Metrics monitor stats";
    public final static int METRICS_MONITOR_DISPATCH_TIMER_INTERVAL_SECS = 300;
    public final static int METRICS_MONITOR_LOCALHOST_PORT = 3100;
    public final static boolean METRICS_MONITOR_DISPATCH_IS_ENABLED = true;
    public final static String JSON =  "JSON";
    public static final String GZIP = "gzip";

    /* Destination Mapping Properties */
    public final static String OIL_PROPS = "oilProps";
    /**
     * Resolves to "oilProps.destination"; DESTINATION is declared further down, but it is a
     * constant expression, so its value is already fixed here.
     */
    public final static String DESTINATION_PROPS_KEY = ILConstants.OIL_PROPS + "." + ILConstants.DESTINATION;

    /***************** Network Api** ********************/
    public final static String DEFAULT_OIL_API_VERSION = "v2";

    public final static String OIL_V1_API_VERSION = "v1";
    public final static String DEFAULT_METRICS_URL_PATH = "/message";
    public final static String CONTENT_TYPE = "Content-Type";
    public final static String APIGW_TID_HEADER = "intuit_tid";

    public final static String OIL_TID_HEADER = "-X-INTUIT_TID";
    public final static String OIL_APPID_HEADER = "-X-APPID";

    /**
     * Group 1 captures the segment between slashes that starts with v or V followed by digits, so
     * "/v1/" yields "v1".
     */
    public final static String OIL_VERSION_REGEX_PATTERN = "/([vV][0-9]+(\\[0-9]+)?)/";
    public final static String EVENT_TYPE = "eventType";
    public final static String JSON_TYPE = "application/json";
    public final static String  UTF_8 = "UTF-8";

    /**
     * The constant names are lower-case, and Enum.valueOf is case-sensitive, so only lower-case
     * text such as "prod" converts.
     */
    public enum ENV{
        e2e,
        prod,
        qa,
        perf
    }

    public final static String  PROD = "prod";

    /*JSON*/
    public final static String  COLON = ":";
    public final static String  COMMA = ",";
    public final static String  CURLY_BRACES_OPEN = "{";
    public final static String  CURLY_BRACES_CLOSE = "}";
    public final static String  ARRAY_OPEN_NEWLINE = "[";
    public final static String  ARRAY_CLOSE_NEWLINE = "]";
    public final static String  QUOTATION = "\"";
    public final static String  APP_CONTEXT = "appContext";
    public final static String  MESSAGE = "message";
    public final static String  EXCEPTION = "exception";
    public final static String  ERROR = "error";
    public final static String  EXCEPTION_TYPE = "type";
    public final static String  EXCEPTION_TEXT = "text";
    public final static String  CONTEXT = "context";
    /**
     * EQUAL and COMMA, together with MESSAGE, EXCEPTION and ERROR, are what ILConsoleLogProvider
     * joins into its output lines.
     */
    public final static String  EQUAL = "=";
    public final static String  TIMESTAMP = "timestamp";
    public final static String  QUESTION = "?";
    public final static String  AND = "&";
    public final static String DESTINATION = "destination";

    //CONSOLE TYPES
    public static final String CONSOLE_TYPE = "Console";
    public static final String REMOTE_TYPE = "Remote";
}
