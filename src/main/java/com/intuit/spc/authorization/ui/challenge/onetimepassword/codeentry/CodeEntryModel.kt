package com.intuit.spc.authorization.ui.challenge.onetimepassword.codeentry

import androidx.lifecycle.MutableLiveData
import com.intuit.iip.common.LiveEvent
import com.intuit.spc.authorization.ui.async.CoroutineScopeViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CodeEntryModel : CoroutineScopeViewModel() {

    /**
     * Contains the current status of code entry.
     */
    val codeEntryStatus = MutableLiveData<CodeEntryStatus>()

    /**
     * Code final value.
     *
     * Fires when complete code is entered.
     */
    val onCodeEntered = LiveEvent<String>()

    /**
     * Fires when code entry is skipped.
     */
    val onSkip = LiveEvent<String>()

    /**
     * Code edit action.
     *
     * Fires whenever code edit action is requested.
     */
    val onEdit = LiveEvent<Unit>()

    /**
     * Code help action.
     *
     * Fires whenever code help action is requested.
     */
    val onHelp = LiveEvent<Unit>()

    /**
     * Used to indicate that code was autofilled.
     */
    val codeAutoFillLiveData = MutableLiveData<String>()

    /**
     * Enables the help link.
     */
    val isHelpLinkEnabled = MutableLiveData<Boolean>()

    /**
     * Enables the link to skip code entry.
     */
    val isSkipLinkEnabled = MutableLiveData<Boolean>()

    private var helpLinkTimerJob: Job? = null
    /**
     * Never set in this class; callers own this flag, presumably to avoid restarting the timer
     * after recreation.
     */
    var wasHelpLinkTimerStarted = false

    private var skipLinkTimerJob: Job? = null
    var wasSkipLinkTimerStarted = false

    fun startHelpLinkTimer() {
        // Cancels any pending run first, so repeated calls restart the 10 s wait rather than
        // stacking timers; only the latest job can enable the link.
        helpLinkTimerJob?.cancel()
        helpLinkTimerJob = launch {
            delay(MILLIS_UNTIL_HELP_LINK_IS_DISPLAYED)
            // postValue rather than setValue, since the coroutine's dispatcher is not guaranteed
            // to be the main thread.
            isHelpLinkEnabled.postValue(true)
        }
    }

    fun cancelHelpLinkTimer() {
        // Cancelling leaves isHelpLinkEnabled unchanged; it does not hide an already enabled link.
        helpLinkTimerJob?.cancel()
    }

    fun startSkipLinkTimer() {
        // Restarting resets the full 20 s delay, e.g. a call at 15 s enables skip at 35 s.
        cancelSkipLinkTimer()
        skipLinkTimerJob = launch {
            delay(MILLIS_UNTIL_SKIP_IS_DISPLAYED)
            isSkipLinkEnabled.postValue(true)
        }
    }

    fun cancelSkipLinkTimer() {
        skipLinkTimerJob?.cancel()
    }

    companion object {
        private const val MILLIS_UNTIL_HELP_LINK_IS_DISPLAYED = 10000L
        private const val MILLIS_UNTIL_SKIP_IS_DISPLAYED = 20000L
    }
}
