/*
 * Wraps a Bundle of step-up arguments: policy names, app display name and license URL. The list
 * constructor writes them into a fresh Bundle and sets the inherited license agreement URL. The
 * getters read them back, and a missing policy list becomes an empty list.
 */
package com.intuit.spc.authorization.ui.stepup

import android.os.Bundle
import com.intuit.spc.authorization.ui.BaseFlowConfiguration

/**
 * Settings of a step-up: the policies the user must satisfy again.
 */
class StepUpConfiguration(bundle: Bundle) : BaseFlowConfiguration(bundle) {

    constructor(policyNames: List<String>, licenseUrl: String?, appDisplayName: String?) : this(Bundle()) {
        // Copied into an ArrayList, which is the type the Bundle's string-list entry takes.
        bundle.putStringArrayList(ARG_POLICY_NAMES, ArrayList(policyNames))
        bundle.putString(ARG_APP_DISPLAY_NAME, appDisplayName)
        licenseAgreementUrl = licenseUrl
    }

    override val flowType = FlowType.STEP_UP

    val policyNames: List<String>
        get() = bundle.getStringArrayList(ARG_POLICY_NAMES) ?: emptyList()

    val appDisplayName: String?
        get() = bundle.getString(ARG_APP_DISPLAY_NAME)

    companion object {
        const val ARG_POLICY_NAMES = "ARG_POLICY_NAMES"
        const val ARG_APP_DISPLAY_NAME = "ARG_APP_DISPLAY_NAME"
    }
}
