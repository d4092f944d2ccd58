/*
 * Factory building VerifyPasswordChallengeViewModel from the auth client, the client-credentials
 * flag and the metrics context.
 */
package com.intuit.spc.authorization.ui.challenge.verifypassword

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.analytics.MetricsContext

class VerifyPasswordChallengeViewModelFactory(
    private val authClient: AuthorizationClient,
    private val useClientCredentials: Boolean,
    private val metricsContext: MetricsContext
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts that class or a supertype such as ViewModel; anything else throws, which makes
        // the unchecked cast below hold.
        if (!modelClass.isAssignableFrom(VerifyPasswordChallengeViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
        return VerifyPasswordChallengeViewModel(authClient, useClientCredentials, metricsContext) as T
    }
}
