/*
 * Logs registration events delivered by broadcast to standard error, one message for each known
 * action, and ignores any other action.
 */
package ca.selviza.turbotaxuniversal.appshell.auth.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver which logs the Fido registration events.
 */

public class FidoBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions are matched as plain strings, so the sender must use exactly these action names;
        // an action that matches no case produces no output.
        switch (intent.getAction()) {
            case "ACTION_ON_REGISTRATION_SUCCESS":
                System.err.println("Fido Registration Success");
                break;
            case "ACTION_ON_REGISTRATION_PROMPTED":
                System.err.println("Fido Registration Prompted");
                break;
            case "ACTION_ON_REGISTRATION_FAIL":
                // Each extra is read with getStringExtra, which yields null for a missing key, and
                // string concatenation turns that into the text "null" on its own line.
                String exceptionMsg = "Fido Registration Failed: " + intent.getStringExtra("KEY_EXCEPTION") + "\n" +
                        intent.getStringExtra("KEY_IDENTITY_SERVER_ERROR_TYPE") + "\n" +
                        intent.getStringExtra("KEY_IDENTITY_SERVER_ERROR_MESSAGE") + "\n" +
                        intent.getStringExtra("KEY_NNL_RESULT_TYPE") + "\n" +
                        intent.getStringExtra("KEY_NNL_RESULT_MESSAGE");

                System.err.println("---------------------------");
                System.err.println(exceptionMsg);
                System.err.println("---------------------------");
                break;
        }

    }


}
