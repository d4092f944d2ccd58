/*
 * Shows one identity-proofing question with one tappable row per answer choice, and reports the
 * picked choice id through a ViewModel owned by this fragment. newInstance stores a parcelable
 * Config holding the question and its zero-based index. onViewCreated then renders the question
 * text, the choice rows and two help links, sending metrics as it goes. Tapping a row disables all
 * rows, sets the model's answer flag and emits the choice id on onAnswerSelected. Rows are enabled
 * again only when the model's onRemoveSelectedAnswer event fires.
 */
package com.intuit.spc.authorization.ui.challenge.identityproofing.outofwalletquestion

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.TypedValue
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.custom.widget.TypeFacedTextView
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.handshake.internal.UserIdPseudonym
import com.intuit.spc.authorization.mfa.data.IdentityProofingQuestionAnswerSet.IdentityProofingChoice
import com.intuit.spc.authorization.mfa.data.IdentityProofingQuestionAnswerSet.IdentityProofingQuestionAnswer
import com.intuit.spc.authorization.ui.FragmentWithConfig

class OutOfWalletQuestionFragment : FragmentWithConfig<OutOfWalletQuestionFragment.Config>() {

    /**
     * Parcelable so the question and its position can be stored and restored with the fragment;
     * the question itself travels as a Serializable.
     */
    data class Config(
            val question: IdentityProofingQuestionAnswer,
            val questionIndex: Int
    ) : Parcelable {
        /**
         * Reads must follow the order writeToParcel writes: question first, then index.
         */
        constructor(parcel: Parcel) : this(
                parcel.readSerializable() as IdentityProofingQuestionAnswer,
                parcel.readInt())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeSerializable(question)
            parcel.writeInt(questionIndex)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Config> {
            override fun createFromParcel(parcel: Parcel): Config {
                return Config(parcel)
            }

            override fun newArray(size: Int): Array<Config?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        /**
         * Assigns the config right after construction, so fragmentConfig is set before any
         * lifecycle callback reads it.
         */
        fun newInstance(config: Config): OutOfWalletQuestionFragment {
            val fragment = OutOfWalletQuestionFragment()
            fragment.fragmentConfig = config
            return fragment
        }
    }

    /**
     * Fetched lazily with this fragment as owner, so the model and its flag outlive configuration
     * changes for this fragment.
     */
    val outOfWalletQuestionChallengeResultModel: OutOfWalletQuestionModel by lazy {
        ViewModelProvider(this).get(OutOfWalletQuestionModel::class.java)
    }

    /**
     * The screen name uses a one-based position, so questionIndex 0 gives "Identity Proofing
     * Question 1".
     */
    val metricsContext by lazy {
        MetricsContext(
                "Identity Proofing Question ${fragmentConfig.questionIndex + 1}",
                authorizationClient.offeringId,
                UserIdPseudonym.getUserIdPseudonym(authorizationClient as AuthorizationClientInternal)
        )
    }

    override fun backButtonClicked(backButton: ImageButton) {}

    override val fragmentLayout = R.layout.fragment_challenge_out_of_wallet_question

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with the fragment as lifecycle owner; a removeSelectedAnswer call on the
        // model re-enables the rows that onAnswerSelected disabled.
        outOfWalletQuestionChallengeResultModel.onRemoveSelectedAnswer.observe(this) {
            setChoicesEnabled(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only on first creation, so a restore after rotation does not report a second screen
        // load.
        if (savedInstanceState == null) {
            metricsContext.broadcastScreenLoaded()
        }

        requireView().findViewById<TypeFacedTextView>(R.id.helpLinkTextView).setOnClickListener {
            metricsContext.broadcastTap("How does this work?")
            val helpUrl = authorizationClient.configurationUtil.getIDPHelpUrl(authorizationClient.offeringId)
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl)))
        }

        requireView().findViewById<TypeFacedTextView>(R.id.footerHelpLinkTextView).setOnClickListener {
            metricsContext.broadcastTap("I don't know the answers")
            val helpUrl = authorizationClient.configurationUtil.getSignInHelpUrl(authorizationClient.offeringId)
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl)))
        }

        requireView().findViewById<TypeFacedTextView>(R.id.questionTextView).text = fragmentConfig.question.questionText

        fragmentConfig.question.choices.forEach {
            createChoiceView(it)
        }
    }

    private fun createChoiceView(choice: IdentityProofingChoice) {
        // The container is passed only for layout parameters; attachToRoot is false because the
        // row is added explicitly at the end, after its listener is set.
        val choiceView = layoutInflater.inflate(R.layout.view_confirmation_option_single_line, requireView().findViewById(
                R.id.questionChoicesLayout), false)
        val labelTextView = choiceView.findViewById<TextView>(R.id.labelTextView)
        labelTextView.text = choice.text
        // Throws if the fragment has no context, since the resource and color lookups below need
        // one.
        val context = context ?: throw Exception("Context is null in ${this::class.java.simpleName}")
        val textSize = context.resources.getInteger(R.integer.mfa_question_text_size)
        val textColor = ContextCompat.getColor(context, R.color.mfa_question_text_color)
        // The integer resource is applied as sp, so the label scales with the user's font size
        // setting.
        labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
        labelTextView.setTextColor(textColor)
        choiceView.setOnClickListener {
            metricsContext.broadcastTap(null)
            onAnswerSelected(choice.id)
        }
        requireView().findViewById<LinearLayout>(R.id.questionChoicesLayout).addView(choiceView)
    }

    private fun onAnswerSelected(choiceId: String) {
        // Rows are disabled before the id is emitted, so a second tap cannot send another answer
        // until the model clears the selection.
        setChoicesEnabled(false)
        outOfWalletQuestionChallengeResultModel.isAnswerSelected = true
        outOfWalletQuestionChallengeResultModel.onAnswerSelected.value = choiceId
    }

    private fun setChoicesEnabled(isEnabled: Boolean) {
        // Applies to every row that createChoiceView added to the choice container.
        requireView().findViewById<LinearLayout>(R.id.questionChoicesLayout).apply {
            for (i in 0..childCount) {
                getChildAt(i)?.isEnabled = isEnabled
            }
        }
    }
}
