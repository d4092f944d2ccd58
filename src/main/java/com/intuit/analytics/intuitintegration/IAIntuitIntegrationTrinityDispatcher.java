/*
 * Sends stored events to a host and base path taken from the trinity integration section of the
 * configuration. dispatch wraps session properties and event JSON strings into a mobile
 * clickstream payload, gzips it and queues a POST on a Volley RequestQueue. NetworkRequest
 * supplies the gzip header and body, and forwards the status code or error to the caller's
 * ResponseStatusListener. The network stack enables TLS 1.2 on older Android releases.
 */
package com.intuit.analytics.intuitintegration;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.intuit.analytics.ConfigurationV2;
import com.intuit.analytics.IAConfiguration;
import com.intuit.analytics.IAConfigurationV2;
import com.intuit.analytics.IAException;
import com.intuit.analytics.IAIntuitIntegrationConfigV2;
import com.intuit.analytics.IALogger;
import com.intuit.intuitappshelllib.util.TLSV12SocketFactory;
import com.intuit.mos.deviceinfo.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAIntuitIntegrationTrinityDispatcher {

    private static final String TRINITY_INTEGRATION = "trinity";
    private Context context;

    // Configuration input object
    private IAConfigurationV2 configuration;

    // Trinity integration object
    private IAIntuitIntegrationConfigV2 intuitIntegration;

    private String baseTrinityURL;
    /**
     * One queue per dispatcher, built on the custom network stack; Volley.newRequestQueue starts
     * it before returning.
     */
    private RequestQueue requestQueue;

    /**
     * Converts the older configuration to V2 and extracts the trinity integration from it. Either
     * step can throw IAException before the URL or queue exists.
     */
    public IAIntuitIntegrationTrinityDispatcher(Context context, IAConfiguration config) throws IAException {

        this.context = context;
        this.configuration = ConfigurationV2.getInstance().convertToV2(config);
        this.intuitIntegration = (IAIntuitIntegrationConfigV2)ConfigurationV2.getInstance().getIntegrationAsObject(TRINITY_INTEGRATION, config, IAIntuitIntegrationConfigV2.class);
        this.baseTrinityURL = "https://" + intuitIntegration.getHost() + intuitIntegration.getBasepath();
        this.requestQueue = Volley.newRequestQueue(context, volleyNetworkStack());
    }

    public IAIntuitIntegrationTrinityDispatcher(Context context, IAConfigurationV2 configurationV2) throws IAException {

        this.context = context;
        this.configuration = configurationV2;
        this.intuitIntegration = (IAIntuitIntegrationConfigV2)ConfigurationV2.getInstance().getIntegrationAsObject(TRINITY_INTEGRATION, configurationV2, IAIntuitIntegrationConfigV2.class);
        this.baseTrinityURL = "https://" + intuitIntegration.getHost() + intuitIntegration.getBasepath();
        this.requestQueue = Volley.newRequestQueue(context, volleyNetworkStack());
    }

    /**
     * Swaps only the configuration that supplies the application fields of later payloads. The
     * URL, integration object and queue keep their construction values.
     */
    public void overrideConfig(IAConfigurationV2 configurationV2) {

        this.configuration = configurationV2;
    }

    /**
     * Returns at once, and Volley later calls the listener with the status code or the error. If
     * the payload cannot be built (JSONException) or gzipped (IOException), the failure is only
     * logged and the listener is never called.
     */
    public void dispatch(String endpoint, Map sessionProperties, List events, final ResponseStatusListener listener) {

        String url = baseTrinityURL + endpoint;
        IALogger.logInfo("Dispatching to: " + url);
        String payloadJSON = getMobileClickstreamPayloadJSON(configuration, sessionProperties, events);

        if (payloadJSON != null) {

            try {

                // Compress payload
                byte[] compressedBytes = compressPayload(payloadJSON);
                IALogger.logDebug("compressedRequestBody" + compressedBytes.toString());
                // Send it over network
                NetworkRequest request = new NetworkRequest(Request.Method.POST,
                        url,
                        compressedBytes,
                        new Response.Listener<NetworkResponse>() {
                            @Override
                            public void onResponse(NetworkResponse response) {

                                IALogger.logDebug("Dispatch completed with response status: " + response.statusCode);
                                // Volley's BasicNetwork sends statuses outside 200–299 down the
                                // error path, so only success codes reach here.
                                listener.onResponse(response.statusCode);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                IALogger.logError("Error while dispatching: " + error.toString());
                                listener.onError(error);
                            }
                        });

                requestQueue.add(request);

            } catch (IOException e) {
                IALogger.logError("Error while compressing request payload: " + e.getMessage());
            }
        }
    }

    /**
     * Builds a single JSON object, not an array, with data_version, application and data.events.
     * Each stored event string is parsed and added unchanged.
     */
    private String getPayloadJSON(IAConfigurationV2 config, List events) {

        try {

            JSONObject payload = new JSONObject();
            payload.put("data_version", "2.0");

            // IA app
            JSONObject applicationIA = new JSONObject();
            applicationIA.put("app_id", config.getAppId());
            applicationIA.put("offering_id", config.getOfferingId());
            applicationIA.put("app_name", config.getAppName());
            applicationIA.put("app_version", config.getAppVersion());
            applicationIA.put("device_id", config.getDeviceId());

            // Application parameters
            applicationIA.put("carrier", DeviceInfo.carrierNetworkName(context));
            applicationIA.put("locale", DeviceInfo.userLocale());
            applicationIA.put("os", DeviceInfo.osName() + ", " + DeviceInfo.osVersion());
            applicationIA.put("platform", DeviceInfo.manufacturerName() + ", " + DeviceInfo.modelName());

            //payload
            payload.put("application", applicationIA);

            JSONArray jsonEvents = new JSONArray();
            for (String event : (List<String>)events) {
                jsonEvents.put(new JSONObject(event));
            }

            JSONArray jsonEventArray = new JSONArray();
            JSONObject eventsArray = new JSONObject();
            jsonEventArray.put(eventsArray);

            eventsArray.put("events", jsonEvents);
            payload.put("data", eventsArray);

            return payload.toString();

        } catch (JSONException e) {
            IALogger.logError(e.getMessage());
        }

        return null;
    }

    /**
     * Output is an array of one object holding data_version, application and data. application
     * carries the config ids, device details, empty properties and session objects, and
     * server.test false. data is an array of one object holding events and, when sessionProperties
     * is non-null, session.properties. Any JSONException, including a stored string that is not
     * valid JSON, drops the whole payload and returns null.
     */
    private String getMobileClickstreamPayloadJSON(IAConfigurationV2 configuration, Map sessionProperties, List events) {

        try {

            JSONArray jsonArray = new JSONArray();
            // Data version
            JSONObject mobileClickstream = new JSONObject();
            mobileClickstream.put("data_version", "2.0");
            // The same two strings are reused below, so os and os_version get identical values, as
            // do platform and device.
            String osPlatform = DeviceInfo.osName() +", " + DeviceInfo.osVersion();
            String platform = DeviceInfo.manufacturerName() + ", " + DeviceInfo.modelName();

            // Server parameters
            JSONObject server = new JSONObject();

            server.put("test", false);

            // IA app
            JSONObject applicationIA = new JSONObject();
            applicationIA.put("app_id", configuration.getAppId());
            applicationIA.put("offering_id", configuration.getOfferingId());
            applicationIA.put("app_name", configuration.getAppName());
            applicationIA.put("app_version", configuration.getAppVersion());
            applicationIA.put("device_id", configuration.getDeviceId());

            // Application parameters
            applicationIA.put("carrier", DeviceInfo.carrierNetworkName(context));
            applicationIA.put("locale", DeviceInfo.userLocale());
            applicationIA.put("os", osPlatform);
            applicationIA.put("os_version", osPlatform);
            applicationIA.put("platform", platform);
            applicationIA.put("device", platform);
            applicationIA.put("properties", new JSONObject());
            applicationIA.put("server", server);
            applicationIA.put("session", new JSONObject());

            //payload
            mobileClickstream.put("application", applicationIA);

            JSONArray eventArray = new JSONArray();
            for (String event : (List<String>)events) {

                // Example: stored {"name":"tap","uniqueId":"u1","timestamp":1000} is sent as
                // {"uniqueId":"u1","timestamp":1000,"event_sequence_number":1000,"event_name":"tap"}.
                // get throws if timestamp or name is absent, which aborts the entire payload.
                JSONObject eventJSON = new JSONObject(event);

                eventJSON.put("event_sequence_number", eventJSON.get("timestamp"));
                eventJSON.put("event_name", eventJSON.get("name"));
                eventJSON.remove("name");
                eventArray.put(eventJSON);
            }

            JSONArray dataArray = new JSONArray();
            JSONObject dataObj = new JSONObject();
            dataArray.put(dataObj);

            dataObj.put("events", eventArray);
            // getAllSessionProperties returns null when the table is empty, and in that case no
            // session key is written.
            if (sessionProperties != null) {
                JSONObject sessionpropsJson = jsonObjectFromMap(sessionProperties);
                JSONObject session = new JSONObject();
                session.put("properties", sessionpropsJson);
                dataObj.put("session", session);
            }

            mobileClickstream.put("data", dataArray);
            jsonArray.put(mobileClickstream);
            return jsonArray.toString();

        } catch (JSONException e) {
            IALogger.logError(e.getMessage());
        }

        return null;
    }

    /**
     * Encodes the string as UTF-8 and gzips it in memory. The stream is finished and closed before
     * toByteArray, so the returned bytes include the gzip trailer.
     */
    public byte[] compressPayload(String payload) throws IOException {

        IALogger.logDebug("Compressing events: " + payload);
        byte[] compressedEvents = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(os);
        gos.write(payload.getBytes("UTF-8"));
        gos.finish();
        gos.close();

        compressedEvents = os.toByteArray();

        gos.close();

        return compressedEvents;
    }

    /**
     * Keys and values are treated as strings. A key that put rejects is logged and skipped while
     * the remaining keys are still added.
     */
    private JSONObject jsonObjectFromMap(Map<String, String> map) {
        JSONObject object = new JSONObject();
        for (String key : map.keySet()) {
            try {
                object.put(key, map.get(key));
            }catch (Exception ex) {
                IALogger.logError(ex.getMessage());
            }
        }
        return object;
    }

    /**
     * TLS 1.2 is available but not enabled by default on API 16 through 19, so those releases get
     * a socket factory that turns it on. If building that factory fails, they fall back to the
     * default stack.
     */
    private HttpStack volleyNetworkStack() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            try {
                return new HurlStack(null, new TLSV12SocketFactory());
            } catch (KeyManagementException | NoSuchAlgorithmException e) {
                e.printStackTrace();
                Log.d("VolleyHelper", "Could not create new stack for TLS v1.2");
                return new HurlStack();
            }
        }

        return new HurlStack();
    }

    /**
     * POSTs raw gzip bytes and hands the whole NetworkResponse, not a parsed body, to the response
     * listener.
     */
    class NetworkRequest extends Request<NetworkResponse> {

        private byte[] requestBody;
        private Response.Listener responseListener;
        private Response.ErrorListener errorListener;

        public NetworkRequest(int method, String url, byte[] requestBody, Response.Listener responseListener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);

            this.requestBody = requestBody;
            this.responseListener = responseListener;
            this.errorListener = errorListener;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // Content-Type is not set here because Volley takes it from getBodyContentType, so the
            // server receives JSON marked as gzip-encoded.
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Encoding", "gzip");
            return headers;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            return requestBody;
        }

        /**
         * Leaves the response listener to deliverResponse, which Volley runs on the main thread.
         */
        @Override
        protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
            return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
        }

        /**
         * Errors go to the listener only here, on the delivery path.
         */
        @Override
        public void deliverError(VolleyError error) {
            // Called without a null check; dispatch always supplies an error listener.
            errorListener.onErrorResponse(error);
        }

        @Override
        protected void deliverResponse(NetworkResponse response) {
            if (responseListener != null) {
                responseListener.onResponse(response);
            }
        }

        @Override
        protected VolleyError parseNetworkError(VolleyError volleyError) {
            // Keeps Volley's default behaviour, so the error reaches deliverError unchanged.
            return super.parseNetworkError(volleyError);
        }

        @Override
        public String getBodyContentType() {
            return "application/json";
        }
    }
}
