package com.intuit.logging;

import java.util.Map;

/**
 * Log record of the "v1" OIL format, which carries the app id in the body.
 */
public class ILLogMessage extends BaseLogMessage {

    /**
     * Adds no fields; the app id is set through BaseLogMessage.setAppId.
     */
    public ILLogMessage(String message, Map<String, Object> props, LogLevel level, Throwable error) {
        super(message, props, level, error);
    }
}
