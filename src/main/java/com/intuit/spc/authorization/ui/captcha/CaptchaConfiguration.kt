/*
 * Flow configuration, backed by an optional Bundle, that identifies its flow as reCAPTCHA.
 */
package com.intuit.spc.authorization.ui.captcha

import android.os.Bundle

import com.intuit.spc.authorization.ui.BaseFlowConfiguration

class CaptchaConfiguration(bundle: Bundle = Bundle()) : BaseFlowConfiguration(bundle) {

    override val flowType = FlowType.RECAPTCHA

}
