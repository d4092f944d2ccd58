/*
 * Holds one remote log record built from a message, a context map, a level and an optional error.
 * The constructor fills the core fields and stamps the current time. Component, device id,
 * environment and app id are set afterwards through setters.
 */
package com.intuit.logging;

import java.util.HashMap;
import java.util.Map;

/**
 * One remote log record, serialised with Gson into the body of a log request. Null fields are
 * left out of the JSON.
 */
public class BaseLogMessage {

    private String message;

    private String level;

    private long timestamp;

    private Map<String, Object> context;

    private Map<String, String> exception;

    private String component;

    private String deviceId;

    private String env;

    private String appId;

    public BaseLogMessage(String message, Map<String, Object> props, LogLevel level, Throwable error) {
        this.message = message;
        this.context = props;
        // A null level is stored as null instead of throwing.
        this.level = level != null ? level.name() : null;
        this.timestamp = System.currentTimeMillis();
        // The exception map exists only when an error is given; it records the error's class name
        // and its message, which may itself be null.
        if (error != null) {
            exception = new HashMap<>();
            exception.put(ILConstants.EXCEPTION_TYPE, error.getClass().getName());
            exception.put(ILConstants.EXCEPTION_TEXT, error.getMessage());
        }
    }

    public String getMessage() {
        return message;
    }

    public String getLevel() {
        return level;
    }

    public Map<String, Object> getContext() {
        return context;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
