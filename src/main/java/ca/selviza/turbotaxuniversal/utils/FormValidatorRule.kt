package ca.selviza.turbotaxuniversal.utils

/**
 * Optional regex strings for form fields, overriding FormValidator's defaults when not null.
 */
data class FormValidatorRule(
    val taxpFirstName: String?,
    val taxpEmail: String?,
    val taxpDob: String?,
    val streetAddr: String?,
    val cityAddr: String?,
    val postalAddr: String?
)
