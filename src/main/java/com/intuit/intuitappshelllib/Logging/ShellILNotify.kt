/*
 * Logging-library callback that reports upload results to Timber and supplies headers for outgoing
 * requests. Before each request, onPrepareNetworkRequest asks the AppShell singleton's auth
 * delegate for application auth headers. It does not return until the delegate answers through one
 * of its two callbacks.
 */
package com.intuit.intuitappshelllib.Logging

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback
import com.intuit.intuitappshelllib.AppShell
import com.intuit.logging.ILNotify
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import timber.log.Timber
import java.util.concurrent.CountDownLatch

class ShellILNotify: ILNotify {

    companion object {
        private const val TAG = "ShellILNotify"
    }

    override fun onSuccess() {
        Timber.tag(TAG).i("logging successful")
    }

    override fun onError(throwable: Throwable) {
        Timber.tag(TAG).e("logging unsuccessful")
    }

    /**
     * The returned map holds only the delegate's auth headers, since currentHeaders is not merged
     * in. It comes back empty when the delegate is missing or reports failure.
     */
    override fun onPrepareNetworkRequest(currentHeaders: Map<String, String>): Map<String, String> {
        val newHeaders = mutableMapOf<String, String>()

        val shellAuthClientDelegate = AppShell.getInstance().shellAuthClientDelegate

        if (shellAuthClientDelegate == null) {
            Timber.tag(TAG).e("shellAuthClientDelegate is null")
            return newHeaders
        }

        // runBlocking waits for the launched child, and the latch waits for the delegate's
        // callback, so newHeaders is complete before it is returned.
        val latch = CountDownLatch(1)
        runBlocking {
            launch {
                shellAuthClientDelegate.getApplicationAuthHeaders(object : ICompletionCallback<Map<String, String>> {
                    override fun onSuccess(authHeaders: Map<String, String>?) {
                        Timber.tag(TAG).i("shellAuthClientDelegate getApplicationAuthHeaders onSuccess")
                        // A null header map on success still releases the latch, and the result is
                        // then empty.
                        if(authHeaders != null) {
                            newHeaders.putAll(authHeaders)
                        }
                        latch.countDown()
                    }

                    // Failure must count down as well, otherwise latch.await below would never
                    // return.
                    override fun onFailure(error: AppShellError?) {
                        Timber.tag(TAG).e("shellAuthClientDelegate getApplicationAuthHeaders onFailure: %s", error.toString())
                        latch.countDown()
                    }
                })
            }
        }
        latch.await()

        return newHeaders
    }

}
