/*
 * Drives a sign-in screen that shows either a known-device page for the stored username or an
 * identifier-first page where the user types a phone number or an email or username. A tap or
 * keyboard action builds an AccountIdentifier and calls signIn. For the known-device row, signIn
 * adds a FidoAuthFragment child when biometric or screen lock is enabled; otherwise it runs
 * evaluateAuthAsync with a single IDENTIFIER_FIRST policy. The result arrives through
 * evaluateAuthEvent: success adds an EvaluateAuthChallengeFragment sub-challenge built from the
 * same policy list, while an error restores the controls, broadcasts a failure intent and shows an
 * inline error or a dialog. The view model holds the current page, phone validity and the last
 * identifier submitted, and onEvaluateAuthComplete relies on signInWithIdentifier having stored
 * that identifier first.
 */
package com.intuit.spc.authorization.ui.signin.identifierfirst

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.iip.fido.FidoResult
import com.intuit.iip.fido.android.auth.FidoAuthFragment
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsScreenId
import com.intuit.spc.authorization.biometric.BiometricType
import com.intuit.spc.authorization.biometric.BiometricUtils
import com.intuit.spc.authorization.custom.widget.TypeFacedTextView
import com.intuit.spc.authorization.dto.AccountFilter
import com.intuit.spc.authorization.dto.AccountIdentifierGroup
import com.intuit.spc.authorization.handshake.internal.UserIdPseudonym
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException
import com.intuit.spc.authorization.handshake.internal.http.data.ius.Policy
import com.intuit.spc.authorization.handshake.internal.http.exceptions.IUSServiceException
import com.intuit.spc.authorization.handshake.internal.http.requests.EvaluateAuthResult
import com.intuit.spc.authorization.handshake.internal.security.deleteTokenDataAsync
import com.intuit.spc.authorization.handshake.internal.transactions.updatepassword.UpdatePasswordFlow
import com.intuit.spc.authorization.resource.GoogleSSOResource
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment
import com.intuit.spc.authorization.ui.Country
import com.intuit.spc.authorization.ui.OneIntuitAnimationView
import com.intuit.spc.authorization.ui.async.AsyncResult
import com.intuit.spc.authorization.ui.challenge.AdditionalChallenge
import com.intuit.spc.authorization.ui.challenge.BaseChallengeWithSubChallengesFragment
import com.intuit.spc.authorization.ui.challenge.evaluateauth.EvaluateAuthChallengeFragment
import com.intuit.spc.authorization.ui.challenge.evaluateauth.EvaluateAuthChallengeModel
import com.intuit.spc.authorization.ui.challenge.evaluateauth.EvaluateAuthContext
import com.intuit.spc.authorization.ui.common.OneIntuitAccountLogoItem
import com.intuit.spc.authorization.ui.common.view.phoneinput.PhoneInputDelegate
import com.intuit.spc.authorization.ui.common.view.phoneinput.PhoneInputView
import com.intuit.spc.authorization.util.CommonUtil
import com.intuit.spc.authorization.util.PhoneInputUtil
import com.intuit.spc.authorization.util.extensions.deleteDataIfNewUser
import com.shobhitpuri.custombuttons.GoogleSignInButton
import kotlinx.parcelize.Parcelize
import java.io.Serializable

/**
 * The overrides of onSubChallengePassed, onSubChallengeFailed and onChallengeFlowAborted below are
 * this class's responses to the sub-challenge added in onEvaluateAuthComplete, and its Config
 * comes in through newInstance.
 */
class IdentifierFirstSignInFragment : BaseChallengeWithSubChallengesFragment<IdentifierFirstSignInFragment.Config>() {

    companion object {

        /**
         * Default value of the namespaceId policy attribute, used whenever no namespace id is
         * passed, for example when authorizationClient.namespaceId is null.
         */
        private const val globalNamespaceId = "50000003"

        /**
         * Sets fragmentConfig on a new instance; onViewCreated and every configure method read
         * fragmentConfig, so it must be in place before the view is created.
         */
        fun newInstance(config: Config): IdentifierFirstSignInFragment {
            return IdentifierFirstSignInFragment().apply {
                fragmentConfig = config
            }
        }

        /**
         * Builds the one-element policy list used both for the evaluate-auth request and again for
         * the resulting challenge fragment, so both see identical attributes. For example a PHONE
         * identifier with a null namespace yields IDENTIFIER_FIRST with identifier set to the
         * number, namespaceId set to the global default and identifierTypes set to phone.
         */
        fun getIdentifierFirstPolicyList(accountIdentifier: AccountIdentifier, namespaceId: String? = null): List<Policy> {
            return listOf(
                Policy(
                    "IDENTIFIER_FIRST",
                    listOf(
                        Policy.Attribute(
                            "identifier",
                            accountIdentifier.identifier
                        ),
                        Policy.Attribute(
                            "namespaceId",
                            namespaceId ?: globalNamespaceId
                        ),
                        Policy.Attribute(
                            "identifierTypes",
                            when (accountIdentifier.type) {
                                IdentifierType.PHONE -> "phone"
                                // A typed email-or-username entry lists both types in one
                                // comma-separated string, while the known-device identifier built
                                // in getKnownDevicePage is sent as username only.
                                IdentifierType.USERNAME_OR_EMAIL -> "username,email"
                                IdentifierType.USERNAME -> "username"
                            }
                        )
                    )
                )
            )
        }
    }

    override val initialChallengeLayout: Int = R.layout.fragment_sign_in_identifier_first

    /**
     * Scoped to this fragment through ViewModelProvider, so page, isPhoneValid and
     * accountIdentifier outlive a recreated view; onViewCreated relies on this by choosing the
     * page only when savedInstanceState is null.
     */
    private val viewModel: IdentifierFirstSignInViewModel by lazy {
        ViewModelProvider(this).get(IdentifierFirstSignInViewModel::class.java)
    }

    /**
     * Runs the evaluate-auth request; its evaluateAuthEvent is observed in onViewCreated, and
     * backButtonClicked cancels an in-flight request through it.
     */
    private val evaluateAuthChallengeModel: EvaluateAuthChallengeModel by lazy {
        ViewModelProvider(this).get(EvaluateAuthChallengeModel::class.java)
    }

    /**
     * Created on first use, so the offering id and user pseudonym are read when the first metric
     * is sent, not when the fragment is constructed.
     */
    private val metricsContext by lazy {
        MetricsContext(
            MetricsScreenId.SIGN_IN.value,
            authorizationClient.offeringId,
            UserIdPseudonym.getUserIdPseudonym(authorizationClient)
        )
    }

    /**
     * Created on first use; configureThirdPartySignInButtons uses it only when Google sign-in is
     * shown, while onDestroy reads it in every case to unbind the custom tabs service.
     */
    private val googleSsoResource: GoogleSSOResource by lazy {
        GoogleSsoResourceInitializer(this).invoke()
    }


    /**
     * Hooks each child as it attaches: a FidoAuthFragment reports its outcome through
     * fidoCompleted, and an EvaluateAuthChallengeFragment reports which user was identified. Both
     * observers use this fragment as the lifecycle owner, not the view.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        if (childFragment is FidoAuthFragment) {
            // Success goes straight to post-sign-in tasks without any evaluate-auth call; Cancel
            // only restores the controls, and Failure also refreshes the known-device icon.
            childFragment.viewModel.fidoCompleted.observe(this) {
                when(it) {
                    is FidoResult.Success -> {
                        proceedToPostSignInTasks(null, emptyList())
                    }
                    is FidoResult.Cancel -> {
                        exitInProgressMode()
                    }
                    is FidoResult.Failure -> {
                        exitInProgressMode()
                        configureKnownDeviceIcon()
                    }
                }

                // The FIDO child is removed after any outcome, so a later biometric attempt from
                // signIn adds a fresh instance.
                childFragmentManager.beginTransaction()
                    .remove(childFragment)
                    .commit()
            }
        } else if (childFragment is EvaluateAuthChallengeFragment) {
            // Records the identified user in secure storage once the evaluate-auth child reports
            // it.
            childFragment.observeUserIdentifierInfo(this) { userIdentifierInfo ->

                // Clear stored data if the identified user differs from the stored one
                authorizationClient.deleteDataIfNewUser(
                    userIdentifierInfo.username,
                    userIdentifierInfo.userIdPseudonym,
                    activity
                )

                // The new-user check above must run before this write, so that it compares against
                // the previously stored user; username and pseudonym are then written together in
                // one transaction.
                authorizationClient.secureData.transactionBlocking {
                    username = userIdentifierInfo.username
                    userIdPseudonym = userIdentifierInfo.userIdPseudonym
                }
            }
        }
    }

    /**
     * Unbinds the custom tabs service that configureThirdPartySignInButtons may have warmed up;
     * tied to onDestroy because googleSsoResource lives as long as the fragment, not the view.
     */
    override fun onDestroy() {
        super.onDestroy()
        googleSsoResource.unbindCustomTabsService()
    }

    /**
     * Clears the focus listener set in configureEmailOrUsernameInput, whose lambda captures this
     * fragment and calls scrollFormIntoView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<TextInputEditText>(R.id.emailOrUsernameEditText)
            .onFocusChangeListener = null
    }

    /**
     * Static setup runs first, then the page observer decides which of the two layouts is visible.
     * The initial page and the screen-load metric are set only on a fresh start, because after
     * recreation the view model still holds the page.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureLogo()
        configureSubtitle()
        configureLegalText()

        configureThirdPartySignInButtons()
        configureSignUpLayout()
        // Sign In with Identifier First
        configureIdentifierFirst()



        // Observe the page; it is either the Known Device page or the Identifier First page
        viewModel.page.observe(viewLifecycleOwner) { page ->
            if (page is IdentifierFirstSignInViewModel.Page.KnownDevice) {
                // The known-device row is filled in each time this page is emitted, including when
                // the back button returns here from the identifier-first page.
                configureKnownDevice(page)
                requireView().findViewById<View>(R.id.knownDeviceLayout).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.identifierFirstLayout).visibility = View.GONE

            } else if (page is IdentifierFirstSignInViewModel.Page.IdentifierFirst || page == null) {
                // A null page is treated the same as the identifier-first page.
                requireView().findViewById<View>(R.id.knownDeviceLayout).visibility = View.GONE
                requireView().findViewById<View>(R.id.identifierFirstLayout).visibility = View.VISIBLE
            }
        }

        // On a fresh start a stored username selects the known-device page, otherwise the
        // identifier-first page; for example a device with a stored user opens on that user's row,
        // and one without opens on the tabs.
        if (savedInstanceState == null) {  // first time loading the screen
            authorizationClient.username?.let { knownDeviceUsername ->
                viewModel.page.value = getKnownDevicePage(knownDeviceUsername)

            } ?: run {
                viewModel.page.value = IdentifierFirstSignInViewModel.Page.IdentifierFirst
            }

            // Picks the starting tab from the prefill group: a phone keeps the default first tab,
            // and only an email with no phone switches to tab 1, the email-or-username tab.
            fragmentConfig.accountIdentifierGroup?.let {
                if (it.phone != null) {
                    // do nothing
                } else if (it.email != null) {
                    // Works only because configureIdentifierFirst already added the tab listener,
                    // which swaps the input fields when tab 1 is selected.
                    selectTab(requireView().findViewById(R.id.identifierTabLayout), 1)
                }
            }

            // Sent once per fresh start, with KNOWN_DEVICE reflecting the page chosen just above;
            // extraData values are converted to strings, and a null map sends no extra attributes.
            metricsContext.broadcastScreenLoaded(
                mapOf(
                    MetricsAttributeName.IDENTIFIER_FIRST to "true",
                    MetricsAttributeName.KNOWN_DEVICE to if (viewModel.page.value !is IdentifierFirstSignInViewModel.Page.KnownDevice) "false" else "true"
                ),
                authorizationClient.extraData?.mapValues { it.value.toString() } ?: emptyMap()
            )
        }

        // Each outcome goes to onEvaluateAuthComplete, which expects viewModel.accountIdentifier
        // to have been set by signInWithIdentifier.
        evaluateAuthChallengeModel.evaluateAuthEvent.observe(viewLifecycleOwner) { result ->
            onEvaluateAuthComplete(result)
        }
    }

    private fun getKnownDevicePage(knownDeviceUsername: String): IdentifierFirstSignInViewModel.Page.KnownDevice {
        val isSmsOtpEnrolled = authorizationClient.secureData.isUsernameAutogenerated == true

        val phoneNumber = authorizationClient.secureData.recoveryPhoneNumber


        val displayName = if (isSmsOtpEnrolled && phoneNumber != null) {
            val locale = CommonUtil.getCurrentLocale(context)
            PhoneInputUtil.formatMaskedPhoneNumberForCountry(
                phoneNumber,
                locale.country
            )
        } else {
            knownDeviceUsername
        }

        return IdentifierFirstSignInViewModel.Page.KnownDevice(
            AccountIdentifier(
                knownDeviceUsername, IdentifierType.USERNAME, false
            ), displayName
        )
    }

    /**
     * Selecting a tab in code fires the same onTabSelected callback as a user tap.
     */
    private fun selectTab(tabLayout: TabLayout, index: Int) {
        val tab = tabLayout.getTabAt(index)
        tabLayout.selectTab(tab)
    }

    /**
     * Passes each logo item's ordinal to the animation view, so the enum's declaration order
     * determines the values sent.
     */
    private fun configureLogo() {
        requireView().findViewById<OneIntuitAnimationView>(R.id.oneIntuitAnimationView).configure(
            fragmentConfig.productLogos.map {
                it.ordinal
            }.toIntArray(),
            fragmentConfig.appDisplayName,
            true
        )
    }

    /**
     * Fills the localized subtitle's format placeholder with a learn-more anchor built from the
     * configured link, renders it as HTML, and then hands the text view to applyDefensiveURLSpan.
     */
    private fun configureSubtitle() {
        // Create a <a href=""></a> inside the subtitleTextView
        val learnMoreUrl = authorizationClient.configurationUtil.signInLearnMoreLink
        val learnMoreLink = "<a href=\"$learnMoreUrl\">${getString(R.string.learn_more)}</a>"
        requireView().findViewById<TypeFacedTextView>(R.id.subtitleTextView).text =
            HtmlCompat.fromHtml(
                String.format(
                    getString(R.string.identifier_first_sign_in_subtitle),
                    learnMoreLink
                ),
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )
        // LinkMovementMethod is what makes the anchor respond to taps; without it the link is only
        // styled text.
        requireView().findViewById<TypeFacedTextView>(R.id.subtitleTextView).movementMethod =
            android.text.method.LinkMovementMethod.getInstance()

        CommonUtil.applyDefensiveURLSpan(
            requireView().findViewById<TypeFacedTextView>(R.id.subtitleTextView),
            authorizationClientActivityInteraction,
            false
        )
    }

    private fun configureLegalText() {
        configureLegalLinks(
            requireView().findViewById(R.id.legal_privacy_tv),
            requireView().findViewById(R.id.updatedOnTextView),
            getString(R.string.sign_in_license_privacy)
        )
    }

    /**
     * With Google sign-in off the whole third-party row is hidden and googleSsoResource is not
     * used here; otherwise the custom tab is warmed up in advance and a tap starts sign-in,
     * passing isResumed as it is at tap time.
     */
    private fun configureThirdPartySignInButtons() {
        if (!fragmentConfig.showSignInWithGoogle) {
            requireView().findViewById<LinearLayout>(R.id.thirdPartySignInLayout).visibility =
                View.GONE
        } else {
            googleSsoResource.warmUpChromeTab()

            requireView().findViewById<GoogleSignInButton>(R.id.googleSignInButton)
                .setOnClickListener {
                    googleSsoResource.signInWithGoogle(isResumed)
                }
        }
    }

    /**
     * A Create Account tap logs the tap, asks the host to finish, then broadcasts
     * ACTION_ON_SIGN_UP_REQUESTED; no sign-up screen is opened here.
     */
    private fun configureSignUpLayout() {
        if (!fragmentConfig.showSignUpOption) {
            requireView().findViewById<LinearLayout>(R.id.signUpLayout).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.signUpLayout).setOnClickListener {
                metricsContext.broadcastTap("Create Account")
                authorizationClientActivityInteraction.activityShouldFinish(
                    this@IdentifierFirstSignInFragment
                )
                authorizationClientActivityInteraction.sendLocalBroadcast(Intent("ACTION_ON_SIGN_UP_REQUESTED"))
            }
        }
    }

    /**
     * Tapping the user row starts signIn with biometrics allowed, and the use-another-account row
     * switches the page, which the observer in onViewCreated turns into a layout swap.
     */
    private fun configureKnownDevice(knownDevice: IdentifierFirstSignInViewModel.Page.KnownDevice) {
        requireView().findViewById<TextView>(R.id.lastSignedInUsernameTextView).text =
            knownDevice.displayName

        configureKnownDeviceIcon()

        requireView().findViewById<ConstraintLayout>(R.id.lastSignedInUserLayout).setOnClickListener {
            metricsContext.broadcastTap("Sign In as Previously Signed-in User")
            signIn(knownDevice.accountIdentifier, allowBiometric = true)
        }

        requireView().findViewById<LinearLayout>(R.id.useAnotherAccountLayout).setOnClickListener {
            metricsContext.broadcastTap("Use another account")
            viewModel.page.value = IdentifierFirstSignInViewModel.Page.IdentifierFirst
        }
    }

    /**
     * Shows which unlock signIn will try for this row: biometric takes precedence over screen
     * lock, in the same order as signIn, and with neither enabled the default profile icon is
     * shown.
     */
    private fun configureKnownDeviceIcon() {
        if (authorizationClient.isBiometricLockingEnabled) {
            requireView().findViewById<ImageView>(R.id.lastSignedInUserIconImageView).setImageResource(
                when (BiometricUtils.getDefaultBiometricType(requireContext())) {
                    BiometricType.FINGERPRINT -> R.drawable.auth3_profile_fingerprint
                    BiometricType.FACE -> R.drawable.auth3_profile_face
                    BiometricType.UNKNOWN -> R.drawable.auth3_profile_screen_lock
                }
            )
        } else if (authorizationClient.isScreenLockingEnabled) {
            requireView().findViewById<ImageView>(R.id.lastSignedInUserIconImageView)
                .setImageResource(R.drawable.auth3_profile_screen_lock)
        } else {
            requireView().findViewById<ImageView>(R.id.lastSignedInUserIconImageView).setImageResource(R.drawable.auth3_profile_default)
        }
    }

    /**
     * Order matters: configureEmailOrUsernameInput hides the text field before
     * updateSignInButtonEnabledState reads the phone input's visibility to pick which check
     * applies.
     */
    private fun configureIdentifierFirst() {
        configureTabLayout()
        configurePhoneInput()
        configureEmailOrUsernameInput()

        configureSignInButton()
        updateSignInButtonEnabledState()
    }

    /**
     * The state follows whichever input is visible: the phone input uses the validity kept in the
     * view model, and the text field only needs a non-blank value. For example three spaces leave
     * the button disabled, while any non-blank text enables it without a format check.
     */
    private fun updateSignInButtonEnabledState() {
        if (requireView().findViewById<PhoneInputView>(R.id.identifierPhoneInputView).visibility == View.VISIBLE) {
            setSignInButtonEnabled(viewModel.isPhoneValid)
        } else {
            setSignInButtonEnabled(!requireView().findViewById<TextInputEditText>(R.id.emailOrUsernameEditText).text.isNullOrBlank())
        }
    }

    /**
     * A disabled button is also faded to the passive alpha fraction; getFraction with base and
     * parent base of 1 returns the fraction value itself.
     */
    private fun setSignInButtonEnabled(enabled: Boolean) {
        requireView().findViewById<Button>(R.id.signInButton).apply {
            if (enabled) {
                alpha = 1f
            } else {
                alpha = resources.getFraction(R.fraction.primary_button_passive_alpha, 1, 1)
            }
            isEnabled = enabled
        }
    }

    /**
     * Tab 0 shows the phone input and tab 1 the email-or-username field; each switch hides the
     * other field, moves focus into the shown one and recomputes the button. A null tab or any
     * other position changes nothing.
     */
    private fun configureTabLayout() {
        // Configure the tab layout
        requireView().findViewById<TabLayout>(R.id.identifierTabLayout).apply {
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    when (tab?.position) {
                        0 -> {
                            // mobile number selected
                            requireView().findViewById<PhoneInputView>(R.id.identifierPhoneInputView).visibility =
                                View.VISIBLE
                            requireView().findViewById<TextInputLayout>(R.id.emailOrUsernameTextInputLayout).visibility =
                                View.GONE
                            requireView().findViewById<PhoneInputView>(R.id.identifierPhoneInputView)
                                .requestEditTextFocus()

                            updateSignInButtonEnabledState()
                        }

                        1 -> {
                            // email or username selected
                            requireView().findViewById<TextInputLayout>(R.id.emailOrUsernameTextInputLayout).visibility =
                                View.VISIBLE
                            requireView().findViewById<PhoneInputView>(R.id.identifierPhoneInputView).visibility =
                                View.GONE

                            requireView().findViewById<TextInputEditText>(R.id.emailOrUsernameEditText)
                                .requestFocus()

                            updateSignInButtonEnabledState()
                        }
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                // do nothing
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    // do nothing
                }
            })
        }
    }

    /**
     * Sets up the phone input without verification and prefilled from the config group; the
     * delegate keeps viewModel.isPhoneValid current so the button and keyboard action can rely on
     * it.
     */
    private fun configurePhoneInput() {
        // Configure the phone input layout
        requireView().findViewById<PhoneInputView>(R.id.identifierPhoneInputView).apply {
            verificationAllowed = false
            setLabelShown(false)
            setEditTextHint(R.string.sign_up_phone)
            setCustomErrorMessageResId(R.string.invalid_phone_required)
            setPhoneNumber(fragmentConfig.accountIdentifierGroup?.phone)
            setDelegate(object : PhoneInputDelegate {
                override fun phoneNumberChanged(
                    isValid: Boolean,
                    country: Country?,
                    phoneNumber: String?
                ) {
                    // Valid only if the view reports it valid and the number is not empty; for
                    // example an empty field reported as valid still leaves isPhoneValid false.
                    viewModel.isPhoneValid = isValid && !phoneNumber.isNullOrEmpty()
                    updateSignInButtonEnabledState()
                }

                // On the keyboard action a valid number starts sign-in without biometrics;
                // otherwise focus is cleared and requested again so the user stays on the field.
                // True is returned in both cases, so the action is always consumed.
                override fun handlePhoneEditorAction(fldType: BaseAuthorizationClientActivityFragment.EditFieldType?): Boolean {
                    if (viewModel.isPhoneValid && requireView().findViewById<PhoneInputView>(
                            R.id.identifierPhoneInputView
                        ).unformattedNumber != null
                    ) {
                        val phoneNumber =
                            requireView().findViewById<PhoneInputView>(R.id.identifierPhoneInputView).unformattedNumber
                        signIn(
                            AccountIdentifier(
                                phoneNumber, IdentifierType.PHONE, true
                            ), allowBiometric = false
                        )
                        return true
                    }

                    requireView().findViewById<PhoneInputView>(R.id.identifierPhoneInputView)
                        .clearEditTextFocus()
                    requireView().findViewById<PhoneInputView>(R.id.identifierPhoneInputView)
                        .requestEditTextFocus()
                    return true
                }

                override fun onPhoneFocusOut(text: CharSequence?, hasChanged: Boolean) {

                }
            })
        }
    }

    /**
     * The text field starts hidden because tab 0, the phone tab, is the default.
     */
    private fun configureEmailOrUsernameInput() {
        // Configure the email or username input layout
        requireView().findViewById<TextInputLayout>(R.id.emailOrUsernameTextInputLayout).apply {
            visibility = View.GONE
        }
        // Handle the email or username input field
        requireView().findViewById<TextInputEditText>(R.id.emailOrUsernameEditText).apply {
            setText(fragmentConfig.accountIdentifierGroup?.email)
            // The cursor goes to the end of any prefilled email; with no prefill the selection is
            // 0.
            setSelection(text?.length ?: 0)
            // Only the Go action signs in, sending the text as typed; other actions return false
            // so the system handles them.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    val emailOrUsername = requireView().findViewById<TextInputEditText>(
                        R.id.emailOrUsernameEditText
                    ).text.toString()
                    signIn(
                        AccountIdentifier(
                            emailOrUsername, IdentifierType.USERNAME_OR_EMAIL, true
                        ), allowBiometric = false
                    )
                    true
                } else {
                    false
                }
            }

            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // Do nothing
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // do nothing
                }

                // Any edit also clears the user-not-found error set by onEvaluateAuthComplete and
                // re-evaluates the button.
                override fun afterTextChanged(s: Editable?) {
                    // reset the error
                    requireView().findViewById<TextInputLayout>(R.id.emailOrUsernameTextInputLayout).error = null
                    updateSignInButtonEnabledState()
                }
            })

            // Ensure that the field is in view when focused.
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    scrollFormIntoView()
                }
            }

            // Both focus and click scroll, since a click on an already focused field produces no
            // focus change.
            setOnClickListener {
                scrollFormIntoView()
            }
        }

    }

    /**
     * The work runs 200 ms later on the main thread and reads formContainer's top at that moment,
     * subtracting CommonUtil.dp2px(it, 15F) before asking the host to scroll there. If the view or
     * context is gone by then, nothing happens.
     */
    private fun scrollFormIntoView() {
        // Ensure that the field is in view when focused.
        Handler(Looper.getMainLooper()).postDelayed( {
            val top = view?.findViewById<LinearLayout>(R.id.formContainer)?.top ?: return@postDelayed
            context?.let {
                authorizationClientActivityInteraction.scrollToYPosition(
                    top -
                            CommonUtil.dp2px(
                            it,
                            15F
                        ),
                    true
                )
            }
        }, 200L )
    }

    /**
     * Builds the identifier from whichever input is visible, the same choice
     * updateSignInButtonEnabledState makes, so a tap only reaches here after that check enabled
     * the button. A null text value becomes an empty string.
     */
    private fun configureSignInButton() {
        // Configure the sign-in button
        requireView().findViewById<Button>(R.id.signInButton).setOnClickListener {
            metricsContext.broadcastTap("Bottom Button")

            val accountIdentifier = requireView().findViewById<PhoneInputView>(
                R.id.identifierPhoneInputView
            ).let {
                if (it.visibility == View.VISIBLE) {
                    // mobile number selected
                    val phoneNumber = it.unformattedNumber
                    AccountIdentifier(
                        phoneNumber, IdentifierType.PHONE, true
                    )
                } else {
                    // email or username selected
                    val emailOrUsername =
                        requireView().findViewById<TextInputEditText>(R.id.emailOrUsernameEditText).text?.toString()
                            ?: ""
                    AccountIdentifier(
                        emailOrUsername, IdentifierType.USERNAME_OR_EMAIL, true
                    )
                }
            }

            signIn(accountIdentifier, allowBiometric = false)
        }
    }

    /**
     * FIDO is tried only when allowBiometric is set, which is only for the known-device row, with
     * biometric before screen lock; otherwise, or when neither lock is enabled, the identifier
     * goes to evaluate auth. The controls are disabled first in every case.
     */
    private fun signIn(accountIdentifier: AccountIdentifier, allowBiometric: Boolean) {
        enterInProgressMode()

        if (allowBiometric) {
            if (authorizationClient.isBiometricLockingEnabled) {
                startFidoAuth(FidoAuthenticatorType.BIOMETRIC)
            } else if (authorizationClient.isScreenLockingEnabled) {
                startFidoAuth(FidoAuthenticatorType.SCREEN_LOCK)
            } else {
                signInWithIdentifier(accountIdentifier)
            }
        } else {
            signInWithIdentifier(accountIdentifier)
        }
    }

    /**
     * Stored tokens are deleted before the new request, and the identifier is cached so
     * onEvaluateAuthComplete can rebuild the same policy list and show errors for the right input.
     * The client's namespaceId replaces the global default only when it is non-null.
     */
    private fun signInWithIdentifier(accountIdentifier: AccountIdentifier) {
        authorizationClient.secureData.deleteTokenDataAsync()
        // cache the user input in case we need to display an error
        viewModel.accountIdentifier = accountIdentifier
        evaluateAuthChallengeModel.evaluateAuthAsync(
            authClient = authorizationClient,
            targetAal = authorizationClient.targetAAL,
            policies = getIdentifierFirstPolicyList(
                accountIdentifier,
                authorizationClient.namespaceId
            ),
            redirectUrl = authorizationClient.configurationUtil.redirectUrl,
            forceRestrictedModeWhenChallengePresent = true,
            useClientCredentials = true
        )
    }

    /**
     * Adds a FidoAuthFragment with no container; its outcome comes back through the observer
     * attached in onAttachFragment.
     */
    private fun startFidoAuth(authenticatorType: FidoAuthenticatorType) {
        childFragmentManager.beginTransaction().add(
            FidoAuthFragment.newInstance(authenticatorType, MetricsScreenId.SIGN_IN, true), null
        ).commit()
    }

    /**
     * On success the sub-challenge receives the same policy list and the server result; for a
     * phone, the identifier passed to it is masked for the locale's country while type and
     * isUserInput are kept.
     */
    private fun onEvaluateAuthComplete(evaluateAuthResult: AsyncResult<EvaluateAuthResult>) {
        val accountIdentifier = viewModel.accountIdentifier!!
        when (evaluateAuthResult) {
            is AsyncResult.Success -> {
                addSubChallengeFragment(
                    EvaluateAuthChallengeFragment.newInstance(
                        EvaluateAuthChallengeFragment.Config(
                            authorizationClient.targetAAL,
                            getIdentifierFirstPolicyList(
                                accountIdentifier,
                                authorizationClient.namespaceId
                            ),
                            UpdatePasswordFlow.SIGN_IN,
                            EvaluateAuthContext.IDENTIFIER_FIRST_SIGN_IN,
                            evaluateAuthResult.result,
                            when (accountIdentifier.type) {
                                IdentifierType.PHONE -> {
                                    val locale = CommonUtil.getCurrentLocale(context)
                                    AccountIdentifier(
                                        PhoneInputUtil.formatMaskedPhoneNumberForCountry(
                                            accountIdentifier.identifier,
                                            locale.country
                                        ),
                                        accountIdentifier.type,
                                        accountIdentifier.isUserInput
                                    )
                                }
                                IdentifierType.USERNAME_OR_EMAIL -> accountIdentifier
                                IdentifierType.USERNAME -> accountIdentifier
                            },
                            fragmentConfig.accountExclusionFilter,
                            null
                        )
                    )
                )
            }

            is AsyncResult.Error -> {
                // The controls come back first, then listeners get ACTION_ON_SIGN_IN_FAILURE with
                // the exception under KEY_EXCEPTION.
                exitInProgressMode()

                // notify listeners of error.
                val intent = Intent("ACTION_ON_SIGN_IN_FAILURE")
                intent.putExtra(
                    "KEY_EXCEPTION",
                    evaluateAuthResult.exception as Serializable
                )
                authorizationClientActivityInteraction.sendLocalBroadcast(intent)

                // Inline handling applies only to a user-not-found IUSServiceException while the
                // identifier-first page is shown: a phone gets a dialog and an email or username
                // gets an error on the text field. For example user-not-found from the
                // known-device row shows the known-user dialog, and any other error shows the
                // exception's localized message.
                val showInlineErrors = evaluateAuthResult.exception is IUSServiceException &&
                        evaluateAuthResult.exception.errorType == IdentityServerException.IdentityServerErrorType.USER_NOT_FOUND

                if (viewModel.page.value is IdentifierFirstSignInViewModel.Page.IdentifierFirst &&
                    showInlineErrors
                ) {
                    when (accountIdentifier.type) {
                        IdentifierType.PHONE -> {
                            showCancelableDialog(
                                getString(R.string.sign_in_failure),
                                getString(R.string.identifier_first_user_not_found_phone)
                            )
                        }
                        IdentifierType.USERNAME_OR_EMAIL -> {
                            requireView().findViewById<TextInputLayout>(R.id.emailOrUsernameTextInputLayout).error =
                                getString(R.string.identifier_first_user_not_found_email_or_username)
                        }
                        IdentifierType.USERNAME -> {
                            requireView().findViewById<TextInputLayout>(R.id.emailOrUsernameTextInputLayout).error =
                                getString(R.string.identifier_first_user_not_found_email_or_username)
                        }
                    }

                } else {
                    showCancelableDialog(
                        getString(R.string.sign_in_failure),
                        if (showInlineErrors) {
                            getString(R.string.identifier_first_known_user_not_found)
                        } else {
                            evaluateAuthResult.exception.localizedMessage
                        }
                    )
                }
            }
        }
    }

    /**
     * Disables the controls of both pages and swaps each button for its progress bar;
     * exitInProgressMode reverses each change.
     */
    private fun enterInProgressMode() {
        requireView().findViewById<ProgressBar>(R.id.lastSignedInUserProgressBar).visibility =
            View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.lastSignedInUserLayout).isEnabled = false
        requireView().findViewById<LinearLayout>(R.id.useAnotherAccountLayout).isEnabled = false
        requireView().findViewById<Button>(R.id.signInButton).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.signInProgressBar).visibility = View.VISIBLE
        requireView().findViewById<TabLayout>(R.id.identifierTabLayout).isEnabled = false

        requireView().findViewById<TextInputLayout>(R.id.emailOrUsernameTextInputLayout).isEnabled =
            false
        requireView().findViewById<PhoneInputView>(R.id.identifierPhoneInputView).isEnabled = false
    }

    private fun exitInProgressMode() {
        // The known-device progress bar goes INVISIBLE, keeping its space in the row, while the
        // sign-in progress bar goes GONE so the button takes its place.
        requireView().findViewById<ProgressBar>(R.id.lastSignedInUserProgressBar).visibility =
            View.INVISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.lastSignedInUserLayout).isEnabled = true
        requireView().findViewById<LinearLayout>(R.id.useAnotherAccountLayout).isEnabled = true
        requireView().findViewById<Button>(R.id.signInButton).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.signInProgressBar).visibility = View.GONE
        requireView().findViewById<TabLayout>(R.id.identifierTabLayout).isEnabled = true

        requireView().findViewById<TextInputLayout>(R.id.emailOrUsernameTextInputLayout).isEnabled =
            true
        requireView().findViewById<PhoneInputView>(R.id.identifierPhoneInputView).isEnabled = true
    }

    /**
     * Starts the contact-info check with a null first argument and the configured default country
     * codes copied into an ArrayList; a null list becomes an empty one.
     */
    override fun onSubChallengePassed() {
        // EvaluateAuth succeeded
        startCheckContactInfoStatusAsyncBackgroundTaskFragment(
            null, ArrayList(fragmentConfig.defaultPhoneNumberCountryCodes ?: emptyList())
        )
    }

    /**
     * Failure and abort both delete tokens, restore the controls and remove the sub-challenge,
     * leaving the user on the page they were on.
     */
    override fun onSubChallengeFailed() {
        // EvaluateAuth failed
        authorizationClient.secureData.deleteTokenDataAsync()
        exitInProgressMode()
        removeSubChallengeFragment()
    }

    override fun onSubChallengeAdditionalChallengeRequired(additionalChallenge: AdditionalChallenge) {
        // Additional challenges are not handled on this screen
    }

    override fun onChallengeFlowAborted() {
        authorizationClient.secureData.deleteTokenDataAsync()
        exitInProgressMode()
        removeSubChallengeFragment()
    }

    /**
     * Three cases in order: a child back stack goes to the base class; the identifier-first page
     * with a stored username cancels any pending request and returns to the known-device page;
     * anything else logs Cancel, asks the activity to finish and broadcasts
     * ACTION_ON_SIGN_IN_BACK_BUTTON.
     */
    override fun backButtonClicked(backButton: ImageButton) {

        val knownDeviceUsername = authorizationClient.username

        if(childFragmentManager.backStackEntryCount > 0) {
            super.backButtonClicked(backButton)
        } else if (viewModel.page.value is IdentifierFirstSignInViewModel.Page.IdentifierFirst && knownDeviceUsername != null) {
            // Cancel any pending evaluate auth request
            evaluateAuthChallengeModel.cancelEvaluateAuth()

            // The controls are restored here, since the cancelled request may have left them
            // disabled.
            viewModel.page.value = getKnownDevicePage(knownDeviceUsername)

            exitInProgressMode()
        } else {

            metricsContext.broadcastTap("Cancel")
            // dismiss the fragment:
            authorizationClientActivityInteraction.activityShouldFinish(this)

            // broadcast the closing event:
            authorizationClientActivityInteraction.sendLocalBroadcast(
                Intent("ACTION_ON_SIGN_IN_BACK_BUTTON")
            )
        }

    }

    @Parcelize
    data class Config(
        val appDisplayName: String,
        val productLogos: List<OneIntuitAccountLogoItem>,
        val showSignInWithGoogle: Boolean,
        val showSignUpOption: Boolean,
        val accountIdentifierGroup: AccountIdentifierGroup?,
        val accountExclusionFilter: AccountFilter?,
        val defaultPhoneNumberCountryCodes: List<String>?
    ): Parcelable
}
