package com.intuit.spc.authorization.analytics

import com.intuit.spc.authorization.handshake.internal.flightrecorder.FlightRecorder
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Fans metrics events out to the registered [MetricsEventListener]s (attribute keys as `value` for
 * [MetricsEventListener.eventOccurred], as `segmentValue` for the segment variant) and records them.
 */
object MetricsEventBroadcaster {
    private const val LIBRARY_VERSION = "6.3.7"
    private const val EVENT_SENDER_NAME = "authorization_client"

    private val listeners = CopyOnWriteArrayList<MetricsEventListener>()

    @JvmStatic
    fun addMetricsEventListener(listener: MetricsEventListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    @JvmStatic
    fun removeMetricsEventListener(listener: MetricsEventListener) {
        listeners.remove(listener)
    }

    @JvmStatic
    @JvmOverloads
    fun broadcastEvent(
        eventName: String,
        attributes: Map<MetricsAttributeName, String?>,
        offeringId: String?,
        userIdPseudonym: String?,
        extraData: Map<String, String>? = null
    ) {
        val all = LinkedHashMap<MetricsAttributeName, String?>(attributes)
        all[MetricsAttributeName.EVENT_NAME] = eventName
        all[MetricsAttributeName.OFFERING_ID] = offeringId
        all[MetricsAttributeName.PSEUDONYM_ID] = userIdPseudonym
        all[MetricsAttributeName.LIBRARY_VERSION] = LIBRARY_VERSION
        all[MetricsAttributeName.EVENT_SENDER_NAME] = EVENT_SENDER_NAME

        val byValue = LinkedHashMap<String, String>()
        val bySegmentValue = LinkedHashMap<String, String>()
        all.forEach { (name, value) ->
            if (value != null) {
                byValue[name.value] = value
                bySegmentValue[name.segmentValue] = value
            }
        }
        extraData?.let {
            byValue.putAll(it)
            bySegmentValue.putAll(it)
        }

        FlightRecorder.recordMetricMessage(eventName, byValue.toString())
        listeners.forEach {
            it.eventOccurred(eventName, byValue)
            it.eventOccurredForSegment(eventName, bySegmentValue)
        }
    }

    @JvmStatic
    fun broadcastMetricsFieldEvent(
        screenId: String?,
        fieldName: String?,
        maskedValue: CharSequence?,
        category: String?,
        eventType: String,
        offeringId: String?,
        userIdPseudonym: String?
    ) {
        broadcastEvent(
            eventType,
            mapOf(
                MetricsAttributeName.SCREEN_ID to screenId,
                MetricsAttributeName.UI_ELEMENT_ID to fieldName,
                MetricsAttributeName.UI_ELEMENT_VALUE to maskedValue?.toString(),
                MetricsAttributeName.EVENT_CATEGORY to category
            ),
            offeringId,
            userIdPseudonym
        )
    }

    /** The error domain of a failure: the package it happened in. */
    @JvmStatic
    fun getErrorDomain(errorPackage: Package?): String = errorPackage?.name ?: "unknown"
}
