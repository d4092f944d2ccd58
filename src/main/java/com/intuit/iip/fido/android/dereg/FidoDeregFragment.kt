/*
 * Deregisters a FIDO authenticator, but only after a step-up check under the "FIDO_REGISTRATION"
 * policy has finished. The authenticator type comes from the arguments set by newInstance. The
 * work itself runs in FidoDeregViewModel: the fragment starts it from stepUpCompleted and shows a
 * progress dialog while isInProgress is true. It shows an error dialog for any failure, and
 * closing that dialog hands control back to the view model through errorDismissed.
 */
package com.intuit.iip.fido.android.dereg

import android.os.Bundle
import androidx.fragment.app.viewModels
import com.intuit.iip.common.DialogWrapper
import com.intuit.iip.common.defaultAuthClient
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.iip.fido.IFidoClient
import com.intuit.iip.fido.android.applicationFidoClient
import com.intuit.iip.fido.android.showFidoErrorDialog
import com.intuit.iip.stepup.StepUpGuardedFragment

/**
 * A fragment that deregisters FIDO Authenticator.
 */
class FidoDeregFragment : StepUpGuardedFragment() {

    val viewModel by viewModels<FidoDeregViewModel>()

    private val fidoClient: IFidoClient by applicationFidoClient()
    internal val authClient by defaultAuthClient()

    /**
     * Read lazily from the arguments bundle, so the fragment must be built with newInstance.
     * Otherwise requireArguments or the non-null cast throws on first use.
     */
    private val authenticatorType: FidoAuthenticatorType by lazy {
        requireArguments().getSerializable(AUTHENTICATOR_TYPE_BUNDLE_KEY) as FidoAuthenticatorType
    }

    internal val dialogWrapper by lazy {
        DialogWrapper(requireContext())
    }

    override val stepUpPolicyNames = listOf("FIDO_REGISTRATION")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dialogWrapper.showProgressWhen(this, viewModel.isInProgress)

        // The null check matters because errorDismissed sets failure back to null, and that change
        // must not reopen the dialog.
        viewModel.failure.observe(this) { failure ->
            if (failure != null) {
                dialogWrapper.showFidoErrorDialog(
                    failure.throwable,
                    authClient.testingConfiguration
                ) { viewModel.errorDismissed() }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any open progress dialog so it is not left showing once the fragment is gone.
        dialogWrapper.dismissProgressDialog()
    }

    /**
     * Deregistration starts only here, after step-up has completed.
     */
    override fun stepUpCompleted() =
        viewModel.startDeregistration(fidoClient, authenticatorType)

    override fun stepUpCanceled() =
        viewModel.stepUpCanceled()

    companion object {
        private const val AUTHENTICATOR_TYPE_BUNDLE_KEY = "FidoAuthenticatorType"

        @JvmStatic
        fun newInstance(authenticatorType: FidoAuthenticatorType): FidoDeregFragment =
            FidoDeregFragment().apply {
                // Stored in the arguments bundle so the type is still there when the fragment is
                // recreated.
                arguments = Bundle().apply {
                    putSerializable(AUTHENTICATOR_TYPE_BUNDLE_KEY, authenticatorType)
                }
            }
    }
}
