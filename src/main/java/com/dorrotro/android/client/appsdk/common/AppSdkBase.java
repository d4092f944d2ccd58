/*
 * Base for SDK implementations that turns an asynchronous transport callback into a blocking call.
 * A subclass's process runs on a background thread, hands a CommunicationResponse to the
 * transport, then calls waitForResponse. That call blocks on the zero-permit semaphore until
 * onResponse, onError or cancel stores a FidoOut in the shared fidoResult field and releases a
 * permit. init must run first and off the main thread, because assertState rejects calls until
 * mContext is set.
 */
package com.dorrotro.android.client.appsdk.common;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.dorrotro.android.client.appsdk.FidoIn;
import com.dorrotro.android.client.appsdk.FidoOut;
import com.dorrotro.android.client.appsdk.IAppSDK;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.commlib.ICommunicationClientResponse;
import com.dorrotro.android.client.utils.Logger;

import java.security.InvalidParameterException;
import java.util.concurrent.Semaphore;

public abstract class AppSdkBase implements IAppSDK {
    final public String logTag = AppSdkBase.class.getSimpleName();

    public Context mContext = null;
    public ClientLocation mClientLocation;
    /**
     * Starts with zero permits, so acquire blocks until cancel, onResponse or onError releases one.
     */
    final public Semaphore responseSemaphore = new Semaphore(0, true);
    public FidoOut fidoResult;
    public boolean isInitialized = false;

    @Override
    public ResultType init(Context aContext) {
        final Looper currentLooper = Looper.myLooper();
        final Looper mainLooper = Looper.getMainLooper();
        // The main-thread check comes before the initialized check, so even a repeated init from
        // the main thread throws.
        if (currentLooper == mainLooper) {
            throw new InvalidParameterException("Init should call from background thread.");
        }
        ResultType resultType = ResultType.ALREADY_INITIALIZED;
        if (!isInitialized) {
            Logger.i("ConfigReporter", "APPSDK Version : 6.0.3.302");
            if (null == aContext) {
                throw new IllegalArgumentException("The aContext cannot be null!");
            }
            // Keeps the application context rather than the passed component context, so no
            // Activity is held for the life of the SDK.
            mContext = aContext.getApplicationContext();
            resultType = ResultType.SUCCESS;
        }
        return resultType;
    }

    /**
     * Using 'abstract' for AppSdkBase
     */
    @Override
    abstract public FidoOut process(FidoIn aRequest);


    /**
     * Asserts right state for all methods. Assert that process method will not invoke from main thread.
     * As well as check if init was invoked before function call.
     */
    public void assertState() {
        final Looper currentLooper = Looper.myLooper();
        final Looper mainLooper = Looper.getMainLooper();

        if (currentLooper == mainLooper) {
            throw new InvalidParameterException("Process should be called from background thread.");
        }
        if (null == mContext) {
            throw new IAppSDK.InitNotCalledException();
        }
    }

    @Override
    public void cancel() {
        Logger.i(logTag, "cancel");
        // The result is written before the release, so the thread woken in waitForResponse reads
        // CANCELED. A release with no waiter leaves a permit, and the next waitForResponse then
        // returns at once with whatever fidoResult holds by then.
        fidoResult = new FidoOut();
        fidoResult.fidoStatus = ResultType.CANCELED;
        responseSemaphore.release();
        Logger.i(logTag, "Ongoing process has been cancelled");
    }

    @Override
    public ResultType checkAuthPossible(Activity activity, String appID) {
        // Both checkAuthPossible overloads throw, so a subclass that supports the check has to
        // override them.
        throw new UnsupportedOperationException();
    }

    @Override
    public ResultType checkAuthPossible(Activity activity, String appID, String policy) {
        throw new UnsupportedOperationException();
    }

    public class CommunicationResponse implements ICommunicationClientResponse{
        @Override
        public void onResponse(String aRequestId, Object aResponse) {
            // The response must be a FidoOut; any other type throws ClassCastException here before
            // the permit is released.
            fidoResult = (FidoOut)aResponse;
            responseSemaphore.release();
        }

        @Override
        public void onError(String aRequestId) {
            fidoResult = new FidoOut();
            fidoResult.fidoStatus = ResultType.FAILURE;
            responseSemaphore.release();
        }

        @Override
        public void onRemoveRequest() {

        }
    }

    public FidoOut waitForResponse() {
        //waiting for response from other thread
        try {
            responseSemaphore.acquire();
        } catch (java.lang.InterruptedException ex) {
            // An interrupt while waiting is reported to the caller as a FAILURE result instead of
            // an exception.
            Logger.e(logTag, "Error processing the request", ex);
            fidoResult = new FidoOut();
            fidoResult.fidoStatus = ResultType.FAILURE;
        }
        return fidoResult;
    }
}
