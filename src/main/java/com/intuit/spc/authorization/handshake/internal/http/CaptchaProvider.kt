package com.intuit.spc.authorization.handshake.internal.http

import com.intuit.spc.authorization.ui.captcha.CaptchaCallingContext
import okhttp3.Response

interface CaptchaProvider {
    /**
     * awaitWithPossibleCaptcha sends the token under this header when it resends the request.
     */
    val captchaTokenHeaderName: String

    fun isCaptchaResponse(response: Response): Boolean

    /** Shows the captcha and returns its token; throws [CaptchaCanceledException] when the user cancels. */
    suspend fun startCaptchaActivity(captchaCallingContext: CaptchaCallingContext): String
}
