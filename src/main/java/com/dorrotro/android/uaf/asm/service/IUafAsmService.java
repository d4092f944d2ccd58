package com.dorrotro.android.uaf.asm.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the UAF ASM service
 */
public interface IUafAsmService extends IInterface {

    /**
     * Binder interface for Android Service
     *
     * @param asmRequest An UAF ASM request
     * @return A serialized ASM Response provided by ASM implementation
     * @throws RemoteException An error from the service
     */
    public abstract String sendRequest(String asmRequest) throws RemoteException;

    /**
     * Local-side IPC implementation stub
     */
    public abstract static class Stub extends Binder implements IUafAsmService {

        // Unique Identifier for the service
        public static final String DESCRIPTOR = "com.dorrotro.android.uaf.asm.service.IUafAsmService";

        // The value that identifies what we are requesting
        public static final int TRANSACTION_sendRequest = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Registering the descriptor lets same-process callers get this object back from
         * asInterface without parceling.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast into an IUafAsmService interface, either locally or remotely.
         *
         * @param iUafAsmServiceBinder the {@link IBinder} representing the service
         */
        public static IUafAsmService asInterface(IBinder iUafAsmServiceBinder) {
            if (iUafAsmServiceBinder == null) {
                return null;
            }
            // A binder in the same process returns the local object, so sendRequest runs as a
            // direct call.
            IInterface iin = iUafAsmServiceBinder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IUafAsmService) {
                return (IUafAsmService) iin;
            }
            // A remote binder is wrapped so each call is marshalled.
            return new Proxy(iUafAsmServiceBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // The framework asks for the interface name with this code. No interface token is
            // sent, so none is enforced.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_sendRequest: {
                // Rejects transactions whose leading token is not DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                String asmRequest = data.readString();
                String result = this.sendRequest(asmRequest);
                // Proxy calls readException before readString, so the no-exception header must be
                // written first.
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            }
            // Unhandled codes fall through to Binder, which returns false for codes it does not
            // know.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Implementation of {@link IUafAsmService} to communicate using the binder mechanism.
         *
         */
        private static class Proxy implements IUafAsmService {
            // this is the IBinder for the remote service
            public IBinder mRemote;

            /**
             * Constructor to communicate using the binder mechanism.
             *
             * @param remote the {@link IBinder} representing this service
             */
            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String sendRequest(String asmRequest) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(asmRequest);
                    // A synchronous call, because flag 0 is passed. It blocks the calling thread
                    // until the service returns.
                    mRemote.transact(Stub.TRANSACTION_sendRequest, _data, _reply, 0);
                    // Surfaces any exception the service wrote into the reply before the result
                    // string is read.
                    _reply.readException();
                    String result = _reply.readString();
                    return result;
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
