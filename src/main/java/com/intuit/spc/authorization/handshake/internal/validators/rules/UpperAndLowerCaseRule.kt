package com.intuit.spc.authorization.handshake.internal.validators.rules

import android.content.Context
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.validators.PasswordValidator
import java.util.Locale

/**
 * Passes only when lowercasing and uppercasing each change the password, so it needs at least one
 * cased letter of each kind. Digits and symbols are unaffected by either conversion.
 */
class UpperAndLowerCaseRule(context: Context) : BaseValidationRule() {
    override val ruleType: ValidationRuleType = ValidationRuleType.Basic
    override val ruleMessage: String = context.getString(R.string.sign_up_passcode_upper_lower)

    /**
     * Throws if passwordEntered is null.
     */
    override fun isValid(validationContext: PasswordValidator.ValidationContext): Boolean {
        // The password should contain at least one character in UPPER CASE and one character in lower case.
        return validationContext.passwordEntered != validationContext.passwordEntered!!.lowercase(Locale.getDefault()) &&
                validationContext.passwordEntered != validationContext.passwordEntered!!.uppercase(Locale.getDefault())
    }
}
