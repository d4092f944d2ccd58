package com.intuit.utilities.components.reliabletransmission;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

/**
 * What the item queue does when a request fails; also usable as Volley's retry policy.
 */
public interface RetryStrategy extends RetryPolicy {

    void onSendFailed(ItemQueue itemQueue, NetworkRequest networkRequest, VolleyError error);

    boolean maxRetryCountExceeded(NetworkRequest networkRequest);
}
