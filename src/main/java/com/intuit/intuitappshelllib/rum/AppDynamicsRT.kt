/*
 * Builds the single reliable-transmission queue that delivers metric events to the performance
 * events endpoint. Creation reads limits from AppDRTConfig and the URL and credentials from
 * ConfigManager. It then wires the dispatcher, transformer, collector, purge strategy and retry
 * strategy into one ItemQueue, and times the whole setup. ConfigManager must already hold the
 * performance config and the application.
 */
package com.intuit.intuitappshelllib.rum

import com.intuit.appshellwidgetinterface.utils.BaseMetricUtils
import com.intuit.intuitappshelllib.MetricUtils
import com.intuit.intuitappshelllib.config.ConfigManager
import com.intuit.utilities.components.reliabletransmission.DefaultCollector
import com.intuit.utilities.components.reliabletransmission.DefaultPurgeStrategy
import com.intuit.utilities.components.reliabletransmission.DefaultRetryStrategy
import com.intuit.utilities.components.reliabletransmission.ItemQueue
import com.intuit.utilities.components.reliabletransmission.PurgeStrategy
import com.intuit.utilities.components.reliabletransmission.RTConfiguration
import com.intuit.utilities.components.reliabletransmission.RetryStrategy
import timber.log.Timber

object AppDynamicsRT {

    private const val TAG = "RTAppDynamics"
    /**
     * Stays uninitialized until creation succeeds. Reading it earlier, or after a failed creation,
     * throws UninitializedPropertyAccessException. Calling create again replaces it.
     */
    public lateinit var appDynamicsRTItemQueue: ItemQueue

    fun createAppDynamicsRTItemQueue() {
        try {
            // The start and end events use the same name and this object's hashCode, so the end
            // call matches the start. Both the success and failure paths end the timer.
            MetricUtils.startPerformanceTimer(BaseMetricUtils.createEvent("RUMAppDInitialize", hashCode()))
            val appDPerformanceConfig = ConfigManager.getInstance().appDPerformanceConfig

            val config = RTConfiguration(
                AppDRTConfig.maxItemQueueSize,
                AppDRTConfig.intervalSeconds,
                AppDRTConfig.maxRetries,
                AppDRTConfig.requestTimeoutSeconds,
                AppDRTConfig.maxBytesQuota,
                AppDRTConfig.purgeStrategy,
                AppDRTConfig.retryStrategy
            )

            config.url = appDPerformanceConfig.publishURL
            // Both header values come from the performance config read above.
            config.headers = mutableMapOf(
                "X-Events-API-Key" to appDPerformanceConfig.apiKey,
                "X-Events-API-AccountName" to appDPerformanceConfig.apiAccountName
            )
            config.itemStoreIdentifier = "ShellAppDynamics"

            // Get Application Instance
            val application = ConfigManager.getInstance().application

            // One strategy instance is shared by the dispatcher and the queue, and the dispatcher
            // also uses it as its Volley retry policy.
            val retryStrategyClass: RetryStrategy = DefaultRetryStrategy()
            val dispatcher = AppDDispatcher(application, config, retryStrategyClass)

            // Create transformer
            val transformer = AppDTransformer()

            // Create purge strategy
            val purgeStrategy: PurgeStrategy = DefaultPurgeStrategy(config)

            // Create collector
            val collector = DefaultCollector()

            // Create ItemQueue instance
            appDynamicsRTItemQueue = ItemQueue(
                application, config, dispatcher, collector, transformer, retryStrategyClass, purgeStrategy
            )
            MetricUtils.endPerformanceTimer(BaseMetricUtils.createEvent("RUMAppDInitialize", hashCode()))

        } catch (e: Exception) {
            // The failure is logged and the timer is closed with the error message. Nothing is
            // rethrown, so callers only find out about the failure when they read the
            // uninitialized queue.
            Timber.tag(TAG).e(" RTAppDynamics createRTConfiguration: %s", e.fillInStackTrace().toString())
            MetricUtils.endPerformanceTimer(
                BaseMetricUtils.createEvent("RUMAppDInitialize", hashCode()), mutableMapOf(
                    "errorMessage" to (e.message ?: "Error creating AppDynamicsRTItemQueue")
                )
            )
        }

    }
}
