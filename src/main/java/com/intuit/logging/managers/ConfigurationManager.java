package com.intuit.logging.managers;

import com.intuit.logging.ILConstants;
import com.intuit.logging.LogLevel;
import com.intuit.logging.config.Levels;
import com.intuit.logging.exception.ILException;

/**
 * Defaults of the short (appId/apiKey/env) logging configuration: log levels, host per
 * environment and base path per OIL version. The System property "intuit.logging.host" points
 * every environment at another host, optionally with scheme and port (e.g. http://127.0.0.1:8080).
 */
public class ConfigurationManager {

    public static final String HOST_PROPERTY = "intuit.logging.host";

    /**
     * Public and not final, so it can be reassigned at run time for every later reader.
     */
    public static Levels DEFAULT_LOG_LEVEL = new Levels(LogLevel.INFO);

    public static String getDefaultHost(String env) throws ILException {
        // The override is returned before the environment is checked, so even an invalid env gets
        // a host.
        String override = System.getProperty(HOST_PROPERTY);
        if (override != null && !override.isEmpty()) {
            return override;
        }
        if (!EnvironmentManager.isEnvironmentValid(env)) {
            throw new ILException("Invalid environment");
        }
        // Prod gets the bare host; any other valid env goes into the name as
        // logging-<env>.example.
        return ILConstants.PROD.equals(env) ? "logging.example" : "logging-" + env + ".example";
    }

    public static String getDefaultPath(String oilVersion) throws ILException {
        // Null or empty falls back to the default version; only the default and v1 are accepted,
        // giving "/<version>/log".
        if (oilVersion == null || oilVersion.isEmpty()) {
            oilVersion = ILConstants.DEFAULT_OIL_API_VERSION;
        }
        if (!oilVersion.equals(ILConstants.DEFAULT_OIL_API_VERSION) && !oilVersion.equals(ILConstants.OIL_V1_API_VERSION)) {
            throw new ILException("Invalid oilVersion " + oilVersion);
        }
        return "/" + oilVersion + "/log";
    }
}
