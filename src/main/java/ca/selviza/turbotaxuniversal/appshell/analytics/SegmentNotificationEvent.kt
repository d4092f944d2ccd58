/*
 * Reports notification-prompt interactions to Segment for two prompt kinds, each pairing a short
 * acronym with the screen it appears on. Every public track method forwards a SegmentEvent to
 * trackNotification. trackNotification builds a two-entry property map and hands it to the
 * analytics delegate obtained from KoinHelper.
 */
package ca.selviza.turbotaxuniversal.appshell.analytics

import ca.selviza.turbotaxuniversal.di.KoinHelper

enum class SegmentNotificationEvent(private val acronym: String, private val scopeAreaType: ScreenType) {
    PERSONAL_INFO("PI", ScreenType.PERSONAL_INFO_NOTIFICATIONS),
    POST_FILE("PO", ScreenType.POST_FILING_NOTIFICATIONS);


    fun trackOpen() =
        trackNotification(SegmentEvent.CUSTOMIZED_NOTIF_APPEAR, scopeAreaType, acronym)

    fun trackClose() =
        trackNotification(SegmentEvent.EXIT_NOTIF, scopeAreaType, acronym)

    fun trackSelect(groupName: String) =
        trackNotification(SegmentEvent.SELECT_NOTIF, scopeAreaType, acronym, groupName)

    fun trackSave() =
        trackNotification(SegmentEvent.SAVED_NOTIF, scopeAreaType, acronym)

    fun trackMaybeLater() =
        trackNotification(SegmentEvent.LATER_NOTIF, scopeAreaType, acronym)

    private fun trackNotification(
        notifEvent: SegmentEvent,
        scopeAreaType: ScreenType,
        vararg nameData: String
    ) {
        // The event's uiObjectDetail is used as a format pattern, and nameData fills its
        // placeholders in order. For example, PERSONAL_INFO.trackSelect(groupName) formats with
        // "PI" and then groupName. The screen property is the value string of the ScreenType
        // passed in.
        KoinHelper
            .analyticsDelegate
            .trackSegmentEvent(
                notifEvent,
                mapOf(
                    SegmentProperties.PROP_UI_OBJECT_DETAIL to String.format(notifEvent.uiObjectDetail, *nameData),
                    SegmentProperties.PROP_SCREEN to scopeAreaType.value
                )
            )
    }
}
