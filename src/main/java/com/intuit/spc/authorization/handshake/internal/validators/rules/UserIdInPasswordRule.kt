package com.intuit.spc.authorization.handshake.internal.validators.rules

import android.content.Context
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.validators.PasswordValidator

class UserIdInPasswordRule(private val context: Context) : BaseValidationRule() {
    /**
     * Only filled in by isValid, so ruleMessage is empty until the rule has been checked once.
     */
    private var userIdOrEmailMessage: String = ""
    override val ruleType: ValidationRuleType = ValidationRuleType.Extended
    override val ruleMessage: String
        get() = userIdOrEmailMessage

    override fun isValid(validationContext: PasswordValidator.ValidationContext): Boolean {
        // If we are using the email address as the user ID, we need to display that in the error message. If we
        // are using the actual user ID, we need to display that in the error message.
        userIdOrEmailMessage = if (validationContext.emailAddressIsUserId) {
            context.getString(R.string.sign_up_passcode_contains_email)
        } else {
            context.getString(R.string.sign_up_passcode_contains_id)
        }

        val passwordEntered: String = validationContext.passwordEntered!!
        // An empty password, or a null or blank user ID, always passes this rule.
        if (passwordEntered.isNotEmpty()) {
            val userId: String? = validationContext.validUserId
            if (userId != null && userId.isNotBlank()) {
                // The String.contains method includes an ignoreCase flag.
                // Setting this flag to true will search case-insensitively.
                if (passwordEntered.contains(userId, ignoreCase = true)) {
                    return false
                }
            }
        }
        return true
    }
}
