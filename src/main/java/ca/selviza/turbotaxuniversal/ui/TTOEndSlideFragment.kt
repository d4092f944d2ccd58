/*
 * Slides this fragment in from the right when shown and out to the right when hidden, reusing the
 * instance once it has been added.
 */
package ca.selviza.turbotaxuniversal.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import ca.selviza.tto.mobile.R

open class TTOEndSlideFragment : Fragment() {

    open fun show(transaction: FragmentTransaction, containerId: Int) {
        transaction.run {
            setCustomAnimations(R.anim.slide_right_in, 0)
            // Adding an already added fragment again would throw, so only the first show adds it
            // to containerId.
            if (isAdded) {
                show(this@TTOEndSlideFragment)
            } else {
                add(containerId, this@TTOEndSlideFragment).show(this@TTOEndSlideFragment)
            }
            commit()
        }
    }
    open fun hide() {
        activity?.run {
            supportFragmentManager?.run {
                beginTransaction()?.run {
                    setCustomAnimations(0, R.anim.slide_right_out)
                    hide(this@TTOEndSlideFragment)
                    // Hiding tolerates committing after state is saved, unlike show, which uses a
                    // plain commit.
                    commitAllowingStateLoss()
                }
            }
        }
    }
}
