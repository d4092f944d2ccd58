package com.intuit.iip.stepup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import com.intuit.iip.common.DialogWrapper
import com.intuit.iip.common.defaultAuthClient
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.ui.stepup.StepUpConfiguration
import com.intuit.spc.authorization.util.extensions.buildIntentForAuthorizationClientActivity

/**
 * A fragment that performs StepUp authentication prior to loading any content displayed in this
 * fragment to the user.
 */
abstract class StepUpGuardedFragment : Fragment() {
    /**
     * Scoped to this fragment, so it survives configuration changes and keeps any check already
     * running.
     */
    private val viewModel: StepUpGuardedViewModel by viewModels()
    private val authClient by defaultAuthClient()
    private var shouldPerformStepUpOnStart = false
    /**
     * Lazy because requireContext() throws until the fragment is attached.
     */
    private val dialogWrapper by lazy { DialogWrapper(requireContext()) }

    /**
     * Implementations of this abstract fragment should provide a list of
     * policy names to be checked as part of the StepUp flow.
     */
    abstract val stepUpPolicyNames: List<String>

    companion object {
        const val STEP_UP_REQUEST_CODE = 1
        const val STEP_UP_RESULT_KEY = "STEP_UP_RESULT"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The compliance check runs only on first creation; after recreation the ViewModel is
        // retained and keeps its state, so the check is not repeated.
        if(savedInstanceState == null) {
            viewModel.checkAuthCompliance(authClient, stepUpPolicyNames)
        }

        viewModel.checkAuthComplianceCompleted.observe(this){ isCompliant ->
            if (isCompliant) stepUpCompleted() else {
                // The fragment may not be ready to start the StepUp flow yet, so check the
                // lifecycle and, if it has not reached the created state, defer until "onStart".
                if(lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) startStepUp() else {
                    // The flag is cleared in onStart after launching, so a deferred StepUp is
                    // started at most once.
                    shouldPerformStepUpOnStart = true
                }
            }
        }

        viewModel.checkAuthComplianceFailed.observe(this){ isComplianceCheckFailed ->
            if(isComplianceCheckFailed) showErrorAndCancelStepUp()
        }
    }

    override fun onStart() {
        super.onStart()
        if (shouldPerformStepUpOnStart) {
            startStepUp()
            shouldPerformStepUpOnStart = false
        }
    }

    private fun startStepUp() {
        startActivityForResult(
            authClient.buildIntentForAuthorizationClientActivity(requireContext(),
                StepUpConfiguration(stepUpPolicyNames,
                    authClient.authorizationClientConfiguration?.licenseAgreementUrl ?: savedLicenseAgreementURL,
                    authClient.authorizationClientConfiguration?.applicationDisplayName)
            ),
            STEP_UP_REQUEST_CODE)
    }

    /**
     * Fallback used only when the client configuration is null or has no license URL; it is also
     * null when nothing is stored under that key.
     */
    private val savedLicenseAgreementURL: String?
        get() = requireContext().getSharedPreferences("AUTH_CLIENT_PREFERENCES", Context.MODE_PRIVATE)
            .getString("SAVED_LICENSE_URL", null)

    /**
     * Dismissing the dialog reports the flow as canceled, so a failed check never calls
     * stepUpCompleted.
     */
    private fun showErrorAndCancelStepUp() =
        dialogWrapper.showCancelableDialog(getString(R.string.step_up_error_dialog_title_text), getString(R.string.step_up_error_message_text)) { stepUpCanceled() }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_FIRST_USER carries a StepUp outcome; RESULT_OK, RESULT_CANCELED and other
        // request codes are ignored here and call neither callback.
        if (requestCode != STEP_UP_REQUEST_CODE || resultCode != Activity.RESULT_FIRST_USER) {
            return
        }

        // A missing intent or extra counts as false, so the flow is treated as canceled rather
        // than completed.
        val stepUpResult = data?.getBooleanExtra(STEP_UP_RESULT_KEY, false) ?: false
        if (stepUpResult) {
            stepUpCompleted()
        } else {
            stepUpCanceled()
        }
    }

    /**
     * Will be called when the StepUp flow has completed when all necessary StepUp Policies are met.
     */
    abstract fun stepUpCompleted()

    /**
     * Will be called when the StepUp flow has not completed (e.g. user cancels, error occurs,
     * authentication fails, etc).
     */
    abstract fun stepUpCanceled()
}
