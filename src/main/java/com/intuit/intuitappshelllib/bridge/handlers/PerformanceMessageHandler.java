package com.intuit.intuitappshelllib.bridge.handlers;

import android.content.Context;
import android.text.TextUtils;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.performance.PerformanceEvent;
import com.intuit.appshellwidgetinterface.performance.PerformanceMetric;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.R;
import com.intuit.intuitappshelllib.bridge.BridgeUtils;
import com.intuit.intuitappshelllib.bridge.IBridgeResponderCompletionHandler;
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Turns a serialized profile into performance metrics and sends each to the sandbox's performance
 * delegate. One metric covers the whole profile and one covers each extra marker.
 */
public class PerformanceMessageHandler implements IJSMessageHandler {

    private static final String TAG = "PerformanceMessageHandler";
    /**
     * The quoted 'Z' is matched as a literal character, not read as a zone, so the formatter's time
     * zone is set to UTC below. This one formatter is shared by every call on
     * the handler, so parses must not run concurrently.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    {
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Handle incoming performance message callback from sandbox.
     *
     * @param sandbox - Sandbox object for this webview.
     * @param bridgeMessage - JS Bridge message decoded to java object.
     * @param bridgeResponderCompletionHandler - Call this completion handler
     *                                           to complete the handling of the bridge
     *                                           message.
     */
    @Override
    public void handleMessage(ISandbox sandbox, BridgeMessage bridgeMessage, IBridgeResponderCompletionHandler bridgeResponderCompletionHandler) {
        try{
            if (sandbox == null || sandbox.getPerformanceDelegate() == null){
                Logger.logError(TAG, "No performance delegate found.");
                bridgeResponderCompletionHandler.complete(bridgeMessage, null,
                        new AppShellError("com.intuit.appshell.bridge",
                        AppShellErrorCodes.BridgeErrorCode.MissingDelegate.getValue(),"No performance delegate found."));
                return;
            }

            // Validation runs after the delegate check, so a message with no delegate gets
            // MissingDelegate whatever its shape.
            if (!isMessageValid(bridgeMessage)){
                AppShellError error =
                        new AppShellError("com.intuit.appshell.bridge",
                                AppShellErrorCodes.BridgeErrorCode.InvalidMessage.getValue()
                                , "");
                Context context = ConfigManager.getInstance().getAppContext();
                error.mMessage = context.getString(R.string.unable_to_handle_message, bridgeMessage);
                error.mDetailMessage = context.getString(R.string.invalid_message) + " " + Utils.getJsonString(bridgeMessage);
                bridgeResponderCompletionHandler.complete(bridgeMessage, null, error);
                return;
            }

            Logger.logDebug(TAG, "In PerformanceMessageHandler handleMessage");
            /*
              Parse the profile object from the message and populate metrics map which filled in PerformanceSendMetrics
             */
            JSONObject profileMessage = BridgeUtils.parseBridgeMessage(Utils.nullSafeToString(bridgeMessage.payload.get("profile")));

            // _marks supplies only the profile's start time. The start time of each other marker
            // comes from _measureStartTimes.
            Map<String, Object> marks = BridgeUtils.populateMap(Utils.nullSafeToString(profileMessage.get("_marks")));
            Map<String, Object> data = BridgeUtils.populateMap(Utils.nullSafeToString(profileMessage.get("_data")));
            Map<String, Object> measure_start_time = BridgeUtils.populateMap(Utils.nullSafeToString(profileMessage.get("_measureStartTimes")));

            /*
            Send profile metrics to sandbox
            start, end, profile name is fixed key names and we using fixed behavior using them.
             */
            Date profile_start = df.parse((String)marks.get("start"));
            // The "end" entry of _data holds the whole profile's duration in milliseconds as a
            // string. The casts throw unless these entries are strings, and such failures land in
            // the catch below.
            long profile_duration = Long.parseLong((String)data.get("end"));
            performanceDelegateSendMetrics((String)profileMessage.get("_profileName"), profile_start, profile_duration, sandbox);

            /*
            Looping through other dynamically added Performance markers
             */
            for(Map.Entry<String, Object> entry : data.entrySet()){
                String mark = entry.getKey();
                if(!mark.equalsIgnoreCase("end")){
                    Date start_time = df.parse((String)measure_start_time.get(mark));
                    long duration = Long.parseLong((String)data.get(mark));
                    performanceDelegateSendMetrics(mark, start_time, duration, sandbox);
                }
            }
        } catch (Exception e) {
            // Failures are only logged; the message is still completed below.
            Logger.logError(TAG," handleMessage exception: " + e.fillInStackTrace());
        }
        // Reached after success and after any caught failure. The early returns above have already
        // completed the message themselves and do not reach this line.
        bridgeResponderCompletionHandler.complete(bridgeMessage, null, null);
    }


    /**
     * A message is valid when the payload's "profile" string parses to JSON with a non-empty
     * _profileName. Its _marks, _data and _measureStartTimes must be non-empty and of equal size.
     * Any exception, such as a missing key, makes the message invalid instead of propagating.
     */
    @Override
    public boolean isMessageValid(BridgeMessage message) {
        try{
            if (message == null) {
                // Bridge Message can not be null
                Logger.logError(TAG, "Bridge Message can not be null");
                return false;
            }

            if (message.payload == null || message.payload.isEmpty()) {
                Logger.logError(TAG, "Bridge Message payload can not be null");
                return false;
            }

            String profileName = Utils.nullSafeToString(message.payload.get("profile"));

            if (TextUtils.isEmpty(profileName)) {
                Logger.logError(TAG, "Bridge Message profile can not be null");
                return false;
            }

            JSONObject profile = BridgeUtils.parseBridgeMessage(profileName);

            if(profile == null){
                Logger.logError(TAG, "Bridge Message can not be invalid");
                return false;
            }

            if(TextUtils.isEmpty((String)profile.get("_profileName"))){
                Logger.logError(TAG, "Bridge Message profileName can not be null or empty");
                return false;
            }

            // checking for null, empty and size of marks, data and measure-start
            Map<String, Object> marks = BridgeUtils.populateMap(Utils.nullSafeToString(profile.get("_marks")));
            Map<String, Object> data = BridgeUtils.populateMap(Utils.nullSafeToString(profile.get("_data")));
            Map<String, Object> measureStartTime = BridgeUtils.populateMap(Utils.nullSafeToString(profile.get("_measureStartTimes")));

            // Only the counts are compared, not the keys, so these maps are not required to share
            // key sets.
            if(marks.isEmpty() || marks.size() != data.size() || marks.size() != measureStartTime.size() || data.size() != measureStartTime.size()) {
                Logger.logError(TAG, "Bridge Message invalid payload");
                return false;
            }
        } catch (Exception e) {
            Logger.logError(TAG," isMessageValid exception: " + e.fillInStackTrace());
            return false;
        }
        return true;
    }

    /**
     * The end time is the start plus the duration in milliseconds, so a duration of "250" gives an
     * end 250 ms after the start. Exceptions are rethrown to the catch in handleMessage.
     */
    private void performanceDelegateSendMetrics(String name_metric, Date start_time, long duration_metric, ISandbox sandbox) throws Exception {
        // Builds a metric from the name, start time and duration and sends it to the delegate.
        try{
            PerformanceMetric perfMetric = new PerformanceMetric(name_metric, start_time, new Date(start_time.getTime() + duration_metric));

        /*
        Not using extraInfo map for now, filing empty.
         */
            Map<String, String> extraInfo = new HashMap<>();
            PerformanceEvent performanceEvent = new PerformanceEvent(perfMetric, extraInfo);
            sandbox.getPerformanceDelegate().sendMetrics(performanceEvent);
        } catch (Exception e){
            throw e;
        }
    }
}
