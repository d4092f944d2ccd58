/*
 * Builds a StandardEvent in its init block, copying the schema, routing and UI arguments into the
 * inherited fields and the rest into additionalProperties.
 */
package com.intuit.appshellwidgetinterface.Analytics

/**
 * A standard event built from named values; the values with no standard field go to
 * additionalProperties, together with the given properties.
 */
class BasicEvent(
    eventName: String,
    view: String,
    solution: String,
    eventType: String,
    beaconObject: String,
    appName: String,
    channel: String,
    action: String,
    event: String,
    payload: String,
    assetId: String,
    org: ECS.Org,
    purpose: ECS.Purpose,
    segmentType: SegmentType,
    segmentSchemaVersion: String,
    properties: HashMap<String, String>
) : StandardEvent() {
    init {
        this.name = eventName
        this.segmentType = segmentType
        this.org = org
        this.purpose = purpose
        this.ecsVersion = segmentSchemaVersion
        this.scope = solution
        this.screen = view
        this.action = action
        // Backticks are needed because object is a Kotlin keyword.
        this.`object` = beaconObject
        this.objectDetail = payload
        // Copying into a new HashMap leaves the caller's map untouched; the five puts run after
        // the copy and win, e.g. a properties entry channel=x is replaced by the channel argument.
        this.additionalProperties = HashMap(properties).apply {
            put("event_type", eventType)
            put("app_name", appName)
            put("channel", channel)
            put("event", event)
            put("asset_id", assetId)
        }
    }
}
