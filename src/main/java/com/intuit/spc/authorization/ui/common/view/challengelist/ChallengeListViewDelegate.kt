package com.intuit.spc.authorization.ui.common.view.challengelist

import com.intuit.spc.authorization.mfa.data.ConfirmationType

/**
 * A delegate interface for ChallengeListView.
 */
interface ChallengeListViewDelegate {

    /**
     * Called when a particular confirmation type is selected by the user.
     *
     * @param confirmationType The confirmation type selected.
     */
    fun onConfirmationSelected(confirmationType: ConfirmationType)
}
