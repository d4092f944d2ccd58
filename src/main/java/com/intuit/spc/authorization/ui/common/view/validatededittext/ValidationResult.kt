package com.intuit.spc.authorization.ui.common.view.validatededittext

/**
 * A sealed class used to represent the result of an input validation
 */
sealed class ValidationResult {
    /**
     * message is shown as-is in the error text view.
     */
    class Failed(val message: String) : ValidationResult()
    object Passed: ValidationResult()
}
