/*
 * Holds the per-request settings passed to IRestClient.sendRequest next to the JSON body: server
 * URL, session keys, session data and, optionally, TLS certificate, channel bindings, state cookie
 * and extras. Each setter stores the reference it is given and returns this, so calls chain as in
 * QRCodeSession. Getters hand back the same references, and fields that were never set stay null.
 */
package com.dorrotro.android.client.appsdk_plus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RestParams {
    public String serverUrl;
    public List<String> sessionKeys;
    public String tlsCert;
    public SessionData sessionData;
    public Map<String, String> channelBindings;
    public List<String> stateCookie;

    public HashMap<String, String> extras;

    public RestParams setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    /**
     * The list itself is kept, not copied; QRCodeSession passes sdk.mSessionKeys, so later changes
     * to that list are visible here.
     */
    public RestParams setSessionKeys(List<String> stickyKeys) {
        this.sessionKeys = stickyKeys;
        return this;
    }

    public RestParams setTlsCert(String tlsCert) {
        this.tlsCert = tlsCert;
        return this;
    }

    public RestParams setSessionData(SessionData cookies) {
        this.sessionData = cookies;
        return this;
    }

    public RestParams setChannelBindings(Map<String, String> channelBindings) {
        this.channelBindings = channelBindings;
        return this;
    }

    public RestParams setStateCookie(List<String> stateCookie) {
        this.stateCookie = stateCookie;
        return this;
    }

    public RestParams setExtras(HashMap<String, String> extras) {
        this.extras = extras;
        return this;
    }
    public Map<String, String> getChannelBindings() {
        return channelBindings;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public SessionData getSessionData() {
        return sessionData;
    }

    public List<String> getSessionKeys() {
        return sessionKeys;
    }

    public String getTlsCert() {
        return tlsCert;
    }

    public List<String> getStateCookie() {
        return stateCookie;
    }

    public HashMap<String, String> getExtras() {
        return extras;
    }
}
