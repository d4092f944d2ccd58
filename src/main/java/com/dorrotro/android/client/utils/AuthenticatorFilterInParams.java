/*
 * Plain holder for the inputs of one IAuthenticatorFilter.process call. The caller fills its
 * public fields before the call; there is no validation here.
 */
package com.dorrotro.android.client.utils;

import android.content.Context;

import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;

import java.util.List;

/**
 * Input of IAuthenticatorFilter.process.
 */
public class AuthenticatorFilterInParams
{
    public List<List<AuthenticatorInfo>> authenticators;
    public List<String> disallowedAAIDs;
    public Context context;
    public IAuthenticatorFilter.OperationType operationType;
    public boolean showWhenLocked;
    public boolean checkPolicy;
}
