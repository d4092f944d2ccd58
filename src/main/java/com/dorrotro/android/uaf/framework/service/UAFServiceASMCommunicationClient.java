/*
 * Finds installed ASM services that answer the FIDO ASM MIME type, binds to each one not yet
 * bound, and forwards UAF requests to them by key. getServiceModuleList drives discovery: it
 * creates a fresh semaphore, starts the binds, and waits until each counted bind reports back
 * through onServiceConnected or 30 seconds pass. The callbacks and getService share boundServices
 * under this object's monitor, keyed as "package,class". onServiceConnected releases
 * bindSemaphore, so it relies on getServiceModuleList having set it first; sendRequest only
 * reaches services already in the map.
 */
package com.dorrotro.android.uaf.framework.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.garletra.android.framework.service.Mfac;
import com.dorrotro.android.client.commlib.ICommunicationClient;
import com.dorrotro.android.client.commlib.ICommunicationClientResponse;
import com.dorrotro.android.client.mfac.ASMCommunicationClientRequest;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.uaf.AppFinder;
import com.dorrotro.android.uaf.asm.service.IUafAsmService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class UAFServiceASMCommunicationClient implements ICommunicationClient, ServiceConnection {
    public static final String logTag = "UAFServiceASMCommunicationClient";
    public Semaphore bindSemaphore = null;
    /**
     * Keys are "package,class" strings; values are the binder proxies, which getService drops once
     * their binder stops answering ping.
     */
    public final Map<String, IUafAsmService> boundServices = new HashMap<>();

    @Override
    public long sendRequest(String dest, String method, Object request, ICommunicationClientResponse response) {
        String asmResponse;
        Logger.i(logTag, "Sending request to remote ASM service " + dest);
        // The request object must be an ASMCommunicationClientRequest; its sRequest string is sent
        // as is.
        ASMCommunicationClientRequest asmRequest = (ASMCommunicationClientRequest) request;
        try {
            IUafAsmService service = getService(dest);
            if (service != null) {
                asmResponse = service.sendRequest(asmRequest.sRequest);
            } else {
                asmResponse = null;
            }
        } catch (RemoteException e) {
            Logger.e(logTag, "Failed to connect to remote service.", e);
            asmResponse = null;
        }
        // The callback runs synchronously on the caller's thread, with a null response both when
        // no live service exists for dest and when the remote call throws RemoteException.
        response.onResponse(null, asmResponse);
        // No request id is tracked, so 0 is always returned.
        return 0L;
    }

    // Returns the bound service for the given key, dropping it if its binder is no longer alive
    public final synchronized IUafAsmService getService(String serviceKey) {
        IUafAsmService service = this.boundServices.get(serviceKey);
        if (service != null && !service.asBinder().pingBinder()) {
            this.boundServices.remove(serviceKey);
            service = null;
        }
        return service;
    }

    @Override
    public void removeRequest(long requestId) {
    }

    @Override
    public void waitForResponse(long requestId) {
    }

    @Override
    public void postRequest(String dest, String method, Object request) {
    }

    @Override
    public String[] getServiceModuleList(String serviceDescriptor) {
        // Starts with zero permits; each onServiceConnected adds one, and the wait below consumes
        // one per counted bind.
        this.bindSemaphore = new Semaphore(0, false);
        Context applicationContext = Mfac.Instance().getContext().getApplicationContext();
        AppFinder appFinder = new AppFinder(applicationContext, "application/fido.uaf_asm+json");
        List<ResolveInfo> serviceApps = appFinder.getServiceApps();
        // When the usePreloadedOnly setting is true, AppFinder's removeUserApps filters the found
        // list before binding.
        if (AppSDKConfig.getInstance(applicationContext).get(AppSDKConfig.Key.usePreloadedOnly).getAsBoolean()) {
            appFinder.removeUserApps(serviceApps);
        }
        Intent intent = new Intent();
        intent.setAction("org.fidoalliance.aidl.FIDO_OPERATION");
        intent.setType("application/fido.uaf_asm+json");
        int bindCount = 0;
        for (ResolveInfo resolveInfo : serviceApps) {
            // Built the same way as in onServiceConnected, so lookups here match the keys stored
            // by the callback.
            String serviceKey = resolveInfo.serviceInfo.packageName + "," + resolveInfo.serviceInfo.name;
            // Components already bound with a live binder are skipped, so only new binds are
            // counted. For example, with three apps found and one already bound, bindCount ends at 2.
            if (getService(serviceKey) == null) {
                // The single intent is reused, so the package is replaced on each pass.
                intent.setPackage(resolveInfo.serviceInfo.applicationInfo.packageName);
                try {
                    // A bind that throws SecurityException is not counted, so the wait never blocks
                    // on it.
                    if (applicationContext.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                        bindCount++;
                    }
                } catch (SecurityException e) {
                    Logger.e(logTag, "Unable to bind service:" + serviceKey, e);
                }
            }
        }
        try {
            // The boolean result is ignored, so after a timeout the list holds only services
            // connected so far. With bindCount 0 it returns at once.
            this.bindSemaphore.tryAcquire(bindCount, 30L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Logger.e(logTag, "Error while acquiring service lock ", e);
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
        }
        // The connection callbacks change the map under the same monitor, so the snapshot is taken
        // while holding it.
        synchronized (this) {
            Logger.i(logTag, "UAF AIDL ASM list: " + this.boundServices.keySet());
            return this.boundServices.keySet().toArray(new String[0]);
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        String serviceKey = componentName.getPackageName() + "," + componentName.getClassName();
        Logger.i(logTag, "Connected to remote ASM service " + serviceKey);
        synchronized (this) {
            this.boundServices.put(serviceKey, IUafAsmService.Stub.asInterface(service));
        }
        this.bindSemaphore.release();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        synchronized (this) {
            this.boundServices.remove(componentName.getPackageName() + "," + componentName.getClassName());
        }
        // After removing the entry, a later getServiceModuleList sees no service for this key and
        // binds it again.
        Mfac.Instance().getContext().unbindService(this);
    }
}
