/*
 * Wraps a Bundle of sign-in screen arguments, marks its flow as sign-in, and reads and writes the
 * identifier-first flag in it. A bundle that has no flow type gets NORMAL and has the sign-up
 * option turned on.
 */
package com.intuit.spc.authorization.ui.signin

import android.os.Bundle
import com.intuit.spc.authorization.ui.BaseFlowConfiguration

/**
 * Settings of the sign-in screens.
 */
class SignInConfiguration(bundle: Bundle = Bundle()) : BaseFlowConfiguration(bundle) {

    enum class SignInFlowType {
        NORMAL,
        REAUTHENTICATE
    }

    override val flowType = FlowType.SIGN_IN

    init {
        // Defaults are filled only when no flow type is present, so a bundle that already names a
        // flow keeps its own sign-up option setting.
        if (!bundle.containsKey(SignInFragment.ARG_SIGN_IN_FLOW_TYPE)) {
            bundle.putSerializable(SignInFragment.ARG_SIGN_IN_FLOW_TYPE, SignInFlowType.NORMAL)
            bundle.putBoolean(SignInFragment.ARG_DISPLAY_SIGNUP_OPTION, true)
        }
    }

    val isIdentifierFirst: Boolean
        get() = bundle.getBoolean(SignInFragment.ARG_IS_IDENTIFIER_FIRST, false)

    fun setIdentifierFirst(identifierFirst: Boolean) {
        bundle.putBoolean(SignInFragment.ARG_IS_IDENTIFIER_FIRST, identifierFirst)
    }
}
