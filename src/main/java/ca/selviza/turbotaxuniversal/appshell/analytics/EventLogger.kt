package ca.selviza.turbotaxuniversal.appshell.analytics

import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp
import ca.selviza.turbotaxuniversal.startup.StartupEvents

/**
 * Records one start, any errors and at most one success for a single run; startEvent is passed as the
 * related event type.
 */
class EventLogger(private val successEvent: StartupEvents.StartUpEventType, private val errorEvent: StartupEvents.StartUpEventType, private val startEvent: StartupEvents.StartUpEventType) {
    private var hasError = false
    fun logStart(authID: String) {
        TurboTaxUniversalApp.getInstance().addEventRecord(startEvent, StartupEvents.StartUpEventType.SEND_AUTH_EVENT_SUCCESS_RESPONSE,
                "authID=$authID")
    }

    /**
     * Once any error is logged, logFinish will not record the success event for this instance.
     */
    fun logError(errorMsg: String) {
        TurboTaxUniversalApp.getInstance().addEventRecord(errorEvent, startEvent, errorMsg)
        hasError = true
    }

    /**
     * Records success only if logError was never called on this instance.
     */
    fun logFinish() {
        if (!hasError) {
            TurboTaxUniversalApp.getInstance().addEventRecord(successEvent, startEvent)
        }
    }
}
