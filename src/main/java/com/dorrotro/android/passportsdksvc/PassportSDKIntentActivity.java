/*
 * An Android activity that takes a JSON request from the "passportsdkparams" intent extra and runs
 * it on a background AsyncTask, which uses the shared IntentQueue executor. The task deserializes
 * the request, builds an AppSDKPlus client from it, dispatches on the requested method and wraps
 * the outcome in a JSON string. That string goes back through ActivityTracker, keyed by an integer
 * activity id rather than by this instance. The id is saved in the instance state and
 * re-registered on recreation, so the running task and the current activity instance share only
 * that id.
 */
package com.dorrotro.android.passportsdksvc;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk_plus.AppSDKPlus;
import com.dorrotro.android.client.appsdk_plus.AppSdkPlusConfig;
import com.dorrotro.android.client.appsdk_plus.AppSdkPlusJson;
import com.dorrotro.android.client.appsdk_plus.AuthenticationData;
import com.dorrotro.android.client.utils.ActivityTracker;
import com.dorrotro.android.client.utils.IntentQueue;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;

import java.util.List;

import org.json.JSONObject;

public class PassportSDKIntentActivity extends Activity {
    public static final String
            TAG = "PassportSDKIntentActivity";

    /**
     * Key for this activity's ActivityTracker registration. It is generated on first creation and
     * restored from saved state afterwards, and the background task keeps its own copy.
     */
    public int activityId;

    /**
     * Ignores requestCode, resultCode and data, and posts a success result whose message is empty,
     * using the same extras that onPostExecute uses.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("message", "");
        resultIntent.putExtra("componentName", "com.dorrotro.android.passport2");
        resultIntent.putExtra("errorCode", Outcome.SUCCESS.getUafErrorCode());
        resultIntent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
        // The result is applied through the tracker by id instead of calling setResult on this
        // instance directly.
        ActivityTracker.SetResultUpdater updater = new ActivityTracker.SetResultUpdater(RESULT_OK, resultIntent);
        ActivityTracker.getActivityTracker().updateActivity(activityId, updater);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // A null bundle means first creation, so only then is a new id generated and a task
        // started. On recreation the original task keeps running under the restored id and no
        // second request is issued.
        if (savedInstanceState == null) {
            activityId = ActivityTracker.getActivityTracker().generateActivityId();
            ActivityTracker.getActivityTracker().onCreateActivity(activityId, this);
            // Paired with IntentQueue.finishRequest in onPostExecute.
            IntentQueue.startRequest();
            // The activity itself is the task's only parameter and supplies the incoming intent
            // and context.
            new PassportAPIProcessorTask(activityId).executeOnExecutor(IntentQueue.getExecutor(), this);

        } else {
            // Reads the key written in onSaveInstanceState.
            activityId = savedInstanceState.getInt("activityId");
            ActivityTracker.getActivityTracker().onCreateActivity(activityId, this);
        }
   }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops this instance's registration. A recreated instance re-registers under the same id
        // in onCreate.
        ActivityTracker.getActivityTracker().onDestroyActivity(activityId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate recognise a recreation and reuse the id instead of starting another
        // request.
        outState.putInt("activityId", activityId);
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored.
    }

    // Worker class to perform functions off the main thread. Called from OnCreate method.
    private static class PassportAPIProcessorTask extends AsyncTask<PassportSDKIntentActivity, Void, String>
    {
        /**
         * Being a static nested class, the task holds no implicit outer-activity reference. It
         * addresses its result by this id alone.
         */
        public final int activityId;

        public PassportAPIProcessorTask(int activityId) {
            Logger.i(TAG, "PassportAPIProcessorTask: PassportAPIProcessorTask");
            this.activityId = activityId;
        }

        @Override
        public String doInBackground(PassportSDKIntentActivity... activities) {

            // Stays empty if the final JSON encoding throws, and the empty string is then sent as
            // the message.
            String result = "";
            Logger.i(TAG, "PassportAPIProcessorTask: doInBackground");

            Activity activity = activities[0];
            JSONObject message = new JSONObject();
            // Stays SUCCESS unless the default branch, an AppSDKException or any other exception
            // replaces it.
            ResultType resultType = ResultType.SUCCESS;
            Intent intent = activity.getIntent();

            // Process the incoming message
            try {
                String passportSDKparams = intent.getStringExtra("passportsdkparams");
                Logger.i(TAG, "Incoming passport JSON received");

                // A parse failure here, or any non-AppSDKException thrown inside the switch (such
                // as a JSONException from getString), reaches the outer catch and yields FAILURE.
                AppSdkPlusJson appSdkPlusJson = AppSdkPlusJson.deserialize(passportSDKparams);
                AppSdkPlusConfig appSdkConfig = new AppSdkPlusConfig(appSdkPlusJson.regServerURL, appSdkPlusJson.authServerURL, appSdkPlusJson.serverAdapter, true)
                        .setRemote(true)
                        .setProtocolType(appSdkPlusJson.protocolType);

                AppSDKPlus appSDKPlus = new AppSDKPlus(appSdkConfig, activity.getApplicationContext());
                List<String> sessionKeys = appSdkPlusJson.sessionKeys;
                // Session keys are optional in the request and are only applied when present.
                if(sessionKeys != null) {
                    appSDKPlus.setSessionKeys(sessionKeys);
                }
                appSDKPlus.setSendDiscoveryInfo(appSdkPlusJson.sendDiscoveryInfo);


                try {
                    switch (appSdkPlusJson.method) {
                        case authenticate:
                            AuthenticationData authenticationData = appSDKPlus.authenticate(activity, appSdkPlusJson.sessionData, appSdkPlusJson.extras);
                            // The session data map becomes a nested JSONObject, and profile data
                            // is added only when present.
                            message.put("sessionData", new JSONObject(authenticationData.sessionData.getMap()));
                            if (authenticationData.profileData != null) {
                                message.put("profileData", new JSONObject(authenticationData.profileData));
                            }
                            break;

                        case register:
                            AuthenticationData regData = appSDKPlus.register(activity, appSdkPlusJson.sessionData, appSdkPlusJson.extras);
                            // Here both the returned data and its session data are null-checked
                            // before use.
                            if (regData != null) {
                                if (regData.sessionData != null) {
                                    message.put("sessionData", new JSONObject(regData.sessionData.getMap()));
                                }
                            }
                            break;

                        case checkRegPossible:
                            appSDKPlus.checkRegPossible(activity, appSdkPlusJson.sessionData, appSdkPlusJson.extras);
                            break;

                        case checkAuthPossible:
                            // The presence of appIDUrl picks the overload. When it is null,
                            // session data and extras are passed; otherwise appIDUrl and policy
                            // are passed.
                            if (appSdkPlusJson.appIDUrl == null)
                                appSDKPlus.checkAuthPossible(activity, appSdkPlusJson.sessionData, appSdkPlusJson.extras);
                            else
                                appSDKPlus.checkAuthPossible(activity, appSdkPlusJson.appIDUrl, appSdkPlusJson.policy);
                            break;

                        case checkTransPossible:
                            appSDKPlus.checkTransPossible(activity, appSdkPlusJson.sessionData, appSdkPlusJson.transactionID, appSdkPlusJson.extras);
                            break;

                        case deregister:
                            // The registration handle to delete is read from the request's
                            // jsonRegAuthrInfo object.
                            String handle = appSdkPlusJson.jsonRegAuthrInfo.getString("handle");
                            appSDKPlus.deleteRegistration(activity, appSdkPlusJson.sessionData, handle, appSdkPlusJson.extras);
                            break;

                        case receiveRegistrationList:
                            message.put("infoList", appSDKPlus.getRegistrations(activity, appSdkPlusJson.sessionData, appSdkPlusJson.extras));
                            break;

                        case clearLocalRegistrations:
                            appSDKPlus.clearLocalRegistrations(activity, appSdkPlusJson.appIDUrl, appSdkPlusJson.aaid);
                            break;

                        case transact:
                            AuthenticationData transData = appSDKPlus.transact(activity, appSdkPlusJson.sessionData, appSdkPlusJson.transactionID, appSdkPlusJson.extras);
                            message.put("sessionData", new JSONObject(transData.sessionData.getMap()));
                            if(transData.profileData != null) {
                                message.put("profileData", new JSONObject(transData.profileData));
                            }
                            break;

                        case manageRegistrations:
                            // State reaches ManageActivity through its static fields, which must
                            // be set before it starts. This task does not wait for it and returns
                            // SUCCESS with no extra message fields.
                            ManageActivity.mAppSDKPlus = appSDKPlus;
                            ManageActivity.mSessionData = appSdkPlusJson.sessionData;
                            ManageActivity.mExtras = appSdkPlusJson.extras;
                            Intent manageRegIntent = new Intent(activity, ManageActivity.class);
                            activity.startActivity(manageRegIntent);
                            break;

                        // A method value without a case here is reported as PROTOCOL_ERROR.
                        default:
                            resultType = ResultType.PROTOCOL_ERROR;
                    }
                } catch(AppSDKException aEx) {
                    Logger.e(TAG, "Problem during passport message processing", aEx);
                    // The SDK's own result type is propagated instead of a generic failure.
                    resultType = aEx.getResultType();
                }
            } catch(Exception ex) {
                Logger.e(TAG, "Problem parsing passport message", ex);
                resultType = ResultType.FAILURE;
            }

            // Encode the JSON response
            try {
                JSONObject resultJson = new JSONObject();
                // ResultType is always added, so even a failed request returns a message holding
                // at least that field. The message is then embedded as a string, not as a nested
                // object. For example, an unknown method gives uafProtocolMessage equal to the
                // text of an object whose only key is ResultType, set to PROTOCOL_ERROR's string
                // form.
                message.put("ResultType", resultType.toString());
                resultJson.put("uafProtocolMessage", message.toString());
                resultJson.put("additionalData", "");
                result = resultJson.toString();

            } catch (Exception e) {
                Logger.e(TAG, "Exception during PassportAPIProcessorTask JSON encoding", e);
            }

            return result;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);

            Logger.i(TAG, "PassportAPIProcessorTask: onPostExecute");
            IntentQueue.finishRequest();

            // Set final result on the call activity
            Intent resultIntent = new Intent();
            resultIntent.putExtra("message", result);
            resultIntent.putExtra("componentName", "com.dorrotro.android.passport2");
            // errorCode is always the success code; the real outcome travels inside the message's
            // ResultType.
            resultIntent.putExtra("errorCode", Outcome.SUCCESS.getUafErrorCode());
            resultIntent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
            ActivityTracker.SetResultUpdater updater = new ActivityTracker.SetResultUpdater(RESULT_OK, resultIntent);
            ActivityTracker.getActivityTracker().updateActivity(activityId, updater);
        }
    }
}
