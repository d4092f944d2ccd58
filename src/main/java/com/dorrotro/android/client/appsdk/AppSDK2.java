/*
 * Wraps one IAppSDK protocol back end and converts relying-party requests into URL-safe Base64
 * JSON messages, and server messages back into back-end calls. A caller first attaches the back
 * end with addAppSDK. Then initialize calls its init once, and checkAuthPossible, discover and
 * initOperation all call initialize before using it. initOperation builds and encodes the opening
 * Message from SDK, device, app, extension and protocol data. process decodes a server message,
 * fills a FidoIn through prepareProcessing, hands it to the back end and encodes the response,
 * while a static counter tracks overlapping registration and authentication runs across all
 * instances.
 */
package com.dorrotro.android.client.appsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.dorrotro.android.client.appsdk.common.DeviceIDUtil;
import com.dorrotro.android.client.appsdk.jsonapi.App;
import com.dorrotro.android.client.appsdk.jsonapi.Device;
import com.dorrotro.android.client.appsdk.jsonapi.DiscoveryInfo;
import com.dorrotro.android.client.appsdk.jsonapi.Message;
import com.dorrotro.android.client.appsdk.jsonapi.Notify;
import com.dorrotro.android.client.appsdk.jsonapi.Protocol;
import com.dorrotro.android.client.appsdk.jsonapi.ProtocolMessage;
import com.dorrotro.android.client.appsdk.jsonapi.Sdk;
import com.dorrotro.android.client.extension.ExtensionLoader;
import com.dorrotro.android.client.extension.ExtensionManager;
import com.dorrotro.android.client.extension.IExtension;
import com.dorrotro.android.client.extension.IExtensionList;
import com.dorrotro.android.client.extension.IExtensionProcessor;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSDK2 {
    public static final String TAG = "AppSDK2";
    /**
     * Shared by all instances. It is incremented on entry to a REG/AUTH initOperation or an
     * INIT_REG/INIT_AUTH process call that is not a policy check, and decremented in their finally
     * blocks. A value above 1 only logs a warning and never blocks a call.
     */
    public static final AtomicInteger ongoingOperations = new AtomicInteger(0);

    /**
     * Must be set through addAppSDK before any operation runs, because the methods below
     * dereference it without a null check.
     */
    public IAppSDK appSDK = null;
    public ExtensionManager extensionManager;
    /**
     * Only initialize sets this, and only after init reports SUCCESS or ALREADY_INITIALIZED. A
     * failing init leaves it false, so the next call tries init again.
     */
    public boolean initialized = false;
    public final Context context;

    /**
     * The result handed back to callers. initOperation and process set status on every path that
     * returns. message holds URL-safe Base64 JSON only on success, and additionalData is filled
     * only by INIT_* processing.
     */
    public static class ResponseData {
        @Expose public ResultType status;
        @Expose public String message;
        @Expose public JsonObject additionalData; // Additional data from AppSDK as json object
    }

    public enum Operation{
        REG,
        AUTH,
        OOB_REG,
        OOB_AUTH,
        DELETE_REG
    }

    /**
     * Caller input for one operation. When checkPolicy is true, the call is left out of
     * ongoingOperations and the UAF intent becomes CHECK_POLICY. OOBData is required for OOB
     * operations and rejected for all others.
     */
    public static class RPData {
        @Expose public Map<String, String> channelBindings;
        public Activity callerActivity;
        public IExtensionList extensions;
        @Expose public boolean checkPolicy;
        @Expose public String origin;
        public boolean remote;
        @Expose public String OOBData;
        /**
         * While false, addProtocol removes discoveryInfo from the UAF protocol entry it sends.
         */
        public boolean sendDiscoveryInfo = false;
    }

    /**
     * Loads the extension processors from the application context and wraps them in the
     * ExtensionManager that runExtensions uses; no back end is attached yet.
     */
    public AppSDK2(Context context) {
        this.context = context.getApplicationContext();
        List<IExtensionProcessor> extProcessors =
            ExtensionLoader.getInstance(this.context).loadExtensions();
        extensionManager = new ExtensionManager(extProcessors);
        Logger.i("ConfigReporter", "AppSDK version: V2");
    }

    /**
     * Synchronized, so concurrent callers run init one at a time, and once it succeeds later calls
     * return at once. ALREADY_INITIALIZED counts as success. Any other result is thrown as an
     * AppSDKException carrying that ResultType.
     */
    public final synchronized void initialize() {
        if (initialized)
            return;
        ResultType res = appSDK.init(context);
        if (res == ResultType.SUCCESS || res == ResultType.ALREADY_INITIALIZED)
            initialized = true;
        else
            throw new AppSDKException(res);
    }

    /**
     * Allows one back end per instance; a second call throws, even with the same object. It
     * returns this so calls can be chained, as in new AppSDK2(ctx).addAppSDK(sdk).
     */
    public AppSDK2 addAppSDK(IAppSDK appSDK) {
        if (this.appSDK != null)
            throw new AppSDKException(ResultType.ALREADY_INITIALIZED, "Only one AppSDK instance "
                                      + "allowed per AppSDK2");
        this.appSDK = appSDK;
        return this;
    }

    public void cancel() {

    }

    /**
     * Returns if Authentication is possible using the UAF client
     * 
     * @param callerActivity Activity from which the operation is called
     * @param appID App ID provided by server in discovery data  
     * @return ResultType value indicating if the authentication can be done on the 
     * client.
     */
    public ResultType checkAuthPossible(Activity callerActivity, String appID) {
        return checkAuthPossible(callerActivity, appID, null);
    }

    /**
     * Returns if Authentication is possible using the UAF client.
     * 
     * @param callerActivity Activity from which the operation is called
     * @param appID App ID provided by server in discovery data
     * @param policy UAF policy JSON to check against, or null for the default policy
     * @return ResultType value indicating if the authentication can be done on the 
     * client.
     */
    public ResultType checkAuthPossible(Activity callerActivity, String appID, 
                                        String policy) {
        // Initialization failures are returned as their ResultType rather than thrown, so this
        // overload reports problems instead of raising them.
        try {
            initialize();
        } catch(AppSDKException ex) {
            return ex.getResultType();
        }
        return appSDK.checkAuthPossible(callerActivity, appID, policy);
    }

    /**
     * Only the UAF back end produces data here. For any other protocol type, or a status other
     * than SUCCESS, the result stays null. Unlike checkAuthPossible, an init failure escapes as an
     * AppSDKException.
     */
    public JSONObject discover(Activity callerActivity) {
        initialize();

        JSONObject result = null;

        switch (appSDK.getProtocolType()) {
            case UAF:
                FidoIn in = new FidoIn();
                in.uafIntent = "DISCOVER";
                in.callerActivity = callerActivity;
                FidoOut out = appSDK.process(in);
                if (out.fidoStatus == ResultType.SUCCESS) {
                    try {
                        // discoveryData must be the text of a JSON object; a parse error is
                        // rethrown as FAILURE.
                        result = new JSONObject(out.discoveryData);
                    } catch (JSONException e) {
                        throw new AppSDKException(ResultType.FAILURE, "Invalid Discovery Data");
                    }
                }
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Builds a new DeviceIDUtil from the application context on each call.
     */
    public String getDeviceId(){
        return new DeviceIDUtil(context).getDeviceId();
    }

    /**
     * Remove all the local registrations for specific app.
     * <p>
     * The operation must be used in the case if the user removed 
     * the app and wanted to remove all local registrations 
     * of the given app.
     * 
     * @param callerActivity Activity from which the operation is called.
     * @param appID ID of the application to remove local registrations for. 
     * @param aaid AAID of the authenticator to clear; null leaves the AAID empty.
     */
    public void clearLocalRegistrations(Activity callerActivity, String appID, String aaid) {
        // A null appID only logs and returns; the back end is neither initialized nor called.
        if (appID == null) {
            Logger.e(TAG, "AppId is set null");
            return;
        }

        String uafDeleteReg;
        RPData rpData = new RPData();
        rpData.callerActivity = callerActivity;
        rpData.checkPolicy = false;
        
        // All four channel-binding keys are present with null values. prepareProcessing later
        // copies this map into FidoIn as it is.
        rpData.channelBindings = new HashMap<String, String>();
        rpData.channelBindings.put("serverEndPoint", null);
        rpData.channelBindings.put("tlsServerCertificate", null);
        rpData.channelBindings.put("cid_pubkey", null);
        rpData.channelBindings.put("tlsUnique", null);

        // The returned ResponseData is ignored. The call still initializes the back end and runs
        // UAF discovery through addProtocol before the message below is processed.
        initOperation(Operation.DELETE_REG, rpData);
        // The Dereg message is nested JSON inside a JSON string, hence the double escaping. The
        // aaid fills the aaid slot and becomes an empty string when null. appID and aaid are
        // inserted without escaping, so a quote in either one would break the JSON.
        uafDeleteReg = String.format(
            "{\"protocolMessages\":[" +
                "{\"protocol\":\"uaf_1.0\"," +
                "\"protocolMessage\":\"[{\\\"header\\\":{\\\"upv\\\":{\\\"major\\\":1,\\\"minor\\\":0}," + 
                "\\\"op\\\":\\\"Dereg\\\"," + 
                "\\\"appID\\\":\\\"%s\\\"}," + 
                "\\\"authenticators\\\":[{\\\"aaid\\\":\\\"%s\\\",\\\"keyID\\\":\\\"\\\"}]}]\"}],\"version\":\"1.0\"," + 
                "\"operation\":\"DELETE_REG\",\"protocol\":\"uaf_1.0\"}",
                appID,
                aaid != null ? aaid : "");

        // Encoded the same way process decodes it: UTF-8 bytes, URL-safe Base64, no line wraps.
        uafDeleteReg = new String(
            Base64.encode(uafDeleteReg.getBytes(Charsets.utf8Charset), Base64.NO_WRAP | Base64.URL_SAFE),
            Charsets.utf8Charset);

        // Here process sees operation DELETE_REG and sends each protocolMessages entry to the back
        // end, and its result is ignored as well. A null callerActivity makes prepareProcessing
        // throw IllegalArgumentException.
        process(rpData, uafDeleteReg);
    }

    /**
     * Builds the first message of an operation and returns it, URL-safe Base64 encoded, in
     * ResponseData.message. OOB data is checked before initialize runs, so a mismatch fails
     * without touching the back end. An IllegalArgumentException is not caught here, but the
     * finally block still runs.
     */
    public ResponseData initOperation(Operation operation, RPData data) {
        ResponseData result = new ResponseData();
        boolean regOrAuth = false;
        try {
            Logger.i(TAG, "Init called for operation: " + operation.name());
            // Policy checks and operations other than REG/AUTH are not counted. regOrAuth records
            // whether this call incremented the counter, so the finally block decrements exactly
            // once, including on an early return.
            if (!data.checkPolicy && (operation.equals(Operation.REG) ||
                                      operation.equals(Operation.AUTH))) {
                int numOngoing = ongoingOperations.incrementAndGet();
                regOrAuth = true;
                if (numOngoing > 1)
                    Logger.w(TAG, "Overlapping Init. Ongoing operations: " + numOngoing);
            }

            if (operation.equals(Operation.OOB_AUTH) || operation.equals(Operation.OOB_REG)) {
                if (data.OOBData == null)
                    throw new IllegalArgumentException("OOB data not provided for OOB operation");

                // For example, OOBData "r|token" parses to OOB_REG, so it is accepted only when
                // operation is OOB_REG; asking for OOB_AUTH with it throws.
                Operation oobOper = parseOobOperation(data.OOBData);
                if (!operation.equals(oobOper))
                    throw new IllegalArgumentException(
                        "OOB data operation code does not match requested operation type");
            }
            else if (data.OOBData != null)
                throw new IllegalArgumentException(
                    "OOB data should not be provided for non OOB operation");

            // Runs after the argument checks. An init failure arrives as an AppSDKException and
            // becomes result.status in the catch below.
            initialize();
            Message msg = new Message();
            // The message format version 1.0 and SDK version 1.3 are fixed, and prepareProcessing
            // writes the same values into responses.
            msg.version = "1.0";
            msg.sdk = new Sdk();
            msg.sdk.version = "1.3";
            msg.device = new Device(context);
            msg.app = new App(context);
            msg.oobData = data.OOBData;
            // DELETE_REG skips the init-phase extensions. For other operations, each extension
            // left with non-null data is copied into msg.extensions.
            if (!operation.equals(Operation.DELETE_REG)) {
                runExtensions(new ExtensionList(), msg, IExtensionProcessor.ExtensionOpType.init);
            }
            Logger.i("ConfigReporter", "DeviceInfo : " + msg.device.info);
            addProtocol(msg, data);
            // An empty protocol list yields NOT_INSTALLED for every operation except DELETE_REG,
            // which falls back to a UAF 1.0 entry so the deletion message can still be built.
            if (msg.sdk.protocols.isEmpty()) {
                if (operation != Operation.DELETE_REG) {
                    result.status = ResultType.NOT_INSTALLED;
                    return result;
                }
                else msg.sdk.protocols.add(new Protocol(ProtocolType.UAF, "1.0"));
            }
            // Only fields marked @Expose, in Message and in its nested types, are written here.
            // process serializes with a plain Gson instead.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            String jsonMsg = gson.toJson(msg,Message.class);
            jsonMsg = new String(Base64.encode(jsonMsg.getBytes(Charsets.utf8Charset),
                        Base64.NO_WRAP | Base64.URL_SAFE), Charsets.utf8Charset);
            result.status = ResultType.SUCCESS;
            result.message = jsonMsg;

        } catch (AppSDKException e) {
            Logger.e(TAG, e.getMessage());
            result.status = e.getResultType();
        } finally {
            if (regOrAuth)
                ongoingOperations.decrementAndGet();
        }
        return result;
    }

    /**
     * Decodes a URL-safe Base64 server message, runs finish-phase extensions, and dispatches on
     * its operation ID. The decoding, parsing, extension run and valueOf all happen before the try
     * block, so their errors reach the caller instead of becoming a status. An unknown operation
     * string makes valueOf throw IllegalArgumentException.
     */
    public ResponseData process(RPData data, String intent) {
        Message requestMsg = new Message();
        Message responseMsg = new Message();
        FidoIn in = new FidoIn();

        String jsonMsg = new String(
            Base64.decode(intent.getBytes(Charsets.utf8Charset), Base64.URL_SAFE),
            Charsets.utf8Charset);

        requestMsg.copy(new Gson().fromJson(jsonMsg, Message.class));
        List<Extension> extensions = requestMsg.extensions;
        ExtensionList extList = extensions == null ? new ExtensionList()
                                                   : new ExtensionList(extensions);
        // Extensions named in the request go through the finish phase, and those that end with
        // non-null data are attached to responseMsg.
        runExtensions(extList, responseMsg, IExtensionProcessor.ExtensionOpType.finish);

        Message.OperationID operId = Message.OperationID.valueOf(requestMsg.operation);
        ResponseData result = new ResponseData();
        boolean regOrAuth = false;
        try {
            if (!data.checkPolicy && (operId.equals(Message.OperationID.INIT_REG) ||
                                      operId.equals(Message.OperationID.INIT_AUTH))) {
                int numOngoing = ongoingOperations.incrementAndGet();
                regOrAuth = true;
                if (numOngoing > 1)
                    Logger.w(TAG, "Overlapping process. Ongoing operations: " + numOngoing);
            }

            // Starts at SUCCESS, so prepareProcessing only overwrites it for NOT_COMPATIBLE; other
            // problems there are thrown.
            result.status = ResultType.SUCCESS;
            prepareProcessing(data, requestMsg, responseMsg, in, result);
            if (result.status != ResultType.SUCCESS)
                return result;

            Logger.i(TAG, "Processing " + operId);
            switch (operId) {
                case INIT_OOB_REG:
                case INIT_OOB_AUTH:
                case INIT_REG:
                case INIT_AUTH: {
                    // When the request names a push sender ID, the registration ID it resolves to
                    // goes into responseMsg.notify. A null or empty ID adds nothing.
                    String pushRegId = getPushNotificationRegId(requestMsg);
                    if (pushRegId != null && pushRegId.length() > 0) {
                        responseMsg.notify = new Notify();
                        responseMsg.notify.gcm = new Notify.NotificationID();
                        responseMsg.notify.gcm.id = pushRegId;
                    }

                    // The request's server block is carried into the response unchanged.
                    in.fidoRequest = requestMsg.protocolMessage;
                    responseMsg.server = requestMsg.server;
                    FidoOut out = appSDK.process(in);
                    result.status = out.fidoStatus;

                    // responseParams is parsed whatever the status, so additionalData can be
                    // present even on failure, while message is set only on SUCCESS.
                    result.additionalData = new Gson().fromJson(out.responseParams,
                                                                JsonObject.class);
                    if (out.fidoStatus.equals(ResultType.SUCCESS)) {
                        responseMsg.protocolMessage = out.fidoResponse;
                        // Encoded with a plain Gson and URL-safe Base64 without wraps, the same
                        // format process decodes.
                        String json = new Gson().toJson(responseMsg, Message.class);
                        result.message = new String(
                            Base64.encode(json.getBytes(Charsets.utf8Charset), Base64.NO_WRAP | Base64.URL_SAFE),
                            Charsets.utf8Charset);
                    }
                    break;
                }
                case FINISH_OOB_REG:
                case FINISH_OOB_AUTH:
                case FINISH_REG:
                case FINISH_AUTH: {
                    // The server may request a deregistration as a new operation
                    if(requestMsg.server != null && requestMsg.server.newOperation != null &&
                       requestMsg.server.newOperation.equals(
                            Message.OperationID.DELETE_REG.name()) && requestMsg.server.protocolMessage != null){
                        Logger.i(TAG, "Processing new operation " + Message.OperationID.DELETE_REG.name());
                        // Only the nested server.protocolMessage is processed, and in.uafIntent
                        // keeps the value prepareProcessing set. Any other newOperation value
                        // leaves the status at SUCCESS.
                        in.fidoRequest = requestMsg.server.protocolMessage;
                        FidoOut out = appSDK.process(in);
                        result.status = out.fidoStatus;
                    }
                    else
                        result.status = ResultType.SUCCESS;
                    break;
                }
                case DELETE_REG: {
                    if (requestMsg.protocolMessages != null &&
                        requestMsg.protocolMessages.size() > 0) {
                        FidoOut out;
                        // The status starts at SUCCESS and keeps the first failing message's
                        // result, so a later success does not hide an earlier failure. An empty
                        // list leaves the status at SUCCESS.
                        for (ProtocolMessage pm: requestMsg.protocolMessages) {
                            // The intent is set again for each message: UAF uses UAF_OPERATION and
                            // FIDO2 uses DELETE_REG. Other protocol types leave it null, because
                            // prepareProcessing returns before setting an intent for DELETE_REG.
                            if (appSDK.getProtocolType() == ProtocolType.UAF)
                                in.uafIntent = "UAF_OPERATION";
                            else if (appSDK.getProtocolType() == ProtocolType.FIDO2)
                                in.uafIntent = Message.OperationID.DELETE_REG.name();

                            in.fidoRequest = pm.protocolMessage;
                            out = appSDK.process(in);
                            if (result.status == ResultType.SUCCESS &&
                                !out.fidoStatus.equals(ResultType.SUCCESS)) {
                                result.status = out.fidoStatus;
                            }
                        }
                    }
                    break;
                }
                default: {
                    // IllegalArgumentException is not an AppSDKException, so it escapes the catch
                    // below; the finally block still runs.
                    throw new IllegalArgumentException("Operation id " + operId + 
                                                       " is not supported");
                }
            }
        } catch (AppSDKException e) {
            Logger.e(TAG, e.getMessage());
            result.status = e.getResultType();
        } finally {
            if (regOrAuth)
                ongoingOperations.decrementAndGet();
        }

        return result;
    }

    /**
     * Loads PushNotificationProcessor by reflection. If the class is absent, it logs at info level
     * and returns null. If the class exists but has no Context constructor or getRegId(String), or
     * the call fails, a RuntimeException wraps the cause. Without a non-empty sender ID the result
     * is null.
     */
    public final String getPushNotificationRegId(Message requestMsg) {
        String result = null;
        String pushNotificationSenderId = null;
        if (requestMsg.notify != null && requestMsg.notify.gcm != null)
            pushNotificationSenderId = requestMsg.notify.gcm.senderID;
        if (pushNotificationSenderId != null &&
            pushNotificationSenderId.length() != 0) {
            Class<?> cl = null;
            try {
                cl = Class.forName(
                        "com.dorrotro.android.client.oobsdk.service.PushNotificationProcessor");
            } catch (ClassNotFoundException e) {
                Logger.i(TAG, "Do not get PN registration ID", e);
                return null;
            }
            try {

                Object instance = cl
                        .getConstructor(Context.class)
                        .newInstance(context);
                Method m = cl.getMethod("getRegId", String.class);
                result = (String)m.invoke(instance, pushNotificationSenderId);
            } catch (NoSuchMethodException | InstantiationException |
                    IllegalAccessException | InvocationTargetException e) {
                throw new RuntimeException("Failed to get PN registration ID", e);
            }
        }
        return result;
    }

    /**
     * Maps the operation token in OOB data to an Operation. The token is the first of exactly two
     * '|'-separated parts, or the second of three or more. For example, "x|a|y" gives "a" and
     * OOB_AUTH. split drops trailing empty parts, so "r|" counts as one part and throws
     * SERVER_ERROR.
     */
    public final Operation parseOobOperation(String OOBData) {
        Operation result;
        String tokenStr;

        String[] splitParts = OOBData.split("\\|");
        if (splitParts.length == 2)
            tokenStr = splitParts[0];
        else if (splitParts.length > 2)
            tokenStr = splitParts[1];
        else
            throw new AppSDKException(ResultType.SERVER_ERROR, "Invalid OOB data structure");

        switch (tokenStr) {
            case "r":
                result = Operation.OOB_REG;
                break;
            case "a":
                result = Operation.OOB_AUTH;
                break;
            default:
                throw new AppSDKException(ResultType.SERVER_ERROR,
                                          "Not supported operation code in OOB data");
        }
        return result;
    }

    /**
     * Replaces msg.sdk.protocols with a fresh list, so an empty list afterwards means no usable
     * protocol, which initOperation checks. UAF adds an entry only when discovery succeeds and
     * reports at least one UAF version; FIDO2 always adds version 1.0.
     */
    public final void addProtocol(Message msg, RPData data) {
        msg.sdk.protocols = new ArrayList<>();

        switch (appSDK.getProtocolType()) {
            case UAF:
                FidoIn in = new FidoIn();
                in.uafIntent = "DISCOVER";
                in.callerActivity = data.callerActivity;
                in.remote = data.remote;
                FidoOut out = appSDK.process(in);
                if (out.fidoStatus != ResultType.SUCCESS)
                    break;

                DiscoveryInfo discoveryInfo = new Gson().fromJson(out.discoveryData,
                                                                  DiscoveryInfo.class);
                if (discoveryInfo.supportedUAFVersions.isEmpty())
                    break;

                // The multiProtocolSupport setting is read as a boolean and passed to the Protocol
                // constructor together with the discovery info.
                boolean multiStack = AppSDKConfig.getInstance(context)
                                                 .get(AppSDKConfig.Key.multiProtocolSupport).getAsBoolean();
                Protocol p = new Protocol(multiStack, ProtocolType.UAF,
                                          discoveryInfo);
                if (!data.sendDiscoveryInfo)
                    p.discoveryInfo = null;
                msg.sdk.protocols.add(p);
                break;
            case FIDO2:
                msg.sdk.protocols.add(new Protocol(ProtocolType.FIDO2, "1.0"));
                break;
            default:
                break;
        }
    }

    /**
     * Each array element must be an object with id, data and fail_if_unknown members; data is read
     * as a string and fail_if_unknown as a boolean. Both the config defaults and the caller's
     * extensions pass through here.
     */
    public final void addExtensions(IExtensionList extensionList, JsonArray extensionsList) {
        for (int i = 0; i < extensionsList.size(); i++) {
            JsonObject json = extensionsList.get(i).getAsJsonObject();
            extensionList.addExtension(json.get("id").getAsString(), json.get("data").getAsString(),
                                       json.get("fail_if_unknown").getAsBoolean());
        }
    }

    /**
     * Validates the request and copies RPData into the FidoIn. NOT_COMPATIBLE is reported through
     * result.status, while a null callerActivity or a missing operation or protocol throws.
     * Extensions are added in order, config defaults first and then the caller's. DELETE_REG
     * returns before the response protocol and intent are set.
     */
    public final void prepareProcessing(RPData data, Message requestMsg,
                                   Message responseMsg, FidoIn in, ResponseData result) {
        if (data.callerActivity == null)
            throw new IllegalArgumentException("RpData.callerActivity is null");

        // Check version
        if (!requestMsg.version.equals("1.0")) {
            result.status = ResultType.NOT_COMPATIBLE;
            return;
        }

        // Check operation
        if (requestMsg.operation == null ||
            (requestMsg.protocol == null &&
            !requestMsg.operation.equals(Operation.DELETE_REG.name())))
            throw new AppSDKException(ResultType.PROTOCOL_ERROR, 
                "Operation or protocol is null");

        responseMsg.version = "1.0";
        responseMsg.sdk = new Sdk();
        responseMsg.sdk.version = "1.3";
        responseMsg.device = new Device(context);
        responseMsg.app = new App(context);
        in.channelBindings = data.channelBindings;
        in.checkPolicyOnly = data.checkPolicy;
        in.origin = data.origin;
        in.callerActivity = data.callerActivity;
        in.remote = data.remote;
        in.extensions = new ExtensionList();
        JsonElement defExt = AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.defaultExtensions);
        if (defExt != null) {
            JsonArray defaultExtensions = defExt.getAsJsonArray();
            if (defaultExtensions.size() > 0)
                addExtensions(in.extensions, defaultExtensions);
        }

        // Add extensions from the application
        if (data.extensions != null) {
            // The caller's extensions are serialized to a JSON tree as IExtension objects and read
            // back through addExtensions, so each must serialize to id, data and fail_if_unknown
            // members.
            JsonArray extensionList =
                new Gson()
                    .toJsonTree(data.extensions.getExtensions(),
                                new TypeToken<ArrayList<IExtension>>(){}.getType())
                    .getAsJsonArray();
            addExtensions(in.extensions, extensionList);
        }

        if (requestMsg.operation.equals(Operation.DELETE_REG.name()))
            return;

        responseMsg.protocol = requestMsg.protocol;
        switch (appSDK.getProtocolType()) {
            case UAF:
                // With checkPolicy set, the UAF back end receives CHECK_POLICY instead of
                // UAF_OPERATION.
                in.uafIntent = in.checkPolicyOnly ? "CHECK_POLICY" : "UAF_OPERATION";
                break;
            case FIDO2:
                /* For FIDO2 the operation ID is used as the intent */
                in.uafIntent = requestMsg.operation;
                break;

            default:
                break;
        }
    }

    /**
     * Calls the manager's start and then finish on the same list, with EXT_OP_TYPE set to op. It
     * then appends each extension whose data is non-null to mes.extensions, creating the list on
     * first use. If there are no such extensions, mes.extensions is left as it was.
     */
    public final void runExtensions(ExtensionList extensions, Message mes,
                               IExtensionProcessor.ExtensionOpType op) {
        HashMap<IExtensionProcessor.ExtProcParamKey, String> values = new HashMap<>();

        values.put(IExtensionProcessor.ExtProcParamKey.EXT_OP_TYPE, op.name());
        extensionManager.start(extensions, values);
        extensionManager.finish(extensions, values);

        for (Extension extension: extensions.getExtensions()) {
            if (extension.getData() != null) {
                if (mes.extensions == null) {
                    mes.extensions = new ArrayList<>();
                }
                mes.extensions.add(extension);
            }
        }
    }

}
