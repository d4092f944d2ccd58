/*
 * Runs one FIDO authentication step inside a Fragment, configured only through the argument bundle
 * built by newInstance. On first creation, onCreate maps the authenticator type to a view model
 * authentication type and asks the view model to start, passing a block that calls the FIDO client
 * with the view model. The view model's progress and failure LiveData then drive a progress dialog
 * and an error dialog, and dismissing the error is reported back to the view model.
 */
package com.intuit.iip.fido.android.auth

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.intuit.iip.common.DialogWrapper
import com.intuit.iip.common.booleanArg
import com.intuit.iip.common.defaultAuthClient
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.iip.fido.FidoResult
import com.intuit.iip.fido.IFidoClient
import com.intuit.iip.fido.android.applicationFidoClient
import com.intuit.iip.fido.android.showFidoErrorDialog
import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsScreenId
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.handshake.internal.userIdPseudonym

class FidoAuthFragment : Fragment() {

    /**
     * requireArguments throws if the fragment was created without a bundle, so instances must come
     * from newInstance.
     */
    private val authenticatorType: FidoAuthenticatorType by lazy {
        requireArguments().getSerializable(AUTHENTICATOR_TYPE_KEY) as FidoAuthenticatorType
    }

    private val metricsScreenId: MetricsScreenId by lazy {
        requireArguments().getSerializable(METRICS_SCREEN_ID_KEY) as MetricsScreenId
    }

    private val hideProgressDialog: Boolean by booleanArg(HIDE_PROGRESS_DIALOG, false)

    /**
     * Evaluated when the view model factory first runs; the cast throws ClassCastException if
     * authClient is not an AuthorizationClientInternal.
     */
    private val metricsContext: MetricsContext by lazy {
        MetricsContext(
            screenId = metricsScreenId.value,
            offeringId = authClient.offeringId,
            userIdPseudonym = (authClient as AuthorizationClientInternal).userIdPseudonym,
            screenAttributes = mapOf(MetricsAttributeName.FIDO to "true")
        )
    }

    private val fidoClient: IFidoClient by applicationFidoClient()

    internal val authClient by defaultAuthClient()

    /**
     * The factory runs only when no view model is stored yet, so after recreation the existing
     * instance and its state are reused.
     */
    val viewModel: FidoAuthViewModel by viewModels { FidoAuthViewModelFactory(metricsContext) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Start authentication only on first creation, not after recreation
        if (savedInstanceState == null) {

            // An exhaustive when over the enum, so adding a FidoAuthenticatorType value stops
            // compilation until it is mapped here.
            val authenticationType = when (authenticatorType) {
                FidoAuthenticatorType.BIOMETRIC -> FidoAuthViewModel.AuthenticationType.FIDO_BIOMETRIC
                FidoAuthenticatorType.SCREEN_LOCK -> FidoAuthViewModel.AuthenticationType.FIDO_SCREEN_LOCK
            }

            viewModel.startAuthentication(authenticationType) {
                fidoClient.authenticate(authenticatorType, viewModel)
            }

        }

        // Observers are registered on every creation, so the dialogs reattach to the surviving
        // view model after recreation.
        if (!hideProgressDialog) {
            dialogWrapper.showProgressWhen(this, viewModel.isInProgress)
        }

        viewModel.failure.observe(this) { failure: FidoResult.Failure? ->
            if (failure != null) {
                dialogWrapper.showFidoErrorDialog(failure.throwable, authClient.testingConfiguration) {
                    viewModel.errorDismissed()
                }
            }
        }
    }

    /**
     * Lazy so requireContext runs only once the fragment is attached, from onCreate onward.
     */
    internal val dialogWrapper by lazy { DialogWrapper(requireContext()) }

    companion object {

        @JvmStatic
        @JvmOverloads
        fun newInstance(
            authenticatorType: FidoAuthenticatorType,
            metricsScreenId: MetricsScreenId,
            hideProgressDialog: Boolean = false
        ): FidoAuthFragment =
            FidoAuthFragment().apply {
                // The keys are the same file-private constants the lazy readers use.
                arguments = Bundle().apply {
                    putSerializable(AUTHENTICATOR_TYPE_KEY, authenticatorType)
                    putSerializable(METRICS_SCREEN_ID_KEY, metricsScreenId)
                    putBoolean(HIDE_PROGRESS_DIALOG, hideProgressDialog)
                }
            }

    }

}

private const val AUTHENTICATOR_TYPE_KEY = "FidoAuthenticatorType"

private const val METRICS_SCREEN_ID_KEY = "MetricsScreenId"

private const val HIDE_PROGRESS_DIALOG = "HideProgressDialog"
