package com.intuit.utilities.components.reliabletransmission;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import java.util.Map;
import java.util.UUID;

/**
 * Room entity stored in the NetworkRequestStore table; each instance is one queued request
 * persisted until it is sent or removed.
 */
@Entity(tableName="NetworkRequestStore")
public class NetworkRequest {

    // ID used for network request
    @PrimaryKey
    @NonNull
    private String id = UUID.randomUUID().toString();

    /**
     * Volley method code; setMethod only accepts -1 to 3, but the constructor stores any value
     * unchecked.
     */
    private int method;
    private int retryCount;
    @TypeConverters(value= NetworkRequestTypeConverter.class)
    private Map<String, String> headers, queryParams;
    private byte[] payload;
    /**
     * Marks a row as already handed out for sending, so getRequestsNotInProgress skips it.
     */
    private boolean dispatchInProgress = false;
    private String url;
    /**
     * Creation time in epoch milliseconds; the oldest row by this value is the one
     * deleteOldestNetworkRequest removes.
     */
    private long timestamp = System.currentTimeMillis();
    /**
     * Byte count used for storage accounting; 0 when there is no payload.
     */
    private int objectSize = 0;
    /**
     * Ordering key for dispatch: rows with a smaller retryTime are fetched first, and new requests
     * start at 0.
     */
    private long retryTime = 0;


    public NetworkRequest() {
    }

    /**
     * Builds a fresh request with a new random id, zero retries and no dispatch in progress; no
     * argument is validated here.
     */
    public NetworkRequest(String url, int method, byte[] payload, Map<String, String> headers,
                          Map<String, String> queryParams) {
        this();
        timestamp = System.currentTimeMillis();

        this.url = url;
        this.method = method;
        this.payload = payload;
        this.headers = headers;
        this.queryParams = queryParams;

        this.retryCount = 0;
        this.dispatchInProgress = false;
        this.retryTime = 0;

        // Stored size of the request is the payload length
        if (payload != null) {
            // Only the payload counts toward size, so headers and query params are not part of
            // objectSize.
            this.objectSize = payload.length;
        }
    }

    // Getters and Setters

    /**
     * Gets id of the request
     * @return Unique identifier of the request
     */
    public String getId() {
        return id;
    }

    /**
     * Sets id for the request.
     * @param id Unique identifier of the request
     */
    protected void setId(String id) {
        this.id = id;
    }

    /**
     * Gets url used in request.
     * @return endpoint of the request
     */
    public String getUrl()
    {
        return url;
    }

    /**
     * Set url for the request. Cannot be null or blank.
     * @param url endpoint of the receiver
     * @throws Exception Throws exceptions if null or blank.
     */
    public void setUrl(String url) throws Exception
    {
        if (url == null)
        {
            throw new RTException("URL cannot be null");
        }
        // Whitespace-only URLs are rejected as well as empty ones.
        if (url.trim().length() == 0)
        {
            throw new RTException("URL is required for volley");
        }
        this.url = url;
    }

    /**
     * Http method to be used in the request
     * @return Supported http method for the request
     */
    public int getMethod() {
        return method;
    }

    /**
     * Sets the http method. Accepted values are -1 to 3.
     * @param method method type of the request
     * @throws Exception Throws when method is invalid
     */
    public void setMethod(int method) throws Exception {
        if(method >= Constants.SMALLEST_METHOD_ENUM && method <= Constants.LARGEST_METHOD_ENUM)
        {
            this.method = method;
        }
        else
        {
            throw new RTException("Invalid Request method. Refer to https://android.googlesource.com/platform/frameworks/volley/+/2afdd91aba3a7a5396fe96dfe8f930661e56ea9a/src/com/android/volley/Request.java for Volley supported methods.");
        }
    }

    /**
     * Gets payload set for the given network request.
     * @return body of the request.
     */
    public byte[] getPayload() {
        return payload;
    }

    /**
     * Sets the body of the request.
     * @param payload body of the request
     */
    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /**
     * Gets headers used for the request
     * @return headers map used by the request
     */
    public Map<String, String> getHeaders() {
        return  headers;
    }

    /**
     * Sets the headers that needs to be part of the request
     * @param headers headers map
     * @throws Exception Throws if headers is null
     */
    public void setHeaders(Map<String, String> headers) throws Exception {
        if (headers == null)
        {
            throw new RTException("Headers cannot be null");
        }
        this.headers = headers;
    }

    /**
     * Gets query params used by volley for the request
     * @return query params map used for the request
     */
    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    /**
     * Sets the query params that need to be used in the request
     * @param queryParams query params map use in the request
     */
    public void setQueryParams(Map<String, String> queryParams) {
        this.queryParams = queryParams;
    }

    /**
     * Gets the count of number of times the request has been attempted
     * @return Attempted count
     */
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Sets Retry count
     * @param retryCount number of attempts made so far
     */
    public void setRetryCount(int retryCount)
    {
        this.retryCount = retryCount;
    }

    public boolean getDispatchInProgress()
    {
        return dispatchInProgress;
    }

    public void setDispatchInProgress(boolean dispatchInProgress)
    {
        this.dispatchInProgress = dispatchInProgress;
    }

    protected long getTimestamp() {
        return timestamp;
    }

    protected void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    protected int getObjectSize() {
        return objectSize;
    }

    protected void setObjectSize(int objectSize) {
        this.objectSize = objectSize;
    }

    /**
     * Identity is the id alone, so two copies of one stored row compare equal even if their retry
     * state differs.
     */
    @Override
    public boolean equals(Object anotherObj) {
        if (!(anotherObj instanceof NetworkRequest)) {
            return false;
        }
        NetworkRequest networkRequest = (NetworkRequest)anotherObj;
        return networkRequest.getId().equals(getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    public long getRetryTime() {
        return retryTime;
    }

    public void setRetryTime(long retryTime) {
        this.retryTime = retryTime;
    }
}
