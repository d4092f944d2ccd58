package com.intuit.spc.authorization.ui.stepup

import com.intuit.spc.authorization.ui.async.CoroutineScopeViewModel

//
// Step Up Challenge Orchestrator View Model
//
// Tracks whether the Step Up challenge orchestrator fragment has already started its initial challenge,
// so the challenge is not started again when the fragment is recreated.
//

class StepUpChallengeOrchestratorModel : CoroutineScopeViewModel() {

    /**
     * Kept in a ViewModel, not a field of the fragment, so it outlives fragment recreation but
     * resets when the owner is finally destroyed.
     */
    var didStartInitialChallenge = false
}
