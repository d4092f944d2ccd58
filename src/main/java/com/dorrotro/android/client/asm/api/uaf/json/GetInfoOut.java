/*
 * Gson shape of the GetInfo result; the authenticator list starts empty rather than null.
 */
package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class GetInfoOut {
    @Expose public List<AuthenticatorInfo> Authenticators = new ArrayList<>();
}
