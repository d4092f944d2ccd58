/*
 * Connects the HTTP layer's captcha handling to the captcha UI. isCaptchaResponse detects a server
 * demand for a captcha from a response header. startCaptchaActivity then suspends the caller until
 * the CaptchaBuilder flow finishes, returning the token, or throwing CaptchaCanceledException when
 * the user cancels.
 */
package com.intuit.spc.authorization.handshake.internal

import android.content.Context
import com.intuit.spc.authorization.handshake.internal.http.CaptchaCanceledException
import com.intuit.spc.authorization.handshake.internal.http.CaptchaProvider
import com.intuit.spc.authorization.ui.captcha.CaptchaBuilder
import com.intuit.spc.authorization.ui.captcha.CaptchaCallingContext
import com.intuit.spc.authorization.ui.captcha.CaptchaContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import okhttp3.Response

class IntuitCaptchaProvider(
    private val context: Context,
    private val captchaContext: CaptchaContext
): CaptchaProvider {
    override val captchaTokenHeaderName: String = "intuit_captcha_response"

    override fun isCaptchaResponse(response: Response): Boolean {
        // The match is exact and case-sensitive, so an absent header (null) or a value such as
        // "TRUE" counts as no captcha.
        val isCaptchaResponse = response.header("intuit_captcha_required") == "true"
        if(isCaptchaResponse) {
            Logger.getInstance().logDebug("Captcha - intuit_captcha_required header is present")
        }
        return isCaptchaResponse
    }

    override suspend fun startCaptchaActivity(captchaCallingContext: CaptchaCallingContext): String =
        suspendCoroutine { continuation ->
            val captchaBuilder = CaptchaBuilder(context, captchaContext)
            // Only one of these callbacks may fire, and only once, because a continuation can be
            // resumed a single time.
            captchaBuilder.onComplete {
                continuation.resume(it)
            }.onCancel {
                continuation.resumeWithException(CaptchaCanceledException)
            }.startCaptcha(captchaCallingContext)
        }
}
