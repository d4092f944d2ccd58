/*
 * Factory that lets a ViewModelProvider build ValidatorViewModel with the given HttpClient. Asking
 * for any class that ValidatorViewModel is not assignable to throws IllegalArgumentException.
 */
package com.intuit.iip.common.validators

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.intuit.spc.authorization.handshake.internal.http.HttpClient

class ValidatorViewModelFactory(
    private val httpClient: HttpClient
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (!modelClass.isAssignableFrom(ValidatorViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
        // The unchecked cast holds because the check above ensured T is ValidatorViewModel or one
        // of its supertypes.
        return ValidatorViewModel(httpClient) as T
    }
}
