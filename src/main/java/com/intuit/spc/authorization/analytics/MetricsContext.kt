package com.intuit.spc.authorization.analytics

import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException

/**
 * This class wraps a [MetricsEventBroadcaster] and prepopulates shared parameters
 *
 * 1. Instantiate context for a given screen
 * 2. Broadcast screen loaded
 * 3. Broadcast tap
 * 4. Broadcast API event
 * 5. Broadcast HTTP Error event
 */
public class MetricsContext(
    public val screenId: String,
    public val offeringId: String,
    public val userIdPseudonym: String?,
    private val screenAttributes: Map<MetricsAttributeName, String> = mapOf(),
) {

    /**
     *  Broadcast screen load (e.g. sign in screen, MFA success screen, etc.) action.
     */
    public fun broadcastScreenLoaded(
        attributes: Map<MetricsAttributeName, String> = mapOf(),
        extraData: Map<String, String> = mapOf(),
    ) {
        // Screen loads are the only events here that forward extraData.
        broadcastEvent(
            MetricsEventName.PAGE_VIEW,
            "page",
            attributes,
            extraData,
        )
    }

    /**
     *  Broadcast a simple tap (e.g. sign in button, security challenge button, etc.) action.
     */
    public fun broadcastTap(
        uiElementId: String?,
        attributes: Map<MetricsAttributeName, String> = mapOf(),
    ) {
        // The UI element ID is added after the caller's attributes, so it replaces any
        // UI_ELEMENT_ID passed in. When uiElementId is null, the caller's value, if any, is kept.
        broadcastEvent(
            MetricsEventName.CLICK,
            "dom",
            attributes + mapNotNullOf(
                MetricsAttributeName.UI_ELEMENT_ID to uiElementId,
            ),
        )
    }

    public fun broadcastFieldFocusOut(
        fieldElementId: String,
        isFieldNotEmpty: Boolean,
        wasAutoFilled: Boolean,
        attributes: Map<MetricsAttributeName, String> = mapOf(),
    ) {
        // Only whether the field was non-empty is recorded as the element value, never the field's
        // content. These three entries override any matching caller attributes.
        broadcastEvent(
            MetricsEventName.FOCUS_OUT,
            "dom",
            attributes + mapOf(
                MetricsAttributeName.UI_ELEMENT_ID to fieldElementId,
                MetricsAttributeName.UI_ELEMENT_VALUE to isFieldNotEmpty.toString(),
                MetricsAttributeName.AUTO_FILLED to wasAutoFilled.toString(),
            ),
        )
    }
    /**
     *  Broadcast a true API event action.
     */
    public fun broadcastApiEvent(
        eventName: MetricsEventName,
        attributes: Map<MetricsAttributeName, String> = mapOf(),
    ) {
        broadcastEvent(
            eventName,
            "api",
            attributes,
        )
    }

    /**
     *  Broadcast an app session event action.
     */
    public fun broadcastAppSessionEvent(
        eventName: MetricsEventName,
        attributes: Map<MetricsAttributeName, String> = mapOf(),
    ) {
        broadcastEvent(
            eventName,
            "appSession",
            attributes,
        )
    }

    /**
     *  Broadcast an user error action.
     */
    public fun broadcastError(
        eventName: MetricsEventName,
        errorDomain: String?,
        throwable: Throwable,
        attributes: Map<MetricsAttributeName, String> = mapOf(),
    ) {
        // Only a NetworkCommunicationException supplies an HTTP status code. For any other
        // throwable the code is null and ERROR_CODE is left out.
        val networkCommunicationException = throwable as? NetworkCommunicationException

        broadcastError(
            eventName,
            errorDomain,
            networkCommunicationException?.let { it.httpStatusCode.toString() },
            throwable.message,
            attributes,
        )
    }

    /**
     *  Broadcast an user error action.
     */
    public fun broadcastError(
        eventName: MetricsEventName,
        errorDomain: String?,
        errorCode: String?,
        errorDescription: String?,
        attributes: Map<MetricsAttributeName, String> = mapOf(),
    ) {
        // Null domain, code or description entries are dropped rather than sent. Non-null ones
        // override caller attributes with the same names.
        broadcastEvent(
            eventName,
            "error",
            attributes + mapNotNullOf(
                MetricsAttributeName.ERROR_DOMAIN to errorDomain,
                MetricsAttributeName.ERROR_CODE to errorCode,
                MetricsAttributeName.ERROR_DESCRIPTION to errorDescription,
            ),
        )
    }

    /**
     *  Broadcast any event to the [MetricsEventBroadcaster], including specified extra attributes.
     */
    public fun broadcastEvent(
        name: MetricsEventName,
        category: String,
        attributes: Map<MetricsAttributeName, String> = mapOf(),
        extraData: Map<String, String> = mapOf(),
    ) {
        // Later maps win on duplicate keys, so screen attributes override caller attributes, and
        // category and screen ID always override both. A caller cannot replace EVENT_CATEGORY or
        // SCREEN_ID by passing them in.
        MetricsEventBroadcaster.broadcastEvent(
            name.value,
            attributes + screenAttributes + mapOf(
                MetricsAttributeName.EVENT_CATEGORY to category,
                MetricsAttributeName.SCREEN_ID to screenId,
            ),
            offeringId,
            userIdPseudonym,
            extraData,
        )
    }

    /**
     *  Builds a map from the given pairs, skipping pairs whose value is null.
     */
    private fun <K, V> mapNotNullOf(vararg pairs: Pair<K, V?>): Map<K, V> {
        // Insertion order follows the argument order. If a key repeats, the last non-null value
        // wins.
        val map = LinkedHashMap<K, V>()
        for ((key, value) in pairs) {
            if (value != null) {
                map[key] = value
            }
        }
        return map
    }
}
