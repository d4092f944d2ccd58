package com.dorrotro.android.client.appsdk_plus;

import android.content.Context;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.utils.HttpClient;
import com.dorrotro.android.client.utils.Logger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.cert.CertificateEncodingException;
import java.util.HashMap;
import java.util.List;

/**
 * This class handles requests to server, adds session information to a request and retrieves session information from server response.
 * Default request includes session information as JSON attribute.
 * This class can be inherited to handle session information in request headers, cookies or other places.
 */

public class DefaultRestClient implements IRestClient {
    public static final String TAG = DefaultRestClient.class.getSimpleName();

    enum SessionType{JSON, COOKIE, HEADER};

    public Context mContext = null;

    public DefaultRestClient() {
    }

    /** saves the application context for the request client to use */
    public DefaultRestClient(Context context) {
        this.mContext = context;
        mSessionMap.put("default", new Pair<>(SessionType.JSON, SessionType.JSON));
    }

    public DefaultRestClient(Context context, HashMap<String, Pair<SessionType, SessionType>> map) {
        this.mContext = context;
        this.mSessionMap = map;
    }

    public SessionData mSessionData = null;
    public HashMap<String, Pair<SessionType, SessionType>> mSessionMap = new HashMap<>();

    public void setSessionData(SessionData sessionData) {
        mSessionData = sessionData;
    }

    /**
     * helper method to get correlation ID from input HashMap or null if there is no such entry
     */
    public final String getCorrelationId (HashMap<String, String> extra) {
        String ret = null;
        if (extra != null && extra.containsKey(IAppSDKPlus.EXTRA_KEY_CORRELATION_ID)) {
            ret = extra.get(IAppSDKPlus.EXTRA_KEY_CORRELATION_ID);
        }
        return ret;
    }

    /**
     * helper method to get parse options JSON data in the extraOptions parameter
     * returns a JsonObject created from the options JSON string
     */
    public final JsonObject parseOptions (HashMap<String, String> extra) {
        JsonObject ret = null;
        if (extra != null) {
            String optionsStr = extra.get(IAppSDKPlus.EXTRA_KEY_OPTIONS);
            if (optionsStr != null) {
                try {
                    JsonParser parser = new JsonParser();
                    ret = parser.parse(optionsStr).getAsJsonObject();
                } catch (JsonParseException je) {
                    throw new AppSDKException(ResultType.FAILURE, "Failed to parse extraOptions " + je);
                }
            }
        }
        return ret;
    }

    /**
     * Helper method to create an HTTP client for the request with the session data if available
     */
    public HttpClient createRequest(String serverUrl, RestRequest request, HashMap<String,String> extras, String operation) {
        RestRequest req = request; // request to send
        HttpClient httpClient = null;
        try {
            // The first element of the pair is the sending side; an operation with no entry in
            // mSessionMap uses the "default" entry instead.
            SessionType sendingSessionType = getSessionType(operation).first;
            httpClient = new HttpClient(serverUrl, HttpClient.HttpMethod.POST, mContext)
                            .addHeader("Content-Type", "application/json; charset=UTF-8");

            // Session data is attached only when present and non-empty; for HEADER sending nothing
            // is added here, leaving that to subclasses.
            if (mSessionData != null && mSessionData.size() > 0) {
                if (sendingSessionType.equals(SessionType.JSON)) {
                    // The request is cloned before session data is attached, so the caller's
                    // RestRequest is not changed by this call.
                    req = request.clone();
                    req.sessionData = mSessionData.getMap();
                } else if (sendingSessionType.equals(SessionType.COOKIE)) {
                    httpClient.setCookies(mSessionData.getCookies());
                }
            }

            // Set as the request body
            String rs = req.toJSON().toString();
            httpClient.setMessage(rs);
        } catch (MalformedURLException e) {
            // Only a malformed URL is mapped here; it becomes a FAILURE result with no message.
            throw new AppSDKException(ResultType.FAILURE);
        }
        return httpClient;
    }

    public SessionData getSessionData(HttpClient httpClient, List<String> sessionKeys, String operation)
    {
        SessionType receivingSessionType = getSessionType(operation).second;
        // JSON and COOKIE have branches; HEADER or any later constant falls through to return
        // null.
        switch (receivingSessionType) {
            case JSON:
                RestResponse response = RestResponse.fromJSON(httpClient.getResponse());
                if (response.sessionData != null) {
                    // A null or empty key list returns the server's session data whole; otherwise
                    // only the listed keys that have non-null values are copied.
                    if (sessionKeys == null || sessionKeys.isEmpty()) {
                        return response.sessionData;
                    } else {
                        SessionData sd = new SessionData();
                        for(String key: sessionKeys) {
                            String sessionValue = response.sessionData.get(key); // Get session data  for the key
                            if (sessionValue != null) {
                                sd.put(key, sessionValue);
                            }
                        }
                        return sd;
                    }
                }
                // A JSON response without sessionData breaks out and the method returns null
                // rather than an empty SessionData.
                break;
            case COOKIE:
                List<String> cookies = httpClient.getHeader("Set-Cookie"); // Get session cookie from server
                // A missing Set-Cookie header is a server error, while an empty list is passed on
                // to putCookies.
                if (cookies == null) {
                    throw new AppSDKException(ResultType.SERVER_ERROR);
                }

                // Get the session data from the server.
                SessionData sessionData = new SessionData();
                sessionData.putCookies(cookies, sessionKeys);
                return sessionData;
            default:
                break;
        }
        return null;
    }

    /**
     * Returns null if neither the operation nor "default" is in the map, which makes callers fail
     * with NullPointerException; the no-argument constructor leaves the map empty.
     */
    public Pair<SessionType, SessionType> getSessionType(String operation) {
        if(mSessionMap.containsKey(operation)) {
            return mSessionMap.get(operation);
        } else {
            return mSessionMap.get("default");
        }
    }

    /**
     * This implementation sends JSON requests to the application's backend server.
     */
    @Override
    public JsonObject sendRequest(JsonObject jsonRequest, RestParams restParams) {
        RestResponse response = null;
        try {
            String op = jsonRequest.get("operation").getAsString();

            // these operations are sent as-is, without conversion to RestRequest
            String regex = "(.*)POLICY|(.*)METHODS|(.*)VERIFY(.*)|(.*)SETUP(.*)";
            boolean directJson = op != null && op.matches(regex);

            HttpClient httpClient;
            RestRequest req;
            if(directJson) {
                httpClient = new HttpClient(restParams.getServerUrl(), HttpClient.HttpMethod.POST, mContext);
                httpClient.addHeader("Content-Type", "application/json; charset=UTF-8")
                        .setMessage(jsonRequest.toString());
                req = null;
            } else {
                HashMap<String, String> extras = restParams.getExtras();

                // convert input JsonObject to RestRequest
                Gson json = new Gson();
                req = json.fromJson(jsonRequest, RestRequest. class );
                // parseOptions runs twice here, so a bad options string fails on the first call
                // before anything is sent.
                if (parseOptions(extras) != null) { // extract options if available
                    req.setOptionsData(parseOptions(extras));
                }
                if (getCorrelationId(extras) != null) {
                    req.setCorrelationId(getCorrelationId(extras));
                }

                // Session data must be set before createRequest, which reads mSessionData to build
                // the outgoing request.
                setSessionData(restParams.getSessionData());

                httpClient = createRequest(restParams.getServerUrl(), req, extras, req.operation);

                List<String> stateCookies = restParams.getStateCookie();
                if ((stateCookies != null) && (!stateCookies.isEmpty())) {
                    StringBuilder cookiesStr = new StringBuilder();
                    for (String cookie: stateCookies) {
                        // Every cookie is followed by ";", so two cookies "a=1" and "b=2" become
                        // "a=1;b=2;".
                        cookiesStr.append(cookie).append(";");
                    }
                    // add cookies that were set by the client library into the generated request.
                    httpClient.addCookies(cookiesStr.toString());
                }

                if(restParams.getTlsCert() != null) {
                    httpClient.setTlsCert(restParams.getTlsCert());  // add any existing TLS cert that was set by the client library
                }
            }

            httpClient.sendRequest();

            String body = httpClient.getResponse();

            if(!directJson) {
                // body contains RestResponse JSON
                response = RestResponse.fromJSON(body);
            }

            if (httpClient.getStatusCode() >= 400) { // HTTP error codes
                // An empty error body maps 401 to BAD_SESSION and every other code of 400 or above
                // to SERVER_ERROR.
                if (body == null || body.isEmpty()) {
                    if (httpClient.getStatusCode() == 401) {
                        throw new AppSDKException(ResultType.BAD_SESSION);
                    }
                    throw new AppSDKException(ResultType.SERVER_ERROR);
                }
                if (response != null) {
                    String statusCode = response.statusCode;
                    // A parsed error response with statusCode null or "4000" throws; any other
                    // statusCode is returned to the caller like a success.
                    if (statusCode == null || statusCode.equals(RestResponse.UAF_SUCCESS_STATUS_CODE)) {
                        throw new AppSDKException(ResultType.SERVER_ERROR);
                    }
                }
            } else if (httpClient.getStatusCode() >= 300 && httpClient.getStatusCode() < 400) { // redirect
                Logger.w(TAG, "Redirection http status code " + httpClient.getStatusCode() + " received");
            }

            // Channel bindings, the TLS cert and the Set-Cookie header go back into restParams for
            // later requests, even after a redirect or error status that did not throw.
            restParams.setChannelBindings(httpClient.getChannelBindings()).setTlsCert(httpClient.getTlsCert()).setStateCookie(httpClient.getHeader("Set-Cookie"));

            // Session data is read only after a converted FINISH_AUTH or FINISH_REG, never for
            // direct JSON operations.
            if (req != null && (req.operation.equals("FINISH_AUTH")
                    || req.operation.equals("FINISH_REG"))) {
                SessionData sesData= getSessionData (httpClient, restParams.getSessionKeys(), req.operation);
                restParams.setSessionData(sesData);  // packages session data for client library in restParams
            }

            if (response != null) {
                return response.toJSON();
            } else {
                JsonObject retJo = null;
                try {
                    JsonParser parser = new JsonParser();
                    // A direct-JSON body that is null or not a JSON object ends in SERVER_ERROR.
                    retJo = parser.parse(body).getAsJsonObject();
                } catch (JsonParseException je) { // input is not a JSON object
                    Logger.w(TAG, "Failed on parsing server response :" + body);
                    throw new AppSDKException(ResultType.SERVER_ERROR);
                }
                return retJo;
            }
        } catch (MalformedURLException e) { // unparseable url
            throw new AppSDKException(ResultType.FAILURE, "Malformed server URL " + restParams.getServerUrl());
         } catch (IOException e) {
            throw new AppSDKException(ResultType.CONNECTION_ERROR);
        } catch (CertificateEncodingException cee) {
            throw new AppSDKException(ResultType.FAILURE, "Failed to encode HTTPS certificate." + cee);
        }
    }
}
