/*
 * Request body for registration, with setters only and no getters. Values are stored exactly as
 * they are passed in.
 */
package com.intuit.mobile.png.sdk.cbo.internal;

import java.util.Collection;
import java.util.Map;

/**
 * Body of /png/v3/register.
 */
public class Register {

    private String userId;
    /**
     * A plain String, not the PushUserType enum.
     */
    private String userType;
    /**
     * Keeps the collection reference it is given, so later changes to that collection are seen
     * through this field.
     */
    private Collection<String> groups;
    private String gcmRegistrationId;
    private String deviceId;
    /**
     * Free-form extra values; null until set.
     */
    private Map<String, Object> metadata;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setGroups(Collection<String> groups) {
        this.groups = groups;
    }

    public void setGcmRegistrationId(String gcmRegistrationId) {
        this.gcmRegistrationId = gcmRegistrationId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMetadata(Map<String, Object> metadata) {
        this.metadata = metadata;
    }
}
