/*
 * Runs a step-up check by hosting a single evaluate-auth sub-challenge and turning its outcome
 * into a local broadcast plus an activity result. onCreate adds the sub-challenge once, guarded by
 * a flag kept in a fragment-scoped ViewModel. When the sub-challenge passes or fails, a success or
 * cancel broadcast is sent, then the host activity finishes with a boolean result. Config carries
 * the target AAL and policy names through a Parcel.
 */
package com.intuit.spc.authorization.ui.stepup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.ViewModelProvider
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.http.data.ius.Policy
import com.intuit.spc.authorization.handshake.internal.transactions.updatepassword.UpdatePasswordFlow
import com.intuit.spc.authorization.ui.challenge.AdditionalChallenge
import com.intuit.spc.authorization.ui.challenge.BaseChallengeWithSubChallengesFragment
import com.intuit.spc.authorization.ui.challenge.evaluateauth.EvaluateAuthChallengeFragment
import com.intuit.spc.authorization.ui.challenge.evaluateauth.EvaluateAuthContext

//
// Step Up Challenge Orchestrator Fragment
//
// This fragment is the orchestration point for Step Up challenges.
//

class StepUpChallengeOrchestratorFragment : BaseChallengeWithSubChallengesFragment<StepUpChallengeOrchestratorFragment.Config>() {

    /**
     * Scoped to this fragment, so the flag outlives configuration-change recreation. Being lazy,
     * the ViewModel is first fetched in onCreate.
     */
    private val stepUpChallengeOrchestratorModel: StepUpChallengeOrchestratorModel by lazy {
        ViewModelProvider(this).get(StepUpChallengeOrchestratorModel::class.java)
    }

    /**
     * Zero is never a valid Android resource id, so no initial layout is named here.
     */
    override val initialChallengeLayout: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this ViewModel-held flag, each recreation of the fragment would add another
        // evaluate-auth fragment.
        if (!stepUpChallengeOrchestratorModel.didStartInitialChallenge) {
            stepUpChallengeOrchestratorModel.didStartInitialChallenge = true

            authorizationClientActivityInteraction?.dismissKeyboard()

            // Each policy name is wrapped as a Policy with a null second value. A null name list
            // stays null rather than becoming empty.
            addSubChallengeFragment(
                EvaluateAuthChallengeFragment.newInstance(
                    EvaluateAuthChallengeFragment.Config(
                        fragmentConfig.targetAal,
                        fragmentConfig.policyNames?.map { Policy(it, null) },
                        UpdatePasswordFlow.STEP_UP,
                        EvaluateAuthContext.STEP_UP,
                        null,
                        null,
                        null,
                        R.string.step_up_license_privacy
                    )
                )
            )
        }
    }

    /**
     * Listeners get the success broadcast in addition to the activity result.
     */
    override fun onSubChallengePassed() {
        authorizationClientActivityInteraction?.sendLocalBroadcast(Intent("ACTION_ON_STEP_UP_SUCCESS"))
        finishActivityWithResult(true)
    }

    override fun onSubChallengeFailed() {
        authorizationClientActivityInteraction?.sendLocalBroadcast(Intent("ACTION_ON_STEP_UP_CANCEL"))
        finishActivityWithResult(false)
    }

    private fun finishActivityWithResult(result: Boolean) {
        val intent = Intent()
        intent.putExtra("STEP_UP_RESULT", result)

        // If the fragment is no longer attached, activity is null and neither a result nor finish
        // happens.
        activity?.apply {
            // RESULT_FIRST_USER is used for both outcomes, so callers must read STEP_UP_RESULT to
            // tell success from failure.
            setResult(Activity.RESULT_FIRST_USER, intent)
            finish()
        }
    }

    /**
     * Only logs. No further challenge is started and the activity stays open.
     */
    override fun onSubChallengeAdditionalChallengeRequired(additionalChallenge: AdditionalChallenge) {
        Logger.getInstance().logError("onSubChallengeAdditionalChallengeRequired called in StepUpChallengeOrchestratorFragment!")
    }

    data class Config(val targetAal: Int?,
                      val policyNames: List<String>?) :
        Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * The write order must match createFromParcel: flag int, optional value, then the list.
         * For example, targetAal=2 writes 1, 2, then the list, while a null targetAal writes 0,
         * then the list.
         */
        override fun writeToParcel(
            parcel: Parcel,
            flags: Int) {
            // A leading flag marks whether targetAal is present
            if (targetAal != null) {
                parcel.writeInt(1)
                parcel.writeInt(targetAal)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeStringList(policyNames)
        }

        companion object CREATOR : Parcelable.Creator<Config> {
            override fun createFromParcel(parcel: Parcel): Config {
                // The first int is the presence flag, and the value is read only when it is
                // nonzero. A null list written by writeStringList reads back as null.
                return Config(
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.createStringArrayList()
                )
            }

            override fun newArray(size: Int): Array<Config?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        fun newInstance(config: Config) = StepUpChallengeOrchestratorFragment().apply {
            this.fragmentConfig = config
        }
    }
}
