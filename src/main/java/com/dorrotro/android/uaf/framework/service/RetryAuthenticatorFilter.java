package com.dorrotro.android.uaf.framework.service;

import com.dorrotro.android.client.utils.AuthenticatorFilterInParams;
import com.dorrotro.android.client.utils.AuthenticatorFilterOutParams;
import com.dorrotro.android.client.utils.IAuthenticatorFilter;

/**
 * Leaves the groups unchanged and asks for the operation to be retried when the user cancels, so a
 * cancel goes back to the authenticator choice.
 */
public class RetryAuthenticatorFilter implements IAuthenticatorFilter {
    @Override
    public AuthenticatorFilterOutParams process(AuthenticatorFilterInParams data) {
        return new AuthenticatorFilterOutParams().setAuthenticators(data.authenticators).setRetryOnCancel(true);
    }
}
