/*
 * Carries what an authenticator filter returns: a list of AuthenticatorInfo lists plus retry and
 * cancel flags. Each field has a setter that returns the same object, so a filter can build its
 * result in one chained expression.
 */
package com.dorrotro.android.client.utils;

import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;

import java.util.List;

public class AuthenticatorFilterOutParams
{
    /**
     * Stays null unless setAuthenticators is called, so readers must handle null.
     */
    public List<List<AuthenticatorInfo>> mAuthenticators = null;
    public boolean mRetryOnCancel = false;
    public boolean mOperationCanceled = false;
    public boolean mOperationSystemCanceled = false;

    public AuthenticatorFilterOutParams setAuthenticators(List<List<AuthenticatorInfo>> value)
    {
        mAuthenticators = value;
        return this;
    }

    public AuthenticatorFilterOutParams setRetryOnCancel(boolean value)
    {
        mRetryOnCancel = value;
        return this;
    }

    public AuthenticatorFilterOutParams setOperationCanceled(boolean value)
    {
        mOperationCanceled = value;
        return this;
    }

    public AuthenticatorFilterOutParams setOperationSystemCanceled(boolean value)
    {
        mOperationSystemCanceled = value;
        return this;
    }
}
