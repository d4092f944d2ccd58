/*
 * Runs FIDO registration, authentication, transaction, registration listing, deletion and QR-based
 * registration against a REST server by pairing ClientAPI (the local client SDK) with an
 * IRestClient. Each flow builds an RPData with buildRPData and asks clientAPI for an operation
 * message. It then sends that message as an INIT request and feeds the server's reply to
 * clientAPI.processResponse. Outside a policy check, it sends the processed message back in a
 * FINISH request. RestParams carries session data, session keys and extras into each send, and the
 * flows read channel bindings, session data, TLS certificate and state cookie back from it
 * afterwards. Failures surface as AppSDKException carrying a ResultType.
 */
package com.dorrotro.android.client.appsdk_plus;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dorrotro.android.client.appsdk.AppSDK2;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ExtensionList;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.common.DeviceIDUtil;
import com.dorrotro.android.client.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that implements the IAppSDKPlus methods and serves as primary abstraction
 * layer to provide FIDO related functionalities.
 */
public class AppSDKPlus extends IAppSDKPlus
{
    public static final String logTag = AppSDKPlus.class.getSimpleName();

    /**
     * Created with the config's protocol type; its local SDK is only initialised on the first call
     * that needs it.
     */
    public final ClientAPI clientAPI;
    public final IRestClient restClient;

    public AppSDKPlus(AppSdkPlusConfig config, Context context)
    {
        super(config, context);
        clientAPI = new ClientAPI().setProtocolType(config.protocolType);
        // Uses the inherited mContext and mAppSdkPlusConfig rather than the constructor arguments,
        // so it relies on the super call having run first.
        restClient = RestClientFactory.getInstance().createRestClient(mContext, mAppSdkPlusConfig.restClientParams);
    }

    /**
     * Delegates to ClientAPI.discover, which initialises the SDK on first use and throws FAILURE
     * instead of returning null.
     */
    public JSONObject discover(Activity activity)
    {
        JSONObject discInfo = clientAPI.discover(activity);
        Logger.i(logTag, "Discovery Data: " + discInfo);
        return discInfo;
    }

    /**
     * Extensions are parsed only for real operations (checkPolicy false) when extras holds an
     * "extensions" JSON array string. For example,
     * "[{\"id\":\"a\",\"data\":\"b\",\"fail_if_unknown\":false}]" yields one extension, while "[]"
     * leaves client.extensions unset.
     */
    public final AppSDK2.RPData buildRPData(Activity activity, boolean checkPolicy, boolean sendDiscoveryInfo, HashMap<String, String> extras)
    {
        // All four binding keys start out present with null values; runRegistration and
        // runAuthentication later replace the map with what the rest client put into RestParams.
        Map<String, String> channelBindings = new HashMap<>();
        channelBindings.put("serverEndPoint", null);
        channelBindings.put("tlsServerCertificate", null);
        channelBindings.put("cid_pubkey", null);
        channelBindings.put("tlsUnique", null);

        AppSDK2.RPData client = new AppSDK2.RPData();
        client.channelBindings = channelBindings;
        client.callerActivity = activity;
        client.checkPolicy = checkPolicy;
        client.sendDiscoveryInfo = sendDiscoveryInfo;
        client.remote = mAppSdkPlusConfig.remote;

        if(!checkPolicy && extras != null && extras.get("extensions") != null)
        {
            try
            {
                JSONArray array = new JSONArray(extras.get("extensions"));
                if(array.length() > 0)
                {
                    client.extensions = new ExtensionList();
                    for(int i=0; i<array.length(); i++)
                    {
                        JSONObject extensionJson = array.getJSONObject(i);
                        // Each element needs id, data and fail_if_unknown. A missing key throws
                        // JSONException, which is only printed, so extensions added before that
                        // element stay and the remaining ones are skipped.
                        client.extensions.addExtension(extensionJson.getString("id"), extensionJson.getString("data"), extensionJson.getBoolean("fail_if_unknown"));
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return client;
    }

    /**
     * Two round trips: INIT_REG and then FINISH_REG to the registration URL. It returns null when
     * client.checkPolicy is set, because the flow stops after the first response has been
     * processed.
     */
    public final AuthenticationData runRegistration(SessionData sessionData, AppSDK2.RPData client, HashMap<String, String> extras)
    {
        String operationMessage = clientAPI.buildOperationMessage(AppSDK2.Operation.REG, client);
        String requestId = UUID.randomUUID().toString();
        JsonObject initRegReqObj = new RestRequest()
                                       .setOperation("INIT_REG")
                                       .setCorrelationId(requestId)
                                       .setRequest(operationMessage).toJSON();
        RestParams params = new RestParams()
                .setServerUrl(mAppSdkPlusConfig.regServerURL)
                .setSessionData(sessionData)
                .setSessionKeys(mSessionKeys).setExtras(extras);
        JsonObject response = restClient.sendRequest(initRegReqObj, params);
        RestResponse initRegRespObj = RestResponse.fromJSON(response);
        // The INIT step accepts only the plain success code, while the FINISH step below also
        // accepts the optional-check code.
        if (RestResponse.UAF_SUCCESS_STATUS_CODE.equals(initRegRespObj.getStatusCode()) == false) //STATUS
        {
            throw new AppSDKException(ResultType.SERVER_ERROR);
        }

        String message = initRegRespObj.getMessage();
        if (message == null)
        {
            throw new AppSDKException(ResultType.SERVER_ERROR);
        }

        // Bindings captured during the INIT send must be on the client before processResponse,
        // which builds the FIDO reply from them.
        client.channelBindings = params.getChannelBindings();
        String fidoMessage = clientAPI.processResponse(message, client);

        // Policy checks end here, so the check*Possible callers receive null and discard it.
        if (client.checkPolicy)
        {
            return null;
        }

        //Finish Operation
        JsonObject finishRegReqObj = new RestRequest()
                .setOperation("FINISH_REG")
                .setRequest(fidoMessage).toJSON();
        // A fresh RestParams is used, so the bindings and session data read below come from the
        // FINISH send, not the INIT one.
        params = new RestParams()
                .setServerUrl(mAppSdkPlusConfig.regServerURL)
                .setSessionData(sessionData)
                .setSessionKeys(mSessionKeys).setExtras(extras);
        response = restClient.sendRequest(finishRegReqObj, params);
        initRegRespObj = RestResponse.fromJSON(response);
        message = initRegRespObj.getMessage();
        // The FINISH reply may carry a message. If it does, the message is processed before the
        // status check, and its result string is ignored.
        if(message != null) {
            if(params.getChannelBindings() != null) {
                client.channelBindings = params.getChannelBindings();
            }
            clientAPI.processResponse(message, client);
        }
        String statusReg = initRegRespObj.getStatusCode();
        if (!RestResponse.UAF_SUCCESS_STATUS_CODE.equals(statusReg) && !RestResponse.UAF_SUCCESS_OPTIONAL_CHECK.equals(statusReg))
        {
            throw new AppSDKException(ResultType.SERVER_ERROR);
        }

        // Session data is taken from the FINISH params, so it reflects whatever the rest client
        // stored there during the last send.
        AuthenticationData authData = new AuthenticationData();
        authData.sessionData = params.getSessionData();
        authData.additionalInfo = initRegRespObj.getAdditionalInfo();
        return authData;

    }

    /**
     * Same two-step shape as runRegistration, against the authentication URL. transactionID is
     * null for plain authentication and required for transactions, and the INIT status code is
     * mapped to specific ResultTypes.
     */
    public final AuthenticationData runAuthentication(SessionData sessionData, String transactionID, AppSDK2.RPData client, HashMap<String, String> extras)
    {
        String operationMessage = clientAPI.buildOperationMessage(AppSDK2.Operation.AUTH, client);
        String requestId = UUID.randomUUID().toString();
        JsonObject initAuthReqObj = new RestRequest()
                .setOperation("INIT_AUTH")
                .setRequest(operationMessage)
                .setTransactionId(transactionID)
                .setCorrelationId(requestId).toJSON();
        RestParams params = new RestParams()
                .setServerUrl(mAppSdkPlusConfig.authServerURL)
                .setSessionData(sessionData)
                .setSessionKeys(mSessionKeys).setExtras(extras);
        JsonObject response = restClient.sendRequest(initAuthReqObj, params);
        RestResponse initAuthRespObj = RestResponse.fromJSON(response);
        String status = initAuthRespObj.getStatusCode();
        if (!RestResponse.UAF_SUCCESS_STATUS_CODE.equals(status)) //STATUS
        {
            // Only the two known codes get their own result. Any other non-success code, including
            // null, becomes SERVER_ERROR.
            if(RestResponse.UAF_NO_REGISTRATIONS_STATUS_CODE.equals(status))
            {
                throw new AppSDKException(ResultType.SERVER_USER_NOT_FOUND);
            }
            else if(RestResponse.UAF_REG_NOTFOUND_STATUS_CODE.equals(status))
            {
                throw new AppSDKException(ResultType.SERVER_REG_NOT_FOUND);
            }
            throw new AppSDKException(ResultType.SERVER_ERROR); //default error
        }

        String message = initAuthRespObj.getMessage();
        if (message == null)
        {
            throw new AppSDKException(ResultType.SERVER_ERROR);
        }

        // Unlike registration, the existing bindings are kept when the INIT send produced none.
        if(params.getChannelBindings() != null)
        {
            client.channelBindings = params.getChannelBindings();
        }
        String fidoMessage = clientAPI.processResponse(message, client);

        if (client.checkPolicy)
        {
            return null;
        }
        // The TLS certificate, state cookie and server-supplied additionalData from the INIT
        // exchange are carried into the FINISH request.
        String tlsCert = params.getTlsCert();
        String additionalData = initAuthRespObj.getAdditionalData();
        List<String> stateCookie = params.getStateCookie();
        String finishServerUrl = initAuthRespObj.getFinishServerUrl();
        // The server may direct the FINISH step to another URL; a null or empty value falls back
        // to authServerURL.
        if(finishServerUrl == null || finishServerUrl.isEmpty())
        {
            finishServerUrl = mAppSdkPlusConfig.authServerURL;
        }

        JsonObject finishAuthReqObj = new RestRequest()
                .setOperation("FINISH_AUTH")
                .setRequest(fidoMessage)
                .setAdditionalData(additionalData)
                .setTransactionId(transactionID).toJSON();
        params = new RestParams()
                .setServerUrl(finishServerUrl)
                .setSessionData(sessionData)
                .setSessionKeys(mSessionKeys)
                .setStateCookie(stateCookie)
                .setTlsCert(tlsCert)
                .setExtras(extras);
        response = restClient.sendRequest(finishAuthReqObj, params);
        initAuthRespObj = RestResponse.fromJSON(response);
        message = initAuthRespObj.getMessage();
        if(message != null) {
            client.channelBindings = params.getChannelBindings();
            clientAPI.processResponse(message, client);
        }
        status = initAuthRespObj.getStatusCode();
        // A null FINISH status counts as success here, unlike the INIT check. A reg-not-found or
        // UVI mismatch code maps to its own ResultType, and any other code maps to SERVER_ERROR.
        if (status != null && !RestResponse.UAF_SUCCESS_STATUS_CODE.equals(status) && !RestResponse.UAF_SUCCESS_OPTIONAL_CHECK.equals(status))
        {
            if(RestResponse.UAF_REG_NOTFOUND_STATUS_CODE.equals(status))
            {
                throw new AppSDKException(ResultType.SERVER_REG_NOT_FOUND);
            }
            if(RestResponse.UAF_UVI_NOT_MATCH_STATUS_CODE.equals(status))
            {
                throw new AppSDKException(ResultType.SERVER_UVI_NOT_MATCH);
            }
            throw new AppSDKException(ResultType.SERVER_ERROR);
        }

        AuthenticationData authData = new AuthenticationData();
        authData.sessionData = params.getSessionData();
        authData.additionalInfo = initAuthRespObj.getAdditionalInfo();
        // profileData stays null unless the server returned a user name, which is stored under
        // AuthenticationData.USER_NAME.
        if(initAuthRespObj.getUserName() != null)
        {
            authData.profileData = new HashMap<>();
            authData.profileData.put(AuthenticationData.USER_NAME, initAuthRespObj.getUserName());
        }
        return authData;

    }

    @Override
    public void checkAuthPossible(Activity activity, String appID, String policy)
    {
        clientAPI.checkAuthPossible(activity, appID, policy);
    }

    @Override
    public void clearLocalRegistrations(Activity activity, String appID, String aaid)
    {
        clientAPI.clearLocalRegistrations(activity, appID, aaid);
    }

    /**
     * Runs the authentication INIT round trip as a policy check without discovery info; success
     * means the method returns, and failure is an AppSDKException.
     */
    @Override
    public void checkAuthPossible(Activity activity, SessionData sessionData, HashMap<String, String> extras)
    {
        AppSDK2.RPData client = buildRPData(activity, true, false, extras);
        runAuthentication(sessionData, null, client, extras);
    }

    /**
     * Same as the policy check above, but it requires a non-empty transactionID and sends
     * discovery info as the config sets it.
     */
    @Override
    public void checkTransPossible(Activity activity, SessionData sessionData, String transactionID, HashMap<String, String> extras)
    {
        if(transactionID == null || transactionID.isEmpty())
        {
            throw new IllegalArgumentException("TransactionID could not be null or empty");
        }
        AppSDK2.RPData client = buildRPData(activity, true, mAppSdkPlusConfig.sendDiscoveryInfo, extras);
        runAuthentication(sessionData, transactionID, client, extras);
    }

    @Override
    public void checkRegPossible(Activity activity, SessionData sessionData, HashMap<String, String> extras)
    {
        AppSDK2.RPData client = buildRPData(activity, true, false, extras);
        runRegistration(sessionData, client, extras);
    }

    /**
     * register and authenticate never send discovery info; only the transaction paths follow
     * config.sendDiscoveryInfo.
     */
    @Override
    public AuthenticationData register(Activity activity, SessionData sessionData, HashMap<String, String> extras)
    {
        AppSDK2.RPData client = buildRPData(activity, false, false, extras);
        return runRegistration(sessionData, client, extras);
    }

    @Override
    public AuthenticationData authenticate(Activity activity, SessionData sessionData, HashMap<String, String> extras)
    {
        AppSDK2.RPData client = buildRPData(activity, false, false, extras);
        return runAuthentication(sessionData, null, client, extras);
    }

    @Override
    public AuthenticationData transact(Activity activity, SessionData sessionData, String transactionID, HashMap<String, String> extras)
    {
        if(transactionID == null || transactionID.isEmpty())
        {
            throw new IllegalArgumentException("TransactionID could not be null or empty");
        }
        AppSDK2.RPData client = buildRPData(activity, false, mAppSdkPlusConfig.sendDiscoveryInfo, extras);
        return runAuthentication(sessionData, transactionID, client, extras);
    }

    /**
     * Flattens the LIST_REG reply into one JSON entry per authenticator. For example, two
     * registrations with three and one authenticators give four entries, each carrying handle,
     * description and its device's info and id. A null registrations array yields an empty array.
     */
    @Override
    public JSONArray getRegistrations(Activity activity, SessionData sessionData, HashMap<String, String> extras)
    {
        JSONArray fidoRegs = new JSONArray();
        String requestId = UUID.randomUUID().toString();
        JsonObject listRegReqObj = new RestRequest()
                .setOperation("LIST_REG")
                .setCorrelationId(requestId)
                .setProtocolFamily(mAppSdkPlusConfig.protocolType.protocolName())
                .toJSON();
        RestParams params = new RestParams()
                .setServerUrl(mAppSdkPlusConfig.regServerURL)
                .setSessionData(sessionData)
                .setSessionKeys(mSessionKeys)
                .setExtras(extras);
        JsonObject response = restClient.sendRequest(listRegReqObj, params);
        RestResponse listRegRespObj = RestResponse.fromJSON(response);
        JsonArray array = listRegRespObj.getRegistrations();

        if(array != null)
        {
            try
            {
                for (int i = 0; i < array.size(); i++)
                {
                    JsonObject jsonObject = array.get(i).getAsJsonObject();
                    JsonObject deviceobj = jsonObject.getAsJsonObject("device");
                    // Each registration must have a device object and an authenticators array, or
                    // the whole call fails with SERVER_ERROR.
                    if (deviceobj == null)
                    {
                        throw new AppSDKException(ResultType.SERVER_ERROR);//default error
                    }
                    String deviceInfo = "UNKNOWN";
                    String deviceId = "UNKNOWN";
                    // Device info and id stay "UNKNOWN" unless both keys exist and the id is not
                    // "UNKNOWN" in any letter case.
                    if (deviceobj.has("info") && deviceobj.has("id") && !deviceobj.get("id").getAsString().equalsIgnoreCase("UNKNOWN"))
                    {
                        deviceInfo = deviceobj.get("info").getAsString();
                        deviceId = deviceobj.get("id").getAsString();
                    }
                    JsonArray authArray = array.get(i).getAsJsonObject().getAsJsonArray("authenticators");
                    if (authArray == null)
                    {
                        throw new AppSDKException(ResultType.SERVER_ERROR);
                    }

                    for (int j = 0; j < authArray.size(); j++)
                    {
                        JsonObject authObj = authArray.get(j).getAsJsonObject();
                        JSONObject auth = new JSONObject();
                        auth.put("handle", authObj.get("handle").getAsString());
                        auth.put("description", authObj.get("description").getAsString());
                        auth.put("info", deviceInfo);
                        auth.put("id", deviceId);
                        fidoRegs.put(auth);
                    }
                }
            }
            catch (JSONException e)
            {
                throw new AppSDKException(ResultType.SERVER_ERROR);//default error
            }
        }
        return fidoRegs;
    }

    @Override
    public Fragment manageRegistrations(Activity activity, SessionData sessionData, HashMap<String, String> extras)
    {
        // The fragment is handed this instance so it can call back into the registration methods
        // with the same session data and extras.
        Fragment fr = new TokenDeregistrationFragment();
        ((TokenDeregistrationFragment)fr).init(this, sessionData, extras);
        return fr;
    }

    /**
     * Builds a DELETE_REG message through the local SDK, sends it with the target handle, and
     * requires a reply message, which is processed locally; nothing is returned.
     */
    @Override
    public void deleteRegistration(Activity activity, SessionData sessionData, String handle, HashMap<String, String> extras)
    {
        AppSDK2.RPData client = buildRPData(activity, false, false, extras);
        String operationMessage = clientAPI.buildOperationMessage(AppSDK2.Operation.DELETE_REG, client);
        String requestId = UUID.randomUUID().toString();
        JsonObject deleteRegReqObj = new RestRequest()
                .setOperation("DELETE_REG")
                .setRequest(operationMessage)
                .setHandle(handle)
                .setCorrelationId(requestId)
                .setProtocolFamily(mAppSdkPlusConfig.protocolType.protocolName())
                .toJSON();
        RestParams params = new RestParams()
                .setServerUrl(mAppSdkPlusConfig.regServerURL)
                .setSessionData(sessionData)
                .setSessionKeys(mSessionKeys)
                .setExtras(extras);
        JsonObject response = restClient.sendRequest(deleteRegReqObj, params);
        RestResponse deleteRegRespObj = RestResponse.fromJSON(response);

        String respMessage = deleteRegRespObj.getMessage();
        if (respMessage == null)
        {
            throw new AppSDKException(ResultType.SERVER_ERROR);
        }
        clientAPI.processResponse(respMessage, client);
    }

    public String getDeviceId()
    {
        return new DeviceIDUtil(mContext).getDeviceId();
    }

    /**
     * Starts an out-of-band registration and returns a QRCodeSession. It holds the decoded QR
     * image scaled to 600x600 without filtering, the status handle for polling and the
     * registration URL.
     */
    public QRCodeSession getQRCodeForReg(SessionData sessionData)
    {
        String statusHandle;
        Bitmap image;
        try
        {
            JsonObject startOobRegReqObj = new RestRequest()
                    .setOperation("START_OOB_REG")
                    .setOobMode(true, true)
                    .setCorrelationId(UUID.randomUUID().toString())
                    .toJSON();
            RestParams params = new RestParams()
                    .setServerUrl(mAppSdkPlusConfig.regServerURL)
                    .setSessionData(sessionData)
                    .setSessionKeys(mSessionKeys);
            JsonObject response = restClient.sendRequest(startOobRegReqObj, params);
            RestResponse startOobRegRespObj = RestResponse.fromJSON(response);
            String status = startOobRegRespObj.getStatusCode();
            if (!RestResponse.UAF_SUCCESS_STATUS_CODE.equals(status))
            {
                throw new AppSDKException(ResultType.SERVER_ERROR);
            }

            // The reply needs a QR image plus at least one of raw data or a status handle.
            if ((startOobRegRespObj.modeResult.rawData == null && startOobRegRespObj.oobStatusHandle == null) || startOobRegRespObj.modeResult.qrCode.qrImage == null)
            {
                Logger.e(logTag, "Server Error");
                throw new AppSDKException(ResultType.SERVER_ERROR);
            }
            statusHandle = startOobRegRespObj.oobStatusHandle;
            // Base64.decode throws IllegalArgumentException on malformed input; like any such
            // exception in this block, the catch below turns it into INVALID_QR.
            byte[] b = Base64.decode(startOobRegRespObj.modeResult.qrCode.qrImage, Base64.DEFAULT);
            if (b == null)
            {
                throw new AppSDKException(ResultType.INVALID_QR);
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            // decodeByteArray returns null for bytes that are not a supported image, which is
            // reported as INVALID_QR.
            if(bitmap == null) {
                throw new AppSDKException(ResultType.INVALID_QR);
            }
            image = Bitmap.createScaledBitmap(bitmap, 600, 600, false);
        }
        catch (IllegalArgumentException e)
        {
            throw new AppSDKException(ResultType.INVALID_QR);
        }

        return new QRCodeSession(this, sessionData, image, statusHandle, mAppSdkPlusConfig.regServerURL, restClient);
    }
}
