package com.dorrotro.android.client.utils;

import java.util.List;

/**
 * Builds the chain of authenticator filters for one request; null until one is installed.
 */
public abstract class AuthenticatorFilterChainFactory {

    public static AuthenticatorFilterChainFactory instance;

    /**
     * Read without the lock; returns null until setInstance is called.
     */
    public static AuthenticatorFilterChainFactory getInstance() {
        return instance;
    }

    public static void setInstance(AuthenticatorFilterChainFactory instance) {
        synchronized (AuthenticatorFilterChainFactory.class) {
            AuthenticatorFilterChainFactory.instance = instance;
        }
    }

    /**
     * @param params JSON filter parameters from the filter-chain extension, or null
     */
    public abstract List<IAuthenticatorFilter> createFilterChain(String params);
}
