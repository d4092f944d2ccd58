@file:JvmName("FragmentExtensions")

package com.intuit.spc.authorization.util

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Pops the back stack this fragment was pushed on, unless its state is already saved (when popping would throw).
 */
fun Fragment.safePopParentBackStack() {
    // A fragment that is not added has no parentFragmentManager, and reading it would throw.
    if (!isAdded) return
    val fragmentManager = parentFragmentManager
    if (!fragmentManager.isStateSaved) {
        fragmentManager.popBackStack()
    }
}

fun ViewGroup.forEachChild(action: (View) -> Unit) {
    // childCount is read once, so the action must not add or remove children.
    for (index in 0 until childCount) {
        action(getChildAt(index))
    }
}
