package com.intuit.spc.authorization.ui.signin

import com.intuit.spc.authorization.ui.async.CoroutineScopeViewModel

/**
 * Meant to be used by [SignInChallengeOrchestratorFragment] to survive configuration changes.
 */
class SignInChallengeOrchestratorModel : CoroutineScopeViewModel() {

    /**
     * Stays true across configuration changes, so onCreate starts the initial challenge only once
     * per model.
     */
    var didStartInitialChallenge = false
}
