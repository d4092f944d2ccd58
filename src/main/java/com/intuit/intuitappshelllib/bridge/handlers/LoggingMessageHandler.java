/*
 * Forwards log entries sent from the web sandbox to the sandbox's logging delegate. handleMessage
 * first requires a sandbox with a logging delegate and then checks the message with
 * isMessageValid. It maps the payload's levelName to a LogLevelType with
 * convertStringToLogLevelType and merges the message context and payload into one string-valued
 * map, which it passes to the delegate along with the message text. The completion handler gets a
 * MissingDelegate error, an InvalidMessage error, or no error once the entry has been handed to
 * the delegate.
 */
package com.intuit.intuitappshelllib.bridge.handlers;

import android.content.Context;
import android.text.TextUtils;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.appshellwidgetinterface.sandbox.LogLevelType;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.R;
import com.intuit.intuitappshelllib.bridge.IBridgeResponderCompletionHandler;
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class LoggingMessageHandler implements IJSMessageHandler {

        private static final String TAG = "LoggingMessageHandler";
        /**
         * Level names accepted in the payload's levelName; the switch in
         * convertStringToLogLevelType matches them exactly and case-sensitively, so "WARN" does
         * not match "warn".
         */
        private final String LOG_DEBUG = "debug";
        private final String LOG_INFO = "info";
        private final String LOG_WARN = "warn";
        private final String LOG_ERROR = "error";
        private final String LOG_FATAL = "fatal";
        private final String LOG_EXCEPTION = "exception";
        private final String LOG_LOG = "log";

        /**
         * Handles incoming log message callbacks from sandbox, matches log level string to
         * LogLevelType, and logs message.
         * @param sandbox
         * @param bridgeMessage
         * @param bridgeResponderCompletionHandler
         */
        @Override
        public void handleMessage(ISandbox sandbox, BridgeMessage bridgeMessage,
                                  IBridgeResponderCompletionHandler
                                          bridgeResponderCompletionHandler) {


                // The delegate is checked before the message is validated, so a null or malformed
                // message with no logging delegate is answered with MissingDelegate rather than
                // InvalidMessage.
                if ((sandbox != null) && (sandbox.getLoggingDelegate() != null)
                        ) {

                        if (!isMessageValid(bridgeMessage)) {
                                AppShellError error =
                                        new AppShellError("com.intuit.appshell.bridge",
                                                AppShellErrorCodes.BridgeErrorCode.InvalidMessage.getValue()
                                                , "");
                                // The localized error texts need the app context held by
                                // ConfigManager; the detail text appends the whole message
                                // serialized as JSON.
                                Context context = ConfigManager.getInstance().getAppContext();
                                error.mMessage = context.getString(R.string.unable_to_handle_message, bridgeMessage);
                                error.mDetailMessage = context.getString(R.string.invalid_message) + " " + Utils.getJsonString(bridgeMessage);
                                bridgeResponderCompletionHandler.complete(bridgeMessage, null, error);
                                return;

                        }

                        Logger.logDebug(TAG, "In LoggingMessageHandler handleMessage");

                        // levelName and message are known to be non-empty here because
                        // isMessageValid passed, so toString is not called on a missing value.
                        LogLevelType logLevel = convertStringToLogLevelType(bridgeMessage.payload.get("levelName").toString());

                        String message = bridgeMessage.payload.get("message").toString();
                        // Context entries go in first and payload entries second, so a payload key
                        // that also appears in the context overwrites it; for example context
                        // {widgetId: a} and payload {levelName: warn, message: hi} give {widgetId:
                        // a, levelName: warn, message: hi}, with every value stored as its
                        // toString text.
                        Map<String, Object> contextMap = new HashMap<>();
                        if (bridgeMessage.context != null) {
                                for (Map.Entry<String, Object> e : bridgeMessage.context.entrySet()){
                                        contextMap.put(e.getKey(), e.getValue().toString());
                                }
                        }

                        if (bridgeMessage.payload != null) {
                                for (Map.Entry<String, Object> e : bridgeMessage.payload.entrySet()){
                                        contextMap.put(e.getKey(), e.getValue().toString());
                                }
                        }

                        Logger.logDebug(TAG, "In LoggingMessageHandler message: " + message + " contextMap: " + contextMap);

                        // The entry is handed to the delegate before the message is completed, so
                        // the sandbox is answered only after logging.
                        sandbox.getLoggingDelegate().log(logLevel, message, contextMap);
                        bridgeResponderCompletionHandler.complete(bridgeMessage, null, null);

                } else {
                    AppShellError error = new AppShellError("com.intuit.appshell.bridge",
                            AppShellErrorCodes.BridgeErrorCode.MissingDelegate.getValue(),"Logging Delegate not found");
                    bridgeResponderCompletionHandler.complete(bridgeMessage, null,error);
                }

        }

        /**
         * Checks run in order and the first failure is logged and returns false: message, category
         * (only for null, its value is not compared), payload null or empty, then levelName and
         * message, which after nullSafeToString must be non-empty text.
         */
        @Override
        public boolean isMessageValid(BridgeMessage message) {

                if (message == null) {
                        // Bridge Message can not be null
                        Logger.logError(TAG, "bridgeMessage cannot be null");
                        return false;
                }

                if (message.category == null) {
                        Logger.logError(TAG,"Category cannot be null");
                        return false;
                }

                if (message.payload == null || message.payload.isEmpty()) {
                        Logger.logError(TAG, "Payload cannot be null");
                        return false;
                }

                String loggingMessageLogLevel = Utils.nullSafeToString(message.payload.get("levelName"));
                String loggingMessageMessage = Utils.nullSafeToString(message.payload.get("message"));

                if (TextUtils.isEmpty(loggingMessageLogLevel)) {
                        Logger.logError(TAG, "Log level cannot be nil");
                        return false;
                }

                if (TextUtils.isEmpty(loggingMessageMessage)) {
                        Logger.logError(TAG, "Message cannot be nil");
                        return false;
                }
                return true;
        }

        /**
         * Unrecognized names fall back to debug, and two extra names are folded into other levels:
         * "exception" gives LogLevelType.error, "log" gives info, and an unknown name such as
         * "trace" gives debug.
         */
        private LogLevelType convertStringToLogLevelType(String logLevel) {
                switch (logLevel) {
                        case LOG_DEBUG:
                                return LogLevelType.debug;
                        case LOG_INFO:
                                return LogLevelType.info;
                        case LOG_WARN:
                                return LogLevelType.warn;
                        case LOG_ERROR:
                                return LogLevelType.error;
                        case LOG_FATAL:
                                return LogLevelType.fatal;
                        case LOG_EXCEPTION:
                                return LogLevelType.error;
                        case LOG_LOG:
                                return LogLevelType.info;
                        default:
                                return LogLevelType.debug;
                }
        }

}
