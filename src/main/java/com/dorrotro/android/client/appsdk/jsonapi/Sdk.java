/*
 * Gson holder for an SDK version string and its list of protocols.
 */
package com.dorrotro.android.client.appsdk.jsonapi;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Sdk {
    @Expose
    public String version;

    @Expose
    public List<Protocol> protocols;
}
