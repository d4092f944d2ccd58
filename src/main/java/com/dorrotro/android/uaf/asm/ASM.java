package com.dorrotro.android.uaf.asm;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.api.uaf.IUafAsmApi;
import com.dorrotro.android.client.asm.api.uaf.json.ASMRequest;
import com.dorrotro.android.client.asm.api.uaf.json.ASMResponse;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticateIn;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.asm.api.uaf.json.DeregisterIn;
import com.dorrotro.android.client.asm.api.uaf.json.GetInfoOut;
import com.dorrotro.android.client.asm.api.uaf.json.RegisterIn;
import com.dorrotro.android.client.asm.core.uaf.AuthenticatorCore;
import com.dorrotro.android.client.utils.ConformanceTest;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.client.utils.StrictTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>Authenticator Specific Module.</b><br/>
 * Implements UAF protocol layer to obtain and communicate with FIDO-related authenticators.
 * It dispatches UAF ProtocolLayer messages from UAF clients (transport layer) to authenticators (device layer) and back.
 */
public class ASM implements IUafAsmApi {

    /**
     * Authenticators are addressed by their position in this list. The index reported by GetInfo
     * is that position, so the order of addAuthenticator calls is significant.
     */
    public static final String TAG = "ASM";
    public final Context context;
    public final List<AuthenticatorCore> authenticators = new ArrayList<AuthenticatorCore>();
    /**
     * Strict Gson is shared by request parsing, argument parsing and response serialization.
     */
    public final Gson gson = StrictTypeAdapter.GsonBuilder().create();
    public final List<String> aaids = new ArrayList<String>();

    /**
     * Creates ASM instance. Authenticators are added by invoking {@link #addAuthenticator(AuthenticatorCore)}
     *
     * @param context the application context to be used.
     */
    public ASM(Context context) {
        // The application context is kept so that a passed Activity is not retained.
        this.context = context.getApplicationContext();

        // initializes conformance test framework
        ConformanceTest.init(context);
    }

    /**
     * Adds an authenticator you want to support to the list of authenticators that ASM handles.
     *
     * @param authenticator the authenticator manager to be added.
     */
    public void addAuthenticator(AuthenticatorCore authenticator) {
        authenticators.add(authenticator);
    }

    /*
    * Request processing
    */

    /**
     * Passes UAF request to an ASM along with the calling context.
     *
     * @param asmRequest An UAF ASM request
     * @param caller     A calling activity
     * @param facetId    A string describing a caller authenticity, passed on to the authenticator
     * @return String serialized response data from the authenticator
     */
    @Override
    public String process(String asmRequest, Activity caller, String facetId) {
        // Pre-created so that a failure before dispatch still yields a serializable response
        // carrying only a FAILURE outcome.
        ASMResponse response = new ASMResponse();
        try {
            // Any parse or dispatch exception, including AsmException, becomes a generic FAILURE.
            // Specific outcomes from those exceptions are not passed on.
            response = dispatchRequest(gson.fromJson(asmRequest, ASMRequest.class), caller, facetId);
        } catch (Exception e) {
            Logger.e(TAG, "Failure while processing ASM request", e);
            response.setOutcome(Outcome.FAILURE);
        }

        // `exts` must be omitted when empty
        if (response.exts != null && response.exts.isEmpty()) {
            // Nulling makes Gson drop the field, because it skips null fields by default.
            response.exts = null;
        }

        return gson.toJson(response);
    }

    /**
     * Dispatch the request to the proper authenticator and forwards the request.
     *
     * @param request  incoming UAF request
     * @param caller   A calling activity
     * @param facetId  A string describing a caller authenticity
     * @return the response of the authenticator
     */
    public final ASMResponse dispatchRequest(ASMRequest request, Activity caller, String facetId) {

        // short circuit for get info
        if (request.requestType == ASMRequest.RequestType.GetInfo) {
            Logger.d(TAG, String.format("%s. %s", context.getApplicationContext().getPackageName(), request.requestType));
            GetInfoOut authenticatorsList = new GetInfoOut();
            ASMResponse response = new ASMResponse();
            for (int i = 0; i < authenticators.size(); i++) {
                AuthenticatorCore authenticator;
                try {
                    authenticator = authenticators.get(i);
                    // modify AuthenticatorInfo response with authenticatorIndex
                    AuthenticatorInfo authenticatorInfo = authenticator.getInfo().shallowCopy();
                    // Each entry reports its list position as authenticatorIndex. For example, the
                    // third authenticator gets index 2. The copy keeps the authenticator's own
                    // info object unchanged.
                    authenticatorInfo.authenticatorIndex = (short) i;
                    authenticatorsList.Authenticators.add(authenticatorInfo);
                    // Records the AAID by position so later requests can log it.
                    aaids.add(authenticatorInfo.aaid);
                } catch (AsmException e) {
                    // A disconnected authenticator is left out of the response, but it keeps its
                    // index, so indices can have gaps. For example, 0 and 2 are reported when
                    // authenticator 1 is disconnected.
                    if (e.error().equals(Outcome.AUTHENTICATOR_DISCONNECTED)) {
                        Logger.w(TAG, "Authenticator is disconnected, skip adding into the list", e);
                        // Keeps the AAID list aligned with authenticator positions.
                        aaids.add("");
                    } else {
                        // Any other AsmException aborts the whole GetInfo.
                        throw e;
                    }
                }
            }
            response.responseData = (JsonObject) gson.toJsonTree(authenticatorsList);
            response.setOutcome(Outcome.SUCCESS);
            return response;
        } else {
            // get authenticator
            AuthenticatorCore authenticator;
            short authenticatorIndex = request.authenticatorIndex;
            try {
                // Out-of-range and negative indices are both mapped to a FAILURE outcome.
                authenticator = authenticators.get(authenticatorIndex);
            } catch (Exception ignore) {
                throw new AsmException(Outcome.FAILURE, "Incorrect authenticatorIndex");
            }

            // check if asmVersion is supported
            if (request.asmVersion == null || !authenticator.hasAsmVersion(request.asmVersion)) {
                throw new AsmException(Outcome.NOT_SUPPORTED, String.format("ASM Version %s is not supported.", request.asmVersion));
            }

            // look up the AAID recorded by GetInfo, if any
            String aaid = "";
            // The AAID is used only for the debug log and stays empty when GetInfo has not run.
            if (!aaids.isEmpty()) {
                aaid = aaids.get(request.authenticatorIndex);
            }

            Logger.d(TAG, String.format("%s/%s:%s. %s", context.getApplicationContext().getPackageName(), request.authenticatorIndex, aaid, request.requestType));
            ASMResponse response;
            switch (request.requestType) {
                case Register:
                    // Args are parsed per request type. Deregister receives no caller activity,
                    // and GetRegistrations and OpenSettings ignore args.
                    RegisterIn registerIn = gson.fromJson(request.args, RegisterIn.class);
                    response = authenticator.register(registerIn, request.exts, caller, facetId);
                    break;

                case Authenticate:
                    AuthenticateIn authenticateIn = gson.fromJson(request.args, AuthenticateIn.class);
                    response = authenticator.authenticate(authenticateIn, request.exts, caller, facetId);
                    break;

                case Deregister:
                    DeregisterIn deregisterIn = gson.fromJson(request.args, DeregisterIn.class);
                    response = authenticator.deregister(deregisterIn, request.exts, facetId);
                    break;

                case GetRegistrations:
                    response = authenticator.getRegistrations(facetId);
                    break;

                case OpenSettings:
                    response = authenticator.openSettings();
                    break;

                default:
                    // Also reached when requestType is GetInfo, which is handled above, or any
                    // value this switch does not list.
                    throw new AsmException(Outcome.FAILURE, "Unknown command");
            }

            return response;
        }
    }

}
