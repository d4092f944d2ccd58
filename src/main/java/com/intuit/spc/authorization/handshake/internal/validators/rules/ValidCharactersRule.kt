/*
 * Rejects any password that contains a character outside two Unicode ranges, so only printable
 * Basic Latin and Latin-1 Supplement characters pass. An empty password passes, and
 * passwordEntered must not be null when isValid runs.
 */
package com.intuit.spc.authorization.handshake.internal.validators.rules

import android.content.Context
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.validators.PasswordValidator

class ValidCharactersRule(context: Context) : BaseValidationRule() {
    override val ruleType: ValidationRuleType = ValidationRuleType.Extended
    override val ruleMessage: String = context.getString(R.string.sign_up_passcode_latin)

    override fun isValid(validationContext: PasswordValidator.ValidationContext): Boolean {
        for (c in validationContext.passwordEntered!!) {
            // Example: 'é' (U+00E9) passes through the supplement range, while a tab (U+0009) or
            // 'ł' (U+0142) fails.
            if (c !in UNICODE_BASIC_LATIN && c !in UNICODE_LATIN_1_SUPPLEMENT) {
                return false
            }
        }

        return true
    }

    companion object {
        private val UNICODE_BASIC_LATIN = '\u0020'..'\u007E'
        private val UNICODE_LATIN_1_SUPPLEMENT = '\u00A0'..'\u00FF'
    }
}
