/*
 * An ICommunicationClient that handles UAF requests in the same process. sendRequest finds
 * UafIntentProcessor by name through reflection, calls processIntent with the request Intent, the
 * context and a local flag, parses the returned Intent into a FidoOut, and gives it to the
 * callback before returning. No discovery is offered, and request ids are not tracked.
 */
package com.dorrotro.android.client.appsdk.commlib;

import android.content.Context;
import android.content.Intent;

import com.dorrotro.android.client.appsdk.FidoOut;
import com.dorrotro.android.client.appsdk.uaf.UafIntentParser;
import com.dorrotro.android.client.commlib.ICommunicationClient;
import com.dorrotro.android.client.commlib.ICommunicationClientResponse;
import com.dorrotro.android.client.utils.Logger;

import java.lang.reflect.Method;

/**
 * FIDO UAF local communication Layer
 */

public class UafLocalCommClient implements ICommunicationClient
{
    public static final String LOG_TAG = UafLocalCommClient.class.getSimpleName();
    public final Context context;

    public UafLocalCommClient(Context context) {

        this.context = context;
    }

    @Override
    public long sendRequest(String dest, String method, Object request,
                            ICommunicationClientResponse callback)
    {
        Intent intent = null;
        Intent responseIntent = null;
        try {
            intent = (Intent)request;
            try {
                // The class is looked up by name at runtime, so if it is missing, the exception is
                // caught below.
                Class<?> cls = Class.forName("com.dorrotro.android.uaf.framework.service.UafIntentProcessor");

                // newInstance needs a public no-argument constructor and creates a new processor
                // for every request.
                Object thisObject = cls.newInstance();
                Method m = cls.getMethod("processIntent", Intent.class, Context.class, boolean.class);
                // Only the presence of the remote key matters, not its value: extras with remote
                // set to false still give isLocal false. No extras at all give true.
                boolean isLocal = intent.getExtras() == null || (!intent.getExtras().containsKey("remote"));
                responseIntent = (Intent)m.invoke(thisObject, intent, context, isLocal);
            }
            catch (Exception ex) {
                Logger.e(LOG_TAG, "Failed to receive Uaf response from service", ex);
                // responseIntent stays null and is parsed as is
            }

            FidoOut fidoOut = UafIntentParser.parseUafResponseIntent(responseIntent);
            callback.onResponse(null, fidoOut);
        }
        catch (Exception ex) {
            Logger.e(LOG_TAG, "Failed to process Uaf response", ex);
            return 0;
        }
        return 0;
    }

    @Override
    public String[] getServiceModuleList(String serviceDescriptor) {
        // Returns null, not an empty array, so callers must check for null.
        return null;
    }

    @Override
    public void postRequest(String dest, String method, Object request) {
        // Not used
    }

    @Override
    public void removeRequest(long requestId) {
        // Not used
    }

    @Override
    public void waitForResponse(long requestID) {
        // Not used
    }
}
