/*
 * Declares a filter that maps AuthenticatorFilterInParams to AuthenticatorFilterOutParams;
 * OperationType holds Reg and Auth.
 */
package com.dorrotro.android.client.utils;

public interface IAuthenticatorFilter
{
    public enum OperationType
    {
        Reg,
        Auth
    }



    AuthenticatorFilterOutParams process(
            AuthenticatorFilterInParams data);
}
