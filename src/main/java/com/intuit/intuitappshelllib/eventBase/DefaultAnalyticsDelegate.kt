/*
 * Sends analytics events to Segment after running them through a chain of filters and adding
 * device and host-app context. A public trackEvent or track call checks the event and the Segment
 * singleton, then runs applyFilters. It reads the segment type and per-integration options out of
 * the filtered data and builds Segment properties. It then asks the sandbox's context delegate for
 * extra context, and the event is dispatched to screen, identify, alias, group or track only from
 * that success callback. initSegment must install the Segment singleton first; until then events
 * are logged as errors and dropped.
 */
package com.intuit.intuitappshelllib.eventBase

import android.net.Uri
import android.os.Build
import android.util.Log
import com.intuit.appshellwidgetinterface.Analytics.SegmentType
import com.intuit.appshellwidgetinterface.Analytics.StandardEvent
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback
import com.intuit.appshellwidgetinterface.sandbox.AbstractAnalyticsDelegate
import com.intuit.appshellwidgetinterface.sandbox.IContextDelegate
import com.intuit.appshellwidgetinterface.utils.BaseMetricUtils
import com.intuit.intuitappshelllib.Interface.IAnalyticsRequestBuilder
import com.intuit.intuitappshelllib.Interface.IAnalyticsResponseBuilder
import com.intuit.intuitappshelllib.Logger
import com.intuit.intuitappshelllib.MetricUtils
import com.intuit.intuitappshelllib.analytics.AnalyticsData
import com.intuit.intuitappshelllib.analytics.ECSFilter
import com.intuit.intuitappshelllib.analytics.IAnalyticsFilter
import com.intuit.intuitappshelllib.analytics.ShellFilter
import com.intuit.intuitappshelllib.config.AppConfig
import com.intuit.intuitappshelllib.config.ConfigManager
import com.intuit.intuitappshelllib.config.EnvironmentType
import com.intuit.intuitappshelllib.exceptions.SegmentAnalyticsInitializationException
import com.intuit.appshellwidgetinterface.sandbox.ISandbox
import com.intuit.intuitappshelllib.util.Constants
import com.intuit.intuitappshelllib.util.Utils
import com.segment.analytics.Analytics
import com.segment.analytics.ConnectionFactory
import com.segment.analytics.Options
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import java.net.HttpURLConnection
import java.util.Collections
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

/**
 * Starts with a ShellFilter followed by an ECSFilter; filters added through addFilter run after
 * these two, in the order they were added.
 */
open class DefaultAnalyticsDelegate : AbstractAnalyticsDelegate() {
    private val TAG = this::class.simpleName.toString()
    val analyticsFilterList: MutableList<IAnalyticsFilter>
    init {
        // The synchronized wrapper makes each single add, remove and contains call from addFilter
        // and removeFilter atomic.
        analyticsFilterList = Collections.synchronizedList(ArrayList())
        analyticsFilterList.add(ShellFilter())
        analyticsFilterList.add(ECSFilter())
    }

    override fun trackEvent(eventName: String, eventData: Map<String, Any?>?) {
        trackEvent(eventName, eventData, null)
    }

    /**
     * Builds a one-entry map so the event passes the empty check in the three-argument trackEvent;
     * for "login" the payload is {event_name=login}.
     */
    override fun trackEvent(eventName: String) {
        val eventData = LinkedHashMap<String, Any?>()
        eventData["event_name"] = eventName
        trackEvent(eventName, eventData)
    }

    /**
     * Main entry point: every other public track method ends here, and all failures are logged
     * instead of thrown to the caller.
     */
    override fun trackEvent(
        eventName: String,
        event: Map<String, Any?>?,
        context: Map<String, Any?>?
    ) {
        try {
            // A null or empty map returns before the filters run, so nothing reaches Segment for
            // it.
            if (event == null || event.isEmpty()) {
                Logger.logError(TAG, "Unable to send $eventName, event null or empty.")
                return
            }

            Logger.logDebug(TAG, eventName + event.toString())

            // The exception is caught by the handler at the end of this method, so an
            // uninitialized Segment results in an error log and a dropped event.
            if (!isSegmentInitialized()) {
                throw SegmentAnalyticsInitializationException("Segment is not initialized")
            }

            // Filters work on these copies, so the caller's maps are never changed by
            // applyFilters.
            val eventDataMap: MutableMap<String, Any?> = event.toMutableMap()
            val contextmap: MutableMap<String, Any?> = context?.toMutableMap() ?: LinkedHashMap()

            val aData = applyFilters(eventName, eventDataMap, contextmap)

            // "type" may be a SegmentType or a string in any case: "identify" becomes "IDENTIFY"
            // and resolves to IDENTIFY. An unknown string logs and yields null, which later falls
            // through to a plain track call. The key stays in the data and is sent as a property.
            var segmentType: SegmentType?  = aData.eventData?.get("type").let {
                if(it is SegmentType) it else if(it is String) try { SegmentType.valueOf(it.uppercase(Locale.US)) } catch (e: IllegalArgumentException) {Logger.logError(TAG, "Exception trying to parse segmentType: ${e.fillInStackTrace()}"); null} else null
            }

            val optionsValue = aData.eventData?.get("options")
            // Keys of this map are integration names, and the map is handed to getOptions.
            val optionsMap = if(optionsValue is Map<*, *>) (optionsValue as Map<String, Any?>) else null
            (aData.eventData as? HashMap<String, Any?>)?.remove("options") //remove options from the analyticsdata so it's not sent in the payload
            // The removal above takes effect only when the filtered data is a HashMap, so the
            // options are read before it and the properties are built after it.
            val options = getOptions(optionsMap)


            // Every remaining key, null values included, becomes a Segment property.
            val properties = convertToProperties(aData.eventData)

            // Only onSuccess sends the event; if the failure path runs, the event is logged and
            // dropped.
            getContextDelegateAdditionalInfoData(options, object : ICompletionCallback<Map<String, Any?>> {
                override fun onSuccess(additionalContextInfo: Map<String, Any?>?) {
                    if (additionalContextInfo != null) {
                        Log.i(TAG, " getAdditionalContextInfo success: ")
                        if (!additionalContextInfo.isEmpty()) {
                            // Entries here are the options' original context plus, when a context
                            // delegate exists, the "context" device map and any "appContext" map,
                            // all written back into the options' context.
                            for((key, value) in additionalContextInfo) {
                                options.putContext(key, value)
                            }
                        }
                    }
                    trackEvent(segmentType, aData, properties, options)
                }

                override fun onFailure(error: AppShellError) {
                    Log.e(
                        TAG,
                        " getAdditionalInfoForLogMessage Failure: $error"
                    )
                }
            })
        } catch (e: Exception) {
            Logger.logError(TAG, "Exception: " + e.fillInStackTrace())
        }
    }

    /**
     * Picks the Segment call from the resolved type; a null or unlisted type is sent as a track
     * event under the filtered event name.
     */
    private fun trackEvent(
        segmentType: SegmentType?,
        analyticsData: AnalyticsData,
        properties: Properties,
        options: Options
    ) {
        when (segmentType) {
            // PAGE and SCREEN are handled the same way: "scope_area" becomes the screen category
            // and "screen" becomes its name.
            SegmentType.PAGE -> Analytics.with(ConfigManager.getInstance().appContext).screen(
                analyticsData.eventData?.get("scope_area") as String?,
                analyticsData.eventData?.get("screen") as String?,
                properties,
                options
            )
            SegmentType.SCREEN -> Analytics.with(ConfigManager.getInstance().appContext).screen(
                analyticsData.eventData?.get("scope_area") as String?,
                analyticsData.eventData?.get("screen") as String?,
                properties,
                options
            )
            SegmentType.IDENTIFY -> {
                // A missing pseudonym_id falls back to the literal placeholder, so identify always
                // receives a non-null id.
                val pseudonimID = (analyticsData.eventData?.get("pseudonym_id") as String?) ?: "NoValueProvided"
                val traits = Traits()
                // The whole event data, including "type" and "pseudonym_id", is copied into the
                // traits.
                analyticsData.eventData?.let { traits.putAll(it) }
                Analytics.with(ConfigManager.getInstance().appContext).identify(pseudonimID, traits, options)
            }
            SegmentType.ALIAS -> Analytics.with(ConfigManager.getInstance().appContext).alias((analyticsData.eventData?.get("pseudonym_id") as String?) ?: "NoValueProvided", options)
            SegmentType.GROUP -> {
                val groupID = analyticsData.eventData?.get("group_id") as String?
                val traits = Traits()
                analyticsData.eventData?.let { traits.putAll(it) }
                Analytics.with(ConfigManager.getInstance().appContext).group(groupID?: "NoValueProvided", traits, options)
            }
            else -> {
                val eventName = analyticsData.eventName
                Logger.logInfo(
                    TAG,
                    "Event type not specified for $eventName, defaulting to Track"
                )
                Analytics.with(ConfigManager.getInstance().appContext)
                    .track(eventName, properties, options)
            }
        }
    }

    /**
     * StandardEvent is reduced to its name and its asMap output, then takes the same path as a
     * named event.
     */
    override fun track(event: StandardEvent, context: Map<String, Any?>?) {
        val eventName = event.name
        val eventData = event.asMap()
        trackEvent(eventName, eventData, context)
    }

    /**
     * Each key names an integration, and a map value becomes that integration's options; for
     * example, {"X": {"a": 1}} sets options {a=1} for integration X.
     */
    private fun getOptions(optionsValues: Map<String, Any?>?): Options {
        val options = Options()
        if (optionsValues != null) {
            for ((key, value) in optionsValues) {
                // non-map values clear the integration options for that key
                options.setIntegrationOptions(key, value as? Map<String, Any>)
            }
        }
        return options
    }

    /**
     * Copies each entry one by one; an empty or null map yields empty Properties.
     */
    private fun convertToProperties(eventData: Map<String, Any?>?): Properties {
        val properties = Properties()
        if (eventData != null) {
            for (key in eventData.keys) {
                val value = eventData.getValue(key)
                properties.putValue(key, value)
            }
        }
        return properties
    }

    /**
     * Starts from the options' existing context, then adds device and host data only when the
     * sandbox has a context delegate. In every path that does not throw, the callback receives
     * onSuccess.
     */
    private fun getContextDelegateAdditionalInfoData(
        additionalInfo: Options?,
        callback: ICompletionCallback<Map<String, Any?>>
    ) {
        try {
            val contextDelegate: IContextDelegate? = sandbox?.contextDelegate
            // ConcurrentHashMap rejects null keys and values, so a null in the options context
            // makes putAll throw. The catch below then logs it without calling the callback, and
            // the event is not sent.
            val additionalInfoData: ConcurrentMap<String, Any?> = ConcurrentHashMap()
            if (additionalInfo != null) {
                val context = additionalInfo.context()
                additionalInfoData.putAll(context)
            }
            // Without a context delegate, the callback gets only the options' own context, with no
            // device or host-app fields.
            if (contextDelegate != null) {
                val contextInfo = HashMap<String, Any?>()
                updateContextProps(contextInfo)

                additionalInfoData["context"] = contextInfo

                contextDelegate.getAdditionalContextInfo(object : ICompletionCallback<Map<String?, Any?>?> {
                    override fun onSuccess(additionalContextInfo: Map<String?, Any?>?) {
                        if (additionalContextInfo != null && additionalContextInfo.size > 0) {
                            Log.i("DefaultLoggingDelegate", " getAdditionalContextInfo success: ")
                            if (additionalContextInfo.isNotEmpty()) {
                                // Stored under "appContext" as one nested map, next to the
                                // "context" map built by updateContextProps.
                                additionalInfoData["appContext"] = additionalContextInfo
                            }
                        }

                        callback.onSuccess(additionalInfoData)
                    }

                    override fun onFailure(error: AppShellError) {
                        // A failed lookup still lets the event go out, just without "appContext".
                        callback.onSuccess(additionalInfoData) //Move forward without additional data
                        Log.e(TAG, " getAdditionalInfoForLogMessage Failure: ")
                    }
                })


            } else {
                callback.onSuccess(additionalInfoData)
            }
        } catch (e: Exception) {
            Log.e(
                TAG,
                " getContextDelegateAdditionalInfoData Failure: " + e.fillInStackTrace()
            )
        }
    }

    /**
     * Fills in fields in three stages: fixed device fields, then network, battery and carrier when
     * the app context is set, then sandbox and host-app fields. A locale or environment that is
     * null is stored as an explicit null, so its key is still present.
     */
    fun updateContextProps(contextInfo: HashMap<String, Any?>) {
        //add lib default context properties
        contextInfo["platform"] = "Android"
        contextInfo["device"] = Build.DEVICE
        contextInfo["deviceId"] = Build.ID
        contextInfo["osVersion"] = Build.VERSION.RELEASE
        contextInfo["callSource"] = DefaultLoggingDelegate.getLineAndMethod(1)
        contextInfo["mobileShellVersion"] = "4.8.3"
        // Without an application context, the connection, batteryLevel and carrier keys are left
        // out of the map entirely.
        if(ConfigManager.getInstance().appContext != null) {
            val appContext = ConfigManager.getInstance().appContext
            contextInfo["connection"] = Utils.getNetworkConnection(appContext)
            contextInfo["batteryLevel"] = Utils.getBatteryPercentage(appContext)
            contextInfo["carrier"] = Utils.getNetworkOperatorName(appContext)
        }

        //add additional properties based on the sandbox context
        val sandbox: ISandbox? = sandbox
        if (sandbox != null) {
            val contextDelegate: IContextDelegate? = sandbox.contextDelegate
            // Source and delegate fields are added only when a sandbox is attached, so events from
            // outside a sandbox carry just the device fields.
            if (sandbox.getSource() != null) {
                contextInfo["sandboxSource"] = sandbox.getSource().toString()
            }
            if (contextDelegate != null) {
                if (contextDelegate.hostAppInfo != null) {
                    val hostAppInfo = contextDelegate.hostAppInfo
                    contextInfo["appName"] = hostAppInfo.appName
                    contextInfo["appVersion"] = hostAppInfo.appVersion
                    if (hostAppInfo.locale != null) {
                        contextInfo["locale"] = hostAppInfo.locale.toString()
                    } else {
                        contextInfo["locale"] = null
                    }
                }
                if (contextDelegate.realmInfo != null) {
                    contextInfo["realmId"] = contextDelegate.realmInfo.realmId
                }
                if (contextDelegate.serverInfo != null) {
                    val serverInfo = contextDelegate.serverInfo
                    if (serverInfo.environment != null) {
                        contextInfo["environment"] = serverInfo.environment.toString()
                    } else {
                        contextInfo["environment"] = null
                    }
                }
                if (contextDelegate.widgetInfo != null) {
                    val widgetInfo = contextDelegate.widgetInfo
                    contextInfo["widgetId"] = widgetInfo.widgetId
                    contextInfo["widgetVersion"] = widgetInfo.widgetVersion
                }
            }
        }
    }

    /**
     * Does nothing if Segment is already usable. Otherwise it builds a Segment builder with
     * lifecycle tracking, screen recording and a custom connection factory. The builder goes to
     * the caller, and the singleton is installed and the timer stopped only when the caller calls
     * onComplete.
     */
    fun initSegment(writeKey: String, config: AppConfig, customTopic: String? = "", callback: IAnalyticsRequestBuilder) {
        if(isSegmentInitialized()) return
        MetricUtils.startPerformanceTimer(BaseMetricUtils.createEvent("AnalyticsSegmentInitialize", callback))
        val builder =  Analytics.Builder(config.applicationContext, writeKey)
            .trackApplicationLifecycleEvents()
            .recordScreenViews()
            .connectionFactory(object : ConnectionFactory() {
                override fun openConnection(url: String): HttpURLConnection {
                    // The system property is read on every connection, so changing it redirects
                    // later requests without calling initSegment again.
                    val myUri = Uri.parse(url)
                    // Only the settings request keeps its own URL; every other request, including
                    // event batches, goes to the event bus proxy for the configured environment
                    // and topic, or to the URL of the setting "intuit.eventbus.url" when it is set.
                    return super.openConnection(if(myUri.lastPathSegment == "settings") url else System.getProperty("intuit.eventbus.url") ?: getEventBusProxyURL(config.environmentType, customTopic))
                }

            })
        // The caller may change the builder before completing; if onComplete is never called,
        // isSegmentInitialized keeps deciding whether events can be sent.
        callback.onComplete(builder, object : IAnalyticsResponseBuilder{
            override fun onComplete(analyticsBuilder: Analytics.Builder) {
                Analytics.setSingletonInstance(analyticsBuilder.build())
                MetricUtils.endPerformanceTimer(BaseMetricUtils.createEvent("AnalyticsSegmentInitialize", callback))
            }
        })
    }

    /**
     * PROD removes "-ENV" from the template, and every other environment replaces "ENV" with
     * "e2e", so all non-PROD environments share one host. A null or empty topic removes the
     * "/segment/TOPIC" path; otherwise TOPIC is replaced, so topic "t" gives "/segment/t".
     */
    fun getEventBusProxyURL(environment: EnvironmentType, customTopic: String?): String {
        var urlString = ""
        when (environment) {
            EnvironmentType.PROD -> urlString = Constants.INTUIT_EVENT_BUS_HOST_URL_TEMPLATE.replace("-ENV", "")
            else -> urlString = Constants.INTUIT_EVENT_BUS_HOST_URL_TEMPLATE.replace("ENV", "e2e")
        }

        if(customTopic == null || customTopic.isEmpty()) urlString = urlString.replace("/segment/TOPIC", "")
        else urlString = urlString.replace("TOPIC", customTopic)

        return urlString
    }

    /**
     * Any exception thrown while getting the Segment instance counts as not initialized instead of
     * reaching the caller.
     */
    fun isSegmentInitialized(): Boolean {
        return try {
            ConfigManager.getInstance().appContext != null && Analytics.with(ConfigManager.getInstance().appContext) != null
        }catch (e: Exception) {
            false
        }

    }


    /**
     * Duplicates are allowed, so a filter added twice runs twice for each event.
     */
    fun addFilter(analyticsFilter: IAnalyticsFilter) {
        analyticsFilterList.add(analyticsFilter)
    }

    fun removeFilter(analyticsFilter: IAnalyticsFilter) {
        // Removes only the first equal entry, so a filter added twice stays in the chain once.
        if (analyticsFilterList.contains(analyticsFilter))
            analyticsFilterList.remove(analyticsFilter)
    }

    /**
     * Each filter gets the current name and the shared maps. A non-null result replaces the name
     * and merges its maps back in, while a null result leaves them unchanged. Merging only adds or
     * overwrites keys, so a later filter sees earlier changes; a filter returning "a.b" with {k=1}
     * passes both on.
     */
    fun applyFilters(eventName: String, eventData: MutableMap<String, Any?>, context: MutableMap<String, Any?>): AnalyticsData {
        var modifiedEventName = eventName
        for (filter in analyticsFilterList) {
            val analyticsData = filter.evaluateEvent(AnalyticsData(modifiedEventName, eventData as MutableMap<String, Any>, context as MutableMap<String, Any>), sandbox)
            if (analyticsData != null) {
                modifiedEventName = analyticsData.eventName
                analyticsData.eventData?.let { eventData.putAll(it) }
                analyticsData.context?.let { context.putAll(it) }
            }
        }
        // The returned data wraps the same maps that the filters changed, not copies of them.
        return AnalyticsData(modifiedEventName, eventData as MutableMap<String, Any>, context as MutableMap<String, Any>)
    }

}
