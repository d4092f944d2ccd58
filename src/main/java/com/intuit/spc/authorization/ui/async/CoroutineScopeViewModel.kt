package com.intuit.spc.authorization.ui.async

import androidx.lifecycle.ViewModel
import com.intuit.spc.authorization.handshake.internal.transactions.AuthorizationTask
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * [ViewModel] which also works as [CoroutineScope] using CoroutineContext based on
 * [AuthorizationTask.getExecutor] as dispatcher in serialize execution mode. And its children
 * will be cancelled if [ViewModel.onCleared] is called.
 */
abstract class CoroutineScopeViewModel : ViewModel(), CoroutineScope {
    /**
     * Cancelling this job in onCleared also cancels every coroutine launched in this scope.
     */
    private val parentJob = Job()
    /**
     * The context is rebuilt on each access but always joins the same job and dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = parentJob + serialDispatcher

    override fun onCleared() {
        super.onCleared()
        parentJob.cancel() // Only parentJob need to call cancel, all its children will be cancelled
    }

    companion object {
        /**
         * Shared by all instances in the companion, so every view model runs on the one dispatcher
         * made from the task executor.
         */
        private val serialDispatcher: CoroutineDispatcher = AuthorizationTask.getExecutor().asCoroutineDispatcher()
    }
}
