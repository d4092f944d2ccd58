/*
 * Factory that lets a ViewModelProvider build FidoAuthViewModel with the given MetricsContext.
 * Asking for any class that FidoAuthViewModel is not assignable to throws
 * IllegalArgumentException.
 */
package com.intuit.iip.fido.android.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.intuit.spc.authorization.analytics.MetricsContext

class FidoAuthViewModelFactory(
    private val metricsContext: MetricsContext
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (!modelClass.isAssignableFrom(FidoAuthViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
        // The unchecked cast holds because the check above ensured T is FidoAuthViewModel or one
        // of its supertypes.
        return FidoAuthViewModel(metricsContext) as T
    }
}
