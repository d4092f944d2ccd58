package com.intuit.intuitappshelllib.eventBase;

import android.content.Intent;
import android.net.Uri;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.sandbox.AbstractActionDelegate;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.config.ConfigManager;

import java.util.Map;

/**
 * This is the default action delegate. Right now this is only implemented to handle external navigation;
 * all other action types complete successfully without doing anything.
 */
public class DefaultActionDelegate extends AbstractActionDelegate {

    /**
     * This method processes the actions which are not handled internally. An example is a navigate action
     * which needs a URL to be opened from a different application
     *
     * @param actionType         action name
     * @param arguments          params
     * @param actionTrackingInfo tracking info
     * @param completion         callback
     */
    @Override
    public void doAction(String actionType,
                         Map<String, Object> arguments,
                         Map<String, Object> actionTrackingInfo,
                         ICompletionCallback completion) {

        Logger.logDebug("ActionDelegate", actionType);

        // Any action other than navigate, or navigate with null arguments, falls through to
        // onSuccess without doing anything.
        if ("navigate".equals(actionType) && (arguments != null)) {
            Uri aNavigationURIInstance;

            try {
                if (arguments.containsKey("url") && arguments.get("url") != null) {
                    // A non-String url value causes a ClassCastException, which the catch below
                    // reports as an ActionError.
                    aNavigationURIInstance = Uri.parse(((String) arguments.get("url")));

                } else {
                    completion.onFailure(new AppShellError("com.intuit.appshell.widget",
                            AppShellErrorCodes.WidgetErrorCode.MissingParameter.getValue(),
                            "No url provided with 'navigate' action"));

                    // Returns after the failure callback so that completion is never also
                    // signalled with success.
                    return;
                }
            } catch (Exception exception) {
                completion.onFailure(new AppShellError("com.intuit.appshell.widget",
                        AppShellErrorCodes.WidgetErrorCode.ActionError.getValue(),
                        "Unable to parse external URI: " + exception));
                return;
            }

            try {


                //Now launching the INTENT...
                Intent webIntent = new Intent(Intent.ACTION_VIEW, aNavigationURIInstance);
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an activity.
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Throws if ConfigManager has no AppConfig yet; that case is caught and reported
                // as a launch failure.
                ConfigManager.getInstance().getAppContext().startActivity(webIntent);

            } catch (Exception exception) {
                completion.onFailure(new AppShellError("com.intuit.appshell.widget",
                        AppShellErrorCodes.WidgetErrorCode.ActionError.getValue(),
                        "Unable to launch Intent for uri '" + aNavigationURIInstance.toString() + "': " + exception));

                return;
            }
        }

        completion.onSuccess(null);
    }
}
