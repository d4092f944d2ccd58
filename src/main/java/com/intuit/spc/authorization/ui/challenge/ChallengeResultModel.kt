/*
 * Holds the result events of one challenge; a parent fragment observes the passed, failed,
 * flow-aborted and additional-challenge events.
 */
package com.intuit.spc.authorization.ui.challenge

import androidx.lifecycle.ViewModel
import com.intuit.iip.common.LiveEvent

/**
 * Model representing the result of a challenge.
 */
class ChallengeResultModel : ViewModel() {
    val challengeSkippedEvent = LiveEvent<String?>()
    val challengePassedEvent = LiveEvent<Unit>()
    val challengeFailedEvent = LiveEvent<Unit>()
    val challengeFlowAbortedEvent = LiveEvent<Unit>()
    val additionalChallengeRequiredEvent = LiveEvent<AdditionalChallenge>()
}
