package com.intuit.spc.authorization.ui.challenge

import androidx.annotation.CallSuper
import androidx.lifecycle.MutableLiveData
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsEventName
import com.intuit.spc.authorization.ui.async.CoroutineScopeViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Base view model for challenges.  This class contains common functionality
 * such as running code in a coroutine scope, tracking errors, and displaying progress.
 */
abstract class BaseChallengeViewModel(val metricsContext: MetricsContext) : CoroutineScopeViewModel() {
    /**
     * True when an action is in progress, false otherwise.
     */
    val isInProgress = MutableLiveData(false)

    /**
     * True if user input is allowed, false otherwise.
     */
    val isInteractionEnabled = MutableLiveData(true)

    /**
     * The most recently encountered [Throwable], if applicable.
     */
    val error: MutableLiveData<Throwable?> = MutableLiveData(null)

    init {
        metricsContext.broadcastScreenLoaded()
    }

    /**
     * Indicates that the user dismissed the current [error] so that they can interact with the
     * screen again.
     */
    @CallSuper
    open fun errorDismissed() {
        // Re-enables input and clears the error together; subclasses that override must call this.
        isInteractionEnabled.value = true
        error.value = null
    }

    /**
     * Runs an API call while keeping track of API progress and errors.
     */
    @CallSuper
    protected fun apiCall(
        action: suspend () -> Unit
    ) {
        // Without event names, no metrics are broadcast for this call.
        apiCall(null, null, action, null)
    }

    /**
     * Runs an API call while keeping track of API progress and errors.
     */
    @CallSuper
    protected fun apiCall(
        action: suspend () -> Unit,
        handleError: ((Throwable) -> Boolean)?
    ) {
        apiCall(null, null, action, handleError)
    }

    /**
     * Runs an API call while keeping track of API progress and errors.  Automatically broadcasts
     * success and failure metrics events when [action] completes/fails, respectively.
     */
    @CallSuper
    protected fun apiCall(
        metricsSuccessEventName: MetricsEventName,
        metricsFailureEventName: MetricsEventName,
        action: suspend () -> Unit
    ) {
        apiCall(metricsSuccessEventName, metricsFailureEventName, action, null)
    }

    /**
     * Runs an API call while keeping track of API progress and errors.  Automatically broadcasts
     * success and failure metrics events when [action] completes/fails, respectively.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    @CallSuper
    protected fun apiCall(
        metricsSuccessEventName: MetricsEventName?,
        metricsFailureEventName: MetricsEventName?,
        action: suspend () -> Unit,
        handleError: ((Throwable) -> Boolean)?
    ) {
        // Set before launching, so observers see progress immediately. On success it is never
        // reset to false here; only the failure path clears it, so a successful action must leave
        // the screen or reset it itself.
        isInProgress.value = true

        launch {
            try {
                action()
                // Sent only after action returns without throwing; a null event name sends no
                // metric.
                metricsSuccessEventName?.let { metricsContext.broadcastApiEvent(it) }
            }
            catch (ex: Throwable) {
                // The error LiveData values are set with .value, which must happen on the main
                // thread, so the failure handling switches to Dispatchers.Main whatever dispatcher
                // the action ran on.
                withContext(Dispatchers.Main) {
                    metricsFailureEventName?.let {
                        // The package of the concrete subclass, or null if the class has no
                        // package, is attached to the error metric.
                        val currentPackage = javaClass.`package`?.name
                        metricsContext.broadcastError(it, currentPackage, ex)
                    }
                    // A handler that returns true consumes the error; with no handler, or one that
                    // returns false, the exception is published to error.
                    if (handleError == null ||
                        !handleError(ex)
                    ) {
                        error.value = ex
                    }
                    isInProgress.value = false
                }
            }
        }
    }
}
