package com.dorrotro.android.client.appsdk.jsonapi;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * UAF DiscoveryData as sent by the client; authenticators are kept as raw JSON objects.
 */
public class DiscoveryInfo {
    /**
     * The lists start empty, so a fresh object serializes them as [] instead of leaving them out.
     */
    @Expose
    public List<Version> supportedUAFVersions = new ArrayList<>();

    @Expose
    public List<JsonObject> availableAuthenticators = new ArrayList<>();

    public static class Version {
        @Expose
        public int major;
        @Expose
        public int minor;

        @Override
        public String toString() {
            // Prints as major.minor, e.g. 1.1.
            return major + "." + minor;
        }
    }
}
