package com.intuit.intuitappshelllib.eventBase;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.intuit.appshellwidgetinterface.sandbox.AbstractHelpDelegate;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.widget.WidgetEventConstants;

import java.util.Map;

/**
 * This is the default Help delegate: it broadcasts the help request locally, with the widget id
 * and the help data as JSON, for a host app receiver to show.
 */
public class DefaultHelpDelegate extends AbstractHelpDelegate {
    private final String TAG = "DefaultHelpDelegate";

    @Override
    public void showHelp(Map<String, Object> data, Map<String, Object> context) {
        Logger.logDebug(TAG, "showHelp data = " + data + " and context = " + context);
        Intent intent = new Intent(WidgetEventConstants.HELP_MESSAGE_BROADCAST);
        // A missing context or widgetId sends a null extra instead of failing.
        Object widgetId = context != null ? context.get("widgetId") : null;
        intent.putExtra(WidgetEventConstants.HELP_MESSAGE_WIDGET_ID, widgetId != null ? widgetId.toString() : null);
        // Gson writes a null data map as the string "null".
        intent.putExtra(WidgetEventConstants.HELP_MESSAGE_DATA, new Gson().toJson(data));
        // Without an app context, nothing is sent and no error is given. LocalBroadcastManager
        // reaches only receivers in this process.
        if (ConfigManager.getInstance().getAppContext() != null) {
            LocalBroadcastManager.getInstance(ConfigManager.getInstance().getAppContext()).sendBroadcast(intent);
        }
    }
}
