package com.dorrotro.android.tee.fidocryptoservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for the crypto service. Stub and Proxy must write and read arguments in the same
 * order and with the same types, or calls decode garbage.
 */
public interface IFidoCryptoService extends IInterface {
	/**
	 *
	 * @param request a request to the tee service
	 **/
	public abstract String process(String request) throws RemoteException;

	/**
	 * The byte selects the matcher operation and data carries its payload. Either side may see a
	 * null array, since Parcel round-trips null arrays.
	 */
	public abstract String processMatcher(byte request, byte[] data) throws RemoteException;

	/**
	 * Local-side IPC implementation stub
	 */
	public abstract static class Stub extends Binder implements
			IFidoCryptoService {

		/**
		 * Unique Identifier for the service
		 */
		public static final String DESCRIPTOR = "com.dorrotro.android.tee.fidocryptoservice.IFidoCryptoService";

		/**
		 * Constructor for the Stub. Used to instantiate this class.
		 * 
		 */
		public Stub() {
			// Registering the descriptor lets queryLocalInterface return this object to
			// same-process callers, so they skip parceling.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast into an IFidoCryptoService interface, either locally or remotely.
		 * 
		 * @param iFidoCryptoServiceBinder
		 *            the {@link IBinder} representing the service
		 */
		public static IFidoCryptoService asInterface(
				IBinder iFidoCryptoServiceBinder) {
			if (iFidoCryptoServiceBinder == null) {
				return null;
			}
			// A non-null local interface means the binder lives in this process, so it is returned
			// directly instead of being wrapped.
			IInterface iin = iFidoCryptoServiceBinder.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IFidoCryptoService) {
				return (IFidoCryptoService) iin;
			}
			// Cross-process binder: every call is marshalled through a Proxy.
			return new Proxy(iFidoCryptoServiceBinder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// The framework sends this code to ask for the interface name. It carries no interface
			// token, so no enforceInterface check is made.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_process: {
				// Rejects parcels whose token is not DESCRIPTOR, which guards against a caller
				// bound to a different interface.
				data.enforceInterface(DESCRIPTOR);
				String request = data.readString();
				String result = this.process(request);
				// writeNoException must precede the result because Proxy calls readException
				// before readString.
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_processMatcher: {
				data.enforceInterface(DESCRIPTOR);
				byte request = data.readByte();
				byte[] args = data.createByteArray();
				String result = this.processMatcher(request, args);
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			}
			// Unknown codes go to Binder, which handles framework codes and returns false
			// otherwise.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Implementation of {@link IFidoCryptoService} to communicate using the
		 * binder mechanism.
		 * 
		 */
		private static class Proxy implements IFidoCryptoService {
			// this is the IBinder for the remote service
			public IBinder mRemote;

			/**
			 * Constructor to communicate using the binder mechanism.
			 * 
			 * @param remote
			 *            the {@link IBinder} representing this service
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
			public String process(String request) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(request);
					// Flag 0 makes this a synchronous call that blocks until the service replies.
					mRemote.transact(Stub.TRANSACTION_process, data, reply, 0);
					// Rethrows any exception the remote side wrote into the reply before the
					// result is read.
					reply.readException();
					String result = reply.readString();
					return result;
				} finally {
					// Both parcels are recycled on every path, including when transact throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public String processMatcher(byte request, byte[] args) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeByte(request);
					data.writeByteArray(args);
					mRemote.transact(Stub.TRANSACTION_processMatcher, data, reply, 0);
					reply.readException();
					String result = reply.readString();
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}

		// The value that identifies what we are requesting
		public static final int TRANSACTION_process = IBinder.FIRST_CALL_TRANSACTION;
		/**
		 * Codes are positional from FIRST_CALL_TRANSACTION. Reordering or inserting one breaks
		 * peers built against the old numbering.
		 */
		public static final int TRANSACTION_processMatcher = IBinder.FIRST_CALL_TRANSACTION + 1;
	}
}
