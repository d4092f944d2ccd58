/*
 * Holds one authentication challenge as a scheme string plus an ordered map of attribute names to
 * values.
 */
package com.intuit.spc.authorization.handshake.internal;

import java.util.LinkedHashMap;
import java.util.Map;

/** One challenge (scheme and attributes) of a WWW-Authenticate header. */
public class WwwAuthenticateChallenge {
    private final String scheme;
    /**
     * `LinkedHashMap` keeps attributes in insertion order. The getter hands out this live map, so
     * callers fill it directly.
     */
    private final Map<String, String> attributeNameValuePairs = new LinkedHashMap<>();

    public WwwAuthenticateChallenge(String scheme) {
        this.scheme = scheme;
    }

    public String getScheme() {
        return scheme;
    }

    public Map<String, String> getAttributeNameValuePairs() {
        return attributeNameValuePairs;
    }
}
