/*
 * Shows a password re-entry screen, sends the typed password to a view model and reports the
 * outcome through the base challenge fragment's callbacks. The Config given to newInstance decides
 * which identifier, learn-more link, legal text and forgot-password behavior appear. onViewCreated
 * lays these out, wires the input and button, then observes the view model's progress, field-error
 * and general-error LiveData to update the views. A passwordVerified emission, observed from
 * onCreate, calls notifyChallengePassed. Config is Parcelable with a hand-written field order that
 * writeToParcel and createFromParcel must keep in step.
 */
package com.intuit.spc.authorization.ui.challenge.verifypassword

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.annotation.StringRes
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.google.android.material.textfield.TextInputLayout
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsScreenId
import com.intuit.spc.authorization.custom.widget.TypeFacedButton
import com.intuit.spc.authorization.custom.widget.TypeFacedEditText
import com.intuit.spc.authorization.custom.widget.TypeFacedTextView
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.handshake.internal.UserIdPseudonym
import com.intuit.spc.authorization.ui.challenge.BaseChallengeFragment
import com.intuit.spc.authorization.ui.signin.identifierfirst.AccountIdentifier
import com.intuit.spc.authorization.ui.signin.identifierfirst.IdentifierType
import com.intuit.spc.authorization.util.CommonUtil

/**
 * Fragment that displays a form to re-authenticate users using their password credentials.
 */
class VerifyPasswordChallengeFragment : BaseChallengeFragment<VerifyPasswordChallengeFragment.Config>() {
    companion object {
        /**
         * Creates an instance of this Fragment.
         *
         * @param config Configurations to use when initializing the Fragment.
         * @return An instance of this Fragment.
         */
        fun newInstance(config: Config): VerifyPasswordChallengeFragment {
            return VerifyPasswordChallengeFragment().apply {
                // The config is set here, before any lifecycle callback, because the lazy
                // viewModel reads useClientCredentials from it when onCreate first touches
                // viewModel.
                fragmentConfig = config
            }
        }
    }

    override val fragmentLayout: Int
        get() = R.layout.fragment_challenge_verify_password

    /**
     * Created on first access. The same instance goes to the view model factory and to this
     * fragment's focus-out and tap broadcasts, so both report under the input-password screen id.
     * The cast requires authorizationClient to be an AuthorizationClientInternal.
     */
    private val metricsContext: MetricsContext by lazy {
        MetricsContext(
            MetricsScreenId.INPUT_PASSWORD.value,
            authorizationClient.offeringId,
            UserIdPseudonym.getUserIdPseudonym(authorizationClient as AuthorizationClientInternal))
    }

    /**
     * A ViewModelProvider scoped to this fragment returns the existing instance across
     * configuration changes, so the factory arguments only take effect the first time the view
     * model is created.
     */
    private val viewModel: VerifyPasswordChallengeViewModel by lazy {
        ViewModelProvider(this, VerifyPasswordChallengeViewModelFactory(
            authorizationClient,
            fragmentConfig.useClientCredentials,
            metricsContext
        )).get(VerifyPasswordChallengeViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Observed with the fragment itself as owner rather than viewLifecycleOwner, so the
        // subscription lasts from onCreate to onDestroy. The emitted value is ignored, and any
        // emission counts as a pass.
        viewModel.passwordVerified.observe(this, Observer {
            notifyChallengePassed()
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        configureIdentifierAndDescription()
        configureLegalPrivacyText()
        configureForgotPasswordLayout()

        // The field error is cleared only while the field has focus, so text changes made while
        // the field is unfocused leave a shown error in place.
        requireView().findViewById<TypeFacedEditText>(R.id.passwordEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (requireView().findViewById<TypeFacedEditText>(R.id.passwordEditText).hasFocus()) {
                    viewModel.passwordFieldError.value = null
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int){}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Only whether the field holds text and whether it changed are broadcast on focus loss;
        // the password text itself is not passed on.
        requireView().findViewById<TypeFacedEditText>(R.id.passwordEditText).setOnFocusOutTextChangedListener { _, text, hasChanged ->
            metricsContext.broadcastFieldFocusOut(
                "Password",
                text.isNotEmpty(),
                hasChanged)
        }

        // Set up input field listeners
        requireView().findViewById<TypeFacedEditText>(R.id.passwordEditText).setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                // Returning true consumes the GO action. Any other action returns false, so the
                // default editor handling still runs.
                EditorInfo.IME_ACTION_GO -> {
                    onContinue()
                    true
                }
                else -> false
            }
        }

        // The button tap takes the same path as the keyboard GO action.
        InstrumentationCallbacks.setOnClickListenerCalled(requireView().findViewById<TypeFacedButton>(R.id.continueButton),  View.OnClickListener {
            onContinue()
        })

        // While a request runs, the button is swapped for the progress bar and the password and
        // forgot-password views are disabled, so the button can't be pressed again and recovery
        // can't start mid-request.
        viewModel.isInProgress.observe(viewLifecycleOwner, Observer { isInProgress ->

            requireView().findViewById<TypeFacedButton>(R.id.continueButton).visibility = if (isInProgress) View.GONE else View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.continueProgressBar).visibility = if (isInProgress) View.VISIBLE else View.GONE

            requireView().findViewById<TypeFacedEditText>(R.id.passwordEditText).isEnabled = !isInProgress
            requireView().findViewById<TypeFacedTextView>(R.id.forgotPasswordTextView).isEnabled = !isInProgress
        })

        // Observe and respond to state changes as needed
        viewModel.passwordFieldError.observe(viewLifecycleOwner, Observer { errorResId ->

            requireView().findViewById<TextInputLayout>(R.id.passwordTextInputLayout).error = errorResId?.let {
                getString(it)
            }
        })

        // Null values are skipped. A non-null error opens a dialog with the default error title
        // and the error's localizedMessage, and viewModel::errorDismissed is passed as the
        // dismissal callback.
        viewModel.error.observe(viewLifecycleOwner, Observer { error ->
            error?.run {
                showCancelableDialog(
                        getString(R.string.default_error),
                        localizedMessage,
                        viewModel::errorDismissed
                )
            }
        })
    }

    /**
     * The keyboard is hidden first; the safe call does nothing when there is no activity
     * interaction. The raw field text, even when empty, goes to verifyPassword without any check
     * here.
     */
    private fun onContinue() {
        authorizationClientActivityInteraction?.dismissKeyboard()
        viewModel.verifyPassword(requireView().findViewById<TypeFacedEditText>(R.id.passwordEditText).text.toString())
    }

    /**
     * Example: a PHONE identifier entered by the user hides the message and the username layout,
     * shows the number in identifierTextView, and sets learnMoreTextView to the change-phone text,
     * whose tap aborts the challenge flow.
     */
    private fun configureIdentifierAndDescription() {
        val accountIdentifier = fragmentConfig.accountIdentifier

        if (accountIdentifier != null) {
            // Usernames are shown in the username field; other identifiers are shown as plain text.
            requireView().findViewById<TypeFacedTextView>(R.id.messageTextView).visibility = View.GONE
            if (accountIdentifier.type == IdentifierType.USERNAME) {
                requireView().findViewById<TypeFacedEditText>(R.id.usernameEditText).setText(accountIdentifier.identifier)
            } else {
                requireView().findViewById<TextInputLayout>(R.id.usernameTextInputLayout).visibility = View.GONE
                requireView().findViewById<TypeFacedTextView>(R.id.identifierTextView).visibility = View.VISIBLE
                requireView().findViewById<TypeFacedTextView>(R.id.identifierTextView).text = accountIdentifier.identifier
            }

            // The when expression must be exhaustive, so adding an IdentifierType value means
            // adding a branch here.
            if (accountIdentifier.isUserInput) {
                requireView().findViewById<TypeFacedTextView>(R.id.learnMoreTextView).visibility = View.VISIBLE
                requireView().findViewById<TypeFacedTextView>(R.id.learnMoreTextView).setText(
                    when (accountIdentifier.type) {
                        IdentifierType.PHONE -> R.string.identifier_first_change_phone
                        IdentifierType.USERNAME_OR_EMAIL -> R.string.identifier_first_change_email_or_username
                        IdentifierType.USERNAME -> R.string.identifier_first_change_username
                    }
                )
            } else {
                requireView().findViewById<TypeFacedTextView>(R.id.learnMoreTextView).visibility = View.GONE
            }

            // The abort listener is attached even when learnMoreTextView is hidden; it can only
            // fire while the view is visible.
            InstrumentationCallbacks.setOnClickListenerCalled(requireView().findViewById<TypeFacedTextView>(R.id.learnMoreTextView), View.OnClickListener {
                notifyChallengeFlowAborted()
            })

        } else {
            // Without an identifier, both identifier views are hidden, and the message and
            // learn-more views stay visible only when learnMoreUrl is non-null.
            requireView().findViewById<TypeFacedTextView>(R.id.identifierTextView).visibility = View.GONE
            requireView().findViewById<TextInputLayout>(R.id.usernameTextInputLayout).visibility = View.GONE

            if (fragmentConfig.learnMoreUrl == null) {
                requireView().findViewById<TypeFacedTextView>(R.id.learnMoreTextView).visibility = View.GONE
                requireView().findViewById<TypeFacedTextView>(R.id.messageTextView).visibility = View.GONE
            } else {
                // The URL is placed in an anchor tag around the localized learn-more label. The
                // anchor only responds to taps once the LinkMovementMethod below is set.
                requireView().findViewById<TypeFacedTextView>(R.id.learnMoreTextView).text = HtmlCompat.fromHtml("<a href=\"${fragmentConfig.learnMoreUrl}\">${
                    getString(R.string.step_up_learn_more)
                }</a>", HtmlCompat.FROM_HTML_MODE_LEGACY)
                requireView().findViewById<TypeFacedTextView>(R.id.learnMoreTextView).movementMethod = android.text.method.LinkMovementMethod.getInstance()
                CommonUtil.applyDefensiveURLSpan(requireView().findViewById<TypeFacedTextView>(R.id.learnMoreTextView), authorizationClientActivityInteraction, false)
            }
        }
    }

    /**
     * A null resource id hides the whole legal section. Otherwise the text is resolved and passed
     * with the two text views to configureLegalLinks.
     */
    private fun configureLegalPrivacyText() {
        val legalPrivacyTextResId = fragmentConfig.legalPrivacyTextResId
        if (legalPrivacyTextResId == null) {
            requireView().findViewById<LinearLayout>(R.id.legalPrivacyLayout).visibility = View.GONE
        } else {
            configureLegalLinks(
                    requireView().findViewById(R.id.legal_privacy_tv),
                    requireView().findViewById(R.id.updatedOnTextView),
                    getString(legalPrivacyTextResId)
            )
        }
    }

    /**
     * Both the label and the tap target follow forgotPasswordGoesToAccountRecovery. When it is
     * true, the layout's own label stays and a tap starts account recovery with the client's
     * username. When it is false, the label becomes "sign in a different way" and a tap reports
     * the challenge as failed. The tap is broadcast to metrics in both cases.
     */
    private fun configureForgotPasswordLayout() {
        if (!fragmentConfig.forgotPasswordGoesToAccountRecovery) {
            requireView().findViewById<TypeFacedTextView>(R.id.forgotPasswordTextView).setText(R.string.sign_in_a_different_way)
        }
        InstrumentationCallbacks.setOnClickListenerCalled(requireView().findViewById<TypeFacedTextView>(R.id.forgotPasswordTextView), View.OnClickListener {
            metricsContext.broadcastTap("Forgot User ID/Password")

            if (fragmentConfig.forgotPasswordGoesToAccountRecovery) {
                startAccountRecovery(
                    authorizationClient.username,
                    null,
                    false,
                    false)
            } else {
                notifyChallengeFailed()
            }
        })
    }

    /**
     * Configurations for this Fragment.
     *
     * @property accountIdentifier The identifier of the account to be re-authenticated. If `null`,
     *   the textual representation of the identifier will not be displayed.
     * @property learnMoreUrl The URL to be loaded when the `Learn More` hyperlink is pressed on,
     *   or [null] if not needed.
     * @property legalPrivacyTextResId The resource ID of the text to be displayed at the bottom of
     *   the screen, or [null] to hide that section.
     * @property forgotPasswordGoesToAccountRecovery If [true], the forgot password button will navigate to
     *   account recovery. If [false], that text will be changed to "Sign in a different way" and
     *   the challenge will be reported as failed.
     * @param useClientCredentials If true, uses client credentials for username and password
     */
    data class Config(
            val accountIdentifier: AccountIdentifier?,
            val learnMoreUrl: String?,
            @StringRes val legalPrivacyTextResId: Int?,
            val forgotPasswordGoesToAccountRecovery: Boolean,
            val useClientCredentials: Boolean
    ): Parcelable {
        /**
         * Returns 0 because no file descriptors are written.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * The order is: identifier flag and identifier, URL string, resource-id flag and id, then
         * two booleans as ints. Example: Config(null, null, 5, true, false) writes 0, a null
         * string, 1, 5, 1, 0. createFromParcel reads in this exact order, so any change must be
         * mirrored there.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(if (accountIdentifier != null) {1} else {0})
            accountIdentifier?.writeToParcel(dest, 0)
            dest.writeString(learnMoreUrl)
            dest.writeInt(if (legalPrivacyTextResId != null) {1} else {0})
            // The id is written only when present, which matches the reader skipping it when the
            // preceding flag is 0.
            legalPrivacyTextResId.let {
                if (it != null) {
                    dest.writeInt(it)
                }
            }
            dest.writeInt(if (forgotPasswordGoesToAccountRecovery) {1} else {0})
            dest.writeInt(if (useClientCredentials) {1} else {0})
        }

        companion object CREATOR : Parcelable.Creator<Config> {
            override fun createFromParcel(parcel: Parcel): Config {
                // Named arguments are evaluated in the order written, which here matches the write
                // order. Reordering them would misread the parcel.
                return Config(
                        accountIdentifier = if (parcel.readInt() != 0) {AccountIdentifier.CREATOR.createFromParcel(parcel)} else null,
                        learnMoreUrl = parcel.readString(),
                        legalPrivacyTextResId = if (parcel.readInt() != 0) {parcel.readInt()} else null,
                        forgotPasswordGoesToAccountRecovery = parcel.readInt() != 0,
                        useClientCredentials = parcel.readInt() != 0
                )
            }

            /**
             * Used by the platform to create typed arrays when Config lists are unparceled.
             */
            override fun newArray(size: Int): Array<Config?> {
                return arrayOfNulls(size)
            }
        }
    }
}
