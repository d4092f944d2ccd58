/*
 * Turns a widget description JSON string into a descriptor with Gson and returns it only if it
 * passes validation, otherwise null. Validation needs a non-empty id and main and a widget type.
 * Web widgets also need a platform configuration with a hydration strategy and at least one
 * supported web shell. Each rejection is logged together with the full JSON text.
 */
package com.intuit.intuitappshelllib.widget;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.intuit.appshellwidgetinterface.widget.json.WidgetDescriptor;
import com.intuit.appshellwidgetinterface.widget.json.WidgetType;
import com.intuit.intuitappshelllib.Logger;

public class WidgetDescriptorUtils {

    private final static String TAG = "WidgetDescriptorUtils";

    public static WidgetDescriptor parseJSONWidgetDescriptor(String widgetDescription) {
        WidgetDescriptor widgetDescriptor;
        Gson gson = new Gson();
        try {
            // Gson returns null for null or empty input, which validation then rejects.
            widgetDescriptor = gson.fromJson(widgetDescription, WidgetDescriptor.class);
        } catch (JsonParseException | ClassCastException e) {
            widgetDescriptor = null;
            Logger.logError(TAG, "Exception parsing JSON description. Full JSON string=" + widgetDescription);
        }

        if (WidgetDescriptorUtils.validateWidgetDescriptor(widgetDescriptor, widgetDescription)) {
            return widgetDescriptor;
        } else {
            return null;
        }
    }

    /**
     * Validate WidgetDescriptor to ensure that it has the minimum required data
     */

    private static boolean validateWidgetDescriptor(WidgetDescriptor widgetDescriptor, String widgetDescription) {
        if (widgetDescriptor == null) {
            return false;
        }

        // Is there an id ?
        if (TextUtils.isEmpty(widgetDescriptor.id)) {
            Logger.logError(TAG, "Widget id is empty. Full widget definition: " + widgetDescription);
            return false;
        }

        // Is there a main ?
        if (TextUtils.isEmpty(widgetDescriptor.main)) {
            Logger.logError(TAG, "Widget main is empty. Full widget definition: " + widgetDescription);
            return false;
        }

        // Is the widget type supported ?
        Boolean isWidgetTypeSupported = WidgetDescriptorUtils.isSupportedWidget(widgetDescriptor.widgetType);
        // isSupportedWidget accepts any non-null type, so in practice this rejects only a missing
        // widgetType.
        if (!isWidgetTypeSupported) {
            Logger.logError(TAG, "Unsupported widget type. Full widget definition: " + widgetDescription);
            return false;
        }

        // Additional checks for web widget
        if (widgetDescriptor.widgetType == WidgetType.WEB) {
            // A web widget needs a platform configuration with a non-empty hydration strategy and
            // a non-empty supportedWebShells collection.
            if (widgetDescriptor.platformConfiguration == null
                    || TextUtils.isEmpty(widgetDescriptor.platformConfiguration.hydrationStrategy)
                    || widgetDescriptor.platformConfiguration.supportedWebShells.isEmpty()) {
                Logger.logError(TAG, "Widget context is empty. Full widget definition: " + widgetDescription);
                return false;
            }

        }
        return true;
    }

    private static boolean isSupportedWidget(WidgetType widgetType) {
        // Scans all enum constants, so the loop matches every non-null value and returns false
        // only for null.
        WidgetType[] supportedWidget = WidgetType.values();
        for (int i = 0; i < WidgetType.values().length; i++) {
            if (supportedWidget[i] == widgetType) {
                return true;
            }
        }
        return false;
    }
}
