/*
 * Checks form input against regexes, taking each pattern from an optional FormValidatorRule and
 * falling back to the built-in constant when the rule or that field is null. Each validate method
 * uses matches, so the whole input must fit the pattern.
 */
package ca.selviza.turbotaxuniversal.utils

import kotlin.text.Regex

class FormValidator(rule: FormValidatorRule?) {

    /**
     * Patterns compile here, once per validator, so an invalid pattern string in the rule throws
     * during construction.
     */
    private val nameRule: Regex = rule?.taxpFirstName?.toRegex() ?: REGEX_FIRST_NAME.toRegex()
    private val emailRule: Regex = rule?.taxpEmail?.toRegex() ?: REGEX_EMAIL.toRegex()
    private val addressRule: Regex = rule?.streetAddr?.toRegex() ?: REGEX_STREET_ADDR.toRegex()
    private val cityRule: Regex = rule?.cityAddr?.toRegex() ?: REGEX_CITY_ADDR.toRegex()
    private val postalCodeRule: Regex = rule?.postalAddr?.toRegex() ?: REGEX_POSTAL_CODE.toRegex()

    fun validateName(input: String): Boolean {
        return input.matches(nameRule)
    }

    fun validateEmail(input: String): Boolean {
        return input.matches(emailRule)
    }

    fun validateStreetAddress(input: String): Boolean {
        return input.matches(addressRule)
    }

    fun validateCity(input: String): Boolean {
        return input.matches(cityRule)
    }

    fun validatePostalCode(input: String): Boolean {
        return input.matches(postalCodeRule)
    }
}
