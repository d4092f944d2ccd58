/*
 * Holds one player analytics beacon and derives an event name, an analytics segment type and a
 * beacon object string from its fields.
 */
package com.intuit.appshellwidgetinterface.player.beacon

import com.intuit.appshellwidgetinterface.Analytics.ECS
import com.intuit.appshellwidgetinterface.Analytics.SegmentType

class PlayerBeacon {

    var assetElement: String=""
    var view: String=""
    var action: String=""
    var asset: String=""

    var assetType: String?=null

    val assetID: String?=null

    val assetData: String?=null

    var timestamp: Long = 0

    /**
     * Joins element, id and action with underscores; a null assetID becomes missing_id, so button,
     * null, tapped gives button_missing_id_tapped.
     */
    fun getAnalyticsEventName(): String {
        var assetIdentifierString = "missing_id"

        if (assetID != null) {
            assetIdentifierString = assetID
        }

        return String.format("%s_%s_%s", assetElement, assetIdentifierString, action)
    }

    fun getSegmentType(): SegmentType {
        // Only the exact action viewed maps to SCREEN; any other value maps to TRACK.
        return if (action.equals("viewed")) SegmentType.SCREEN else SegmentType.TRACK
    }

    fun getBeaconObject(): String {
        return assetType?: ECS.NoValueProvided
    }
}
