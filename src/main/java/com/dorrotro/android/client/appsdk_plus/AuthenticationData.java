package com.dorrotro.android.client.appsdk_plus;

import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * Authentication and registration data (session data, etc..) are returned by AppSDKPlus methods
 * authenticate, transact and register
 */
public class AuthenticationData
{
    /**
     * Session data collected
     */
    public SessionData sessionData;
    /**
     * Additional information returned by the server
     */
    public JsonObject additionalInfo;

    /**
     * Key for username when returning the user name in the profileData
     */
    public static final String USER_NAME = "userName";

    /**
     * User related information such as the user name, may be returned here.
     */
    public HashMap<String, String> profileData;
}
