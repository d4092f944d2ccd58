/*
 * Wraps one authenticator's info and its ASM token and turns typed calls into ASM requests. Every
 * call goes through execute, which fills in the authenticator index and ASM version and passes the
 * request to AuthenticatorManager.executeAsmRequest. execute also turns a non-success outcome into
 * an AsmException. getRegistrations and isRegistered build on that to check for existing keys.
 */
package com.dorrotro.android.uaf.framework.service;

import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.api.uaf.json.ASMRequest;
import com.dorrotro.android.client.asm.api.uaf.json.ASMResponse;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.asm.api.uaf.json.GetRegistrationsOut;
import com.dorrotro.android.client.asm.api.uaf.json.Version;
import com.dorrotro.android.client.utils.Outcome;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Client-side handle of one authenticator of one ASM (local or remote), addressed by the ASM token
 * and the authenticator index.
 */
public class Authenticator {
    public final AuthenticatorInfo authenticatorInfo;
    public final String token;
    public Version version;
    public List<String> keyIDs = new ArrayList<>();

    public Authenticator(AuthenticatorInfo authenticatorInfo, String token) {
        this.authenticatorInfo = authenticatorInfo;
        this.token = token;
    }

    public String getId() {
        // Token and AAID joined by a slash, e.g. "asm/ABCD#0001" for the in-process ASM.
        return token + "/" + authenticatorInfo.aaid;
    }

    public AuthenticatorInfo getAuthnrInfo() {
        return authenticatorInfo;
    }

    public short getAttestationType() {
        // Uses the first declared attestation type; an empty list throws.
        return authenticatorInfo.attestationTypes.get(0);
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public List<String> getKeyIDs() {
        return keyIDs;
    }

    public void setKeyIDs(List<String> keyIDs) {
        // A null list is stored as an empty one.
        this.keyIDs = keyIDs == null ? new ArrayList<String>() : keyIDs;
    }

    /**
     * Key IDs this caller has registered on the authenticator, per AppID.
     */
    public GetRegistrationsOut getRegistrations() {
        ASMRequest request = new ASMRequest();
        request.requestType = ASMRequest.RequestType.GetRegistrations;
        ASMResponse response = execute(request);
        // A null responseData parses to null here, which isRegistered tolerates.
        return new Gson().fromJson(response.responseData, GetRegistrationsOut.class);
    }

    public boolean isRegistered(String appID) {
        try {
            GetRegistrationsOut out = getRegistrations();
            if (out != null && out.appRegs != null) {
                for (GetRegistrationsOut.AppRegistration reg : out.appRegs) {
                    // Registered means at least one key ID under exactly this AppID; an ASM error
                    // counts as not registered.
                    if (reg.appID.equals(appID) && !reg.keyIDs.isEmpty()) {
                        return true;
                    }
                }
            }
        } catch (AsmException e) {
            return false;
        }
        return false;
    }

    public ASMResponse register(ASMRequest request) {
        // Overwrites the request type on the caller's own object.
        request.requestType = ASMRequest.RequestType.Register;
        return execute(request);
    }

    public ASMResponse authenticate(ASMRequest request) {
        request.requestType = ASMRequest.RequestType.Authenticate;
        return execute(request);
    }

    /**
     * Sends the request to this authenticator; a non-success outcome is an AsmException carrying
     * the response extensions.
     */
    public ASMResponse execute(ASMRequest request) {
        request.authenticatorIndex = authenticatorInfo.authenticatorIndex;
        // A version set through setVersion takes precedence over the first version the ASM
        // advertises.
        request.asmVersion = version != null ? version : authenticatorInfo.asmVersions.get(0);
        ASMResponse response = AuthenticatorManager.executeAsmRequest(request, token);
        if (response.getOutcome() != Outcome.SUCCESS) {
            // AsmException is unchecked here, so it propagates through register, authenticate and
            // getRegistrations to their callers.
            throw new AsmException(response.getOutcome()).setExtensions(response.exts);
        }
        return response;
    }
}
