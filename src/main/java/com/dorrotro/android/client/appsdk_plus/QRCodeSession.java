/*
 * Polls a server every 2000 ms on a java.util.Timer thread with a STATUS_OOB_REG request for
 * oobStatusHandle, and blocks the caller in waitForResult until a poll reaches a final status or
 * 150 seconds pass. The timer task and the waiting thread share pendingError and resultSemaphore.
 * The task stores any failure in pendingError, then cancels the timer and releases one permit. The
 * waiter acquires that permit and rethrows the stored error. cancelWait sends
 * CANCEL_STATUS_OOB_REG for the same handle, but only after waitForResult has created the timer,
 * and a later poll then decides the outcome.
 */
package com.dorrotro.android.client.appsdk_plus;

import android.graphics.Bitmap;

import com.google.gson.JsonObject;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class QRCodeSession {

    public static final String TAG = QRCodeSession.class.getSimpleName();

    public final AppSDKPlus sdk;
    public final Bitmap bitmap;
    /**
     * Fair semaphore with zero initial permits, so waitForResult blocks until the timer task
     * releases a permit on a final status.
     */
    public final Semaphore resultSemaphore = new Semaphore(0, true);

    public final String serverUrl;
    public final SessionData sessionData;
    public final String oobStatusHandle;
    /**
     * Written on the timer thread before the permit is released and read by the caller after
     * acquiring it; null at that point means success.
     */
    public AppSDKException pendingError = null;
    /**
     * Created by waitForResult; while it is still null, cancelWait sends nothing.
     */
    public Timer timer;
    public final IRestClient restClient;

    public QRCodeSession(AppSDKPlus sdk, SessionData stickyData, Bitmap bitmap, String oobStatusHandle, String serverUrl,
                               IRestClient restClient) {
        this.sdk = sdk;
        this.bitmap = bitmap;
        this.sessionData = stickyData;
        this.serverUrl = serverUrl;
        this.oobStatusHandle = oobStatusHandle;
        this.restClient = restClient;
    }

    /**
     * Sends the cancel request with the same server URL, session data and session keys as the
     * polls. Any AppSDKException is logged and swallowed, and the timer keeps running, so the
     * polling task still produces the final result.
     */
    public void cancelWait(){
        try{
            if ((timer != null) && (sessionData != null)) {
                JsonObject jo =
                    new RestRequest()
                        .setOperation("CANCEL_STATUS_OOB_REG")
                        .setOobStatusHandle(oobStatusHandle)
                        .toJSON();

                RestParams rp =
                    new RestParams()
                        .setServerUrl(serverUrl)
                        .setSessionData(sessionData)
                        .setSessionKeys(sdk.mSessionKeys);

                JsonObject res = restClient.sendRequest(jo, rp);
                // The parsed response is discarded; parsing only turns an unreadable reply into an
                // AppSDKException for the catch below.
                RestResponse.fromJSON(res);
            }
        }catch (AppSDKException e ){
            Logger.e(TAG, "Server Error", e);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Returns normally only when the server reports success that is not tied to a cancel request;
     * a timeout, an interrupt or a stored error becomes an exception on the calling thread.
     */
    public void waitForResult() {
        timer = new Timer();
        // The first poll runs at once (delay 0) and the rest follow every 2000 ms, so the
        // 150-second wait allows about 75 polls.
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        // true while the server still reports the request as pending
                        boolean cont = false;
                        try {

                            JsonObject jo =
                                    new RestRequest()
                                            .setOperation("STATUS_OOB_REG")
                                            .setOobStatusHandle(oobStatusHandle)
                                            .toJSON();

                            RestParams rp =
                                    new RestParams()
                                            .setServerUrl(serverUrl)
                                            .setSessionData(sessionData)
                                            .setSessionKeys(sdk.mSessionKeys);

                            JsonObject res = restClient.sendRequest(jo, rp);
                            RestResponse result = RestResponse.fromJSON(res);

                            if (result.statusCode == null) {
                                Logger.e(TAG, "Server Error");
                                throw new AppSDKException(ResultType.SERVER_ERROR);
                            }
                            // "4004" or "4005" sets cont, so the finally block leaves the timer
                            // running. "4000" ends the wait with success unless id begins with
                            // CANCEL_STATUS_OOB_REG, which is reported as CANCELED. "4450" is
                            // CANCELED, and any other code is SERVER_ERROR.
                            switch (result.statusCode) {
                                case "4004":
                                case "4005":
                                    cont = true;
                                    break;
                                case RestResponse.UAF_SUCCESS_STATUS_CODE:
                                    String id = result.id;
                                    if (id != null  && id.startsWith("CANCEL_STATUS_OOB_REG"))
                                        throw new AppSDKException(ResultType.CANCELED);
                                    break;
                                case RestResponse.UAF_CANCEL_STATUS_CODE:
                                    throw new AppSDKException(ResultType.CANCELED);
                                default:
                                    Logger.e(TAG, "Server Error: "+result.statusCode);
                                    throw new AppSDKException(ResultType.SERVER_ERROR);
                            }

                        } catch (AppSDKException e) {
                            if (e.getMessage() != null)
                                Logger.e(TAG, e.getMessage(), e);
                            // Stored rather than rethrown because this runs on the timer thread;
                            // waitForResult rethrows it on the caller's thread.
                            pendingError = e;
                        } finally {
                            // Also runs when the try block throws any exception, so every
                            // non-continuing poll stops the timer and wakes the waiter.
                            if (!cont) {
                                // stop polling once a final result is known
                                timer.cancel();
                                resultSemaphore.release();
                            }
                        }
                    }
                }, 0, 2000);

        try {
            // On timeout the polling is stopped before CANCELED is thrown, so no further status
            // requests go out.
            if (!resultSemaphore.tryAcquire(150, TimeUnit.SECONDS)) {
                timer.cancel();
                Logger.e(TAG, "QR Code scanning timed out.");
                throw new AppSDKException(ResultType.CANCELED);
            }
        } catch (InterruptedException e) {
            // An interrupt stops polling and is reported as a cancellation.
            timer.cancel();
            // Restores the interrupt flag that catching InterruptedException cleared, so code
            // further up can still see it.
            Thread.currentThread().interrupt();
            Logger.e(TAG, "Failed to try acquire a semaphore ", e);
            throw new AppSDKException(ResultType.CANCELED);
        }

        // After a successful acquire, the task has already finished writing pendingError.
        if (pendingError != null) {
            throw pendingError;
        }
    }
}
