package com.intuit.intuitappshelllib.config;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.rum.AppDPerformanceConfig;

/**
 * This class holds both the AppConfig and the ShellConfig:
 *
 * 1. AppConfig - This is the config which is passed in as params on the AppShell constructor, certain values
 * are derived here in this class as important for the functioning eg: LogLevel,locale.
 * 2. ShellConfig - the holder for configuration elements read from the AppShellCoreConfig.json asset
 *
 */

public class ConfigManager {

    /** Settings (System properties) that point the hydration at another server; "%@" in the QBO URL is the realm. */
    public static final String IUS_HYDRATION_URL_PROPERTY = "ttu.iusHydrationUrl";
    public static final String QBO_HYDRATION_URL_PROPERTY = "ttu.qboHydrationUrl";

    private static ConfigManager sConfigManagerInstance;
    private AppConfig mAppConfig;

    private AppShellCoreConfig mAppShellCoreConfig;

    // Private constructor to prevent instantiation of this class outside by other classes
    private ConfigManager() {
        //do nothing as of now
    }


    /**
     * Used to retrieve the current <code>ConfigManager</code> instance or creates one.
     *
     * @return <code>ConfigManager</code> instance and creates one if none exist already.
     */
    public static ConfigManager getInstance() {

        // Lazy creation without synchronization; concurrent first calls from different threads
        // could each create an instance.
        if (sConfigManagerInstance == null) {
            sConfigManagerInstance = new ConfigManager();
        }
        return sConfigManagerInstance;
    }

    /**
     * Destroy the instance
     */
    public static void destroyInstance() {
        //Set the instance to null in order to re-initialize the AppShell config
        sConfigManagerInstance = null;
    }

    /**
     * Returns the QBO Header Edge Type KEY
     *
     * @return the edge type key, or null if the shell config is missing
     */
    public String getQBOHeaderEdgeTypeKey() {
        // These getters dereference mAppShellCoreConfig without a check, so they throw until
        // initConfig or setShellConfig has run.
        return mAppShellCoreConfig.getShellConfigProperties() != null ?
                mAppShellCoreConfig.getShellConfigProperties().qboHeaderEdgeTypeKey : null;
    }

    /**
     * Returns the QBO Header Edge Type
     *
     * @return the edge type, or null if the shell config is missing
     */
    public String getQBOHeaderEdgeType() {
        return mAppShellCoreConfig.getShellConfigProperties() != null ?
                mAppShellCoreConfig.getShellConfigProperties().qboHeaderEdgeType : null;
    }


    public String getIUSHydrationUrl(EnvironmentType pEnvironmentType) {
        String anIUsHydrationUrl = null;

        if (mAppShellCoreConfig.getShellConfigProperties() != null) {
            // Only the parsed properties object is null-checked; a config file that lacks
            // iusHydrationUrl makes isEmpty throw here.
            if (!mAppShellCoreConfig.getShellConfigProperties().iusHydrationUrl.isEmpty()
                    && pEnvironmentType != null) {
                // The map is keyed by the enum constant name, so JSON keys must match
                // EnvironmentType names exactly.
                anIUsHydrationUrl = mAppShellCoreConfig.getShellConfigProperties().iusHydrationUrl.get(pEnvironmentType.name());
            }
        }

        return System.getProperty(IUS_HYDRATION_URL_PROPERTY, anIUsHydrationUrl);
    }

    public String getQBOHydrationUrl(final EnvironmentType pEnvironmentType, final String pSessionQBOBootStrapBearerToken) {
        String anQboHydrationUrl = null;

        if (mAppShellCoreConfig.getShellConfigProperties() != null) {
            if (mAppShellCoreConfig.getShellConfigProperties().qboHydrationUrl != null
                    && pEnvironmentType != null) {
                String anUrlForEnvironment = System.getProperty(QBO_HYDRATION_URL_PROPERTY,
                        mAppShellCoreConfig.getShellConfigProperties().qboHydrationUrl.getUrlForEnvironment(pEnvironmentType));

                // The URL must not be blank after trimming, and the token must be non-empty;
                // otherwise null is returned rather than a half-filled URL.
                if (!TextUtils.isEmpty(anUrlForEnvironment)
                        && !TextUtils.isEmpty(anUrlForEnvironment.trim())
                        && !TextUtils.isEmpty(pSessionQBOBootStrapBearerToken)) {
                    // replace the "%@" with the session bearer token
                    anQboHydrationUrl = anUrlForEnvironment.replace("%@", pSessionQBOBootStrapBearerToken);
                }

            }
        }


        return anQboHydrationUrl;
    }

    /**
     * getter method to get the App name
     *
     * @return App name
     */
    public String getAppName() {
        return mAppConfig != null ? mAppConfig.appName : null;
    }

    /**
     * getter method to get the App version name
     *
     * @return App version
     */
    public String getAppVersion() {

        return mAppConfig != null ? mAppConfig.appVersion : null;
    }

    /**
     * getter method to get the App ID
     *
     * @return App ID.
     */
    public String getAppID() {
        return mAppConfig != null ? mAppConfig.appID : null;
    }

    /**
     * getter method to get the AppDPerformanceConfig
     *
     * @return AppDPerformanceConfig object.
     */
    public AppDPerformanceConfig getAppDPerformanceConfig() {
        return mAppConfig != null ? mAppConfig.appDPerformanceConfig : null;
    }

    /**
     * getter method to get the Network Timeout
     *
     * @return current time set for the network timeout
     */
    public long getRequestTimeOutInterval() {
        // Unlike the other getters there is no null check here, so this throws before initConfig
        // has been given a non-null AppConfig.
        return mAppConfig.requestTimeOutInterval;
    }

    /**
     * Is used to set the custom timeout value at runtime
     *
     * @param pRequestTimeOutInterval timeout
     */
    public void setRequestTimeOutInterval(final long pRequestTimeOutInterval) {
        mAppConfig.requestTimeOutInterval = pRequestTimeOutInterval;

    }


    /**
     * getter method to get the App environment.
     *
     * @return App environment.
     */
    public EnvironmentType getAppEnvironment() {
        return mAppConfig != null ? mAppConfig.environmentType : null;
    }

    /**
     * getter the AppConfig instance
     *
     * @return {@see AppConfig} instance
     */
    public AppConfig getAppConfig() {
        return mAppConfig;
    }

    /**
     * getter the ShellConfig instance
     *
     * @return {@see ShellConfig} instance
     */
    public AppShellCoreConfig getShellConfig() {
        return mAppShellCoreConfig;
    }

    /**
     * setter method to set the ShellConfig instance
     *
     * @param shellConfig instance
     */
    public void setShellConfig(AppShellCoreConfig shellConfig) {
        mAppShellCoreConfig = shellConfig;
    }

    /**
     * getter method to get the application context
     *
     * @return the application context instance
     */
    public Context getAppContext() {
        return mAppConfig != null ? mAppConfig.applicationContext : null;
    }

    /**
     * getter method to get the application
     *
     * @return the application instance
     */
    public Application getApplication() {
        return mAppConfig != null ? mAppConfig.application : null;
    }

    /**
     * Used to initialize the configuration
     *
     * @param pAppConfig app configuration holder
     */
    public void initConfig(AppConfig pAppConfig) {

        // A null AppConfig is accepted here, but initShellConfig then dereferences it and throws.
        mAppConfig = pAppConfig;

        //Set the Log Level
        if (mAppConfig != null) {
            // The log level is applied before the shell config is loaded, so any logging during
            // the asset read uses the host's level.
            Logger.INSTANCE.setLogLevel(mAppConfig.logLevel);
        }

        //Init the shell config
        initShellConfig();

    }


    /**
     * initialize ShellConfig instance
     */
    private void initShellConfig() {

        //reads AppShellCoreConfig.json through the application context
        mAppShellCoreConfig = new AppShellCoreConfig(mAppConfig.applicationContext);

    }
}
