package com.intuit.spc.authorization.ui.captcha

/** Can show the captcha screen for a request. */
interface CaptchaContext {
    /**
     * Returns nothing, so the captcha outcome has to reach the caller by another path.
     */
    fun startCaptchaActivity(captchaCallingContext: CaptchaCallingContext)
}
