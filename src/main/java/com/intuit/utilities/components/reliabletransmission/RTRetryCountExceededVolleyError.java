/*
 * A VolleyError subtype that carries only a message through its one constructor.
 */
package com.intuit.utilities.components.reliabletransmission;

import com.android.volley.VolleyError;

public class RTRetryCountExceededVolleyError extends VolleyError {

    public RTRetryCountExceededVolleyError(String message) {
        super(message);
    }
}
