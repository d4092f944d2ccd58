/*
 * Holds one device registration: a bearer token, a user id and type, a device id and a list of
 * groups. Only the token and the groups can be changed through methods here.
 */
package com.intuit.mobile.png.sdk.cbo;

import java.util.ArrayList;
import java.util.List;

/**
 * A registration of this device for a user and groups; kept in the default SharedPreferences as
 * JSON.
 */
public class PushRegister {

    private String bearerToken;
    private String userId;
    private PushUserType userType;
    /**
     * Starts as an empty ArrayList, so addGroup works at once; it keeps insertion order and keeps
     * duplicates.
     */
    private List<String> groups = new ArrayList<>();
    private String deviceId;

    public String getBearerToken() {
        return bearerToken;
    }

    public void setBearerToken(String bearerToken) {
        this.bearerToken = bearerToken;
    }

    public void addGroup(String group) {
        groups.add(group);
    }

    public boolean isGroupAdded() {
        // Also returns false if groups is null, not only when the list is empty.
        return groups != null && !groups.isEmpty();
    }

    public List<String> getGroups() {
        return groups;
    }

    /**
     * userId, userType and deviceId have getters but no setters in this class.
     */
    public String getUserId() {
        return userId;
    }

    public PushUserType getUserType() {
        return userType;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
