package com.intuit.appshellwidgetinterface.utils

import com.intuit.appshellwidgetinterface.performance.PerformanceEvent
import com.intuit.appshellwidgetinterface.performance.PerformanceMetric
import com.intuit.appshellwidgetinterface.sandbox.ISandbox
import com.intuit.appshellwidgetinterface.sandbox.LogLevelType

import java.util.Date
import java.util.concurrent.ConcurrentHashMap

import timber.log.Timber

object BaseMetricUtils {
    /**
     * Keyed by event name, so starting the same name again overwrites the earlier start time.
     */
    val startTimerHashMap = ConcurrentHashMap<String, Long>()
    /**
     * Plain list guarded by synchronizing on the list itself for adds and flushes.
     */
    internal val metricsCache = mutableListOf<Pair<PerformanceEvent<*>, List<Provider>>>()
    private const val TAG = "MetricUtils"
    const val METRICS = "METRICS"

    const val EVENT_TYPE = "eventType"
    const val DURATION = "duration"
    const val START_TIME = "startTime"
    const val END_TIME = "endTime"
    const val PERFORMANCE_CONTEXT = "performanceContext"

    enum class Provider {
        LOGGING,
        PERFORMANCE
    }

    fun startPerformanceTimer(eventName: String) {
        startTimerHashMap[eventName] = System.currentTimeMillis()
    }

    @JvmOverloads
    fun endPerformanceTimerWithPublishAndLog(
        eventName: String,
        info: Map<String, String>? = mutableMapOf(),
        sandbox: ISandbox? = null
    ) {
        // Sends to both the performance and logging delegates.
        endPerformanceTimer(
            eventName,
            info,
            sandbox,
            listOf(
                Provider.PERFORMANCE,
                Provider.LOGGING
            )
        )
    }

    /**
     * Stops the timer, calculates the metrics, and sends to the correct delegate
     * @param eventName the name of the event
     * @param info map containing more information
     * @param sandbox sandbox object
     * @param providers provider to send the metrics to
     */
    @JvmOverloads
    fun endPerformanceTimer(
        eventName: String,
        info: Map<String, String>? = mutableMapOf(),
        sandbox: ISandbox? = null,
        providers: List<Provider> = listOf(Provider.LOGGING)
    ) {
        try {
            var performanceEvent: PerformanceEvent<*>? = null
            // -1 marks "no timer started"; such calls produce no event and leave the map
            // unchanged.
            val start = startTimerHashMap[eventName] ?: -1
            if (start != (-1).toLong()) {
                // Names from createEvent carry a "##tag" suffix, which is dropped so tagged timers
                // report under the base name.
                val updatedEventName = if (eventName.contains("##")) {
                    getPerformanceEventName(eventName)
                } else {
                    eventName
                }
                val performanceMetric = PerformanceMetric(
                    updatedEventName,
                    Date(start),
                    Date(System.currentTimeMillis())
                )
                Timber.tag(TAG).d("internalShellPerformance eventName: "
                        + updatedEventName + " duration: "
                        + performanceMetric.duration)
                performanceEvent = PerformanceEvent(performanceMetric, info)
            }

            // The timer entry is removed only when an event was built, whether it was sent or
            // cached.
            performanceEvent?.let {
                if (sandbox == null) {
                    // Sandbox is not available yet, add to cache
                    synchronized(metricsCache) { metricsCache.add(Pair(it, providers)) }
                } else {
                    sendMetrics(it, sandbox, providers)
                }
                startTimerHashMap.remove(eventName)
            }
        } catch (e: Exception) {
            // Any failure is logged and swallowed so metrics never break the caller.
            Timber.tag(TAG).e("internalShellPerformance exception e: %s", e.fillInStackTrace())
        }
    }

    /**
     * Converts the stored eventName to its base version
     * @param eventName event name to be converted
     * @return the event name
     */
    fun getPerformanceEventName(eventName: String?): String? {
        eventName?.let {
            // "load##3" gives "load"; a name with more than one "##" splits into three or more
            // parts and is returned unchanged.
            val parts = eventName.split("##".toRegex())
            if (parts.size == 2) {
                return parts[0]
            }
        }

        return eventName
    }

    /**
     * Sends buffered metrics when sandbox is available
     * @param sandbox sandbox object
     */
    fun flushMetricsCache(sandbox: ISandbox) {
        // Takes a snapshot and clears under the lock, then sends in insertion order.
        val pending = synchronized(metricsCache) {
            metricsCache.toList().also { metricsCache.clear() }
        }
        pending.forEach {
            sendMetrics(it.first, sandbox, it.second)
        }
    }

    fun createEvent(eventName: String, tag: Any?): String {
        // A null tag yields the literal text "null", e.g. "load##null".
        return "$eventName##$tag"
    }

    /**
     * Passes the metric to the correct delegate
     * @param performanceEvent PerformanceEvent object
     * @param sandbox sandbox object
     * @param providers provider to send the metrics to
     */
    private fun sendMetrics(
        performanceEvent: PerformanceEvent<*>,
        sandbox: ISandbox,
        providers: List<Provider>
    ) {
        if (providers.contains(Provider.PERFORMANCE)) {
            sendMetricsWithPerformanceDelegate(performanceEvent, sandbox)
        }

        if (providers.contains(Provider.LOGGING)) {
            sendMetricsWithLoggingDelegate(performanceEvent, sandbox)
        }
    }

    private fun sendMetricsWithPerformanceDelegate(
        performanceEvent: PerformanceEvent<*>,
        sandbox: ISandbox?
    ) {
        // Either delegate may be missing; that provider is then skipped silently.
        if (sandbox != null && sandbox.getPerformanceDelegate() != null) {
            sandbox.getPerformanceDelegate()?.sendMetrics(performanceEvent)
        }
    }

    private fun sendMetricsWithLoggingDelegate(
        performanceEvent: PerformanceEvent<*>,
        sandbox: ISandbox?
    ) {
        if (sandbox != null && sandbox.getLoggingDelegate() != null) {
            // Assumes the event's metric is a PerformanceMetric; any other type throws
            // ClassCastException.
            val metric = performanceEvent.metric as PerformanceMetric
            val performanceAttributes = mutableMapOf<String, Any>()
            performanceAttributes[EVENT_TYPE] = METRICS
            performanceAttributes[DURATION] = metric.duration
            performanceAttributes[START_TIME] = metric.startTime.time
            performanceAttributes[END_TIME] = metric.endTime.time
            performanceAttributes[PERFORMANCE_CONTEXT] = performanceEvent.additionalInfo
            // The presence of an "errorMessage" key alone raises the log level to error, whatever
            // its value.
            if (performanceEvent.additionalInfo.containsKey("errorMessage")) {
                sandbox.getLoggingDelegate()?.log(LogLevelType.error, metric.mName, performanceAttributes)
            } else {
                sandbox.getLoggingDelegate()?.log(LogLevelType.info, metric.mName, performanceAttributes)
            }
        }
    }
}
