/*
 * Holds the reliable-transmission library's shared defaults, minimums, HTTP header names and
 * values, and string keys. All of them are compile-time constants, so Java inlines them into any
 * class that reads them, and a changed value takes effect only after those classes are recompiled
 * too.
 */
package com.intuit.utilities.components.reliabletransmission;

/**
 * Constant within library. Any constant changes should be done here. Any other reference should use only these constant and not initialize own values.
 */
public class Constants {
    /**
     * Thread-pool, queue, interval, retry and timeout defaults, each paired where shown with a
     * MINIMUM_ floor.
     */
    public static final int DEFAULT_KEEP_ALIVE_SECS = 1;
    public static final int DEFAULT_THREADPOOL_QUEUE_CAPACITY = 10000;
    public static final int DEFAULT_MAX_THREADPOOL_SIZE = 20;
    public static final int DEFAULT_THREADPOOL_SIZE = 10;
    public static final int DEFAULT_ITEM_QUEUE_SIZE = 2000;
    public static final int DEFAULT_INTERVAL_SECS = 30;
    public static final int DEFAULT_RETRY_COUNT = 3;
    public static final int MINIMUM_RETRY_COUNT = 1;
    public static final int MINIMUM_TIMEOUT = 1;
    /**
     * Also the fallback timeout in seconds for DefaultRetryStrategy's no-argument constructor,
     * which reports it as 60 * 1000 = 60000 ms.
     */
    public static final int DEFAULT_TIMEOUT= 60;

    /**
     * Header names and values that BaseHTTPTransformer writes when it compresses a body.
     */
    public static final String HTTP_ENCODING_GZIP_COMPRESSED = "gzip";
    public static final String HTTP_COMPRESSION_KEY = "Content-Encoding";
    public static final String HTTP_COMPRESSION_LENGTH_KEY = "compressed_length";
    public static final String HTTP_CONTENT_LENGTH_KEY = "Content-Length";
    public static final String HTTP_CONTENT_TYPE = "Content-Type";
    public static final String HTTP_CONTENT_TYPE_JSON = "application/json";
    public static final String HTTP_GZIP_COMPRESSED = "application/gzip";

    public static final int NUMBER_OF_REQUESTS_TO_RETRY = 2;

    /**
     * Flag used for draining only if itemQueueCount is greater than particular capacity
     */
    public static final boolean IGNORE_ITEMQUEUE_SIZE_TRUE = true;
    /**
     * Opposite of IGNORE_ITEMQUEUE_SIZE_TRUE, so the two can be passed as named booleans.
     */
    public static final boolean IGNORE_ITEMQUEUE_SIZE_FALSE = false;

    public static final String DEFAULT_FAILURE_STRATEGY_RETRY = "Retry";
    public static final String DEFAULT_FAILURE_STRATEGY_PURGE = "Purge";

    /**
     * Used as the log tag throughout, and by DefaultDispatcher as the Volley request tag when a
     * request has no id.
     */
    public static final String TAG = "ReliableTransmission";
    public static final String DEFAULT_STRING = "Default";
    /**
     * Charset name for the JSON body bytes in BaseHTTPTransformer.
     */
    public static final String UTF8 = "UTF-8";

    public static final int MINIMUM_STORAGE_SIZE = 1024; //1kb
    /**
     * 1024 * 1024 = 1048576 bytes.
     */
    public static final int DEFAULT_STORAGE_SIZE = 1024 * 1024; // 1MB

    public static final int BACK_OFF_MULTIPLIER = 2;
    public static final int MINIMUM_INTERVAL_SECS = 1;
    public static final int MINIMUM_ITEM_QUEUE_SIZE = 10;

    public static final String PACKAGE_NAME_TRANSMISSION = "com.intuit.utilities.components.reliabletransmission.";

    /*
     * Limit the max item size to 500K.
     */
    public static final int MAX_BATCH_SIZE = 250*1000;
    /**
     * 500 * 1024 = 512000 bytes, while MAX_BATCH_SIZE above is 250 * 1000 = 250000.
     */
    public static final int MAX_ITEM_SIZE = 500*1024;

    public static final int SMALLEST_METHOD_ENUM = -1;
    public static final int LARGEST_METHOD_ENUM = 3;
    /**
     * 1024 * 1024 = 1048576.
     */
    public static final int SQLITE_LIMIT = 1024 * 1024;

    public static final String STRATEGY_STRING = "Strategy";


}
