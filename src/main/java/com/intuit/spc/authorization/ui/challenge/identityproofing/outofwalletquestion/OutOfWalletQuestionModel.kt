/*
 * Holds the answer state shared with the question screen: onAnswerSelected carries the chosen id,
 * and removeSelectedAnswer clears the flag and re-enables choices.
 */
package com.intuit.spc.authorization.ui.challenge.identityproofing.outofwalletquestion

import androidx.lifecycle.ViewModel

import com.intuit.iip.common.LiveEvent

class OutOfWalletQuestionModel : ViewModel() {
    var isAnswerSelected = false

    val onAnswerSelected = LiveEvent<String>()

    val onRemoveSelectedAnswer = LiveEvent<Unit>()

    fun removeSelectedAnswer() {
        isAnswerSelected = false
        onRemoveSelectedAnswer.postValue(Unit)
    }
}
