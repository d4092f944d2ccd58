/*
 * Runs one UAF request (registration, authentication or deregistration) from raw JSON to a JSON
 * response. parseRequest turns the request into a typed message. startExtensionProcessing starts
 * extension processing and stores the authenticator filter chain in the request task.
 * getAuthenticators applies the policy and those filters to pick the authenticators, process sends
 * each of them an ASM request and builds the response, and finishExtensionProcessing closes the
 * extensions on that response. The UafRequestTask carries state between the calls, such as the
 * filters, the show-when-locked flag and the retry-on-cancel flag, and every failure is raised as
 * a UafException carrying an Outcome.
 */
package com.garletra.uaf.ver0100.engine;

import android.content.Context;

import com.garletra.android.framework.service.Mfac;
import com.garletra.uaf.ver0100.message.AuthenticationRequest;
import com.garletra.uaf.ver0100.message.AuthenticationResponse;
import com.garletra.uaf.ver0100.message.DeregistrationRequest;
import com.garletra.uaf.ver0100.message.RegistrationRequest;
import com.garletra.uaf.ver0100.message.RegistrationResponse;
import com.garletra.uaf.ver0100.message.UafMessage;
import com.garletra.uaf.ver0100.message.UafRequest;
import com.garletra.uaf.ver0100.message.UafResponse;
import com.garletra.uaf.ver0100.types.AuthenticatorRegistrationAssertion;
import com.garletra.uaf.ver0100.types.AuthenticatorSignAssertion;
import com.garletra.uaf.ver0100.types.ChannelBinding;
import com.garletra.uaf.ver0100.types.DeregisterAuthenticator;
import com.garletra.uaf.ver0100.types.FinalChallengeParams;
import com.garletra.uaf.ver0100.types.OperationHeader.OperationType;
import com.garletra.uaf.ver0100.types.Policy;
import com.garletra.uaf.ver0100.types.UafException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.api.uaf.json.ASMRequest;
import com.dorrotro.android.client.asm.api.uaf.json.ASMResponse;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticateIn;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticateOut;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.asm.api.uaf.json.Extension;
import com.dorrotro.android.client.asm.api.uaf.json.RegisterIn;
import com.dorrotro.android.client.asm.api.uaf.json.RegisterOut;
import com.dorrotro.android.client.extension.ExtensionLoader;
import com.dorrotro.android.client.extension.ExtensionManager;
import com.dorrotro.android.client.extension.IExtensionProcessor;
import com.dorrotro.android.client.extension.IExtensionProcessor.ExtProcParamKey;
import com.dorrotro.android.client.extension.IExtensionProcessor.ExtensionOpType;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.AuthenticatorFilterChainFactory;
import com.dorrotro.android.client.utils.AuthenticatorFilterInParams;
import com.dorrotro.android.client.utils.AuthenticatorFilterOutParams;
import com.dorrotro.android.client.utils.IAuthenticatorFilter;
import com.dorrotro.android.client.utils.JsonObjectAdapter;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.client.utils.StrictTypeAdapter;
import com.dorrotro.android.uaf.extensions.AuthenticatorFilterChain;
import com.dorrotro.android.uaf.extensions.ExtensionList;
import com.dorrotro.android.uaf.framework.service.Authenticator;
import com.dorrotro.android.uaf.framework.service.AuthenticatorManager;
import com.dorrotro.android.uaf.framework.service.DefaultAuthenticatorFilterChainFactory;
import com.dorrotro.android.uaf.framework.service.EligibleAuthenticators;
import com.dorrotro.android.uaf.framework.service.FacetIDsValidator;
import com.dorrotro.android.uaf.framework.service.UafPolicyProcessor;
import com.dorrotro.android.uaf.framework.service.UafProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds no state of its own besides TAG, so all per-request data travels through the
 * UafRequestTask and the parsed message passed into each method.
 */
public class UafEngine {
    public static final String TAG = "UafEngine";

    /**
     * Prefers the appID from the message header; a null or zero-length header appID falls back to
     * the facet ID, e.g. appID "" with facet ID F yields F.
     */
    public final String resolveAppID(UafMessage message, String facetId) {
        String appID = null;
        if (message.header.appID != null && message.header.appID.length() != 0) {
            appID = message.header.appID ;
        }
        else {
            // Spec:
            //  'If AppID is null or absent then there is only one TrustedFacetID,
            //   which is the FacetID calculated by the caller.'
            appID = facetId;
        }
        return appID;
    }

    /**
     * The facet ID is whatever the validator returns after checking the caller's pid, uid,
     * activity, origin, local flag and protocol version against the header appID. A new validator
     * is built on every call, so this check runs again each time an appID is resolved.
     */
    public final String resolveFacetId(UafProcessor.UafRequestTask rt, UafMessage message) {
        FacetIDsValidator facetIDsValidator = new FacetIDsValidator(message.header.appID, Mfac.Instance().getContext());
        return facetIDsValidator.validateCaller(rt.mCallingPid, rt.mCallingUid, rt.mActivity, rt.mOrigin,
                rt.mIsLocal, message.header.upv);
    }

    /**
     * Parses the response twice: first as the base UafResponse only to read its operation type,
     * then as the concrete subtype, so the subtype's fields survive re-serialization. Only
     * registration and authentication responses are accepted here.
     */
    public JsonElement finishExtensionProcessing(JsonElement responseJson, ExtensionManager em) {

        Gson gson = new Gson();
        UafResponse response;

        try {

            response = gson.fromJson(responseJson, UafResponse.class);

            // Gson yields null for a JSON null tree, which is reported as a protocol error rather
            // than failing later on the header.
            if (response == null) {
                throw new UafException(Outcome.PROTOCOL_ERROR);
            }

            switch(response.getOperationType())
            {
                case Reg:
                {
                    response = gson.fromJson(responseJson, RegistrationResponse.class);
                    break;
                }
                case Auth:
                {
                    response = gson.fromJson(responseJson, AuthenticationResponse.class);
                    break;
                }
                // Deregistration has no response to finish (process returns null for it), so it is
                // rejected together with unknown types.
                case Dereg:
                default:
                    throw new UafException(Outcome.PROTOCOL_ERROR);
            }
        } catch (JsonParseException e) {
            // Only Gson parse errors are mapped here; the UafExceptions thrown inside the try are
            // not JsonParseExceptions and pass through unchanged.
            Logger.e(TAG, "Failed to parse response.", e);
            throw new UafException(Outcome.PROTOCOL_ERROR);
        }

        // The extension wrapper gets a non-null list, and the isEmpty check below relies on the
        // field being non-null.
        if(response.header.exts == null) {
            response.header.exts = new ArrayList<Extension>();
        }

        // Convert extensions from DTO to protocol specific.
        ExtensionList extList = new ExtensionList(response.header.exts);

        // Finish the extensions processing.
        em.finish(extList, null);

        // If the list of extensions in message is empty we need to make it null.
        if(response.header.exts.isEmpty()) {
            response.header.exts = null;
        }

        // A plain Gson omits null fields by default, so a null extension list leaves the exts key
        // out of the JSON.
        return gson.toJsonTree(response);
    }

    /**
     * Returns the authenticators that process should call, or an empty list in check-policy mode
     * once every check has passed. Deregistration returns every device authenticator without
     * policy checks. Authentication first keeps only authenticators registered for the resolved
     * appID. Both remaining types then go through the policy, and optionally through the filter
     * chain set up by startExtensionProcessing, before one candidate set is chosen.
     */
    public List<Authenticator> getAuthenticators(UafProcessor.UafRequestTask rt, Object parsedRequest) {

        UafMessage message;
        try{
            // A failed cast and a null request both become PROTOCOL_ERROR; a null passes the cast,
            // hence the separate check below.
            message = (UafMessage) parsedRequest;
        }
        catch (ClassCastException e) {
            throw new UafException(Outcome.PROTOCOL_ERROR);
        }

        if (message == null) {
            throw new UafException(Outcome.PROTOCOL_ERROR);
        }

        AuthenticatorManager am = AuthenticatorManager.instance(rt.mActivity);
        //Get all the device's FIDO authenticators.
        List<Authenticator> deviceAuthenticators = am.getAuthenticators();

        // Runs before the operation switch, so even a deregistration fails with NO_MATCH when the
        // device reports no authenticators.
        if(deviceAuthenticators == null || deviceAuthenticators.size() == 0) {
            Logger.e(TAG, "Failed to get authenticator list.");
            throw new UafException(Outcome.NO_MATCH);
        }

        List<Authenticator> authenticators = new ArrayList<>();
        OperationType operationType = message.getOperationType();
        Policy policy = null;

        switch (operationType) {
            case Reg:
                policy = ((RegistrationRequest)message).policy;
                break;
            case Auth:
                policy = ((AuthenticationRequest)message).policy;
                // Facet validation runs here for authentication, so a rejected caller aborts
                // before any policy work.
                String appId = resolveAppID(message, resolveFacetId(rt, message));
                List<Authenticator> authenticatorsWithAppIdInfo = new ArrayList<>();
                for(Authenticator authnr : deviceAuthenticators) {
                    if(authnr.isRegistered(appId)) {
                        authenticatorsWithAppIdInfo.add(authnr);
                    }
                }
                deviceAuthenticators = authenticatorsWithAppIdInfo;
                break;
            case Dereg:
                // Deregistration skips the EULA, the enabled check, the policy and the filters
                // entirely.
                return deviceAuthenticators;
            default:
                throw new UafException(Outcome.PROTOCOL_ERROR);
        }

        // Show the EULA dialog on registration unless only the policy is checked.
        if(operationType == OperationType.Reg && !rt.mCheckPolicy) {
            try {
                // A cancelled or failed EULA dialog surfaces as an AsmException and is reported as
                // CANCELED.
                Mfac.Instance().showEulaDialog();
            } catch (AsmException e) {
                throw new UafException(Outcome.CANCELED);
            }
        }


        // Take the policy and the list of Authnrs and determine if we've got a
        // match. Note that we rescan all the Authnrs each time.
        if (!Mfac.Instance().isEnabled()) {
            // For registration this check comes after the EULA dialog, so the dialog is shown even
            // when the service turns out to be disabled.
            Logger.e(TAG, "MFAC is not enabled.");
            throw new UafException(Outcome.NO_MATCH);
        }

        // create eligible list of authenticators
        UafPolicyProcessor lrpp = new UafPolicyProcessor(policy.accepted, policy.disallowed, deviceAuthenticators);
        // The policy processor indexes into this eligible list, and every AcceptedAuthnr.index
        // used below points into eligibleAuthnrs.getAuthenticators(). For authentication the
        // device list here is already narrowed to registered authenticators.
        EligibleAuthenticators eligibleAuthnrs = lrpp.getEligibleAuthnrs();
        List<List<UafPolicyProcessor.AcceptedAuthnr>> acceptedAuthnrs;
        
        // An authentication policy with no accepted entries falls back to all authenticators. Each
        // inner list is one candidate set, and process invokes every member of the chosen set.
        if(message.getOperationType() == OperationType.Auth && policy.accepted.size() == 0) {
            acceptedAuthnrs = lrpp.getAllAuthnrs();
        }
        else {
            acceptedAuthnrs = lrpp.getAcceptedAuthnrs();
        }

        if( (acceptedAuthnrs == null) || (acceptedAuthnrs.size() == 0) ) {
            throw new UafException(Outcome.NO_MATCH, "No accepted authenticators");
        }

        Logger.i(TAG, acceptedAuthnrs.size() + " authenticators accepted");

        List<UafPolicyProcessor.AcceptedAuthnr> finalAuthnrs = null;

        IAuthenticatorFilter.OperationType opType;
        // Deregistration returned earlier, so the else branch covers authentication only.
        if(message.getOperationType() == OperationType.Reg) {
            opType = IAuthenticatorFilter.OperationType.Reg;
        } else {
            opType = IAuthenticatorFilter.OperationType.Auth;
        }

        // When selection is off, the first accepted set is used with no filters, dialogs or retry
        // flag.
        boolean selectAuthenticators = Mfac.Instance().getConfig().get(AppSDKConfig.Key.asmSelectionEnabled).getAsBoolean();
        if(selectAuthenticators) {
            Context context = rt.mActivity;
            // Filters get the activity when there is one, otherwise the task's context.
            if(context == null) {
                context = rt.mContext;
            }

            List<List<AuthenticatorInfo>> authenticators_info = new ArrayList();

            // Builds a parallel structure of AuthenticatorInfo that keeps both the set order and
            // the member order, which the matching further down depends on.
            for(List<UafPolicyProcessor.AcceptedAuthnr> auth_set : acceptedAuthnrs) {
                List<AuthenticatorInfo> auth_set_info = new ArrayList();
                for(UafPolicyProcessor.AcceptedAuthnr authnr : auth_set) {
                    auth_set_info.add(eligibleAuthnrs.getAuthenticators().get(authnr.index).getAuthnrInfo());
                }
                authenticators_info.add(auth_set_info);
            }

            AuthenticatorFilterInParams fp = new AuthenticatorFilterInParams();
            fp.disallowedAAIDs = eligibleAuthnrs.getDisallowedAAIDs();
            fp.context = context;
            fp.operationType = opType;
            fp.showWhenLocked = rt.mShowWhenLocked;
            fp.checkPolicy = rt.mCheckPolicy;

            // make 2 level cloning for filters to be able to compare before and after the filter log
            fp.authenticators = new ArrayList<>();
            for(List<AuthenticatorInfo> list : authenticators_info) {
                fp.authenticators.add(new ArrayList(list));
            }

            AuthenticatorFilterOutParams fr = null;

            boolean retryOnCancel = false;
            // Filters run as a chain, and each one receives the previous filter's output as its
            // input. A user cancel or a system cancel aborts at once. The retry flag is sticky, so
            // any filter that sets it sets it for the task. An empty filter list leaves fr null,
            // which later ends in NO_MATCH.
            for(IAuthenticatorFilter af : rt.mAuthenticatorFilters) {
                fr = af.process(fp);
                if(fr.mOperationCanceled) {
                    throw new UafException(Outcome.CANCELED);
                }

                if (fr.mOperationSystemCanceled) {
                    throw new UafException(Outcome.SYSTEM_CANCELED);
                }

                if(fr.mRetryOnCancel) {
                    retryOnCancel = true;
                }

                // Logs only when a filter changes the number of candidate sets, e.g. "3 -> 1:
                // FilterName".
                if(fp.authenticators.size() != fr.mAuthenticators.size()) {
                    String msg = String.format(Locale.getDefault(), "%d -> %d: %s", fp.authenticators.size(), fr.mAuthenticators.size(), af.getClass().getSimpleName());
                    Logger.i(TAG, msg);
                }

                fp.authenticators = fr.mAuthenticators;
            }

            // Stored before the NO_MATCH check below, so the task carries the flag even when no
            // authenticator remains.
            rt.mRetryOnCancel = retryOnCancel;

            // get selected (first available) authenticator
            if(fr == null || fr.mAuthenticators == null || fr.mAuthenticators.isEmpty()) {
                throw new UafException(Outcome.NO_MATCH, "No accepted authenticators");
            }
            // The first set left after filtering is the selection.
            List<AuthenticatorInfo> groupSelectedAuthnrs = fr.mAuthenticators.get(0);

            // find selected set of authenticators in the original list of accepted authenticators
            for(List<UafPolicyProcessor.AcceptedAuthnr> acceptedAuthnrSet : acceptedAuthnrs) {
                List<UafPolicyProcessor.AcceptedAuthnr> selectedAuthnrs;
                // For authentication an accepted set matches only if it has the same size and the
                // same AAIDs in the same order: accepted [A,B] matches selected [A,B], but not
                // [B,A] or [A].
                if(opType == IAuthenticatorFilter.OperationType.Auth) {
                    // compare lists
                    selectedAuthnrs = acceptedAuthnrSet;
                    boolean modified = true;
                    if(selectedAuthnrs.size() == groupSelectedAuthnrs.size()) {
                        modified = false;
                        for(int i = 0; i < selectedAuthnrs.size(); i++) {
                            if(!selectedAuthnrs.get(i).aaid.equals(groupSelectedAuthnrs.get(i).aaid)) {
                                modified = true;
                                break;
                            }
                        }
                    }

                    if(modified) {
                        selectedAuthnrs = new ArrayList<>();
                    }
                }
                else {
                    // reorder call result set (fr.mAuthenticators) into acceptedAuthnrs
                    selectedAuthnrs = new ArrayList<>();
                    for(AuthenticatorInfo infoA : groupSelectedAuthnrs) {
                        boolean found = false;
                        for(UafPolicyProcessor.AcceptedAuthnr authnr : acceptedAuthnrSet) {
                            if (authnr.aaid.equals(infoA.aaid)) {
                                found = true;
                                selectedAuthnrs.add(authnr);
                                break;
                            }
                        }
                        if (!found) {
                            selectedAuthnrs = new ArrayList<>();
                            break;
                        }
                    }
                }
                if (selectedAuthnrs.isEmpty()) {
                    continue;
                }
                finalAuthnrs = selectedAuthnrs;
                break;
            }

            // When no accepted set matches, the result is an empty list rather than an exception.
            if(finalAuthnrs == null) {
                finalAuthnrs = new ArrayList<>();
            }
        }
        else {
            // take the 1st set of accepted Auth -- simple version
            finalAuthnrs = acceptedAuthnrs.get(0);
        }

        // Check-policy mode returns the still-empty list, so callers can tell only pass (a return)
        // from fail (an exception).
        if (rt.mCheckPolicy) {
            return authenticators;
        }

        // Turns the chosen entries back into Authenticator objects from the eligible list and
        // stores the key IDs from the policy match on them; process later sends those key IDs
        // during authentication.
        for(UafPolicyProcessor.AcceptedAuthnr aa : finalAuthnrs){
            Authenticator a = eligibleAuthnrs.getAuthenticators().get(aa.index);
            a.setKeyIDs(aa.keyIDList);
            authenticators.add(a);
        }

        return authenticators;
    }

    public OperationType getOperationType(Object parsedRequest) {
        // Unlike the other methods, a wrong type here escapes as a ClassCastException instead of
        // PROTOCOL_ERROR.
        UafMessage message = (UafMessage) parsedRequest;
        return message.getOperationType();
    }

    /**
     * Parses twice with a strict Gson: first as UafMessage to validate the common part and read
     * the operation type, then as the concrete request class, which is validated again. The
     * returned Object is that subtype, and the other methods cast it back.
     */
    public Object parseRequest(JsonElement requestJson) {

        Gson gson = StrictTypeAdapter.GsonBuilder().create();

        try
        {
            UafMessage message = gson.fromJson(requestJson, UafMessage.class);
            UafMessage castMessage = null;

            // A JSON null tree gives a null message, which is rejected together with an invalid
            // header.
            if(message == null || !message.isValid()) {
                throw new UafException(Outcome.PROTOCOL_ERROR);
            }

            switch(message.getOperationType())
            {
                case Reg:
                {
                    castMessage = gson.fromJson(requestJson, RegistrationRequest.class);
                    break;
                }
                case Auth:
                {
                    castMessage = gson.fromJson(requestJson, AuthenticationRequest.class);
                    break;
                }
                case Dereg:
                {
                    castMessage = gson.fromJson(requestJson, DeregistrationRequest.class);
                    break;
                }
                default:
                    throw new UafException(Outcome.PROTOCOL_ERROR);
            }

            // This second check covers the subtype's own fields, which the base parse could not
            // see.
            if(!castMessage.isValid()) {
                throw new UafException(Outcome.PROTOCOL_ERROR);
            }

            return castMessage;
        } catch(JsonParseException e) {
            Logger.e(TAG, "Failed to parse message.", e);
            throw new UafException(Outcome.PROTOCOL_ERROR);
        }
    }

    /**
     * Sends one ASM request per authenticator and collects one assertion from each. Any failure
     * aborts the whole operation, so no partial response is returned. Registration and
     * authentication return the response as JSON; deregistration returns null.
     */
    public JsonElement process(UafProcessor.UafRequestTask rt, Object parsedRequest, List<Authenticator> authenticators) {

        UafResponse result = null;

        UafMessage message = (UafMessage) parsedRequest;
        OperationType opType = message.getOperationType();

        switch (opType)
        {
            case Reg:
            {
                Logger.startTimer(TAG, "processRegister");
                RegistrationRequest request = (RegistrationRequest)message;
                String facetId = resolveFacetId(rt, request);
                String appID = resolveAppID(request, facetId);
                List<AuthenticatorRegistrationAssertion> assertions = new ArrayList<>();
                AuthenticatorRegistrationAssertion aa = null;
                // The same final challenge goes to every authenticator and is returned as
                // fcParams, so the assertions and the response refer to one value.
                String finalChallenge = computeFinalChallenge(appID, request.challenge, rt.mChannelBindings, facetId);

                RegisterIn arg = new RegisterIn();
                arg.appID = appID;
                arg.username = request.username;
                arg.finalChallenge = finalChallenge;

                for (Authenticator authnr : authenticators) {
                    AuthenticatorInfo authnrInfo = authnr.getAuthnrInfo();
                    // The RegisterIn is reused for every authenticator; only attestationType
                    // changes between iterations before it is serialized.
                    arg.attestationType = authnr.getAttestationType();

                    try {
                        Gson argGson = JsonObjectAdapter.GsonBuilder().create();

                        ASMRequest asmRequest = new ASMRequest();
                        // Serializing a plain object yields a JsonObject tree, which is what the
                        // cast expects.
                        asmRequest.args = (JsonObject)argGson.toJsonTree(arg);
                        // Each authenticator may receive the full request extension list or none,
                        // depending on its AAID.
                        asmRequest.exts = getExtensionsForAaid(request, authnrInfo.aaid);   // Get extensions per AAID

                        ASMResponse asmResponse = authnr.register(asmRequest);
                        RegisterOut out = argGson.fromJson(asmResponse.responseData, RegisterOut.class);

                        // An empty list of extensions is sent as null.
                        if(asmResponse.exts != null && asmResponse.exts.isEmpty()) {
                            asmResponse.exts = null;
                        }

                        // For registration the assertion scheme comes from the ASM output; for
                        // authentication it is taken from the authenticator info instead.
                        aa = new AuthenticatorRegistrationAssertion(out.assertionScheme, out.assertion, asmResponse.exts);
                        assertions.add(aa);
                    } catch(AsmException e) {
                        Logger.endTimer(TAG, "processRegister");
                        throw new UafException(e.error(), e.getExtensions());
                    } catch (Exception e) {
                        Logger.w(TAG, "Failed to register: " + authnrInfo.aaid);
                        Logger.endTimer(TAG, "processRegister");
                        throw new UafException(Outcome.FAILURE);
                    }
                }

                RegistrationResponse registrationResult = new RegistrationResponse(appID);
                // The response shares the request's header object, including any extension list
                // that startExtensionProcessing already nulled or altered.
                registrationResult.header = request.header;
                registrationResult.fcParams = finalChallenge;
                registrationResult.assertions = assertions;
                result = registrationResult;
                Logger.endTimer(TAG, "processRegister");
                break;
            }
            case Auth:
            {
                Logger.startTimer(TAG, "processAuthenticate");
                AuthenticationRequest request = (AuthenticationRequest)message;
                String facetId = resolveFacetId(rt, request);
                String appID = resolveAppID(request, facetId);
                List<AuthenticatorSignAssertion> assertions = new ArrayList<>();

                String finalChallenge = computeFinalChallenge(appID, request.challenge, rt.mChannelBindings, facetId);

                AuthenticateIn arg = new AuthenticateIn();
                arg.appID = appID;
                arg.finalChallenge = finalChallenge;
                arg.transaction = request.transaction;

                for (Authenticator authnr : authenticators) {
                    AuthenticatorInfo authnrInfo = authnr.getAuthnrInfo();

                    // Key IDs come from the policy match stored by getAuthenticators; the field is
                    // assigned only when that list is non-empty.
                    if(!authnr.getKeyIDs().isEmpty()) {
                        arg.keyIDs = authnr.getKeyIDs();
                    }

                    try {
                        Gson argGson = JsonObjectAdapter.GsonBuilder().create();

                        ASMRequest asmRequest = new ASMRequest();
                        asmRequest.args = (JsonObject)argGson.toJsonTree(arg);
                        asmRequest.exts = getExtensionsForAaid(request, authnrInfo.aaid);   // Get extensions per AAID

                        ASMResponse asmResponse = authnr.authenticate(asmRequest);
                        AuthenticateOut out = argGson.fromJson(asmResponse.responseData, AuthenticateOut.class);

                        // An empty list of extensions is sent as null.
                        if(asmResponse.exts != null && asmResponse.exts.isEmpty()) {
                            asmResponse.exts = null;
                        }

                        // Takes the assertion scheme from the authenticator info, not from
                        // AuthenticateOut.
                        AuthenticatorSignAssertion aa = new AuthenticatorSignAssertion(authnrInfo.assertionScheme,
                                out.assertion, asmResponse.exts);
                        assertions.add(aa);
                    } catch(AsmException e) {
                        Logger.endTimer(TAG, "processAuthenticate");
                        throw new UafException(e.error(), e.getExtensions());
                    } catch (Exception e) {
                        Logger.w(TAG, "Failed to authenticate: " + authnrInfo.aaid);
                        Logger.endTimer(TAG, "processAuthenticate");
                        throw new UafException(Outcome.FAILURE);
                    }
                }

                AuthenticationResponse authResult = new AuthenticationResponse(appID);
                authResult.header = request.header;
                authResult.fcParams = finalChallenge;
                authResult.assertions = assertions;
                result =  authResult;
                Logger.endTimer(TAG, "processAuthenticate");
                break;
            }
            // Every entry in the request is deregistered against the authenticator list from
            // getAuthenticators, with extensions picked per entry AAID; result stays null, so
            // nothing is serialized.
            case Dereg: {
                Logger.startTimer(TAG, "processDeregister");
                DeregistrationRequest request = (DeregistrationRequest)message;

                List<DeregisterAuthenticator> deregAuthenticators = request.authenticators;
                String appID = resolveAppIdForTask(rt, request);
                for(DeregisterAuthenticator deregAuthenticator : deregAuthenticators) {
                    List<Extension> ext = getExtensionsForAaid(request, deregAuthenticator.aaid);  // Get exts per AAID
                    AuthenticatorManager.instance(rt.mActivity).deregisterAuthenticator(deregAuthenticator, authenticators, appID, ext);
                }

                Logger.endTimer(TAG, "processDeregister");
                break;
            }
            default:
                throw new UafException(Outcome.PROTOCOL_ERROR);
        }

        // Null here means a deregistration, which has no response body.
        if (result != null) {
            Gson gson = new Gson();
            return gson.toJsonTree(result);
        }
        else {
            return null;
        }
    }

    /**
     * Starts the processing of the extensions present in the request.
     *
     * @param rt           The request task.
     * @param parsedRequest The incoming request.
     * @return             Returns the extensions manager that will be used to finish ext. process.
     */
    public ExtensionManager startExtensionProcessing(UafProcessor.UafRequestTask rt, Object parsedRequest) {

        // em stays null in check-policy mode and for deregistration, and the caller receives that
        // null, yet the filter chain below is set up on every path.
        UafMessage msg = null;
        ExtensionManager em = null;

        // Pre-validation
        try {
            msg = (UafMessage) parsedRequest;
        } catch (ClassCastException e) {
            throw new UafException(Outcome.PROTOCOL_ERROR);
        }

        if (msg == null) {
            throw new UafException(Outcome.PROTOCOL_ERROR);
        }

        String filterChainParams = null;

        // If the config json property 'check_policy' is false then process ext.
        // The extensions are not processed during 'DEREG'.
        if(!rt.mCheckPolicy && msg.getOperationType() != OperationType.Dereg)
        {
            // Load the extensions.
            List<IExtensionProcessor> extProcessors = ExtensionLoader.getInstance(rt.mContext).loadExtensions();

            // Add the authenticator filter injector as an extension processor.
            extProcessors.add(new AuthenticatorFilterChain());

            // The filter-chain processor is added last, after the loaded extension processors; the
            // list returned by the loader is mutated here.
            em = new ExtensionManager(extProcessors);

            String facetId = resolveFacetId(rt, msg);
            String appID = resolveAppID(msg, facetId);
            String rawFinalChallenge = null;
            String finalChallenge = null;

            // Deregistration is excluded by the enclosing condition, so anything that is not a
            // registration here is an authentication request.
            if(msg.getOperationType() == OperationType.Reg) {
                RegistrationRequest regRequest = (RegistrationRequest)msg;
                rawFinalChallenge = regRequest.challenge;
            } else {
                AuthenticationRequest authRequest = (AuthenticationRequest)msg;
                rawFinalChallenge = authRequest.challenge;
            }

            // Uses the same inputs as process, so extensions see the same final challenge that the
            // authenticators later sign.
            finalChallenge = computeFinalChallenge(appID, rawFinalChallenge, rt.mChannelBindings, facetId);

            // This map goes into em.start and is read back afterwards, which lets a processor
            // return the filter chain parameters through it; if none does, they stay null.
            HashMap<ExtProcParamKey, String> extParams = new HashMap<>();

            extParams.put(ExtProcParamKey.FACET_ID_KEY, facetId);
            extParams.put(ExtProcParamKey.FC_PARAMS_KEY, finalChallenge);
            extParams.put(ExtProcParamKey.PACKAGE_NAME_KEY, rt.mCallerPkgName);
            extParams.put(ExtProcParamKey.EXT_OP_TYPE, ExtensionOpType.protocol.name());

            ExtensionList extList = new ExtensionList(msg.header.exts);

            // Start the processing.
            em.start(extList, extParams);

            filterChainParams = extParams.get(ExtProcParamKey.FILTER_CHAIN_PARAMS_KEY);

            // Check if some of the ext. has a show when locked flag set to true.
            if(msg.header.exts != null) {
                for(Extension ext : msg.header.exts) {
                    // Any header extension with this id makes getAuthenticators pass
                    // showWhenLocked to the filters.
                    if(ext.getId().equals("dorrotro.showWhenLocked")) {
                        rt.mShowWhenLocked = true;
                    }
                }
            }

            // The final (processed) list of extensions must be set to 'null'
            // if it is empty.
            if(msg.header.exts != null && msg.header.exts.isEmpty()) {
                // Runs after start, so the header that process copies into the response has null
                // instead of an empty list.
                msg.header.exts = null;
            }
        }

        // Default authenticator filter chain is here
        synchronized (AuthenticatorFilterChainFactory.class) {
            // Installs the default factory once; the check and the set happen under the same class
            // lock, so concurrent tasks cannot both install one.
            if (AuthenticatorFilterChainFactory.getInstance() == null) {
                AuthenticatorFilterChainFactory.setInstance(new DefaultAuthenticatorFilterChainFactory());
            }
        }

        // filterChainParams may be null here (check-policy mode, deregistration, or no processor
        // set it); getAuthenticators later iterates the stored filters.
        List<IAuthenticatorFilter> authenticatorFilters =
                AuthenticatorFilterChainFactory.getInstance().createFilterChain(filterChainParams);
        rt.mAuthenticatorFilters = authenticatorFilters;

        return em;
    }

    /**
     * Combines facet validation and appID resolution for callers that need only the appID.
     */
    public final String resolveAppIdForTask(UafProcessor.UafRequestTask rt, UafMessage message) {
        String facetId = resolveFacetId(rt, message);
        return resolveAppID(message, facetId);
    }


    // Get extensions per AAID from AsmFixes
    public final List<Extension> getExtensionsForAaid(UafRequest request, String aaid) {

        // Returns the request's own extension list unless the asmFixes config marks this AAID with
        // noExtensions true, e.g. {"X":{"noExtensions":true}} gives X an empty list and every
        // other AAID the full list. A request with no extensions always yields a new empty list.
        if((request.header.exts != null) && (request.header.exts.size() != 0)) {
            JsonObject jsFixes = Mfac.Instance().getConfig().get(AppSDKConfig.Key.asmFixes).getAsJsonObject();
            JsonElement jsFix = jsFixes.get(aaid);
            if((jsFix == null) || (jsFix.getAsJsonObject().get("noExtensions") == null) ||
                    (!jsFix.getAsJsonObject().get("noExtensions").getAsBoolean())) {
                return request.header.exts;
            }
        }
        return new ArrayList<>();
    }

    /**
     * A non-null channel binding string is parsed as ChannelBinding JSON, and null passes through
     * as no binding; FinalChallengeParams then builds the final challenge string from the appID,
     * challenge, facet ID and binding.
     */
    public final String computeFinalChallenge(String appId, String rawChallenge, String rawChannelBinding, String facetId) {
        ChannelBinding channelBinding;

        if(rawChannelBinding != null) {
            channelBinding = new Gson().fromJson(rawChannelBinding, ChannelBinding.class);
        }
        else {
            channelBinding = null;
        }

        FinalChallengeParams fcParams = new FinalChallengeParams(appId, rawChallenge, facetId, channelBinding);
        return fcParams.getFinalChallenge();
    }
}
