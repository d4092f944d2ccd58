package com.intuit.logging;

import java.util.Map;

/**
 * Log record of the "v2" OIL format (the default), which carries an event type.
 */
public class ILV2LogMessage extends BaseLogMessage {

    /**
     * Starts as the library default for every record; setEventType overrides it per record.
     */
    private String eventType = ILConstants.LOGGING_EVENT_TYPE;

    public ILV2LogMessage(String message, Map<String, Object> props, LogLevel level, Throwable error) {
        super(message, props, level, error);
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }
}
