/*
 * Builds the per-AAID AuthenticatorDatabase from the context, AAID and crypto module; the store
 * loads its encrypted contents while it is constructed.
 */
package com.dorrotro.android.uaf.asmcore;

import android.content.Context;

import com.garletra.android.framework.tm.core.prov.CryptoModule;

/**
 * Opens the store of one authenticator.
 */
public class AuthenticatorDatabaseFactory {
    public static AuthenticatorDatabase createAuthenticatorStore(boolean roaming, String aaid, CryptoModule cryptoModule,
                                                                 Context context, AKProcessor akProcessor) {
        return new AuthenticatorDatabase(context, aaid, cryptoModule);
    }
}
