/*
 * Hosts sub-challenges as child fragments stacked in one container, with an optional initial view
 * that is shown only while the child back stack is empty. addSubChallengeFragment pushes a child
 * onto the back stack, and removeSubChallengeFragment pops it. A back stack listener re-syncs the
 * initial view's visibility after each change. The result events of each attached child are
 * forwarded to the abstract hooks. Back presses go to the current child while any entry is
 * stacked.
 */
package com.intuit.spc.authorization.ui.challenge

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.intuit.spc.authorization.R

abstract class BaseChallengeWithSubChallengesFragment<T: Parcelable> : BaseChallengeFragment<T>() {
    override val fragmentLayout = R.layout.fragment_challenge_with_sub_challenges

    private var initialChallengeView: View? = null

    protected open fun onChallengeFlowAborted() { }

    @get:LayoutRes
    protected abstract val initialChallengeLayout: Int

    protected abstract fun onSubChallengePassed()

    protected abstract fun onSubChallengeFailed()

    protected abstract fun onSubChallengeAdditionalChallengeRequired(additionalChallenge: AdditionalChallenge)

    private val currentSubChallengeFragment get() = childFragmentManager.findFragmentById(R.id.subChallengeFragmentLayout) as? BaseChallengeFragment<*>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered in onCreate, so visibility follows every push and pop of the child stack,
        // including pops made by removeSubChallengeFragment.
        childFragmentManager.addOnBackStackChangedListener {
            updateInitialChallengeViewVisibility()
        }
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)

        // Only BaseChallengeFragment children expose a challengeResultModel, and other children
        // are ignored; observers use this fragment as lifecycle owner.
        if (childFragment is BaseChallengeFragment<*>) {
            childFragment.challengeResultModel.run {
                challengePassedEvent.observe(this@BaseChallengeWithSubChallengesFragment) { onSubChallengePassed() }
                challengeFailedEvent.observe(this@BaseChallengeWithSubChallengesFragment) { onSubChallengeFailed() }
                challengeFlowAbortedEvent.observe(this@BaseChallengeWithSubChallengesFragment) {
                    // The subclass hook runs first, then the abort is passed on through
                    // notifyChallengeFlowAborted.
                    onChallengeFlowAborted()
                    notifyChallengeFlowAborted()
                }
                additionalChallengeRequiredEvent.observe(this@BaseChallengeWithSubChallengesFragment) { additionalChallenge ->
                    onSubChallengeAdditionalChallengeRequired(additionalChallenge)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Zero means no initial layout, so initialChallengeView stays null and visibility updates
        // do nothing.
        if (initialChallengeLayout != 0) {
            // Inflated against the container for layout params but not attached, then added
            // explicitly on the next line.
            initialChallengeView =
                layoutInflater.inflate(initialChallengeLayout, requireView().findViewById<FrameLayout>(R.id.subChallengeFragmentLayout), false)
            requireView().findViewById<FrameLayout>(R.id.subChallengeFragmentLayout).addView(initialChallengeView)
            updateInitialChallengeViewVisibility()
        }
    }

    private fun updateInitialChallengeViewVisibility() {
        // For example, after one push the count is 1 and the view is GONE; popping back to 0 makes
        // it VISIBLE again.
        initialChallengeView?.visibility = if (childFragmentManager.backStackEntryCount == 0) View.VISIBLE else View.GONE
    }

    override fun backButtonClicked(backButton: ImageButton) {
        // With no sub-challenge stacked, this fragment handles the press itself.
        if (childFragmentManager.backStackEntryCount == 0) {
            super.backButtonClicked(backButton)
        } else {
            currentSubChallengeFragment?.backButtonClicked(backButton)
        }
    }

    protected fun addSubChallengeFragment(challengeFragment: BaseChallengeFragment<*>) {
        // replace swaps out the shown child, and addToBackStack lets popBackStack bring it back.
        childFragmentManager.beginTransaction()
            .replace(R.id.subChallengeFragmentLayout, challengeFragment)
            .addToBackStack(null)
            .commit()
    }

    protected fun removeSubChallengeFragment() {
        childFragmentManager.popBackStack()
    }
}
