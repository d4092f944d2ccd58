package com.intuit.intuitappshelllib.config;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.intuit.intuitappshelllib.LogLevel;
import com.intuit.intuitappshelllib.rum.AppDPerformanceConfig;
import com.intuit.intuitappshelllib.util.Utils;

import java.util.Locale;

/**
 * This holds the AppConfig which is passed in by the host app through the constructor.
 *
 */

public class AppConfig {

    public String appName;
    public String appVersion;
    /**
     * appID and appToken are final and set only by the constructor; name, version and environment
     * stay mutable after construction.
     */
    public final String appID;
    public final String appToken;
    AppDPerformanceConfig appDPerformanceConfig;
    /** This object holds the Application reference*/
    public Application application;
    public Locale locale;
    public String chromeVersion = null;
    /**
     * Read by ConfigManager.initShellConfig to load the asset file, so a null context makes
     * initConfig fail.
     */
    public final Context applicationContext;
    /** This value sets the expected time of response for a request to complete from the server*/
    public long requestTimeOutInterval = 60000;
    public EnvironmentType environmentType;
    /**
     * Handed to the Logger by ConfigManager.initConfig, so changing it after initConfig has no
     * effect on logging.
     */
    public LogLevel logLevel = LogLevel.WARN;

    /**
     * @param appName         app name
     * @param appVersion      app version
     * @param appID           app ID
     * @param appToken        app token
     * @param environmentType app environment
     * @param context         application context
     */
    public AppConfig(final String appName, final String appVersion, final String appID, String appToken, EnvironmentType environmentType, final Context context) {
        this.appName = appName;
        this.appVersion = appVersion;
        this.appID = appID;
        this.environmentType = environmentType;
        this.applicationContext = context;
        this.appToken = appToken;
    }

    /**
     * This returns the user agent, with the Chrome version replaced when chromeVersion is set
     * @param baseUserAgent base user agent
     * @return new user agent string
     */
    public String getUserAgent(String baseUserAgent) {
        // TextUtils.isEmpty treats both null and "" as unset, so the base user agent is returned
        // unchanged in either case.
        if (!TextUtils.isEmpty(chromeVersion)) {
            return Utils.replaceUserAgentStringForTesting(baseUserAgent, chromeVersion);

        } else {
            return baseUserAgent;
        }
    }

    /**
     * setter method to set the AppDPerformanceConfig
     *
     * @param config the AppDPerformanceConfig config
     */
    public void setAppDPerformanceConfig(AppDPerformanceConfig config) {
        appDPerformanceConfig = config;
    }


    /**
     * Sets the application reference
     *
     * @param application the application
     */
    public void setApplication(Application application) {
        this.application = application;
    }


}
