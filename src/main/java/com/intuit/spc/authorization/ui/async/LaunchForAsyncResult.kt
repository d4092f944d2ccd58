package com.intuit.spc.authorization.ui.async

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Extension function on [CoroutineScope] capable of catching and propagating [Exception]s
 * to view layers in a declarative way using a [MutableLiveData].
 */
fun <T> CoroutineScope.launchForAsyncResult(liveData: MutableLiveData<AsyncResult<T>>, action: suspend () -> T): Job =
    launch {
        // Any Exception thrown by action becomes an Error result; the launch itself never fails
        // from it.
        val asyncResult = try {
            AsyncResult.Success(action.invoke())
        } catch (exception: Exception) {
            AsyncResult.Error(exception)
        }
        // The value setter must run on the main thread, so the result is posted from Main whatever
        // dispatcher action ran on.
        withContext(Dispatchers.Main) {
            liveData.value = asyncResult
        }
    }
