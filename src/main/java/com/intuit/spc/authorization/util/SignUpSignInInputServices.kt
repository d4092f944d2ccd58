package com.intuit.spc.authorization.util

import android.util.Patterns
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.services.IdentityAccountsService
import com.intuit.spc.authorization.handshake.internal.transactions.bestaccount.BestAccountCompletionHandler
import com.intuit.spc.authorization.handshake.internal.transactions.bestaccount.BestAccountResponse
import com.intuit.spc.authorization.handshake.internal.validators.RegExTextInputValidator
import com.intuit.spc.authorization.handshake.internal.validators.TextInputValidator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * The input checks of the sign-in, sign-up and welcome-back forms, and the best-account lookup of a typed user id.
 */
class SignUpSignInInputServices(private val identityAccountsService: IdentityAccountsService, val flowType: FlowType) {

    enum class FlowType {
        DEFAULT,
        WELCOMEBACK
    }

    /** A user id to sign in with: 1 to 256 characters, no white space. */
    @JvmField
    val userIdValidator: TextInputValidator = RegExTextInputValidator(1, 256, "[\\S]+", 0)

    /** An e-mail address: 5 to 255 characters (as the welcome-back form checks) in address form. */
    @JvmField
    val emailAddressValidator: TextInputValidator = object : TextInputValidator {
        // Null is invalid, and the length is checked before the pattern, so text over 255
        // characters never reaches the matcher.
        override fun isValid(text: String?): Boolean =
            text != null && text.length in 5..255 && Patterns.EMAIL_ADDRESS.matcher(text).matches()
    }

    /** A new user id: as a sign-in user id (the forms cap it at 256 characters; the server judges the rest). */
    @JvmField
    val createUserIdValidator: TextInputValidator = userIdValidator

    /**
     * Every lookup started here, so that cancelAllAsyncRequests can stop them; finished jobs stay
     * listed until that call.
     */
    private val requests = mutableListOf<Job>()

    /**
     * Asks whether the typed user id is an e-mail address of an account that has a better (merged) account.
     */
    fun checkBestAccountAsync(userId: String, handler: BestAccountCompletionHandler) {
        // The handler gets exactly one call per lookup unless the job is cancelled first:
        // withContext checks for cancellation before switching.
        requests += HttpClient.launchNetworking {
            // A pair of (response, error) in which exactly one side is non-null.
            val result = try {
                // A null or empty suggested e-mail means no better account.
                val suggested = identityAccountsService.checkBestAccount(IdentityAccountsService.BestAccountRequest(userId)).await().suggestedEmail
                BestAccountResponse(
                    if (suggested.isNullOrEmpty()) BestAccountResponse.BestAccountStatusCode.BEST_ACCOUNT_NOT_FOUND
                    else BestAccountResponse.BestAccountStatusCode.BEST_ACCOUNT_FOUND,
                    suggested
                ) to null
            } catch (e: Exception) {
                // Any failure reaches the handler as the error, with a null response.
                null to e
            }
            // Handlers are always called back on the main thread.
            withContext(Dispatchers.Main) {
                handler.bestAccountCheckCompleted(result.first, result.second)
            }
        }
    }

    /**
     * Cancelling a job that already finished does nothing; the list starts empty again.
     */
    fun cancelAllAsyncRequests() {
        requests.forEach { it.cancel() }
        requests.clear()
    }
}
