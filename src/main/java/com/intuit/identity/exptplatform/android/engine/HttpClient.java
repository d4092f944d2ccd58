/*
 * Makes every HTTP call the SDK sends to its remote services: experiment metadata downloads from
 * the config service and a CDN, tag lookups, reads of persisted assignments, forced opt-in and
 * opt-out writes, and posts of tracking and monitoring data. Each nested client builds its own
 * OkHttpClient from one shared base client, with its own connection pool and timeouts, and keeps
 * its service URIs and ClientInfo for the life of the client. A call builds a request with a fresh
 * transaction-id header and the client-info header, passes the builder to the network
 * instrumentation hook, and runs it synchronously while timing it. It then reports timing and
 * success or failure to the shared MonitoringService singleton. Bodies are decoded with the shared
 * Jackson mapper or with protobuf, and failures are wrapped in the SDK's own exception types.
 */
package com.intuit.identity.exptplatform.android.engine;

import com.appdynamics.eumagent.runtime.networkrequests.OkHttp3;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.intuit.identity.exptplatform.android.exceptions.AssignmentException;
import com.intuit.identity.exptplatform.android.exceptions.IXPClientInitializationException;
import com.intuit.identity.exptplatform.android.exceptions.IXPTrackingServiceException;
import com.intuit.identity.exptplatform.android.filters.CacheScope;
import com.intuit.identity.exptplatform.android.persistence.AssignmentContextWithOptions;
import com.intuit.identity.exptplatform.android.persistence.AssignmentRequest;
import com.intuit.identity.exptplatform.android.persistence.AssignmentRequestWithIDLists;
import com.intuit.identity.exptplatform.android.persistence.OptInAssignmentRequest;
import com.intuit.identity.exptplatform.android.persistence.OptOutAssignmentRequest;
import com.intuit.identity.exptplatform.android.proto.ConvertEntity;
import com.intuit.identity.exptplatform.android.proto.EntitiesProto;
import com.intuit.identity.exptplatform.android.tracking.ClientInfo;
import com.intuit.identity.exptplatform.assignment.entities.CachePrimingObject;
import com.intuit.identity.exptplatform.assignment.entities.Treatment;
import com.intuit.identity.exptplatform.assignment.exceptions.IXPException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.lang.StringUtils;

/**
 * HttpClient class is responsible for connecting to remote
 * services that the Java SDK interacts with.
 *
 * This includes: 1) Edge service 2) Tracking service 3) Config Service (Service
 * to pull experiments metadata and feature config data) 4) CDN service (Service
 * to pull experiments metadata and feature config data from CDN)
 *
 */
class HttpClient {
    static final String EDGE_SERVICE_PATH_EXTENSION = "%s/businessUnits/%s/users/%s";

    /**
     * Labels metadata metrics: getAllExperiments and the CDN fetch report INIT, while the delta
     * fetch in getUpdateSince reports REFRESH.
     */
    enum CALL_TYPE {
        INIT, REFRESH
    }

    /**
     * Path segments for edge-service URLs; the opt-in and opt-out calls append getValue() straight
     * onto the edge URI with no separator.
     */
    enum PATH_PARAM {
        PERSIST, STORE, RETRIEVE, OPT_IN, OPT_OUT;

        /**
         * Lowercases the constant name as it stands, so OPT_IN yields "opt_in" and OPT_OUT yields
         * "opt_out".
         */
        String getValue() {
            return toString().toLowerCase();
        }
    }

    /**
     * Selects the HTTP verb in postForcedAssignment, which attaches a body only for PUT and
     * DELETE.
     */
    enum METHOD {
        POST, PUT, DELETE;

        String getValue() {
            return toString().toLowerCase();
        }
    }


    /**
     * Header names sent on every request built here: one carries the per-call transaction id and
     * the other carries the ClientInfo header string.
     */
    private static final String TX_ID_HEADER = "intuit_tid";
    private static final String CLIENT_INFO_HEADER = "client_info";
    /**
     * Media type given to every JSON request body built in this class, both serialized objects and
     * the raw tracking and monitoring strings.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset-utf-8");
    /**
     * Static field on the outer class; every nested client reads its own instance field of the
     * same name instead.
     */
    static ClientInfo clientInfo;
    /**
     * The singleton is captured when the class loads, and all nested clients report their timings
     * and outcomes through this one instance.
     */
    private static final MonitoringService monitoringService = MonitoringService.getInstance();
    /**
     * Immutable single-entry maps, each keyed "API_TYPE", that label the remote-assignment metrics
     * so each endpoint and verb can be told apart.
     */
    private static final Map<String, String> OPT_IN_TAG = Collections.singletonMap("API_TYPE", "OPT_IN_ASSIGNMENT");
    private static final Map<String, String> DEL_OPT_IN_TAG = Collections.singletonMap("API_TYPE", "DEL_OPT_IN_ASSIGNMENT");
    private static final Map<String, String> OPT_OUT_TAG = Collections.singletonMap("API_TYPE", "OPT_OUT_ASSIGNMENT");
    private static final Map<String, String> DEL_OPT_OUT_TAG = Collections.singletonMap("API_TYPE", "DEL_OPT_OUT_ASSIGNMENT");
    private static final Map<String, String> ASSGMT_BY_ID_TAG = Collections.singletonMap("API_TYPE", "BY_ID");
    private static final Map<String, String> ASSGMT_BY_P_API = Collections.singletonMap("API_TYPE", "BY_P_API");
    private static final Map<String, String> ASSGMT_BY_P_API_FILTER = Collections.singletonMap("API_TYPE", "BY_P_API_FILT");
    private static final Map<String, String> ASSGMT_BY_P_API_ID_LISTS = Collections.singletonMap("API_TYPE", "BY_P_API_ID_LISTS");
    /**
     * Template client that is never called directly; createOKHttpClient derives each service
     * client from it with newBuilder, so the derived clients start from its settings.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();

    /**
     * Serializes the payload with the shared Jackson mapper into a JSON request body. A null
     * payload, or one Jackson fails to serialize, is sent as "{}" so the request still goes out.
     */
    private static RequestBody getObjectAsReqBody(Object obj){
        String jsonString;
        if (obj != null) {
            try {
                jsonString = JsonMapper.getJacksonMapperInstance().writeValueAsString(obj);
            } catch (JsonProcessingException e) {
                printStackTrace(e);
                jsonString = "{}";
            }
        } else {
            jsonString = "{}";
        }
        return RequestBody.create(JSON, jsonString);
    }

    /**
     * Inflates a zlib-compressed payload fully into memory and returns the raw bytes. The output
     * buffer starts at the compressed length and grows as needed; the loop runs until the inflater
     * reports the end of the compressed stream, and fails if the input ends or a dictionary is
     * needed before then.
     */
    static byte[] decompress(byte[] data) throws IOException, DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        // The output buffer starts at the compressed size; inflated data is normally larger, so
        // the stream grows as the 1024-byte chunks are written.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[1024];
        while (!inflater.finished()) {
            int count = inflater.inflate(buffer);
            // Zero bytes out while the inflater needs more input means the data ended before the
            // end-of-stream marker. Without this check the loop would spin forever on truncated
            // data.
            if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                // Releases the inflater's native resources before the exception leaves, since the
                // end() call after the loop would not run on this path.
                inflater.end();
                throw new DataFormatException("Incomplete or unsupported compressed data");
            }
            outputStream.write(buffer, 0, count);
        }
        inflater.end();
        outputStream.close();
        return outputStream.toByteArray();
    }

    /**
     * Derives a client from the shared base client and swaps in its own pool. The pool keeps up to
     * maxHttpConnections idle connections, each for five minutes, and both timeouts are read as
     * milliseconds.
     */
    private static OkHttpClient createOKHttpClient(int httpConnectionTimeout,
                                                   int httpReadTimeout, int maxHttpConnections) {
        ConnectionPool connectionPool = new ConnectionPool(maxHttpConnections, 5, TimeUnit.MINUTES);
        return httpClient.newBuilder()
                .connectionPool(connectionPool)
                .connectTimeout(httpConnectionTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(httpReadTimeout, TimeUnit.MILLISECONDS)
                .build();
    }

    private static String getTagsRequestUrl(String baseUrl, String tagType, String uuid) {
        // Looks at the last character of the base URL, so an empty base URL throws
        // StringIndexOutOfBoundsException here.
        if (!baseUrl.substring(baseUrl.length() - 1).equals("/")) {
            baseUrl += "/";
        }
        baseUrl += "tags" + "/" + tagType + "/" + uuid;
        return baseUrl;
    }

    /**
     * A random UUID string sent in the transaction-id header and quoted in error messages, so a
     * failed call can be matched to server logs.
     */
    private static String generateTransactionId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Renders the stack trace into a String through a StringWriter rather than writing it to
     * standard error.
     */
    private static String printStackTrace(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.getBuffer().toString();
    }

    /**
     * Static class handles calling remote IXP config service
     */
    static class DataServiceHttpClient {
        /**
         * Holds one service client's state, set once in the constructor: ClientInfo for headers,
         * the config and CDN base URIs, and its own OkHttpClient.
         */
        private ClientInfo clientInfo;
        private URI remoteConfigServiceURI;
        private URI remoteCdnServiceURI;
        private OkHttpClient dataHttpClient;

        /**
         * Metric tags per endpoint; the config service's "content" tag is rewritten on each
         * successful call to show whether that response was protobuf or JSON.
         */
        private Map<String, String> configTags;
        private Map<String, String> cdnTags;

        DataServiceHttpClient(ClientInfo clientInfo, URI remoteConfigServiceURI, URI remoteCdnServiceURI,
                              int httpConnectionTimeout, int httpReadTimeout, int maxHttpConnections) {
            this.clientInfo = clientInfo;
            this.remoteConfigServiceURI = remoteConfigServiceURI;
            this.remoteCdnServiceURI = remoteCdnServiceURI;

            // Each DataServiceHttpClient gets its own pool and timeouts instead of sharing those
            // of the other service clients.
            dataHttpClient = createOKHttpClient(httpConnectionTimeout, httpReadTimeout, maxHttpConnections);

            // For metrics
            configTags = new HashMap<>();
            configTags.put("endpoint", "config_service");
            configTags.put("content", "protobuf");

            cdnTags = new HashMap<>();
            cdnTags.put("endpoint", "cdn");
            cdnTags.put("content", "protobuf");
        }

        /**
         * Gets full initialized CachePrimingObject initialized from IXP Config
         * service at the url specified upon init of DataServiceHttpClient
         * @param cacheScope The CacheScope for this request
         */
        CachePrimingObject getAllExperiments(CacheScope cacheScope) throws MalformedURLException, IXPClientInitializationException {
            // Full load: POSTs the cache scope to the config URI as given and asks for protobuf,
            // and metrics are labelled INIT.
            return getCachePrimingObjectFromServer(new URL(remoteConfigServiceURI.toString()), cacheScope,
                    CALL_TYPE.INIT, true);
        }

        /**
         * Gets Delta CachePrimingObject from IXP Config service at the url
         * specified upon init of DataServiceHttpClient
         * @param lastCheckTS the timestamp from which we need the delta
         * @param cacheScope The CacheScope for this call
         */
        CachePrimingObject getUpdateSince(long lastCheckTS, CacheScope cacheScope)
                throws MalformedURLException, IXPClientInitializationException {
            return getCachePrimingObjectFromServer(
                    new URL(remoteConfigServiceURI + String.valueOf(lastCheckTS)), cacheScope,
                    CALL_TYPE.REFRESH, false);
        }

        /**
         * Gets full initialized CachePrimingObject from IXP CDN service at the
         * urlExtension specified with the baseURL being the url specified upon
         * init of DataServiceHttpClient
         * @param urlExtension the path appended to the CDN base url
         */
        CachePrimingObject getAllExperimentsFromCDN(String urlExtension)
                throws MalformedURLException, IXPClientInitializationException {
            // The extension is concatenated onto the CDN base URI as is, so any slash between them
            // must come from one of the two parts.
            return getCachePrimingObjectFromServer(new URL(remoteCdnServiceURI + urlExtension));
        }

        /**
         * CDN fetch: a plain GET with no extra headers. The body is expected to be zlib-compressed
         * protobuf, which is inflated and then converted with fromProtoV3.
         */
        private CachePrimingObject getCachePrimingObjectFromServer(URL url)
                throws IXPClientInitializationException, MalformedURLException {

            Request.Builder requestBuilder = new Request.Builder().url(url.toString());
            // Hands the builder to the network-request instrumentation hook before build(), which
            // every request in this class does the same way.
            OkHttp3.Request.Builder.build.Enter(requestBuilder);
            Request request = requestBuilder.build();

            // Timing covers the call, decompression and parsing, since the time is taken only
            // after the object is built.
            long init = System.currentTimeMillis();
            Exception ex;
            try {
                Response response = dataHttpClient.newCall(request).execute();
                if (response != null) {
                    // A non-2xx status is turned into an exception that the catch below takes, so
                    // it is reported and wrapped like any network or parse failure.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new Exception(response.toString());
                    }
                    ResponseBody responseBody = response.body();
                    CachePrimingObject cacheObj;
                    try {
                        // The whole body is read into memory, then inflated, then parsed; a body
                        // that is not zlib-compressed fails in decompress with a
                        // DataFormatException.
                        byte[] body = decompress(responseBody.bytes());
                        cacheObj = ConvertEntity.fromProtoV3(EntitiesProto.CachePrimingObject.parseFrom(body));
                    } finally {
                        if (responseBody != null) {
                            responseBody.close();
                        }
                    }
                    long totalTime = System.currentTimeMillis() - init;
                    // CDN metrics always use the INIT label and the CDN tags.
                    monitoringService.monitorMetadataNetworkTime(totalTime, CALL_TYPE.INIT, cdnTags);
                    return cacheObj;
                } else {
                    // A null response returns null without recording success or failure, so
                    // callers must handle a null CachePrimingObject.
                    return null;
                }
            } catch (Exception e) {
                ex = e;
            }
            // Any exception from the call, the status check, decompression or parsing ends up here
            // and is rethrown as IXPClientInitializationException with the URL and the cause.
            monitoringService.monitorMetadataFailure(CALL_TYPE.INIT, cdnTags);
            throw new IXPClientInitializationException(
                    "Failed connecting to remote service at url: " + url + " with error message: " + ex.getMessage(), ex);
        }

        /**
         * Config-service fetch: POSTs the cache scope as JSON, and the isProtoBufEnabled flag
         * decides both the Accept header and how the response body is decoded.
         */
        private CachePrimingObject getCachePrimingObjectFromServer(URL url, CacheScope cacheScope,
                                                                   CALL_TYPE callType, boolean isProtoBufEnabled) throws
                IXPClientInitializationException, MalformedURLException {

            // A new transaction id is made on every call, including refreshes, so each request can
            // be traced on its own.
            String txId = generateTransactionId();
            Request.Builder requestBuilder = new Request.Builder().url(url.toString())
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Cache-Control", "no-cache")
                    .addHeader(TX_ID_HEADER, txId)
                    .addHeader(CLIENT_INFO_HEADER, clientInfo.getClientInfoForHeader())
                    .post(getObjectAsReqBody(cacheScope));
            // Only the protobuf path asks for protobuf; otherwise the service's default response,
            // read as JSON below, is expected.
            if (isProtoBufEnabled) {
                requestBuilder.addHeader("Accept", "application/x-protobuf");
            }
            OkHttp3.Request.Builder.build.Enter(requestBuilder);
            Request request = requestBuilder.build();

            long init = System.currentTimeMillis();
            Exception ex;
            try {
                Response response = dataHttpClient.newCall(request).execute();
                if (response != null) {
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new Exception(response.toString());
                    }
                    ResponseBody responseBody = response.body();
                    CachePrimingObject cacheObj;
                    try {
                        // Protobuf bodies are parsed straight from the stream and converted with
                        // fromProtoV2; JSON bodies are read as a whole string and mapped to
                        // CachePrimingObject.
                        if (isProtoBufEnabled) {
                            cacheObj = ConvertEntity.fromProtoV2(
                                    EntitiesProto.CachePrimingObject.parseFrom(responseBody.byteStream()));
                            // The "content" tag is set only after a successful parse, so the tag
                            // used by a later failure reflects the last successful call's format.
                            configTags.put("content", "protobuf");
                        } else {
                            String jsonBody = responseBody.string();
                            cacheObj = JsonMapper.getJacksonMapperInstance()
                                    .readValue(jsonBody, CachePrimingObject.class);
                            configTags.put("content", "json");
                        }
                    } finally {
                        if (responseBody != null) {
                            responseBody.close();
                        }
                    }
                    long totalTime = System.currentTimeMillis() - init;
                    monitoringService.monitorMetadataNetworkTime(totalTime, callType, configTags);
                    return cacheObj;
                }  else {
                    return null;
                }
            } catch (Exception e) {
                ex = e;
            }
            // Unlike the CDN path, a failed config call records both a failure and the elapsed
            // time under the same call type.
            long totalTime = System.currentTimeMillis() - init;
            monitoringService.monitorMetadataFailure(callType, configTags);
            monitoringService.monitorMetadataNetworkTime(totalTime, callType, configTags);
            throw new IXPClientInitializationException(
                    "Failed connecting to remote service at url: " + url + " with error message: " + ex.getMessage(), ex);
        }

        /**
         * Get all treatment ids associated with a tag type-uuid pair
         * @param tagType the tag type to request
         * @param uuid    the uuid to request
         * @return Set of integers with the treatment ids
         */
        @SuppressWarnings("all")
        Set<Integer> getTags(String tagType, String uuid) throws IXPException {
            // Looks up the treatment ids tagged for a tag type and uuid with a GET under the
            // config URI, and returns them as a set.
            String responseStr = null;
            String txId = generateTransactionId();
            Response response = null;
            try {
                Request.Builder requestBuilder = new Request.Builder()
                        .addHeader(TX_ID_HEADER, txId)
                        .url(getTagsRequestUrl(remoteConfigServiceURI.toString(), tagType, uuid))
                        .addHeader(CLIENT_INFO_HEADER, clientInfo.getClientInfoForHeader())
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Cache-Control", "no-cache");
                OkHttp3.Request.Builder.build.Enter(requestBuilder);
                Request request = requestBuilder.build();
                long init = System.currentTimeMillis();
                response = dataHttpClient.newCall(request).execute();
                long totalTime = System.currentTimeMillis() - init;
                // Only the network round trip is timed here; reading and parsing the body come
                // after.
                monitoringService.monitorGetTagsTime(totalTime);
                // A null response returns an empty set rather than null, and records no failure
                // metric.
                if (response != null) {
                    if (!response.isSuccessful()) {
                        response.close();
                        // This IXPException is not an IOException, so it passes through the catch
                        // below without a failure metric being recorded.
                        throw new IXPException(
                                "Error returned from IXP Config service for GetTags: " + remoteConfigServiceURI
                                        + " with error message: " + response.message() + " and error code: "
                                        + response.code());
                    }
                    ResponseBody responseBody = response.body();
                    try {
                        if (responseBody != null) {
                            responseStr = responseBody.string();
                        }
                        // A JSON body is mapped to TreatmentListResponse, and its treatment ids
                        // are returned after the success metric is recorded.
                        if (responseStr != null) {
                            TreatmentListResponse treatmentResponse = JsonMapper.getJacksonMapperInstance()
                                    .readValue(responseStr, TreatmentListResponse.class);
                            monitoringService.monitorGetTagsSuccess();
                            return treatmentResponse.getTreatmentIds();
                        } else {
                            throw new IXPException(
                                    "Error returned from DataService for GetTags: " + remoteConfigServiceURI
                                            + " with error message: " + response.message() + " and error code: "
                                            + response.code());
                        }
                    } finally {
                        if (responseBody != null) {
                            responseBody.close();
                        }
                    }
                } else {
                    return Collections.emptySet();
                }
            } catch (IOException ex) {
                monitoringService.monitorGetTagsFailure();
                throw new IXPException("GetTags call failed with " + "txId=" + txId + " with exception: " + ex.getMessage()
                        + (response == null ? "." : " and httpStatusCode=" + response.code()));
            }
        }
    }

    /**
     * Static class responsible for calling remote persistence assignment
     * service.
     */
    static class PersistentAssignmentHttpClient {
        /**
         * Reads persisted assignments from the edge service and writes forced opt-in and opt-out
         * records, all through one OkHttpClient with its own pool.
         */
        private URI remoteEdgeServiceURI;
        private ClientInfo clientInfo;
        private OkHttpClient persistenceAssgmtClient;

        PersistentAssignmentHttpClient(ClientInfo clientInfo, URI remoteEdgeServiceURI, int httpConnectionTimeout,
                                       int httpReadTimeout, int maxHttpConnections) {
            this.remoteEdgeServiceURI = remoteEdgeServiceURI;
            this.clientInfo = clientInfo;
            persistenceAssgmtClient = createOKHttpClient(httpConnectionTimeout, httpReadTimeout, maxHttpConnections);
        }

        /**
         * Get all persistent treatment ids associated with a app-user id from
         * configured IXP persistence service
         * @param businessUnit the business unit id to request for
         * @param userId      uuid of the affected entity
         * @param filters    The explicit filters for the request
         * @param transId The transaction id
         * @return List of the assigned treatments
         */
        List<Treatment> getRemoteAssignments(String businessUnit, String userId, AssignmentRequest filters,
                                             String transId) throws AssignmentException {

            // POSTs the filter object to "businessUnits/{bu}/users/{user}" under the edge URI.
            // Both ids are URL-encoded, and either one being null or empty throws
            // AssignmentException before any request is made.
            String url = getRemoteAssignmentsURL("businessUnits/%s/users/%s", remoteEdgeServiceURI, businessUnit,
                    userId);
            // A caller-supplied transaction id is kept so the request can be linked to the
            // caller's trace; a null or empty one is replaced with a new UUID.
            if (transId == null || transId.isEmpty()) {
                transId = generateTransactionId();
            }
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader(TX_ID_HEADER, transId)
                    .addHeader(CLIENT_INFO_HEADER, clientInfo.getClientInfoForHeader())
                    .addHeader("Cache-Control", "no-cache")
                    .post(getObjectAsReqBody(filters));
            OkHttp3.Request.Builder.build.Enter(requestBuilder);
            Request request = requestBuilder.build();

            String responseStr = null;
            List<Treatment> treatments = null;
            if (request != null) {
                try {
                    long init = System.currentTimeMillis();
                    Response response = persistenceAssgmtClient.newCall(request).execute();
                    long totalTime = System.currentTimeMillis() - init;
                    monitoringService.monitorRemoteAssignmentTime(totalTime, ASSGMT_BY_P_API_FILTER);
                    // A null response records a failure and returns null instead of throwing.
                    if (response == null) {
                        monitoringService.monitorRemoteAssignmentFailure(ASSGMT_BY_P_API_FILTER);
                        return null;
                    }
                    // A non-2xx status throws here; the catch below records the failure and
                    // rewraps it as AssignmentException.
                    if (!response.isSuccessful()) {
                        throw new IXPTrackingServiceException(
                                "HttpClient failure while fetching remote assignment  with a NON-200 HTTP status code. httpStatusCode=" + response
                                        .code());
                    }
                    ResponseBody responseBody = response.body();
                    try {
                        if (responseBody != null) {
                            responseStr = responseBody.string();
                        }
                        if (responseStr != null) {
                            // TypeReference keeps the List<Treatment> element type so Jackson
                            // builds Treatment objects rather than maps.
                            treatments = JsonMapper.getJacksonMapperInstance()
                                    .readValue(responseStr, new TypeReference<List<Treatment>>() {});
                        } else {
                            throw new AssignmentException("Error returned from persistent service at url: "
                                    + remoteEdgeServiceURI + " with error message: " + response.message());
                        }
                    } finally {
                        if (responseBody != null) {
                            responseBody.close();
                        }
                    }

                } catch (Exception ex) {
                    monitoringService.monitorRemoteAssignmentFailure(ASSGMT_BY_P_API_FILTER);
                    throw new AssignmentException("Failed connecting to remote persistent service at url=" + remoteEdgeServiceURI
                            + " with txId=" + transId + " and with error=" + ex
                            + " message=" + ex.getMessage());
                }
            }
            // Reached only after the body has been parsed, so success is never recorded for the
            // null-response path.
            monitoringService.monitorRemoteAssignmenSuccess(ASSGMT_BY_P_API_FILTER);
            return treatments;
        }

        /**
         * Get persistent treatment id for a specific experiment id from
         * configured IXP persistence service
         * @param userId       uuid of the affected entity
         * @param experimentId specific experiment id to request
         * @param options    the options for this call
         * @return Treatment associated with the assigned persistent treatment
         */
        @SuppressWarnings("all")
        Treatment getRemoteAssignment(String userId, int experimentId, AssignmentContextWithOptions options,
                                      String transId) throws AssignmentException {

            // The experiment id and the URL-encoded user id fill "experiments/{id}/users/{user}";
            // the options object is sent as the POST body.
            String url = getRemoteAssignmentURL(remoteEdgeServiceURI, experimentId, userId);
            if (transId == null || transId.isEmpty()) {
                transId = generateTransactionId();
            }
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader(TX_ID_HEADER, transId)
                    .addHeader(CLIENT_INFO_HEADER, clientInfo.getClientInfoForHeader())
                    .addHeader("Cache-Control", "no-cache")
                    .post(getObjectAsReqBody(options));
            OkHttp3.Request.Builder.build.Enter(requestBuilder);
            Request request = requestBuilder.build();

            String responseStr = null;
            Treatment treatment = null;
            if (request != null) {
                try {
                    long init = System.currentTimeMillis();
                    Response response = persistenceAssgmtClient.newCall(request).execute();
                    long totalTime = System.currentTimeMillis() - init;
                    monitoringService.monitorRemoteAssignmentTime(totalTime, ASSGMT_BY_P_API);
                    if (response == null) {
                        monitoringService.monitorRemoteAssignmentFailure(ASSGMT_BY_P_API);
                        return null;
                    }

                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IXPTrackingServiceException(
                                "HttpClient failure while fetching remote assignment  with a NON-200 HTTP status code. httpStatusCode=" + response
                                        .code());
                    }

                    ResponseBody responseBody = response.body();

                    try {
                        if (responseBody != null) {
                            responseStr = responseBody.string();
                        }
                        if (responseStr != null) {
                            // The body is read as one Treatment object rather than a list.
                            treatment = JsonMapper.getJacksonMapperInstance().readValue(responseStr, Treatment.class);
                        } else {
                            throw new AssignmentException("Error returned from persistent service at url: "
                                    + remoteEdgeServiceURI + " with error message: " + response.message());
                        }
                    } finally {
                        if (responseBody != null) {
                            responseBody.close();
                        }
                    }
                } catch (Exception ex) {
                    monitoringService.monitorRemoteAssignmentFailure(ASSGMT_BY_P_API);
                    throw new AssignmentException("Failed connecting to remote persistent service at url=" + remoteEdgeServiceURI
                            + " with txId=" + transId + " and with error=" + ex
                            + " message=" + ex.getMessage());
                }
            }
            monitoringService.monitorRemoteAssignmenSuccess(ASSGMT_BY_ID_TAG);
            return treatment;
        }

        /**
         * Same flow as the filter-based overload, but it posts ID lists to
         * "businessUnits/{bu}/experiments/users/{user}" and labels its metrics with the ID-lists
         * tag.
         */
        public List<Treatment> getRemoteAssignments(String businessUnit, String userId, AssignmentRequestWithIDLists filters,
                                                 String transId) throws AssignmentException {
            // Builds the URL first, so bad ids throw before a transaction id is made; a missing
            // transaction id is then replaced with a new UUID.
            String url = getRemoteAssignmentsURL("businessUnits/%s/experiments/users/%s", remoteEdgeServiceURI, businessUnit, userId); if (transId == null || transId.isEmpty()) { transId = generateTransactionId(); }
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader(TX_ID_HEADER, transId)
                    .addHeader(CLIENT_INFO_HEADER, clientInfo.getClientInfoForHeader())
                    .addHeader("Cache-Control", "no-cache")
                    .post(getObjectAsReqBody(filters));
            OkHttp3.Request.Builder.build.Enter(requestBuilder);
            Request request = requestBuilder.build();

            String responseStr = null;
            List<Treatment> treatments = null;
            if (request != null) {
                try {
                    long init = System.currentTimeMillis();
                    Response response = persistenceAssgmtClient.newCall(request).execute();
                    long totalTime = System.currentTimeMillis() - init;
                    monitoringService.monitorRemoteAssignmentTime(totalTime, ASSGMT_BY_P_API_ID_LISTS);
                    // A null response returns null after recording a failure, the same as the
                    // filter-based overload.
                    if (response == null) {
                        monitoringService.monitorRemoteAssignmentFailure(ASSGMT_BY_P_API_ID_LISTS);
                        return null;
                    }
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IXPTrackingServiceException(
                                "HttpClient failure while fetching remote assignment  with a NON-200 HTTP status code. httpStatusCode=" + response
                                        .code());
                    }
                    ResponseBody responseBody = response.body();
                    try {
                        if (responseBody != null) {
                            responseStr = responseBody.string();
                        }
                        // The body is read as a list of Treatment objects.
                        if (responseStr != null) {
                            treatments = JsonMapper.getJacksonMapperInstance()
                                    .readValue(responseStr, new TypeReference<List<Treatment>>() {
                                    });
                        } else {
                            throw new AssignmentException("Error returned from persistent service at url: "
                                    + remoteEdgeServiceURI + " with error message: " + response.message());
                        }
                    } finally {
                        if (responseBody != null) {
                            responseBody.close();
                        }
                    }

                } catch (Exception ex) {
                    monitoringService.monitorRemoteAssignmentFailure(ASSGMT_BY_P_API_ID_LISTS);
                    throw new AssignmentException("Failed connecting to remote persistent service at url=" + remoteEdgeServiceURI
                            + " with txId=" + transId + " and with error=" + ex
                            + " message=" + ex.getMessage());
                }
            } else {
                return null;
            }
            return treatments;
        }

        /**
         * Gets the remote assignments URL
         * @param pathExtensions the path extensions for the url request
         * @param remoteServiceURI   The remote service for the request
         * @param userId         user id for affected entity
         * @return String representation of formatted request URL
         */
        String getRemoteAssignmentsURL(String pathExtensions, URI remoteServiceURI, String businessUnit, String userId)
                throws AssignmentException {
            // Joins the base URI and the path template with exactly one slash, then fills the
            // template. Because String.format reads the whole string, the base URI must contain no
            // '%' characters.
            String edgeServiceRequestURI = remoteServiceURI.toString();
            if (edgeServiceRequestURI.endsWith("/")) {
                edgeServiceRequestURI += pathExtensions;
            } else {
                edgeServiceRequestURI += "/" + pathExtensions;
            }
            // The check runs after joining so the error message can show the full template URL
            // alongside the values that were rejected.
            if (StringUtils.isEmpty(businessUnit) || StringUtils.isEmpty(userId)) {
                throw new AssignmentException(
                        "Failed constructing URL for request. url=" + edgeServiceRequestURI + ", businessUnit=" + businessUnit + ", entityId=" + userId);
            }
            try {
                String encodedBusinessUnit = URLEncoder.encode(businessUnit, "UTF-8");
                String encodedUserId = URLEncoder.encode(userId, "UTF-8");
                return String.format(edgeServiceRequestURI, encodedBusinessUnit, encodedUserId);
            } catch (UnsupportedEncodingException e) {
                throw new AssignmentException("Failed constructing URL for request. url=" + edgeServiceRequestURI + " with error message: " + e.getMessage());
            }
        }

        /**
         * Gets the remote assignment URL
         * @param url        url of the edge service
         * @param experimentId experiment id for get request
         * @param userId       user id for affected entity
         * @return String representation of formatted request URL
         */
        private String getRemoteAssignmentURL(URI url, int experimentId, String userId) throws AssignmentException {
            // Joins the base URI and the experiment path with exactly one slash; as in the plural
            // form, the whole string is passed to String.format.
            String edgeServiceRequestURI = url.toString();
            if (edgeServiceRequestURI.endsWith("/")) {
                edgeServiceRequestURI += "experiments/%s/users/%s";
            } else {
                edgeServiceRequestURI += "/experiments/%s/users/%s";
            }

            // Only zero counts as a missing experiment id; negative ids pass this check.
            // Experiment 42 and user "x@y" give ".../experiments/42/users/x%40y".
            if (experimentId == 0 || StringUtils.isEmpty(userId)) {
                throw new AssignmentException(
                        "Failed constructing URL for request. url= " + edgeServiceRequestURI + ", experimentId=" + experimentId + ", entityId=" + userId);
            }
            try {
                String encodedUserId = URLEncoder.encode(userId, "UTF-8");
                return String.format(edgeServiceRequestURI, experimentId, encodedUserId);
            } catch (UnsupportedEncodingException e) {
                throw new AssignmentException("Failed constructing URL for request. url=" + edgeServiceRequestURI + " with error " + "message: " + e.getMessage());
            }
        }

        /**
         * Shared by the four opt-in and opt-out calls: sends the payload as JSON with the given
         * verb and labels timing and outcome with the given tag. It returns true on a 2xx status
         * and throws AssignmentException otherwise.
         */
        @SuppressWarnings("all")
        private Boolean postForcedAssignment(String url, Object payload, METHOD method, Map<String, String> tags) throws AssignmentException {
            String transId = generateTransactionId();
            Request.Builder reqBuilder = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader(TX_ID_HEADER, transId)
                    .addHeader(CLIENT_INFO_HEADER, clientInfo.getClientInfoForHeader())
                    .addHeader("Cache-Control", "no-cache");
            // PUT creates a forced record and DELETE removes one; both carry the same JSON payload
            // in the body.
            if (method == METHOD.PUT) {
                reqBuilder = reqBuilder.put(getObjectAsReqBody(payload));
            } if (method == METHOD.DELETE) {
                reqBuilder = reqBuilder.delete(getObjectAsReqBody(payload));
            }
            OkHttp3.Request.Builder.build.Enter(reqBuilder);
            Request request = reqBuilder.build();

            if (request != null) {
                try {
                    long init = System.currentTimeMillis();
                    Response response = persistenceAssgmtClient.newCall(request).execute();
                    long totalTime = System.currentTimeMillis() - init;
                    monitoringService.monitorRemoteAssignmentTime(totalTime, tags);
                    if (response == null) {
                        monitoringService.monitorRemoteAssignmentFailure(tags);
                        throw new AssignmentException(
                                "Got null response from remote persistent service at url: " + remoteEdgeServiceURI);
                    }

                    // The response is closed before throwing, since no body is read on this path.
                    if (!(response.isSuccessful())) {
                        response.close();
                        throw new AssignmentException("Unable to post forced assignment: " + response.message());
                    }
                    // Success is recorded and the response closed before returning; the response
                    // status is still readable after close, so this returns true.
                    monitoringService.monitorRemoteAssignmenSuccess(tags);
                    response.close();
                    return response.isSuccessful();
                } catch (Exception ex) {
                    monitoringService.monitorRemoteAssignmentFailure(tags);
                    throw new AssignmentException("Failed connecting to remote persistent service at url: "
                            + remoteEdgeServiceURI + " with txId=" + transId + "with error message: " + ex
                            .getMessage());
                }
            } else {
                return false;
            }
        }

        /**
         * Adds a forced assignment so forcefully set the entity to be in the
         * provided treatment group on future get requests. This data is saved
         * in the external data store that was set on initialization.
         * @param payload The payload for the request
         * @return true if assignments were opted into successfully, false
         * otherwise
         */
        public boolean optInAssignments(OptInAssignmentRequest payload) throws AssignmentException {
            return this.postForcedAssignment(remoteEdgeServiceURI + PATH_PARAM.OPT_IN.getValue(), payload, METHOD.PUT, OPT_IN_TAG);
        }
        
        /**
         * Delete a forced assignment so forcefully set the entity to be in the
         * provided treatment group on future get requests. This data is saved
         * in the external data store that was set on initialization.
         * @param payload The payload for the request
         * @return true if assignments deleted successfully, false otherwise
         */
        public boolean deleteOptInAssignments(OptInAssignmentRequest payload) throws AssignmentException {
            // Same URL and payload type as opt-in, but sent as DELETE and reported under its own
            // metric tag.
            return this.postForcedAssignment(remoteEdgeServiceURI + PATH_PARAM.OPT_IN.getValue(), payload, METHOD.DELETE, DEL_OPT_IN_TAG);
        }

        /**
         * Adds a forced opt out which is a special case forced assignment, so
         * the unequivalized treatment is set for the entity and future requests
         * are opted out of experiments entirely. This data is saved in the
         * external data store that was set on initialization.
         * @param payload The payload for the request
         * @return true if assignments were opted out successfully, false
         * otherwise
         */
        public boolean optOutAssignments(OptOutAssignmentRequest payload) throws AssignmentException {
            // The opt-out path is "opt_out" appended straight onto the edge URI and sent as PUT.
            return this.postForcedAssignment(remoteEdgeServiceURI + PATH_PARAM.OPT_OUT.getValue(), payload, METHOD.PUT, OPT_OUT_TAG);
        }
        
        /**
         * Removes a forced opt out which is a special case forced assignment, so
         * the unequivalized treatment is set for the entity and future requests
         * are opted in to other experiments. This data is saved in the
         * external data store that was set on initialization.
         * @param payload The payload for the request
         * @return true if the opt out was removed successfully, false
         * otherwise
         */
        public boolean deleteOptOutAssignments(OptOutAssignmentRequest payload) throws AssignmentException {
            // Same URL as opt-out, sent as DELETE to remove the opt-out record.
            return this.postForcedAssignment(remoteEdgeServiceURI + PATH_PARAM.OPT_OUT.getValue(), payload, METHOD.DELETE, DEL_OPT_OUT_TAG);
        }
        
    }

    /**
     * Static class responsible for tracking remote service calls
     */
    static class TrackingHttpClient {
        /**
         * Values for the single "TRACKING" metric tag, which tell event posts apart from
         * assignment-impression posts.
         */
        private static final String ASSGMT_DATA_TAG = "ASSGMT_DATA";
        private static final String EVENT_DATA_TAG = "EVENT_DATA";
        /**
         * Passed as is for event posts and negated for impression posts, so the private method can
         * choose both the metric tag map and the call's meaning.
         */
        private static final boolean IS_EVENT = true;
        private static final String TRACKING_TAG = "TRACKING";

        /**
         * Static maps shared by all TrackingHttpClient instances and filled by the constructor.
         */
        private static final Map<String, String> EVENT_TAG_MAP = new HashMap<>(1);
        private static final Map<String, String> ASSGMT_TAG_MAP = new HashMap<>(1);

        private ClientInfo clientInfo;
        private URI remoteTrackingURI;
        private URI remoteEventTrackingURI;
        private OkHttpClient trackingHttpClient;

        TrackingHttpClient(ClientInfo clientInfo, URI remoteTrackingURI, URI remoteEventTrackingURI,
                           int httpConnectionTimeout, int httpReadTimeout, int maxHttpConnections) {
            this.clientInfo = clientInfo;
            this.remoteTrackingURI = remoteTrackingURI;
            this.remoteEventTrackingURI = remoteEventTrackingURI;
            trackingHttpClient = createOKHttpClient(httpConnectionTimeout, httpReadTimeout, maxHttpConnections);

            // Every construction writes the same key and value into the shared static maps, so
            // making more than one client only overwrites identical entries.
            EVENT_TAG_MAP.put(TRACKING_TAG, EVENT_DATA_TAG);
            ASSGMT_TAG_MAP.put(TRACKING_TAG, ASSGMT_DATA_TAG);
        }

        /**
         * Post an assignment impression data to tracking service
         * @param impressionData string representation of an impression for the
         *                       tracking service
         * @return true if successful, false if no response was received
         */
        boolean postTrackingPayload(String impressionData) throws MalformedURLException, IXPTrackingServiceException {
            // Impression data goes to the assignment-tracking URI and is reported under
            // ASSGMT_DATA.
            return this.postTrackingPayload(impressionData, remoteTrackingURI, !IS_EVENT);
        }

        /**
         * Post event data to the event tracking service
         * @param eventData string representation of an event for the
         *                  tracking service
         * @return true if successful, false if no response was received
         */
        boolean postTrackingEvent(String eventData) throws MalformedURLException, IXPTrackingServiceException {
            // Event data goes to the separate event-tracking URI and is reported under EVENT_DATA.
            return this.postTrackingPayload(eventData, remoteEventTrackingURI, IS_EVENT);
        }

        /**
         * Post tracking data to the given tracking service
         * @param impressionData string representation of the data for the
         *                       tracking service
         * @return true if successful, false if no response was received
         */
        private boolean postTrackingPayload(String impressionData, URI remoteURI, boolean isEvent)
                throws MalformedURLException, IXPTrackingServiceException {
            String txId = generateTransactionId();
            // The string is sent as the body as is, with no serialization, so the caller must
            // supply valid JSON.
            RequestBody body = RequestBody.create(JSON, impressionData);
            Request.Builder requestBuilder = new Request.Builder()
                    .url(remoteURI.toURL())
                    .addHeader("Content-Type", "application/json")
                    .addHeader(TX_ID_HEADER, txId)
                    .addHeader(CLIENT_INFO_HEADER, clientInfo.getClientInfoForHeader())
                    .addHeader("Cache-Control", "no-cache")
                    .post(body);
            OkHttp3.Request.Builder.build.Enter(requestBuilder);
            Request request = requestBuilder.build();
            try {
                long init = System.currentTimeMillis();
                Response response = trackingHttpClient.newCall(request).execute();
                long totalTime = System.currentTimeMillis() - init;
                // Round-trip time is recorded whatever the status, under the event or assignment
                // tag that isEvent selects.
                monitoringService.monitorTrackingNetworkTime(totalTime, isEvent ? EVENT_TAG_MAP : ASSGMT_TAG_MAP);
                if (response != null) {
                    ResponseBody responseBody = response.body();
                    try {
                        // On a 2xx status the success metric is recorded and true is returned; the
                        // finally block still closes the body before the method returns.
                        if (response.isSuccessful()) {
                            monitoringService.monitorTrackingFlushSuccess(isEvent ? EVENT_TAG_MAP : ASSGMT_TAG_MAP);
                            return response.isSuccessful();
                        } else {
                            // The non-2xx exception is caught by the outer catch, which rewraps it
                            // with the URL and transaction id.
                            response.close();
                            monitoringService.monitorTrackingFlushFailure(isEvent ? EVENT_TAG_MAP : ASSGMT_TAG_MAP);
                            throw new IXPTrackingServiceException(
                                    "HttpClient failure while posting assignment tracking payload with a NON-200 HTTP status code. httpStatusCode=" + response
                                            .code());
                        }
                    } finally {
                        if (responseBody != null) {
                            responseBody.close();
                        }
                    }
                } else {
                    // A null response counts as a failed flush and returns false rather than
                    // throwing.
                    monitoringService.monitorTrackingFlushFailure(isEvent ? EVENT_TAG_MAP : ASSGMT_TAG_MAP);
                    return false;
                }
            } catch (Exception ex) {
                monitoringService.monitorTrackingFlushFailure(isEvent ? EVENT_TAG_MAP : ASSGMT_TAG_MAP);
                throw new IXPTrackingServiceException("Failed to send tracking to remote service at url="
                        + remoteURI.toURL() + " with txId=" + txId + " and error message=" + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Static class handles calling remote edge service for monitoring data
     */
    static class MonitoringHttpClient {
        /**
         * Sends the SDK's own monitoring data to one URI, with the same request shape as the
         * tracking posts.
         */
        private ClientInfo clientInfo;
        private URI remoteMonitoringURI;
        private OkHttpClient monitoringHttpClient;

        MonitoringHttpClient(ClientInfo clientInfo, URI remoteMonitoringURI, int httpConnectionTimeout,
                             int httpReadTimeout, int maxHttpConnections) {
            this.clientInfo = clientInfo;
            this.remoteMonitoringURI = remoteMonitoringURI;
            monitoringHttpClient = createOKHttpClient(httpConnectionTimeout, httpReadTimeout, maxHttpConnections);
        }

        /**
         * Post monitor data to remote edge service
         * @param monitoringData string representation of monitor data to send to edge service
         * @return true if successful, false if no response was received
         */
        boolean postTrackingPayload(String monitoringData) throws MalformedURLException, IXPTrackingServiceException {
            // Delegates to the private overload with the single configured monitoring URI.
            return postTrackingPayload(monitoringData, remoteMonitoringURI);
        }

        /**
         * Post monitor data to remote edge service
         * @param monitoringData string representation of monitor data to send to edge service
         *
         * @return true if successful, false if no response was received
         */
        private boolean postTrackingPayload(String monitoringData, URI remoteURI) throws MalformedURLException, IXPTrackingServiceException {
            String txId = generateTransactionId();
            // The monitoring string is sent as the JSON body as is.
            RequestBody body = RequestBody.create(JSON, monitoringData);
            Request.Builder requestBuilder = new Request.Builder()
                    .url(remoteURI.toURL())
                    .addHeader("Content-Type", "application/json")
                    .addHeader(TX_ID_HEADER, txId)
                    .addHeader(CLIENT_INFO_HEADER, clientInfo.getClientInfoForHeader())
                    .addHeader("Cache-Control", "no-cache")
                    .post(body);
            OkHttp3.Request.Builder.build.Enter(requestBuilder);
            Request request = requestBuilder.build();
            try {
                long init = System.currentTimeMillis();
                Response response = monitoringHttpClient.newCall(request).execute();
                long totalTime = System.currentTimeMillis() - init;
                // Monitoring calls use their own timing and outcome metrics, with no tag maps.
                monitoringService.monitorMonitoringTime(totalTime);
                if (response != null) {
                    ResponseBody responseBody = response.body();
                    try {
                        // On a 2xx status it records success and returns true; a non-2xx status
                        // throws, and the catch below records the failure.
                        if (response.isSuccessful()) {
                            monitoringService.monitorMonitoringSuccess();
                            return response.isSuccessful();
                        } else {
                            response.close();
                            throw new IXPTrackingServiceException("HttpClient failure while posting monitoring payload with a NON-200 HTTP status code. httpStatusCode=" + response
                                    .code());
                        }
                    } finally {
                        if (responseBody != null) {
                            responseBody.close();
                        }
                    }
                } else {
                    // A null response is counted as a failure and returns false instead of
                    // throwing.
                    monitoringService.monitorMonitoringFailures();
                    return false;
                }
            } catch (Exception ex) {
                monitoringService.monitorMonitoringFailures();
                throw new IXPTrackingServiceException("Failed connecting to remote monitoring service at url=" + remoteURI
                        .toURL() + " with txId=" + txId + " and with error message: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Static class handles calling remote tagged IDs service
     */
    static class TaggedIdHttpClient {
        /**
         * Queries a separate tagged-ID service for tag lookups, through its own OkHttpClient and
         * pool.
         */
        private URI taggedIdServiceURI;
        private ClientInfo clientInfo;
        private OkHttpClient taggedIdClient;

        TaggedIdHttpClient(ClientInfo clientInfo, URI taggedIdServiceURI, int httpConnectionTimeout,
                           int httpReadTimeout, int maxHttpConnections) {
            this.taggedIdServiceURI = taggedIdServiceURI;
            this.clientInfo = clientInfo;
            taggedIdClient = createOKHttpClient(httpConnectionTimeout, httpReadTimeout, maxHttpConnections);
        }

        /**
         * Get all treatment ids associated with a tag type-uuid pair
         * @param tagType the tag type to request
         * @param uuid    the uuid to request
         * @return Set of integers with the treatment ids
         */
        @SuppressWarnings("all")
        Set<Integer> getTags(String tagType, String uuid) throws IXPException {
            // Same GET and JSON decoding as the config-service tag lookup, but against the
            // tagged-ID URI. Failures are handled more broadly here: a null response records a
            // failure, and the catch takes every Exception.
            String responseStr = null;
            String txId = generateTransactionId();
            Response response = null;
            try {
                Request.Builder requestBuilder = new Request.Builder().addHeader(TX_ID_HEADER, txId)
                        .addHeader(CLIENT_INFO_HEADER, clientInfo.getClientInfoForHeader())
                        .url(getTagsRequestUrl(taggedIdServiceURI.toString(), tagType, uuid))
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Cache-Control", "no-cache");
                OkHttp3.Request.Builder.build.Enter(requestBuilder);
                Request request = requestBuilder.build();
                long init = System.currentTimeMillis();
                response = taggedIdClient.newCall(request).execute();
                long totalTime = System.currentTimeMillis() - init;
                monitoringService.monitorGetTagsTime(totalTime);
                if (response != null) {
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IXPException(
                                "Error returned from IXP Assignment service for GetTags: " + taggedIdServiceURI
                                        + " with error message: " + response.message() + " and error code: "
                                        + response.code());
                    }
                    ResponseBody responseBody = response.body();
                    try {
                        if (responseBody != null) {
                            responseStr = responseBody.string();
                        }

                        // A missing body is an error, while a parsed body yields its treatment ids
                        // as the result set.
                        if (responseStr != null) {
                            TreatmentListResponse treatmentListResponse = JsonMapper.getJacksonMapperInstance()
                                    .readValue(responseStr, TreatmentListResponse.class);
                            monitoringService.monitorGetTagsSuccess();
                            return treatmentListResponse.getTreatmentIds();
                        } else {
                            throw new IXPException(
                                    "Error returned from TagDataService for GetTags: " + taggedIdServiceURI
                                            + " with error message: " + response.message() + " and error code: "
                                            + response.code());
                        }
                    } finally {
                        if (responseBody != null) {
                            responseBody.close();
                        }

                    }
                } else {
                    monitoringService.monitorGetTagsFailure();
                    return Collections.emptySet();
                }
            } catch (Exception ex) {
                monitoringService.monitorGetTagsFailure();
                throw new IXPException("GetTags call failed with " + "txId=" + txId + " with exception: " + ex.getMessage()
                        + (response == null ? "." : " and httpStatusCode=" + response.code()));
            }
        }
    }
}
