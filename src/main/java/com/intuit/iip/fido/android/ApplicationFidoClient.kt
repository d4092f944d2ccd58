/*
 * Lazily fetches the FIDO client from the host application on first access, throwing if the
 * fragment is unattached or the application isn't a FidoApplication.
 */
package com.intuit.iip.fido.android

import androidx.fragment.app.Fragment

import com.intuit.iip.fido.IFidoClient

fun Fragment.applicationFidoClient(): Lazy<IFidoClient> = lazy {
    val activity = requireActivity()
    val application = activity.application as? FidoApplication ?: throw IllegalStateException("Application must inherit from FidoApplication")
    application.getFidoClient(activity)
}
