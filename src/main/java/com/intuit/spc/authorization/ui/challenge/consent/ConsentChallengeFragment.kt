/*
 * Shows a consent screen whose title, body and button texts come from string resources in a
 * parcelable Config, and reports the user's choice as a passed or failed challenge. Taps on agree
 * or decline are sent as metrics and then passed to a view model. That view model is built lazily
 * from the authorization client's HTTP client and the config. Its live data drives the progress
 * bar, button enablement, error dialogs and the final outcome. Config has to be set through
 * newInstance before the lazy metrics context or view model is first read, because both read
 * fragmentConfig.
 */
package com.intuit.spc.authorization.ui.challenge.consent

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsScreenId
import com.intuit.spc.authorization.handshake.internal.UserIdPseudonym
import com.intuit.spc.authorization.handshake.internal.http.requests.ConsentType
import com.intuit.spc.authorization.ui.challenge.BaseChallengeFragment

class ConsentChallengeFragment :
    BaseChallengeFragment<ConsentChallengeFragment.Config>() {

    /**
     * Holds the consent identity, four string resource IDs for the screen text, and a flag that is
     * handed to the view model factory. It is parcelable so it can travel with the fragment.
     */
    data class Config(
        val consentType: ConsentType,
        val consentId: String,
        @StringRes val titleResId: Int,
        @StringRes val messageResId: Int,
        @StringRes val agreeResId: Int,
        @StringRes val declineResId: Int,
        val sendPostAuthChallengesHeader: Boolean
    ) : Parcelable {

        override fun describeContents(): Int = 0

        /**
         * Fields are written in a fixed order, and createFromParcel reads them back in that same
         * order. The enum is stored by its name and the Boolean as 1 or 0, so changing only one
         * side would misread the parcel.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(consentType.name)
            parcel.writeString(consentId)
            parcel.writeInt(titleResId)
            parcel.writeInt(messageResId)
            parcel.writeInt(agreeResId)
            parcel.writeInt(declineResId)
            parcel.writeInt(if (sendPostAuthChallengesHeader) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<Config> {
            /**
             * The !! on readString() throws if the stored string is null. valueOf throws if the
             * stored name no longer matches a ConsentType constant.
             */
            override fun createFromParcel(parcel: Parcel) =
                Config(
                    ConsentType.valueOf(parcel.readString()!!),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt() != 0
                )

            override fun newArray(size: Int) = arrayOfNulls<Config>(size)
        }
    }

    override val fragmentLayout: Int = R.layout.fragment_challenge_consent

    /**
     * Built on first use. It tags every event with the consent-collection screen ID, the offering
     * ID, the user pseudonym and the consent ID.
     */
    private val metricsContext: MetricsContext by lazy {
        MetricsContext(
            MetricsScreenId.COLLECT_CONSENT.value,
            authorizationClient.offeringId,
            UserIdPseudonym.getUserIdPseudonym(authorizationClient),
            mapOf(MetricsAttributeName.CONSENT_ID to fragmentConfig.consentId)
        )
    }

    private val viewModel: ConsentChallengeViewModel by lazy {
        val viewModelFactory = ConsentChallengeViewModelFactory(
            authorizationClient.httpClient,
            fragmentConfig.consentType,
            fragmentConfig.sendPostAuthChallengesHeader,
            metricsContext
        )
        // ViewModelProvider is scoped to this fragment, so it returns the existing view model when
        // one is already stored for it. In that case the factory is not used again.
        ViewModelProvider(this, viewModelFactory).get(ConsentChallengeViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These observers use the fragment itself as owner and are registered in onCreate, so they
        // are added once per fragment instance rather than once per created view.
        viewModel.consented.observe(this, Observer { notifyChallengePassed() })
        viewModel.declined.observe(this, Observer { notifyChallengeFailed() })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.titleTextView).text = getString(fragmentConfig.titleResId)
        requireView().findViewById<TextView>(R.id.bodyTextView).text = getString(fragmentConfig.messageResId)
        requireView().findViewById<Button>(R.id.agreeButton).text = getString(fragmentConfig.agreeResId)
        requireView().findViewById<TextView>(R.id.declineTextView).text = getString(fragmentConfig.declineResId)


        // Each tap records a tap metric first and then asks the view model to agree or decline.
        requireView().findViewById<Button>(R.id.agreeButton).setOnClickListener {
            metricsContext.broadcastTap("Agree Button")
            viewModel.agree()
        }
        requireView().findViewById<TextView>(R.id.declineTextView).setOnClickListener {
            metricsContext.broadcastTap("Decline Button")
            viewModel.decline()
        }

        // While a request is in progress, the agree button is hidden and the progress bar is
        // shown. The decline text stays visible and is governed only by isInteractionEnabled.
        viewModel.isInProgress.observe(viewLifecycleOwner, Observer { inProgress ->
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                if (inProgress) View.VISIBLE else View.GONE
            requireView().findViewById<Button>(R.id.agreeButton).visibility =
                if (inProgress) View.GONE else View.VISIBLE
        })

        viewModel.isInteractionEnabled.observe(viewLifecycleOwner, Observer { enabled ->
            requireView().findViewById<Button>(R.id.agreeButton).isEnabled = enabled
            requireView().findViewById<TextView>(R.id.declineTextView).isEnabled = enabled
        })

        // Null error values are ignored. A non-null error shows a dialog with the error's
        // localized message, and dismissing it calls errorDismissed on the view model.
        viewModel.error.observe(
            viewLifecycleOwner,
            Observer { error ->
                if (error != null) {
                    showCancelableDialog(
                        getString(R.string.default_error),
                        error.localizedMessage,
                        viewModel::errorDismissed
                    )
                }
            }
        )
    }

    companion object {
        /**
         * Assigns the config right after construction, before any lifecycle callback can read the
         * lazy properties that depend on it.
         */
        fun newInstance(config: Config) =
            ConsentChallengeFragment().apply {
                fragmentConfig = config
            }
    }
}
