/*
 * Holds the state for a challenge screen that collects contact details and sends them to the
 * server. The display, enable and progress flags are LiveData for the screen to observe, while the
 * plain Boolean fields are set and read by callers. collectContactInfoAsync marks progress and
 * calls updateUser inside launchForAsyncResult, which reports the outcome as an AsyncResult on
 * collectContactInfoEvent. requirePassword fires passwordRequiredEvent either at once or after a
 * delay, depending on the PasswordRequirementType it gets.
 */
package com.intuit.spc.authorization.ui.challenge.collectcontactinfo

import androidx.lifecycle.MutableLiveData
import com.intuit.iip.common.LiveEvent
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.requests.updateUser
import com.intuit.spc.authorization.ui.async.AsyncResult
import com.intuit.spc.authorization.ui.async.CoroutineScopeViewModel
import com.intuit.spc.authorization.ui.async.launchForAsyncResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CollectContactInfoChallengeViewModel : CoroutineScopeViewModel() {
    class ContactInfo(
        val username: String?,
        val phoneNumber: String?,
    )

    var shouldCopyUsernameToEmail: Boolean? = null

    val isEmailDisplayed = MutableLiveData(false)
    val isConfirmEmailDisplayed = MutableLiveData(false)

    var isPhoneValid: Boolean = false
    val isContinueEnabled = MutableLiveData(false)

    var isPasswordValid: Boolean = false
    var isPasswordRequired: Boolean = false
    var wasPasswordTimerStarted: Boolean = false

    val isInProgress = MutableLiveData(false)

    val collectContactInfoEvent = LiveEvent<AsyncResult<ContactInfo>>()
    val passwordRequiredEvent = LiveEvent<Unit>()

    fun collectContactInfoAsync(
        httpClient: HttpClient,
        phoneNumber: String?,
        username: String?,
        emailAddress: String?,
        currentPassword: String?,
    ) {
        // This is set before the coroutine starts, so observers see the progress state before any
        // result arrives.
        isInProgress.value = true

        launchForAsyncResult(collectContactInfoEvent) {
            // Only the username, email, phone and current password are passed, with null in the
            // other slots. The value updateUser returns is not used.
            httpClient.updateUser(
                username,
                null,
                null,
                emailAddress,
                phoneNumber,
                currentPassword,
                null,
            )

            // The block's result is built from the caller's inputs rather than from the response,
            // and it leaves out the email.
            ContactInfo(
                username = username,
                phoneNumber = phoneNumber,
            )
        }
    }

    fun requirePassword(
        passwordRequirementType: PasswordRequirementType,
    ) {
        when (passwordRequirementType) {
            is PasswordRequirementType.Immediately -> {
                passwordRequiredEvent.value = Unit
            }

            is PasswordRequirementType.AfterMillis -> {
                // For example, AfterMillis(120000) fires after 90000 ms. A value under 30000 gives
                // a negative delay, and delay then returns at once.
                launch {
                    // Ask for the password 30 seconds before the given time runs out
                    delay(passwordRequirementType.millis - 30000L)

                    // This makes the event get set on the main thread, whatever dispatcher the
                    // launched coroutine runs on.
                    withContext(Dispatchers.Main) {
                        passwordRequiredEvent.value = Unit
                    }
                }
            }

            PasswordRequirementType.None -> Unit
        }
    }
}
