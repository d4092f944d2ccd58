/*
 * Receives the dispatch events of a Dispatcher. In DefaultDispatcher, dispatchInitiated fires
 * before sending, and dispatchFailed or dispatchSuccess come from the Volley listeners.
 */
package com.intuit.utilities.components.reliabletransmission;

import com.android.volley.VolleyError;

public interface DispatcherCallback {
    void dispatchInitiated(Dispatcher dispatcher, NetworkRequest networkRequest);
    void dispatchFailed(Dispatcher dispatcher, NetworkRequest networkRequest, VolleyError error);
    void dispatchSuccess(Dispatcher dispatcher, NetworkRequest networkRequest, String response);
}
