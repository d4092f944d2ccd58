/*
 * Turns a REST exchange into an OAuth/OIDC flow. For INIT_AUTH, createRequest builds a GET
 * authorization URL that carries the request as JSON in a query parameter. Every other operation
 * goes through the parent's POST, with session entries added as headers. getSessionData reads
 * INIT_AUTH and FINISH_AUTH results from the redirect in the Location header, not from the body.
 * responseTypes is set only by an INIT_AUTH createRequest, so getSessionData for either of those
 * operations needs that call made earlier on the same instance. setSessionData fills
 * sessionHeaders, which the INIT_AUTH branch sends when the sending type is HEADER.
 */
package com.dorrotro.android.client.appsdk_plus;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.google.api.client.auth.oauth2.AuthorizationRequestUrl;
import com.google.gson.Gson;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.utils.HttpClient;
import com.dorrotro.android.client.utils.Logger;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OidcRestClient extends DefaultRestClient {
    public static final String TAG2 = OidcRestClient.class.getSimpleName();

    /**
     * Written by the INIT_AUTH branch of createRequest and read by getSessionData. It decides
     * whether the redirect's fragment or its query holds the result, and which parameters must be
     * present.
     */
    public List<String> responseTypes = null;

    /**
     * Copy of the last non-empty session data given to setSessionData. A later null or empty
     * argument leaves the previous copy in place.
     */
    public Map<String, String> sessionHeaders;

    public static final String[] DEFAULT_RESPONSE_TYPES = {"id_token", "token"};

    /**
     * Adds no "default" entry, so the map must hold the operation name or "default", or
     * getSessionType returns null. The factory passes "default" mapped to HEADER for sending and
     * JSON for receiving.
     */
    public OidcRestClient(Context context, HashMap<String, Pair<SessionType, SessionType>> map) {
        this.mContext = context;
        this.mSessionMap = map;
    }

    @Override
    public HttpClient createRequest(String serverUrl, RestRequest request, HashMap<String,String> extras, String operation) {
        HttpClient httpClient;
        // Only INIT_AUTH becomes a GET to the authorization endpoint. The three checks below
        // reject it before any URL is built if extras, nonce, client ID or redirect URI is
        // missing.
        if (operation.equals("INIT_AUTH")) {
            if (extras == null) {
                throw new AppSDKException(ResultType.FAILURE, "extras parameter not provided, OIDC requires some mandatory values in extras");
            }

            String nonce = extras.get(IAppSDKPlus.EXTRA_KEY_NONCE);
            if (nonce == null) {
                throw new AppSDKException(ResultType.FAILURE, "nonce must be set for OIDC authentication");
            }

            String clientId = extras.get(IAppSDKPlus.EXTRA_KEY_CLIENT_ID);
            if (clientId == null) {
                throw new AppSDKException(ResultType.FAILURE, "OAUTH/OIDC client ID not provided");
            }

            String redirectUri = extras.get(IAppSDKPlus.EXTRA_KEY_REDIRECT_URL);
            if (redirectUri == null) {
                throw new AppSDKException(ResultType.FAILURE, "OIDC redirect uri not provided");
            }

            /** OIDC response_type parameter
             * response_type=code -> authorization code flow
             * response_type= id_token token or just "id_token" -> implicit flow w/ JWT id token or "token"
             * if this input field is not provided, the DEFAULT_RESPONSE_TYPES will be used and that means OIDC implicit flow is used by default
             */
            String respTypeStr = extras.get(IAppSDKPlus.EXTRA_KEY_RESPONSE_TYPES);
            if (respTypeStr == null) {
                responseTypes = Arrays.asList(DEFAULT_RESPONSE_TYPES);
            } else {
                // assuming the responseType is a space separated list of OAuth strings
                responseTypes = Arrays.asList(respTypeStr.split(" "));
            }

            AuthorizationRequestUrl authRequestUrl = new AuthorizationRequestUrl(serverUrl, clientId, responseTypes);
            authRequestUrl.set("nonce", nonce);
            authRequestUrl.setRedirectUri(redirectUri);
            String scope = extras.get(IAppSDKPlus.EXTRA_KEY_SCOPE);
            // "openid" is always present: null becomes "openid", and "email profile" becomes
            // "openid email profile". The check is a substring match.
            if (scope == null) {
                scope = "openid";
            } else if (!scope.contains("openid")) {
                scope = "openid " + scope;
            }
            authRequestUrl.setScopes(Arrays.asList(scope.split(" "))); // this separator as defined by OAuth spec

            String state = extras.get(IAppSDKPlus.EXTRA_KEY_STATE);
            if (state != null) {
                authRequestUrl.setState(state);
            }

            // pass nnlMessage in the query string of the GET request
            String encodedMsg = new Gson().toJson(request);
            authRequestUrl.set("nnlMessage", encodedMsg);

            String clientURLString = authRequestUrl.build();
            try {
                httpClient = new HttpClient(clientURLString, HttpClient.HttpMethod.GET, mContext);
            }
            catch (MalformedURLException e) {
                throw new AppSDKException(ResultType.FAILURE, "Malformed server URL " + clientURLString);
            }

            SessionType sendingSessionType = getSessionType(operation).first;
            // take session data and send it to the server depending on related configuration
            if ((sessionHeaders != null) && (sendingSessionType.equals(SessionType.HEADER))) {
                for (String headerName : sessionHeaders.keySet()) {
                    httpClient.addHeader(headerName, sessionHeaders.get(headerName));
                }
            }
        } else { // FINISH_AUTH, FINISH_REG etc.
            // The parent puts session data into the JSON body only when the sending type is JSON,
            // and into cookies only when it is COOKIE. HEADER is handled just below.
            httpClient = super.createRequest(serverUrl, request, extras, operation);

            SessionType sendingSessionType = getSessionType(operation).first;
            // take session data and send it to the server depending on related configuration
            if (mSessionData != null && mSessionData.size() > 0 && sendingSessionType.equals(SessionType.HEADER)) {
                for (String headerName : mSessionData.getMap().keySet()) {
                    httpClient.addHeader(headerName, mSessionData.get(headerName));
                }
            }

            if (operation.equals("FINISH_AUTH")) {
                // Keeps the redirect response itself, so its Location header is still readable in
                // getSessionData.
                httpClient.setFollowRedirects(false);
            }
        }
        return httpClient;
    }

    @Override
    public SessionData getSessionData(HttpClient httpClient, List<String> sessionKeys, String operation) {
        SessionData sesData = new SessionData();

        // The result of these two operations is carried in the redirect target. Only the first
        // Location value is used.
        if(operation.equals("INIT_AUTH") || operation.equals("FINISH_AUTH")) {
            List<String> locations = httpClient.getHeader("Location"); // Get location header from server
            if (locations == null || locations.isEmpty()) {
                throw new AppSDKException(ResultType.SERVER_ERROR, "Malformed server response. \"Location\" is missing.");
            }

            String redirectUri = locations.get(0);
            if (redirectUri == null || redirectUri.isEmpty()) {
                throw new AppSDKException(ResultType.SERVER_ERROR, "Malformed server response. redirect uri is null.");
            }

            Uri uri = Uri.parse(redirectUri);
            if (!responseTypes.contains("code")) {
                // fragment portion of the redirect URI (auth code flow does not allow fragment)
                String frag = uri.getEncodedFragment();
                if (frag == null) {
                    throw new AppSDKException(ResultType.SERVER_ERROR, "Malformed server response. Fragment is missing.");
                }
                uri = new Uri.Builder().encodedQuery(uri.getEncodedFragment()).build();
            }

            Set<String> paramNames = uri.getQueryParameterNames();

            // An "error" parameter causes every parameter to be logged, followed by a
            // SERVER_ERROR.
            if (paramNames.contains("error")) {
                for (String name: paramNames) {
                    String val = uri.getQueryParameter(name);
                    Logger.e(TAG2, "OAuth/OIDC " + name + ": " + val);
                }

                String error = uri.getQueryParameter("error");
                Logger.e(TAG2, "error code " + error);
                throw new AppSDKException(ResultType.SERVER_ERROR);
            }

            // Each requested response type must have its matching parameter. Note that "token"
            // maps to "access_token".
            if (responseTypes.contains("id_token") && !paramNames.contains("id_token")) {
                throw new AppSDKException(ResultType.SERVER_ERROR, "Malformed server response. id_token is missing.");
            }
            if (responseTypes.contains("token") && !paramNames.contains("access_token")) {
                throw new AppSDKException(ResultType.SERVER_ERROR, "Malformed server response. access_token is missing.");
            }
            if (responseTypes.contains("code") && !paramNames.contains("code")) {
                throw new AppSDKException(ResultType.SERVER_ERROR, "Malformed server response. code is missing.");
            }

            // A null or empty sessionKeys keeps every parameter; otherwise only the listed names
            // are copied, including values that are empty.
            for (String sessionKey: paramNames) {
                if (sessionKeys == null || sessionKeys.isEmpty() || sessionKeys.contains(sessionKey)) {
                    String sessionValue = uri.getQueryParameter(sessionKey);
                    sesData.put(sessionKey,sessionValue);
                }
            }
        } else {
            // Other operations use the parent's JSON or COOKIE handling for the receiving type.
            // For any other receiving type, including HEADER, the result is null.
            sesData = super.getSessionData(httpClient, sessionKeys, operation);
        }
        return sesData;
    }

    @Override
    public void setSessionData(SessionData sessionData) {
        // Entries are copied so INIT_AUTH can send them as headers. mSessionData is still replaced
        // even when the argument is null or empty.
        if(sessionData != null && sessionData.size() > 0){
            this.sessionHeaders = new HashMap<>();
            for(String key: sessionData.getMap().keySet()){
                this.sessionHeaders.put(key, sessionData.getMap().get(key));
            }
        }
        mSessionData = sessionData;
    }
}
