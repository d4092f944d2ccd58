/*
 * Shows a select-account challenge that lists accounts from SelectAccountChallengeViewModel, lets
 * the user tap one, and reports the result through the base challenge fragment's pass and fail
 * notifications. The Parcelable Config holds only an optional account exclusion filter, which is
 * passed on to the view-model factory. The view model is created lazily when it is first read in
 * onCreate, and that same step builds the metrics context used for screen-load and tap events.
 * Observers tied to the fragment handle the outcome, error and progress dialogs, while observers
 * tied to the view build the account rows and control whether they accept taps.
 */
package com.intuit.spc.authorization.ui.challenge.selectaccount

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.format.DateUtils
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsScreenId
import com.intuit.spc.authorization.custom.widget.TypeFacedTextView
import com.intuit.spc.authorization.dto.AccountFilter
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.handshake.internal.UserIdPseudonym
import com.intuit.spc.authorization.ui.challenge.BaseChallengeFragment
import com.intuit.spc.authorization.util.forEachChild
import java.util.Date

class SelectAccountChallengeFragment : BaseChallengeFragment<SelectAccountChallengeFragment.Config>() {
    /**
     * writeToParcel and createFromParcel must use the same order: an int presence flag comes
     * first, then the filter's own parcel data, which is written only when the flag is nonzero.
     */
    class Config(
        val accountExclusionFilter: AccountFilter?
    ) : Parcelable {
        companion object CREATOR : Parcelable.Creator<Config> {
            override fun createFromParcel(parcel: Parcel): Config {
                return Config(
                    if (parcel.readInt() != 0) {
                        AccountFilter.CREATOR.createFromParcel(parcel)
                    } else {
                        null
                    }
                )
            }

            override fun newArray(size: Int): Array<Config?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            accountExclusionFilter?.let {
                parcel.writeInt(1)
                it.writeToParcel(parcel, 0)
            } ?: run {
                parcel.writeInt(0)
            }
        }
    }

    /**
     * This is assigned inside the viewModels factory lambda, so it stays null until viewModel is
     * first read, and the ?. metric calls do nothing before then.
     */
    private var metricsContext: MetricsContext? = null
    /**
     * Only newInstanceForTest sets this; when it is null, the lambda below builds a
     * SelectAccountChallengeViewModelFactory instead.
     */
    private var viewModelFactory: ViewModelProvider.Factory? = null
    /**
     * The factory lambda runs when the lazy viewModel is first resolved, which here happens in
     * onCreate. The cast requires authorizationClient to be an AuthorizationClientInternal;
     * otherwise it throws ClassCastException.
     */
    private val viewModel: SelectAccountChallengeViewModel by viewModels {
        metricsContext = MetricsContext(
            MetricsScreenId.SELECT_ACCOUNT.value,
            authorizationClient.offeringId,
            UserIdPseudonym.getUserIdPseudonym(authorizationClient as AuthorizationClientInternal)
        )

        // This local name shadows the field, so an injected field factory is used when one is
        // present. metricsContext!! cannot fail because it was assigned just above.
        val viewModelFactory = viewModelFactory ?: SelectAccountChallengeViewModelFactory(
            authorizationClient,
            authorizationClient.httpClient,
            fragmentConfig.accountExclusionFilter,
            metricsContext!!
        )

        viewModelFactory
    }

    override val fragmentLayout: Int
        get() {
            return R.layout.fragment_challenge_select_account
        }

    companion object {
        /**
         * Only the config is set here; the view model and metrics context are built later by the
         * viewModels lambda.
         */
        fun newInstance(
            accountExclusionFilter: AccountFilter?
        ): SelectAccountChallengeFragment {
            return SelectAccountChallengeFragment().apply {
                fragmentConfig = Config(
                    accountExclusionFilter
                )
            }
        }

        /** test only */
        fun newInstanceForTest(
            authorizationClient: AuthorizationClient,
            accountExclusionFilter: AccountFilter?,
            viewModelFactory: ViewModelProvider.Factory
        ): SelectAccountChallengeFragment {
            return SelectAccountChallengeFragment().apply {
                fragmentConfig = Config(
                    accountExclusionFilter
                )

                // The viewModels lambda reassigns metricsContext on first access, so this value
                // applies only to calls made before that.
                metricsContext = MetricsContext(
                    MetricsScreenId.SELECT_ACCOUNT.value,
                    authorizationClient.offeringId,
                    UserIdPseudonym.getUserIdPseudonym(authorizationClient as AuthorizationClientInternal)
                )

                this.viewModelFactory = viewModelFactory
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These observers use the fragment as owner, not its view, so they outlive view
        // recreation; the emitted value itself is ignored.
        viewModel.accountSelected.observe(this, Observer {
            notifyChallengePassed()
        })

        viewModel.error.observe(this, Observer {
            // A null error is skipped, and dismissing the dialog calls viewModel.errorDismissed.
            if (it != null) {
                showCancelableDialog(
                    getString(R.string.default_error),
                    it.localizedMessage,
                    viewModel::errorDismissed
                )
            }
        })

        viewModel.isInProgress.observe(this, Observer {
            if (it) {
                showProgressDialog()
            } else {
                dismissProgressDialog()
            }
        })

        viewModel.bailout.observe(this, Observer {
            notifyChallengeFailed()
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null list means loading, so the root stays invisible. A non-null list adds one row per
        // account, shows the layout and reports the count; for example, three accounts send "3".
        viewModel.accounts.observe(viewLifecycleOwner, Observer { accounts ->
            if (accounts != null) {
                updateAccountViewsList(accounts)

                // Show the view
                requireView().challengeRootLayout.visibility = View.VISIBLE

                metricsContext?.broadcastScreenLoaded(mapOf(
                    MetricsAttributeName.SELECT_ACCOUNT_NUMBER_OF_ACCOUNTS to accounts.size.toString()
                ))
            } else {
                // Hide it while it's loading
                requireView().challengeRootLayout.visibility = View.INVISIBLE
            }
        })

        viewModel.isInteractionEnabled.observe(viewLifecycleOwner, Observer { isInteractionEnabled ->
            requireView().accountsLayout.forEachChild {
                // Comparing with true treats a null (not yet known) state as disabled. Rows
                // inflated later read the current value themselves in updateAccountViewsList.
                it.isEnabled = isInteractionEnabled == true
            }
        })
    }

    private fun updateAccountViewsList(accounts: List<Account>) {
        // One timestamp is taken for all rows, so every relative label is measured from the same
        // moment.
        val now = Date()

        accounts.forEach { account ->
            // Inflate the view
            val accountView = layoutInflater.inflate(
                R.layout.fragment_challenge_select_account_item,
                requireView().accountsLayout,
                false
            )

            // Set the display name
            accountView.findViewById<TypeFacedTextView>(R.id.displayNameTextView).text = account.displayName

            // Set/hide the last accessed text
            if (account.lastAccessedDate != null) {
                // The relative span uses one-second resolution; for example, a date five minutes
                // before now gives "5 minutes ago", which becomes the string resource's format
                // argument.
                accountView.findViewById<TypeFacedTextView>(R.id.lastAccessedTextView).text = getString(
                    R.string.identifier_first_select_account_last_accessed,
                    DateUtils.getRelativeTimeSpanString(
                        account.lastAccessedDate.time,
                        now.time,
                        DateUtils.SECOND_IN_MILLIS,
                    )
                )
            } else {
                // Without a date, the label is removed from the layout instead of being left
                // blank.
                accountView.findViewById<TypeFacedTextView>(R.id.lastAccessedTextView).visibility = View.GONE
            }

            // Set the enabled state (if the enabled state is known, else get set later)
            accountView.isEnabled = viewModel.isInteractionEnabled.value ?: false

            // Set the tap handler
            accountView.setOnClickListener {
                // Each listener captures its own account, so a tap sends the tap metric and then
                // selects exactly that row's account.
                metricsContext?.broadcastTap("Account")
                viewModel.selectAccount(account)
            }

            // Attach the account view
            requireView().accountsLayout.addView(accountView)
        }
    }
}

/**
 * Each access does a fresh findViewById on the given view, so nothing is cached across view
 * recreation.
 */
private val View.challengeRootLayout: View get() = findViewById(R.id.challengeRootLayout)
private val View.accountsLayout: android.view.ViewGroup get() = findViewById(R.id.accountsLayout)
