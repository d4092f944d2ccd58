/*
 * Pairs a resolved analytics event name with its mutable property map.
 */
package ca.selviza.turbotaxuniversal.appshell.sandbox.delegate

internal data class SegmentTTOData(
    val eventName: String,
    val segmentData: MutableMap<String, Any>
)
