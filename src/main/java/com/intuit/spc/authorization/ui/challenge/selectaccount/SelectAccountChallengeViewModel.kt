/*
 * Drives a select-account sign-in challenge: on construction it loads the user's accounts over
 * HTTP, drops those the exclusion filter matches, and then bails out, verifies a lone account
 * automatically, or publishes the list for the user to pick from. Choosing an account, by hand or
 * automatically, requests a client-credentials access token and then waits on the callback-based
 * challenge verification, which is bridged into a coroutine. Results reach the UI through
 * LiveData: accounts for the list, accountSelected once verification passes, and bailout when
 * there is nothing to choose. Every LiveData write is switched to the main dispatcher first.
 */
package com.intuit.spc.authorization.ui.challenge.selectaccount

import androidx.lifecycle.MutableLiveData
import com.intuit.iip.common.LiveEvent
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.dto.AccountFilter
import com.intuit.spc.authorization.handshake.VerifySignInChallengeCodeCompletionHandler
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.requests.requestAccessTokenWithClientCredentials
import com.intuit.spc.authorization.handshake.internal.http.requests.selectAccounts
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.verifysigninchallengecode.VerifySignInChallengeCodeAsyncTask
import com.intuit.spc.authorization.ui.challenge.BaseChallengeViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import java.util.Date

class SelectAccountChallengeViewModel(
    private val authClient: AuthorizationClient,
    private val httpClient: HttpClient,
    private val accountExclusionFilter: AccountFilter?,
    metricsContext: MetricsContext
) : BaseChallengeViewModel(metricsContext) {

    /**
     * Stays null until a list is shown, so errorDismissed can tell that loading never produced a
     * list.
     */
    val accounts = MutableLiveData<List<Account>?>(null)
    val accountSelected = LiveEvent<Unit>()
    val bailout = LiveEvent<Unit>()

    init {
        fetchAccounts()
    }

    override fun errorDismissed() {
        super.errorDismissed()
        // An error dismissed before any list is shown leaves nothing to act on, so the challenge
        // is abandoned; once the list is shown, the user stays on it and can pick again.
        if (accounts.value == null) {
            bailout.value = Unit
        }
    }

    private fun fetchAccounts() {
        apiCall {
            // An account is kept when no filter is set or the filter does not match its user id;
            // for example, a filter matching one of three accounts leaves two, and the list path
            // is taken.
            val filteredAccounts = httpClient
                .selectAccounts()
                .filter { (user, _) -> accountExclusionFilter?.matches(user?.userId) != true }

            val mappedAccounts = filteredAccounts
                .map { (user, userUsage) ->
                    val lastAccessed = userUsage?.lastAccessTimestamp?.let(::Date)
                    Account(
                        userId = user!!.userId!!,
                        displayName = user.username ?: "Unknown",
                        lastAccessedDate = lastAccessed
                    )
                }

            // LiveData values are set directly here, which Android allows only on the main thread.
            withContext(Dispatchers.Main) {
                // If there are no accounts, bail out immediately
                if (mappedAccounts.isEmpty()) {
                    bailout.value = Unit
                }
                // If there is only one account, automatically verify it
                // However, if there's an error, show the account picker
                else if (mappedAccounts.size == 1) {
                    // If auto-verifying the single account fails, the error handler shows that
                    // one-account list so the user can retry.
                    verifySelectedAccount(
                        account = mappedAccounts.first(),
                        handleError = {
                            showAccountList(mappedAccounts)
                            true
                        }
                    )
                }
                // Otherwise, display the accounts in the list
                else {
                    showAccountList(mappedAccounts)
                }
            }
        }
    }

    private fun showAccountList(accountList: List<Account>) {
        accounts.value = accountList
        isInProgress.value = false
    }

    fun selectAccount(account: Account) {
        // Blocks further taps so a second account cannot be submitted while this verification
        // runs.
        isInteractionEnabled.value = false
        verifySelectedAccount(account)
    }

    private fun verifySelectedAccount(
        account: Account,
        handleError: ((Throwable) -> Boolean)? = null
    ) {
        apiCall(
            action = {
                val accessToken = authClient.httpClient.requestAccessTokenWithClientCredentials().accessToken

                suspendCancellableCoroutine<Unit> { continuation ->
                    authClient.verifySignInChallengeCodeAsync(
                        /*userId = */ account.userId,
                        /*challengeType = */ BaseMFATransaction.ChallengeType.SELECT_ACCOUNT,
                        /*completionHandler = */ object : VerifySignInChallengeCodeCompletionHandler {
                            override fun verifySignInChallengeCodePassed(
                                verifySignInChallengeCodeResult: VerifySignInChallengeCodeAsyncTask.Result?
                            ) {
                                // Once the waiting coroutine is cancelled, the callback does
                                // nothing.
                                if (continuation.isCancelled) return
                                continuation.resume(Unit)
                            }

                            override fun verifySignInChallengeCodeFailed(
                                verifySignInChallengeCodeResult: VerifySignInChallengeCodeAsyncTask.Result?
                            ) {
                                if (continuation.isCancelled) return
                                // Uses the result's error when present, otherwise a generic
                                // exception, so a failure always carries a Throwable.
                                continuation.resumeWithException(verifySignInChallengeCodeResult?.takeIf {
                                    it.error != null
                                }?.error ?: Exception(
                                    "VerifyAccount failed with no result"
                                ))
                            }
                        },
                        /*includeAccessTokenInChallengeVerificationRequest = */ false,
                        /*previousAccessToken = */ accessToken
                    )
                }

                withContext(Dispatchers.Main) {
                    accountSelected.value = Unit
                }
            },
            handleError = handleError,
        )
    }
}
