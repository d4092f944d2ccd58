/*
 * Request body for a device-token refresh, with setters only.
 */
package com.intuit.mobile.png.sdk.cbo.internal;

import java.util.Map;

/**
 * Body of /png/v3/tokenrefresh.
 */
public class TokenRefresh {

    private String newDeviceToken;
    private String oldDeviceToken;
    /**
     * A long that defaults to 0; this class does not fix its unit.
     */
    private long timestamp;
    private String deviceType;
    /**
     * Extra values; null until set, and the map is kept as given.
     */
    private Map<String, Object> metadata;

    public void setNewDeviceToken(String newDeviceToken) {
        this.newDeviceToken = newDeviceToken;
    }

    public void setOldDeviceToken(String oldDeviceToken) {
        this.oldDeviceToken = oldDeviceToken;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setMetadata(Map<String, Object> metadata) {
        this.metadata = metadata;
    }
}
