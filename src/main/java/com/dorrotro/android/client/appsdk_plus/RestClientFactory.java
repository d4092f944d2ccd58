/*
 * Keeps one factory for the whole process behind a class lock. getInstance creates the default
 * factory on first use, and setInstance replaces it. Passing null to setInstance makes the next
 * getInstance create a new default factory. Subclasses build an IRestClient from a context and an
 * auth method string.
 */
package com.dorrotro.android.client.appsdk_plus;

import android.content.Context;

/**
 * Creates the REST client of AppSDKPlus; DefaultRestClientFactory unless another is installed.
 */
public abstract class RestClientFactory {

    public static RestClientFactory instance;

    public static RestClientFactory getInstance() {
        synchronized (RestClientFactory.class) {
            if (instance == null) {
                instance = new DefaultRestClientFactory();
            }
            return instance;
        }
    }

    public static void setInstance(RestClientFactory instance) {
        synchronized (RestClientFactory.class) {
            RestClientFactory.instance = instance;
        }
    }

    public abstract IRestClient createRestClient(Context context, String authMethod);
}
