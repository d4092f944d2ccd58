/*
 * Turns the result intent returned by a UAF client into a FidoOut. Missing extras or fields, an
 * unknown type name, or an unsupported type leave the status as PROTOCOL_ERROR. Operation results
 * unpack the JSON UAFMessage into the response and its additional data, and discovery results copy
 * the discovery data. For each accepted type the status is then taken from the errorCode short.
 */
package com.dorrotro.android.client.appsdk.uaf;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrotro.android.client.appsdk.FidoOut;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;

import org.fidoalliance.intent.api.UAFIntentType;
import org.fidoalliance.uaf.client.UAFMessage;

public class UafIntentParser {
    public static final String TAG = "UafIntentParser";

    static public FidoOut parseUafResponseIntent(Intent data) {
        FidoOut fidoOut = new FidoOut();
        // Set up front so that every early return reports PROTOCOL_ERROR.
        fidoOut.fidoStatus = ResultType.PROTOCOL_ERROR;

        if (data == null) {
            Logger.e(TAG, "Malformed response: data is missing");
            return fidoOut;
        }
        Bundle extras = data.getExtras();

        if (extras == null) {
            Logger.e(TAG, "Malformed response: UAF intent must have extras");
            return fidoOut;
        }

        if (!extras.containsKey("componentName")) {
            Logger.e(TAG, "Malformed response: mandatory field IEN_COMPONENT_NAME is missing");
            return fidoOut;
        }

        if (!extras.containsKey("errorCode")) {
            Logger.e(TAG, "Malformed response: mandatory field IEN_ERROR_CODE is missing");
            return fidoOut;
        }

        if (!extras.containsKey("UAFIntentType")) {
            Logger.e(TAG, "Malformed response: mandatory field IEN_UAF_INTENT_TYPE is missing");
            return fidoOut;
        }

        String uafIntentType = extras.getString("UAFIntentType");
        UAFIntentType intentType;
        try{
            // valueOf needs the exact constant name, such as UAF_OPERATION_RESULT; any other
            // string lands in the catch.
            intentType = UAFIntentType.valueOf(uafIntentType);
        } catch (IllegalArgumentException e){
            Logger.e(TAG, "Error while processing value of IEN_UAF_INTENT_TYPE: " + uafIntentType, e);
            return fidoOut;
        }

        switch (intentType) {
            case UAF_OPERATION_RESULT:
                if (extras.containsKey("message")) {
                    Gson gson = new GsonBuilder().create();
                    UAFMessage msg = gson.fromJson(extras.getString("message"), UAFMessage.class);
                    // A message that parses to null leaves the response fields unset, but the
                    // status is still taken from the error code below.
                    if (msg != null) {
                        fidoOut.fidoResponse = msg.uafProtocolMessage;
                        fidoOut.responseParams = msg.getAdditionalData();
                    }
                } else {
                    Logger.i(TAG, "IEN_MESSAGE is not set");
                }
                break;
            // Policy checks and completion statuses carry no payload, so only the error code is
            // used.
            case CHECK_POLICY_RESULT:
                break;
            case DISCOVER_RESULT:
                if (extras.containsKey("discoveryData")) {
                    fidoOut.discoveryData = extras.getString("discoveryData");
                } else {
                    Logger.i(TAG, "IEN_DISCOVERY_DATA is not set");
                }
                break;
            case UAF_OPERATION_COMPLETION_STATUS:
                break;
            // Request types such as DISCOVER end up here and keep PROTOCOL_ERROR.
            default:
                Logger.e(TAG, "Unsupported IEN_UAF_INTENT_TYPE "+intentType);
                return fidoOut;
        }

        // The key was checked above, but Bundle.getShort returns 0 when the value is stored under
        // another type.
        fidoOut.fidoStatus = ResultType.fromOutcome(Outcome.fromUafErrorCode(extras.getShort("errorCode")));
        return fidoOut;
    }
}
