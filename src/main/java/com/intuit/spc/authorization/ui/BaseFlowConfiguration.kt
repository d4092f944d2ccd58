/*
 * Settings for one authorization flow, stored only in the Bundle passed in. Every setter writes
 * through to that Bundle and every getter reads it back; subclasses name their flowType.
 */
package com.intuit.spc.authorization.ui

import android.os.Bundle

/**
 * The settings of one flow of the authorization screens, kept in a [Bundle] handed to the first screen.
 */
abstract class BaseFlowConfiguration(val bundle: Bundle) {

    enum class FlowType {
        SIGN_IN,
        SIGN_UP,
        STEP_UP,
        RECAPTCHA
    }

    abstract val flowType: FlowType

    /**
     * Reads null until it is set, and assigning null stores null under the key.
     */
    var licenseAgreementUrl: String?
        get() = bundle.getString(ARG_LICENSE_AGREEMENT_URL)
        set(value) = bundle.putString(ARG_LICENSE_AGREEMENT_URL, value)

    var privacyStatementUrl: String?
        get() = bundle.getString(ARG_PRIVACY_STATEMENT_URL)
        set(value) = bundle.putString(ARG_PRIVACY_STATEMENT_URL, value)

    fun enableOneIntuitAccountExperience(enable: Boolean) {
        bundle.putBoolean(ARG_ONE_INTUIT_ACCOUNT_EXPERIENCE, enable)
    }

    /**
     * The list is stored as given, and null stores null.
     */
    fun setDefaultPhoneNumberCountryCodes(countryCodes: ArrayList<String>?) {
        bundle.putStringArrayList(ARG_PHONE_COUNTRIES_LIST_PROVIDED, countryCodes)
    }

    fun setDisplayCancelOption(display: Boolean) {
        bundle.putBoolean(ARG_DISPLAY_CANCEL_OPTION, display)
    }

    companion object {
        const val ARG_LICENSE_AGREEMENT_URL = "ARG_LICENSE_AGREEMENT_URL"
        const val ARG_PRIVACY_STATEMENT_URL = "ARG_PRIVACY_STATEMENT_URL"
        const val ARG_ONE_INTUIT_ACCOUNT_EXPERIENCE = "ARG_ONE_INTUIT_ACCOUNT_EXPERIENCE"
        const val ARG_PHONE_COUNTRIES_LIST_PROVIDED = "ARG_PHONE_COUNTRIES_LIST_PROVIDED"
        /**
         * The key string differs from the constant's name, so readers must use the constant rather
         * than the spelled-out name.
         */
        const val ARG_DISPLAY_CANCEL_OPTION = "ARG_SIGNIN_DISPLAY_CANCEL_OPTION"
    }
}
