/*
 * Builds SelectAccountChallengeViewModel instances for ViewModelProvider, passing on the clients,
 * optional exclusion filter and metrics context it holds, unchanged.
 */
package com.intuit.spc.authorization.ui.challenge.selectaccount

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.dto.AccountFilter
import com.intuit.spc.authorization.handshake.internal.http.HttpClient

class SelectAccountChallengeViewModelFactory (
    private val authClient: AuthorizationClient,
    private val httpClient: HttpClient,
    private val accountExclusionFilter: AccountFilter?,
    private val metricsContext: MetricsContext
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A requested class that cannot hold this view model is rejected, so the unchecked cast
        // below only runs when the class accepts a SelectAccountChallengeViewModel.
        if (!modelClass.isAssignableFrom(SelectAccountChallengeViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
        return SelectAccountChallengeViewModel(
            authClient,
            httpClient,
            accountExclusionFilter,
            metricsContext
        ) as T
    }
}
