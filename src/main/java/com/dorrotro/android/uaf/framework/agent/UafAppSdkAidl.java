/*
 * Binds to a FIDO UAF client service over AIDL and forwards UAF request intents to it through one
 * shared singleton holding at most one Connection. init starts a bind, and the main-looper handler
 * turns every message it receives into one semaphore permit; messages come from a completed bind,
 * a refused bind or an already existing connection. process drops a connection whose operation is
 * missing or whose binder no longer answers, rebinds, and blocks on the semaphore until the
 * handler signals before sending the intent. Replies come back asynchronously through a listener
 * that parses the result intent for the caller, and failures surface as ServiceException after the
 * connection is dropped.
 */
package com.dorrotro.android.uaf.framework.agent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.uaf.UafIntentParser;
import com.dorrotro.android.client.commlib.ICommunicationClientResponse;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Logger;

import java.util.concurrent.Semaphore;

import org.fidoalliance.aidl.IUAFOperation;
import org.fidoalliance.aidl.IUAFResponseListener;

public class UafAppSdkAidl {
    /**
     * Starts with zero permits and is fair, so waiters in process are woken in arrival order, one
     * per handler message.
     */
    public final Semaphore semaphore = new Semaphore(0, true);
    public static final String TAG = UafAppSdkAidl.class.getSimpleName();
    public static UafAppSdkAidl instance = null;
    public static Context context = null;
    public Connection connection = null;
    public String packageName = null;

    /**
     * Creates the singleton lazily under the class lock, so concurrent first calls share one
     * object.
     */
    public static UafAppSdkAidl Instance() {
        synchronized (UafAppSdkAidl.class) {
            if (instance == null) {
                instance = new UafAppSdkAidl();
            }
        }
        return instance;
    }

    /**
     * A different context drops the current connection first, so the next bind goes through the
     * new context; SUCCESS only means the bind request was accepted, since the service is not
     * connected until the handler is signalled.
     */
    public ResultType init(Context context, Handler handler, String clientPackageName) {
        packageName = clientPackageName;
        synchronized (UafAppSdkAidl.class) {
            if (this.context == null) {
                this.context = context;
            } else if (!this.context.equals(context)) {
                disconnect();
                this.context = context;
            }
        }

        if (connection == null) {
            try {
                Connection connection = new Connection(this.context, handler);
                // A refused bind still signals the handler, so a caller already waiting in process
                // wakes and sees no connection.
                if (!connection.bind(connection, clientPackageName)) {
                    handler.sendEmptyMessage(0);
                    return ResultType.NOT_INSTALLED;
                }
                this.connection = connection;
            }
            catch (ServiceException e) {
                instance.disconnect();
                return ResultType.NOT_INSTALLED;
            }

            return ResultType.SUCCESS;
        } else {
            // Nothing to bind, so the handler is signalled at once to let a waiting caller
            // continue.
            Logger.i(TAG, "Connection already exist");
            handler.sendEmptyMessage(0);
            return ResultType.SUCCESS;
        }
    }

    /**
     * Unbinds and clears the operation before dropping the reference; with no connection it only
     * resets the field.
     */
    public final void disconnect() {
        if (connection != null) {
            connection.disconnectConnection(connection);
        }
        connection = null;
    }

    /**
     * Must run off the main thread: the semaphore is released only on the main looper, so waiting
     * there would block the release it waits for.
     */
    public void process(Intent intent, ICommunicationClientResponse response) throws ServiceException {
        // A null operation means the service never connected or reported a disconnect, and a
        // failed ping means its process is gone; either way the stale binding is dropped so a
        // fresh one is made below.
        if (connection != null && connection.getOperation(connection) == null) {
            instance.disconnect();
        } else if (connection != null && !connection.getOperation(connection).asBinder().pingBinder()) {
            instance.disconnect();
        }

        if (connection == null) {
            try {
                // Reuses the context and package stored by an earlier init; with no stored context
                // the Connection constructor fails and NOT_INSTALLED comes back.
                ResultType res = instance.init(context, handler, packageName);
                if (res.equals(ResultType.SUCCESS)) {
                    semaphore.acquire();
                } else {
                    if (context != null) {
                        // A failed bind still signals the handler; its permit is taken here so it
                        // cannot free a later waiter early.
                        semaphore.acquire();
                    }
                    // Turned into the ServiceException of the catch below, the same as an
                    // interrupted wait.
                    throw new InterruptedException();
                }
            } catch (InterruptedException e) {
                throw new ServiceException("Fido not connected");
            }
            // Checked again after waiting because a disconnect may have cleared the connection in
            // the meantime.
            if (connection == null) {
                throw new ServiceException("Fido not connected");
            }
        }

        connection.forwardRequest(connection, intent, response);
    }

    /**
     * Wraps one ServiceConnection and the IUAFOperation proxy it receives; the static helpers only
     * delegate to the instance methods.
     */
    static class Connection {
        public static final String TAG = Connection.class.getSimpleName();
        public Context context;
        public IUAFOperation operation;
        public ServiceConnection serviceConnection;

        static public IUAFOperation getOperation(Connection connection) {
            return connection.operation;
        }

        static public void disconnectConnection(Connection connection) {
            connection.unbindService();
        }

        static public boolean bind(Connection connection, String clientPackageName) {
            return connection.bindService(clientPackageName);
        }

        static public void forwardRequest(Connection connection, Intent intent, ICommunicationClientResponse response) throws ServiceException {
            connection.sendRequest(intent, response);
        }

        static public IUAFOperation setOperation(Connection connection, IUAFOperation op) {
            connection.operation = op;
            return op;
        }

        public Connection(Context context, final Handler handler) throws ServiceException {
            if (handler != null && context != null) {
                this.context = context;
            } else {
                throw new ServiceException("Invalid parameter exception");
            }
            operation = null;
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder binder) {
                    // The operation is stored before the handler is signalled, so a caller woken
                    // by this message finds it set.
                    setOperation(Connection.this, IUAFOperation.Stub.asInterface(binder));
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    // Only clears the operation and keeps the binding; the next process call sees
                    // the null operation and rebinds.
                    setOperation(Connection.this, null);
                }
            };
        }

        public final boolean bindService(String clientPackageName) {
            // Limits the FIDO_OPERATION bind to the client package, and adds the UAF client MIME
            // type only when no customClient string is configured.
            Intent intent = new Intent("org.fidoalliance.aidl.FIDO_OPERATION").setPackage(clientPackageName);
            if (AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.customClient) == null
                    || AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.customClient).getAsString() == null) {
                intent.setType("application/fido.uaf_client+json");
            }
            // BIND_AUTO_CREATE starts the service if needed; false means nothing matched the
            // intent or binding was refused.
            return context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        public final void unbindService() {
            try {
                // Unbinding a connection that is no longer bound throws IllegalArgumentException;
                // it is logged and the operation is still cleared.
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException iae) {
                Logger.e(TAG, "failed unbinding service", iae);
            }
            operation = null;
        }

        public final void sendRequest(Intent intent, ICommunicationClientResponse response) throws ServiceException {
            try {
                // Not connected, so the singleton's connection is dropped and the next process
                // call rebinds.
                if (operation == null) {
                    disconnectFrom(instance);
                    throw new ServiceException("Service disconnected");
                }
                // Returns as soon as the request is handed over; the reply arrives later through
                // the listener.
                operation.process(intent, new IUAFResponseListenerImpl(response));
            } catch (RemoteException e) {
                disconnectFrom(instance);
                throw new ServiceException("Remote exception");
            }
        }
    }

    public static class ServiceException extends Exception {
        public ServiceException(String errMsg) {
            super(errMsg);
        }
    }

    static public void disconnectFrom(UafAppSdkAidl client) {
        client.disconnect();
    }

    /**
     * Each message, whatever its content, releases exactly one permit.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            semaphore.release();
        }
    };

    public static class IUAFResponseListenerImpl extends IUAFResponseListener.Stub {
        public final ICommunicationClientResponse response;

        public IUAFResponseListenerImpl(ICommunicationClientResponse response) {
            this.response = response;
        }

        @Override
        public void onResult(Intent intent) {
            // Parses the client's reply intent and passes it on with a null first argument.
            this.response.onResponse(null, UafIntentParser.parseUafResponseIntent(intent));
        }
    }
}
