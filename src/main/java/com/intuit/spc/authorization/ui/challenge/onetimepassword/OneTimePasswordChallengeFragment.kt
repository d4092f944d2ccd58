/*
 * Runs a one-time-password challenge screen: on first creation it asks the view model to send a
 * code, shows a child code-entry fragment sized to the returned code length, and passes each
 * entered code to the configured verifier. Results come back through LiveData observers registered
 * in onCreate and onAttachFragment. These observers turn the results into progress dialogs, error
 * dialogs and the pass, fail, skip or additional-challenge callbacks of the base challenge
 * fragment. The view model holds the shared state, mainly the latest send result, which code
 * entry, help, editing, metrics and the back button all depend on. For the two SMS entry types an
 * SMS retriever and receiver fill the code in automatically, and an optional editor dialog lets
 * the user re-send, or change the phone number and then re-send.
 */
package com.intuit.spc.authorization.ui.challenge.onetimepassword

import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsEventName
import com.intuit.spc.authorization.custom.widget.TypeFacedEditText
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.UserIdPseudonym
import com.intuit.spc.authorization.handshake.internal.exception.AuthorizationServerException
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction
import com.intuit.spc.authorization.mfa.data.ConfirmationCodeEntryType
import com.intuit.spc.authorization.mfa.data.GoogleAuthenticatorConfirmationType
import com.intuit.spc.authorization.mfa.data.SMSConfirmationType
import com.intuit.spc.authorization.mfa.data.SmsOowConfirmationType
import com.intuit.spc.authorization.ui.AuthorizationClientActivityInteraction
import com.intuit.spc.authorization.ui.Country
import com.intuit.spc.authorization.ui.async.AsyncResult
import com.intuit.spc.authorization.ui.challenge.AdditionalChallenge
import com.intuit.spc.authorization.ui.challenge.BaseChallengeFragment
import com.intuit.spc.authorization.ui.challenge.onetimepassword.codeentry.CodeEntryFragment
import com.intuit.spc.authorization.ui.challenge.onetimepassword.codeentry.CodeEntryStatus
import com.intuit.spc.authorization.ui.challenge.onetimepassword.editor.ConfirmationEditorDialog
import com.intuit.spc.authorization.ui.challenge.onetimepassword.sender.ConfirmationSender
import com.intuit.spc.authorization.ui.challenge.onetimepassword.sender.OneTimePasswordSender
import com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier.OneTimePasswordVerifier
import com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier.VerifyOneTimePasswordErrorAction
import com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier.VerifyOneTimePasswordException
import com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier.VerifyOneTimePasswordResult
import com.intuit.spc.authorization.util.PhoneInputUtil

/**
 * Open so subclasses can override addCodeEntryFragment; fragmentConfig, authorizationClient and
 * the notify and dialog helpers are not declared here and come from BaseChallengeFragment.
 */
open class OneTimePasswordChallengeFragment() : BaseChallengeFragment<OneTimePasswordChallengeFragment.Config>() {
    companion object {
        /**
         * Uses the no-argument constructor and assigns fragmentConfig after construction, instead
         * of passing the config through a constructor parameter.
         */
        fun newInstance(config: Config): OneTimePasswordChallengeFragment =
            OneTimePasswordChallengeFragment().apply {
                fragmentConfig = config
            }
    }

    override val fragmentLayout = R.layout.fragment_challenge_with_sub_challenges


    /**
     * Scoped to this fragment through ViewModelProvider, so the send flag, the send result and any
     * recorded phone data outlive a configuration change that recreates the view.
     */
    val oneTimePasswordChallengeModel: OneTimePasswordChallengeModel by lazy {
        ViewModelProvider(this).get(OneTimePasswordChallengeModel::class.java)
    }

    /**
     * Looked up on every access instead of being cached, so it follows the latest replace in
     * addCodeEntryFragment; it is null before the first successful send or when another fragment
     * fills the container.
     */
    private val codeEntryFragment: CodeEntryFragment?
        get() = childFragmentManager.findFragmentById(R.id.subChallengeFragmentLayout) as? CodeEntryFragment

    /**
     * Any edit behaviour other than NotEditable counts as editable; lazy, so fragmentConfig is
     * read only on first use, after newInstance has assigned it.
     */
    private val isConfirmationEditable: Boolean by lazy {
        fragmentConfig.editBehaviour !is EditBehaviour.NotEditable
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // All observers use this fragment as lifecycle owner and are registered before the first
        // send starts at the end of onCreate, so that send's result reaches them once the fragment
        // is started.
        oneTimePasswordChallengeModel.onSendOneTimePasswordComplete.observe(this) { asyncResult ->
            dismissProgressDialog()

            when (asyncResult) {
                is AsyncResult.Success -> {
                    // Stored before anything else runs, because the entry fragment,
                    // metricsContext, the SMS retriever, the help handler and the code handler all
                    // read the entry type or code length from this value.
                    oneTimePasswordChallengeModel.sendOneTimePasswordResult = asyncResult.result

                    // Replacing the container swaps out any earlier entry fragment, so a resend
                    // after an edit shows a fresh field sized to the new code length.
                    addCodeEntryFragment(
                        asyncResult.result.confirmationCodeEntryType,
                        asyncResult.result.codeLength,
                        shouldDelaySkip = false
                    )

                    startSmsRetrieverIfCapable()
                }
                is AsyncResult.Error -> {
                    Logger.getInstance().log(asyncResult.exception)

                    showCancelableDialog(
                        getString(R.string.default_error),
                        asyncResult.exception.localizedMessage
                    ) {
                        // With no code sent there is nothing to enter, so dismissing the send
                        // error fails the whole challenge.
                        notifyChallengeFailed()
                    }
                }
            }
        }

        oneTimePasswordChallengeModel.onRetrievedOneTimePassword.observe(this) {
            // findViewById searches the whole view tree, so this reaches the entry field inside
            // the child code-entry fragment's layout; view!! throws if this fragment has no view
            // when a code arrives.
            view!!
                .findViewById<TypeFacedEditText>(R.id.codeEntryEditText)
                .setText(it)
        }

        oneTimePasswordChallengeModel.onVerifyOneTimePasswordComplete.observe(this) { asyncResult ->
            when (asyncResult) {
                is AsyncResult.Success -> {
                    // Touching metricsContext here first runs its lazy setup, which needs
                    // sendOneTimePasswordResult; that result exists, because codes only come from
                    // an entry fragment added after a successful send.
                    metricsContext.broadcastApiEvent(MetricsEventName.MFA_SIGN_IN_SUCCESS)

                    // postValue hands the status to the main thread instead of setting it at once;
                    // the entry fragment is null-checked because it may already be gone.
                    codeEntryFragment?.codeEntryModel?.codeEntryStatus?.postValue(CodeEntryStatus.COMPLETE)

                    // On this path the progress dialog stays up while the base class moves on;
                    // this observer does not dismiss it.
                    showProgressDialog()

                    // Passed ends the challenge, while RequiresEvaluation hands control to the
                    // post-auth challenges.
                    when (asyncResult.result) {
                        is VerifyOneTimePasswordResult.Passed -> {
                            notifyChallengePassed()
                        }
                        is VerifyOneTimePasswordResult.RequiresEvaluation -> {
                            notifyAdditionalChallengeRequired(AdditionalChallenge.PostAuthChallenges)
                        }
                    }
                }
                is AsyncResult.Error -> {
                    Logger.getInstance().log(asyncResult.exception)
                    // The server error reason is filled only for AuthorizationServerException;
                    // every other exception sends null in that slot.
                    metricsContext.broadcastError(
                        MetricsEventName.MFA_SIGN_IN_FAILURE,
                        javaClass.`package`?.name,
                        (asyncResult.exception as? AuthorizationServerException)?.serverErrorReason,
                        asyncResult.exception.message
                    )

                    codeEntryFragment?.codeEntryModel?.codeEntryStatus?.postValue(CodeEntryStatus.FAILED)

                    // Falls back to the generic error string when the exception has no message;
                    // the same text goes into the dialog and into signInAgain.
                    val errorMessage =
                        asyncResult.exception.message
                            ?: getString(R.string.default_error)

                    if (asyncResult.exception is VerifyOneTimePasswordException) {
                        showCancelableDialog(
                            title = (asyncResult.exception as VerifyOneTimePasswordException).title,
                            message = errorMessage
                        ) {
                            // When the dialog closes, the error action picks the next step:
                            // SIGN_IN_AGAIN restarts sign-in through the host activity,
                            // RETURN_TO_CHALLENGE_OPTIONS_LIST fails this challenge, and any other
                            // action keeps the entry screen so the user can try again.
                            when ((asyncResult.exception as VerifyOneTimePasswordException).errorAction) {
                                VerifyOneTimePasswordErrorAction.SIGN_IN_AGAIN -> {
                                    (activity as? AuthorizationClientActivityInteraction)?.signInAgain(errorMessage, true)
                                        ?: let {
                                            // Reached when the safe cast yields null, for example
                                            // when the host activity does not implement
                                            // AuthorizationClientActivityInteraction.
                                            Logger.getInstance().logError("Failed to call signInAgain()")
                                            notifyChallengeFailed()
                                        }
                                }

                                VerifyOneTimePasswordErrorAction.RETURN_TO_CHALLENGE_OPTIONS_LIST -> {
                                    notifyChallengeFailed()
                                }

                                else -> {}
                            }
                        }
                    } else {
                        // Other failures only show a dialog with a fixed title; closing it leaves
                        // the user on the entry screen with the status set to FAILED above.
                        showCancelableDialog(
                            title = getString(R.string.mfa_confirmation_code_entry_failure_dialog_title_text),
                            message = errorMessage
                        )
                    }
                }
            }
        }

        oneTimePasswordChallengeModel.onUserInfoUpdated.observe(this) { asyncResult ->
            dismissProgressDialog()

            when (asyncResult) {
                is AsyncResult.Success -> {
                    // Both recorded values must be on the model when the update succeeds; if
                    // either is null this observer throws instead of resending.
                    val recordedPhoneNumber = oneTimePasswordChallengeModel.recordedPhoneNumber
                        ?: throw Exception("No recorded phone in onUserInfoUpdated!")

                    val recordedChallengeType = oneTimePasswordChallengeModel.recordedChallengeType
                        ?: throw Exception("No recorded challenge type in onUserInfoUpdated!")

                    resendChallenge(recordedPhoneNumber, recordedChallengeType)
                }
                is AsyncResult.Error -> {
                    // A failed update sends nothing; the dialog decides whether the user stays or
                    // skips.
                    presentPhoneUpdateFailureDialog(asyncResult.exception)
                }
            }
        }

        // The flag lives on the view model, so a fragment recreated after a configuration change
        // does not send a second code. It is set before the async call starts, so a second pass
        // through onCreate cannot start another send.
        if (!oneTimePasswordChallengeModel.didSendOneTimePassword) {
            oneTimePasswordChallengeModel.didSendOneTimePassword = true

            showProgressDialog(R.string.sending_code)

            oneTimePasswordChallengeModel.sendOneTimePasswordAsync(
                sender = fragmentConfig.oneTimePasswordSender,
                authClient = authorizationClient
            )
        }
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)

        // Observers are attached each time a CodeEntryFragment is attached, which includes every
        // replace done in addCodeEntryFragment, and each one is bound to this fragment's
        // lifecycle.
        if (childFragment is CodeEntryFragment) {
            // The value of the skip event is handed straight to notifyChallengeSkipped.
            childFragment.codeEntryModel.onSkip.observe(this) { onSkipClicked ->
                notifyChallengeSkipped(onSkipClicked)
            }

            childFragment.codeEntryModel.onEdit.observe(this) {
                editConfirmation()
            }

            childFragment.codeEntryModel.onHelp.observe(this) {
                val confirmationCodeEntryType =
                    oneTimePasswordChallengeModel.sendOneTimePasswordResult?.confirmationCodeEntryType

                // Help needs the send result to know the entry type; without it the event is
                // logged and ignored.
                if (confirmationCodeEntryType == null) {
                    Logger.getInstance().logError("onEdit event fired, but confirmationCodeEntryType is null!")
                    return@observe
                }

                // If the authenticator entry type reports its app as installed, help opens that
                // app through its launch intent. Otherwise help opens the editor when editing is
                // allowed, or fails the challenge.
                if (confirmationCodeEntryType is GoogleAuthenticatorConfirmationType &&
                    confirmationCodeEntryType.isGoogleAuthenticatorAppInstalled
                ) {
                    startActivity(
                        activity?.packageManager?.getLaunchIntentForPackage("com.google.android.apps.authenticator2")
                    )
                } else {
                    if (isConfirmationEditable) {
                        editConfirmation()
                    } else {
                        notifyChallengeFailed()
                    }
                }
            }

            // Null codes are ignored. Each other code is verified with the challenge type of the
            // latest send, so after a resend with VOICE the code is verified as VOICE.
            childFragment.codeEntryModel.onCodeEntered.observe(this) { codeEntered ->
                if (codeEntered == null) return@observe

                val challengeType =
                    oneTimePasswordChallengeModel.sendOneTimePasswordResult?.confirmationCodeEntryType?.challengeType

                if (challengeType == null) {
                    Logger.getInstance().logError("onCodeEntered event fired, but confirmationCodeEntryType is null!")
                    return@observe
                }

                oneTimePasswordChallengeModel.verifyOneTimePasswordAsync(
                    verifier = fragmentConfig.oneTimePasswordVerifier,
                    authClient = authorizationClient,
                    oneTimePassword = codeEntered,
                    challengeType = challengeType
                )
            }
        }
    }

    /**
     * Open so that a subclass can change how the entry child is built. replace keeps at most one
     * entry fragment in the container, and because commit is asynchronous, codeEntryFragment may
     * still return the old child until the transaction runs.
     */
    protected open fun addCodeEntryFragment(
        confirmationCodeEntryType: ConfirmationCodeEntryType,
        codeLength: Int,
        shouldDelaySkip: Boolean
    ) {
        childFragmentManager
            .beginTransaction()
            .replace(
                R.id.subChallengeFragmentLayout,
                CodeEntryFragment.newInstance(
                    CodeEntryFragment.Config(
                        confirmationCodeEntryType = confirmationCodeEntryType,
                        codeLength = codeLength,
                        isEditable = isConfirmationEditable,
                        skipLinkTextResId = fragmentConfig.skipLinkTextResId,
                        shouldDelaySkip = shouldDelaySkip
                    )
                )
            )
            .commit()
    }

    /**
     * Built once, on first access: !! throws if that access comes before any successful send, and
     * later resends with another entry type keep the first screen id. The cast requires
     * authorizationClient to be an AuthorizationClientInternal.
     */
    val metricsContext: MetricsContext by lazy {
        MetricsContext(
            screenId =
                oneTimePasswordChallengeModel
                    .sendOneTimePasswordResult!!
                    .confirmationCodeEntryType
                    .metricsScreenIdValue,
            offeringId = authorizationClient.offeringId,
            userIdPseudonym =
                UserIdPseudonym.getUserIdPseudonym(
                    authorizationClient as AuthorizationClientInternal
                )
        )
    }

    private fun presentPhoneUpdateFailureDialog(exception: Exception) {
        exception.printStackTrace()

        // Invalid credentials or an invalid password get a cancelable dialog with a fixed message
        // and no follow-up. Any other error shows its own message and offers Dismiss, which stays
        // on the screen, or Skip, which reports the challenge as passed.
        if (exception is IdentityServerException &&
            (IdentityServerException.IdentityServerErrorType.INVALID_CREDENTIALS == exception.identityServerErrorType ||
                IdentityServerException.IdentityServerErrorType.INVALID_PASSWORD == exception.identityServerErrorType)
        ) {
            showCancelableDialog(
                title = getString(R.string.phone_update_request_failure_title),
                message = getString(R.string.phone_update_request_failure_invalid_credentials)
            )
        } else {
            showNonCancelableDialogWithTwoButtons(
                title = getString(R.string.phone_update_request_failure_title),
                message = exception.localizedMessage,
                negativeButtonLabelResId = R.string.alert_dismiss,
                positiveButtonLabelResId = R.string.skip,
                onNegativeButtonPressed = { },
                onPositiveButtonPressed = {
                    notifyChallengePassed()
                }
            )
        }
    }

    /**
     * Back is handled only once a send result exists: the negative tap is recorded and then the
     * base handling runs. Before that, pressing back does nothing.
     */
    override fun backButtonClicked(backButton: ImageButton) {
        oneTimePasswordChallengeModel.sendOneTimePasswordResult?.confirmationCodeEntryType?.let { confirmationCodeEntryType ->
            metricsContext.broadcastTap(confirmationCodeEntryType.negativeMetricsEventValue)

            super.backButtonClicked(backButton)
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume and again after each successful send; the null check inside the
        // success callback keeps repeated runs from registering more than one receiver.
        startSmsRetrieverIfCapable()
    }

    /**
     * Registered on the context captured in startSmsRetrieverIfCapable and unregistered in
     * onDetach; null means no receiver is registered.
     */
    private var smsReceiver: OneTimePasswordSmsReceiver? = null

    override fun onDetach() {
        super.onDetach()

        smsReceiver?.let {
            // The receiver is unregistered and cleared only when the activity is not changing
            // configurations; during a configuration change it stays registered.
            if (activity?.isChangingConfigurations == false) {
                context?.unregisterReceiver(it)

                smsReceiver = null
            }
        }
    }

    private fun startSmsRetrieverIfCapable() {
        // Returns without doing anything when the fragment is detached or no code has been sent
        // yet, so onResume can call it at any time.
        val androidContext = context ?: return

        val latestSendOneTimePasswordResult = oneTimePasswordChallengeModel.sendOneTimePasswordResult

        if (latestSendOneTimePasswordResult == null) {
            return
        }

        val deviceIsCapable = androidContext.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
        // True only when the client has an SMS app hash; the retriever starts only in that case.
        val missingSmsHashProvider = authorizationClient.smsAppHash != null

        // Only the two SMS entry types qualify; every other entry type skips the retriever.
        val smsConfirmationType =
            when (latestSendOneTimePasswordResult.confirmationCodeEntryType) {
                is SMSConfirmationType -> true
                is SmsOowConfirmationType -> true
                else -> false
            }

        if (deviceIsCapable && missingSmsHashProvider && smsConfirmationType) {
            val client = SmsRetriever.getClient(androidContext)
            // The receiver is registered only in the success callback and only when none exists.
            // It captures this send's codeLength and posts each retrieved code to
            // onRetrievedOneTimePassword, which the observer in onCreate writes into the entry
            // field.
            val task = client.startSmsRetriever()

            task.addOnSuccessListener {
                Logger.getInstance().logInfo("Successfully started retriever, expect broadcast intent")

                if (smsReceiver == null) {
                    smsReceiver =
                        OneTimePasswordSmsReceiver(
                            latestSendOneTimePasswordResult.codeLength,
                            oneTimePasswordChallengeModel.onRetrievedOneTimePassword
                        ).also {
                            androidContext.registerReceiver(it, IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION))
                        }
                }
            }

            // A failure is only logged; the user can still type the code.
            task.addOnFailureListener { e ->
                Logger.getInstance()
                    .logError("Failed to start retriever: ${e.localizedMessage}")
            }
        }
    }

    private fun editConfirmation() {
        // Needs a send result, like the help handler. After that only ShowEditorDialog opens the
        // editor; any other behaviour fails the challenge.
        val confirmationCodeEntryType =
            oneTimePasswordChallengeModel.sendOneTimePasswordResult?.confirmationCodeEntryType
                ?: let {
                    Logger.getInstance()
                        .logError("onEdit event fired, but confirmationCodeEntryType is null!")
                    return
                }

        when (val editBehaviour = fragmentConfig.editBehaviour) {
            is EditBehaviour.ShowEditorDialog -> {
                showConfirmationEditor(editBehaviour)
            }
            else -> {
                notifyChallengeFailed()
            }
        }
    }

    /**
     * Set each time the editor opens; the handler below dismisses the dialog through the apply
     * receiver, not through this field.
     */
    private var confirmationEditorDialog: ConfirmationEditorDialog? = null

    private fun showConfirmationEditor(showEditorDialog: EditBehaviour.ShowEditorDialog) {
        val confirmationEditorData = showEditorDialog.confirmationEditorData

        val updateUserInfoDelegate = showEditorDialog.updateUserInfoDelegate

        // Country inferred from the config's confirmation phone, optionally narrowed by the
        // provided country list; used only when the model has no recorded country.
        val defaultCountry =
            PhoneInputUtil.countryFromPhone(
                activity,
                confirmationEditorData.confirmationPhone,
                confirmationEditorData.defaultPhoneCountryList
            )

        // Values already recorded on the model take precedence over the config's phone and its
        // inferred country.
        val recordedPhoneNumber = oneTimePasswordChallengeModel.recordedPhoneNumber ?: confirmationEditorData.confirmationPhone
        val recordedPhoneCountry = oneTimePasswordChallengeModel.recordedPhoneCountry ?: defaultCountry

        // Computed the same way as defaultCountry, but it always describes the config's phone,
        // even when the model has its own recorded values.
        val confirmationCountry =
            PhoneInputUtil.countryFromPhone(
                activity,
                confirmationEditorData.confirmationPhone,
                confirmationEditorData.defaultPhoneCountryList
            )

        confirmationEditorDialog =
            ConfirmationEditorDialog().apply {
                arguments =
                    Bundle().apply {
                        // Note the pairing: the CONF phone and CONFIRMATION country keys get the
                        // model-or-config values, while the RECORDED keys always get the config's
                        // phone and its country.
                        putString("ARG_CONF_PHONE", recordedPhoneNumber)
                        putSerializable("ARG_CONFIRMATION_COUNTRY", recordedPhoneCountry)
                        putString("ARG_RECORDED_PHONE", confirmationEditorData.confirmationPhone)
                        putSerializable("ARG_RECORDED_COUNTRY", confirmationCountry)

                        confirmationEditorData.defaultPhoneCountryList?.let {
                            putStringArrayList(
                                "ARG_PHONE_COUNTRIES_LIST_PROVIDED",
                                ArrayList(it)
                            )
                        }

                        // SMS is preselected and the password timer is not skipped; the timer
                        // start comes from the editor data.
                        putBoolean("ARG_CONF_USE_SMS", true)

                        putLong("ARG_START_TIME", confirmationEditorData.phoneEditorTimerStartTime)
                        putBoolean("ARG_SKIP_PASSWORD_TIMER", false)
                    }

                setActionHandler(
                    object : ConfirmationEditorDialog.ConfirmationCodeEditHandler {
                        override fun onRetryPhoneVerification(
                            country: Country,
                            countryCode: String,
                            confirmationType: ConfirmationEditorDialog.ConfirmationType?,
                            countryIso2: String?
                        ) {
                            // The dialog closes before any send or update starts.
                            this@apply.dismiss()

                            // A null type falls back to SMS; as an expression this when must cover
                            // every enum value, so SMS and VOICE are the only ConfirmationType
                            // values.
                            val challengeType =
                                when (confirmationType) {
                                    null ->
                                        BaseMFATransaction.ChallengeType.SMS

                                    ConfirmationEditorDialog.ConfirmationType.CONF_TYPE_SMS ->
                                        BaseMFATransaction.ChallengeType.SMS

                                    ConfirmationEditorDialog.ConfirmationType.CONF_TYPE_VOICE ->
                                        BaseMFATransaction.ChallengeType.VOICE
                                }

                            // Compares the new country and number with the recorded pair. On a
                            // match it only resends with the chosen type, for example the same
                            // number with VOICE picked. On a mismatch it saves the new number
                            // first, and the resend happens in the onUserInfoUpdated observer.
                            if (PhoneInputUtil.doNumbersMatch(
                                    recordedPhoneCountry?.iso2,
                                    recordedPhoneNumber,
                                    country.iso2,
                                    countryCode
                                )
                            ) {
                                Logger.getInstance().logInfo("No changes, just resend the confirmation code")

                                // The editor's countryCode argument is what is sent as the phone
                                // number here, and also on the update path below.
                                resendChallenge(
                                    countryCode,
                                    challengeType
                                )
                            } else {
                                Logger.getInstance().logInfo("Changed phone number... need to update the account")

                                this@OneTimePasswordChallengeFragment.showProgressDialog()

                                oneTimePasswordChallengeModel.updateUserInfoAsync(
                                    updateUserInfoDelegate = updateUserInfoDelegate,
                                    authClient = authorizationClient,
                                    phoneNumber = countryCode,
                                    phoneCountry = country,
                                    challengeType = challengeType,
                                    currentPassword = countryIso2
                                )
                            }
                        }
                    }
                )
            }

        confirmationEditorDialog!!.show(childFragmentManager, "TAG_CONFIRMATION_EDITOR_DIALOG")
    }

    /**
     * Wraps the number and type in a new ConfirmationSender and reuses the model's send path, so
     * the result reaches onSendOneTimePasswordComplete and replaces the entry fragment.
     */
    private fun resendChallenge(
        newPhoneNumber: String,
        challengeType: BaseMFATransaction.ChallengeType
    ) {
        showProgressDialog(R.string.sending_code)

        val sender =
            ConfirmationSender(
                selectedChallengePhoneNumber = newPhoneNumber,
                challengeType = challengeType
            )

        oneTimePasswordChallengeModel.sendOneTimePasswordAsync(
            sender = sender,
            authClient = authorizationClient
        )
    }

    /**
     * Parcelable written by hand: the sender, verifier and edit behaviour are stored with
     * writeParcelable, so each must itself be Parcelable.
     */
    data class Config(
        val oneTimePasswordSender: OneTimePasswordSender,
        val oneTimePasswordVerifier: OneTimePasswordVerifier,
        val editBehaviour: EditBehaviour,
        val skipLinkTextResId: Int? = null
    ) : Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(
            parcel: Parcel,
            flags: Int
        ) {
            // This order is the contract with createFromParcel: sender, verifier, edit behaviour,
            // then the optional resource id.
            parcel.writeParcelable(oneTimePasswordSender, flags)
            parcel.writeParcelable(oneTimePasswordVerifier, flags)
            parcel.writeParcelable(editBehaviour, flags)

            // A leading 1 marks a present resource id, a lone 0 marks none
            skipLinkTextResId?.let {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } ?: parcel.writeInt(0)
        }

        companion object CREATOR : Parcelable.Creator<Config> {
            /**
             * Reads fields in write order, and !! throws if a required member comes back null. For
             * example, a flag of 1 followed by an id yields that id, and a flag of 0 yields null
             * with nothing more read.
             */
            override fun createFromParcel(parcel: Parcel): Config =
                Config(
                    parcel.readParcelable(Config::class.java.classLoader)!!,
                    parcel.readParcelable(Config::class.java.classLoader)!!,
                    parcel.readParcelable(Config::class.java.classLoader)!!,
                    skipLinkTextResId =
                        if (parcel.readInt() != 0) {
                            parcel.readInt()
                        } else {
                            null
                        }
                )

            /**
             * Creates an array of the requested size with every slot null.
             */
            override fun newArray(size: Int): Array<Config?> = arrayOfNulls(size)
        }
    }
}
