/*
 * Turns each widget event into a local broadcast. handleEvent logs the event and puts its name
 * into an Intent with the widget-lifecycle action. sendBroadcast then posts that Intent through
 * LocalBroadcastManager, using the app context held by ConfigManager, and the broadcast is skipped
 * while that context is unset.
 */
package com.intuit.intuitappshelllib.eventBase;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.intuit.appshellwidgetinterface.sandbox.AbstractWidgetEventDelegate;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.config.ConfigManager;

import java.util.Map;

public class DefaultWidgetEventDelegate extends AbstractWidgetEventDelegate {
    private final String TAG = "DefaultWidgetEventDelegate";

    @Override
    public void handleEvent(String eventName, Map<String, Object> eventData, Map<String, Object> context) {
        // toString is called on both maps, so a null eventData or context throws here before
        // anything is sent.
        Logger.logDebug(TAG, "[SampleApp]: Event received. eventName = " + eventName + ", eventData = " + eventData.toString() + " and context = " + context.toString() + " ");
        Intent intent = new Intent("widget-lifecycle-event-broadcast");
        // Only the event name goes into the Intent; eventData and context are not passed on to
        // receivers.
        intent.putExtra("widget-lifecycle-event-name", eventName);
        // Only broadcast once an app context has been set in ConfigManager
        if (ConfigManager.getInstance().getAppContext() != null) {
            sendBroadcast(intent);
        }
    }

    @SuppressWarnings("WeakerAccess") // Internal
    void sendBroadcast(Intent intent) {
        // Reads the app context from ConfigManager again; handleEvent's null check is what keeps
        // this from running without one.
        LocalBroadcastManager.getInstance(ConfigManager.getInstance().getAppContext()).sendBroadcast(intent);
    }
}
