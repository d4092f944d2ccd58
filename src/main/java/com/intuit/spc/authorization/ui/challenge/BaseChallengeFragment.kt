/*
 * Base class for challenge screens that report their outcome by setting LiveData fields on a
 * ChallengeResultModel instead of calling a host directly. Subclasses call the notify methods, and
 * pressing back counts as a failed challenge.
 */
package com.intuit.spc.authorization.ui.challenge

import android.os.Parcelable
import android.widget.ImageButton

import androidx.lifecycle.ViewModelProvider

import com.intuit.spc.authorization.ui.async.AsyncTaskFragment

abstract class BaseChallengeFragment<T: Parcelable> : AsyncTaskFragment<T>() {

    /**
     * Created lazily on first access and scoped to this fragment through ViewModelProvider(this),
     * so every notify call writes to the same model.
     */
    val challengeResultModel by lazy {
        ViewModelProvider(this).get(ChallengeResultModel::class.java)
    }

    override fun backButtonClicked(backButton: ImageButton) {
        notifyChallengeFailed()
    }

    /**
     * Each notify method sets LiveData.value, which must be called on the main thread.
     */
    protected fun notifyChallengeSkipped(skipMessage: String?) {
        challengeResultModel.challengeSkippedEvent.value = skipMessage
    }

    fun notifyChallengePassed() {
        challengeResultModel.challengePassedEvent.value = Unit
    }

    fun notifyChallengeFailed() {
        challengeResultModel.challengeFailedEvent.value = Unit
    }

    protected fun notifyChallengeFlowAborted() {
        challengeResultModel.challengeFlowAbortedEvent.value = Unit
    }

    fun notifyAdditionalChallengeRequired(additionalChallenge: AdditionalChallenge) {
        challengeResultModel.additionalChallengeRequiredEvent.value = additionalChallenge
    }

}
