package com.intuit.mobile.png.sdk.callback;

import com.intuit.mobile.png.sdk.cbo.internal.PushClientError;

import java.util.Map;

/**
 * Result of a call to the push notification gateway.
 */
public interface PushCallback {

    /**
     * Gateway response fields, keyed by name, all values as strings.
     */
    void onSuccess(Map<String, String> pushClientResponse);

    /**
     * errorCode follows PushErrorType: a base code plus 1, 2 or 3, e.g. 1002.
     */
    void onFailure(PushClientError pushClientError, int errorCode);
}
