/*
 * Gson shape of an ASM request. args stays raw JSON because its content depends on requestType,
 * and authenticatorIndex selects the target authenticator.
 */
package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

import java.util.List;

public class ASMRequest {
    @Expose public RequestType requestType;
    @Expose public Version asmVersion;
    @Expose public short authenticatorIndex;
    @Expose public JsonObject args;
    @Expose public List<Extension> exts;

    public enum RequestType {
        GetInfo,
        Register,
        Authenticate,
        Deregister,
        GetRegistrations,
        OpenSettings
    }
}
