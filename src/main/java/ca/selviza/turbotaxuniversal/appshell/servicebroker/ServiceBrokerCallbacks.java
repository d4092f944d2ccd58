package ca.selviza.turbotaxuniversal.appshell.servicebroker;

import android.os.Bundle;

/**
 * Interface for ServiceBroker results
 */
public interface ServiceBrokerCallbacks {
    /**
     * Single API call Success Response
     * @param result service call result
     * @param requestId Request Id
     * @param tag Request tag
     */
    void successResponse(String result, String requestId, String tag, Bundle extras);

    /**
     * Single API call Error Response
     * @param result service call result
     * @param requestId Request Id
     * @param tag Request tag
     */
    void errorResponse(Object result, String requestId, String tag);

    /**
     * Show No Network Connection Dialog
     */

    void noNetworkConnection();
}
