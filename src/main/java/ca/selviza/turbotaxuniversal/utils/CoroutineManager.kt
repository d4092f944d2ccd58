/*
 * Hands out IO, main and default coroutine scopes that share one parent job, so a single cancel()
 * reaches coroutines launched through all three. Each scope getter rebuilds its scope once that
 * scope is no longer active. The rebuild goes through activeJob, which first swaps in a fresh Job
 * if the old one has finished or been cancelled, so the scopes stay usable after cancel().
 */
package ca.selviza.turbotaxuniversal.utils

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive

class CoroutineManager(private val contextProvider: CoroutineContextProvider) {
    private var job: CompletableJob = Job()

    // Replaces the shared job once it has completed or been cancelled
    private val activeJob: CompletableJob
        get() {
            if (!job.isActive) {
                job = Job()
            }
            return job
        }

    private var _ioScope: CoroutineScope = CoroutineScope(contextProvider.ioContext + activeJob)
    private var _uiScope: CoroutineScope = CoroutineScope(contextProvider.mainContext + activeJob)
    private var _defaultScope: CoroutineScope = CoroutineScope(Dispatchers.Default + activeJob)

    val ioScope: CoroutineScope
        get() {
            if (!_ioScope.isActive) {
                _ioScope = CoroutineScope(contextProvider.ioContext + activeJob)
            }
            return _ioScope
        }

    val uiScope: CoroutineScope
        get() {
            if (!_uiScope.isActive) {
                _uiScope = CoroutineScope(contextProvider.mainContext + activeJob)
            }
            return _uiScope
        }

    val defaultScope: CoroutineScope
        get() {
            if (!_defaultScope.isActive) {
                _defaultScope = CoroutineScope(Dispatchers.Default + activeJob)
            }
            return _defaultScope
        }

    /**
     * Cancelling the shared job makes all three scopes inactive, so the next getter call rebuilds
     * each of them on a new job.
     */
    fun cancel() {
        activeJob.cancel()
    }

}
