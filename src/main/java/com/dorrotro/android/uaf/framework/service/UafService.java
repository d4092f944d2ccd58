/*
 * Exposes an AIDL IUAFOperation binder whose process call hands the intent to a new
 * UafIntentProcessor, with the application context and false, and passes its result to the
 * listener before returning.
 */
package com.dorrotro.android.uaf.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.dorrotro.android.client.utils.Logger;

import org.fidoalliance.aidl.IUAFOperation;
import org.fidoalliance.aidl.IUAFResponseListener;

/**
 * The UAF service - exposes AIDL interface and passes requests on to be processed by the UAF engine.
 */
public class UafService extends Service {

    public static final String logTag = UafService.class.getSimpleName().toString();

    public class UafServiceImpl extends IUAFOperation.Stub {

        @Override
        public void process(Intent intent, IUAFResponseListener listener) throws RemoteException {
            Logger.d(logTag, "AIDL process called");
            // A RemoteException from onResult propagates out of process to the binder caller.
            listener.onResult(new UafIntentProcessor().processIntent(intent, getApplicationContext(), false));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.d(logTag, "onBind: " + intent.toString());
        // Each bind returns a new stub, which holds no state of its own.
        return new UafServiceImpl();
    }

    @Override
    public void onCreate() {
        Logger.d(logTag, "onCreate");
    }

    @Override
    public void onDestroy() {
        Logger.d(logTag, "onDestroy");

        stopSelf();
        super.onDestroy();
    }
}
