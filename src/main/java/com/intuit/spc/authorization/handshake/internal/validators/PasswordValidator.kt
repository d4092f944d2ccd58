/*
 * Checks a new password against a fixed list of three rules, each built with the same Context. A
 * password passes only if it is non-empty and every rule accepts the same ValidationContext.
 */
package com.intuit.spc.authorization.handshake.internal.validators

import android.content.Context
import com.intuit.spc.authorization.handshake.internal.validators.rules.BaseValidationRule
import com.intuit.spc.authorization.handshake.internal.validators.rules.UpperAndLowerCaseRule
import com.intuit.spc.authorization.handshake.internal.validators.rules.UserIdInPasswordRule
import com.intuit.spc.authorization.handshake.internal.validators.rules.ValidCharactersRule

/**
 * The password rules of a new password; it is valid when every rule passes.
 */
class PasswordValidator(context: Context) {

    class ValidationContext(
        val passwordEntered: String?,
        val userId: String?,
        val validUserId: String?,
        val emailAddressIsUserId: Boolean
    )

    val validationRules: List<BaseValidationRule> = listOf(
        UpperAndLowerCaseRule(context),
        ValidCharactersRule(context),
        UserIdInPasswordRule(context)
    )

    /**
     * A null or empty password fails before any rule runs. The all call stops at the first rule
     * that returns false, so later rules are not called.
     */
    fun isValid(validationContext: ValidationContext): Boolean =
        !validationContext.passwordEntered.isNullOrEmpty() && validationRules.all { it.isValid(validationContext) }
}
