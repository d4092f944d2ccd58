/*
 * Key names shared by the bridge code for reading message fields and payload entries; the event
 * handlers use them to look up name, data, error, message, code, stackTrace, widgetId and
 * eventData.
 */
package com.intuit.intuitappshelllib.bridge.json;

/**
 * This class will contain constants that belong to keys of a bridge message object
 */
public interface BridgeMessageConstants{
    String NAME = "name";
    String ERROR = "error";
    String STACK_TRACE = "stackTrace";
    String MESSAGE = "message";
    String CODE = "code";
    String DATA = "data";
    String CONTEXT = "context";
    String WIDGET_ID = "widgetId";
    String PAYLOAD = "payload";
    String CATEGORY = "category";
    String COMMAND = "command";

    String PROMISE_CALLBACK_ID = "promiseCallbackID";
    String CALLBACK_ID = "callbackID";
    String NAME_SPACE = "nameSpace";
    String PROFILE_NAME = "_profileName";
    String LEVEL_NAME = "levelName";
    String PROFILE = "profile";
    String PROFILE_DATA = "_data";
    String MARKS = "_marks";
    String MEASURE_START_TIMES = "_measureStartTimes";

    String EVENT = "event";
    String EVENT_NAME = "eventName";
    /**
     * The widget handler wraps event data under this key, and the web shell handler forwards a
     * payload entry with this key when it is present.
     */
    String EVENT_DATA = "eventData";
    String EXTENSION_ACTION = "extensionAction";
    String ACTION = "action";
    String START = "start";
    String END = "end";
    String ELEMENT_ID = "elementId";
    String ELEMENT_INVOKED = "elementInvoked";
}
