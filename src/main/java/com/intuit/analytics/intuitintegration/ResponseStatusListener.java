/*
 * Dispatch callback: HTTP status on response, or the exception on failure.
 */
package com.intuit.analytics.intuitintegration;

public interface ResponseStatusListener {

    void onResponse(int statusCode);

    void onError(Exception e);
}
