/*
 * Starts the AppDynamics runtime agent once per process, then sends session user data to it. init
 * must run first. It builds the agent configuration, starts instrumentation and only then stores
 * the singleton, so getInstance throws until a start has succeeded. Callers then fetch the
 * instance and pass an AppDSetUserData, and each of its non-null fields becomes an agent user-data
 * entry.
 */
package com.intuit.intuitappshelllib.rum

import android.content.Context
import com.appdynamics.eumagent.runtime.AgentConfiguration
import com.appdynamics.eumagent.runtime.Instrumentation
import timber.log.Timber

class AppDConfigureAgent private constructor() {

    companion object {
        private const val TAG: String = "AppDConfigureAgent"
        /**
         * Set only by a successful init or by setConfigureAgent. The isInitialized checks take the
         * place of a null check.
         */
        private lateinit var instance: AppDConfigureAgent

        @JvmStatic
        fun getInstance(): AppDConfigureAgent {
            if (!::instance.isInitialized) {
                Timber.tag(TAG).i(" AppDConfigureAgent getInstance you have to call init first")
                throw Exception("You have to call init first")
            }
            return instance
        }

        /**
         * Synchronized so two concurrent callers cannot both pass the isInitialized check and
         * start the agent twice. The duplicate-init exception is thrown before the try block, so
         * it is not rewrapped.
         */
        @JvmStatic
        @Synchronized
        fun init(
            appName: String,
            appKey: String,
            isScreenshotEnabled: Boolean,
            isLoggingEnabled: Boolean,
            context: Context
        ) {
            if (::instance.isInitialized) {
                Timber.tag(TAG).i(" AppDConfigureAgent init you already configured android agent")
                throw Exception("You already configured android agent")
            }
            try {
                Instrumentation.start(
                    AgentConfiguration.builder()
                        .withAppKey(appKey)
                        .withApplicationName(appName)
                        .withScreenshotsEnabled(isScreenshotEnabled)
                        .withLoggingEnabled(isLoggingEnabled)
                        .withContext(context)
                        .build()
                )
                // Assigned only after start returns, so if start throws, the instance stays unset
                // and init can be called again.
                instance = AppDConfigureAgent()
                Timber.tag(TAG).i(" AppDConfigureAgent init configured android agent success")
            } catch (e: Exception) {
                // A failure from the builder or from start is logged, then rethrown as a new
                // Exception that carries only the cause's text, not the cause itself.
                Timber.tag(TAG).e(" configure appDynamics Agent failed: %s", e.fillInStackTrace().toString())
                throw Exception("configureAppDynamicsAgent failed: " + e.fillInStackTrace())
            }
        }

        /**
         * Assigns a fresh instance without starting the agent. Afterwards getInstance succeeds and
         * init throws as if the agent were configured.
         */
        @JvmStatic
        fun setConfigureAgent() {
            instance = AppDConfigureAgent()
        }

    }

    /**
     * A null argument is logged and ignored. Each non-null field is sent under a fixed key, and
     * source goes out as callSource. additionalInfo entries are sent last, and any entry with a
     * null key is skipped.
     */
    fun setUserData(appDSetUserData: AppDSetUserData?) {
        if (appDSetUserData == null) {
            Timber.i(" AppDConfigureAgent setUserData appDMetricRequest is null")
            return
        }
        appDSetUserData.widgetId?.let { Instrumentation.setUserData("widgetId", it) }
        appDSetUserData.platform?.let { Instrumentation.setUserData("platform", it) }
        appDSetUserData.appName?.let { Instrumentation.setUserData("appName", it) }
        appDSetUserData.appId?.let { Instrumentation.setUserData("appId", it) }
        appDSetUserData.appVersion?.let { Instrumentation.setUserData("appVersion", it) }
        appDSetUserData.osVersion?.let { Instrumentation.setUserData("osVersion", it) }
        appDSetUserData.region?.let { Instrumentation.setUserData("region", it) }
        appDSetUserData.source?.let { Instrumentation.setUserData("callSource", it) }
        appDSetUserData.userId?.let { Instrumentation.setUserData("userId", it) }
        appDSetUserData.realmId?.let { Instrumentation.setUserData("realmId", it) }
        appDSetUserData.sku?.let { Instrumentation.setUserData("sku", it) }
        appDSetUserData.offeringId?.let { Instrumentation.setUserData("offeringId", it) }
        appDSetUserData.additionalInfo?.forEach { (key, value) ->
            key?.let { Instrumentation.setUserData(key, value) }
        }
        Timber.tag(TAG).i("  appDMetricRequest setUserData success")
    }

}
