/*
 * Gets the Authorization header value synchronously from the authentication delegate of
 * SmartDocsBaseWidget by blocking on a latch until one of its callbacks runs. With no delegate it
 * returns "NA". It throws when the delegate reports failure or returns headers without an
 * Authorization entry.
 */
package com.intuit.fdp.android.documentservice.utils

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback
import com.intuit.smartdocs.helpers.LoggerHelper
import com.intuit.smartdocs.helpers.otherInfo
import com.intuit.smartdocs.widgets.DocumentListWidget
import com.intuit.smartdocs.widgets.SmartDocsBaseWidget
import java.util.concurrent.CountDownLatch

internal  fun getBearerToken(): String {

    // Returned untouched when no delegate is set.
    var bearerToken: String = "NA"

    if (SmartDocsBaseWidget.authenticationDelegate != null) {
        // Written on the callback's thread; countDown() happens-before await() returns, so the
        // value set in the callback is visible after the wait.
        var failure = false
        // Blocks until the delegate reports the auth headers
        val countDownLatch = CountDownLatch(1)

        SmartDocsBaseWidget.authenticationDelegate!!.getAuthHeaders(object : ICompletionCallback<Map<String, String>> {

            override fun onFailure(error: AppShellError?) {
                failure = true
                countDownLatch.countDown()
                LoggerHelper.logError("Error in retrieving Bearer token ${error?.mDetailMessage}",
                        otherInfo(DocumentListWidget::class.java.name))
            }

            override fun onSuccess(authHeaders: Map<String, String>?) {

                LoggerHelper.logDebug("Setting AUTH TOKEN")

                // The map lookup is case-sensitive, so only an entry keyed exactly "Authorization"
                // counts.
                authHeaders?.get("Authorization")?.let {
                    bearerToken=it
                }?: run { failure = true }

                countDownLatch.countDown()
            }

        })
        // Waits with no timeout, so this returns only after one of the callbacks counts down.
        countDownLatch.await()
        if (failure) {
            throw  Exception("Authorization bearer token not available")
        }
    }
    return bearerToken

}
