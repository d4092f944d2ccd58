/*
 * Server section of a message: app ID, protocol message and operation strings, plus
 * per-authenticator results giving each aaid, keyID and status as strings.
 */
package com.dorrotro.android.client.appsdk.jsonapi;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Server {
    @Expose
    public String appID;

    @Expose
    public List<AuthenticatorResult> authenticatorsResult;

    @Expose
    public String protocolMessage;

    @Expose
    public String nnlData;

    @Expose
    public String newOperation;

    public static class AuthenticatorResult {
        @Expose
        public String aaid;

        @Expose
        public String keyID;

        @Expose
        public String status;
    }
}
