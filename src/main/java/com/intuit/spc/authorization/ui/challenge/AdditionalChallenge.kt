/*
 * A closed set of follow-up challenges that a challenge screen can request.
 */
package com.intuit.spc.authorization.ui.challenge

sealed class AdditionalChallenge {

    object PostAuthChallenges : AdditionalChallenge()

}
