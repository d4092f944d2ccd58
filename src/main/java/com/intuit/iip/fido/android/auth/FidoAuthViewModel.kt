/*
 * Runs a suspended authentication call, tracks whether it is in progress, and turns its outcome
 * into metrics and observable state. startAuthentication raises the progress flag, broadcasts an
 * initiated metric for the chosen type, then awaits the result in viewModelScope and broadcasts a
 * completed, failure or canceled metric. Success and cancel go straight to fidoCompleted, while a
 * failure waits in failure until errorDismissed forwards it. The prompt callbacks switch the
 * progress flag off while the system prompt is visible and back on once it is dismissed.
 */
package com.intuit.iip.fido.android.auth

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.intuit.iip.common.LiveEvent
import com.intuit.iip.fido.FidoResult
import com.intuit.iip.fido.IFidoPromptListener
import com.intuit.iip.fido.android.IFidoAuthRegEvents
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsEventBroadcaster
import com.intuit.spc.authorization.analytics.MetricsEventName
import com.intuit.spc.authorization.handshake.internal.Logger
import kotlinx.coroutines.launch

class FidoAuthViewModel(private val metricsContext: MetricsContext) : ViewModel(), IFidoAuthRegEvents,
    IFidoPromptListener {
    /**
     * Picks the metric event family for each stage, e.g. LOCAL_BIOMETRIC maps to the
     * BIOMETRIC_CLASSIC initiated, completed, failure and canceled names.
     */
    enum class AuthenticationType {
        FIDO_BIOMETRIC, LOCAL_BIOMETRIC, FIDO_SCREEN_LOCK
    }

    /**
     * Set true when authentication starts or a prompt is dismissed, and false when a prompt shows
     * or a result arrives.
     */
    val isInProgress = MutableLiveData(false)
    /**
     * Holds a failure awaiting dismissal, or null when none is pending.
     */
    val failure = MutableLiveData<FidoResult.Failure?>()
    override val fidoCompleted = LiveEvent<FidoResult>()
    override val promptShown = LiveEvent<Unit>()

    override fun promptShown() {
        isInProgress.value = false
        promptShown.value = Unit
    }

    /**
     * Dismissal does not end the call, so progress is shown again until the suspended authenticate
     * returns.
     */
    override fun promptDismissed() {
        isInProgress.value = true
    }

    /**
     * Reports the pending failure as the completed result and clears it
     */
    fun errorDismissed() {
        // Read before clearing; if no failure is pending, null is forwarded.
        fidoCompleted.value = failure.value
        failure.value = null
    }

    /**
     * Runs the given authentication and reports metrics based on the type of authentication
     */
    fun startAuthentication(
        authenticationType: AuthenticationType,
        authenticate: suspend () -> FidoResult
    ) {
        isInProgress.value = true
        val initiatedEvent = when (authenticationType) {
            AuthenticationType.FIDO_BIOMETRIC -> MetricsEventName.BIOMETRIC_SIGN_IN_INITIATED
            AuthenticationType.LOCAL_BIOMETRIC -> MetricsEventName.BIOMETRIC_CLASSIC_INITIATED
            AuthenticationType.FIDO_SCREEN_LOCK -> MetricsEventName.SCREEN_LOCK_SIGN_IN_INITIATED
        }
        // Broadcast before the call starts, so an initiated event is sent even if the scope is
        // cancelled before a result arrives.
        metricsContext.broadcastApiEvent(initiatedEvent)
        // The coroutine is cancelled with viewModelScope when the view model is cleared, in which
        // case no outcome metric or result is emitted.
        viewModelScope.launch {
            val result = authenticate()
            // Cleared before dispatching, so observers of the outcome already see progress off.
            isInProgress.value = false
            when (result) {
                is FidoResult.Success -> {
                    val completeEvent = when (authenticationType) {
                        AuthenticationType.FIDO_BIOMETRIC ->
                            MetricsEventName.BIOMETRIC_SIGN_IN_COMPLETED
                        AuthenticationType.LOCAL_BIOMETRIC ->
                            MetricsEventName.BIOMETRIC_CLASSIC_COMPLETED
                        AuthenticationType.FIDO_SCREEN_LOCK ->
                            MetricsEventName.SCREEN_LOCK_SIGN_IN_COMPLETED
                    }
                    metricsContext.broadcastAppSessionEvent(completeEvent)
                    fidoCompleted.value = result
                }
                is FidoResult.Failure -> {
                    Logger.getInstance().log(result.throwable)
                    val failureEvent = when (authenticationType) {
                        AuthenticationType.FIDO_BIOMETRIC -> MetricsEventName.BIOMETRIC_SIGN_IN_FAILURE
                        AuthenticationType.LOCAL_BIOMETRIC -> MetricsEventName.BIOMETRIC_CLASSIC_FAILURE
                        AuthenticationType.FIDO_SCREEN_LOCK -> MetricsEventName.SCREEN_LOCK_SIGN_IN_FAILURE
                    }
                    metricsContext.broadcastError(
                        failureEvent,
                        MetricsEventBroadcaster.getErrorDomain(FidoAuthViewModel::class.java.`package`),
                        null,
                        result.throwable.message
                    )
                    // Kept here instead of emitted, so completion waits until errorDismissed is
                    // called.
                    failure.value = result
                }
                is FidoResult.Cancel -> {
                    val cancelEvent = when (authenticationType) {
                        AuthenticationType.FIDO_BIOMETRIC ->
                            MetricsEventName.BIOMETRIC_SIGN_IN_CANCELED
                        AuthenticationType.LOCAL_BIOMETRIC ->
                            MetricsEventName.BIOMETRIC_CLASSIC_CANCELED
                        AuthenticationType.FIDO_SCREEN_LOCK ->
                            MetricsEventName.SCREEN_LOCK_SIGN_IN_CANCELED
                    }
                    metricsContext.broadcastAppSessionEvent(cancelEvent)
                    fidoCompleted.value = result
                }
            }
        }
    }
}
