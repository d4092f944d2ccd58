/*
 * Runs a FIDO registration behind a step-up check and reports its progress as local broadcasts.
 * When step-up completes, the fragment passes the application FIDO client and the authenticator
 * type from its arguments to the view model. It then reacts only through LiveData observers set up
 * in onCreate: prompt shown, completion, progress and failure. A failure sends a problem report
 * and a fail broadcast, then shows an error dialog. Only when that dialog is dismissed does the
 * failure become a completion event.
 */
package com.intuit.iip.fido.android.reg

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.viewModels
import com.intuit.iip.common.DialogWrapper
import com.intuit.iip.common.defaultAuthClient
import com.intuit.iip.common.sendLocalBroadcast
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.iip.fido.FidoResult
import com.intuit.iip.fido.android.applicationFidoClient
import com.intuit.iip.fido.android.showFidoErrorDialog
import com.intuit.iip.fido.nnl.exception.NnlResultException
import com.intuit.iip.stepup.StepUpGuardedFragment
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException
import com.intuit.spc.authorization.handshake.internal.flightrecorder.FlightRecorder

class FidoRegFragment : StepUpGuardedFragment() {

    override val stepUpPolicyNames = listOf("FIDO_REGISTRATION")
    val viewModel: FidoRegViewModel by viewModels()
    private val fidoClient by applicationFidoClient()

    @VisibleForTesting
    internal val authClient by defaultAuthClient()

    @VisibleForTesting
    val authenticatorType by lazy { requireArguments().getSerializable("FidoAuthenticatorType") as FidoAuthenticatorType }

    @VisibleForTesting
    internal val dialogWrapper by lazy { DialogWrapper(requireContext()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The start event is sent only on first creation, so recreating the fragment after a
        // configuration change does not announce a second start.
        if (savedInstanceState == null) {
            sendLocalBroadcast(Intent("EVENT_FIDO_CHALLENGE_START"))
        }

        viewModel.promptShown.observe(this) {
            sendLocalBroadcast(Intent("ACTION_ON_REGISTRATION_PROMPTED"))
        }

        // This fires for success and cancel straight from the view model. For a failure it fires
        // only after the error dialog is dismissed, and the complete broadcast is sent in all
        // three cases.
        viewModel.fidoCompleted.observe(this) {
            sendLocalBroadcast(Intent("EVENT_FIDO_CHALLENGE_COMPLETE"))

            when (it) {
                is FidoResult.Success -> {
                    Logger.getInstance().logInfo("FIDO registration success")
                    sendLocalBroadcast(Intent("ACTION_ON_REGISTRATION_SUCCESS"))
                }

                // failures are reported by the failure observer below
                is FidoResult.Failure -> {
                }

                is FidoResult.Cancel -> Logger.getInstance().logInfo("FIDO registration canceled")
            }
        }

        dialogWrapper.showProgressWhen(this, viewModel.isInProgress)
        // errorDismissed sets failure back to null, which this observer then receives and skips.
        // Because failure is a plain MutableLiveData, an observer added after recreation receives
        // a failure that is still set, and reports it again.
        viewModel.failure.observe(this) { failure ->
            failure?.let {
                Logger.getInstance().logInfo("FIDO registration failed")
                FlightRecorder.sendProblemReportAsync(
                        context,
                        it.throwable.message ?: "No message",
                        authClient.secureData.username,
                        authClient.secureData.userIdPseudonym,
                        authClient.configurationUtil.identityEnvironment,
                    FlightRecorder.Topic.FIDO)
                sendLocalBroadcast(Intent("ACTION_ON_REGISTRATION_FAIL").apply {
                    putExtra(
                        "KEY_EXCEPTION",
                        it.throwable.message
                    )

                    // The extras depend on the throwable type. Identity server errors add their
                    // error type name and message. NNL results add their result type name and a
                    // message resolved against the activity. Any other throwable carries only
                    // KEY_EXCEPTION.
                    when (val throwable = it.throwable) {
                        is IdentityServerException -> {
                            putExtra(
                                "KEY_IDENTITY_SERVER_ERROR_TYPE",
                                throwable.identityServerErrorType.name
                            )
                            putExtra(
                                "KEY_IDENTITY_SERVER_ERROR_MESSAGE",
                                it.throwable.message
                            )
                        }
                        is NnlResultException -> {
                            putExtra("KEY_NNL_RESULT_TYPE", throwable.resultType.name)
                            putExtra(
                                "KEY_NNL_RESULT_MESSAGE",
                                throwable.resultType.getMessage(activity as Context?)
                            )
                        }
                    }
                })
                // The dismiss callback is the only path that moves a failure into fidoCompleted,
                // so the complete broadcast for a failure waits on the user.
                dialogWrapper.showFidoErrorDialog(it.throwable, authClient.testingConfiguration) {
                    viewModel.errorDismissed()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This dismisses the progress dialog bound to isInProgress so it does not outlive the
        // fragment.
        dialogWrapper.dismissProgressDialog()
    }

    override fun stepUpCompleted() {
        // Registration starts only after step-up succeeds, and it uses the type taken from the
        // arguments.
        viewModel.startRegistration(fidoClient, authenticatorType)
    }

    override fun stepUpCanceled() {
        // A canceled step-up ends the flow with Cancel and never calls the FIDO client.
        viewModel.stepUpCanceled()
    }

    companion object {
        @JvmStatic
        fun newInstance(authenticatorType: FidoAuthenticatorType): FidoRegFragment =
            FidoRegFragment().apply {
                arguments = Bundle().apply {
                    // The key must match the one authenticatorType reads back.
                    putSerializable("FidoAuthenticatorType", authenticatorType)
                }
            }
    }
}
