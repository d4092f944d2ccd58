/*
 * Gson shape of the Authenticate result: the assertion and its scheme.
 */
package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.annotations.Expose;

public class AuthenticateOut {
    @Expose public String assertion;
    @Expose public String assertionScheme;
}
