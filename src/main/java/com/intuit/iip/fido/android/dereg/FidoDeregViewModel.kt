/*
 * Holds the state of one deregistration for the fragment: a progress flag, the current failure and
 * a one-shot completion event. Success and Cancel go straight to fidoCompleted. A Failure is
 * logged and kept in failure until errorDismissed moves it to fidoCompleted.
 */
package com.intuit.iip.fido.android.dereg

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.intuit.iip.common.LiveEvent
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.iip.fido.FidoResult
import com.intuit.iip.fido.IFidoClient
import com.intuit.spc.authorization.handshake.internal.Logger
import kotlinx.coroutines.launch

class FidoDeregViewModel : ViewModel() {
    /**
     * Starts as true so progress shows while step-up and deregistration are pending; nothing here
     * sets it back to true.
     */
    val isInProgress = MutableLiveData<Boolean>(true)

    val failure = MutableLiveData<FidoResult.Failure>()
    val fidoCompleted = LiveEvent<FidoResult>()

    /**
     * Sends the stored failure on as the final result, then clears it.
     */
    fun errorDismissed() {
        fidoCompleted.value = failure.value
        failure.value = null
    }

    fun stepUpCanceled() {
        fidoCompleted.value = FidoResult.Cancel
    }

    fun startDeregistration(fidoClient: IFidoClient, authenticatorType: FidoAuthenticatorType) {
        // Because it runs in viewModelScope, the call is cancelled if the view model is cleared.
        viewModelScope.launch {
            val result = fidoClient.deregister(authenticatorType)
            // Set before the branch so progress ends for all three outcomes.
            isInProgress.value = false

            when(result) {
                is FidoResult.Success -> fidoCompleted.value = result
                is FidoResult.Failure -> {
                    Logger.getInstance().log(result.throwable)
                    failure.value = result
                }
                is FidoResult.Cancel -> fidoCompleted.value = result
            }
        }
    }
}
