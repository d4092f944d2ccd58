/*
 * Runs client activation on an AsyncTask background thread and returns any thrown exception as the
 * task result instead of letting it escape.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.activateclient;

import android.os.AsyncTask;

import com.intuit.spc.authorization.AuthorizationClient;

/**
 * Activates the client (client id and secret) in the background.
 */
public class ActivateClientAsyncTask extends AsyncTask<Void, Void, Exception> {
    private final AuthorizationClient authorizationClient;

    public ActivateClientAsyncTask(AuthorizationClient authorizationClient) {
        this.authorizationClient = authorizationClient;
    }

    @Override
    protected Exception doInBackground(Void... voids) {
        try {
            // The blocking activation runs here, off the main thread. Reaching the return without
            // an exception means success, signalled by null.
            authorizationClient.activateClientBlocking();
            return null;
        } catch (Exception e) {
            // The exception becomes the task result, so doInBackground never throws.
            return e;
        }
    }
}
