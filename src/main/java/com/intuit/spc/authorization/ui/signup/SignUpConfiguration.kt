/*
 * Wraps a Bundle of sign-up screen arguments and marks its flow as sign-up. Its setters write the
 * user-name display flag, the country codes, the flow type and the mode under the companion's
 * keys. SignUpFragment reads the display flag and the flow type back from its arguments by the
 * same keys.
 */
package com.intuit.spc.authorization.ui.signup

import android.os.Bundle
import com.intuit.spc.authorization.ui.BaseFlowConfiguration

/**
 * Settings of the sign-up screens.
 */
class SignUpConfiguration(bundle: Bundle = Bundle()) : BaseFlowConfiguration(bundle) {

    enum class SignUpFlowType {
        DEFAULT,
        _MINIMAL_INTERNAL
    }

    enum class SignUpMode {
        CREATE_ACCOUNT,
        ACCOUNT_UPDATE
    }

    override val flowType = FlowType.SIGN_UP

    fun setDisplayUserName(display: Boolean) {
        bundle.putBoolean(ARG_DISPLAY_USER_NAME, display)
    }

    fun setCountryCodes(countryCodes: ArrayList<String>?) {
        // A null list is stored as a null value under the key.
        bundle.putStringArrayList(ARG_COUNTRY_CODES, countryCodes)
    }

    fun setSignUpFlowType(signUpFlowType: SignUpFlowType) {
        bundle.putSerializable(ARG_SIGN_UP_FLOW_TYPE, signUpFlowType)
    }

    fun setSignUpMode(signUpMode: SignUpMode) {
        bundle.putSerializable(ARG_SIGN_UP_MODE, signUpMode)
    }

    companion object {
        const val ARG_DISPLAY_USER_NAME = "ARG_DISPLAY_USER_NAME"
        const val ARG_COUNTRY_CODES = "ARG_COUNTRY_CODES"
        const val ARG_SIGN_UP_FLOW_TYPE = "ARG_SIGN_UP_FLOW_TYPE"
        const val ARG_SIGN_UP_MODE = "ARG_SIGN_UP_MODE"
    }
}
