/*
 * Gson holder pairing a protocol name with its protocol message string.
 */
package com.dorrotro.android.client.appsdk.jsonapi;

import com.google.gson.annotations.Expose;

public class ProtocolMessage {
    @Expose
    public String protocol;

    @Expose
    public String protocolMessage;
}
