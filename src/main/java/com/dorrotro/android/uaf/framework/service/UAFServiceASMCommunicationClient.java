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

/**
 * Keeps a map of bound ASM services keyed by "package,className". The map is guarded by this
 * object's monitor, and binding callbacks arrive on the main thread.
 */
public class UAFServiceASMCommunicationClient implements ICommunicationClient, ServiceConnection {
    public static final String logTag = "UAFServiceASMCommunicationClient";
    public Semaphore bindSemaphore = null;
    public final Map<String, IUafAsmService> boundServices = new HashMap<>();

    @Override // com.dorrotro.android.client.commlib.ICommunicationClient
    public long sendRequest(String str, String str2, Object obj, ICommunicationClientResponse iCommunicationClientResponse) {
        String str3;
        Logger.i(logTag, "Sending request to remote ASM service " + str);
        ASMCommunicationClientRequest aSMCommunicationClientRequest = (ASMCommunicationClientRequest) obj;
        try {
            // If the key is missing or its binder is dead, the response carries a null payload
            // instead of throwing.
            IUafAsmService service = getService(str);
            if (service != null) {
                str3 = service.sendRequest(aSMCommunicationClientRequest.sRequest);
            } else {
                str3 = null;
            }
        } catch (RemoteException e) {
            Logger.e(logTag, "Failed to connect to remote service.", e);
            str3 = null;
        }
        // The callback always runs synchronously, even on failure, with a null error argument. The
        // returned request id is always 0.
        iCommunicationClientResponse.onResponse(null, str3);
        return 0L;
    }

    // Returns the bound service for the given key, dropping it if its binder is no longer alive
    public final synchronized IUafAsmService getService(String str) {
        IUafAsmService iUafAsmService = this.boundServices.get(str);
        if (iUafAsmService != null && !iUafAsmService.asBinder().pingBinder()) {
            this.boundServices.remove(str);
            iUafAsmService = null;
        }
        return iUafAsmService;
    }

    @Override // com.dorrotro.android.client.commlib.ICommunicationClient
    public void removeRequest(long j) {
    }

    @Override // com.dorrotro.android.client.commlib.ICommunicationClient
    public void waitForResponse(long j) {
    }

    @Override // com.dorrotro.android.client.commlib.ICommunicationClient
    public void postRequest(String str, String str2, Object obj) {
    }

    @Override // com.dorrotro.android.client.commlib.ICommunicationClient
    public String[] getServiceModuleList(String str) {
        // A fresh semaphore with zero permits is created for each discovery pass. Each successful
        // connection releases one permit, so the wait below counts connections.
        this.bindSemaphore = new Semaphore(0, false);
        Context applicationContext = Mfac.Instance().getContext().getApplicationContext();
        AppFinder appFinder = new AppFinder(applicationContext, "application/fido.uaf_asm+json");
        List<ResolveInfo> serviceApps = appFinder.getServiceApps();
        if (AppSDKConfig.getInstance(applicationContext).get(AppSDKConfig.Key.usePreloadedOnly).getAsBoolean()) {
            appFinder.removeUserApps(serviceApps);
        }
        Intent intent = new Intent();
        intent.setAction("org.fidoalliance.aidl.FIDO_OPERATION");
        intent.setType("application/fido.uaf_asm+json");
        int i = 0;
        for (ResolveInfo resolveInfo : serviceApps) {
            String str2 = resolveInfo.serviceInfo.packageName + "," + resolveInfo.serviceInfo.name;
            // Components already bound with a live binder are skipped, so only new binds are
            // counted. For example, with three apps found and one already bound, i ends at 2.
            if (getService(str2) == null) {
                intent.setPackage(resolveInfo.serviceInfo.applicationInfo.packageName);
                try {
                    // Flag 1 is Context.BIND_AUTO_CREATE. A bind that throws SecurityException is
                    // not counted, so the wait never blocks on it.
                    if (applicationContext.bindService(intent, this, 1)) {
                        i++;
                    }
                } catch (SecurityException e) {
                    Logger.e(logTag, "Unable to bind service:" + str2, e);
                }
            }
        }
        try {
            // Waits up to 30 seconds for every counted bind to connect. The result is ignored, so
            // a timeout just returns whatever has connected so far.
            this.bindSemaphore.tryAcquire(i, 30L, TimeUnit.SECONDS);
        } catch (InterruptedException e2) {
            Logger.e(logTag, "Error while acquiring service lock ", e2);
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
        }
        synchronized (this) {
            // The key set is read under the same lock that the connection callbacks use to change
            // the map.
            Logger.i(logTag, "UAF AIDL ASM list: " + this.boundServices.keySet());
            return this.boundServices.keySet().toArray(new String[0]);
        }
    }

    @Override // android.content.ServiceConnection
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        String str = componentName.getPackageName() + "," + componentName.getClassName();
        Logger.i(logTag, "Connected to remote ASM service " + str);
        synchronized (this) {
            this.boundServices.put(str, IUafAsmService.Stub.asInterface(iBinder));
        }
        // The release happens outside the lock. It adds one permit for the pending tryAcquire in
        // getServiceModuleList.
        this.bindSemaphore.release();
    }

    @Override // android.content.ServiceConnection
    public void onServiceDisconnected(ComponentName componentName) {
        synchronized (this) {
            this.boundServices.remove(componentName.getPackageName() + "," + componentName.getClassName());
        }
        // Unbinding drops this connection after the service dies. The entry was already removed
        // from the map, so later lookups return null.
        Mfac.Instance().getContext().unbindService(this);
    }
}
