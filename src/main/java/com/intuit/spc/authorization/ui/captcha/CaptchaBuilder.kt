/*
 * Runs a captcha activity and routes its outcome back to callbacks the caller supplies. Callers
 * set onComplete and onCancel first, each returning the builder for chaining, and then call
 * startCaptcha. startCaptcha registers one local broadcast receiver for the completed and
 * cancelled actions, then launches the activity through captchaContext. The receiver invokes the
 * matching callback and then unregisters itself.
 */
package com.intuit.spc.authorization.ui.captcha

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

class CaptchaBuilder(private val context: Context, private val captchaContext: CaptchaContext) {

    /**
     * Both callbacks are read only when a broadcast arrives, so the value set last before then is
     * the one used; if a callback is null, the outcome is dropped but the receiver still
     * unregisters.
     */
    private var onCompleteCallback: ((String) -> Unit)? = null
    private var onCancelCallback: (() -> Unit)? = null

    fun onComplete(callback: (String) -> Unit): CaptchaBuilder {
        onCompleteCallback = callback
        return this
    }

    fun onCancel(callback: () -> Unit): CaptchaBuilder {
        onCancelCallback = callback
        return this
    }

    fun startCaptcha(captchaCallingContext: CaptchaCallingContext) {
        val receiver = InternalCaptchaCompletionBroadcastReceiver()
        val localBroadcastManager = LocalBroadcastManager.getInstance(context)
        // Registration happens before the activity is launched, so a result broadcast cannot
        // arrive before anything is listening.
        localBroadcastManager.registerReceiver(
            receiver,
            IntentFilter("ACTION_RECAPTCHA_COMPLETED")
        )
        // The same receiver object is registered under both filters, so the single
        // unregisterReceiver call removes both.
        localBroadcastManager.registerReceiver(
            receiver,
            IntentFilter("ACTION_RECAPTCHA_CANCELLED")
        )
        captchaContext.startCaptchaActivity(captchaCallingContext)
    }

    private inner class InternalCaptchaCompletionBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "ACTION_RECAPTCHA_COMPLETED" -> {
                    // The token extra must be present, or the !! throws.
                    onCompleteCallback?.invoke(intent.getStringExtra("ARG_CAPTCHA_TOKEN")!!)
                    // Unregistering after either action means each startCaptcha call delivers at
                    // most one outcome.
                    unregisterCaptchaCompletionReceiver(context)
                }
                "ACTION_RECAPTCHA_CANCELLED" -> {
                    onCancelCallback?.invoke()
                    unregisterCaptchaCompletionReceiver(context)
                }
            }
        }

        private fun unregisterCaptchaCompletionReceiver(context: Context) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
        }
    }

}
