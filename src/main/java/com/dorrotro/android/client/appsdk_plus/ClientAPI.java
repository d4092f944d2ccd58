/*
 * Wraps a lazily created AppSDK2 around the protocol-specific IAppSDK from AppSDKFactory and turns
 * any non-SUCCESS ResultType into AppSDKException. The sdk field is created on first use by the
 * methods that receive an Activity or RPData and is then reused. processResponse does not create
 * it, so buildOperationMessage or another initialising call must run first.
 */
package com.dorrotro.android.client.appsdk_plus;

import android.app.Activity;
import android.content.Context;

import com.dorrotro.android.client.appsdk.AppSDK2;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.AppSDKFactory;
import com.dorrotro.android.client.appsdk.IAppSDK;
import com.dorrotro.android.client.appsdk.ProtocolType;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.utils.Logger;

import org.json.JSONObject;

public class ClientAPI
{
    public static final String logTag = ClientAPI.class.getSimpleName();
    /**
     * Because sdk is created once, calling setProtocolType after the first operation does not
     * change the SDK already in use.
     */
    public AppSDK2 sdk = null;
    public ProtocolType protocolType = ProtocolType.UAF; // default

    public ClientAPI setProtocolType(ProtocolType protocolType)
    {
        this.protocolType = protocolType;
        return this;
    }

    /**
     * Throws NOT_INSTALLED when the factory has no SDK for the protocol, or the init result when
     * init fails; otherwise it returns a new AppSDK2 holding that SDK.
     */
    public final AppSDK2 initSdk(Context context)
    {
        IAppSDK appSDK = AppSDKFactory.createInstance(this.protocolType);
        if (appSDK == null)
        {
            throw new AppSDKException(ResultType.NOT_INSTALLED);
        }

        // init
        ResultType result = appSDK.init(context);
        if (result != ResultType.SUCCESS)
        {
            throw new AppSDKException(result);
        }

        Logger.i(logTag, "V2 REST APIs will be used");
        // add AppSDK in the list of SDKs
        return new AppSDK2(context).addAppSDK(appSDK);
    }

    /**
     * Check if authentication is possible.
     */
    public void checkAuthPossible(Activity activity, String appID)
    {
        // A null policy is passed through to the SDK's policy check.
        checkAuthPossible(activity, appID, null);
    }

    /**
     * Clear device from local registrations, this can be used to clear it from tokens
     * which for some reason are not removed from the server itself.
     */
    public void clearLocalRegistrations(Activity activity, String appID, String aaid)
    {
        if(sdk == null)
        {
            sdk = initSdk(activity);
        }
        sdk.clearLocalRegistrations(activity, appID, aaid);
    }

    /**
     * Check if authentication is possible.
     */
    public void checkAuthPossible(Activity activity, String appID, String policy)
    {
        if(sdk == null)
        {
            sdk = initSdk(activity);
        }
        ResultType result = sdk.checkAuthPossible(activity, appID, policy);
        if(result != ResultType.SUCCESS)
        {
            throw new AppSDKException(result);
        }
    }

    public String buildOperationMessage(AppSDK2.Operation operation, AppSDK2.RPData client)
    {
        if (sdk == null)
        {
            // Uses client.callerActivity as the context, which buildRPData always sets.
            sdk = initSdk(client.callerActivity);
        }

        AppSDK2.ResponseData responseData = sdk.initOperation(operation, client);
        ResultType result = responseData.status;
        if (result != ResultType.SUCCESS)
        {
            throw new AppSDKException(result);
        }
        return responseData.message;
    }

    public String processResponse(String msgFromServer, AppSDK2.RPData client)
    {
        // Relies on sdk already existing; on failure the SDK's additionalData travels with the
        // thrown exception.
        AppSDK2.ResponseData responseData = sdk.process(client, msgFromServer);
        ResultType result = responseData.status;
        if (result != ResultType.SUCCESS)
        {
            throw new AppSDKException(result).setAdditionalData(responseData.additionalData);
        }
        return responseData.message;
    }

    public JSONObject discover(Activity activity)
    {
        if(this.sdk == null)
        {
            this.sdk = initSdk(activity);
        }

        // A null discovery result is reported as FAILURE.
        JSONObject discoveryData = sdk.discover(activity);
        if(discoveryData == null)
        {
            throw new AppSDKException(ResultType.FAILURE);
        }
        return discoveryData;
    }

}
