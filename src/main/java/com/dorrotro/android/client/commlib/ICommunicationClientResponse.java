/*
 * Callback for a sent request, whose id arrives here as a String.
 */
package com.dorrotro.android.client.commlib;

public interface ICommunicationClientResponse {
    void onResponse(String requestId, Object response);

    void onError(String requestId);

    void onRemoveRequest();
}
