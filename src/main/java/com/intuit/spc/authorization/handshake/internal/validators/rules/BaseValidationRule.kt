package com.intuit.spc.authorization.handshake.internal.validators.rules

import com.intuit.spc.authorization.handshake.internal.validators.PasswordValidator

/**
 * One password rule; Basic rules are listed to the user up front, Extended ones only when broken.
 */
abstract class BaseValidationRule {
    enum class ValidationRuleType {
        Basic,
        Extended
    }

    abstract val ruleType: ValidationRuleType
    abstract val ruleMessage: String

    /**
     * Each rule gets the whole context, so it can compare the password with the user ID.
     */
    abstract fun isValid(validationContext: PasswordValidator.ValidationContext): Boolean
}
