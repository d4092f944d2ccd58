/*
 * Holds the process-wide entry points for talking to ASMs. A lazily built
 * ASMCommunicationClientProxy holds a local client, which runs the in-process ASM, and a service
 * client. getAuthenticators asks the proxy for ASM module tokens and turns each token's
 * AuthenticatorInfo list into Authenticator handles. executeAsmRequest serializes a request, sends
 * it through the proxy and parses the reply, and Authenticator.execute routes every call through
 * it. The singleton's activity field is how the local client finds the screen for ASM UI, so a
 * local request made before any instance call gets no activity.
 */
package com.dorrotro.android.uaf.framework.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.api.uaf.json.ASMRequest;
import com.dorrotro.android.client.asm.api.uaf.json.ASMResponse;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.asm.api.uaf.json.DeregisterIn;
import com.dorrotro.android.client.asm.api.uaf.json.Extension;
import com.dorrotro.android.client.asm.core.uaf.AsmFactory;
import com.dorrotro.android.client.commlib.ICommunicationClient;
import com.dorrotro.android.client.commlib.ICommunicationClientResponse;
import com.dorrotro.android.client.mfac.ASMCommunicationClientRequest;
import com.dorrotro.android.client.utils.JsonObjectAdapter;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.garletra.android.framework.service.IAuthenticatorUIAdapter;
import com.garletra.android.framework.service.Mfac;
import com.garletra.uaf.ver0100.types.DeregisterAuthenticator;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Enumerates the authenticators of the ASMs the client can use: the in-process ASM, and remote
 * ASM services when the config allows them. ASM requests go through ASMCommunicationClientProxy.
 */
public class AuthenticatorManager {
    public static final String TAG = AuthenticatorManager.class.getSimpleName();
    public static final String LOCAL_ASM_MODULE = "asm";

    /**
     * Created by the first instance call and shared by every later caller.
     */
    public static AuthenticatorManager sInstance;
    public static ASMCommunicationClientProxy sProxy;
    /**
     * Supplies the AuthenticatorInfo list for each ASM token.
     */
    public static final AuthnrInfoMgnr sInfoMgnr = new AuthnrInfoMgnr();

    /**
     * The activity of the current request; the in-process ASM shows its UI over it.
     */
    public volatile Activity activity;

    public static synchronized AuthenticatorManager instance(Activity activity) {
        // Each call replaces the activity, so the most recent caller's activity is the one the
        // local ASM uses.
        if (sInstance == null) {
            sInstance = new AuthenticatorManager();
        }
        sInstance.activity = activity;
        return sInstance;
    }

    public static synchronized ASMCommunicationClientProxy proxy() {
        // Built once; the two clients are keyed by destination type so the proxy can pick one per
        // request.
        if (sProxy == null) {
            Map<String, ICommunicationClient> clients = new HashMap<>();
            clients.put(ASMCommunicationClientProxy.ASMDestinationType.ASM_LOCAL, new LocalAsmClient());
            clients.put(ASMCommunicationClientProxy.ASMDestinationType.ASM_SERVICE, new UAFServiceASMCommunicationClient());
            sProxy = new ASMCommunicationClientProxy(clients);
        }
        return sProxy;
    }

    public List<Authenticator> getAuthenticators() {
        List<Authenticator> result = new ArrayList<>();
        // Every call builds fresh Authenticator objects, so a version or key IDs set on earlier
        // handles are not carried over.
        for (String token : proxy().getServiceModuleList("ASM")) {
            List<AuthenticatorInfo> infos = sInfoMgnr.getAuthenticatorsInfo(token);
            // A token with no info list contributes no authenticators.
            if (infos != null) {
                for (AuthenticatorInfo info : infos) {
                    result.add(new Authenticator(info, token));
                }
            }
        }
        return result;
    }

    /**
     * Deregisters the key ID on every given authenticator with the AAID (all of them when the AAID
     * is empty). Failures are only logged, as UAF deregistration reports no result.
     */
    public void deregisterAuthenticator(DeregisterAuthenticator deregAuthenticator, List<Authenticator> authenticators,
                                        String appID, List<Extension> exts) {
        for (Authenticator authenticator : authenticators) {
            // An empty AAID matches every authenticator; otherwise the AAIDs are compared ignoring
            // case.
            if (!deregAuthenticator.aaid.isEmpty() && !deregAuthenticator.aaid.equalsIgnoreCase(authenticator.authenticatorInfo.aaid)) {
                continue;
            }
            DeregisterIn in = new DeregisterIn();
            in.appID = appID;
            in.keyID = deregAuthenticator.keyID;
            ASMRequest request = new ASMRequest();
            request.requestType = ASMRequest.RequestType.Deregister;
            // The DeregisterIn is converted to a JSON tree so it fits the generic args field.
            request.args = (JsonObject) JsonObjectAdapter.GsonBuilder().create().toJsonTree(in);
            // The same extension list object goes into each request.
            request.exts = exts;
            try {
                authenticator.execute(request);
            } catch (AsmException e) {
                // The loop goes on, so one failing authenticator does not stop deregistration on
                // the others.
                Logger.w(TAG, "Deregistration failed on " + authenticator.getId(), e);
            }
        }
    }

    /**
     * Sends one ASM request to the ASM the token names and parses its response.
     */
    public static ASMResponse executeAsmRequest(ASMRequest request, String token) {
        Gson gson = JsonObjectAdapter.GsonBuilder().create();
        String json = gson.toJson(request);
        ASMCommunicationClientRequest data = new ASMCommunicationClientRequest();
        data.sRequest = json;
        // One-slot array so the anonymous callback can hand the reply back.
        final String[] response = new String[1];
        // The JSON travels both as the method argument and inside the request object;
        // LocalAsmClient reads it from the method argument.
        proxy().sendRequest(token, json, data, new ICommunicationClientResponse() {
            @Override
            public void onResponse(String id, Object result) {
                response[0] = (String) result;
            }

            @Override
            public void onError(String id) {
            }

            @Override
            public void onRemoveRequest() {
            }
        });
        // The reply is read right after sendRequest returns, so only a callback made before then
        // counts. An error callback or a later reply ends here as AUTHENTICATOR_DISCONNECTED.
        if (response[0] == null) {
            throw new AsmException(Outcome.AUTHENTICATOR_DISCONNECTED, "No response from ASM " + token);
        }
        ASMResponse result = gson.fromJson(response[0], ASMResponse.class);
        if (result.exts == null) {
            // Empty rather than null extensions, so Authenticator.execute can attach them to an
            // AsmException as they are.
            result.exts = new ArrayList<>();
        }
        return result;
    }

    /**
     * One UI adapter per authenticator, for the token manager screens.
     */
    public List<IAuthenticatorUIAdapter> getAuthenticatorUIAdapters(String filter) {
        List<IAuthenticatorUIAdapter> adapters = new ArrayList<>();
        for (final Authenticator authenticator : getAuthenticators()) {
            adapters.add(new IAuthenticatorUIAdapter() {
                @Override
                public String getId() {
                    return authenticator.getId();
                }

                @Override
                public boolean isEnabled() {
                    // Reflects whether a user is enrolled, as recorded in the info snapshot.
                    return authenticator.authenticatorInfo.isUserEnrolled;
                }

                @Override
                public void setEnabled(boolean enabledNow) {
                }

                @Override
                public boolean isTokenRegistered() {
                    try {
                        // A registration under any AppID counts; an ASM error means not
                        // registered.
                        return !authenticator.getRegistrations().appRegs.isEmpty();
                    } catch (AsmException e) {
                        return false;
                    }
                }

                @Override
                public GetUIOut getUI() {
                    GetUIOut out = new GetUIOut();
                    // Copied from the info snapshot; no ASM call is made.
                    out.Icon = authenticator.authenticatorInfo.icon;
                    out.Title = authenticator.authenticatorInfo.title;
                    out.Text = authenticator.authenticatorInfo.description;
                    out.hasSettings = authenticator.authenticatorInfo.hasSettings;
                    return out;
                }

                @Override
                public Drawable getIcon() {
                    return null;
                }

                @Override
                public void openSettings(String tm) {
                    ASMRequest request = new ASMRequest();
                    request.requestType = ASMRequest.RequestType.OpenSettings;
                    // Runs through execute, so a non-success outcome throws AsmException to the
                    // caller.
                    authenticator.execute(request);
                }
            });
        }
        return adapters;
    }

    /**
     * The in-process ASM as a communication client: one module, answered synchronously.
     */
    public static class LocalAsmClient implements ICommunicationClient {
        @Override
        public String[] getServiceModuleList(String serviceDescriptor) {
            // A single module, whose name is the token that handles for the in-process ASM carry.
            return new String[]{LOCAL_ASM_MODULE};
        }

        @Override
        public long sendRequest(String dest, String method, Object request, ICommunicationClientResponse response) {
            Context context = Mfac.Instance().getContext();
            // Null when instance was never called, and the ASM then gets no activity.
            Activity caller = sInstance != null ? sInstance.activity : null;
            // Creates a new ASM instance for each request and runs it on the calling thread.
            String result = AsmFactory.createAsmInstance(context).process(method, caller, context.getPackageName());
            // The reply is delivered before returning, which is what executeAsmRequest needs.
            response.onResponse(null, result);
            // No request is left pending, so 0 serves as the request ID.
            return 0;
        }

        @Override
        public void postRequest(String dest, String method, Object request) {
        }

        @Override
        public void removeRequest(long requestId) {
        }

        @Override
        public void waitForResponse(long requestId) {
        }
    }
}
