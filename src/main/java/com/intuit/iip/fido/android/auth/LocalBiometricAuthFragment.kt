/*
 * Runs a local biometric check in a fragment and reports the outcome to a FidoAuthViewModel,
 * showing an error dialog whenever the view model publishes a failure. On first creation it tells
 * the view model the prompt is shown, then passes it a suspending block that opens a
 * BiometricPrompt and resumes with Success, Cancel or Failure from the prompt callbacks. The
 * metrics context comes lazily from the screen id argument and the auth client, and feeds the view
 * model factory, so the fragment needs the arguments that newInstance sets before the view model
 * is first read.
 */
package com.intuit.iip.fido.android.auth

import android.os.Bundle
import androidx.annotation.VisibleForTesting
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.intuit.iip.common.DialogWrapper
import com.intuit.iip.common.defaultAuthClient
import com.intuit.iip.fido.FidoResult
import com.intuit.iip.fido.android.showFidoErrorDialog
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsScreenId
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.handshake.internal.userIdPseudonym
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class LocalBiometricAuthFragment: Fragment() {
    companion object {

        @JvmStatic
        fun newInstance(metricsScreenId: MetricsScreenId) =
            LocalBiometricAuthFragment().apply {
                // metricsScreenId reads this same key back, and a missing entry makes its cast
                // fail.
                arguments = Bundle().apply {
                    putSerializable("MetricsScreenId", metricsScreenId)
                }
            }

    }

    val viewModel: FidoAuthViewModel by viewModels { FidoAuthViewModelFactory(metricsContext) }

    private val metricsScreenId by lazy { requireArguments().getSerializable("MetricsScreenId") as MetricsScreenId }
    /**
     * The cast assumes the default auth client is an AuthorizationClientInternal; any other client
     * throws a ClassCastException here.
     */
    private val metricsContext: MetricsContext by lazy { MetricsContext(
        this.metricsScreenId.value,
        this.authClient.offeringId,
        (this.authClient as AuthorizationClientInternal).userIdPseudonym,
        mapOf(MetricsAttributeName.FIDO to "true")
    )}

    @VisibleForTesting
    internal val authClient by defaultAuthClient()

    @VisibleForTesting
    internal val dialogWrapper by lazy { DialogWrapper(requireContext()) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Guarded so a recreated fragment, whose view model survives, does not call promptShown
        // again or open a second prompt.
        if (savedInstanceState == null) {
            viewModel.promptShown()
            viewModel.startAuthentication(FidoAuthViewModel.AuthenticationType.LOCAL_BIOMETRIC) {
                // The continuation must be resumed exactly once, because a second resume throws,
                // so each callback that ends the flow resumes it once.
                suspendCoroutine { continuation ->
                    val executor = ContextCompat.getMainExecutor(requireContext())
                    val callback = object: BiometricPrompt.AuthenticationCallback() {
                        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                            when (errorCode) {
                                // System cancel, user cancel and the negative button all count as
                                // a cancel; every other error code becomes a Failure whose message
                                // is errString.
                                BiometricPrompt.ERROR_CANCELED, BiometricPrompt.ERROR_USER_CANCELED, BiometricPrompt.ERROR_NEGATIVE_BUTTON -> continuation.resume(FidoResult.Cancel)
                                else -> continuation.resume(FidoResult.Failure(Exception(errString.toString())))
                            }
                        }

                        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                            continuation.resume(FidoResult.Success)
                        }

                        override fun onAuthenticationFailed() {
                            // A single failed attempt doesn't end the flow
                        }
                    }
                    // The prompt is tied to this fragment's lifecycle, and its callbacks run on
                    // the main thread.
                    val biometricPrompt = BiometricPrompt(this, executor, callback)
                    biometricPrompt.authenticate(
                        BiometricPrompt.PromptInfo.Builder()
                            .setTitle(getString(R.string.authenticate))
                            .setDescription(getString(R.string.nnl_asm_auth_default_prompt))
                            .setNegativeButtonText(getString(android.R.string.cancel))
                            .setConfirmationRequired(false)
                            .build()
                    )
                }
            }
        }
        // Registered on every creation, recreation included, so a failure still shows a dialog;
        // null values are skipped, and dismissing the dialog reports back through errorDismissed.
        viewModel.failure.observe(this) { failure ->
            failure?.let {
                dialogWrapper.showFidoErrorDialog(it.throwable, authClient.testingConfiguration) {
                    viewModel.errorDismissed()
                }
            }
        }
    }
}
