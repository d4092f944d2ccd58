/*
 * Turns the auth client's callback-based compliance check into a suspending call run in the view
 * model's scope, then reports the outcome through one of two events on the main dispatcher. A
 * compliant or non-compliant answer goes to checkAuthComplianceCompleted, and any exception goes
 * to checkAuthComplianceFailed. Clearing the view model cancels the scope and the pending wait.
 */
package com.intuit.iip.stepup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.intuit.iip.common.LiveEvent
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.CheckAuthComplianceCompletionHandler
import com.intuit.spc.authorization.handshake.internal.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * View model for [StepUpGuardedFragment] that checks whether the auth client complies with
 * the requested step up policies.
 */
class StepUpGuardedViewModel : ViewModel() {
    /**
     * Emits whether the auth client complies with the requested policies.
     */
    val checkAuthComplianceCompleted = LiveEvent<Boolean>()
    /**
     * Only ever set to true, when the handler reports failure or the check throws.
     */
    val checkAuthComplianceFailed = LiveEvent<Boolean>()

    fun checkAuthCompliance(authClient: AuthorizationClient, policyNames: List<String>) {
        viewModelScope.launch {
            try {
                // Suspends until one handler method resumes the continuation. A
                // resumeWithException rethrows here, so control lands in the catch below.
                val isCompliant: Boolean = suspendCancellableCoroutine { continuation ->
                    authClient.checkAuthComplianceAsync(null, policyNames, object : CheckAuthComplianceCompletionHandler {
                        override fun checkAuthComplianceCompleted(isCompliant: Boolean) {
                            continuation.resume(isCompliant)
                        }

                        override fun checkAuthComplianceFailed(exception: Exception) {
                            Logger.getInstance().log(exception)
                            continuation.resumeWithException(exception)
                        }
                    })
                }

                // Both results are assigned on the main dispatcher, where the fragment's observers
                // receive them.
                withContext(Dispatchers.Main) {
                    checkAuthComplianceCompleted.value = isCompliant
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    checkAuthComplianceFailed.value = true
                }
            }
        }
    }
}
