/*
 * Drives a UAF request through the clients named in the configured client order. For LOCAL, each
 * version-selected message runs in-process through its engine. For REMOTE, the messages are
 * serialized into a FidoIn and sent to a remote client proxy. processUafRequest builds a
 * UafVersionSelector from the request and starts extension processing for each message. It then
 * tries the clients in order until one succeeds, or runs them all for Dereg, and lets each engine
 * finish its extensions on the response whose upv matches. Failures travel as UafException
 * outcomes and end up in a UafResponseTask, with completion extensions placed in additionalData
 * next to a header-only error response. getDiscoveryData walks the same client order to merge
 * authenticators and UAF versions from local authenticators and the remote client.
 */
package com.dorrotro.android.uaf.framework.service;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.garletra.android.framework.service.Mfac;
import com.garletra.uaf.ver0100.types.OperationHeader;
import com.garletra.uaf.ver0100.types.UafException;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dorrotro.android.client.appsdk.FidoIn;
import com.dorrotro.android.client.appsdk.FidoOut;
import com.dorrotro.android.client.appsdk.IAppSDK;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.uaf.UafAppSDKProxy;
import com.dorrotro.android.client.asm.api.uaf.json.Extension;
import com.dorrotro.android.client.asm.api.uaf.json.Version;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.ConformanceTest;
import com.dorrotro.android.client.utils.IAuthenticatorFilter;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.uaf.framework.service.UafVersionSelector.SupportedMessage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fidoalliance.intent.api.UAFIntentType;
import org.fidoalliance.uaf.client.UAFMessage;

/**
 * The UafProcessor is the main UAF Processor class. This class is the entry point to the UAF processing functionality
 * available in the UAF package.
 */
public class UafProcessor {

    /**
     * Log tag used by every Logger call in this class; it is the simple class name.
     */
    public static final String logTag = UafProcessor.class.getSimpleName().toString();

    /**
     * Runs every supported message through its engine and joins the non-null results into one JSON
     * array. When mRetryOnCancel is set, a CANCELED outcome resets the message map and starts the
     * whole pass again with an empty response array. Any
     * other UafException is thrown again with its extensions.
     */
    public final String processLocal(UafRequestTask uafRequestTask, UafVersionSelector usv) {
        JsonArray fidoResponse = new JsonArray();
        boolean canceled = false;
        List<Extension> uafOperationCompletionExts = null;
        // Each pass starts with a fresh array so a canceled pass leaves no partial responses, and
        // getAvailableMessages is asked again after resetSupportedMessageMap so a retry sees the
        // reset map.
        do {
            canceled = false;
            fidoResponse = new JsonArray();
            List<SupportedMessage> supportedMessages = usv.getAvailableMessages();
            try {
                for (SupportedMessage message : supportedMessages) {
                    // An engine may return null when it has nothing to add for its message, in
                    // which case the array gets no entry for it.
                    JsonElement jm = message.uafEngine.process(uafRequestTask, message.uafMessage, message.authenticators);
                    if (jm != null) {
                        fidoResponse.add(jm);
                    }
                }
            } catch (UafException ex) {
                // Extensions from the latest failure are kept so the final CANCELED outcome after
                // the loop can carry them.
                uafOperationCompletionExts = ex.exts();
                if (ex.error().equals(Outcome.CANCELED)) {
                    usv.resetSupportedMessageMap();
                    canceled = true;
                } else {
                    // Any outcome other than CANCELED ends the loop and the method at once, with
                    // the same error and extensions.
                    throw new UafException(ex.error(), uafOperationCompletionExts);
                }
            }
        } while (uafRequestTask.mRetryOnCancel && canceled);
        // canceled can only be true here when mRetryOnCancel is false, because otherwise the loop
        // would have run again; the cancel is then reported to the caller.
        if (canceled) {
            throw new UafException(Outcome.CANCELED, uafOperationCompletionExts);
        }
        return fidoResponse.toString();
    }

    /**
     * Sends all supported messages to the remote client as one JSON array inside a FidoIn and
     * returns the client's fidoResponse unchanged. Failures become UafExceptions: NOT_INSTALLED
     * when the proxy class cannot be loaded, the init outcome when init fails, PROTOCOL_ERROR when
     * the channel bindings are not a JSON string map, and the client's own status otherwise.
     */
    public final String processRemote(UafRequestTask uafRequestTask, UafVersionSelector usv) {
        IAppSDK client = null;
        try {
            client = new UafAppSDKProxy(IAppSDK.ClientLocation.REMOTE_CLIENT);
        } catch (ClassNotFoundException e) {
            Logger.e(logTag, "Error while processing Uaf request", e);
        }
        // A ClassNotFoundException from the proxy constructor leaves client null, which is
        // reported as NOT_INSTALLED.
        if (client == null) {
            throw new UafException(Outcome.NOT_INSTALLED);
        }
        ResultType initResult = client.init(uafRequestTask.mContext);
        if (initResult != ResultType.SUCCESS) {
            throw new UafException(initResult.getmOutcomeCode());
        }
        JsonArray fidoResponse = new JsonArray();
        Gson gson = new Gson();
        // Unlike processLocal, this uses the whole supported message map rather than
        // getAvailableMessages, and no engine runs here: each message object is written as JSON,
        // and the array becomes the fidoRequest below.
        Collection<SupportedMessage> supportedMessages = usv.getSupportedMessageMap().values();
        for (SupportedMessage message : supportedMessages) {
            fidoResponse.add(gson.toJsonTree(message.uafMessage));
        }
        FidoIn fidoIn = new FidoIn();
        try {
            // The TypeToken keeps the HashMap<String, String> type for Gson, so a bindings string
            // such as {"a":"b"} becomes a one-entry map; malformed JSON is reported as
            // PROTOCOL_ERROR.
            Type stringMap = new TypeToken<HashMap<String, String>>(){}.getType();
            fidoIn.channelBindings = gson.fromJson(uafRequestTask.mChannelBindings, stringMap);
        } catch (JsonSyntaxException e) {
            Logger.e(logTag, "Failed to parse channel bindings", e);
            throw new UafException(Outcome.PROTOCOL_ERROR);
        }
        fidoIn.checkPolicyOnly = uafRequestTask.mCheckPolicy;
        fidoIn.callerActivity = uafRequestTask.mActivity;
        fidoIn.fidoRequest = fidoResponse.toString();
        // The intent name tells the remote client whether to only check policy or to run the
        // operation, matching checkPolicyOnly.
        if (uafRequestTask.mCheckPolicy) {
            fidoIn.uafIntent = UAFIntentType.CHECK_POLICY.name();
        } else {
            fidoIn.uafIntent = UAFIntentType.UAF_OPERATION.name();
        }
        FidoOut fidoOut = client.process(fidoIn);
        if (fidoOut.fidoStatus != ResultType.SUCCESS) {
            List<Extension> exts = null;
            // Tries to recover completion extensions from the "exts" array of responseParams so
            // they travel with the error outcome.
            if (fidoOut.responseParams != null) {
                try {
                    JsonObject responseParams = gson.fromJson(fidoOut.responseParams, JsonObject.class);
                    JsonArray extensions = responseParams.getAsJsonArray("exts");
                    if (extensions != null) {
                        exts = gson.fromJson(gson.toJsonTree(extensions), new TypeToken<List<Extension>>(){}.getType());
                        // This UafException is not one of the types caught just below, so it
                        // leaves the method carrying exts.
                        throw new UafException(fidoOut.fidoStatus.getmOutcomeCode(), exts);
                    }
                } catch (JsonSyntaxException | ClassCastException e) {
                    // ignore
                }
            }
            // Reached when responseParams is null, has no "exts" array, or fails to parse; the
            // status outcome is then thrown without extensions.
            throw new UafException(fidoOut.fidoStatus.getmOutcomeCode());
        }
        return fidoOut.fidoResponse;
    }

    /**
     * Builds the client's discovery data from defaults, the caller app's versionName and, for each
     * entry in the client order, either the local authenticators or the remote client's discovery
     * answer. Authenticators are appended in client order; UAF versions are appended in first-seen
     * order without duplicates.
     */
    public DiscoveryData getDiscoveryData(Activity callerActivity) {
        DiscoveryData discoveryData = new DiscoveryData();

        //Initialize the client info
        discoveryData.clientVendor = "Sample Vendor Co";
        // These defaults hold unless parsing reaches them: versionName "2.3.1" splits on literal
        // dots into 2 and 3, "2" sets major 2 and then fails at index 1 leaving 2.0, and "beta"
        // fails at once leaving 1.0.
        short clientVersionMajor = 1;
        short clientVersionMinor = 0;

        try {
            PackageInfo pInfo = callerActivity.getPackageManager().getPackageInfo(callerActivity.getPackageName(), 0);
            String versionName = pInfo.versionName;
            String[] versionString = versionName.split("\\.");
            clientVersionMajor = new Short(versionString[0]).shortValue();
            clientVersionMinor = new Short(versionString[1]).shortValue();

        } catch (Exception e) {
            Logger.e(logTag, "Failed on getting valid app version, default 1.0 will be used instead");
        }

        discoveryData.clientVersion = new Version(clientVersionMajor, clientVersionMinor);
        discoveryData.availableAuthenticators = new ArrayList<>();
        discoveryData.supportedUAFVersions = new ArrayList<>();

        // clientOrder must be a JSON array of strings; entries are upper-cased before matching,
        // and names other than LOCAL or REMOTE contribute nothing.
        JsonArray clientOrder = Mfac.Instance().getConfig().get(AppSDKConfig.Key.clientOrder).getAsJsonArray();
        for (JsonElement clientElem : clientOrder) {
            String clientLoc = clientElem.getAsString().toUpperCase();

            // Stays null when a client yields nothing, so the merge after the switch skips that
            // client.
            DiscoveryData localDiscoveryData = null;

            switch (clientLoc) {
            case "LOCAL":
                localDiscoveryData = new DiscoveryData();
                // Local versions are all keys of FC_VERSION_SET, sorted newest first with
                // reverseOrder, which needs Version to be Comparable.
                localDiscoveryData.supportedUAFVersions.addAll(UafVersionSelector.FC_VERSION_SET.keySet());
                Collections.sort(localDiscoveryData.supportedUAFVersions, Collections.reverseOrder());

                try {
                    // An exception anywhere in this loop is caught and logged below;
                    // authenticators added before it stay in localDiscoveryData, which is still
                    // merged.
                    List<Authenticator> authenticators = AuthenticatorManager.instance(callerActivity).getAuthenticators();

                    for (Authenticator authenticator : authenticators) {
                        DiscoveryData.Authenticator discoveryAuthenticator = new DiscoveryData.Authenticator();
                        String msg = "Authnr: " + authenticator.getId();
                        Logger.i("ConfigReporter", msg);

                        //Adding supported UAFVersions
                        List<Version> supportedVersions = UafVersionSelector.AS_UPV_SET.get(authenticator.authenticatorInfo.assertionScheme);
                        // An authenticator's versions are those its assertion scheme allows that
                        // its ASM also lists, so the result is the intersection of the two lists.
                        discoveryAuthenticator.supportedUAFVersions.addAll(supportedVersions);
                        discoveryAuthenticator.supportedUAFVersions.retainAll(authenticator.authenticatorInfo.asmVersions);

                        // Authenticators that share no version with their ASM are left out of
                        // discovery.
                        if (discoveryAuthenticator.supportedUAFVersions.isEmpty())
                            continue;

                        // Make sure that title, description are not empty.
                        discoveryAuthenticator.title = authenticator.authenticatorInfo.title;
                        // A null or empty title or description gets the placeholder "title" or
                        // "description", so neither field is ever empty.
                        if (discoveryAuthenticator.title == null || discoveryAuthenticator.title.equals("")) {
                            discoveryAuthenticator.title = "title";
                        }
                        discoveryAuthenticator.aaid = authenticator.authenticatorInfo.aaid;

                        discoveryAuthenticator.description = authenticator.authenticatorInfo.description;
                        if (discoveryAuthenticator.description == null || discoveryAuthenticator.description.equals("")) {
                            discoveryAuthenticator.description = "description";
                        }
                        discoveryAuthenticator.assertionScheme = authenticator.authenticatorInfo.assertionScheme;
                        discoveryAuthenticator.authenticationAlgorithm = authenticator.authenticatorInfo.authenticationAlgorithm;
                        discoveryAuthenticator.attestationTypes = authenticator.authenticatorInfo.attestationTypes;
                        discoveryAuthenticator.userVerification = authenticator.authenticatorInfo.userVerification;
                        discoveryAuthenticator.keyProtection = authenticator.authenticatorInfo.keyProtection;
                        discoveryAuthenticator.matcherProtection = authenticator.authenticatorInfo.matcherProtection;
                        discoveryAuthenticator.attachmentHint = authenticator.authenticatorInfo.attachmentHint;
                        discoveryAuthenticator.isSecondFactorOnly = authenticator.authenticatorInfo.isSecondFactorOnly;
                        discoveryAuthenticator.tcDisplay = authenticator.authenticatorInfo.tcDisplay;
                        discoveryAuthenticator.tcDisplayContentType = authenticator.authenticatorInfo.tcDisplayContentType;
                        discoveryAuthenticator.supportedExtensionIDs = authenticator.authenticatorInfo.supportedExtensionIDs;
                        discoveryAuthenticator.tcDisplayPNGCharacteristics = authenticator.authenticatorInfo.tcDisplayPNGCharacteristics;
                        // PNG characteristics are kept only when the content type is absent or
                        // exactly "image/png".
                        if (discoveryAuthenticator.tcDisplayContentType != null && !discoveryAuthenticator.tcDisplayContentType.equals("image/png"))
                            discoveryAuthenticator.tcDisplayPNGCharacteristics = null;

                        //Add this authenticator to the available Authenticators list
                        localDiscoveryData.availableAuthenticators.add(discoveryAuthenticator);
                    }

                } catch (Exception e) {
                    Logger.e(logTag, "Error while processing UAF discovery", e);
                }
                break;

            case "REMOTE":
                IAppSDK client = null;
                try {
                    client = new UafAppSDKProxy(IAppSDK.ClientLocation.REMOTE_CLIENT);
                } catch (ClassNotFoundException e) {
                    Logger.e(logTag, "Error while getting discovery data", e);
                }
                if (client != null) {
                    FidoOut fidoOut = null;
                    // Discovery initializes the client with the caller activity, whereas
                    // processRemote passes the request's context.
                    ResultType initResult = client.init(callerActivity);
                    if (initResult == ResultType.SUCCESS) {
                        FidoIn fidoIn = new FidoIn();
                        fidoIn.callerActivity = callerActivity;
                        fidoIn.uafIntent = UAFIntentType.DISCOVER.name();
                        fidoOut = client.process(fidoIn);
                        // Remote failures here are silent: if init, the status or the data is
                        // missing, localDiscoveryData stays null and only the other clients
                        // contribute.
                        if (fidoOut.fidoStatus == ResultType.SUCCESS) {
                            if (fidoOut.discoveryData != null) {
                                Gson gson = new Gson();
                                localDiscoveryData = gson.fromJson(fidoOut.discoveryData, DiscoveryData.class);
                            }
                        }
                    }
                }
                // The remote client's vendor and version replace this client's own only when
                // REMOTE is the single entry in the client order.
                if (localDiscoveryData != null && clientOrder.size() == 1) {
                    discoveryData.clientVendor = localDiscoveryData.clientVendor;
                    discoveryData.clientVersion = localDiscoveryData.clientVersion;
                }
                break;
            }

            if (localDiscoveryData != null) {
                discoveryData.availableAuthenticators.addAll(localDiscoveryData.availableAuthenticators);
                // contains relies on Version.equals; for example, local [1.1, 1.0] followed by
                // remote [1.0] still gives [1.1, 1.0].
                for (Version ver : localDiscoveryData.supportedUAFVersions) {
                    if (!discoveryData.supportedUAFVersions.contains(ver)) {
                        discoveryData.supportedUAFVersions.add(ver);
                    }
                }
            }
        }
        return discoveryData;
    }

    /**
     * Entry point for processing UAF hello, reg, auth, dereg messages
     *
     * @param uafRequestTask The requestTask context
     * @return response task with result, return code and data
     */
    public UafResponseTask processUafRequest(UafRequestTask uafRequestTask) {
        // Paths that throw out of this method skip the matching endTimer.
        Logger.startTimer(logTag, "processUafRequest");

        String fidoResponse = null;
        OperationHeader.OperationType operationType = null;
        // FAILURE stands unless a client succeeds or a failure supplies its own outcome.
        Outcome uafResult = Outcome.FAILURE;
        List<Extension> uafOperationCompletionExts = null;
        try {
            boolean doConfirm = false;
            // Any UafException from here through extension finishing lands in the outer catch,
            // which keeps fidoResponse as it was at that moment.
            UafVersionSelector usv = new UafVersionSelector(uafRequestTask);

            Map<Version, SupportedMessage> supportedMessages = usv.getSupportedMessageMap();
            for (SupportedMessage message : supportedMessages.values()) {
                // Each message stores its extension manager for the finishing step; a non-null
                // manager on any message sets doConfirm.
                if ((message.extensionManager = message.uafEngine.startExtensionProcessing(uafRequestTask, message.uafMessage)) != null) {
                    doConfirm = true;
                }
            }

            JsonArray clientOrder = Mfac.Instance().getConfig().get(AppSDKConfig.Key.clientOrder).getAsJsonArray();
            // The map must hold at least one message; the first value's engine decides the
            // operation type for the whole request.
            operationType = supportedMessages.values().iterator().next().uafEngine.getOperationType(supportedMessages.values().iterator().next().uafMessage);

            //If the intent is string value of "DEREGISTER", then processing
            //needs to be done on all the clients.
            boolean isDereg = OperationHeader.OperationType.Dereg.equals(operationType);
            //Whether the next client in the order is tried
            boolean noCapableAuthr = true;

            //Processing starts and goes through all the clients
            for (int i = 0; i < clientOrder.size() && noCapableAuthr; i++) {
                // The loop stops after the first client that succeeds, except for Dereg, which
                // runs on every client; after a failure it continues only for NO_MATCH,
                // NOT_INSTALLED or NOT_COMPATIBLE, or for Dereg.
                try {
                    String clientLoc = clientOrder.get(i).getAsString().toUpperCase();
                    switch (clientLoc) {
                    case "LOCAL":
                        fidoResponse = processLocal(uafRequestTask, usv);
                        break;
                    case "REMOTE":
                        fidoResponse = processRemote(uafRequestTask, usv);
                        break;
                    }
                    // Success clears extensions kept from an earlier client's failure, so a later
                    // success reports no completion extensions.
                    uafResult = Outcome.SUCCESS;
                    uafOperationCompletionExts = null;
                    //Only dereg goes on with the remaining clients
                    noCapableAuthr = isDereg;

                } catch (UafException ex) {
                    Logger.i(logTag, clientOrder.get(i).toString() + " client processing failed.", ex);

                    // Only failures of the first client or of LOCAL set the reported outcome and
                    // extensions: with order [LOCAL, REMOTE], a NO_MATCH from LOCAL followed by
                    // NOT_INSTALLED from REMOTE reports NO_MATCH.
                    if (i == 0 || clientOrder.get(i).getAsString().toUpperCase().equals("LOCAL")) {
                        uafResult = ex.error();
                        uafOperationCompletionExts = ex.exts();
                    }

                    if (ex.error().equals(Outcome.NO_MATCH) ||
                            ex.error().equals(Outcome.NOT_INSTALLED) ||
                            ex.error().equals(Outcome.NOT_COMPATIBLE)) {
                        noCapableAuthr = true;

                    } else {
                        noCapableAuthr = isDereg;
                    }
                }
            }
            // Finishing runs only when some message started extension processing and a client gave
            // a response; each response element is matched back to its message by the upv in its
            // header.
            if (doConfirm && fidoResponse != null) {
                JsonArray fidoResponses = new JsonArray();
                try {
                    JsonParser parser = new JsonParser();
                    JsonArray responseArray = (JsonArray)parser.parse(fidoResponse);
                    for (JsonElement je : responseArray) {
                        JsonObject resp = je.getAsJsonObject();
                        JsonElement headerElement = resp.get("header");
                        if ((headerElement != null) && headerElement.isJsonObject()) {
                            JsonObject header = headerElement.getAsJsonObject();
                            Gson gson = new Gson();
                            JsonElement upvElement = header.get("upv");
                            // Gson maps the header's upv object onto Version; a missing upv gives
                            // null, which is rejected as PROTOCOL_ERROR.
                            Version v = gson.fromJson(upvElement, Version.class);
                            if ((v == null) || (!v.isValid()))
                                throw new UafException(Outcome.PROTOCOL_ERROR, "Invalid UPV.");
                            // A response whose version has no entry in the map, or no extension
                            // manager, is passed through unchanged.
                            SupportedMessage supportedMessage = supportedMessages.get(v);
                            if ((supportedMessage != null) && (supportedMessage.extensionManager != null)) {
                                je = supportedMessage.uafEngine.finishExtensionProcessing(je, supportedMessage.extensionManager);
                            }
                            fidoResponses.add(je);
                        } else {
                            throw new UafException(Outcome.PROTOCOL_ERROR, "Invalid response header.");
                        }
                    }
                    fidoResponse = fidoResponses.toString();
                } catch (JsonParseException e) {
                    Logger.e(logTag, "Failed to parse json", e);
                    throw new UafException(Outcome.PROTOCOL_ERROR);
                }
            }
        } catch (UafException e) {
            // Only the outcome is replaced here; any response and extensions set before the
            // failure are kept.
            Logger.w(logTag, "Error while processing Uaf request: " + e.getMessage());
            uafResult = e.error();
        }

        UAFMessage uafResponseMessage = null;
        if (fidoResponse != null) {
            uafResponseMessage = new UAFMessage();
            uafResponseMessage.uafProtocolMessage = fidoResponse;
            uafResponseMessage.additionalData = null;
        }

        // Completion extensions replace any response message built above, so the result carries
        // the extensions in additionalData and a protocol message made only of the request
        // headers.
        if (uafOperationCompletionExts != null && ! uafOperationCompletionExts.isEmpty()) {
            uafResponseMessage = new UAFMessage();
            JsonObject additionalData = new JsonObject();
            additionalData.add("exts", new Gson().toJsonTree(uafOperationCompletionExts));
            uafResponseMessage.additionalData = additionalData;
            try {
                JsonParser parser = new JsonParser();
                // The request must be a JSON array of objects: [{"header":{...},"fcParams":"..."}]
                // yields [{"header":{...}}]; a parse failure leaves the method as PROTOCOL_ERROR.
                JsonArray request = (JsonArray)parser.parse(uafRequestTask.mUafMessage);
                // In case of failure add only headers from request to error response
                JsonArray errorResponse = new JsonArray();
                // Each entry added to errorResponse is its own resp object holding the header of
                // its request.
                for (JsonElement je : request) {
                    JsonObject  resp = new JsonObject();
                    JsonObject req = je.getAsJsonObject();
                    je = req.get("header");
                    if ((je != null) && resp.isJsonObject()) {
                        resp.add("header", je);
                        errorResponse.add(resp);
                    } else {
                        // An entry without a header is not caught here, so it leaves the method as
                        // PROTOCOL_ERROR.
                        throw new UafException(Outcome.PROTOCOL_ERROR, "Invalid message header.");
                    }
                }
                uafResponseMessage.uafProtocolMessage = errorResponse.toString();
            } catch (JsonParseException e) {
                Logger.e(logTag, "Failed to parse json", e);
                throw new UafException(Outcome.PROTOCOL_ERROR);
            }
        }

        // Conformance logging needs the operation type, so it is skipped when processing failed
        // before the type was known; a null response is logged as an empty string.
        if (operationType != null) {
            String jsonResponse = "";
            if (uafResponseMessage != null) {
                jsonResponse = new Gson().toJson(uafResponseMessage);
            }
            ConformanceTest.logResponse(ConformanceTest.logUafRequest(operationType.name(), uafRequestTask.mUafMessage), jsonResponse );
        }

        Logger.endTimer(logTag, "processUafRequest");

        return new UafResponseTask(uafResponseMessage, uafResult);

    }

    /**
     * Encapsulates a Uaf processing request that comes from the Fido client. Contains
     * the context for the Uaf request.
     */
    public static class UafRequestTask {
        //The message to be processed.
        public final String mUafMessage;
        //The channel bindings
        public final String mChannelBindings;
        //The additionalData
        public final String mAdditionalData;
        //The origin
        public final String mOrigin;
        //Identity of the caller
        public final int mCallingPid;
        /**
         * Together with mCallingPid this identifies the caller, and both appear in toString.
         */
        public final int mCallingUid;
        //The caller context
        public final Context mContext;
        //Identity (package) of the caller
        public final String mCallerPkgName;
        //Check if is local processing
        public final boolean mIsLocal;
        //Whether only the authenticator policy is checked
        public final boolean mCheckPolicy;
        //Caller activity context
        public final Activity mActivity;
        //Whether operations are retried on an Outcome.CANCELED response
        public boolean mRetryOnCancel = false;
        //Show-when-locked flag of the caller
        public boolean mShowWhenLocked = false;
        //List of authenticators filters.
        public List<IAuthenticatorFilter> mAuthenticatorFilters;

        /**
         * The constructor.
         *
         * @param message The Uaf Message to be processed
         * @param origin Application Identity
         * @param callerPkgName The package name of the caller
         * @param callingPid The PID of the caller
         * @param callingUid The UID of the caller
         * @param additionalData additional data of the request
         * @param checkPolicy false when the intent is to process a uaf message, true when the intent is to check for authenticator policy
         * @param isLocal true local processing, false remote
         */
        public UafRequestTask(String message, String channelBindings, String origin, String callerPkgName, int callingPid, int callingUid, Context context, String additionalData, boolean checkPolicy, Activity callerActivity, boolean isLocal) {
            // mRetryOnCancel, mShowWhenLocked and mAuthenticatorFilters are not set by the
            // constructor; they keep false, false and null until assigned on the instance.
            mUafMessage = message;
            mChannelBindings = channelBindings;
            mAdditionalData = additionalData;
            mOrigin = origin;
            mCallingPid = callingPid;
            mCallingUid = callingUid;
            mCheckPolicy = checkPolicy;
            mActivity = callerActivity;
            mContext = context;
            mCallerPkgName = callerPkgName;
            mIsLocal = isLocal;
        }

        @Override
        public String toString() {
            // With checkPolicy true, package com.example.app, PID 1234 and UID 10050 this gives
            // "CHECK_POLICY from com.example.app, PID=1234, UID=10050".
            return (mCheckPolicy ? "CHECK_POLICY " : "") + "from " + mCallerPkgName + ", PID=" + mCallingPid + ", UID=" + mCallingUid;
        }
    }

    /**
     * Encapsulates the response from the UAF processing.
     */

    public static class UafResponseTask {
        //The Uaf response
        public final UAFMessage uafResponseMessage;
        /**
         * Outcome reported with the message; the message can be null, for example when no client
         * produced a response and no completion extensions were returned.
         */
        public final Outcome returnCode;

        public UafResponseTask(UAFMessage message, Outcome returnCode) {
            uafResponseMessage = message;
            this.returnCode = returnCode;
        }

        @Override
        public String toString() {
            // Only the outcome is shown, for example "Status:SUCCESS".
            return "Status:" + returnCode;
        }
    }
}
