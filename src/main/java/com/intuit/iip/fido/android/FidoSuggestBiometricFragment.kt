/*
 * Shows a screen that offers to enroll the device's biometric authenticator through FIDO at the
 * end of a sign-in or sign-up flow. The factory stores the flow type and sign-up data in the
 * argument bundle, and lazy properties read them back. On first creation, onCreate records a
 * screen-load metric and stamps the biometric-prompted date. onViewCreated fits the text and icon
 * to the device's default biometric type and wires the buttons. Tapping the biometric button adds
 * a FidoRegFragment child, whose completion LiveData is observed from onAttachFragment. Success,
 * skipping or going back all end in finish, which routes to signed-up or signed-in based on the
 * flow type.
 */
package com.intuit.iip.fido.android

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.iip.fido.FidoResult
import com.intuit.iip.fido.android.reg.FidoRegFragment
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsEventBroadcaster
import com.intuit.spc.authorization.analytics.MetricsEventName
import com.intuit.spc.authorization.analytics.MetricsScreenId
import com.intuit.spc.authorization.biometric.BiometricType
import com.intuit.spc.authorization.biometric.getDefaultBiometricType
import com.intuit.spc.authorization.custom.widget.TypeFacedButton
import com.intuit.spc.authorization.custom.widget.TypeFacedTextView
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal.LockDuration
import com.intuit.spc.authorization.handshake.internal.userIdPseudonym
import com.intuit.spc.authorization.handshake.internal.security.addBiometricPromptedDateTime
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment
import com.intuit.spc.authorization.ui.BaseFlowConfiguration.FlowType
import com.intuit.spc.authorization.ui.SignUpSignInInfoObject
import com.intuit.spc.authorization.ui.signup.SignUpConfiguration.SignUpFlowType
import com.intuit.spc.authorization.util.CommonUtil
import java.util.Date

/**
 * A view that allows a user to enroll in biometric authentication for their device.
 */
class FidoSuggestBiometricFragment : BaseAuthorizationClientActivityFragment() {
    companion object {

        /**
         * The tag for the [FlowType]
         */
        private const val ARG_FLOW_TYPE = "ARG_FLOW_TYPE"

        /**
         * The tag for the [SignUpSignInInfoObject]
         */
        private const val ARG_SIGN_UP_INFO_OBJECT = "ARG_SIGN_UP_SIGN_IN_INFO_OBJECT"

        /**
         * Generate a new instance of this fragment.
         */
        @JvmStatic
        fun newInstance(): FidoSuggestBiometricFragment {
            // With no arguments, flowType and signUpInfoObject resolve to null, so finish takes
            // the signed-in path and the secondary button shows the default text.
            return FidoSuggestBiometricFragment()
        }

        /**
         * Generate a new instance of this fragment.
         */
        @JvmStatic
        fun newInstance(flowType: FlowType, signUpInfoObject: SignUpSignInInfoObject): FidoSuggestBiometricFragment {
            // Both values go into the argument bundle as Serializable, so they are restored with
            // the fragment and read lazily by the properties below.
            return FidoSuggestBiometricFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_FLOW_TYPE, flowType)
                    putSerializable(ARG_SIGN_UP_INFO_OBJECT, signUpInfoObject)
                }
            }
        }
    }

    /**
     * Indicates what the flow type is that was originally used to sign in
     */
    private val flowType: FlowType? by lazy {
        // The safe cast yields null when there is no bundle, no entry, or an entry of another
        // type.
        arguments?.getSerializable(ARG_FLOW_TYPE) as? FlowType
    }

    /**
     * The object used to capture any sign up data that is passed on when the flow completes
     */
    private val signUpInfoObject: SignUpSignInInfoObject? by lazy {
        arguments?.getSerializable(ARG_SIGN_UP_INFO_OBJECT) as? SignUpSignInInfoObject
    }

    /**
     * Every event from this screen is tagged with the suggest-biometric screen id, the offering
     * id, the pseudonymous user id and a FIDO flag of "true".
     */
    private val metricsContext: MetricsContext by lazy {
        MetricsContext(
            MetricsScreenId.SUGGEST_BIOMETRIC.value,
            authorizationClient.offeringId,
            (authorizationClient as AuthorizationClientInternal).userIdPseudonym,
            mapOf(
                MetricsAttributeName.FIDO to "true"
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning early when state is restored means the load count and prompted date are
        // recorded once per real display, not again after recreation.
        if(savedInstanceState != null) return

        val attributes = mapOf(
            MetricsAttributeName.VIEW_LOAD_COUNT to this.determineNumberOfTimesThisViewWasLoaded().toString()
        )
        this.metricsContext.broadcastScreenLoaded(attributes)

        // Records that the user has now been prompted for biometrics, written asynchronously
        // inside a secure-data transaction.
        authorizationClient.secureData.transactionAsync {
            addBiometricPromptedDateTime(Date())
        }
    }

    /**
     * Keeps a counter in the activity's private preferences under a key built from the screen id.
     * For example, a stored 2 becomes 3, is saved and returned. When there is no activity, it
     * returns 0 and nothing is stored.
     */
    private fun determineNumberOfTimesThisViewWasLoaded(): Int {
        val key = MetricsScreenId.SUGGEST_BIOMETRIC.value + " Load Count"

        val sharedPreferences = activity?.getPreferences(Context.MODE_PRIVATE)

        var loadCount = 0
        sharedPreferences?.let { preferences ->
            loadCount = preferences.getInt(key, 0)

            loadCount++

            with (preferences.edit()) {
                putInt(key, loadCount)
                // commit writes synchronously, so the incremented count is persisted before the
                // value is returned.
                commit()
            }
        }

        return loadCount
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        // Only registration children are observed, and the observer is bound to this fragment's
        // lifecycle, so results stop arriving once it is destroyed.
        if (childFragment is FidoRegFragment) {
            childFragment.viewModel.fidoCompleted.observe(this, Observer { result ->
                when (result) {
                    is FidoResult.Success -> {
                        // A maximum lock duration below 2 minutes forces an immediate lock. For
                        // example, a maximum of 1 gives IMMEDIATE and a maximum of 5 gives
                        // TWO_MINUTES. The same threshold hides the inactivity text in
                        // onViewCreated.
                        authorizationClient.lockDuration = if (authorizationClient.maxLockDurationMinutes < 2) {
                            LockDuration.IMMEDIATE
                        } else {
                            LockDuration.TWO_MINUTES
                        }
                        finish()
                    }
                    is FidoResult.Failure -> {
                        metricsContext.broadcastError(
                            MetricsEventName.BIOMETRIC_REGISTRATION_ERROR,
                            MetricsEventBroadcaster.getErrorDomain(this::class.java.`package`),
                            result.throwable)

                        // Removing the finished child leaves the user on this screen, free to tap
                        // again or skip.
                        childFragmentManager.beginTransaction().remove(childFragment).commit()
                    }
                    is FidoResult.Cancel -> {
                        childFragmentManager.beginTransaction().remove(childFragment).commit()
                    }
                }
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_challenge_suggest_fido, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each branch sets the same four views. UNKNOWN uses the generic biometric strings but the
        // fingerprint icon.
        when (requireContext().getDefaultBiometricType()) {
            BiometricType.FINGERPRINT -> {
                requireView().findViewById<TypeFacedTextView>(R.id.protect_the_app_text_view).setText(R.string.allow_sign_in_with_fingerprint)
                requireView().findViewById<TypeFacedButton>(R.id.use_biometric_button).setText(R.string.use_fingerprint)
                requireView().findViewById<TypeFacedTextView>(R.id.inactivity_text_view).setText(R.string.we_will_require_your_fingerprint)
                requireView().findViewById<ImageView>(R.id.biometric_icon).setImageResource(R.drawable.ic_fingerprint)
            }
            BiometricType.FACE -> {
                requireView().findViewById<TypeFacedTextView>(R.id.protect_the_app_text_view).setText(R.string.allow_sign_in_with_face)
                requireView().findViewById<TypeFacedButton>(R.id.use_biometric_button).setText(R.string.use_face)
                requireView().findViewById<TypeFacedTextView>(R.id.inactivity_text_view).setText(R.string.we_will_require_your_face)
                requireView().findViewById<ImageView>(R.id.biometric_icon).setImageResource(R.drawable.ic_face_unlock)
            }
            BiometricType.UNKNOWN -> {
                requireView().findViewById<TypeFacedTextView>(R.id.protect_the_app_text_view).setText(R.string.allow_sign_in_with_biometric)
                requireView().findViewById<TypeFacedButton>(R.id.use_biometric_button).setText(R.string.use_biometric)
                requireView().findViewById<TypeFacedTextView>(R.id.inactivity_text_view).setText(R.string.we_will_require_your_biometric)
                requireView().findViewById<ImageView>(R.id.biometric_icon).setImageResource(R.drawable.ic_fingerprint)
            }
        }

        // Each tap adds a fresh FidoRegFragment without a container or tag, so it is attached only
        // as a logical child, and onAttachFragment subscribes to its result. The tap label names
        // fingerprint whatever the biometric type is.
        InstrumentationCallbacks.setOnClickListenerCalled(requireView().findViewById(R.id.use_biometric_button), View.OnClickListener {
            metricsContext.broadcastTap("Use Fingerprint Button")
            childFragmentManager.beginTransaction().add(FidoRegFragment.newInstance(FidoAuthenticatorType.BIOMETRIC), null).commit()
        })

        configureSecondaryButton()

        // This uses the same below-2-minutes rule as the success branch, where the lock becomes
        // immediate and the inactivity text no longer applies.
        if(this.authorizationClient.maxLockDurationMinutes < 2) {
            //if the lock duration will be set to "Always", then hide the "Inactivity" text
            this.requireView().findViewById<TypeFacedTextView>(R.id.inactivity_text_view).visibility = View.INVISIBLE
        }
    }

    private fun configureSecondaryButton() {
        val secondaryButton = requireView().findViewById<TypeFacedTextView>(R.id.maybe_later_text_view)

        // In the minimal internal sign-up flow, the secondary action offers an email-and-password
        // alternative instead of "maybe later".
        secondaryButton.text = when {
            this.signUpInfoObject?.signUpFlowType == SignUpFlowType._MINIMAL_INTERNAL -> {
                getString(R.string.fido_registration_suggestion_prompt_progressive_profile_secondary_button_text)
            }
            else -> getString(R.string.maybe_later)
        }

        InstrumentationCallbacks.setOnClickListenerCalled(requireView().findViewById(R.id.maybe_later_text_view), View.OnClickListener {
            // The flow type is checked again at tap time. In the minimal internal flow, the user
            // goes to the user-update step instead of finishing the flow.
            if (this.signUpInfoObject?.signUpFlowType == SignUpFlowType._MINIMAL_INTERNAL) {
                metricsContext.broadcastTap("Use Email and Password Instead")
                CommonUtil.proceedToUserUpdate(authorizationClientActivityInteraction)
            } else {
                metricsContext.broadcastTap("Maybe Later Button")
                finish()
            }
        })
    }

    /**
     * Back behaves like skipping: the flow completes without biometric enrollment.
     */
    override fun backButtonClicked(backButton: ImageButton) {
        finish()
    }

    /**
     * Hands off with the client's current username and scopes. Only a SIGN_UP flow passes the
     * sign-up info onward. Any other flow type, including null, completes as signed in.
     */
    private fun finish() {
        val username = authorizationClient.username
        val scopes = authorizationClient.scopes
        if (flowType == FlowType.SIGN_UP) {
            CommonUtil.proceedToSignedUp(
                username,
                scopes,
                signUpInfoObject,
                authorizationClientActivityInteraction,
                this
            )
        } else {
            CommonUtil.proceedToSignedIn(username, scopes, authorizationClientActivityInteraction, this)
        }
    }
}
