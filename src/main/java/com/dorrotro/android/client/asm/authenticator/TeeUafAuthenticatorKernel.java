/*
 * Forwards UAF authenticator requests over a bound Android service connection to a crypto service
 * in a separate package. ServiceBind binds with an explicit action and package. The connection
 * callback stores the service interface and releases a semaphore, which ServiceBind waits on when
 * it is not on the main thread. processRequest Base64-encodes the raw request, passes it to the
 * remote process call and decodes the reply; it returns null until a connection has been made.
 */
package com.dorrotro.android.client.asm.authenticator;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.dorrotro.android.client.asm.core.AKDigestMethod;
import com.dorrotro.android.client.asm.sdk.IAKDigestMethod;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.tee.fidocryptoservice.IFidoCryptoService;

import java.nio.ByteBuffer;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class TeeUafAuthenticatorKernel implements IAuthenticatorKernel{
    public static final String TAG = TeeUafAuthenticatorKernel.class.getSimpleName();

    public final ServiceConnection mRemoteConnection;
    public IFidoCryptoService mRemoteService = null;
    /**
     * Static, so all instances share the application context of the most recently built kernel.
     */
    public static Context mContext = null;
    /**
     * Starts with no permits. Each connection callback adds one, and ServiceBind takes one when it
     * waits.
     */
    public final Semaphore mSemaphore = new Semaphore(0, true);

    public TeeUafAuthenticatorKernel(Context ctx, IMatcher matcher){
        mContext = ctx.getApplicationContext();

        mRemoteConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                mRemoteService = IFidoCryptoService.Stub.asInterface(service);
                mSemaphore.release();
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // After a disconnect, processRequest returns null until the service connects
                // again.
                mRemoteService = null;
            }
        };
    }

    @Override
    public EnumSet<AttachmentHint> getAttachmentHint() {
        return EnumSet.of(AttachmentHint.ATTACHMENT_HINT_INTERNAL);
    }

    @Override
    public IAKDigestMethod getDigestMethod() {
        return new AKDigestMethod();
    }

    @Override
    public boolean requiresKeyHandleForDereg() {
        return false;
    }

    /**
     * Blocks until connected, except on the main thread. There the connection callback would also
     * run on that thread, so waiting would deadlock; the method returns at once and mRemoteService
     * may still be null. If the bind fails, it returns at once with mRemoteService still null.
     */
    public void ServiceBind() {
        Intent service = new Intent("com.dorrotro.android.tee.fidocryptoservice.IFidoCryptoService");
        service.setPackage("com.dorrotro.android.tee.fidocryptoservice");

        // Binds only while no service is held, so calls made after a connection return at once.
        if (mRemoteService == null) {
            if (!mContext.bindService(service, mRemoteConnection, Context.BIND_AUTO_CREATE)) {
                Logger.e(TAG, "ServiceBind: unable to bind to the remote service.");
                return;
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Logger.w(TAG, "ServiceBind: the function is called on the main thread.");
            } else {
                try {
                    mSemaphore.acquire();
                } catch (InterruptedException e) {
                    // An interrupt is reported as IllegalArgumentException with the cause
                    // attached, and the bind request is not undone.
                    throw new IllegalArgumentException("ServiceBind: wait for remote connection was interrupted.", e);
                }
            }
        }
    }

    @Override
    public boolean postProcess() {
        return true;
    }

    @Override
    public byte[] processRequest(byte[] genericShortProcessRequest, Map<AKDataKeys, Object> additionalParams){
        if(mRemoteService == null) {
            Logger.e(TAG, "processRequest: The remote service is unavailable");
            return null;
        }
        try
        {

            // The request is copied into a new buffer and sent as standard Base64 text, and the
            // reply is decoded with the same encoding.
            ByteBuffer b = ByteBuffer.allocate(genericShortProcessRequest.length);
            b.put(genericShortProcessRequest);
            String encodedRequest = Base64.encodeToString(b.array(), Base64.DEFAULT);
            String outArg = mRemoteService.process(encodedRequest);
            return Base64.decode(outArg, Base64.DEFAULT);
        } catch (RemoteException e) {
            Logger.e(TAG, "Failed to process the UAF request", e);
            return null;
        }
    }
}
