/*
 * Drives the one-time-password code entry screen through a fragment-scoped CodeEntryModel.
 * onCreate subscribes to the model's LiveData (status, help and skip link state, autofilled code),
 * so every later UI change comes from values posted there. onViewCreated fills the texts from the
 * Config's ConfirmationCodeEntryType, hooks a CodeEntryTextWatcher that feeds typed input back
 * into the model, and sets up the skip, help and edit links. User actions reach the rest of the
 * flow only as values posted to the model's onSkip, onHelp, onEdit and onCodeEntered. The link
 * timers run in the model and are started at most once per model through its was…TimerStarted
 * flags, so a recreated view does not restart them.
 */
package com.intuit.spc.authorization.ui.challenge.onetimepassword.codeentry

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.InputFilter
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar

import androidx.annotation.LayoutRes
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.custom.widget.TypeFacedEditText
import com.intuit.spc.authorization.custom.widget.TypeFacedTextView
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.handshake.internal.UserIdPseudonym
import com.intuit.spc.authorization.mfa.data.ConfirmationCodeEntryType
import com.intuit.spc.authorization.mfa.data.GoogleAuthenticatorConfirmationType
import com.intuit.spc.authorization.ui.FragmentWithConfig

import kotlinx.android.parcel.Parcelize

class CodeEntryFragment : FragmentWithConfig<CodeEntryFragment.Config> () {

    @get:LayoutRes
    override val fragmentLayout = R.layout.fragment_challenge_one_time_password_code_entry

    /**
     * ViewModelProvider(this) keys the model to this fragment's ViewModelStore, so status and
     * timer flags survive configuration changes; lazy creation happens on first access in
     * onCreate.
     */
    @VisibleForTesting
    val codeEntryModel: CodeEntryModel by lazy {
        ViewModelProvider(this).get(CodeEntryModel::class.java)
    }

    /**
     * Built on first use, so fragmentConfig and authorizationClient are read only then; the cast
     * throws ClassCastException if authorizationClient is not an AuthorizationClientInternal.
     */
    private val metricsContext: MetricsContext by lazy {
        MetricsContext(
            fragmentConfig.confirmationCodeEntryType.metricsScreenIdValue,
            authorizationClient.offeringId,
            UserIdPseudonym.getUserIdPseudonym(authorizationClient as AuthorizationClientInternal)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Observers are bound to the fragment's lifecycle and fire only once it is started, which
        // is after onViewCreated, so the requireView() calls in the handlers find a view; a null
        // status is treated as BLANK.
        codeEntryModel.codeEntryStatus.observe(this, Observer { codeEntryStatus ->
            updateCodeEntryProgress(codeEntryStatus ?: CodeEntryStatus.BLANK)
        })

        codeEntryModel.isHelpLinkEnabled.observe(this, Observer<Boolean> { isEnabled ->
            enableHelpLink(isEnabled ?: false)
        })
        codeEntryModel.isSkipLinkEnabled.observe(this, Observer<Boolean> { isVisible ->
            toggleSkipLinkVisibility(isVisible ?: false)
        })

        // A null code is ignored; setText fires the CodeEntryTextWatcher added in onViewCreated,
        // so an autofilled code reaches the watcher the same way typed text does.
        codeEntryModel.codeAutoFillLiveData.observe(this, Observer<String?> { code ->
            if (code != null) {
                requireView().findViewById<TypeFacedEditText?>(R.id.codeEntryEditText)?.setText(code)
            }
        })

        // Seeds BLANK only when the model has no status yet, so a retained model keeps e.g.
        // VERIFYING across rotation; postValue delivers asynchronously on the main thread.
        if (codeEntryModel.codeEntryStatus.value == null) {
            codeEntryModel.codeEntryStatus.postValue(CodeEntryStatus.BLANK)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A non-null saved state means the fragment is being recreated, so the screen-loaded
        // metric is sent once per fresh display.
        if (savedInstanceState == null) {
            metricsContext.broadcastScreenLoaded()
        }

        val confirmationCodeEntryType = fragmentConfig.confirmationCodeEntryType
        requireView().findViewById<TypeFacedTextView>(R.id.titleTextView).setText(confirmationCodeEntryType.title)
        requireView().findViewById<TypeFacedTextView>(R.id.helpLinkTextView).setText(confirmationCodeEntryType.helpText)
        requireView().findViewById<TypeFacedTextView>(R.id.descriptionTextView).text = confirmationCodeEntryType.getDescription(requireContext())

        // A null display value hides the subtext row entirely instead of leaving an empty line.
        val subText = confirmationCodeEntryType.getDisplayValue(context)
        if (subText != null) {
            requireView().findViewById<TypeFacedTextView>(R.id.subTextTextView).text = subText
        }
        else {
            requireView().findViewById<TypeFacedTextView>(R.id.subTextTextView).visibility = View.GONE
        }

        if (confirmationCodeEntryType.hasInfo()) {
            requireView().findViewById<TypeFacedTextView>(R.id.infoTextView).setText(confirmationCodeEntryType.infoText)
        }
        else {
            requireView().findViewById<TypeFacedTextView>(R.id.infoTextView).visibility = View.GONE
        }

        // The watcher receives the code length plus the model's status LiveData and onCodeEntered,
        // making it the only link from the edit field to the model.
        requireView().findViewById<TypeFacedEditText>(R.id.codeEntryEditText).addTextChangedListener(
            CodeEntryTextWatcher(
                fragmentConfig.codeLength,
                codeEntryModel.codeEntryStatus,
                codeEntryModel.onCodeEntered
            )
        )
        requireView().findViewById<TypeFacedEditText>(R.id.codeEntryEditText).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.mfa_general_text_size))
        // LengthFilter rejects input beyond codeLength and truncates longer pasted text; with
        // codeLength 6, a seventh digit is dropped.
        requireView().findViewById<TypeFacedEditText>(R.id.codeEntryEditText)
            .filters = arrayOf<InputFilter>(InputFilter.LengthFilter(fragmentConfig.codeLength))

        enteringCodeState()

        configureSkipLink()
        configureHelpLink()

        // The edit link is shown only for editable configs, and its click posts onEdit for the
        // host to handle.
        if (fragmentConfig.isEditable) {
            requireView().findViewById<TypeFacedTextView>(R.id.editLinkTextView).visibility = View.VISIBLE
            requireView().findViewById<TypeFacedTextView>(R.id.editLinkTextView).setOnClickListener {
                codeEntryModel.onEdit.postValue(Unit)
            }
        }
        else {
            requireView().findViewById<TypeFacedTextView>(R.id.editLinkTextView).visibility = View.GONE
        }
    }

    /**
     * Chooses one of three skip-link modes: delayed (hidden until the model's timer posts
     * isSkipLinkEnabled, which the onCreate observer turns into visibility), immediate (visible
     * now), or none when no text resource is given.
     */
    private fun configureSkipLink() {
        val skipLinkTextResId = fragmentConfig.skipLinkTextResId
        if (skipLinkTextResId != null && fragmentConfig.shouldDelaySkip) {
            val skipLink = requireView().findViewById<TypeFacedTextView>(R.id.skipTextView)
            toggleSkipLinkVisibility(false)
            skipLink.setText(skipLinkTextResId)
            skipLink.setOnClickListener {
                // In delayed mode the skip event carries the type's display value, which can be
                // null.
                codeEntryModel.onSkip.postValue(fragmentConfig.confirmationCodeEntryType.getDisplayValue(it.context))
            }

            // The flag lives in the model, so re-running this after view recreation does not start
            // a second timer.
            if (!codeEntryModel.wasSkipLinkTimerStarted) {
                codeEntryModel.wasSkipLinkTimerStarted = true
                codeEntryModel.startSkipLinkTimer()
            }
        }
        else if (skipLinkTextResId != null) {
            toggleSkipLinkVisibility(true)
            requireView().findViewById<TypeFacedTextView>(R.id.skipTextView).setText(skipLinkTextResId)
            requireView().findViewById<TypeFacedTextView>(R.id.skipTextView)
                .setOnClickListener {
                    // Immediate skip stops the pending help timer before posting a null skip
                    // value.
                    codeEntryModel.cancelHelpLinkTimer()
                    codeEntryModel.onSkip.postValue(null)
                }
        }
        else {
            toggleSkipLinkVisibility(false)
        }
    }

    /**
     * Google Authenticator keeps its help link enabled permanently; other types start from the
     * model's current state (false if unset) and are enabled later when the help timer posts
     * isHelpLinkEnabled.
     */
    private fun configureHelpLink() {
        val confirmationCodeEntryType = fragmentConfig.confirmationCodeEntryType
        requireView().findViewById<TypeFacedTextView>(R.id.helpLinkTextView)
            .setOnClickListener {
                codeEntryModel.onHelp.postValue(Unit)
            }

        // GA doesn't have help link timer, help link will be as it is
        if (confirmationCodeEntryType is GoogleAuthenticatorConfirmationType) {
            this.enableHelpLink(true)
        }
        else {
            this.enableHelpLink(codeEntryModel.isHelpLinkEnabled.value ?: false)

            // Same once-per-model guard as the skip timer, so rotation keeps the original
            // countdown.
            if (!codeEntryModel.wasHelpLinkTimerStarted) {
                codeEntryModel.wasHelpLinkTimerStarted = true
                codeEntryModel.startHelpLinkTimer()
            }
        }
    }

    private fun toggleSkipLinkVisibility(isVisible: Boolean) {
        requireView().findViewById<TypeFacedTextView>(R.id.skipTextView).visibility =
            if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Enabled and clickable are set together so a disabled link ignores taps; if the fragment is
     * detached the color update is skipped and the previous color stays.
     */
    private fun enableHelpLink(isEnabled: Boolean) {
        requireView().findViewById<TypeFacedTextView>(R.id.helpLinkTextView).isEnabled = isEnabled
        requireView().findViewById<TypeFacedTextView>(R.id.helpLinkTextView).isClickable = isEnabled
        val context = context ?: return
        if (isEnabled) {
            requireView().findViewById<TypeFacedTextView>(R.id.helpLinkTextView).setTextColor(
                ContextCompat.getColor(context, R.color.link_color)
            )
        } else {
            requireView().findViewById<TypeFacedTextView>(R.id.helpLinkTextView).setTextColor(
                ContextCompat.getColor(context, R.color.link_inactive_color)
            )
        }
    }

    private fun enteringCodeState() {
        // Shows the hint derived from codeLength above the entry field.
        requireView().findViewById<TypeFacedTextView>(R.id.codeEntryLabelTextView).text = getHintMessage(fragmentConfig.codeLength)
        requireView().findViewById<TypeFacedTextView>(R.id.codeEntryLabelTextView).visibility = View.VISIBLE
    }

    private fun requestFocusAndShowKeyboard(editText: EditText) {
        editText.requestFocus()
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_FORCED)
    }

    override fun backButtonClicked(backButton: ImageButton) {
        // Intentionally blank
    }

    /**
     * String.format fills the mfa_enter_code resource's format argument with codeLength using the
     * default locale; the surrounding string template adds nothing to the result.
     */
    private fun getHintMessage(codeLength: Int): String {
        return "${String.format(
            getString(R.string.mfa_enter_code),
            codeLength
        )}"
    }

    /**
     * Updates the UI to reflect the current state of the code entry process. For example, displays a [ProgressBar]
     * when in [CodeEntryStatus.VERIFYING].
     */
    private fun updateCodeEntryProgress(codeEntryStatus: CodeEntryStatus) {
        // BLANK and TYPING differ only in lock icon. VERIFYING and COMPLETE lock the field, cancel
        // the help timer and post isHelpLinkEnabled false, which loops back through the onCreate
        // observer to disable the link. FAILED re-enables both input and help link so the user can
        // retry or ask for help.
        when (codeEntryStatus) {
            CodeEntryStatus.BLANK -> {
                requireView().findViewById<TypeFacedEditText?>(R.id.codeEntryEditText)?.apply {
                    isEnabled = true
                }
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                requireView().findViewById<TypeFacedEditText?>(R.id.codeEntryEditText)?.apply {
                    setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.lock_inactive, 0
                    )
                }
            }
            CodeEntryStatus.TYPING -> {
                requireView().findViewById<TypeFacedEditText?>(R.id.codeEntryEditText)?.apply {
                    isEnabled = true
                }
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                requireView().findViewById<TypeFacedEditText?>(R.id.codeEntryEditText)?.apply {
                    setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.lock_progress, 0
                    )
                }
            }
            // The lock icon is cleared so the progress bar is the only status indicator while
            // verification runs.
            CodeEntryStatus.VERIFYING -> {
                requireView().findViewById<TypeFacedEditText?>(R.id.codeEntryEditText)?.apply {
                    isEnabled = false
                }
                codeEntryModel.cancelHelpLinkTimer()
                codeEntryModel.isHelpLinkEnabled.postValue(false)
                requireView().findViewById<TypeFacedEditText?>(R.id.codeEntryEditText)?.apply {
                    setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, 0, 0
                    )
                }
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            }
            // The field stays disabled after success so the verified code cannot be changed.
            CodeEntryStatus.COMPLETE -> {
                requireView().findViewById<TypeFacedEditText?>(R.id.codeEntryEditText)?.apply {
                    isEnabled = false
                }
                codeEntryModel.cancelHelpLinkTimer()
                codeEntryModel.isHelpLinkEnabled.postValue(false)
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                requireView().findViewById<TypeFacedEditText?>(R.id.codeEntryEditText)?.apply {
                    setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.lock_success, 0
                    )
                }
            }
            // Cancelling the timer here and enabling help directly means a failure makes help
            // available without waiting for the timer.
            CodeEntryStatus.FAILED -> {
                requireView().findViewById<TypeFacedEditText?>(R.id.codeEntryEditText)?.apply {
                    isEnabled = true
                }
                codeEntryModel.cancelHelpLinkTimer()
                codeEntryModel.isHelpLinkEnabled.postValue(true)
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                requireView().findViewById<TypeFacedEditText?>(R.id.codeEntryEditText)?.apply {
                    setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.lock_error, 0
                    )
                }
            }
            else -> {
                // nothing to do
            }
        }
    }

    companion object {

        /**
         * Instantiates the fragment for code entry.
         */
        fun newInstance(config: Config): CodeEntryFragment {
            // The config is attached before the fragment is added, since every setup step reads
            // fragmentConfig.
            return CodeEntryFragment().also { it.fragmentConfig = config }
        }
    }

    @Parcelize
    data class Config(val confirmationCodeEntryType: ConfirmationCodeEntryType,
                      val codeLength: Int,
                      val isEditable: Boolean,
                      val skipLinkTextResId: Int?,
                      val shouldDelaySkip: Boolean = false
                      ) : Parcelable

}
