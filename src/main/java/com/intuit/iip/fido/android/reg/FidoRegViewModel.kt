/*
 * Drives one registration call on the FIDO client and turns its outcome into LiveData for the
 * fragment. The prompt listener switches progress off while the prompt is showing. Success and
 * cancel go straight to fidoCompleted. A failure is parked in failure until errorDismissed
 * forwards it.
 */
package com.intuit.iip.fido.android.reg

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.intuit.iip.common.LiveEvent
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.iip.fido.FidoResult
import com.intuit.iip.fido.IFidoClient
import com.intuit.iip.fido.IFidoPromptListener
import com.intuit.iip.fido.android.IFidoAuthRegEvents
import com.intuit.spc.authorization.handshake.internal.Logger
import kotlinx.coroutines.launch

class FidoRegViewModel : ViewModel(), IFidoAuthRegEvents {
    /**
     * This starts true, so progress shows during step-up and until the prompt first appears.
     */
    val isInProgress = MutableLiveData(true)
    val failure = MutableLiveData<FidoResult.Failure?>()
    override val fidoCompleted = LiveEvent<FidoResult>()
    override val promptShown = LiveEvent<Unit>()

    fun errorDismissed() {
        // The order matters: the held failure must be read into the completion event before it is
        // cleared.
        fidoCompleted.value = failure.value
        failure.value = null
    }

    fun stepUpCanceled() {
        fidoCompleted.value = FidoResult.Cancel
    }

    fun startRegistration(fidoClient: IFidoClient, authenticatorType: FidoAuthenticatorType) {
        viewModelScope.launch {
            val result = fidoClient.register(authenticatorType, object : IFidoPromptListener {
                override fun promptShown() {
                    isInProgress.value = false
                    this@FidoRegViewModel.promptShown.value = Unit
                }

                override fun promptDismissed() {
                    // Progress shows again after the prompt closes while register is still
                    // running.
                    isInProgress.value = true
                }
            })

            // This is cleared once register returns, whatever the result.
            isInProgress.value = false

            when (result) {
                is FidoResult.Success -> fidoCompleted.value = result
                is FidoResult.Failure -> {
                    Logger.getInstance().log(result.throwable)
                    // The failure is held here instead of completing, so the fragment can show the
                    // error first.
                    failure.value = result
                }
                is FidoResult.Cancel -> fidoCompleted.value = result
            }
        }
    }
}
