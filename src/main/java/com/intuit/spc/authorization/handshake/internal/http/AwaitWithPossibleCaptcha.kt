package com.intuit.spc.authorization.handshake.internal.http

import com.intuit.spc.authorization.ui.captcha.CaptchaCallingContext

/**
 * Sends the request; when the server asks for a captcha (header, or [isCaptchaRequired] on the body), shows it and
 * resends the request with the captcha token.
 */
suspend fun <T> ErrorHandlingCall<T>.awaitWithPossibleCaptcha(
    captchaCallingContext: CaptchaCallingContext,
    isCaptchaRequired: (T) -> Boolean = { false }
): T {
    val response = sendRequest()
    // The body predicate runs only on successful responses. It reads non-destructively, so
    // validateResponse can still read the body.
    val captchaNeeded = captchaProvider.isCaptchaResponse(response) ||
        (response.isSuccessful && isCaptchaRequired(response.convertSuccessfulBodyNonDestructive()))
    if (!captchaNeeded) {
        return validateResponse(response.toRetrofitResponse())
    }
    // Releases the first response before the second request is sent.
    response.close()
    // Throws CaptchaCanceledException on cancel, so nothing is resent.
    val captchaToken = captchaProvider.startCaptchaActivity(captchaCallingContext)
    val captchaResponse = sendTransformedRequest {
        it.newBuilder().header(captchaProvider.captchaTokenHeaderName, captchaToken).build()
    }
    // There is only one retry: this response is not checked for another captcha.
    return validateResponse(captchaResponse.toRetrofitResponse())
}
