package com.intuit.spc.authorization.ui.challenge.challengeoptionslist

import androidx.lifecycle.ViewModel

/**
 * Held in a ViewModel, so the flag survives configuration changes.
 */
class ChallengeOptionsListModel : ViewModel() {
    /** True until the list has been left once; challenges may be skipped only on the first load. */
    var isFirstLoad: Boolean = true
}
